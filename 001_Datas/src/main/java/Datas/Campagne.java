package Datas;

import Langues.Trd;

import Lib.FileFct;
import Lib.StringFct;

import Stockage.SGBD;
import Stockage.Stockage_2;
import Stockage.TypeIndex;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//------------------------------------------------------------------------
// Nom      : Campagne
// But     : configuration du routage d'un message i.e campagne marketing ou autres (référencés par l'id message)
//------------------------------------------------------------------------
public final class Campagne extends RoutageOuCampagne{
	
	private Stockage_2 stockage;


	public Data<Integer> idMessageClient=new Data<Integer>(this,4,"IdMsgClient");;
	public Data<Integer> idDossier = new Data<Integer>(this,"Indice Dossier",1);
	public Data<String> cheminMsgHtmlEnvoyerAUnAmi=new Data<String>(this,"HTMLMsgPathSendToAFriend","");
	public Data<Date> dateCreation=new Data<Date>(this,"Date Creation",new Date());
	
	public Data<String> replyEmail = new Data<String>(this,"Reply Email","");
	/**
	 * Nom de la campagne 
	 */
	public Data<String> nomCampagne = new Data<String>(this,"Message","");
	public Data<Boolean> deleted=new Data<Boolean>(this,"Deleted",false);	
	public Data<String> sender = new Data<String>(this,"Sender","");
	@Deprecated
	public Data<String> urlWebOld = new Data<String>(this,"URLWeb","");
	public Data<String> urlWebRemove = new Data<String>(this,"URLWebRemove","");
	public Data<String> senderEmail = new Data<String>(this,"SenderEmail","");
	public Data<String> txtVisuWebMail = new Data<String>(this, "TxtVisuMailWeb", "");
	public Data<String> txtBaliseEnvoyerAUnAmi = new Data<String>(this, "SendToAFriendTxtTag", "");
	

	public Data<String> txtDesabonnementMsgHtml = new Data<String>(this, "Txt Balise Desabonnement HTML", "");
	public Data<String> txtDesabonnementMsgTxt = new Data<String>(this,"Txt Desabonnement Msg Texte","");
	public Data<Boolean> doublonsAutorises = new Data<Boolean>(this,"DuplicatesAllow", false);
	public Data<String> verrouEditMsg = new Data<String>(this, "VerrouEditMsg", "");
	public Data<String> verrouSendMsg = new Data<String>(this,"VerrouSendMsg","");
	public Data<String> verrouEditDest = new Data<String>(this,"VerrouEditDest","");
	public Data<Date> dtVerrouEditMsg = new Data<Date>(this,"DTVerrouEditMsg",new Date());
	public Data<Date> dtVerrouSendMsg = new Data<Date>(this,"DTVerrouSendMsg",new Date());
	public Data<Date> dtVerrouEditDest = new Data<Date>(this,"DTVerrouEditDest",new Date());
	
	public Data<Date> dateLastUsed = new Data<Date>(this,"dateLastUsed",new Date());	
	public Data<Boolean> verrou = new Data<Boolean>(this,"Verrou",false);
	public Data<Integer> compteurOpen = new Data<Integer>(this,"CompteurOpen",0);
	public Data<Boolean> checkChampPersoExist = new Data<Boolean>(this,"checkCustomFieldExist",true);

	public Data<String> strTailleMessageKo = new Data<String>("TailleMessage","");
	public Data<String> strCreditParMsg = new Data<String>("NbCreditParMsg",""); 
	@Deprecated
	public Data<Boolean> sendViaASPOld = new Data<Boolean>("SendViaASP",true);
	/**
	 * Each field is the id Data of a separate new ListeContacts, so the two fields are distinct
	 * objects.
	 */
	public Data<Integer> idListeContacts = new ListeContacts().id;
	public Data<Integer> idListeContactsMemo = new ListeContacts().id; 
	public Encodage encodage = new Encodage("utf-8");

  private SGBD sgbd;
  
