/*
 * Plain holder of an operating system user's ids and home directory.
 */
package Datas;

public class OSUser {
    public int id;
    public int primaryGroupId;
    public String homeDir;

}
