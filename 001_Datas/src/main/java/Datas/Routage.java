/*
 * Represents one sending run of a campaign as Data fields stored in the Ent_Suivis table, built
 * either from a database row or from a Campagne plus tracking and routing parameters. Most derived
 * values come from a few shared fields: idCampagne for message links, idRoutage and
 * idRoutageClient for run identifiers, idLicenceTracking and urlApiTracking for tracking URLs.
 * Those values feed the tracking and online-message URLs, the per-run statistics table names and
 * the HTML rewriting that turns field placeholders, unsubscribe tags and forward tags into
 * tracking links. Link bookkeeping uses two tables: refreshTableLiensMessage keeps
 * EntLiensMessages in step with the HTML, and enrLiensMessageSuivi copies whatever rows it holds
 * into EntSuivisLiens, so that copy reflects the current links only after a refresh.
 */
package Datas;

import Lib.StringFct;

import Stockage.SGBD;
import Stockage.Stockage_2;
import Stockage.TypeIndex;

import java.io.IOException;
import java.net.URLDecoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

import syslog.LoggerAppli;

/**
 * A sending run that adds delivery counters, tracking URLs, throttling settings and
 * statistics-table options to the message fields inherited from RoutageOuCampagne.
 */
public class Routage extends RoutageOuCampagne {
	/**
	 * Run identifier; the constructor declares it as the primary-key index and hides it. New runs
	 * take it from the "Indice Suivi" counter.
	 */
	public final Data<Integer> idRoutage = new Data<>(this, "Indice Suivi", 0);
	public final Data<Integer> idDossier = new Data<>(this, "Indice Dossier", 0);
	private Data<Integer> idRoutageASP = new Data<>(this, "IdSuiviASP", 0);
	public Data<String> nomListContact = new Data<>(this, "ContactListLabel", "");
	/**
	 * Defaults to -2 until set. The constructor attaches the campaign-status lookup dictionary to
	 * it and gives it a non-unique index.
	 */
	public Data<Integer> status = new Data<>(this, "Status", -2);

	public Data<String> licence = new Data<>(this, "Licence", 50, "");
	public Data<Boolean> test = new Data<>(this, "Test", false);
	public Data<Integer> idLicenceTracking = new Data<>(this, "IdLicence", 0);
	public Data<Integer> idRoutageClient = new Data<>(this, "IdCampagneClient", 0);
	public Data<Integer> nbSent = new Data<>(this, "Nb Sent", 0);
	public Data<Integer> nbDestinataires = new Data<>(this, "Nb Destinataires", 0);
	/**
	 * Starts equal to nbDestinataires when a run is built from a campaign; setToSent can change it
	 * later.
	 */
	public Data<Integer> toSent = new Data<>(this, "ToSent", 0);
	public Data<Integer> nbErr = new Data<>(this, "Nb Err", 0);

	@Deprecated
	private Data<Integer> nbEmailsInvalides = new Data<>(this, "Nb Email Invalid", 0);
	public Data<Integer> hardBounces = new Data<>(this, "HardBounces", 0);
	public Data<Integer> softBounces = new Data<>(this, "SoftBounces", 0);
	public Data<Integer> nbDesabonnementsChampTable = new Data<>(this, "Nb Desabonnement", 0);
	public Data<Integer> nbReadsChampTable = new Data<>(this, "Nb Read", 0);
	public Data<Integer> nbLiensClic = new Data<>(this, "NbLiensClic", 0);
	public Data<Integer> nbTransfertAmiClic = new Data<>(this, "ForwardsClic", 0);
	public Data<Integer> nbTransfertAmiEffectue = new Data<>(this, "ForwardsDone", 0);
	public Data<Integer> nbPlaintes = new Data<>(this, "Complains", 0);
	public Data<Integer> nbCliqueurs = new Data<>(this, "RecipientsClic", 0);
	public Data<Integer> nbClic = new Data<>(this, "NbClic", 0);
	public Data<Integer> absents = new Data<>(this, "Vacants", 0);

	@Deprecated
	private Data<Boolean> sendViaASPOld = new Data<>(this, "SendViaASP", true);
	/**
	 * Set to true by the campaign constructor only when the send date is strictly in the future.
	 */
	public Data<Boolean> schedule = new Data<>(this,16, "Schedule");

	@Deprecated
	private Data<Integer> nbDestinatairesExclus = new Data<>(this, "ExcludedEmails", 0);
	public Data<Date> dateHeure = new Data<>(this,91, "Date Heure");
	public Data<Integer> nbEmailsListeRouge = new Data<>(this, "Nb Email Liste Rouge", 0);

	public Data<Integer> idEmailEnvoye = new Data<>(this, "Indice Email Envoye", 0);

	@Deprecated
	public Data<Boolean> abonnementTracking = new Data<>(this, "AboTracking", true);

	public Data<String> urlApiTracking = new Data<>(this, "URLTrackingServer", "");

	public Data<String> urlServeurASP = new Data<>(this, "URLASPServer", "");

	public Data<String> poste = new Data<>(this, "Poste", 50, "");
	@Deprecated
	public Data<Integer> codeErreur = new Data<>(this, "Code Erreur", 0);

