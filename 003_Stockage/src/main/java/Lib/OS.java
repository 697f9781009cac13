/*
 * Launches desktop actions such as opening a file, browsing a URL or composing mail, and reads
 * Linux account data from /etc/passwd and /etc/group. It also holds a single-instance file lock,
 * detects the OS, reports host and user names, and runs external commands. OS detection is shared:
 * getFamille caches its answer in a static field, and isWindows, the user/group lookups and the
 * NetBIOS name all branch on it. The newer command runner drains stdout and stderr on separate
 * StreamGobbler tasks while waiting, and logs the collected stderr when the exit code is non-zero.
 */
package Lib;

import Datas.OSUser;
import Datas.OSUserGroup;

import Internet.InternetFct;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.List;

import syslog.LoggerAppli;

public class OS {

    /**
     * Lazily filled by getFamille. It stays null when os.name matches no known family, so
     * detection is repeated on every call in that case.
     */
    static Famille familleOS = null;
    /**
     * Lower-case letters, digits, '_' and '-' only, 3 to 32 characters. For example "ab" or "Bob"
     * fails, and getUserInfo then returns null without reading any file.
     */
    private static final String USERNAME_PATTERN = "^[a-z0-9_-]{3,32}$";
    private static final String GROUPNAME_PATTERN = "^[a-z0-9_-]{3,15}$";

