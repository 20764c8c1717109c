/*
 * Fills the converted verified amount of t_ict_cf_cross_entry rows whose fconvertamtverify is
 * still 0. beforeExecuteSqlWithResult runs cfCheckRecordUpdate, which streams the rows that
 * getBatchExecSql selects. For each row it scales fconvertamt by the verified share
 * famtverify/famt and rounds the result to the currency's amount precision. Precisions are cached
 * per currency id for the run, and updates are sent in batches of 1000 while the query's result
 * set is still open.
 */
package kd.fi.ict.upgradeservice;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CfCheckRecordUpgradeService implements IUpgradeService {
    private static final Log logger = LogFactory.getLog(CfCheckRecordUpgradeService.class);
    /**
     * Any exception from the update is logged and turns into an unsuccessful result with no error
     * info set; the end message is logged either way.
     */
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName){
        UpgradeResult result = new UpgradeResult();
        try {
            logger.info("CfCheckRecordUpgradeService upgrade begin");
            this.cfCheckRecordUpdate();
            result.setSuccess(true);
        } catch (Exception e) {
            logger.error("CfCheckRecordUpgradeService error: " + e.getMessage(), e);
            result.setSuccess(false);
        }
        logger.info("CfCheckRecordUpgradeService upgrade end");
        return result;
    }

    public void cfCheckRecordUpdate() {
        DB.query(DBRoute.of("fi"),this.getBatchExecSql(),rs->{
            Map<Long,Integer> amtprecisionMap = new HashMap<Long, Integer>();
            List<Object[]> cRecordInfoList = new ArrayList<Object[]>(1000);
            while (rs.next()) {
                Long entryId = rs.getLong("fentryid");
                BigDecimal amt = rs.getBigDecimal("famt");
                BigDecimal amtverify = rs.getBigDecimal("famtverify");
                BigDecimal convertamt = rs.getBigDecimal("fconvertamt");
                BigDecimal convertamtverify = BigDecimal.ZERO;
                // Rows with a zero verified amount or a zero amount are skipped and keep
                // fconvertamtverify at 0; the zero-amount test also keeps the division below from
                // dividing by zero.
                if( BigDecimal.ZERO.compareTo(amtverify) == 0 || BigDecimal.ZERO.compareTo(amt) == 0) continue;
                Long concurrencyid = rs.getLong("fconcurrencyid");
                Integer amtprecision = amtprecisionMap.get(concurrencyid);
                // A currency that cannot be loaded falls back to precision 10, and the value is
                // cached so that each currency id is looked up once per run.
                if( amtprecision == null ){
                    DynamicObject concurrency = BusinessDataServiceHelper.loadSingleFromCache(
                            concurrencyid,
                            "bd_currency",
                            "amtprecision"
                    );
                    amtprecision = concurrency == null ? 10 : concurrency.getInt("amtprecision");
                    amtprecisionMap.put(concurrencyid,amtprecision);
                }
                // When fully verified, the converted amount is copied as is. Otherwise the ratio
                // is taken to 10 places and the product is rounded half-up: amt 200, amtverify 50,
                // convertamt 1000 and precision 2 give 0.2500000000 × 1000 = 250.00.
                if( amt.compareTo(amtverify) == 0){
                    convertamtverify = convertamt;
                }else{
                    convertamtverify = convertamt.multiply(amtverify.divide(amt,10, RoundingMode.HALF_UP)).setScale(amtprecision,RoundingMode.HALF_UP);
                }
                Object[] upCRecord = new Object[]{
                        convertamtverify,
                        entryId
                };
                cRecordInfoList.add(upCRecord);
                // Flushes each time 1000 rows have been collected; the rows left over are written
                // after the loop.
                if( cRecordInfoList.size() >= 1000 ){
                    String sql = "update t_ict_cf_cross_entry set fconvertamtverify = ? where FEntryID = ? ";
                    DB.executeBatch(DBRoute.of("fi"),sql,cRecordInfoList);
                    cRecordInfoList.clear();
                }
            }
            if( cRecordInfoList.size() > 0 ){
                String sql = "update t_ict_cf_cross_entry set fconvertamtverify = ? where FEntryID = ? ";
                DB.executeBatch(DBRoute.of("fi"),sql,cRecordInfoList);
            }
            return true;
        });
    }
    private SqlBuilder getBatchExecSql(){
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fentryid,famt,famtverify,fconvertamt,fconvertamtverify,fconcurrencyid from t_ict_cf_cross_entry");
        sqlBuilder.append(" where fconvertamtverify = 0 ");
        return sqlBuilder;
    }
}