	public Data<Boolean> verrou = new Data<>(this, "Verrou", false);

	public Data<String> nomMessage = new Data<>(this, "Message", "");
	public Data<String> nomDossier = new Data<>(this, "Dossier", 50, "");

	public Data<String> cheminMsgHtmlEnvoyerAUnAmi = new Data<>(this, "HTMLMsgPathSendToAFriend", "");

	public Data<String> replyEmail = new Data<>(this, "Reply Email", "");
	public Data<String> sender = new Data<>(this, "Sender", "");

	@Deprecated
	public Data<String> urlWeb = new Data<>(this, "URLWeb", "");
	public Data<String> urlWebRemove = new Data<>(this, "URLWebRemove", "");

	public Data<String> senderEmail = new Data<>(this, "SenderEmail", "");

	public Data<String> returnPathEmail = new Data<>(this, "ReturnPathEmail", "");

	public Data<String> txtVisuWebMail = new Data<>(this, "TxtVisuMailWeb", "");

	public Data<String> txtDesabonnementMsgHtml = new Data<>(this, "Txt Balise Desabonnement HTML", "");

	public Data<String> txtDesabonnementMsgTxt = new Data<>(this, "Txt Desabonnement Msg Texte", "");
	public Data<String> txtBaliseEnvoyerAUnAmi = new Data<>(this, "SendToAFriendTxtTag", "");

	/**
	 * Recipient table name, taken from the campaign and chosen according to the test flag.
	 */
	public Data<String> nomTableDestinatairesCampagne = new Data<>(this, "RecipientsTblName", 50, "");

	public Data<Boolean> cadencement = new Data<>(this, "IsSendingRate", false);
	public Data<Integer> nbMailsCadencement = new Data<>(this, "SendingRate", 0);
	/**
	 * Unit for nbMailsCadencement; getNbMailsHeureCadencement divides by 24 only for the per-day
	 * unit.
	 */
	public Data<Integer> uniteCadencement = new Data<>(this, "UnitSendindgRate", EnumUniteCadencement.mailsParHeure.getVal());
	public Data<Integer> idList = new Data<>(this, "ListId", 0);
	public Data<String> feedbackURL = new Data<>(this,12, "feedbackURL");
	public Data<Integer> feedbackURLType = new Data<>(this,4, "feedbackURLType");
	/**
	 * When true, statistics go to one shared table filtered by [IdSuivi]; when false, each run
	 * uses its own "DetStat<id>" table.
	 */
	public Data<Boolean> useDetStatsGlobal = new Data<>(this, "useDetStatsGlobal", false);

	/**
	 * Sets up the bare record: binds it to Ent_Suivis, declares its indexes, links status to its
	 * lookup dictionary and hides the id. The other constructors call this first so the fields
	 * exist before they are filled.
	 */
	public Routage() {
		super("Ent_Suivis");
		addIndex(new DataIndex(TypeIndex.ClefPrimaire, "IdxIdCampagne", idRoutage));
		addIndex(new DataIndex(TypeIndex.ClefNonUnique, "Idx1Campagne", status));

		status.setHashMapLookup(HashMapM4U.dicoListeStatusCampagne);
		idRoutage.isVisible(false);
	}

	public Routage(Stockage_2 stockage, ResultSet tCampagne) throws SQLException {
		this(stockage.getSGBD(), tCampagne);
	}

	/**
	 * Loads a stored run: this() registers the fields and indexes, then initVal fills them from
	 * the current row of tCampagne.
	 */
	public Routage(SGBD sgbd, ResultSet tCampagne) throws SQLException {
		this();
		initVal(sgbd, tCampagne);
	}

