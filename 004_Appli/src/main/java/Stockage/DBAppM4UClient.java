/*
 * Builds a PoolSGBD from a model SGBD and hands out SGBD objects obtained from that pool.
 */
package Stockage;

import java.io.IOException;
import java.sql.SQLException;

public class DBAppM4UClient {

    private PoolSGBD poolSGBDClient;

    public DBAppM4UClient(SGBD sgbdModele) throws SQLException, IOException {
        this.poolSGBDClient = new PoolSGBD(sgbdModele);

    }

    /**
     * Each call delegates to the pool and passes along its SQLException.
     */
    public SGBD openSGBDClient() throws SQLException {
        return this.poolSGBDClient.openSGBD();
    }
}
