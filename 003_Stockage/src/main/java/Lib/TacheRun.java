/*
 * Runnable that start runs on a new Thread, after stopping any earlier run and clearing the fault
 * list. run here only clears stopDmd, which leaves the protected stopDmd and progress fields for
 * overriding code to use. progress is read against progressMax, faults are kept without
 * duplicates, and an optional follow-up TacheRun can be started once.
 */
package Lib;

import java.util.ArrayList;
import java.util.List;

import syslog.LoggerAppli;

public class TacheRun implements Runnable {

    protected volatile boolean stopDmd = false;
    private List<String> listeDefauts = new ArrayList<>();
    private String titre = "";
    private String info1 = "";
    private Thread tache;
    protected int progress = 0;
    private int progressMax = 100;
    private TacheRun tacheAChainer = null;
    private boolean afficherCompteur = false;

    public boolean isAfficherCompteur() {
        return afficherCompteur;
    }

    public void setAfficherCompteur(boolean afficherCompteur) {
        this.afficherCompteur = afficherCompteur;
    }

    public TacheRun(String titre_) {
        this(titre_, "");
    }

    public TacheRun(String titre_, String info1_) {
        titre = titre_;
        info1 = info1_;
    }

    public List<String> getListeDefauts() {
        return listeDefauts;
    }

    public void dmdStop() {
        stopDmd = true;
    }

    public boolean isStopDmd() {
        return stopDmd;
    }

    protected void addDefaut(String defaut) {
        //limiter la longueur du message
        defaut = StringFct.left(defaut, 200);
        // Messages are cut to 200 characters before the duplicate check, so two messages that
        // share their first 200 characters are stored only once.
        if (listeDefauts.indexOf(defaut) == -1) {
            listeDefauts.add(defaut);
        }
    }

    public void clearListeDefauts() {
        listeDefauts.clear();
    }

    public String getTitre() {
        return titre;
    }

    public void setInfo1(String info1) {
        this.info1 = info1;
    }

    public String getInfo1() {
        return info1;
    }

    @Override
    public void run() {
        // start calls stopForce, which sets stopDmd; clearing the flag when the new thread begins
        // keeps that old request from ending the new run.
        stopDmd = false;
    }

    public void start() {
        stopForce();
        clearListeDefauts();
        //mode thread
        tache = new Thread(this);
        tache.start();
    }

    public boolean isAlive() {
        // Returns false before the first start.
        return tache == null ? false : tache.isAlive();
    }

    public void stopForce() {
        if (tache != null) {
            if (tache.isAlive()) {
                // Waits at most about 10 s, as 100 polls of 100 ms; an InterruptedException is
                // only logged, and the wait goes on.
                tache.interrupt();
                dmdStop();

                int i = 0;
                while (tache.isAlive() && i++ < 100) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        LoggerAppli.log(ex);
                    }
                }
            }
        }
    }

    public void setProgressMax(int progressMax) {
        this.progressMax = progressMax;
    }

    public int getProgressMax() {
        return progressMax;
    }

    public int getProgress() {
        return progress;
    }

    public void startTacheAAChainer() {
        if (tacheAChainer != null) {
            tacheAChainer.start();
            // Cleared after starting, so a second call does nothing until another task is set.
            tacheAChainer = null;
        }
    }

    public void setTacheAChainer(TacheRun tacheAChainer_) {
        tacheAChainer = tacheAChainer_;
    }
}
