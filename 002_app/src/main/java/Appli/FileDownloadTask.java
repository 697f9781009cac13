package Appli;

import Lib.HttpClient;
import Lib.TacheRun;

import app.ui.TaskProgressDialog;

import java.awt.Window;

/**
 * Downloads a file over HTTP, showing the progress in a TaskProgressDialog.
 */
public class FileDownloadTask extends TacheRun {

    private final String url;
    private final String outputFile;
    private final HttpClient httpClient = new HttpClient();
    private boolean downloaded = false;

    public FileDownloadTask(String title, String url, String outputFile) {
        super(title, title);
        this.url = url;
        this.outputFile = outputFile;
    }

    @Override
    public void run() {
        super.run();
        // HttpClient sets the progress maximum from Content-Length and the progress byte by byte.
        downloaded = httpClient.executeGet(url, outputFile, this);
    }

    @Override
    public void dmdStop() {
        super.dmdStop();
        httpClient.dmdStop();
    }

    /**
     * Downloads url into outputFile. Returns true only when the whole file was written; an HTTP
     * status other than 200, an I/O error or an abandon gives false.
     */
    public static boolean fetchFile(Window window, String title, String url, String outputFile) {
        FileDownloadTask task = new FileDownloadTask(title, url, outputFile);
        task.start();
        new TaskProgressDialog(window, task).initLayout();
        return task.downloaded;
    }
}
