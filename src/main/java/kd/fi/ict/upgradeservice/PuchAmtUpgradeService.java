/*
 * Converts existing reconciliation records of ict_relacctrecord, then ict_relcfrecord, into log
 * entries through the IPuchAmtLog that PuchLogFactory returns for each form. Record ids are read
 * in period order and handled in batches of 1000, each in its own new transaction. In a batch, ids
 * already logged with PULLDATA are dropped and the remaining rows are loaded and logged as pulled
 * data. The check records whose entries reference those ids are then logged as MANUALCHECK, except
 * for ids that already have such a log. These logged-id checks make a rerun skip records that were
 * converted before.
 */
package kd.fi.ict.upgradeservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.ict.enums.OperationType;
import kd.fi.ict.pullcheck.IPuchAmtLog;
import kd.fi.ict.pullcheck.PuchLogFactory;

import org.apache.commons.lang3.time.StopWatch;

public class PuchAmtUpgradeService implements IUpgradeService {

    private static final Log LOGGER = LogFactory.getLog(PuchAmtUpgradeService.class);
    private static final String acctSelectField = "id,voucherentry,voucherid,account,assgrp,amtbal,amtballoc,amt,amtloc,currency,currencyloc,period,org,booktype,accounttable," +
            "oporg,status,createtime,lastupdatetime,dc,commonassgrp,relevancetype,baldc,isnextperiod,bookeddate,isinitrecord,ori_period,bizdate,edescription," +
            "sourcetype,sourcesys,localrate,vouchertype,vchcreator,billstatus";
    private static final String cfSelectField = "id,voucherentry,voucherid,cashflowitem,assgrp,amtbal,amt,currency,period,org,booktype,accounttable,oporg,status,createtime,lastupdatetime,dc," +
            "commonassgrp,relevancetype,baldc,isnextperiod,bookeddate,isinitrecord,ori_period,bizdate,edescription,sourcesys,sourcetype,vouchertype,vchcreator,billstatus";

    /**
     * Each form is timed separately, with the stopwatch reset between them; the first failure
     * stops the run and its message goes into the result's error info.
     */
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        try {
            StopWatch sw = new StopWatch();
            sw.start();
            this.batchPuchAmtUpgrade("ict_relacctrecord");
            LOGGER.info("ICT-PuchAmtUpgradeService time:{}", sw.getTime());
            sw.reset();
            sw.start();
            this.batchPuchAmtUpgrade("ict_relcfrecord");
            LOGGER.info("ICT-PuchAmtUpgradeService time:{}", sw.getTime());
            result.setSuccess(true);
        } catch (Exception e) {
            LOGGER.error(e);
            result.setSuccess(false);
            result.setErrorInfo(e.getMessage());
        }
        return result;
    }

    /**
     * 将当前版本的核对记录中数据转换为新的三态核对数据
     *
     * @param formKey 单据标识
     */
    private void batchPuchAmtUpgrade(String formKey) {
        try (DataSet ds = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                formKey,
                "id",
                null,
                "period asc")) {
            List<Long> idList = new ArrayList<>(16);
            while (ds.hasNext()) {
                idList.add(ds.next().getLong("id"));
                // A batch is sent when the list reaches 1000 or the dataset is exhausted;
                // batchExecute clears the list, so 2500 ids go out as 1000, 1000 and 500.
                if (idList.size() % 1000 == 0 || !ds.hasNext()) {
                    this.batchExecute(formKey, idList);
                }
            }
        }
    }

    /**
     * 批量更新核对记录
     *
     * @param formKey 当前单据
     * @param idList  更新记录数据集
     */
    private void batchExecute(String formKey, List<Long> idList) {
        // requiresNew opens a separate transaction per batch, so a failing batch marks only its
        // own work for rollback before rethrowing, which ends the whole upgrade.
        try (TXHandle handle = TX.requiresNew(formKey)){
            try {
                Set<Long> idsSet = new HashSet<>(idList);
                // 查询已经转换过的数据，删除已经转换过的数据
                removeUpgradedId(formKey, idsSet, OperationType.PULLDATA);

                QFilter filter = new QFilter("id", QCP.in, idsSet);
                // 拷贝到新的历史模板
                String selectStr = "ict_relacctrecord".equals(formKey) ? acctSelectField : cfSelectField;
                try (DataSet batchDs = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                        formKey,
                        selectStr,
                        filter.toArray(),
                        "period asc")) {
                    DynamicObject[] dynArrays = ORM.create().toPlainDynamicObjectCollection(batchDs).toArray(new DynamicObject[0]);
                    this.puchAmtUpgrade(formKey, dynArrays);
                }
                // Clearing here resets the caller's count for the next batch; the list is left as
                // is when an exception propagates.
                idList.clear();
            } catch (Exception e1) {
                handle.markRollback();
                throw e1;
            }
        }
    }

    /**
     * @param formKey    当前FormKey
     * @param dynArrays  待迁移的核对数据
     */
    private void puchAmtUpgrade(String formKey, DynamicObject[] dynArrays) {
        IPuchAmtLog puchAmtLog = PuchLogFactory.getPuchLog(formKey);
        // 1.添加拉取核对记录
        puchAmtLog.setAddLog(dynArrays, OperationType.PULLDATA);

        // 查询当前核对记录关联的历史核对记录，排除已处理的记录，查出数据
        Set<Long> idSet = Arrays.stream(dynArrays).map(v -> v.getLong("id")).collect(Collectors.toSet());
        // 查询已经转换过的数据，删除已经转换过的数据
        removeUpgradedId(formKey, idSet, OperationType.MANUALCHECK);

        // Check records are matched through their entry field relrecordid; ict_relacctrecord maps
        // to ict_check_record and every other form maps to ict_check_cash_record.
        QFilter filter = new QFilter("entryentity.relrecordid", QCP.in, idSet);
        String checkFormKey = formKey.equals("ict_relacctrecord") ?
                "ict_check_record" :
                "ict_check_cash_record";
        try (DataSet batchDs = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                checkFormKey,
                "id",
                filter.toArray(),
                "period asc")) {
            DynamicObject[] checkArrays = ORM.create().toPlainDynamicObjectCollection(batchDs).toArray(new DynamicObject[0]);
            puchAmtLog.setAddCheckLog(checkArrays, OperationType.MANUALCHECK);
        }
    }

    /**
     * 获取记录日志的FormKey
     * @param formKey 单据标识
     * @return 日志标识
     */
    private String getLogFormKey(String formKey) {
        // Each record form has its own log form, which removeUpgradedId queries for entries
        // already written.
        return formKey.equals("ict_relacctrecord") ?
                "ict_acctpuchamt_log" :
                "ict_cfpuchamt_log";
    }

    /**
     * 移除已经处理过的数据
     * @param formKey       单据标识
     * @param idsSet        处理的数据
     * @param operationType 操作类型
     */
    private void removeUpgradedId(String formKey, Set<Long> idsSet, OperationType operationType) {
        QFilter filterLog = new QFilter("record", QCP.in, idsSet)
                .and(new QFilter("operation", QCP.equals, operationType));
        try (DataSet logDs = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                getLogFormKey(formKey),
                "record",
                filterLog.toArray(),
                null)) {
            Set<Long> removeIds = new HashSet<>(16);
            while (logDs.hasNext()) {
                removeIds.add(logDs.next().getLong("record"));
            }
            // The caller's set is changed in place, and callers rely on this in-place change
            // instead of a return value.
            idsSet.removeAll(removeIds);
        }
    }
}