  public Campagne() {
    super("Messages");

    // The primary key IdMessage maps to idCampagne. The name index is non-unique, so two campaigns
    // may share a name.
    addIndex(new DataIndex(TypeIndex.ClefPrimaire, "IdMessage", idCampagne));
    addIndex(new DataIndex(TypeIndex.ClefNonUnique, "MsgM4UMessage", nomCampagne));

    replyEmail.setValidator(new DataValidatorEmail(false, true, true, true));

    nomCampagne.setLibelle(Trd.getStrApp("Campagne"));
    
    Dossier dossier = new Dossier();
    idDossier.initDataLookup(dossier.nom, dossier.id);
  }
  
  public Campagne(final Stockage_2 stockage_) {
    this();
    stockage = stockage_;
    sgbd = stockage.getSGBD();
  }
  
  public Campagne(final Stockage_2 stockage_, final ResultSet tMessage) throws SQLException, IOException {
    this(stockage_, null, tMessage);
  }
  
  public Campagne(final Stockage_2 stockage_, String repMessageParDefaut, final ResultSet tMessage)
      throws SQLException, IOException {
    this(stockage_);
    initVal(stockage.getSGBD(), tMessage);

    // A null or blank reply address is stored as "". A non-blank one is kept untrimmed.
    if (replyEmail.getWithNull() == null)
      replyEmail.set("");
    else if (replyEmail.get().trim().equals(""))
      replyEmail.set("");

    if (sender.getWithNull() == null)
      sender.set("");

    if (objetsEnLigne.getWithNull() == null)
      objetsEnLigne.set(false);

    // Paths are rewritten only when a default directory is given; the two-argument constructor
    // passes null, so stored paths stay as read. Each path is combined with that directory only
    // when the row has a non-empty value and the message is not flagged by isMsgHtmlASP or
    // isMsgTxtASP.
    if (StringFct.isNotNullOrEmpty(repMessageParDefaut)) {
      // alimentation des
      // répertoires/chemins par
      // défaut si besoin :
      if (!isMsgHtmlASP() && StringFct.isNotNullOrEmpty(tMessage.getString("Chemin Msg HTML")))
        cheminMsgHtmlLocal.init(FileFct.concatPathSecureOrPath2IfPath2Absolute(repMessageParDefaut,
            tMessage.getString("Chemin Msg HTML")));

      if (!isMsgTxtASP() && StringFct.isNotNullOrEmpty(tMessage.getString("Chemin Msg TXT")))
        cheminMsgTxtLocal.init(FileFct.concatPathSecureOrPath2IfPath2Absolute(repMessageParDefaut,
            tMessage.getString("Chemin Msg TXT")));
    }

    // This must run after initVal, since it reads idDossier and idCampagne loaded from the row.
    initListeContact();
  }
  
  public void initListeContact() throws SQLException {
    // Lists of folder 0 are always offered. Those of the campaign's folder are added only when its
    // id is positive, e.g. folder 7 gives "[FolderId]=0 or [FolderId]=7".
    String whereClause = "[FolderId]=0";

    if (idDossier.get() > 0) // listes du dossier 0 et du dossier de la campagne
      whereClause += String.format(" or [FolderId]=%d", idDossier.get());

    ListeContacts listContacts_ = new ListeContacts();
    idListeContacts.initDataLookup(listContacts_.libelle, listContacts_.id, whereClause);

    ListeContacts listeContacts = stockage.getListContactsFromCampagneId(idCampagne);

    // When no list is linked, an entry with key -1 is put first so the lookup has a value for "no
    // list". -1 is the value that getNomTableDestinataires and isUtiliseListeContacts treat as
    // none.
    if (listeContacts == null)
      idListeContacts.addFirstDataLookup(new KeyString(-1, Trd.getStrApp(" ")));

    idListeContacts.set(listeContacts == null ? -1 : listeContacts.id.get());
    idListeContactsMemo.set(idListeContacts);
  }
  
