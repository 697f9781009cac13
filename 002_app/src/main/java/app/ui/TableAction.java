/*
 * Names the two keyboard commands that TableKeyAction performs on a DataTable.
 */
package app.ui;

public enum TableAction {
	InsertRow,
	AppendRowOnLastRow
}
