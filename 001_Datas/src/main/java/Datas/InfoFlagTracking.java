package Datas;

/**
 * Read-only holder: the constructor sets every field once and there are no setters.
 */
public class InfoFlagTracking
{

  private int statut;
  /**
   * Kept as Integer, so it may be null, unlike statut.
   */
  private Integer idEmail;
  private String email;

  /**
   * @return the statut
   */
  public int statut()
  {
    return statut;
  }

  /**
   * @return the idEmail
   */
  public Integer idEmail()
  {
    return idEmail;
  }

  /**
   * @return the email
   */
  public String email()
  {
    return email;
  }

  /**
   * Information sur le flag de tracking pour un email d'un routage
   * @param idEmail Indice de l'email
   * @param email Email du destinataire
   * @param statut Statut du flag de tracking
   */
  public InfoFlagTracking(Integer idEmail,String email, int statut)
  {
    this.idEmail=idEmail;
    this.email=email;
    this.statut = statut;
  }

}