  // Nom : getNew
  // But : Renvoit une nouvelle campagne avec un nouvel indice message
  // Arguments : . idDossier : indice dossier de rattachement du nouveau message
  //			   . paramsAppli : paramètres application (pour préremplir des infos du nouveau message)
  //			   . setSenderAndReplyEmailFromIdDossier : si vrai, expéditeur et adresse de réponse repris des données email du dossier
  // 			 . stockage : accès SGBD
  public static Campagne getNew(final ParamsAppliM4UClient paramsAppli,
                                final Stockage_2 stockage,
                                final int idDossier,
                                final boolean setSenderAndReplyEmailFromIdDossier) {
    Campagne campagne = new Campagne(stockage);
    campagne.idDossier.set(idDossier);
    
    // Incrémentation indice message :
    int incIdMessage = stockage.incrementeChampCompteur("Indice Message");
    campagne.idCampagne.set(incIdMessage);
    
    // Sender fields are only overwritten when the folder has email data. Otherwise they keep their
    // "" defaults.
    if (setSenderAndReplyEmailFromIdDossier) {
      DatasEmailM4U dataEmailM4U = stockage.getDatasEmailM4U(idDossier);
      if (dataEmailM4U != null) {
        campagne.senderEmail.set(dataEmailM4U.emailM4U);
        campagne.sender.set(dataEmailM4U.sender);
        campagne.replyEmail.set(dataEmailM4U.replyAdresse);
      }
    }
    
    if (paramsAppli != null) {
      campagne.setVal(
          new Data[] {paramsAppli.isGoogleAnalytics, paramsAppli.trackingLien, paramsAppli.readTracking,
              paramsAppli.txtVisuMailWeb, paramsAppli.urlWebRemove });

      campagne.txtDesabonnementMsgHtml.set(paramsAppli.txtBaliseDesabonnement);
      campagne.txtDesabonnementMsgTxt.set(paramsAppli.txtBaliseDesabonnement);
      campagne.txtBaliseEnvoyerAUnAmi.set(paramsAppli.txtBaliseEnvoyerAUnAmi);
      campagne.txtVisuWebMail.set(paramsAppli.txtVisuMailWeb);

      // chemins par défaut des messages
      // uniquement si edition locale
      if (!ParamsAppliM4UClient.isDatabaseASPClient()) {
        campagne.cheminMsgHtmlLocal.set(campagne.getCheminMsgHtlmParDefaut(paramsAppli));
        campagne.cheminMsgTxtLocal.set(campagne.getCheminMsgTxtParDefaut(paramsAppli));
      }
    }
    
    return campagne;
  }
  
  public boolean isReadTracking() {
    return readTracking.get();
  }
  
  public String getCheminMsgHtlmParDefaut(ParamsAppliM4UClient paramAppli) {
    // "msg" is appended directly to getRepertoireMessages(), so that directory must end with a
    // separator.
    return FileFct.getCheminAbsolu(paramAppli.getRepertoireMessages() + "msg" + getIdMessage() + File.separatorChar + "index.html");
  }
  
  public String getCheminMsgTxtParDefaut(ParamsAppliM4UClient paramAppli) {
    return FileFct.getCheminAbsolu(paramAppli.getRepertoireMessages() + "msg" + getIdMessage() + File.separatorChar + "index.txt");
  }
  
  public String getNomMessage() {
    return nomCampagne.get();
  }
  
  public Boolean isTrackingLien() {
    return trackingLiens.get();
  }
  
  // Nom : getRequeteSQLSelectDestinatairesFiltresOld
  // But : Renvoit requête SQL de sélection des destinataires remplissant
  // l'ensemble des critères suivants.
  // Critères retenus :
  // . filtre destinataires de la campagne (sauf en mode test).
  // . filtre passé en argument (si non vide).
  // Arguments :
  // . structureTableDestinataire : structure de la table des destinataires
  // (le nom de la table est calculé ici à partir de la campagne)
  // . test : si vrai renvoit la requête de sélection pour la table des
  // destinataires test, sans le filtre destinataires de la campagne
  // . listChamps : si non vide la requête porte uniquement sur les
  // champs de cette liste (sinon porte sur tous les champs de la table)
  // . trierParEmailEtIdImport : si vrai renvoit la requête de sélection incluant
  // le tri sur les enregistrements (sur l'adresse email
  // du destinataire si le message est un email / sur le num. de tel du
  // destinataire si le message est un sms)
  // . addIsInDomaineListeRougeBounces : si vrai renvoit aussi un champ boolean
  // indiquant pour chaque destinataire s'il fait
  // partie ou non des listes rouges et hard bounces
  // . filtre : expression (identique à une clause WHERE sans mot clé 'where') du
  // filtre que l'on souhaite appliquer en complément de tous ceux cités
  @Deprecated
  public String getRequeteSQLSelectDestinatairesFiltresOld(final Datas_2 structureTableDestinataire,
                                                        final boolean test,
                                                        String listChamps,
                                                        final boolean trierParEmailEtIdImport,
                                                        final boolean addIsInDomaineListeRougeBounces,
                                                        String filtre)
      throws SQLException {
    // This variant derives the table name from the campaign. The non-deprecated overload takes it
    // from the structure's own name.
    return getRequeteSQLSelectDestinatairesFiltres(structureTableDestinataire,
                                                   getNomTableDestinataires(test),
                                                   test,
                                                   listChamps, 
                                                   trierParEmailEtIdImport,
                                                   addIsInDomaineListeRougeBounces,
                                                   filtre);
  }
  
