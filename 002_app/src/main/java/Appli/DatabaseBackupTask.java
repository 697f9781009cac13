/*
 * Dumps every table and view into a UTF-8 SQL script from a background task. run opens a private
 * connection and counts all rows to size the progress bar. For each table it then writes a CREATE
 * TABLE statement followed by one INSERT per row, formatted for the database type given to the
 * constructor. runBackup starts the task, waits on a progress dialog and shows either the first
 * recorded error or an optional success message. A failure on one table is recorded and the dump
 * continues with the next table.
 */
package Appli;

import syslog.LoggerAppli;

import Datas.Data;
import Datas.Datas_2;

import IHM.MessageBox;

import Stockage.Stockage_2;
import Stockage.SGBD;
import Stockage.SGBD.TypeSGBD;

import Langues.Trd;

import Lib.TacheRun;

import app.ui.TaskProgressDialog;

import java.awt.Window;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Backup the database to SQL.
 *
 */
public class DatabaseBackupTask extends TacheRun {

    /**
     * Dialect the script is written in. It can differ from the source database's type.
     */
    private final TypeSGBD sgbdType;
    private final Stockage_2 connection;
    private final String outputFile;
        
    /**
     * Creates a DatabaseBackupTask.
     * @param outputFile
     * @param connectionHolder
     * @param sgbdType
     * @throws java.sql.SQLException
     */
    public DatabaseBackupTask (String outputFile, Stockage_2 connectionHolder, TypeSGBD sgbdType) throws SQLException, ClassNotFoundException {
        super(Trd.getStrApp("Sauvegarde SGBD"), "");
        this.outputFile = outputFile;
        this.sgbdType = sgbdType;
        // Built from the caller's holder but opened only in run, on the task thread.
        connection = new Stockage_2(connectionHolder, false);
    }        

    // Methods

    @Override
    public void run () {
        OutputStreamWriter writer = null;
        try {
            connection.open();
            super.run();
            SGBD sgbd = connection.getSGBD();
            // Row total used as the progress maximum. If counting fails partway, the total covers
            // only the tables counted before the error.
            int totalItems = 0;
            try {
                // Count all rows
                for (String table : sgbd.getListeTablesEtVues()) {
                    totalItems += sgbd.countSQL(table);
                }
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }
            // Activate and set the total number of items
            setAfficherCompteur(true);
            setProgressMax(totalItems);
            writer = new OutputStreamWriter(new FileOutputStream(outputFile), "UTF-8");
            // Write all tables
            for (String tableName : sgbd.getListeTablesEtVues()) {
                // Each table is read whole with select *. Its result set is closed in finally even
                // when writing fails.
                String tableQuery = String.format("select * from [%s]", tableName);
                try {
                    ResultSet set = sgbd.ouvreQuery(tableQuery);
                    try {
                        writeTable(sgbd, set, writer, tableName);
                    } finally {
                        sgbd.fermeQuery(set);
                    }
                }
                catch (SQLException | IOException ex) {
                    LoggerAppli.log(ex);
                    addDefaut(ex.getMessage());
                }
            }
            // Closing here flushes the script on success. The finally block closes it again on
            // every path.
            writer.close();
        }

        catch (IOException ex) {
            LoggerAppli.log(ex);
            addDefaut(ex.getMessage());
        } catch (SQLException ex) {
            Logger.getLogger(DatabaseBackupTask.class.getName()).log(Level.SEVERE, null, ex);
            addDefaut(ex.getMessage());
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(DatabaseBackupTask.class.getName()).log(Level.SEVERE, null, ex);
            addDefaut(ex.getMessage());
        }
        finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ex) {
                    Logger.getLogger(DatabaseBackupTask.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            // The connection is closed even when the output file could not be created.
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception ex) {
                    Logger.getLogger(DatabaseBackupTask.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    @Override
    public void dmdStop () {
        super.dmdStop();
    }

    // Static methods

    /**
     * Backup the database to SQL.
     * @param window
     * @param outputFile
     * @param connectionHolder
     * @param sgbdType
     * @param displaySuccess
     * @param backupCanceled
     * @return true if successful, false otherwise
     * @throws java.sql.SQLException
     */
    public static boolean runBackup(Window window, String outputFile, Stockage_2 connectionHolder,
            TypeSGBD sgbdType, boolean displaySuccess, boolean backupCanceled) throws SQLException, ClassNotFoundException {
        // Stays false unless the dialog returns true and no error was recorded.
        boolean ret = false;
        // Create the back up task
        DatabaseBackupTask task = new DatabaseBackupTask(outputFile, connectionHolder, sgbdType);
        // Counter display is enabled before the start as well, so the dialog shows it from the
        // beginning.
        task.setAfficherCompteur(true);
        task.start();
        TaskProgressDialog progressDialog = new TaskProgressDialog(window, backupCanceled, new TacheRun[]{task});
        // Wait for the backup to finish
        if (progressDialog.initLayout()) {
            if (task.getListeDefauts().size() > 0) {
                // Error occurred
                MessageBox.showMessage(window, task.getListeDefauts().get(0), 0);
            }
            else {
                // Successful backup
                if (displaySuccess) {
                    // Display 'backup complete' message
                    MessageBox.showMessage(window, Trd.getStrApp("Sauvegarde effectuée"));                            
                }
                ret = true;
            }
        }
        return ret;
    }
    
    // Helper methods

    public void writeTable(SGBD sgbd, ResultSet set, OutputStreamWriter writer, String tableName) throws IOException, SQLException {
        // Column definitions are read from the open result set and used both for CREATE TABLE and
        // for the column list.
        Datas_2 datas = sgbd.getStructureTable(set, tableName, true);
        StringBuilder fieldsBuilder = new StringBuilder();
        String query;
        
        // Separate instance used to format the written SQL
        SGBD sgbdTmp;
        // Fresh instance of the target type, used only to produce SQL text, never to run queries.
        sgbdTmp = SGBD.getNew(sgbdType);

        // Fields
        for (Data field : datas) {
            // Each field is passed to isAutoInc(false) before the CREATE TABLE text is generated
            // from the same datas.
            field.isAutoInc(false);
            fieldsBuilder.append(String.format("[%s],", field.nom()));
        }
        // Create table query
        if (fieldsBuilder.length() > 1) {
            fieldsBuilder.deleteCharAt(fieldsBuilder.length()-1);

            // Create table
            StringBuilder sql = sgbdTmp.getRequeteCreateTable(datas, false);
            query = sgbdTmp.convertSQLRequete(sql.toString());
            writer.append(query + ";\r\n");
            // Insert data
            String format = String.format("insert into [%s] (%s) values(", tableName, fieldsBuilder);
            // Values are written by position, so the INSERT relies on the result set columns being
            // in the same order as the field list.
            int fieldCount = set.getMetaData().getColumnCount();
            // The cursor is rewound before reading rows, after the result set was passed to
            // getStructureTable.
            set.beforeFirst();
            while (set.next()) {
                // Update progress monitoring
                progress++;
                StringBuilder builder = new StringBuilder(format);
                for (int i = 1; i <= fieldCount; i++) {
                    // Line breaks inside values are escaped so each INSERT stays on one script
                    // line. For example, a value "a\nb" is written as a\\nb.
                    builder.append(sgbdTmp.convertSQLTxt(set.getObject(i)).replace("\r", "\\r").replace("\n", "\\n"));
                    builder.append(',');
                }
                // Removes the trailing comma left after the last value.
                builder.deleteCharAt(builder.length()-1);
                builder.append(");\r\n");
                writer.append(sgbdTmp.convertSQLRequete(builder.toString()));
            }
        }
    }    
}
