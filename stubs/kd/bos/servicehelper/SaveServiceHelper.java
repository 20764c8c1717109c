// Stands in for the platform's SaveServiceHelper: saves each new object as a row of its entity's table.
package kd.bos.servicehelper;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class SaveServiceHelper {
    public static void save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            String sql = "insert into " + object.getEntityName() + " (" + String.join(",", object.keySet()) + ") values ("
                    + String.join(",", Collections.nCopies(object.size(), "?")) + ")";
            DB.executeBatch(DBRoute.of(object.getEntityName()), sql, Collections.singletonList(object.values().toArray()));
        }
    }
}
