package kd.fi.ict.pullcheck;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.ict.enums.OperationType;

/**
 * Writes the pull-amount logs of one relation form.
 */
public interface IPuchAmtLog {
    /** One log for each relation record. */
    void setAddLog(DynamicObject[] records, OperationType operationType);

    /** One log for each entry of each check record. */
    void setAddCheckLog(DynamicObject[] checkRecords, OperationType operationType);
}