	/**
	 * Builds a new run from a campaign. It allocates a fresh id, copies the message settings and
	 * paths, resolves the folder name and optionally the contact-list name, then sets tracking,
	 * counters and scheduling. It throws SQLException when the counter or the lookups fail.
	 */
	public Routage(int idLicenceTracking_, String urlServeurRoutage, String urlTracking, Campagne campagne,
			boolean test_, int nbDestinataires_, Stockage_2 stockage, Date date, String returnPathEmail_,
			boolean assignerNomListeContact) throws SQLException {
		this();
		idRoutage.set(stockage.incrementeChampCompteur("Indice Suivi"));
		dateHeure.set(date);
		returnPathEmail.set(returnPathEmail_);
		idCampagne.set(campagne.idCampagne);
		idDossier.set(campagne.idDossier);
		if (assignerNomListeContact) {
			ListeContacts listContact = stockage.getListContactsFromCampagneId(campagne.idCampagne);
			// A campaign without a contact list keeps the default empty label.
			if (listContact != null)
				nomListContact.set(listContact.libelle);
		}
		setVal(campagne.titre, campagne.nomCampagne, campagne.replyEmail, campagne.isMsgHtml, campagne.isMsgTxt,
				campagne.urlWebRemove, campagne.txtVisuWebMail, campagne.txtDesabonnementMsgHtml,
				campagne.txtDesabonnementMsgTxt, campagne.txtBaliseEnvoyerAUnAmi, campagne.sender, campagne.senderEmail,
				campagne.objetsEnLigne, campagne.txtSMS, campagne.isMsgSMS, campagne.readTracking,
				campagne.trackingLiens, campagne.isGoogleAnalytics);

		cheminMsgHtmlLocal.set(campagne.cheminMsgHtmlLocal);
		cheminMsgTxtLocal.set(campagne.cheminMsgTxtLocal);

		// An SMS run carries no HTML or text body and no sender email, even if the campaign had
		// them set.
		if (isMsgSMS.get()) {
			isMsgHtml.set(false);
			isMsgTxt.set(false);
			senderEmail.set("");
		}

		Dossier dossier = stockage.getDossier(campagne.idDossier.get());
		// An unknown folder id leaves nomDossier at its empty default.
		if (dossier != null)
			nomDossier.set(dossier.nom);

		// The caller's tracking and routing URLs are used only when no earlier step filled these
		// fields.
		if (StringFct.isNullOrEmpty(urlApiTracking.getWithNull()))
			urlApiTracking.set(urlTracking);
		if (StringFct.isNullOrEmpty(urlServeurASP.getWithNull()))
			urlServeurASP.set(urlServeurRoutage);
		idLicenceTracking.set(idLicenceTracking_);
		test.set(test_);
		nbDestinataires.set(nbDestinataires_);
		toSent.set(nbDestinataires_);

		// compareTo is below zero only when now is before date, so a date equal to now or in the
		// past gives an immediate, unscheduled run.
		schedule.set(new Date().compareTo(date) < 0);
		poste.set(ParamsAppliM4UClient.getNomPosteRoutage());
		nomTableDestinatairesCampagne.set(campagne.getNomTableDestinataires(test.get()));
	}

	public String getUrlServeurASP() {
		return urlServeurASP.get();
	}

	/**
	 * Drops the last path segment, for example "host/app/send.php" gives "host/app". The URL must
	 * contain a slash, otherwise substring receives -1 and throws.
	 */
	public String getUrlRacineServeurASP() {
		return urlServeurASP.get().substring(0, urlServeurASP.get().lastIndexOf('/'));
	}

	public int getNbEmailsListeRouge() {
		return nbEmailsListeRouge.get();
	}

	public int getNbErr() {
		return this.nbErr.get();
	}

	public int getlNbEmailEnvoyes() {
		return this.nbSent.get();
	}

	/**
	 * Gives the statistics table for any run id; for example, with useDetStatsGlobal false and id
	 * 42, the result is "DetStat42".
	 */
	public String getNomTableDetStatCampagne(int idRoutage) {
		return useDetStatsGlobal.get() ? DetailStatsCampagne.nomTable() : "DetStat" + String.valueOf(idRoutage);
	}

	public String getNomTableDetStatCampagne() {
		return getNomTableDetStatCampagne(idRoutage.get());
	}

	/**
	 * Same naming rule, but keyed on the client-side run id instead of idRoutage.
	 */
	public String getNomTableDetStatRoutageDatabaseASPClient() {
		return getNomTableDetStatCampagne(idRoutageClient.get());
	}

	public void idCampagneASP(int idCampagneASP_) {
		idRoutageASP.set(idCampagneASP_);
	}

	public void setIdRoutageClient(int idCampagne) {
		this.idRoutageClient.set(idCampagne);
	}

	public void setIdLicence(int idLicence_) {
		this.idLicenceTracking.set(idLicence_);
	}

	public void setToSent(int val) {
		this.toSent.set(val);
	}

	public void setTrackingLiens(boolean val) {
		this.trackingLiens.set(val);
	}

	public void setLicence(String licence_) {
		this.licence.set(licence_);
	}

	public void setNbSent(int nbSent_) {
		this.nbSent.set(nbSent_);
	}

	public void setStatus(int status_) {
		this.status.set(status_);
	}

	public int getStatus() {
		return status.get();
	}

	public int getIdRoutageClient() {
		return idRoutageClient.getWithNull();
	}

	public Boolean isTrackingLiens() {
		return trackingLiens.get();
	}

	public int getToSent() {
		return toSent.get();
	}

	public boolean isCampagneTest() {
		return this.test.get();
	}

	public void setTest(boolean val) {
		this.test.set(val);
	}

	public void setDateHeure(Date date) {
		this.dateHeure.set(date);
	}

	public Date getDateHeure() {
		return dateHeure.getWithNull();
	}

	public boolean getSchedule() {
		return this.schedule.get();
	}

	public void setSchedule(boolean val) {
		this.schedule.set(val);
	}

	public Integer getIdRoutageASP() {
		return idRoutageASP.getWithNull();
	}

	public Boolean getReadTracking() {return this.readTracking.getWithNull();}

	public void setReadTracking(Boolean val) {this.readTracking.set(val);}

	/**
	 * Removes each tracking script name wherever it appears, for example "host/tr/ret2.php" gives
	 * "host/tr". A URL without these names comes back unchanged.
	 */
	public static String urlServeurTrackingFromUrlApiTracking(String url) {
		url = url.replace("/ret2.php", "");
		url = url.replace("/ret3.php", "");
		url = url.replace("/tra.php", "");

		return url;
	}

