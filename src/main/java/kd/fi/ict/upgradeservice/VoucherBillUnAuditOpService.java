/*
 * Deletes the VoucherUnAuditDeleteRel operation rule set of the gl_voucher form, reporting any
 * exception's message as the failure info.
 */
package kd.fi.ict.upgradeservice;

import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.OpBizRuleSetServiceHelper;

@Deprecated
public class VoucherBillUnAuditOpService implements IUpgradeService {
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        try {
            deleteVoucherUnAuditRuleSet();
            result.setSuccess(true);
        } catch (Exception e) {
            result.setSuccess(false);
            //升级失败时用errorInfo存入失败消息
            result.setErrorInfo(e.getMessage());
        }
        return result;
    }

    private void deleteVoucherUnAuditRuleSet() {
        OpBizRuleSetServiceHelper.deleteOpBizRuleSet("gl_voucher", "VoucherUnAuditDeleteRel");
    }
}
