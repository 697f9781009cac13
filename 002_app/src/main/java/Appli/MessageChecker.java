/*
 * Background task that checks a campaign before sending and records every problem with addDefaut
 * instead of stopping at the first. An SMS campaign only needs its text. An email campaign has its
 * tracking URL, files, attachments, embedded objects, links, custom fields, subject, sender and
 * reply domains, and body options checked. The checks read through this task's own ImportDao,
 * which is closed once run ends, and an IOException is reported as an internal error.
 */
package Appli;

import Datas.DatasTableSGBD;
import Datas.Datas_2;
import Datas.Destinataire;
import Datas.ContenuMessageHTML;
import Datas.Campagne;
import Datas.MailMessage;
import Datas.ObjetMessage;
import Datas.ParamsAppliM4UClient;
import Datas.PieceJointe;
import Datas.LienHref;
import Stockage.ImportDao;

import Lib.FileFct;
import Lib.StringFct;
import Lib.TacheRun;

import Langues.Trd;
import syslog.LoggerAppli;
import Internet.DomaineSmtp;
import Internet.InternetFct;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

public class MessageChecker extends TacheRun {

	private final Campagne message;
	private final ImportDao importDao;
	private final ParamsAppliM4UClient parameters;
	private final boolean demoModeEnabled;
	/**
	 * Recipient table structure, used only to test that each custom field named in the message
	 * exists. Without fadM4U a new Destinataire("tmp") is used instead.
	 */
	private final Datas_2 recipients;

	public MessageChecker(Campagne message, ImportDao sourceDao, DatasTableSGBD fadM4U, boolean demoModeEnabled) throws SQLException, ClassNotFoundException, IOException {
		super(Trd.getStrApp("Verification du message"));
		this.message = message;
		// This ImportDao belongs to the task and is closed in run's finally block.
		importDao = new ImportDao(sourceDao, true);
		parameters = new ParamsAppliM4UClient(importDao);
		this.demoModeEnabled = demoModeEnabled;
		recipients = fadM4U == null ? new Destinataire("tmp") : fadM4U.getStructure();
	}

