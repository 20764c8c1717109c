/*
 * Checks each upgrade service's effect on the tables and its UpgradeResult, on an H2 in-memory
 * database that the test and the services share through one URL. The class sets kd.db.url once
 * before any service runs, and every test reloads schema.sql, inserts its rows, runs a service
 * through run and compares the tables as strings built by rows. Failure cases drop a table the
 * service needs and expect isSuccess false rather than an exception.
 */
package kd.fi.ict.upgradeservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * Runs each upgrade service as the host does, on an in-memory H2 database loaded with schema.sql.
 */
public class UpgradeServicesTest {
    /**
     * A named in-memory H2 database is shared by every connection with the same URL in the JVM;
     * DB_CLOSE_DELAY=-1 keeps it alive while no connection is open.
     */
    private static final String URL = "jdbc:h2:mem:ict;DB_CLOSE_DELAY=-1";
    private static Connection connection;

    @BeforeClass
    public static void connect() throws SQLException {
        // Must be set before any service first opens its connection, so that it reaches this
        // database and not a file one.
        System.setProperty("kd.db.url", URL);
        connection = DriverManager.getConnection(URL);
    }

    @Before
    public void loadSchema() throws SQLException {
        // Drops everything first, including tables an earlier test dropped, so each test starts
        // from the plain schema.
        exec("drop all objects; runscript from 'classpath:schema.sql'");
    }

    private static void exec(String sql) throws SQLException {
        connection.createStatement().execute(sql);
    }

