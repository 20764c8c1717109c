// Stands in for the platform's TX: a new transaction on DB's connection until its handle closes.
package kd.bos.db.tx;

import java.sql.SQLException;

import kd.bos.db.DB;

public class TX {
    public static TXHandle requiresNew(String name) {
        try {
            DB.getConnection().setAutoCommit(false);
            return new TXHandle();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