	public String getUrlServeurTracking() {
		return urlServeurTrackingFromUrlApiTracking(urlApiTracking.get());
	}

	public String getSousRepertoireServeurTracking() {
		// On prend le dernier segment du chemin de l'URL du serveur de tracking (hors protocole et hôte)
		int posSlashRep = this.getUrlServeurTracking().lastIndexOf("/");
		if (posSlashRep < 10)
			posSlashRep = -1;
		String repertoire = posSlashRep > 0 ? this.getUrlServeurTracking().substring(posSlashRep + 1) : "";
		return repertoire;
	}

	/**
	 * Rebuilds this run's link-tracking rows. Rows keyed on idRoutageClient are deleted, then
	 * every link stored for the message idCampagne is copied with zero click counters. Running it
	 * twice therefore replaces the rows instead of duplicating them.
	 */
	public void enrLiensMessageSuivi(SGBD sgbd) throws SQLException {
		sgbd.execSQLFormat("delete from [EntSuivisLiens] where [Indice Suivi] = %d", idRoutageClient.get());

		ResultSet rsEntLiensMessages = sgbd.ouvreQuery("select * from [EntLiensMessages] where [IdMessage]=%d",
				idCampagne.get());

		try {
		while (rsEntLiensMessages.next()) {
			int indiceSuiviLien = rsEntLiensMessages.getInt("IdLien");
			String lien = rsEntLiensMessages.getString("Lien");

			// LienTronque keeps the first TailleLienTronque characters of the link. The link ids
			// are reused from EntLiensMessages, so both tables share the same "Indice Suivi Lien"
			// values.
			String requete = String.format(
					"insert into [EntSuivisLiens] ([Indice Suivi Lien], [Indice Suivi], [Lien], [LienTronque], [NbClic],[RecipientsClic]) VALUES (%d, %d, %s, %s, 0,0)",
					indiceSuiviLien, idRoutageClient.get(), sgbd.convertSQLTxt(lien),
					sgbd.convertSQLTxt(StringFct.left(lien, ParamsGenerauxM4UClient.TailleLienTronque)));
			sgbd.execSQL(requete);
		}
		} finally {
			// The result set is closed even when an insert throws midway, which leaves the rows
			// inserted so far in place.
			sgbd.fermeQuery(rsEntLiensMessages);
		}
	}

	public int getIdEMailEnvoye() {
		return this.idEmailEnvoye.get();
	}

	public void setUrlServeurASP(String urlServeurASP_) {
		this.urlServeurASP.set(urlServeurASP_);
	}

	public String getNomTableDestinatairesCampagne() {
		return nomTableDestinatairesCampagne.get();
	}

	public String getUrlWebServServeurTracking() {
		int posSlash = getUrlServeurTracking().indexOf("/", 10);
		String ret;
		if (posSlash > 0)
			ret = getUrlServeurTracking().substring(0, posSlash);
		else
			ret = getUrlServeurTracking();
		ret += ":8080/wsTracking";
		return ret;
	}

	public String getURLRepertoireMsgHtmlOnline() {
		String urlServeurTracking = getUrlServeurTracking();
		// A debug tracking path is removed so that online copies sit under the normal tracking
		// root.
		if (urlServeurTracking.endsWith("/tr-debug"))
			urlServeurTracking = urlServeurTracking.substring(0,urlServeurTracking.length()-"/tr-debug".length());
		String ret = urlServeurTracking + "/"
				+ String.valueOf(idLicenceTracking.get()) + "-" + String.valueOf(idRoutageClient.get()) + "/";
		return ret;
	}

	public String getURLMsgHtmlOnline() {
		String url = getURLRepertoireMsgHtmlOnline() + getNomFichierHtmlEnLigne();
		if (url.endsWith("/index.html"))
			url = url.substring(0, url.length() - "index.html".length());
		return url;
	}


	/**
	 * Refreshes the link table from this run's own HTML, with the web-view link pointing at its
	 * online copy.
	 */
	public void refreshTableLiensMessage(Stockage_2 stockage) throws SQLException, IOException {
		refreshTableLiensMessage(stockage, this.getContenuHTML(), getURLMsgHtmlOnline());
	}

