/*
 * Static helpers that hand files, links and mail addresses to the desktop through
 * java.awt.Desktop, and that read OS, host and user names. openLink parses a string into a URL.
 * openLinkOrMail then sends URLs containing "mailto:" to the mail client and the rest to the
 * browser. Each desktop action first checks that Desktop supports it, and logs IO or URI errors
 * instead of throwing them. getOs caches the OS type in the static os field, which openFile and
 * getComputerName consult.
 */
package app.util;

import syslog.LoggerAppli;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;

import mail.WebUtils;

public class DesktopUtil {
    /**
     * Stays null, and is recomputed on every getOs call, when os.name matches none of the three
     * families.
     */
    static OsType os = null;

    public static void openFile(String localPath) {
        // Nothing happens when OPEN is unsupported or FileUtils.isFile rejects the path.
        if (Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
            if (FileUtils.isFile(localPath)) {
                try {
                    // On Windows the file opens through its shell association via rundll32, using the
                    // canonical path. The process is started and not waited on.
                    if (getOs() == OsType.Windows) {
                        ProcessBuilder pb = new ProcessBuilder("rundll32", "SHELL32.DLL,ShellExec_RunDLL",
                                FileUtils.getCanonicalPathOrAbsolute(localPath));
                        pb.start();
                    } else {
                        Desktop.getDesktop().open(new File(FileUtils.getCanonicalPathOrAbsolute(localPath)));
                    }
                } catch (IOException ex) {
                    LoggerAppli.log(ex);
                }
            }
        }
    }

    public static void browse2(URL url) {
        if (url != null) {
            if (Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                try {
                    // The URL text goes through WebUtils.decodeHtmlEntities before being parsed as
                    // a URI. An IOException or URISyntaxException here is logged.
                    String s = WebUtils.decodeHtmlEntities(url.toString());
                    Desktop.getDesktop().browse(new URI(s));
                } catch (IOException | URISyntaxException ex) {
                    LoggerAppli.log(ex);
                }
            }
        }
    }

    public static void openLink(String url) {
        try {
            // A malformed string is logged and nothing is opened.
            openLinkOrMail(new URL(url));
        } catch (MalformedURLException ex) {
            LoggerAppli.log(ex);
        }
    }

    public static void openLinkOrMail(URL url) {
        if (url != null) {
            // The text is searched anywhere in the external form, not only at the scheme position.
            if (url.toExternalForm().contains("mailto:")) {
                sendMail(url);
            } else {
                browse2(url);
            }
        }
    }

    private static void sendMail(URL url) {
        if (url != null) {
            if (Desktop.getDesktop().isSupported(Desktop.Action.MAIL)) {
                try {
                    Desktop.getDesktop().mail(url.toURI());
                } catch (IOException | URISyntaxException ex) {
                    LoggerAppli.log(ex);
                }
            }
        }
    }

    public static OsType getOs() {
        if (os == null) {
            // Checks run in order on the lower-cased name; for example, "Mac OS X" becomes "mac os
            // x" and yields Mac.
            String s = System.getProperty("os.name").toLowerCase();
            if (s.contains("windows")) {
                os = OsType.Windows;
            } else if (s.contains("linux")) {
                os = OsType.Linux;
            } else if (s.contains("mac")) {
                os = OsType.Mac;
            }
        }
        return os;
    }

    /**
     * Computed afresh on each call with no caching; any other name, such as a later Windows
     * release, returns null.
     */
    static WindowsVersion getWindowsVersion() {
        WindowsVersion windowsVersion = null;
        String s = System.getProperty("os.name").toLowerCase();
        if (s.contains("xp")) {
            windowsVersion = WindowsVersion.WindowsXP;
        } else if (s.contains("windows 2000")) {
            windowsVersion = WindowsVersion.Windows2K;
        } else if (s.contains("vista")) {
            windowsVersion = WindowsVersion.WindowsVista;
        } else if (s.contains("windows 7")) {
            windowsVersion = WindowsVersion.Windows7;
        } else if (s.contains("linux")) {
            windowsVersion = WindowsVersion.Linux;
        } else if (s.contains("mac")) {
            windowsVersion = WindowsVersion.Mac;
        }
        return windowsVersion;
    }

    public static String getComputerName() {
        String computerName = null;

        try {
            // on Mac the user name stands in for the computer name
            if (getOs() == OsType.Mac) {
                computerName = getUserName();
            } else {
                // On an UnknownHostException the method logs it and returns null.
                computerName = InetAddress.getLocalHost().getHostName();
            }

            // keep at most 15 characters
            if (StringUtil.isNotEmpty(computerName) && computerName.length() > 15) {
                computerName = StringUtil.truncate(computerName, 15);
            }
        } catch (UnknownHostException ex) {
            LoggerAppli.log(ex);
        }

        return computerName;
    }

    public static String getHostName2() {
        String hostName = null;

        try {
            hostName = InetAddress.getLocalHost().getHostName();
            // With a null opening marker the cut starts at index 0 and ends at the first dot, so
            // "host1.office.local" gives "host1"; a name without a dot is kept whole.
            hostName = StringUtil.substringBetween(hostName, null, ".");
        } catch (UnknownHostException ex) {
            LoggerAppli.log(ex);
        }

        return hostName;
    }

    public static String getUserName() {
        String s = System.getProperty("user.name");
        return s;
    }

}
