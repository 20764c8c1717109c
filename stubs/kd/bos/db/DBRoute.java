// Stands in for the platform's DBRoute: every route leads to the one database that DB opens.
package kd.bos.db;

public class DBRoute {
    public static DBRoute of(String routeKey) {
        return new DBRoute();
    }
}