  public String getRequeteSQLSelectDestinatairesFiltres(final Datas_2 structureTableDestinataire,
                                                        final boolean test,
                                                        String listChamps,
                                                        final boolean trierParEmailEtIdImport,
                                                        final boolean addIsInDomaineListeRougeBounces,
                                                        String filtre)
                                                            throws SQLException {
    return getRequeteSQLSelectDestinatairesFiltres(structureTableDestinataire,
                                                   structureTableDestinataire.getNom(),
                                                   test,
                                                   listChamps, 
                                                   trierParEmailEtIdImport,
                                                   addIsInDomaineListeRougeBounces,
                                                   filtre);    
  }
  
  private String getRequeteSQLSelectDestinatairesFiltres(final Datas_2 structureTableDestinataire,
                                                         final String nomTableDestinataires,
                                                         final boolean test,
                                                         String listChamps,
                                                         final boolean trierParEmailEtIdImport,
                                                         final boolean addIsInDomaineListeRougeBounces,
                                                         String filtre)
                                                        throws SQLException {
    String optionsSQL = "";
    // Only SQL Server gets the NOLOCK table hint. Other engines get an empty string, so the "%s"
    // slot after the table name stays blank.
    if (stockage.getSGBD().typeSGBD == SGBD.TypeSGBD.SQLServer)
      optionsSQL = " with (NOLOCK) ";

    // When no column list is given, every column is selected, qualified by the recipient table
    // name. The joins below add ListeRouge, ExcludedDomains and HardBounces columns, which a bare
    // "*" would also pull in.
    if (StringFct.isNullOrEmpty(listChamps))
      listChamps = "[" + nomTableDestinataires + "].*";

    // In test mode the campaign's own recipient filter is skipped. Otherwise it goes first and the
    // caller's filter is ANDed after it, e.g. "[A]=1" and "[B]=2" give "[A]=1 and [B]=2".
    if (!test) {
      String filtreTmp = stockage.getFiltreDestinaire(structureTableDestinataire, this);
      
      if (!StringFct.isNullOrEmpty(filtreTmp)) {
        if (!StringFct.isNullOrEmpty(filtre))
          filtre = filtreTmp + " and " + filtre;
        else
          filtre = filtreTmp;
      }
    }
 
    String requete;
    // ajout du champ indiquant si le destinataire appartient
    // ou non à l'une des listes rouges :
    if (addIsInDomaineListeRougeBounces) {
      // For email campaigns, InListeRouge is 1 when the matching red-list row belongs to folder 0
      // or to this campaign's folder, or when the recipient's domain is excluded. SQL Server and
      // Oracle use CASE. Other engines select the boolean expression directly.
      if (isCampagneEmail()) {
    	  String criteres4SQLServer = "  CASE WHEN [ListeRouge].[IdDossier]=0 or [ListeRouge].[IdDossier]=%d "
    				+ " or [ExcludedDomains].[Domain] is not null THEN 1 ELSE 0 END AS [InListeRouge]  ";
    	  String criteres4MySQLServer = "  ([ListeRouge].[IdDossier]=0 or [ListeRouge].[IdDossier]=%d "
    				+ " or [ExcludedDomains].[Domain] is not null) as [InListeRouge]";      	  
    	  String criteres = criteres4SQLServer;
        if (sgbd.typeSGBD != SGBD.TypeSGBD.SQLServer && stockage.getSGBD().typeSGBD != SGBD.TypeSGBD.Oracle) {
        	criteres = criteres4MySQLServer;
        }
        String critereHardBoucesSQLServer = ", CASE WHEN [HardBounces].[Email] is not null THEN 1 ELSE 0 END as [InHardBounces]";
        String critereHardBoucesMySQL = ", [HardBounces].[Email] is not null as [InHardBounces]";
        String critereHardBouces = critereHardBoucesSQLServer;
        String finRequete = "";
        if (sgbd.typeSGBD != SGBD.TypeSGBD.SQLServer && stockage.getSGBD().typeSGBD != SGBD.TypeSGBD.Oracle) {
        	critereHardBouces = critereHardBoucesMySQL;
        	finRequete = " ";
        }
    	// The placeholders are filled in order: column list, folder id (the %d inside criteres),
    	// table, NOLOCK option, then the table three more times for the join conditions. criteres
    	// must therefore stay before the joins in this string. distinct collapses rows that the
    	// left joins repeat when several rows match one recipient with the same flags.
    	String messages = "select distinct %s," + criteres + critereHardBouces
    	  	+ " from "
    	    + "(([%s] %s left outer join [ListeRouge] on [%s].[Email]=[ListeRouge].[Email] )"
    	    + " left outer join [ExcludedDomains] on [%s].[Domaine]= [ExcludedDomains].[Domain]) "
    	    + "left outer join [HardBounces] on [%s].[Email]= [HardBounces].[Email]" + finRequete;
        requete = String.format(messages,
          listChamps,
          idDossier.get(),
          nomTableDestinataires,
          optionsSQL,
          nomTableDestinataires,
          nomTableDestinataires,
          nomTableDestinataires);
      } else {
        // SMS campaigns are matched on MobilePhone only and have no hard-bounce table.
        // InHardBounces is a constant 0 so both variants return the same extra columns.
        String criteres4SQLServer = "  CASE WHEN [ListeRouge].[IdDossier]=0 or [ListeRouge].[IdDossier]=%d "
				+ "  THEN 1 ELSE 0 END AS [InListeRouge]  ,  0  as [InHardBounces]";
        String criteres4MySQLServer = "  ([ListeRouge].[IdDossier]=0 or [ListeRouge].[IdDossier]=%d ) as [InListeRouge], 0 as [InHardBounces]";        
    	  String criteres = criteres4SQLServer;
    	  String finRequete = " ";
        if (sgbd.typeSGBD != SGBD.TypeSGBD.SQLServer && stockage.getSGBD().typeSGBD != SGBD.TypeSGBD.Oracle) {
        	criteres = criteres4MySQLServer;
        	finRequete = "   ";
        }
        String messages = "select distinct %s," + criteres
      	  	+ " from "
      	    + "[%s] %s left outer join [ListeRouge] on [%s].[MobilePhone]=[ListeRouge].[MobilePhone]"
      	    + finRequete;
        requete = String.format(messages,
        	  /* select distinct [champs], */listChamps,
        	  /*'critere'*/idDossier.get(),
        	  /* from [nomtable]*/ nomTableDestinataires,
        	  /*with (noLock) */optionsSQL,
        	  /*nomTable*/nomTableDestinataires,
        	  /*nomTable*/nomTableDestinataires);
      }
    }
    else {
      // requete simple de sélection des destinataires filtrés :
      requete = String.format("select %s from [%s] %s",
        listChamps,
        nomTableDestinataires,
        optionsSQL);
    }

    // The filter is added after the joins, so it may refer to joined tables. It must come before
    // the ORDER BY appended below.
    if (!StringFct.isNullOrEmpty(filtre))
      requete += " where " + filtre;

    // tri pour obtenir les enregistrement dans l'ordre
    // qui a servi à la pagination
    if (trierParEmailEtIdImport) {
      if (isCampagneEmail()) {
        requete += " order by [" + nomTableDestinataires + "].[Email]" + ",[" + nomTableDestinataires
            + "].[Indice Import]";
      } else {
        requete += " order by [" + nomTableDestinataires + "].[MobilePhone]" + ",[" + nomTableDestinataires
            + "].[Indice Import]";
      }
      
      if (addIsInDomaineListeRougeBounces)
        requete += ",[" + nomTableDestinataires + "].[Indice Auto]";
    }
    return requete;
  }
  
