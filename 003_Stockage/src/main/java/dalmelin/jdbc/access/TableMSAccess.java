/*
 * Reads rows backwards from a Jackcess table through the cursor the table keeps internally,
 * reached by reflection. Each call steps that shared cursor one row back and returns the row as a
 * column-name-to-value map.
 */
package dalmelin.jdbc.access;

import com.healthmarketscience.jackcess.Cursor;
import com.healthmarketscience.jackcess.Table;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class TableMSAccess {
    Method getInternalCursorMethod;
    Table table;

    public TableMSAccess(Table table)   {
        this.table = table;
    }

    public Map<String, Object> getPreviousRow() throws IOException, NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {

        // the table's internal cursor is not public, reach it through reflection
        if(getInternalCursorMethod == null) {
            // getDeclaredMethod searches only the table's exact runtime class, not its
            // superclasses; the lookup is cached in the field for later calls.
            getInternalCursorMethod = table.getClass().getDeclaredMethod("getInternalCursor");
            getInternalCursorMethod.setAccessible(true);
        }
        Cursor cursor = (Cursor)getInternalCursorMethod.invoke(table);
        Map<String, Object> ret = cursor.getPreviousRow();

        return (ret);
    }

}
