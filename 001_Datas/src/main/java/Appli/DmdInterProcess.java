/*
 * Carries refresh requests between workstations that share one database, and within this JVM
 * through static flags. Each dmdMaj method can first broadcast by inserting one row per
 * workstation index into the DmdInterProcess table, then raises its own local flag under
 * verrouDmd. The static getEtRaz methods read and clear a flag in one locked step, so a poller
 * sees a request once however often it was raised. Error messages follow the same pattern:
 * addLogErr collects them and getLogErr drains them. Broadcasting needs an instance built with the
 * Stockage_2 constructor, because only that constructor sets stockage and listIndicePoste.
 */
package Appli;

import Datas.Data;
import Datas.DataIndex;
import Datas.Datas_2;
import Datas.TypeDmdInterProcess;

import Stockage.Stockage_2;
import Stockage.TypeIndex;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import syslog.LoggerAppli;

public class DmdInterProcess extends Datas_2 {
    /**
     * These flags are static, so every instance in the JVM shares them, and each test-and-reset
     * pair runs under verrouDmd.
     */
    private static volatile boolean dmdMajAffSuivis = false;
    private static volatile boolean dmdMajAffListeRouge = false;
    private static volatile boolean dmdMajAffListeRougeDossier = false;
    private static volatile boolean dmdMajAffBounces = false;
    /**
     * Stored in a set, so a message repeated between two drains is kept only once.
     */
    private static volatile HashSet<String> logErr = new HashSet<>();
    /**
     * This one public lock guards all the flags and logErr.
     */
    public final static Object verrouDmd = new Object();
    private static volatile boolean dmdMajAffCampagnesEnCours = false;
    private static volatile boolean dmdMajAffListeDestinataires = false;

    /**
     * These are the column bindings of one table row: the broadcast writes the workstation index
     * into IdNumber and the request code into Dmd.
     */
    public Data<Integer> idNumber = new Data<>(this, "IdNumber", 0);
    public Data<Integer> dmd = new Data<>(this, "Dmd", 0);
    public Data<Integer> param1 = new Data<>(this, "Param1", 0);
    public Data<Integer> param2 = new Data<>(this, "Param2", 0);
    public Data<Integer> destination = new Data<>(this, "Destination", 0);
    public Data<String>  infos = new Data<>(this, "Infos", "");
    private Data<Date> date = new Data<>(this, Types.DATE, "Date");
    List<Integer> listIndicePoste;
    private Stockage_2 stockage;


    public DmdInterProcess() {
        super("DmdInterProcess");
        // The primary key spans IdNumber, Dmd, Param1 and Param2, so a workstation holds at most
        // one row per request code and parameter pair.
        addIndex(new DataIndex(TypeIndex.ClefPrimaire, "Dmd", new Data[]{idNumber, dmd, param1, param2}));
    }

    public DmdInterProcess(Stockage_2 stockage) {
        this();
        this.stockage = stockage;
        // The list of workstation indices is taken once here and used by every broadcast.
        listIndicePoste = stockage.getListIndicePoste();
    }

    /**
     * The local flag is raised whether or not tousLesPostes is true, and it is raised even when
     * the broadcast fails, because SQL errors are only logged. The other dmdMaj methods follow the
     * same pattern.
     */
    public void dmdMajAffCampagnesEnCours(boolean tousLesPostes) {
        if (tousLesPostes)
            dmdInterProcessTousLesAutresPostes(TypeDmdInterProcess.RefreshStatusCampagnesEnCours);
        synchronized (verrouDmd) {
            dmdMajAffCampagnesEnCours = true;
        }
    }

    public void dmdMajAffSuivis(boolean tousLesPostes) {
        if (tousLesPostes)
            dmdInterProcessTousLesAutresPostes(TypeDmdInterProcess.RefreshSuivi);
        synchronized (verrouDmd) {
            dmdMajAffSuivis = true;
        }
    }

    public void dmdMajAffListeRouge(boolean tousLesPostes) {
        if (tousLesPostes)
            dmdInterProcessTousLesAutresPostes(TypeDmdInterProcess.RefreshListerougeGlobale);
        synchronized (verrouDmd) {
            dmdMajAffListeRouge = true;
        }
    }

    public void dmdMajAffDestinataires(boolean tousLesPostes) {
        if (tousLesPostes)
            dmdInterProcessTousLesAutresPostes(TypeDmdInterProcess.RefreshDestinataires);
        synchronized (verrouDmd) {
            dmdMajAffListeDestinataires = true;
        }
    }

