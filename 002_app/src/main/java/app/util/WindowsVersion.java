/*
 * Names returned by DesktopUtil.getWindowsVersion, including Linux and Mac besides Windows
 * releases.
 */
package app.util;

public enum WindowsVersion {
    WindowsXP,
    WindowsVista,
    Linux,
    Mac,
    Windows2K,
    Windows7
}
