/*
 * Pulls a few facts out of one SQL string by searching an upper-cased copy that keeps every
 * character position. Indexes found in the copy can therefore cut the original, with its case
 * intact. The constructor sets Select and splits the column list when "SELECT " appears, then
 * switches to Count when "COUNT(*)" appears, and always extracts the first name after " FROM ".
 * statementType and columns stay null without "SELECT ".
 */
package app.util;

import java.util.ArrayList;
import java.util.List;

public final class SqlQueryParser {

    public SqlStatementType statementType;
    public String fromClause;
    private String upperSql;
    private final String sql;

    private List columns;

    public List getColumns() {
        return columns;
    }

    public SqlQueryParser(String sql) {
        this.sql = sql;
        upperSql = upperSameLength(this.sql);
        if (upperSql.contains("SELECT ")) {
            this.statementType = SqlStatementType.Select;
            this.columns = parseColumns();
        }
        if (upperSql.contains("COUNT(*)")) {
            // Applied after Select, so "SELECT COUNT(*) FROM t" ends as Count, with columns
            // holding "COUNT(*)".
            statementType = SqlStatementType.Count;
        }
        this.fromClause = extractValue(" FROM ");
    }

    private List parseColumns() {
        List list = new ArrayList();

        String s = extractBetween("SELECT ", " FROM");
        // Brackets are dropped from each part; for example, "SELECT [a], b FROM t" gives a and b.
        String[] parts = s.split(",");
        for (String s2 : parts) {
            s2 = s2.trim();
            s2 = s2.replace("[", "").replace("]", "");
            list.add(s2);
        }

        return list;
    }

    public String extractBetween(String lowerFence, String upperFence) {
        String value = "";
        int start = upperSql.indexOf(lowerFence);
        if (start != -1) {

            start = start + lowerFence.length();
            int end = upperSql.indexOf(upperFence, start);
            // When the upper fence is missing, end is -1 and the result stays empty.
            if (end > start) {
                value = sql.substring(start, end).trim();
            }
        }
        return value;
    }

    private String extractValue(String lowerFence) {
        String value = "";
        boolean inside = false;

        int start = upperSql.indexOf(lowerFence);
        if (start != -1) {
            int end;

            start += lowerFence.length();

            end = start;

            int l = sql.length();
            // A space outside brackets ends the name, a ']' always ends it, and a '[' restarts it
            // after the bracket; "FROM [My Table] WHERE" gives "My Table", and "FROM t1 WHERE"
            // gives "t1".
            while (end < l) {
                if (upperSql.charAt(end) == '[') {
                    start = end + 1;
                    value = "";
                    inside = true;
                } else if (upperSql.charAt(end) == ']') {
                    break;
                } else if (upperSql.charAt(end) == ' ') {
                    if (!inside) {
                        break;
                    }
                }
                end++;
            }
            if (end > start) {
                value = sql.substring(start, end);
                if (!inside) {
                    value = value.trim();
                }
                value = StringUtil.unquote(value, '"');
            }
        }
        return value;
    }

    public String getFromClause() {
        return fromClause;
    }

    /**
     * Per-character upper-casing keeps the length unchanged, unlike String.toUpperCase, which can
     * lengthen text (for example, ß becomes SS) and shift indexes.
     */
    private static String upperSameLength(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = Character.toUpperCase(chars[i]);
        }
        return new String(chars);
    }
}
