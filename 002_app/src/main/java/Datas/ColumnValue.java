/*
 * Holds a column's id, name and integer type, all set once by the constructor.
 */
package Datas;

public class ColumnValue {
    private Integer id;
    private String name;
    private int type;

    public ColumnValue(Integer id, String name, int type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }
}