  // Nom : getListeChampsObligatoireDestinataireMessage
  // But : Renvoit la liste des champs obligatoires devant figurer dans la
  // table des destinataires du message.
  // Seuls les champs réellement utilisés par le message
  // sont retenus par cette méthode et donc placés dans la structure renvoyée
  // (null si aucun).
  // Arguments : . contenuARajouter : contenu à prendre en compte en plus du
  // contenu enregistré du message.
  public Datas_2 getListeChampsObligatoireDestinataireMessage(final String contenuARajouter)
      throws SQLException, IOException {
    Datas_2 ret = new Datas_2();
    // liste des champs utilisés dans le contenu du message :
    List<String> listeChampMessage = MailMessage.getListeChamps(stockage.getSGBD(), this, false, contenuARajouter);

    // indice de structure et structure de la table destinataires :
    Integer indiceStructure = stockage.getIdStructureTable(getNomTableDestinataires(false));
    Datas_2 structureTableDestinataires = stockage.getSGBD().getStructureTable(getNomTableDestinataires(false), false);

    // Without a structure id for the recipient table, no mandatory field is found and the method
    // returns null.
    if (indiceStructure != null) {
      ArrayList<DetailStructureTable> listDatasObligatoire = stockage.getSGBD()
          .getDatasListSGBDOld(DetailStructureTable.class,
              String.format("[Indice Structure Table]=%d and [Obligatoire] = %s", indiceStructure, stockage.getSGBD().getStrValeurTrue()));

      // liste en minuscules des champs présents dans 'listeChampMessage' :
      String listeChampLowerCase = ",";
      for (String nomChamp : listeChampMessage)
        listeChampLowerCase += nomChamp.toLowerCase() + ",";

      for (DetailStructureTable det : listDatasObligatoire) {
        if (listeChampLowerCase.contains("," + (det.nomChamp.get()).toLowerCase() + ",")) {
          Data<?> dataDestinataire = structureTableDestinataires.getDataNotCaseSensitive(det.nomChamp.get());

          // This skips fields whose table structure is missing and fields already added, ignoring
          // case.
          if ((dataDestinataire != null) && (ret.getDataNotCaseSensitive(det.nomChamp.get()) == null))
            ret.add(dataDestinataire);
        }
      }
    }

    // An empty result is turned into null, so callers must check for null rather than emptiness.
    if (ret.isEmpty())
      ret = null;

    return ret;
  }
  
