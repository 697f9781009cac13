package Lib;

import java.util.ArrayList;
import java.util.List;

/**
 * Light SQL inspection by substring search. Positions are found in the upper-cased copy and then
 * used to cut the original text, so extracted names keep their case. The upper-cased copy is built
 * char by char so it keeps the length: String.toUpperCase turns "ß" into "SS" and would shift indexes.
 */
public final class SQLCommand {

    public enum TypeCommand {

        Select, Insert, Update, Count
    }

    public String nomTable;
    private String sqlUpper;
    private final String sql;
    private List<String> listeChamps;
    public TypeCommand typeCommand;

    public List<String> getListeChamps() {
        return listeChamps;
    }

    /**
     * Count is tested after Select, so "SELECT COUNT(*) FROM t" ends as Count while listeChamps
     * still holds ["COUNT(*)"]. The constructor never sets Insert or Update. Text without "SELECT
     * " leaves typeCommand null.
     */
    public SQLCommand(String sql_) {
        sql = sql_;
        sqlUpper = upperSameLength(sql);        // à éviter peut etre faire des case insensitive aux niveaux des indexof
        if (sqlUpper.contains("SELECT ")) {
            typeCommand = TypeCommand.Select;
            listeChamps = initListeChamps();
        }
        if (sqlUpper.contains("COUNT(*)")) {
            typeCommand = TypeCommand.Count;
        }
        nomTable = extractSQL(" FROM ");
    }

    private List<String> initListeChamps() {
        List<String> ret = new ArrayList<>();
        // Example: "SELECT [Id], Name FROM t" gives ["Id", "Name"]. Without " FROM" the list is
        // the single entry "".
        String liste = extractSQL("SELECT ", " FROM");
        String[] listeChamp = liste.split(",");
        for (String str : listeChamp) {
            str = str.trim();
            // note un alias va etre mis
            // suppression des [] autour des noms de champs
            ret.add(str.replace("[", "").replace("]", ""));
        }
        return ret;
    }

    public String extractSQL(String strDebut, String strFin) {
        String ret = "";

        int pos1 = sqlUpper.indexOf(strDebut);
        if (pos1 != -1) {
            pos1 += strDebut.length();
            int pos2 = sqlUpper.indexOf(strFin, pos1);
            // Empty when either marker is missing or nothing lies between them.
            if (pos2 > pos1) {
                ret = sql.substring(pos1, pos2).trim();
            }
        }
        return ret;
    }

    /**
     * Returns the first name after strDebut. Examples: "FROM [My Table] WHERE" gives "My Table",
     * "FROM dbo.t WHERE" gives "dbo.t", and "FROM \"t\"" gives t.
     */
    private String extractSQL(String strDebut) {
        String ret = "";

        // optimisable probablement avec un regex
        int pos1 = sqlUpper.indexOf(strDebut);
        if (pos1 != -1) {
            pos1 += strDebut.length();
            int pos2 = pos1;
            boolean avecCrochet = false;
            for (int len = sql.length(); pos2 < len; pos2++) {
                if (sqlUpper.charAt(pos2) == '[') {
                    // on pointe au dessus du crochet
                    pos1 = pos2 + 1;
                    ret = "";
                    avecCrochet = true;
                } else if (sqlUpper.charAt(pos2) == ']' || sqlUpper.charAt(pos2) == ' ' && !avecCrochet) {
                    // les espaces sont ignoré en dehors des [ ]
                    break;
                }
            }
            if (pos2 > pos1) {
                String str = sql.substring(pos1, pos2);
                // entre crochets, les espaces font partie du nom : pas de trim
                if (!avecCrochet) {
                    str = str.trim();
                }
                ret = StringFct.removeQuotesSQL(str, '"');
            }
            return ret;
        }
        return ret;
    }

    public String getTableName() {
        return nomTable;
    }

    private static String upperSameLength(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = Character.toUpperCase(chars[i]);
        }
        return new String(chars);
    }
}
