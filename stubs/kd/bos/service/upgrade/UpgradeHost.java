// Stands in for the platform's upgrade host: creates each IUpgradeService named on the command line,
// calls it and prints its result.
package kd.bos.service.upgrade;

import kd.bos.db.DB;

public class UpgradeHost {
    public static void main(String[] args) throws Exception {
        for (String className : args) {
            IUpgradeService service = (IUpgradeService) Class.forName(className).getDeclaredConstructor().newInstance();
            UpgradeResult result = service.beforeExecuteSqlWithResult(null, null, null, null);
            System.out.println(className + " success=" + result.isSuccess() + " errorInfo=" + result.getErrorInfo());
        }
        DB.getConnection().close();
    }
}