  // Nom : getNomTableDestinataires
  // But : Renvoit nom de la table des destinataires (nom calculé automatiquement,
  // dépend de la liste de contacts ou de l'id message)
  // Arguments : . test : si vrai nom de la table 'DestinatairesTest' sinon (false)
  // nom de la table normale
  public String getNomTableDestinataires(final boolean test) {
    String ret = null;
    
    // The test table takes precedence over any contact list. A contact-list id of -1 means none,
    // so the per-campaign table is used, e.g. id 42 gives "Destinataires42", or
    // "DestinatairesTest42" in test mode. The result is null only if both id fields are null.
    if (test && (idCampagne != null))
      ret = getNomTableDestinatairesTest(idCampagne.get());
    else if ((idListeContacts != null) && (idListeContacts.get() != -1))
      ret = ListeContacts.getNomTablelistContacts(idListeContacts.get());
    else if (idCampagne != null)
      ret = "Destinataires" + idCampagne.get();
    
    return ret;
  }

  public boolean isUtiliseListeContacts() {
    return (idListeContacts != null) && (idListeContacts.get() != -1);
  }
  
  public String getUrlWebRemove() {
    return urlWebRemove.getTxt();
  }
  
  public int getIdMessage() {
    return idCampagne.get();
  }
  
  public String getIdStr() {
    return String.valueOf(getIdMessage());
  }
  
  public void setTxtVisuMailWeb(final String txtVisuWebMail_) {
    txtVisuWebMail.set(txtVisuWebMail_);
  }
  
