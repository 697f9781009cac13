/*
 * Copies from a routing record only the values needed to send its emails, so the rest of the
 * routing need not be loaded or kept. The constructor reads the text and HTML bodies, works out
 * whether only the global unsubscribe applies, and compiles Mustache templates when a body
 * contains "{{". It also loads attachments and link-tracking headers from the databases and reads
 * the link-tracking encoding from the general parameters. Most fields are final and are set once
 * in the constructor; the accessors only return them.
 */
package Datas;

import Lib.FileFct;
import Lib.StringFct;

import Stockage.SGBD;

import com.github.mustachejava.DefaultMustacheFactory;
import com.github.mustachejava.Mustache;
import com.github.mustachejava.MustacheFactory;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Cette classe contient les informations nécessaires au routage des mails
 */
public final class MailInfosRoutage
{

  final int idLicenceClient;
  final int idRoutageClient;
  private final Boolean test;
  final int idRoutage;
  private final int idCampagne;
  final int idList;
  final Encodage encodage;
  final String emailsReply;
  final String msgDesabonnementTxtOrigine;
  final String msgDesabonnementHtmlOrigine;
  final String msgEnvoyerAUnAmi;
  /**
   * Buffer contenant le msg HTML d'origine (sans remplacement de balise)
   */
  final String bufferHtmlOrigine;
  /**
   * Buffer contenant le msg TXT d'origine (sans remplacement de balise)
   */
  final String bufferTxtOrigine;
  /**
   * La désaboBalise est valablea pour le global
   */
  final boolean isDesaboGlobaleOnly;
  final InternetAddress adresseInternetExpediteur;
  final String sujet;
  final String urlMsgHtmlOnline;
  /**
   * L'email de retour si différent de l'expéditeur
   */
  final String returnPathEmail;
  final ContenuMessageHTML contenuHtmlOrigine;
  private final Boolean msgHtml;
  private final Boolean objetsEnLigne;
  private final String urlRepertoireMsgHtmlOnline;
  private final String txtVisuWebMail;
  private final String urlApiTracking;
  private final boolean readTracking;
  private final String cheminMsgHtml;
  private final Boolean msgTxt;
  private final String urlWebRemove;
  private final Boolean trackingLiens;
  private final String urlServeurTracking;
  private final boolean googleAnalytics;
  private final Date dateHeure;
  private final ArrayList<PieceJointe> tabCheminPiecesJointes;
  private final ArrayList<EnteteSuiviLiens> listEntSuiviLiens;
  /**
   * Stays null unless the routing has an HTML message, because it is filled only from the HTML
   * content.
   */
  private List<ObjetMessage> listeObjetsMessage = null;
  private final String senderEmail;
  /**
   * False unless the HTML body contains the "[M4U_UID]" tag; it is never set when there is no HTML
   * message.
   */
  private boolean presenceBaliseM4U_UID;
  /**
   * L'email est le email envoye pour le service Transactional
   */
  private final boolean isTransactional;
  /**
   * Null when there is no HTML message or the HTML body has no "{{"; callers must check for null
   * before rendering.
   */
  private Mustache mustacheHtml;
  /**
   * Null when the text body has no "{{", so plain bodies skip template rendering.
   */
  private Mustache mustacheTxt;
  private final Integer toSent;
  private final Integer typeEncodageLinkTracking;

  /**
   * @return the toSent
   */
  public Integer toSent()
  {
    return toSent;
  }

  public Mustache mustacheTxt()
  {
    return mustacheTxt;
  }

  public Mustache mustacheHtml()
  {
    return mustacheHtml;
  }

  public boolean isPresenceBaliseM4U_UID()
  {
    return presenceBaliseM4U_UID;
  }

  public String getReturnPathEmail()
  {
    return returnPathEmail;
  }

  public int getIdRoutage()
  {
    return idRoutage;
  }

  public String getSenderEmail()
  {
    return senderEmail;
  }

