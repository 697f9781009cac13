/*
 * Statement kinds; SqlQueryParser sets only Select and Count.
 */
package app.util;

public enum SqlStatementType {
    Select,
    Insert,
    Update,
    Count
}
