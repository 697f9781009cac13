package Datas;

/**
 * Lien à suivre
 */
public class LienHref
{

  /**
   * Texte à afficher
   */
  private String text;
  /**
   * Lien
   */
  private String lien;

  /**
   * @return the text
   */
  public String text()
  {
    return text;
  }

  /**
   * @return the url
   */
  public String lien()
  {
    return lien;
  }

  /**
   * Lien à suivre
   * 
   * @param url Destination
   * @return le lien à suivre (this)
   */
  LienHref href(String url)
  {
    // Setters are package-private and return this so calls chain, e.g. new
    // LienHref().href(url).text(label). Both fields stay null until set.
    this.lien = url;
    return this;
  }

  /**
   * Libellé à afficher
   * 
   * @param text Texte à afficher
   * @return le lien à suivre (this)
   */
  LienHref text(String text)
  {
    this.text = text;
    return this;
  }
}
