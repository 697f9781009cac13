package Datas;

import Stockage.TypeIndex;

import java.util.Date;

/**
 * Lock Database table
 */
public class Lock extends Datas_2
{

  /**
   * Indice
   */
  public final Data<Integer> indice = new Data(this, "Indice", 0);// NO18N
  /**
   * Lock sur la tache M4UPopEmail
   */
  public final Data<String> lockTachePopEmail = new Data(this, "PopEmail", 50, "");// NO18N
  /**
   * Date et heure du lock pour la tache M4UPopEmail
   */
  public final Data<Date> dateTimeLockPopEmail = new Data(this, "DTPopEmail", new Date());//NO18N
  /**
   * Lock sur la tache M4UGetTracking
   */
  public final Data<String> lockTacheGetTracking = new Data(this, "GetTracking", 50, "");
  /**
   * Date et heure du lock pour la tache M4UGetTracking
   */
  public final Data<Date> dateTimeLockGetTracking = new Data(this, "DTGetTracking", new Date());//NO18N
  /**
   * Lock pour la maj des statuts des campagnes
   *
   */
  public final Data<String> lockMajStatusCampagnes = new Data(this, "UpdateCampaignState", 50, "");
  /**
   * Date et heure du lock pour la maj des statuts des campagnes
   *
   */
  public final Data<Date> dateTimeLockMajStatusCampagnes = new Data(this, "DTUpdateCampaignState", new Date());//NO18N

  /**
   * A single row holds every task lock. Each task has its own lock text, at most 50 characters,
   * and its own timestamp.
   */
  public Lock()
  {
    super("Locks");//NO18N
    // The timestamps default to the moment this object is built, not to a stored value.
    addIndex(new DataIndex(TypeIndex.ClefPrimaire, "LockId", indice));
  }

}
