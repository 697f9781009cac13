/*
 * Plain holder of an operating system group's name and numeric id.
 */
package Datas;

public class OSUserGroup {
    public String name;
    public int id;

}
