package Stockage;

import syslog.LoggerAppli;

import java.sql.SQLException;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Hands out clones of one prototype SGBD, reusing idle ones before cloning new ones.
 */
public class ConnectionPool {

  // Connection en cours d'utilisation
  protected ConcurrentLinkedQueue inUse = new ConcurrentLinkedQueue();
  // Connection disponible à la réutilisation
  protected ConcurrentLinkedQueue idle = new ConcurrentLinkedQueue();

  // SGBD qui a été cloné
  private final SGBD prototype;
  long creationTime = System.currentTimeMillis();

  public ConnectionPool(SGBD prototype) {
    this.prototype = prototype;
  }

  /**
   * Récupère une connection disponible dans le pool.
   * Si aucune connection n'est disponible, clone un sgbd.
   */
  public SGBD acquire() throws SQLException {
    // An idle connection is reused first; a new clone is made only when the idle queue is empty.
    SGBD sgbd = (SGBD) idle.poll();
    if (sgbd == null) {
      try {
        // rend valide la capture de ClassNotFoundException
        if (false) {
          throw (ClassNotFoundException) null;
        }
        // Creer une nouvelle connection
        sgbd = SGBD.getNew(prototype).addIndex(this);
      } catch (ClassNotFoundException ex) {
        LoggerAppli.log(ex);
      }
    }
    if (sgbd != null) {
      inUse.add(sgbd);
    }
    return sgbd;
  }

  /**
   * Libère la connection
   */
  public void release(SGBD sgbd) {
    doRelease(sgbd);
  }

  private void doRelease(SGBD sgbd) {
    // Only a connection currently in use goes back to idle. A second release, or one acquired from
    // another pool, just logs a message.
    if (inUse.remove(sgbd)) {
      sgbd.touch();
      idle.add(sgbd);
    } else {
      LoggerAppli.log(prototype.host + " - libereSGBD sgbd déjà libéré ");
    }
  }
}
