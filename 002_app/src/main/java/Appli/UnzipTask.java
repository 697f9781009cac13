package Appli;

import Lib.Compress;
import Lib.TacheRun;

import app.ui.TaskProgressDialog;

import java.awt.Window;

/**
 * Extracts a zip file, keeping its folders, while a TaskProgressDialog is shown.
 */
public class UnzipTask extends TacheRun {

    private final String zipFile;
    private final String outputDir;
    private boolean unzipped = false;

    public UnzipTask(String title, String zipFile, String outputDir) {
        super(title, title);
        this.zipFile = zipFile;
        this.outputDir = outputDir;
    }

    @Override
    public void run() {
        super.run();
        unzipped = Compress.ZipToFichiers(zipFile, outputDir, true, false);
    }

    /**
     * Extracts zipFile into outputDir (an empty name is the current folder). Returns true when
     * every entry was extracted.
     */
    public static boolean unzip(Window window, String title, String zipFile, String outputDir) {
        UnzipTask task = new UnzipTask(title, zipFile, outputDir);
        task.start();
        new TaskProgressDialog(window, false, task).initLayout();
        return task.unzipped;
    }
}
