/*
 * Copies each verify scheme's account table id into the t_ict_verifydimentry rows that share its
 * fid and whose faccounttableid is still 0, all on the gl route. Schemes are read into memory
 * first and then written in a single batch update.
 */
package kd.fi.ict.upgradeservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

public class VerifySchemeUpgradeService implements IUpgradeService {
    private static final Log logger = LogFactory.getLog(VerifySchemeUpgradeService.class);
    private String SELECT_SQL = "select fid,faccounttableid from t_ict_verifyscheme;";
    /**
     * The faccounttableid = 0 condition leaves entries that already have an account table
     * untouched, so repeating the upgrade changes nothing already filled.
     */
    private String UPDATE_SQL = "update t_ict_verifydimentry set faccounttableid = ? where fid = ? and faccounttableid = 0;";


    /**
     *
     * @param ver 即将升级到的版本
     * @param iteration 迭代号，同ver
     * @param dbKey 账套Id
     * @param sqlFileName sql文件名
     * @return 升级后失败或成功的结果
     */
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        try {
            logger.info("VerifySchemeUpgradeService upgrade begin");
            this.updateEntry();
            result.setSuccess(true);
        } catch (Exception e) {
            logger.error("VerifySchemeUpgradeService error: " + e.getMessage(), e);
            result.setSuccess(false);
        }
        logger.info("VerifySchemeUpgradeService upgrade end");
        return result;
    }

    /**
     * 将核对方案的科目表回写到未设置科目表的维度分录
     */
    private void updateEntry() {
        List<Object[]> verifySchemes = new ArrayList<>(10);
        DB.query(DBRoute.of("gl"), SELECT_SQL, rs -> {
            while (rs.next()) {
                // The array order matches the update's placeholders: account table id first, then
                // fid.
                verifySchemes.add(new Object[]{rs.getLong("faccounttableid"), rs.getLong("fid")});
            }
            return true;
        });
        // No batch is sent when the scheme table is empty.
        if (verifySchemes.size() > 0) {
            DB.executeBatch(DBRoute.of("gl"), UPDATE_SQL, verifySchemes);
        }
    }
}
