package kd.fi.ict.enums;

/**
 * The operation that a pull-amount log records.
 */
public enum OperationType {
    /**
     * The tests read these names back from the log's operation column, so renaming them breaks
     * those checks.
     */
    PULLDATA,
    MANUALCHECK
}
