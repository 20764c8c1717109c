// Stands in for the platform's SqlBuilder: SQL text built piece by piece.
package kd.bos.db;

public class SqlBuilder {
    private final StringBuilder sql = new StringBuilder();

    public SqlBuilder append(String text) {
        sql.append(text);
        return this;
    }

    @Override
    public String toString() {
        return sql.toString();
    }
}
