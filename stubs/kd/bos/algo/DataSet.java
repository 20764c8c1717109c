// Stands in for the platform's DataSet: the rows of a query, read once in order. They are read
// whole at the query, so close has no cursor left to release.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet implements AutoCloseable {
    private final Iterator<DynamicObject> rows;

    public DataSet(List<DynamicObject> rows) {
        this.rows = rows.iterator();
    }

    public boolean hasNext() {
        return rows.hasNext();
    }

    public DynamicObject next() {
        return rows.next();
    }

    @Override
    public void close() {
    }
}