    /**
     * Only acts when the desktop supports OPEN and the file exists. On Windows the launch goes
     * through rundll32, elsewhere through the desktop. A start failure is logged and nothing is
     * returned.
     */
    public static void ouvrirApplicationAssociee(String cheminFichier) {
        // The OPEN capability is checked on every platform, including Windows where the desktop
        // API is not used to launch.
        if (java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.OPEN)) {
            if (FileFct.fileExist(cheminFichier)) {
                try {
                    if (isWindows()) {
                    ProcessBuilder pb = new ProcessBuilder("rundll32", "SHELL32.DLL,ShellExec_RunDLL",
                            FileFct.getCheminAbsolu(cheminFichier));
                    pb.start();
                    } else {
                        java.awt.Desktop.getDesktop().open(new File(FileFct.getCheminAbsolu(cheminFichier)));
                    }
                } catch (IOException ex) {
                    LoggerAppli.log(ex);
                }
            }
        }
    }

    /**
     * The URL text goes through InternetFct.sgmlToTxt before becoming a URI. IO and syntax
     * exceptions are logged.
     */
    public static void ouvrirBrowserWebDesktop(URL url) {
        if (url != null) {
            if (java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE)) {
                try {
                    java.awt.Desktop.getDesktop().browse(new URI(InternetFct.sgmlToTxt(url.toString())));
                } catch (IOException ex) {
                    LoggerAppli.log(ex);
                } catch (URISyntaxException ex) {
                    LoggerAppli.log(ex);
                }
            }
        }
    }

    /**
     * A malformed string is logged and nothing is opened; the caller gets no error back.
     */
    public static void ouvrirBrowserOuClientMailDesktop(String url) {
        try {
            ouvrirBrowserOuClientMailDesktop(new URL(url));
        } catch (MalformedURLException ex) {
            LoggerAppli.log(ex);
        }
    }

    public static void ouvrirBrowserOuClientMailDesktop(URL url) {
        if (url != null) {
            // mailTo
            if (url.toExternalForm().contains("mailto:")) {
                ouvrirClientMailDesktop(url);
            } else {
                ouvrirBrowserWebDesktop(url);
            }
        }
    }

    /**
     * Unlike ouvrirBrowserWebDesktop, the URI comes straight from url.toURI() without passing
     * through sgmlToTxt.
     */
    private static void ouvrirClientMailDesktop(URL url) {
        if (url != null) {
            if (java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.MAIL)) {
                try {
                    java.awt.Desktop.getDesktop().mail(url.toURI());
                } catch (IOException ex) {
                    LoggerAppli.log(ex);
                } catch (URISyntaxException ex) {
                    LoggerAppli.log(ex);
                }
            }
        }
    }

    /**
     * Returns null unless the name matches USERNAME_PATTERN and the OS family is Linux. Lines
     * follow the passwd layout name:password:uid:gid:gecos:home:shell, so fields 2, 3 and 5 give
     * uid, primary gid and home directory. The first matching line wins.
     */
    public static OSUser getUserInfo(String userName) throws FileNotFoundException, IOException {
        OSUser osUserInfo = null;
        if (userName.matches(USERNAME_PATTERN) && OS.Famille.Linux.equals(getFamille())) {
            try (BufferedReader in = new BufferedReader(new FileReader("/etc/passwd"))) {
                String str;
                while ((str = in.readLine()) != null) {
                    String[] infos = str.split(":");
                    String nomUtilisateur = infos[0];
                    if (userName.equals(nomUtilisateur)) {
                        osUserInfo = new OSUser();
                        osUserInfo.id = Integer.valueOf(infos[2]);
                        osUserInfo.primaryGroupId = Integer.valueOf(infos[3]);
                        osUserInfo.homeDir = infos[5];
                        break;
                    }
                }
            }
        }
        return osUserInfo;
    }

    /**
     * Reads /etc/group lines laid out as name:password:gid:members and returns the first entry
     * whose gid equals groupId. Returns null on non-Linux systems or when no line matches.
     */
    public static OSUserGroup getUserPrimaryGroup(int groupId) throws FileNotFoundException, IOException {
        OSUserGroup osUserGroup = null;
        if (OS.Famille.Linux.equals(getFamille())) {
            try (BufferedReader in = new BufferedReader(new FileReader("/etc/group"))) {
                String str;
                while ((str = in.readLine()) != null) {
                    String[] infos = str.split(":");
                    // Integer.valueOf throws NumberFormatException if the gid field is not
                    // numeric, which aborts the whole scan.
                    int infosGroupId = Integer.valueOf(infos[2]);
                    if (groupId == infosGroupId) {
                        osUserGroup = new OSUserGroup();
                        osUserGroup.id = groupId;
                        osUserGroup.name = infos[0];
                        break;
                    }
                }
            }
        }
        return osUserGroup;
    }

    /**
     * Returns true only when this call obtains an exclusive lock on the file. When tryLock returns
     * null because another process holds it, the file is closed and false is returned. The lock
     * and the open file are kept for the life of the JVM.
     */
    public static boolean lockSingleInstance(String lockFile) throws FileNotFoundException, IOException {
        boolean ret = false;
        final File file = new File(lockFile);
        final RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
        final FileLock fileLock;
        try {
            fileLock = randomAccessFile.getChannel().tryLock();
        } catch (IOException | RuntimeException e) {
            randomAccessFile.close();
            throw e;
        }
        if (fileLock == null) {
            randomAccessFile.close();
        } else {
            // Releases the lock, closes the file and deletes it at JVM shutdown, so a later launch
            // can lock the same path.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    try {
                        fileLock.release();
                        randomAccessFile.close();
                        file.delete();
                    } catch (IOException e) {
                        System.err.println("Unable to remove lock file: " + lockFile + "-" + e);
                    }
                }
            });
            ret = true;
        }
        return ret;
    }

    public static boolean isWindows() {
        // Returns false when getFamille returns null for an unrecognised OS.
        return (OS.getFamille() == OS.Famille.Windows);
    }

    public enum Famille {

        Windows, Linux, Mac
    };

    public enum Nom {

        WindowsXP, WindowsVista, Linux, Mac, Windows2K, Windows7
    };

    /**
     * Matching is on the lower-cased os.name and tests windows, then linux, then mac. A value such
     * as "Windows 10" gives Windows; an unmatched name leaves the result null.
     */
    public static OS.Famille getFamille() {
        if (familleOS == null) {
            String osName = System.getProperty("os.name").toLowerCase();
            if (osName.contains("windows")) {
                familleOS = Famille.Windows;
            } else if (osName.contains("linux")) {
                familleOS = Famille.Linux;
            } else if (osName.contains("mac")) {
                familleOS = Famille.Mac;
            }
        }
        return familleOS;
    }

    /**
     * Not cached, and the order of tests matters: "xp" is checked before any other name. Any
     * os.name containing none of the substrings, for example "windows 10", yields null.
     */
    static OS.Nom getNom() {
        OS.Nom nom = null;
        String osName = System.getProperty("os.name").toLowerCase();

        if (osName.contains("xp")) {
            nom = Nom.WindowsXP;
        } else if (osName.contains("windows 2000")) {
            nom = Nom.Windows2K;
        } else if (osName.contains("vista")) {
            nom = Nom.WindowsVista;
        } else if (osName.contains("windows 7")) {
            nom = Nom.Windows7;
        } else if (osName.contains("linux")) {
            nom = Nom.Linux;
        } else if (osName.contains("mac")) {
            nom = Nom.Mac;
        }
        return nom;
    }

    public static String getHostName() {
        // Stays null if the local host cannot be resolved; the exception is only logged.
        String ret = null;
        try {
            InetAddress addr = InetAddress.getLocalHost();
            ret = addr.getHostName();

        } catch (UnknownHostException ex) {
            LoggerAppli.log(ex);
        }
        return ret;
    }

    public static String getNetbiosHostName() {
        String ret = null;
        try {
            // On Mac the user name stands in for the host name.
            if (OS.getFamille() == OS.Famille.Mac) {
                ret = getUserName();
            } else {
                InetAddress addr = InetAddress.getLocalHost();
                ret = addr.getHostName();
            }
            // un nom NetBIOS est limité à 15 caractères
            if (StringFct.isNotNullOrEmpty(ret) && ret.length() > 15) {
                // For example a 20-character host name keeps only its first 15 characters.
                ret = StringFct.left(ret, 15);
            }
        } catch (UnknownHostException ex) {
            LoggerAppli.log(ex);
        }
        return ret;
    }

    public static String getShortHostName() {
        // renvoie le nom de poste sans le domaine : poste1.domaine.example -> poste1
        String ret = null;
        try {
            InetAddress addr = InetAddress.getLocalHost();
            ret = addr.getHostName();
            // With a null start, extract cuts from index 0 up to the first '.'. A name with no dot
            // is returned whole.
            ret = StringFct.extract(ret, null, ".");

        } catch (UnknownHostException ex) {
            LoggerAppli.log(ex);
        }
        return ret;
    }

    public static String getUserName() {
        return System.getProperty("user.name");
    }

    /**
     * Output lines are discarded; only the exit code is returned.
     */
    public static int execute(String... cmdShellParams) throws IOException, InterruptedException {
        return execute(null, cmdShellParams);
    }

    // execute(cmdcmdShell, null); si , out == null : retourne 0 si pas d'erreur d'exécution
    @Deprecated
    public static int execute(String cmdShell, List<String> out) throws IOException, InterruptedException {
        // Runtime.exec splits the string on whitespace, so a quoted argument containing spaces is
        // not kept together. out receives the lines while the process runs.
        Process p = Runtime.getRuntime().exec(cmdShell);

        // marche pas bien
        StreamGobbler errorGobbler = new StreamGobbler(new ArrayList<String>(), p.getErrorStream());
        // stderr is drained on its own task while this thread reads stdout; otherwise a full
        // stderr pipe could block the child process.
        errorGobbler.start();
        BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String ligne;
        while ((ligne = br.readLine()) != null) {
            if (out != null) {
                out.add(ligne);
            }
        }
        // waitFor is reached only after stdout hits end of stream, so all output lines are already
        // in out.
        int retCode = p.waitFor();
        errorGobbler.stopForce();
        p.destroy();
        return retCode;
    }

    // execute(cmdcmdShell, null); si , out == null : retourne 0 si pas d'erreur d'exécution
    public static int execute(List<String> out, String... cmdShell) throws IOException, InterruptedException {
        List<String> err = new ArrayList<>();
        ProcessBuilder processBuilder = new ProcessBuilder(cmdShell);
        Process process = processBuilder.start();

        // faire ca pour traiter l'erreur
        StreamGobbler errorGobbler = new StreamGobbler(err, process.getErrorStream());
        StreamGobbler outputGobbler = new StreamGobbler(out == null ? new ArrayList<String>() : out, process.getInputStream());

        // Both gobblers start before waitFor so the child never blocks on a full output pipe while
        // this thread waits.
        errorGobbler.start();
        if (outputGobbler != null) {
            outputGobbler.start();
        }
        int retCode = process.waitFor();
        errorGobbler.stopForce();

        // stderr lines are logged only for a non-zero exit code; on success they are dropped.
        if (retCode != 0) {
            LoggerAppli.log(err);
        }
        if (outputGobbler != null) {
            outputGobbler.stopForce();
        }
        process.destroy();
        return retCode;
    }
}
