package Appli;

import Lib.Compress;
import Lib.TacheRun;

import app.ui.TaskProgressDialog;

import java.awt.Frame;

/**
 * Unzips an archive in a background task.
 */
public class ConnectionCheckTask extends TacheRun {    
        
    private final String sourceFile;
    private final String destinationFolder;

    /**
     * Stays false until unzip returns, and dmdStop resets it to false.
     */
    private boolean result = false;    

    private ConnectionCheckTask(String title , String sourceFile , String destinationFolder) {
        super(title);
        this.destinationFolder = destinationFolder;
        this.sourceFile = sourceFile;
    }
    // Methods
    
    @Override
    public void run () {
        super.run();
        result = Compress.ZipToFichiers(sourceFile, destinationFolder, true, false);
    }

    @Override
    public void dmdStop () 
    {
        super.dmdStop();
        
        // Forces false even when the unzip had already succeeded.
        result = false;
    }

    // Static methods    
    /**
     * Unzips the file while displaying a progress dialog.
     * @param parent
     * @param title
     * @param sourceFile
     * @param destinationFolder
     * @return true if successful, false otherwise
     */
    public static boolean runCheck(Frame parent, String title , String sourceFile, String destinationFolder) {
        // Create the unzip task
        ConnectionCheckTask task = new ConnectionCheckTask(title , sourceFile , destinationFolder);
        // The task is started before the dialog is built, and the dialog only waits for it.
        task.start();
        TaskProgressDialog progressDialog = new TaskProgressDialog(parent , new TacheRun[]{task});
        // Wait for the task to finish
        progressDialog.initLayout();
       
        // Read after the wait ends. False means failure or cancellation.
        return task.getResult(); 
    }

    private boolean getResult() {
        
        return result;
    }
}
