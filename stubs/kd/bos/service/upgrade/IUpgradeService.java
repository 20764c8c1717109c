// Stands in for the platform's IUpgradeService: what the upgrade host calls on each plug-in.
package kd.bos.service.upgrade;

public interface IUpgradeService {
    UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);
}