	/**
	 * Keeps EntLiensMessages in step with the message links in three steps: mark every row of the
	 * message ToDelete, clear the mark on each link still present, then delete the rows still
	 * marked. A null or empty content leaves every row marked, so all of the message's links are
	 * deleted.
	 */
	@Deprecated
	public void refreshTableLiensMessage(Stockage_2 stockage, ContenuMessageHTML contenuMessageHTML, String lienMsgEnLigne)
			throws SQLException {
		SGBD sgbd = stockage.getSGBD();

		sgbd.execSQLFormat("update [EntLiensMessages] set [ToDelete]=%s where [IdMessage] = %d",
				sgbd.getStrValeurTrue(), idCampagne.get());
		if (contenuMessageHTML != null) {
			StringBuilder contenuHTML = new StringBuilder(contenuMessageHTML.contenu());
			if (!StringFct.isNullOrEmpty(contenuHTML)) {
				// The web-view and unsubscribe links are rewritten before links are extracted, so
				// the stored links match those of the online version.
				List<String> listeChamps = MailMessage.getListeChamps(contenuHTML, true);

				// On remplace les liens email dans le message, notamment le lien Visu web mail + remove

				MailMessage.remplaceLienEmailWeb(listeChamps, null, null, contenuHTML, lienMsgEnLigne,
						txtVisuWebMail.get(), true, -1);

				// On boucle sur les liens externes afin de faire correspondre
				// les nouveaux liens avec ceux déjà en BD

				String memoContenu = contenuMessageHTML.contenu();
				// The content is swapped in only for link extraction and then restored, so the
				// caller's object keeps its original text.
				contenuMessageHTML.contenu(contenuHTML.toString()); // Je prends le contenu avec les liens "en ligne"
				List<LienHref> listeLiens = contenuMessageHTML.getListeLiensExternes();
				contenuMessageHTML.contenu(memoContenu);

				for (LienHref lien : listeLiens) {

					// Si le lien existe déjà, je le ne supprime pas de la table
                    String requete;
					// On SQL Server the Lien column is cast to nvarchar(300) before comparison;
					// other engines compare the column directly.
					if (sgbd.typeSGBD == SGBD.TypeSGBD.SQLServer)
					{
						requete =
								String.format(
                                "update [EntLiensMessages] set [ToDelete]=%s where [IdMessage] = %d and CAST(Lien AS nvarchar(300))=%s",
										sgbd.getStrValeurFalse(), idCampagne.get(),
                                sgbd.convertSQLTxt(lien.lien()));
					}
					else
					{
						requete = String.format(
                                "update [EntLiensMessages] set [ToDelete]=%s where [IdMessage] = %d and [Lien] =%s",
										sgbd.getStrValeurFalse(), idCampagne.get(), sgbd.convertSQLTxt(lien.lien()));
					}
					// Zero updated rows means the link is new. It gets a new "Indice Suivi Lien"
					// id and is inserted unmarked, so the final delete keeps it.
					if (sgbd.execSQL(requete) == 0) {
						int indiceSuiviLien = stockage.incrementeChampCompteur("Indice Suivi Lien");

						requete = String.format(
								"insert into [EntLiensMessages] ([IdLien], [IdMessage], [Lien],[ToDelete]) VALUES (%d, %d, %s,%s)",
								indiceSuiviLien, idCampagne.get(), sgbd.convertSQLTxt(lien.lien()),
								sgbd.getStrValeurFalse());
						sgbd.execSQL(requete);
					}
				}
			}
		}

		sgbd.execSQLFormat("delete from [EntLiensMessages] where [ToDelete]=%s and [IdMessage] = %d",
				sgbd.getStrValeurTrue(), idCampagne.get());
	}

	/**
	 * Rewrites each stored link of the message into a tracking redirect. The redirect carries the
	 * encoded target, the [v2] and [v1] placeholders, the link id and the licence id. SQL errors
	 * are logged and not rethrown.
	 */
	@Deprecated
	public void remplaceLiensExternesMsgEnLigne(SGBD sgbd, ContenuMessageHTML messageHTML) {
		// Boucle sur tous les liens pour les remplacer

		int idDetailLicenceClient = idLicenceTracking.get();

		try {
			String urlServeurTracking = Routage.urlServeurTrackingFromUrlApiTracking(urlApiTracking.get());
			ResultSet rsEntLiensMessages = sgbd.ouvreQuery("select * from [EntLiensMessages] where [IdMessage]=%d",
					idCampagne.get());
			while (rsEntLiensMessages.next()) {
				int idLien = rsEntLiensMessages.getInt("IdLien");
				String ancienLien = rsEntLiensMessages.getString("Lien");
				String lien;
				// A link already under the tracking server is reduced to the part after that
				// prefix and its slash before it is encoded.
				if (ancienLien.startsWith(urlServeurTracking)) {
					lien = MailMessage.URLEncodeLienTracking(ancienLien.substring(urlServeurTracking.length() + 1));
				} else {
					lien = MailMessage.URLEncodeLienTracking(ancienLien);
				}

				String nouveauLien = String.format(
						"\"%s?link=%s&suivi=[v2]&idMail=[v1]&idLink=%d&id=%d\"",
						urlApiTracking.get(), lien, idLien, idDetailLicenceClient);
				// Only exact quoted occurrences are replaced, so the link must appear as a full
				// quoted attribute value.
				ancienLien = "\"" + ancienLien + "\"";

				messageHTML.replace(ancienLien, nouveauLien);

			}
			sgbd.fermeQuery(rsEntLiensMessages);
		} catch (SQLException ex) {
			LoggerAppli.log(ex);
		}

	}

