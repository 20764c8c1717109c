// Stands in for the platform's OpBizRuleSetServiceHelper: a form's operation rule sets are the rows
// (fformid, fnumber) of t_bos_opbizruleset.
package kd.bos.servicehelper;

import java.util.Collections;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class OpBizRuleSetServiceHelper {
    public static void deleteOpBizRuleSet(String formId, String ruleSetNumber) {
        DB.executeBatch(DBRoute.of("sys"), "delete from t_bos_opbizruleset where fformid = ? and fnumber = ?",
                Collections.singletonList(new Object[]{formId, ruleSetNumber}));
    }
}
