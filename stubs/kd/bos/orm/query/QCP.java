// Stands in for the platform's QCP: the compare operators of a QFilter, as SQL.
package kd.bos.orm.query;

public class QCP {
    public static final String in = "in";
    public static final String equals = "=";
}
