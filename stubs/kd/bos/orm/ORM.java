// Stands in for the platform's ORM: turns a DataSet's remaining rows into DynamicObjects.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public List<DynamicObject> toPlainDynamicObjectCollection(DataSet ds) {
        List<DynamicObject> rows = new ArrayList<>();
        while (ds.hasNext()) {
            rows.add(ds.next());
        }
        return rows;
    }
}