	/**
	 * Renames recipient placeholders in the HTML to positional [vN] names, handling both [Field]
	 * and {{Field}} forms. Unmatched placeholders are left as they are.
	 */
	public void remplaceChampMsgEnLigne(Datas_2 structureTableDestinataire, ContenuMessageHTML contenuHTML) {
		HashMap<String, String> tabChamps = new HashMap<>();

		// On remplace les champs dans le message, s'il y en a
		// On remplace les champs destinataires par des champs de type [v1] dans le template HTML

		List<String> listeChamps = MailMessage.getListeChamps(contenuHTML.contenu(), true);

		if (listeChamps.size() > 0) {
			// Numbering starts at 3 because the tracking links built in this class already use
			// [v1] for idMail and [v2] for suivi. Names follow the structure's order; for example,
			// with NOM and VILLE used in the message, NOM becomes v3 and VILLE becomes v4.
			int noParam = 3;

			for (Data<?> champDestinataire : structureTableDestinataire) {
				String nomChamp = champDestinataire.nom();
				nomChamp = nomChamp.toUpperCase();
				if (listeChamps.indexOf(nomChamp) != -1) {
					tabChamps.put(nomChamp, "v" + String.valueOf(noParam++));
				}
			}

			// On recherche et remplace [CHAMP] dans le texte

			if (contenuHTML.length() > 0) {
				String buffer = contenuHTML.contenu();
				int indice = 0;
				int indiceFin;
				do {
					// The text between '[' and the next ']' is normalized before lookup: line
					// breaks are removed, it is URL-decoded and HTML-unescaped, and whitespace
					// runs are collapsed. For example, "[Nom&#32;Client]" is looked up as "NOM
					// CLIENT".
					if (buffer.charAt(indice) == '[') {
						int indiceDep = indice;
						indiceFin = indice;
						// cherche le crochet de fin
						while (indiceFin < buffer.length()) {
							if (buffer.charAt(indiceFin) == ']') {
								String champ = buffer.substring(indiceDep + 1, indiceFin);
								// replace carriage return
								champ = champ.replace("\r", "");
								champ = champ.replace("\n", "");

								try {
									champ = URLDecoder.decode(champ);
								} catch (Exception ex) {
									LoggerAppli.log(ex);
								}

								champ = StringEscapeUtils.unescapeHtml(champ);

								champ = champ.replaceAll("\\s+", " ");

								String champRecherche = champ.toUpperCase();

								// si le champ se trouve dans le message on le
								// remplace par la valeur
								// envoyée dans le descripteur

								if (tabChamps.containsKey(champRecherche)) {
									String nouveauChamp = tabChamps.get(champRecherche);

									if (champ.toUpperCase().contentEquals(champRecherche.toUpperCase())) {
										String bufTmp = buffer.substring(0, indiceDep);
										// The whole bracket group is replaced, for example "[Nom]"
										// becomes "[v3]". The scan then continues inside the
										// shorter buffer.
										bufTmp += "[" + nouveauChamp + "]";
										bufTmp += buffer.substring(indiceFin + 1);
										buffer = bufTmp;

										// Si le champ n'existe pas on patine sur place
										if (nouveauChamp.length() == 0) {
											indice--;
										}
									}

								}
								// Only the first closing bracket is considered, whether or not the
								// name matched.
								break;
							}
							indiceFin++;
						}
					}

					// format {{FIELD}}

					if (buffer.charAt(indice) == '{' && indice < buffer.length() - 1
							&& buffer.charAt(indice + 1) == '{') {
						// indiceDep points at the second '{', so the name is the text strictly
						// between "{{" and "}}".
						int indiceDep = indice + 1;
						indiceFin = indice;
						// cherche le crochet de fin
						while (indiceFin < buffer.length()) {
							if (buffer.charAt(indiceFin) == '}' && indiceFin < buffer.length() - 1
									&& buffer.charAt(indiceFin + 1) == '}') {
								String champ = buffer.substring(indiceDep + 1, indiceFin);
								// replace carriage return
								champ = champ.replace("\r", "");
								champ = champ.replace("\n", "");

								// Removing $, / and # lets section-style markers match the plain
								// field name, for example "{{#Nom}}" and "{{/Nom}}" both look up
								// NOM.
								champ = champ.replace("$", "");
								champ = champ.replace("/", "");
								champ = champ.replace("#", "");
								try {
									champ = URLDecoder.decode(champ);
								} catch (Exception ex) {
									LoggerAppli.log(ex);
								}

								champ = StringEscapeUtils.unescapeHtml(champ).trim();

								champ = champ.replaceAll("\\s+", " ");

								String champRecherche = champ.toUpperCase();

								// si le champ se trouve dans le message on le
								// remplace par la valeur
								// envoyée dans le descripteur

								if (tabChamps.containsKey(champRecherche)) {
									String nouveauChamp = tabChamps.get(champRecherche);

									if (champ.toUpperCase().contentEquals(champRecherche.toUpperCase())) {
										String bufTmp = buffer.substring(0, indiceDep);
										// Only the normalized name inside the braces is swapped,
										// so any markers stay, for example "{{#Nom}}" becomes
										// "{{#v3}}". If the raw text differs from the normalized
										// name (spacing, entities), replace finds nothing and the
										// text is unchanged.
										bufTmp += buffer.substring(indiceDep, indiceFin + 1).replace(champ,
												nouveauChamp);
										bufTmp += buffer.substring(indiceFin + 1);
										buffer = bufTmp;

										// Si le champ n'existe pas on patine sur place
										if (nouveauChamp.length() == 0) {
											indice--;
										}
									}

								}
								break;
							}
							indiceFin++;
						}
					}

					indice++;
				} while (indice < buffer.length());

				contenuHTML.contenu(buffer);
			}
		}
	}

