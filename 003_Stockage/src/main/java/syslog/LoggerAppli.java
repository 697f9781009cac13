/*
 * Writes timestamped text lines and exception stack traces to the one log file chosen by
 * initLogger, falling back to java.util.logging when no file is set. All state is static and
 * shared, and writes and the entry counter are serialized on the class lock. On non-Linux systems
 * the file is wiped at start-up and again once the counter passes 6000; on Linux, text entries
 * leave the counter untouched.
 */
package syslog;

import Lib.DateTimeFct;
import Lib.FileFct;
import Lib.OS;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

/**
 * Logger pour un basique logger
 */

public class LoggerAppli {

    private static boolean logLinuxServer = false;
    private static SimpleDateFormat dateTimeLogLinux;
    private static String hostNameLinux;
    private static String logFile;
    /**
     * Entries counted since the last reset; it is only read and changed under the class lock.
     */
    private static int nbLog;
    private static boolean isLinux = false;

    public LoggerAppli()    {
    }
    public static void setLogLinuxServer(boolean logLinuxServer) {
        LoggerAppli.logLinuxServer = logLinuxServer;
    }

    /**
     * Initialise le logger (emplacement/nom du fichier log)
     *
     * @throws IOException  exception sur E/S
     */
    public static void initLogger(String dataDir, String nomAppli) throws IOException {

        initLogger(dataDir, nomAppli, 200);
    }

    /**
     * Initialise le logger (emplacement/nom du fichier log)
     *
     * @throws IOException  exception sur E/S
     */
    public static void initLogger(String dataDir, String nomAppli, int tailleFichierKo) throws IOException {

        // The directory is created first so later appends have somewhere to write.
        if (!FileFct.dirExist(dataDir)) {
            FileFct.createDirRecursive(dataDir);
        }

        if (OS.getFamille() == OS.Famille.Linux) {
            isLinux = true;
            dateTimeLogLinux = new SimpleDateFormat("mmm dd HH:mm:ss");
            hostNameLinux = OS.getShortHostName();
        }
        else {
            // Outside Linux each start begins with an empty log, while on Linux earlier content is
            // kept.
            FileFct.deleteFile(FileFct.concatPathSecure(dataDir, nomAppli + ".log"));
        }

        logFile = FileFct.concatPathSecure(dataDir, nomAppli + ".log");
        // The start message is itself the first entry, so it counts toward the reset threshold on
        // non-Linux systems.
        log("Starting logger " + nomAppli);
    }


    /**
     * log d'un texte.
     *
     * @param txt   Texte a logger
     */
    static public void log(String txt) {

        String message = String.format("%s %s", DateTimeFct.formateDateTimeShortPourAffichage(new Date()), txt);

        synchronized (LoggerAppli.class)   {

            try {
                // Until initLogger sets logFile, text goes to java.util.logging at SEVERE, without
                // the timestamp prefix.
                if(logFile != null)
                    FileFct.appendTextFile(logFile, message + "\n");
                else
                    Logger.getLogger(LoggerAppli.class.getName()).log(java.util.logging.Level.SEVERE, txt);

            } catch (IOException ex) {
                // I/O failures are printed to standard error instead of thrown, so logging never
                // passes these exceptions to callers.
                System.err.println(ex.toString());
            }

            if(!isLinux)    {
                checkTailleLog();
            }
        }
    }

    /**
     * log en provenance de l'exception.
     *
     * @param ex   Exception a logger
     */
    static public void log(Throwable ex) {

        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        String exceptionAsString = sw.toString();

        String message = String.format("%s %s", DateTimeFct.formateDateTimeShortPourAffichage(new Date()), exceptionAsString);

        synchronized (LoggerAppli.class)   {

            try {
                if(logFile != null)
                    FileFct.appendTextFile(logFile, message + "\n");

                // Unlike text entries, exceptions reach java.util.logging every time, in addition
                // to the file when one is set.
                Logger.getLogger(LoggerAppli.class.getName()).log(java.util.logging.Level.SEVERE, message);

            } catch (IOException e) {
                System.err.println(e.toString());
            }

            // Exception entries count toward the reset on every platform, Linux included.
            checkTailleLog();
        }
    }

    /**
     * On reset le log si celui-ci depasse 6000 entrées
     */
    static private void checkTailleLog() {

        nbLog++;

        // The reset comes on the 6001st counted entry: that entry is written first, then the whole
        // file is deleted and counting restarts at zero.
        if (nbLog > 6000) {
            FileFct.deleteFile(logFile);
            nbLog = 0;
        }
    }

    public static void log(List<String> listStr) {
        // Items are joined with no separator, so ["a", "b"] is logged as "ab".
        log(String.join("", listStr));
    }
}