	@Override
	public void run() {
		super.run();
		try {
			try {
			if (!message.isCampagneEmail()) {
				if (StringFct.isNullOrEmpty(message.txtSMS.get())) {
					addDefaut(Trd.getStrApp("MsgSMSVide"));
				}
			} else {
				checkTrackingUrl();
				checkAttachmentsAndLinks();
				// The custom-field check is skipped in demo mode or when the campaign turns it
				// off.
				if (!demoModeEnabled && message.checkChampPersoExist.get()) {
					List<String> tagsOfMessage = MailMessage.getListeChamps(importDao.getSGBD(), message, false, null, true, true);
					for (String string : tagsOfMessage) {
						if (recipients.getData(string) == null) {
							addDefaut(Trd.getStrAppFormat("Le champ personnalisé [%s] n'existe pas dans la table des destinataires", string));
						}
					}
				}

				if (message.titre.get().trim().length() == 0) {
					addDefaut(Trd.getStrApp("ObjetMessageVide"));
				} else if (message.titre.get().toUpperCase().equals(message.titre.get())) {
					addDefaut(Trd.getStrApp("ErrTitreMajuscule"));
				}

				if (StringFct.isNullOrEmpty(message.senderEmail)) {
					addDefaut(Trd.getStrApp("CompteEmailNonRenseigne"));
				}

				if (message.senderEmail.get().equals(ParamsAppliM4UClient.emailDemo) && !demoModeEnabled) {
					addDefaut(Trd.getStrAppFormat("IlFautChangerEmail%sDemo", message.senderEmail.get()));
				}
				String domainSender = InternetFct.extractDomainNameFromEmail(message.senderEmail.get());
				// An empty MX list and a lookup error are both reported as an unknown domain.
				try {
					DomaineSmtp mxLookup = DomaineSmtp.getDomaineSmtp(domainSender);
					if (mxLookup.getListeMx().isEmpty()) {
						addDefaut(Trd.getStrAppFormat("Nom de domaine %s inconnu (%s)", domainSender, message.senderEmail.get()));
					}
				} catch (NamingException ex) {
					LoggerAppli.log(ex);
					addDefaut(Trd.getStrAppFormat("Nom de domaine %s inconnu (%s)", domainSender, message.senderEmail.get()));
				}

				if (StringFct.isNotNullOrEmpty(message.replyEmail.get())) {
					String domainRecipient = InternetFct.extractDomainNameFromEmail(message.replyEmail.get());
					// The reply domain is looked up only when it differs from the sender's, so the
					// same domain is not queried twice.
					if (!domainRecipient.equals(domainSender)) {
						try {
							DomaineSmtp mxLookup = DomaineSmtp.getDomaineSmtp(domainRecipient);
							if (mxLookup.getListeMx().isEmpty()) {
								addDefaut(Trd.getStrAppFormat("Nom de domaine %s inconnu (%s)", domainRecipient, message.replyEmail.get()));
							}
						} catch (NamingException ex) {
							LoggerAppli.log(ex);
							addDefaut(Trd.getStrAppFormat("Nom de domaine %s inconnu (%s)", domainRecipient, message.replyEmail.get()));
						}
					}
				}
				if (!message.isMsgHtml.get() && !message.isMsgTxt.get()) {
					addDefaut(Trd.getStrApp("PasDeMessageHtmlOuTxtSelect"));
				}
				if (message.isMsgTxt.get()) {
					if (StringFct.isNullOrEmpty(message.getContenuTxt())) {
						addDefaut(Trd.getStrApp("ContenuMsgTxtVide"));
					}
				}
				if (message.isMsgHtml.get()) {
					if (!FileFct.fileExist(message.getCheminMsgHtml())) {
						addDefaut(String.format(Trd.getStrApp("Fichier html %s non trouvé"), message.getCheminMsgHtml()));
					} else {
						ContenuMessageHTML htmlFile = message.getContenuHTML();
						if (htmlFile.isBodySansTexte()) {
							addDefaut(Trd.getStrApp("ContenuMsgHtmlSansTexte"));
						} else {
							if (htmlFile.isPresenceBaliseVisuMailWeb() && StringFct.isNullOrEmpty(message.txtVisuWebMail.get())) {
								addDefaut(Trd.getStrApp("TxtBaliseVisuWebNonRenseigne"));
							}
							if (htmlFile.isPresenceBaliseDesabonnement()) {
								if (StringFct.isNullOrEmpty(message.txtDesabonnementMsgHtml.get())) {
									addDefaut(Trd.getStrApp("TxtBaliseDesabonnementNonRenseigne"));
								}
								String webRemove = message.getUrlWebRemove().trim();
								if (!StringFct.isNullOrEmpty(webRemove) && !webRemove.equals("http://") && !webRemove.equals("https://")) {
									if (!InternetFct.isURLValid(webRemove)) {
										addDefaut(Trd.getStrAppFormat("URLDesaboInvalide", webRemove));
									}
								}
							}
							if (htmlFile.isPresenceBaliseEnvoyerAUnAmi()) {
								if (StringFct.isNullOrEmpty(message.txtBaliseEnvoyerAUnAmi)) {
									addDefaut(Trd.getStrApp("TxtBaliseEnvoyerAUnAmiVide"));
								}
							}
						}
					}
				}
			}
			// This check runs for SMS campaigns too, since it sits outside the email branch.
			if (parameters.getUrlMoteurASP().startsWith("http://asp12.")) {
				addDefaut(Trd.getStrApp("EnvoieImpossibleServeurASPContacterSupport"));
			}
			} finally {
				// Closing in finally releases the task's connection even when a check throws.
				importDao.close();
			}
		} catch (IOException ex) {
			addDefaut("Erreur interne");
			LoggerAppli.log(ex);
		}
	}

	/**
	 * Tries the tracking URL up to three times and stops at the first success. A fault is recorded
	 * only when all three attempts fail.
	 */
	private void checkTrackingUrl() {
		String trackingUrl = parameters.getURLApiTracking(importDao.databaseASP.get());
		boolean async = false;
		// jusqu'à 3 essais
		for (int i = 0; i < 3 && !async; i++) {
			async = InternetFct.isURLValid(trackingUrl);
		}
		if (!async) {
			addDefaut(Trd.getStrApp("URLServeurTrackingInvalide"));
		}
	}