	/**
	 * Replaces unsubscribe tags with tracking links that carry the removal target. cmd=1 is used
	 * for the plain remove tags and cmd=2 for the folder tags.
	 */
	public void remplaceDesabonnementMsgEnLigne(ContenuMessageHTML contenuHTML) {
		// Remplace les balises de désabonnement par un lien de désabonnement passant par le tracking
		String newPattern = "";

		String urlDesabo = getURLWebRemove();

		newPattern = String.format(
				"<a href=\"%s?link=%s&suivi=[v2]&idMail=[v1]&id=%d&cmd=1\">%s</a>",
				urlApiTracking.get(), urlDesabo, idLicenceTracking.get(), txtDesabonnementMsgHtml.get());
		// Each accepted tag spelling is replaced in its own call.
		contenuHTML.replace("[Remove_Tag]", newPattern);
		contenuHTML.replace("[Balise_Desabonnement]", newPattern);
		contenuHTML.replace("[Balise_desabonnement]", newPattern);

		newPattern = String.format(
				"<a href=\"%s?link=%s&suivi=[v2]&idMail=[v1]&id=%d&cmd=2\">%s</a>",
				urlApiTracking.get(), urlDesabo, idLicenceTracking.get(), txtDesabonnementMsgHtml.get());
		contenuHTML.replace("[Remove_Folder_Tag]", newPattern);
		contenuHTML.replace("[Balise_Desabonnement_Dossier]", newPattern);
	}

	public String getURLWebRemove() {
		String ret = "";

		if (idCampagne.get() > 0) {
			ret = urlWebRemove.get().trim();
			if ((ret.contentEquals("") || ret.contentEquals("http://") || ret.contentEquals("https://")))
				if (ret.contentEquals("") || ret.contentEquals("http://") || ret.contentEquals("https://"))
					ret = "rem";
		}
		return ret;
	}

	public String getNomTableDetStatOuDestinatairesARouter(SGBD sgbd) {
		// The per-run statistics table is preferred when it already exists; otherwise the
		// recipient table is used.
		return sgbd.isTableExist(getNomTableDetStatCampagne()) ? getNomTableDetStatCampagne()
				: getNomTableDestinatairesCampagne();
	}

	public String getNomFichierHtmlEnLigne() {
		return "index.html";
	}

	/**
	 * With link tracking on, the forward link goes through the tracking API with link=forward;
	 * without it, the link goes straight to the /forward path of the tracking server. In both
	 * forms suivi carries the client run id as a number instead of the [v2] placeholder.
	 */
	public void remplaceChampEnvoyerAUnAmiMsgEnLigne(ContenuMessageHTML contenuHTML) {
		String newPattern;

		if (trackingLiens.get()) {
			newPattern = String.format("<a href=\"%s?link=forward&suivi=%d&idMail=[v1]&id=%d\">%s</a>",
					urlApiTracking.get(), this.getIdRoutageClient(), idLicenceTracking.get(),
					txtBaliseEnvoyerAUnAmi.get());
		} else {
			newPattern = String.format("<a href=\"%s/forward?suivi=%d&idMail=[v1]&id=%d\">%s</a>", getUrlServeurTracking(),
					this.getIdRoutageClient(), idLicenceTracking.get(), txtBaliseEnvoyerAUnAmi.get());
		}

		contenuHTML.replace("[Sent_To_A_Friend_Tag]", newPattern);
		contenuHTML.replace("[Balise_Envoyer_A_Un_Ami]", newPattern);
	}

	public int getNbMailsHeureCadencement() {
		int nbHeure;
		if (uniteCadencement.get() == EnumUniteCadencement.mailsParJour.getVal()) {
			nbHeure = 24;
		} else {
			nbHeure = 1;
		}
		// This is integer division, so 1000 per day gives 41 per hour. Any unit other than per-day
		// returns the rate unchanged.
		return (nbMailsCadencement.get() / nbHeure);
	}

	/**
	 * Lists the message's fields that exist in the statistics table, matched case-insensitively
	 * and without duplicates. It returns null when none match or when the table has no structure.
	 */
	public Datas_2 getListeChampsDetStatCampagne(SGBD sgbd, Boolean test, String contenuARajouter)
			throws SQLException, IOException {
		Datas_2 ret = new Datas_2();
		List<String> listeChampMessage = MailMessage.getListeChamps(sgbd, this, false, contenuARajouter, false,
				false);
		Datas_2 structureTableDestinataires = sgbd.getStructureTable(getNomTableDetStatCampagne(), false);

		if (structureTableDestinataires != null) {
			for (String nomChamp : listeChampMessage) {
				Data<?> dataDestinataire = structureTableDestinataires.getDataNotCaseSensitive(nomChamp);
				if (dataDestinataire != null) {
					if (ret.getDataNotCaseSensitive(nomChamp) == null) {
						ret.add(dataDestinataire);
					}
				}
			}
		}

		if (ret.isEmpty())
			ret = null;

		return ret;
	}

