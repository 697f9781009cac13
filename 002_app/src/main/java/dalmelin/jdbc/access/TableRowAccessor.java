/*
 * Steps a Jackcess table's own internal cursor backwards one row, reaching that cursor through
 * reflection.
 */
package dalmelin.jdbc.access;

import com.healthmarketscience.jackcess.Cursor;
import com.healthmarketscience.jackcess.Table;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Reads rows through the table's private internal cursor via reflection.
 */
public class TableRowAccessor {
    
    Method cursorMethod;
    Table table;
    
    public TableRowAccessor(Table table) {
        this.table = table;
    }
    
    public Map readPreviousRow() {
        try {
            // The reflected method is looked up and made accessible once, then cached for later
            // calls.
            if(cursorMethod == null) {
                cursorMethod = table.getClass().getDeclaredMethod("getInternalCursor");
                cursorMethod.setAccessible(true);
            }
            // The cursor is fetched again on every call, so each read moves from wherever the
            // table's cursor currently stands.
            Cursor cursor = (Cursor)cursorMethod.invoke(table);
            return cursor.getPreviousRow();
        }
        catch(Throwable exception) {
            throw rethrow(exception);
        }
    } 

    private static <T extends Throwable> RuntimeException rethrow(Throwable supplied) throws T
    {
        throw (T) supplied;
    }

}
