package Appli;

import syslog.LoggerAppli;

import IHM.MessageBox;

import Stockage.SGBD;
import Stockage.Stockage_2;

import Langues.Trd;

import Lib.TacheRun;

import app.ui.CampaignPanel;
import app.ui.TaskProgressDialog;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Restores the database from an SQL file written by DatabaseBackupTask: one statement a line, a
 * create table per table followed by its inserts.
 */
public class RestoreDatabaseTask extends TacheRun {

    private final Stockage_2 connection;
    private final List<String> statements;

    public RestoreDatabaseTask(List<String> statements, Stockage_2 connectionHolder) throws SQLException, ClassNotFoundException {
        super(Trd.getStrApp("Restauration SGBD"), "");
        this.statements = statements;
        // Works on its own copy of the connection, as the backup does.
        connection = new Stockage_2(connectionHolder, false);
    }

    @Override
    public void run() {
        super.run();
        setAfficherCompteur(true);
        setProgressMax(statements.size());
        try {
            connection.open();
            SGBD sgbd = connection.getSGBD();
            for (String statement : statements) {
                if (stopDmd) {
                    break;
                }
                progress++;
                try {
                    // A table of the file replaces the table of the same name.
                    if (statement.toLowerCase().startsWith("create table ")) {
                        sgbd.supprimeTable(getTableName(statement));
                        sgbd.execSQL(statement);
                    }
                    else {
                        // The backup wrote CR and LF as the two characters \r and \n.
                        sgbd.execSQL(statement.replace("\\r", "\r").replace("\\n", "\n"));
                    }
                }
                catch (SQLException ex) {
                    LoggerAppli.log(ex);
                    addDefaut(ex.getMessage());
                }
            }
            connection.close();
        }
        catch (SQLException | ClassNotFoundException ex) {
            LoggerAppli.log(ex);
            addDefaut(ex.getMessage());
        }
    }

    /**
     * Name between the delimiters that follow "create table ": [t], "t" or `t`.
     */
    private static String getTableName(String createStatement) {
        String rest = createStatement.substring("create table ".length()).trim();
        char delimiterEnd = rest.charAt(0) == '[' ? ']' : rest.charAt(0);
        return rest.substring(1, rest.indexOf(delimiterEnd, 1));
    }

    /**
     * Reads the statements of inputFile (UTF-8), closes the window's storage, restores and opens
     * the storage again. The first error, if any, is shown.
     */
    public static boolean restoreDatabase(Window window, String inputFile, Stockage_2 connectionHolder, CampaignPanel context)
            throws FileNotFoundException, IOException {
        boolean ret = false;
        List<String> statements = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.endsWith(";")) {
                    line = line.substring(0, line.length() - 1);
                }
                if (!line.isEmpty()) {
                    statements.add(line);
                }
            }
        }
        try {
            RestoreDatabaseTask task = new RestoreDatabaseTask(statements, connectionHolder);
            context.shutdown();
            task.start();
            new TaskProgressDialog(window, false, task).initLayout();
            if (task.getListeDefauts().size() > 0) {
                MessageBox.showMessage(window, task.getListeDefauts().get(0), 0);
            }
            else {
                MessageBox.showMessage(window, Trd.getStrApp("Restauration effectuée"));
                ret = true;
            }
            context.restart();
        }
        catch (SQLException | ClassNotFoundException ex) {
            LoggerAppli.log(ex);
        }
        return ret;
    }
}
