/*
 * Hands out SGBD connections from a pool seeded with the given prototype.
 */
package Stockage;

import java.sql.SQLException;

public class SgbdProvider {

  private ConnectionPool pool;
  
  public SgbdProvider(SGBD sgbd){
    pool = new ConnectionPool(sgbd);
  }
  
  public SGBD getSgbd() throws SQLException {
    return pool.acquire();
  }
}
