/*
 * Operating system families that DesktopUtil.getOs recognises from os.name.
 */
package app.util;

public enum OsType {
    Windows,
    Linux,
    Mac;
}
