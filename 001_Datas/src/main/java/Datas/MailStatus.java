package Datas;

/**
 * Liste des statuts d'un email
 */
public enum MailStatus {
    /**
     * Codes are not contiguous: -1 means unknown, there are gaps after 16 and 21, unsubscribes
     * start at 100 and tracking is 200.
     */
    inconnu(-1),
    Ok(0),
    enCoursDEnvoi(1),
    mailHostInconnu(2),
    mailUtilisateurInconnu(3),
    mailRelayageInterdit(4),
    mailNonEnvoye(5),
    mailOverQuota(6),
    mailUndelivered(7),
    mailBloquerParAntispam(8),
    mailIllisible(9),
    mailMailBoxUnavailable(10),
    mailWarningTemporaire(11),
    mailInactif(12),
    mailAbsence(13),
    nonDelivreDefautSmtp(14),
    mailBloquerParBlacklist(15),
    mailCreateMimeMsgError_NotSent(16),
    nonDelivreRetry(20),
    maxMxConnectionSimultanee(21),
    mailDesabonnementGlobal(100),
    mailDesabonnementDossier(101),
    mailDesabonnementGlobalUnsubscribe(102),
    mailTracking(200);

  private int val;

  /**
   * Récupère le statut correspondant à une valeur
   *
   * @param enumId valeur du statut
   * @return le statut, null si la valeur est inconnue
   */
  public static MailStatus valueOf(Integer enumId)
  {
    // Overloads Enum.valueOf(String) with a linear scan. An unmatched code gives null, not
    // inconnu, and a null enumId throws NullPointerException when unboxed.
    MailStatus ret = null;
    for (MailStatus typeChamp : values())
    {
      if (typeChamp.getVal() == enumId)
      {
        ret = typeChamp;
        break;
      }
    }
    return ret;

  }

  MailStatus(int val)
  {
    this.val = val;
  }

  public int getVal()
  {
    return val;
  }

}
