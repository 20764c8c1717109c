/*
 * Turns relation records and check-record entries into rows of a log form, one save per call.
 * setAddLog makes a PULLDATA-style log for each relation record, with the record's id in record
 * and its other fields copied. setAddCheckLog reads the entries of the given check records from
 * checkFormKey and makes one bare log per entry, holding only the entry's relation record id and
 * the operation. Both go through newLog, so every log carries record and operation.
 */
package kd.fi.ict.pullcheck;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.fi.ict.enums.OperationType;

/**
 * Writes the logs of one relation form into its log form; record is the relation record's id.
 */
public class PuchAmtLog implements IPuchAmtLog {
    /**
     * Entity that every log is created under and saved into.
     */
    private final String logFormKey;
    /**
     * Entity of the check records, queried with its entryentity entries in setAddCheckLog.
     */
    private final String checkFormKey;

    public PuchAmtLog(String logFormKey, String checkFormKey) {
        this.logFormKey = logFormKey;
        this.checkFormKey = checkFormKey;
    }

    @Override
    public void setAddLog(DynamicObject[] records, OperationType operationType) {
        List<DynamicObject> logs = new ArrayList<>(records.length);
        for (DynamicObject record : records) {
            // newLog puts record and operation first, so copied fields are added after them in the
            // log.
            DynamicObject log = this.newLog(record.getLong("id"), operationType);
            // Every other field of the record is copied under the same name.
            record.forEach((field, value) -> {
                // The id is left out because it already went into record; copying it would give
                // the log the relation record's own id.
                if (!"id".equals(field)) {
                    log.set(field, value);
                }
            });
            logs.add(log);
        }
        // All logs of the call are saved by one save call.
        SaveServiceHelper.save(logs.toArray(new DynamicObject[0]));
    }

    @Override
    public void setAddCheckLog(DynamicObject[] checkRecords, OperationType operationType) {
        // A Set, so a check record passed twice is queried once.
        Set<Long> checkIds = Arrays.stream(checkRecords).map(v -> v.getLong("id")).collect(Collectors.toSet());
        try (DataSet entryDs = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                checkFormKey,
                "entryentity.relrecordid",
                new QFilter("id", QCP.in, checkIds).toArray(),
                null)) {
            List<DynamicObject> logs = new ArrayList<>(16);
            while (entryDs.hasNext()) {
                // One log per entry row, with no copied fields; an entry pointing at relation
                // record 1 gives a log with record 1 and every other column unset.
                logs.add(this.newLog(entryDs.next().getLong("entryentity.relrecordid"), operationType));
            }
            SaveServiceHelper.save(logs.toArray(new DynamicObject[0]));
        }
    }

    private DynamicObject newLog(long recordId, OperationType operationType) {
        DynamicObject log = new DynamicObject(logFormKey);
        log.set("record", recordId);
        log.set("operation", operationType);
        return log;
    }
}