  public List<ObjetMessage> getListeObjetsMessage()
  {
    return listeObjetsMessage;
  }

  public ArrayList<EnteteSuiviLiens> getListEntSuiviLiens()
  {
    return listEntSuiviLiens;
  }

  public String getUrlServeurTracking()
  {
    return urlServeurTracking;
  }

  public Integer typeEncodageLinkTracking()
  {
    return typeEncodageLinkTracking;
  }

  /**
   * Classe permettant d'isoler les donnees du router necessaire à l'envoi des email afin de ne pas charge/memoriser les données
   * non nécesssaires du router
   *
   * @param sgbdLocal
   * @param sgbdLocalOuASPClient
   * @param routageLocal
   * @param routageLocalOuASPClient
   * @param isSGBDASPClient
   * @throws IOException
   * @throws SQLException
   * @throws AddressException
   * @throws java.lang.InstantiationException
   * @throws java.lang.IllegalAccessException
   */
  public MailInfosRoutage(SGBD sgbdLocal, SGBD sgbdLocalOuASPClient, Routage routageLocal, Routage routageLocalOuASPClient, boolean isSGBDASPClient) throws IOException, AddressException, SQLException, InstantiationException, IllegalAccessException
  {
    // The objects list is read only for HTML routings; a text-only routing keeps the null list.
    if (routageLocal.isMsgHtml.get())
    {
      listeObjetsMessage = routageLocal.getContenuHTML().getObjetsMessage();
    }

    idLicenceClient = routageLocal.idLicenceTracking.get();
    idList = routageLocal.idList.get();
    idRoutageClient = routageLocal.getIdRoutageClient();
    idRoutage = routageLocal.idRoutage.get();
    idCampagne = routageLocal.idCampagne.get();

    // The encoding comes from the HTML content when there is one, and falls back to utf-8 both for
    // text-only routings and when the HTML content reports no encoding.
    Encodage encodageTmp = null;
    if (routageLocal.isMsgHtml.get())
    {
      encodageTmp = routageLocal.getContenuHTML().encodage();
    }
    if (encodageTmp == null)
    {
      encodageTmp = new Encodage("utf-8");
    }
    encodage = encodageTmp;
    // These texts are stored trimmed, so surrounding whitespace in the routing settings is not
    // carried into the emails.
    emailsReply = (routageLocal.replyEmail.get()).trim();
    msgDesabonnementTxtOrigine = (routageLocal.txtDesabonnementMsgTxt.get()).trim();
    msgDesabonnementHtmlOrigine = (routageLocal.txtDesabonnementMsgHtml.get()).trim();
    msgEnvoyerAUnAmi = (routageLocal.txtBaliseEnvoyerAUnAmi.get()).trim();
    toSent = routageLocal.toSent.get();

    String nomExpediteur = (routageLocal.sender.get()).trim();
    senderEmail = routageLocal.senderEmail.get();
    // With a blank sender name the address holds only the email; otherwise the name becomes the
    // personal part, and both constructors can reject a malformed address.
    if (StringFct.isNullOrEmpty(nomExpediteur))
    {
      adresseInternetExpediteur = new InternetAddress(senderEmail);
    }
    else
    {
      adresseInternetExpediteur = new InternetAddress(senderEmail,
              nomExpediteur);
    }

    //Construction des msg Txt et HTML d'origine
    boolean isDesaboGlobaleOnlyTmp = true;
    // The global-only unsubscribe flag starts true and is cleared as soon as a folder unsubscribe
    // tag is found, in either its French or English form in the text body, or through the HTML
    // content.
    String bufferTxtOrigineTmp = null;
    if (routageLocal.isMsgTxt.get())
    {
      // The text file is always read as UTF-8, whatever encoding was chosen above for the HTML.
      bufferTxtOrigineTmp = FileFct.readTextFile(routageLocal.getCheminMsgTxt(), new Encodage("UTF-8"));
      if (bufferTxtOrigineTmp.contains("[Balise_Desabonnement_Dossier]")) //NOI18N
      {
        //La balise de désabonnement dossier existe donc isDesaboLocleSeulement doit être faux
        isDesaboGlobaleOnlyTmp = false;
      }
      else if (bufferTxtOrigineTmp.contains("[Remove_Folder_Tag]")) //NOI18N
      {
        //La balise de désabonnement dossier existe donc isDesaboLocleSeulement doit être faux
        isDesaboGlobaleOnlyTmp = false;
      }
    }

    if (routageLocal.isMsgHtml.get())
    {
      contenuHtmlOrigine = new ContenuMessageHTML(routageLocal.getCheminMsgHtml());
      bufferHtmlOrigine = contenuHtmlOrigine.contenu();
      if (contenuHtmlOrigine.isPresenceBaliseDesabonnementDossier())
      {
        //La balise de désabonnement dossier existe donc isDesaboLocleSeulement doit être faux
        isDesaboGlobaleOnlyTmp = false;
      }
      presenceBaliseM4U_UID = bufferHtmlOrigine.contains("[M4U_UID]"); //NOI18N
      // When the routing has no text body or it is empty, a text version is derived from the HTML
      // content, so an HTML routing still gets a text part.
      if (StringFct.isNullOrEmpty(bufferTxtOrigineTmp) && contenuHtmlOrigine != null)
      {
        bufferTxtOrigineTmp = contenuHtmlOrigine.toTxt();
      }
      // A template is compiled only when the body holds "{{"; the name "msgHtml" only identifies
      // the compiled template.
      if (bufferHtmlOrigine.contains("{{"))//NOI18N
      {
        MustacheFactory mf = new DefaultMustacheFactory();
        mustacheHtml = mf.compile(new StringReader(bufferHtmlOrigine), "msgHtml");//NOI18N
      }
    }
    else
    {
      // Without HTML both HTML fields are null, so code using them must check isMsgHtml() first.
      bufferHtmlOrigine = null;
      contenuHtmlOrigine = null;
    }

    bufferTxtOrigine = bufferTxtOrigineTmp;
    // The text body goes through the same "{{" check as the HTML, under the template name
    // "msgTxt".
    if (bufferTxtOrigine.contains("{{"))//NOI18N
    {
      MustacheFactory mf = new DefaultMustacheFactory();
      mustacheTxt = mf.compile(new StringReader(bufferTxtOrigine), "msgTxt");//NOI18N
    }
    isDesaboGlobaleOnly = isDesaboGlobaleOnlyTmp;
    sujet = routageLocal.titre.get();
    urlMsgHtmlOnline = routageLocal.getURLMsgHtmlOnline();
    msgHtml = routageLocal.isMsgHtml.get();
    msgTxt = routageLocal.isMsgTxt.get();
    objetsEnLigne = routageLocal.objetsEnLigne.get();
    urlRepertoireMsgHtmlOnline = routageLocal.getURLRepertoireMsgHtmlOnline();
    txtVisuWebMail = routageLocal.txtVisuWebMail.get();
    urlApiTracking = routageLocal.urlApiTracking.get();
    readTracking = routageLocal.readTracking.get();
    // cheminMsgHtml must be assigned before the attachment loop below, because that loop builds
    // paths from getCheminMsgHtml().
    cheminMsgHtml = routageLocal.cheminMsgHtmlLocal.get();
    urlWebRemove = routageLocal.getURLWebRemove();
    trackingLiens = routageLocal.isTrackingLiens();
    urlServeurTracking = routageLocal.getUrlServeurTracking();
    googleAnalytics = routageLocal.isGoogleAnalytics.get();
    dateHeure = routageLocal.getDateHeure();
    isTransactional = routageLocal.isTransactional.getBoolean();

    // Attachments are the PieceJointe rows of the local database whose idMessage equals this
    // routing's id.
    ArrayList<PieceJointe> tabCheminPiecesJointesTmp
            = sgbdLocal.getDatasArraysWhere(PieceJointe.class,
                    new PieceJointe().idMessage.set(
                            routageLocal.idRoutage.get()));

    // Link-tracking headers come from the client database when isSGBDASPClient is true: with
    // client routing id 12 and local id 5 the filter is "[Indice Suivi] = 12", otherwise "[Indice
    // Suivi] = 5".
    listEntSuiviLiens = sgbdLocalOuASPClient.getDatasListSGBDOld(EnteteSuiviLiens.class,
            String.format("[Indice Suivi] = %d", isSGBDASPClient ? routageLocalOuASPClient.idRoutage.get() : routageLocal.idRoutage.get()));

    // Sur le serveur, les pièces jointes sont dans le répertoire du message HTML
    if (ParamsAppliM4UClient.isM4UServer())
    {
      // On the server each attachment path is rebuilt from the HTML message directory plus the
      // attachment's file name, with an "attachments" subfolder inserted for rows whose asp flag
      // is set.
      for (PieceJointe pcsJointe : tabCheminPiecesJointesTmp)
      {
        if (pcsJointe.asp.getBoolean())
        {
          pcsJointe.attachement.set(FileFct.extractDir(this.
                  getCheminMsgHtml()) + "attachments"
                  + File.separator + FileFct.
                  extractFileName(pcsJointe.attachement.get()));
        }
        else
        {
          pcsJointe.attachement.set(FileFct.extractDir(this.
                  getCheminMsgHtml())
                  + FileFct.extractFileName(pcsJointe.attachement.get()));
        }
      }
    }
    tabCheminPiecesJointes = tabCheminPiecesJointesTmp;
    test = routageLocal.test.get();
    // An empty tracking server URL aborts construction with an IOException, even though every
    // other field is already set.
    if (StringFct.isNullOrEmpty(urlServeurTracking))
    {
      throw new IOException("StringFct.isNullOrEmpty(urlServeurTracking)"); //NO18N
    }

    // With no return path configured, bounces go to the sender email.
    returnPathEmail = StringFct.isNullOrEmpty(
            routageLocal.returnPathEmail.get())
             ? senderEmail
            : routageLocal.returnPathEmail.get();
    // The general parameters are read from the same database as the tracking headers, local or
    // client.
    ParamsGenerauxM4UClient paramsGenerauxM4UClient = sgbdLocalOuASPClient.getDatasSGBD(ParamsGenerauxM4UClient.class);
    typeEncodageLinkTracking = paramsGenerauxM4UClient.typeEncodageLinkTracking.get();

  }

