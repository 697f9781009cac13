/*
 * Supervises one campaign dispatcher per database from a background thread. run first opens the
 * connections, either wrapping the connection given to the constructor or reading the configured
 * database list, then creates a CampaignDispatcher for each configured database and starts them
 * all. It then calls tick on every dispatcher every five seconds until stopRequested is set, after
 * which it stops the dispatchers and closes every connection. An IOException or SQLException while
 * opening sets stopRequested, so the tick loop never runs.
 */
package Appli;

import Datas.Parameters;

import syslog.LoggerAppli;

import Stockage.ConnectionHolder;
import Stockage.DatabaseConfigSet;

import app.util.StoppableThread;

import java.io.IOException;
import java.sql.SQLException;

public class ConnectionMonitor extends StoppableThread {

    /**
     * Filled and started by openConnections. It must exist before the tick loop iterates it.
     */
    private DispatcherSet workers; 
    private DatabaseConfigSet connections;
    /**
     * When true, each database gets the update script written and an upgrade check before its
     * dispatcher is created.
     */
    private final Boolean withDefaults;    
    private final ConnectionHolder sourceConnection;
    
    public ConnectionMonitor(ConnectionHolder connection, Boolean withDefaults) {
        this.withDefaults = withDefaults;
        sourceConnection = connection;
    }
    
    @Override
    public void run() {
        try {
            openConnections(withDefaults);
            
            // An interruption is only logged and the loop continues, so only stopRequested ends
            // it.
            while (!stopRequested) {
                try {
                    for (CampaignDispatcher dispatcher : workers) {
                        dispatcher.tick();
                    }

                    // Sets the tick interval: each dispatcher is ticked about every 5000 ms, plus
                    // the time the ticks themselves take.
                    sleep(5000);
                } catch (InterruptedException ex) {
                    LoggerAppli.log(ex);
                }
            }
            // Stop all internal dispatcher threads
            if (workers != null) {
                workers.stopAll();
            }
            
            // Connections are closed only after the dispatchers using them have been stopped.
            for (ConnectionHolder config : connections) {
                config.close();
            }
        } catch (NullPointerException | ClassNotFoundException ex) {
            LoggerAppli.log(ex);
        }
    }
    
    private void openConnections(Boolean withDefaults) {
        try {
            workers = new DispatcherSet();
            
            // Reuse the given connection if any, otherwise read the configured databases
            if (sourceConnection != null) {
                connections = new DatabaseConfigSet();
                connections.add(new ConnectionHolder(sourceConnection, true));
            } else {
                connections = new DatabaseConfigSet(Parameters.getConfigSgbdPath(), false, true);
            }
            
            for (ConnectionHolder sgbdConfig : connections) {
                // Only include configured DBs
                if (sgbdConfig.getSgbd() != null) {
                    Parameters settings;
                    settings = new Parameters(sgbdConfig);
                    if (withDefaults) {
                        settings.writeUpdateScript(Parameters.getUpdateScriptPath());
                        sgbdConfig.upgradeIfNeeded(settings);
                    }

                    // Demo and server modes skip event handler initialisation and edition
                    // detection, but still get a dispatcher.
                    if (!Parameters.isDemoMode() && !Parameters.serverMode) {
                        sgbdConfig.getEventHandler().init();
                        
                        LicenseChecker.detectEdition(settings);
                    }

                    workers.add(new CampaignDispatcher(settings, sgbdConfig));
                }
            }

            // Dispatchers are started only after every one has been created, so a failure while
            // building them means none start.
            for (CampaignDispatcher dispatcher : workers) 
            {
                dispatcher.start();
            }
        } catch (IOException | SQLException ex) {
            LoggerAppli.log(ex);
            // Setting this makes run skip the loop and go straight to shutdown.
            stopRequested = true;
        }
    }    
}
