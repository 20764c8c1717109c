package kd.fi.ict.pullcheck;

/**
 * Gives the log writer of a relation form.
 */
public class PuchLogFactory {
    /**
     * @param formKey 关联记录单据标识
     * @return 该单据的日志
     */
    public static IPuchAmtLog getPuchLog(String formKey) {
        // Any other key, null included, gets the ict_cfpuchamt_log and ict_check_cash_record
        // forms.
        return "ict_relacctrecord".equals(formKey) ?
                new PuchAmtLog("ict_acctpuchamt_log", "ict_check_record") :
                new PuchAmtLog("ict_cfpuchamt_log", "ict_check_cash_record");
    }
}