    /** Each row's values joined by spaces, decimals without trailing zeros. */
    private static List<String> rows(String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        ResultSet rs = connection.createStatement().executeQuery(sql);
        while (rs.next()) {
            List<String> values = new ArrayList<>();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                Object value = rs.getObject(i);
                // Decimals lose trailing zeros, so 66.670 reads as 66.67 and 200.00 as 200; a null
                // column reads as the text null.
                values.add(value instanceof BigDecimal ? ((BigDecimal) value).stripTrailingZeros().toPlainString() : String.valueOf(value));
            }
            rows.add(String.join(" ", values));
        }
        return rows;
    }

    private static UpgradeResult run(IUpgradeService service) {
        // Version and iteration 1, database key fi and no SQL file name.
        return service.beforeExecuteSqlWithResult("1", "1", "fi", null);
    }

    @Test
    public void cfCheckRecordProratesConvertAmount() throws SQLException {
        exec("insert into bd_currency values (1, 2); insert into t_ict_cf_cross_entry values (1, 300, 100, 200, 0, 1)");
        assertTrue(run(new CfCheckRecordUpgradeService()).isSuccess());
        // The expected 66.67 equals 200 × 100 / 300 kept to two decimals.
        assertEquals(List.of("66.67"), rows("select fconvertamtverify from t_ict_cf_cross_entry"));
    }

    @Test
    public void cfCheckRecordBranches() throws SQLException {
        // fully verified, zero famt, already nonzero, currency missing (10 places)
        exec("insert into bd_currency values (1, 2); insert into t_ict_cf_cross_entry values "
                + "(1, 300, 300, 200, 0, 1), (2, 0, 100, 5, 0, 1), (3, 300, 100, 200, 7, 1), (4, 300, 100, 200, 0, 99)");
        assertTrue(run(new CfCheckRecordUpgradeService()).isSuccess());
        // One expected value per inserted row, in the order of the comment above: the whole 200,
        // 0, the untouched 7, and ten-place rounding shown after trailing zeros are stripped.
        assertEquals(List.of("200", "0", "7", "66.66666666"),
                rows("select fconvertamtverify from t_ict_cf_cross_entry order by fentryid"));
        exec("drop table t_ict_cf_cross_entry");
        // Run again without the table, the service must report failure instead of throwing.
        assertFalse(run(new CfCheckRecordUpgradeService()).isSuccess());
    }

    @Test
    public void verifySchemeFillsOnlyUnsetEntries() throws SQLException {
        exec("insert into t_ict_verifyscheme values (10, 100); insert into t_ict_verifydimentry values (1, 10, 0), (2, 10, 5), (3, 11, 0)");
        assertTrue(run(new VerifySchemeUpgradeService()).isSuccess());
        // Entry 1 of scheme 10 takes the scheme's 100; entry 2 already holds 5 and keeps it; entry
        // 3 belongs to scheme 11, which has no row, and stays 0.
        assertEquals(List.of("1 100", "2 5", "3 0"), rows("select fentryid, faccounttableid from t_ict_verifydimentry order by 1"));
        exec("drop table t_ict_verifydimentry");
        assertFalse(run(new VerifySchemeUpgradeService()).isSuccess());
    }

    @Test
    public void voucherBillRemovesOnlyItsRuleSet() throws SQLException {
        exec("insert into t_bos_opbizruleset values ('gl_voucher', 'VoucherUnAuditDeleteRel'), ('gl_voucher', 'Other'), "
                + "('other', 'VoucherUnAuditDeleteRel')");
        assertTrue(run(new VoucherBillUnAuditOpService()).isSuccess());
        // Only the pair of form gl_voucher and VoucherUnAuditDeleteRel is gone; the same number on
        // another form and another number on gl_voucher stay.
        assertEquals(List.of("gl_voucher Other", "other VoucherUnAuditDeleteRel"), rows("select * from t_bos_opbizruleset order by 1"));
    }

    @Test
    public void voucherBillReportsFailureInErrorInfo() throws SQLException {
        exec("drop table t_bos_opbizruleset");
        UpgradeResult result = run(new VoucherBillUnAuditOpService());
        assertFalse(result.isSuccess());
        // H2 folds unquoted names to upper case, so its message names the table in capitals.
        assertTrue(result.getErrorInfo().contains("T_BOS_OPBIZRULESET"));
    }

    @Test
    public void puchAmtLogsPullDataAndManualChecks() throws SQLException {
        exec("insert into ict_relacctrecord (id, period, amt, status) values (1, 202401, 10.5, 'A'), (2, 202402, 20, 'B'), (3, 202401, 30, 'C');"
                + "insert into ict_relcfrecord (id, period, amt) values (5, 202401, 40);"
                + "insert into ict_check_record values (100, 202401); insert into ict_check_record_entryentity values (100, 1), (100, 2);"
                + "insert into ict_check_cash_record values (200, 202401); insert into ict_check_cash_record_entryentity values (200, 5)");
        assertTrue(run(new PuchAmtUpgradeService()).isSuccess());
        // Each relation record gets a PULLDATA log with its period, amount and status copied, and
        // records 1 and 2, which are entries of check record 100, also get a MANUALCHECK log whose
        // copied columns are null; ordering by record and then operation puts MANUALCHECK first.
        assertEquals(List.of("1 MANUALCHECK null null null", "1 PULLDATA 202401 10.5 A", "2 MANUALCHECK null null null",
                "2 PULLDATA 202402 20 B", "3 PULLDATA 202401 30 C"),
                rows("select record, operation, period, amt, status from ict_acctpuchamt_log order by 1, 2"));
        assertEquals(List.of("5 MANUALCHECK", "5 PULLDATA"), rows("select record, operation from ict_cfpuchamt_log order by 1, 2"));
    }

    @Test
    public void puchAmtReportsFailedBatchInErrorInfo() throws SQLException {
        // With a cash relation record to log but its log table dropped, the service must fail and
        // name that table.
        exec("insert into ict_relcfrecord (id, period) values (5, 202401); drop table ict_cfpuchamt_log");
        UpgradeResult result = run(new PuchAmtUpgradeService());
        assertFalse(result.isSuccess());
        assertTrue(result.getErrorInfo().contains("ICT_CFPUCHAMT_LOG"));
    }

    @Test
    public void puchAmtConvertsEveryBatchOnceAcrossReruns() throws SQLException {
        exec("insert into ict_relacctrecord (id, period) select x, 202401 from system_range(1, 1001);"
                + "insert into ict_check_record values (100, 202401); insert into ict_check_record_entryentity values (100, 1001)");
        assertTrue(run(new PuchAmtUpgradeService()).isSuccess());
        assertTrue(run(new PuchAmtUpgradeService()).isSuccess());
        // 1001 relation records and one check entry; after two runs each record still has exactly
        // one PULLDATA log and record 1001 one MANUALCHECK log, so the second run adds nothing.
        assertEquals(List.of("MANUALCHECK 1 1", "PULLDATA 1001 1001"),
                rows("select operation, count(distinct record), count(*) from ict_acctpuchamt_log group by operation order by 1"));
    }
}