    public void dmdMajAffListeRougeDossier(boolean tousLesPostes) {
        if (tousLesPostes)
            dmdInterProcessTousLesAutresPostes(TypeDmdInterProcess.RefreshListerougeDossier);
        synchronized (verrouDmd) {
            dmdMajAffListeRougeDossier = true;
        }
    }

    void dmdMajBounces(boolean tousLesPostes) {
        if (tousLesPostes)
            dmdInterProcessTousLesAutresPostes(TypeDmdInterProcess.RefreshHardBounces);
        synchronized (verrouDmd) {
            dmdMajAffBounces = true;
        }
    }

    /**
     * The read and the reset happen inside one lock, so a request raised at the same moment is
     * either returned now or left for the next call. Example: two dmdMajAffSuivis calls before a
     * poll give true, then false on the following poll.
     */
    public static boolean getEtRazDmdMajAffSuivi() {
        boolean ret = false;
        synchronized (verrouDmd) {
            ret = dmdMajAffSuivis;
            if (dmdMajAffSuivis)
                dmdMajAffSuivis = false;
        }
        return ret;
    }

    public static boolean getEtRazDmdMajAffCampagnesEnCours() {
        boolean ret = false;
        synchronized (verrouDmd) {
            ret = dmdMajAffCampagnesEnCours;
            if (dmdMajAffCampagnesEnCours)
                dmdMajAffCampagnesEnCours = false;
        }
        return ret;
    }

    public static boolean getEtRazDmdMajAffBounces() {
        boolean ret = false;
        synchronized (verrouDmd) {
            ret = dmdMajAffBounces;
            if (dmdMajAffBounces)
                dmdMajAffBounces = false;
        }
        return ret;
    }

    public static boolean getEtRazDmdMajAffListeRouge() {
        boolean ret = false;
        synchronized (verrouDmd) {
            ret = dmdMajAffListeRouge;
            if (dmdMajAffListeRouge)
                dmdMajAffListeRouge = false;
        }
        return ret;
    }

    public static boolean getEtRazDmdMajAffListeRougeDossier() {
        boolean ret = false;
        synchronized (verrouDmd) {
            ret = dmdMajAffListeRougeDossier;
            if (dmdMajAffListeRougeDossier)
                dmdMajAffListeRougeDossier = false;
        }
        return ret;
    }

    public static boolean getEtRazDmdMajAffDestinataires() {
        boolean ret = false;
        synchronized (verrouDmd) {
            ret = dmdMajAffListeDestinataires;
            if (dmdMajAffListeDestinataires)
                dmdMajAffListeDestinataires = false;
        }
        return ret;
    }

    /**
     * Every occurrence of "java" is removed before storing, so "java.io.IOException" is kept as
     * ".io.IOException".
     */
    public static void addLogErr(String msg) {
        msg = msg.replace("java", "");
        synchronized (verrouDmd) {
            logErr.add(msg);
        }
    }

    /**
     * Returns null rather than an empty array when nothing was collected, and empties the set in
     * both cases.
     */
    public static String[] getLogErr() {
        String[] ret = null;
        synchronized (verrouDmd) {
            if (logErr.size() > 0)
                ret = logErr.toArray(new String[0]);
            logErr.clear();
        }
        return ret;
    }

    /**
     * For each workstation index, a row with this request code and both parameters at zero is
     * inserted only if none exists yet, so repeated requests leave a single row. The try wraps the
     * whole loop, so the first SQLException is logged and the remaining indices are skipped.
     */
    private void dmdInterProcessTousLesAutresPostes(TypeDmdInterProcess typeDmdInterProcess) {
        try {
            for (Integer indicePoste : listIndicePoste) {
                if (stockage.getSGBD().countSQL(
                        String.format("select * from [DmdInterProcess] where [IdNumber]=%d and [Dmd]=%d and [Param1]=%d and [Param2]=%d",
                                indicePoste, typeDmdInterProcess.getVal(), 0, 0)) == 0) {
                    // The Date column receives the current time, converted to SQL text by
                    // convertSQLTxt.
                    stockage.getSGBD().execSQLFormat("insert into [DmdInterProcess] ([IdNumber], [Dmd],[Param1],[Param2], [Date]) values (%d,%d,0,0,%s)"
                            , indicePoste, typeDmdInterProcess.getVal(), stockage.getSGBD().convertSQLTxt(new Date()));
                }
            }
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
    }
}