  public void setNomMessage(final String nomMessage_) {
    nomCampagne.set(nomMessage_);
  }
  
  public boolean getIsMsgHtml() {
    return isMsgHtml.get();
  }
  
  public boolean getIsMsgTxt() {
    return isMsgTxt.get();
  }
  
  public void setIdMessage(final Integer idMessage_) {
    idCampagne.set(idMessage_);
  }
  
  public Data<String> getDataTitre() {
    return titre;
  }
  
  public void setSender(final String sender_) {
    sender.set(sender_);
  }
  
  public void setTxtDesabonnementMsgHtml(final String txtDesabonnementMsgHtml_) {
    txtDesabonnementMsgHtml.set(txtDesabonnementMsgHtml_);
  }
  
  public void setTxtDesabonnementMsgTxt(final String txtDesabonnementMsgTxt_) {
    txtDesabonnementMsgTxt.set(txtDesabonnementMsgTxt_);
  }
  
  public void majTailleMessage(final Stockage_2 stockage) {
    String info;
    
    if (isCampagneEmail()) {
      int tailleMEssageKo = calculTailleMessageKo(stockage);
      info = String.format("%d Ko", tailleMEssageKo);

		int nbCreditMsg = getNbCreditMail(tailleMEssageKo);
		// The plural "s" is added only when more than one credit is needed, e.g. 3 gives "3
		// crédits / email".
		strCreditParMsg.set(String.format(Trd.getStrApp("%s crédit%s")+" / email", nbCreditMsg, (nbCreditMsg > 1) ? "s" : ""));

    }
    else {
      // SMS size is the character count of txtSMS, not a size in Ko.
      info = String.format("%d car.", txtSMS.get().length());

      float nbCreditMsg = getNbCreditSMS(txtSMS.get());
      strCreditParMsg.set(String.format(Trd.getStrApp("%d crédit%s")+" / sms", Math.round(nbCreditMsg), (nbCreditMsg > 1) ? "s" : ""));
    }
    strTailleMessageKo.set(info);
  }
  
  public boolean isTailleMessageTropGrande(final Stockage_2 stockage) {
    // The limits are 5000 Ko for an email and 500 characters for an SMS.
    return isCampagneEmail() ? (calculTailleMessageKo(stockage) > 5000) : txtSMS.get().length() > 500;
  }
  
  // Nom : getListChampSQLTableDestinatairePourJointure
  // But : Renvoit liste des noms des champs de la table des destinataires à
  // utiliser
  // pour configurer une requête SQL de type JOIN.
  // Les champs techniques sont exclus ; chaque champ renvoyé est précédé
  // d'une virgule et préfixé par le nom de la table.
  // Arguments : -
  public String getListChampSQLTableDestinatairePourJointure()
      throws SQLException {
    String nomTableDestinataires = getNomTableDestinataires(false/* test */);
    String listeChampSQLTableDestinataire = "";

    Datas_2 structureTableDestinataires = getStructureTableDestinataires();
    // Technical columns are removed from the structure before listing.
    structureTableDestinataires.removeData(new String[] { "Email",
        "Indice Import", "Verrou", "Indice Auto", "Domaine", "CampClic",
        "CampSent", "CampRec", "CampRead", "ComputerType", "Resend" });

    // les champs de la table Destinataire:
    for (Data<?> data : structureTableDestinataires)
      listeChampSQLTableDestinataire += ",[" + nomTableDestinataires + "].[" + data.getLibelle() + "]";

    return listeChampSQLTableDestinataire;
  }
  
  /**
   * This fluent setter returns this so calls can be chained.
   */
  public Campagne idDossier(final Integer idDossier) {
    this.idDossier.set(idDossier);
    return this;
  }

  public Datas_2 getStructureTableDestinataires() throws SQLException {    
    String nomTableDestinataires = getNomTableDestinataires(false/*test*/);

    // The structure is read from the current recipient table (isStatic false), which depends on
    // idListeContacts.
    return sgbd.getStructureTable(nomTableDestinataires, false/*isStatic*/);
  }

  public static String getNomTableDestinatairesTest(Integer idCampagne) {
    return  "DestinatairesTest" + idCampagne;
  }
 
}
