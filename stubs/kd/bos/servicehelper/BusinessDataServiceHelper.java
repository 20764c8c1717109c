// Stands in for the platform's BusinessDataServiceHelper: loads one row of an entity by its id.
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String fields) {
        DataSet ds = QueryServiceHelper.queryDataSet(BusinessDataServiceHelper.class.getName(), entityName, fields,
                new QFilter("id", QCP.equals, pk).toArray(), null);
        return ds.hasNext() ? ds.next() : null;
    }
}