	private void checkAttachmentsAndLinks() throws IOException {
		if (message.getIsMsgHtml()) {
			if (!FileFct.fileExist(message.getCheminMsgHtml())) {
				addDefaut(Trd.getStrApp("Fichier non trouvé :") + message.getCheminMsgHtml());
			}
		}
		if (message.getIsMsgTxt()) {
			if (!FileFct.fileExist(message.getCheminMsgTxt())) {
				addDefaut(Trd.getStrApp("Fichier non trouvé :") + message.getCheminMsgTxt());
			}
		}

		// Only this campaign's attachments whose ASP flag is false are checked.
		String wh = String.format("[Indice Message]=%d and [ASP]=%s", message.idCampagne.get(), importDao.getSGBD().getStrValeurFalse());
		ArrayList<PieceJointe> piecesJointes = importDao.getSGBD().getDatasListSGBDOld(PieceJointe.class, wh);
		for (PieceJointe pieceJointe : piecesJointes) {
			String filePath = pieceJointe.attachement.get();
			// A path containing "[" is reported as not allowed, and no file lookup is done for it.
			if (filePath.contains("[")) {
				addDefaut(Trd.getStrApp("PieceJointePersoNonAutoriseASP"));
			} else if (!FileFct.fileExist(filePath)) {
				addDefaut(Trd.getStrAppFormat("Pièce jointe non trouvée: %s", filePath));
			}
		}
		if (message.getIsMsgHtml()) {
			ContenuMessageHTML htmlFile = message.getContenuHTML();
			if (htmlFile != null) {

				List<ObjetMessage> images = htmlFile.getObjetsMessage();
				List<LienHref> links = htmlFile.getListeLiensExternes();

				for (ObjetMessage namedEntry : images) {
					// Included objects must exist on disk once their path is decoded. Other
					// objects are checked as URLs, in lower case, only when they contain "http",
					// have no "[", and are not .swf.
					if (namedEntry.inclureObjet) {
						String path = htmlFile.decodeCheminObjet(namedEntry.nomObjet);
						if (!FileFct.fileExist(path)) {
							addDefaut(Trd.getStrApp("Fichier non trouvé: ") + path);
						}
					} else {
						String url = namedEntry.nomObjet.toLowerCase();
						if (url.contains("http") && !url.contains("[")) {
							if (!url.contains(".swf")) {
								if (!InternetFct.isURLValid(url)) {
									addDefaut(Trd.getStrApp("Objet non trouvé: ") + url);
								}
							}
						}
					}
					// Checked after each item, so a stop request ends the loop between checks.
					if (stopDmd) {
						break;
					}
				}

				// The maximum is the link count, and progress is incremented before each link, so
				// it ends at that count unless the loop is stopped early.
				this.setProgressMax(links.size());
				progress = 0;

				for (LienHref textPair : links) {
					String link = textPair.lien();
					progress++;
					setInfo1(Trd.getStrApp("VerificationLiens"));
					// && binds tighter than ||. Any link with "[" is skipped whatever the mode,
					// and https links are skipped only when typeEncodageLinkTracking is non-zero.
					if (parameters.paramsGenerauxAppli.typeEncodageLinkTracking.get() != 0 && link.contains("https")
							|| link.contains("[")) {
						continue;
					}
					// A link that points at the tracking server itself is also reported as
					// unknown.
					if (!InternetFct.isURLValid(link) || link.contains(parameters.getURLServeurTracking())) {
						addDefaut(Trd.getStrAppFormat("URL%sInconnu", link));
					}
					if (message.isTrackingLien()) {
						if (textPair.text().contains("http://") || textPair.text().contains("https://")) {
							String replace = textPair.text().replace("http://", "").replace("https://", "");
							addDefaut(Trd.getStrAppFormat("Le texte <<%s>> est à remplacer dans votre message par <<%s>> pour eviter de passer en spam", textPair.text(), replace));
						}
					}
					if (stopDmd) {
						break;
					}
				}
			}
		}
	}
}