	/**
	 * Builds a select fragment in which each column starts with a comma, for example
	 * ",[Dest].[Nom],[DetSuivis].[Ville]", so it can follow an existing column list. Technical
	 * columns are removed first. A column that also exists in structureTableDetSuivis is read from
	 * the DetSuivis alias instead of the recipient table.
	 */
	public String getListChampSQLTableDestinatairePourJointure(SGBD sgbd, Datas_2 structureTableDetSuivis)
			throws SQLException {
		String listeChampSQLTableDestinataire = "";
		Datas_2 structureTableDestinataires = sgbd.getStructureTable(nomTableDestinatairesCampagne.get(), false);
		structureTableDestinataires.removeData("Email","Indice Import","Verrou","Indice Auto","Domaine","CampClic","CampSent","CampRec","CampRead","ComputerType","Resend");
		for (Data<?> data : structureTableDestinataires) {
			if (structureTableDetSuivis == null || structureTableDetSuivis.getData(data.nom()) == null)
				// sinon on sélectionne le champ de la table destinataire
				listeChampSQLTableDestinataire = listeChampSQLTableDestinataire + ",[" + nomTableDestinatairesCampagne.get() + "].[" + data.getLibelle() + "]";
			else
				// dans les cas où on a un champ qui a le même nom dans DetStatCampagne et dans la table de destinataire, on sélectionne celui de DetStatCampagne
				listeChampSQLTableDestinataire = listeChampSQLTableDestinataire + ",[DetSuivis].[" + structureTableDetSuivis.getData(data.nom()).getLibelle() + "]";
		}
		return listeChampSQLTableDestinataire;
	}

	/**
	 * Adds a run filter only for the shared statistics table, since a per-run table holds a single
	 * run.
	 */
	public String getFiltreIdSuiviAndSQL() {
		return useDetStatsGlobal.get() ? String.format(" and [IdSuivi] = %d", idRoutage.get()) : "";
	}

	public String getFiltreIdSuiviWhereSQL() {
		return useDetStatsGlobal.get() ? String.format(" where [IdSuivi] = %d", idRoutage.get()) : "";
	}

	/**
	 * Returns true only when all four conditions hold: the recipient table has exactly the plain
	 * Destinataire structure, there is at most one recipient, the database is the ASP client one
	 * and the campaign is email. Each decision is logged.
	 */
	public boolean isUseDetStatGlobalPossible(SGBD sgbdClient, int nbDestinataires, Datas_2 structureDestinataire, boolean isDatabaseASPClient) {
		boolean ret = false;
		boolean isTableDestinataireSansChampsSupplementaires = (new Destinataire()).isSameStructure(structureDestinataire);

		if (isTableDestinataireSansChampsSupplementaires && nbDestinataires <= 1 && isDatabaseASPClient && this.isCampagneEmail()) {
			ret = true;
		}

		String debug  = String.format("isUseDetStatGlobalPossible = %s, nbDestinaire = %d, isTableDestinataireSansChampsSupplementaires = %s",
				String.valueOf(ret),nbDestinataires, String.valueOf(isTableDestinataireSansChampsSupplementaires));
		LoggerAppli.log(debug);
		return ret;
	}

	/**
	 * Lists the recipient fields used by the message, matched case-insensitively and without
	 * duplicates, or returns null when there are none. A test run without its recipient table
	 * falls back to the generated test structure.
	 */
	public Datas_2 getListeChampsDestinataireMessage(Stockage_2 stockage, Boolean test, String contenuARajouter)
					throws SQLException, IOException {
		Datas_2 ret = new Datas_2();
		List<String> listeChampMessage = MailMessage.getListeChamps(stockage.getSGBD(), this, false, contenuARajouter);
		Datas_2 structureTableDestinataires = null;
		if (test) {
			if (stockage.getSGBD().isTableExist(getNomTableDestinatairesCampagne())) {
				structureTableDestinataires = stockage.getSGBD().getStructureTable(getNomTableDestinatairesCampagne(),
								false);
			}
			else {

				DatasTestRoutage datasTestRoutage = new DatasTestRoutage(this.isCampagneEmail());
				structureTableDestinataires = datasTestRoutage.getStructureTable();
			}
		} else {
			structureTableDestinataires = stockage.getSGBD().getStructureTable(getNomTableDestinatairesCampagne(),
							false);
		}

		if (structureTableDestinataires != null) {
			// A message that uses M4U_UID gets every column of the recipient structure, not only
			// the fields it names.
			if (listeChampMessage != null && listeChampMessage.contains("M4U_UID")) {
				listeChampMessage = structureTableDestinataires.getListeNomData();
			}

			for (String nomChamp : listeChampMessage) {
				Data<?> dataDestinataire = structureTableDestinataires.getDataNotCaseSensitive(nomChamp);
				if (dataDestinataire != null) {
					if (ret.getDataNotCaseSensitive(nomChamp) == null) {
						ret.add(dataDestinataire);
					}
				}
			}
		}

		if (ret.isEmpty())
			ret = null;

		return ret;
	}
}