  public ArrayList<PieceJointe> getTabCheminPiecesJointes()
  {
    return tabCheminPiecesJointes;
  }

  boolean isMsgHtml()
  {
    return msgHtml;
  }

  boolean isObjetsEnLigne()
  {
    return objetsEnLigne;
  }

  String getURLRepertoireMsgHtmlOnline()
  {
    return urlRepertoireMsgHtmlOnline;
  }

  String getTxtVisuWebMail()
  {
    return txtVisuWebMail;
  }

  String getUrlApiTracking()
  {
    return urlApiTracking;
  }

  boolean isReadTracking()
  {
    return readTracking;
  }

  String getCheminMsgHtml()
  {
    return cheminMsgHtml;
  }

  boolean isMsgTxt()
  {
    return msgTxt;
  }

  String getURLWebRemove()
  {
    return urlWebRemove;
  }

  boolean isTrackingLiens()
  {
    return trackingLiens;
  }

  boolean isGoogleAnalytics()
  {
    return googleAnalytics;
  }

  Date getDateHeure()
  {
    return dateHeure;
  }

  /**
   * Returns the same value as getSenderEmail().
   */
  String getEmailExpediteur()
  {
    return senderEmail;
  }

  public int getIdRoutageClient()
  {
    return idRoutageClient;
  }

  public boolean isTest()
  {
    return test;
  }

  public int getIdLicenceClient()
  {
    return idLicenceClient;
  }

  public boolean isTransactional()
  {
    return isTransactional;
  }

}
