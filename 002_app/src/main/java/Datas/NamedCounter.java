/*
 * Holds a name and a long count that starts at zero.
 */
package Datas;

public class NamedCounter {

    private String name;
    private long count = 0;

    public NamedCounter(String name) {
        this.name = name;
    }

}
