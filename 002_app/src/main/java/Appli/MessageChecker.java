package Appli;

import Datas.DatasTableSGBD;
import Datas.DataTable;
import Datas.Destinataire;
import Datas.HtmlMessage;
import Datas.Message2;
import Datas.MessageTemplates;
import Datas.NamedEntry;
import Datas.Parameters;
import Datas.AttachmentRecord;
import Datas.TextPair;
import Stockage.ImportDao;

import app.util.BackgroundTask;
import app.util.FileUtils;
import app.util.StringUtil;

import Langues.Trd;
import syslog.LoggerAppli;
import mail.MxLookup;
import mail.WebUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

/**
 * Checks a message before sending. Each problem becomes an item instead of an exception, so all
 * checks run and the full list is reported.
 */
public class MessageChecker extends BackgroundTask {

	private final Message2 message;
	private final ImportDao importDao;
	private final Parameters parameters;
	private final boolean demoModeEnabled;
	private final DataTable recipients;

	public MessageChecker(Message2 message, ImportDao sourceDao, DatasTableSGBD fadM4U, boolean demoModeEnabled) throws SQLException {
		super(Trd.getStrApp("Verification du message"));
		this.message = message;
		// Uses its own ImportDao built from the source one. It is closed at the end of run.
		importDao = new ImportDao(sourceDao, true);
		parameters = new Parameters(importDao);
		this.demoModeEnabled = demoModeEnabled;
		// With no table given, custom tags are checked against an empty "tmp" Destinataire table.
		recipients = fadM4U == null ? new Destinataire("tmp") : fadM4U.getRecipientTable();
	}

	@Override
	public void run() {
		super.run();
		try {
			// In SMS mode only the text is checked. The ASP server URL check below runs in both
			// modes.
			if (!message.isEmailMode()) {
				if (StringUtil.isEmptyOrNull(message.smsText.get())) {
					addItem(Trd.getStrApp("MsgSMSVide"));
				}
			} else {
				checkTrackingUrl();
				checkAttachmentsAndLinks();
				// Not run in demo mode. Every tag used in the message must be a field of the
				// recipient table.
				if (!demoModeEnabled && message.personalized.get()) {
					List<String> tagsOfMessage = MessageTemplates.tagsOfMessageOptions(importDao.getSgbd(), message, false, null, true, true);
					for (String string : tagsOfMessage) {
						if (recipients.findData(string) == null) {
							addItem(Trd.getStrAppFormat("Le champ personnalisé [%s] n'existe pas dans la table des destinataires", string));
						}
					}
				}

				// The blank test comes first, so a blank subject gets only the empty-subject item.
				if (message.title.get().trim().length() == 0) {
					addItem(Trd.getStrApp("ObjetMessageVide"));
				} else if (message.title.get().toUpperCase().equals(message.title.get())) {
					addItem(Trd.getStrApp("ErrTitreMajuscule"));
				}

				if (StringUtil.isTextEmpty(message.senderEmail)) {
					addItem(Trd.getStrApp("CompteEmailNonRenseigne"));
				}

				if (message.senderEmail.get().equals(Parameters.demoEmail) && !demoModeEnabled) {
					addItem(Trd.getStrAppFormat("IlFautChangerEmail%sDemo", message.senderEmail.get()));
				}
				String domainSender = WebUtils.getDomain(message.senderEmail.get());
				try {
					MxLookup mxLookup = MxLookup.lookupMx(domainSender);
					if (mxLookup.getRecords().isEmpty()) {
						addItem(Trd.getStrAppFormat("Nom de domaine %s inconnu (%s)", domainSender, message.senderEmail.get()));
					}
				} catch (NamingException ex) {
					LoggerAppli.log(ex);
					addItem(Trd.getStrAppFormat("Nom de domaine %s inconnu (%s)", domainSender, message.senderEmail.get()));
				}

				if (StringUtil.isNotEmpty(message.replyEmail.get())) {
					String domainRecipient = WebUtils.getDomain(message.replyEmail.get());
					// The reply domain is looked up only when it differs from the sender domain,
					// which was already checked above.
					if (!domainRecipient.equals(domainSender)) {
						try {
							MxLookup mxLookup = MxLookup.lookupMx(domainRecipient);
							if (mxLookup.getRecords().isEmpty()) {
								addItem(Trd.getStrAppFormat("Nom de domaine %s inconnu (%s)", domainRecipient, message.replyEmail.get()));
							}
						} catch (NamingException ex) {
							LoggerAppli.log(ex);
							addItem(Trd.getStrAppFormat("Nom de domaine %s inconnu (%s)", domainRecipient, message.replyEmail.get()));
						}
					}
				}
				if (!message.htmlEnabled.get() && !message.txtEnabled.get()) {
					addItem(Trd.getStrApp("PasDeMessageHtmlOuTxtSelect"));
				}
				if (message.txtEnabled.get()) {
					if (StringUtil.isEmptyOrNull(message.readTxt())) {
						addItem(Trd.getStrApp("ContenuMsgTxtVide"));
					}
				}
				if (message.htmlEnabled.get()) {
					if (!FileUtils.isFile(message.getHtmlPath())) {
						addItem(String.format(Trd.getStrApp("Fichier html %s non trouvé"), message.getHtmlPath()));
					} else {
						HtmlMessage htmlFile = message.getHtmlFile();
						if (htmlFile.isTooShort()) {
							addItem(Trd.getStrApp("ContenuMsgHtmlSansTexte"));
						} else {
							if (htmlFile.hasEmailOnlineTag() && StringUtil.isEmptyOrNull(message.visuMailWebTxt.get())) {
								addItem(Trd.getStrApp("TxtBaliseVisuWebNonRenseigne"));
							}
							if (htmlFile.hasUnsubscribeTag()) {
								if (StringUtil.isEmptyOrNull(message.unsubscribeHtmlTag.get())) {
									addItem(Trd.getStrApp("TxtBaliseDesabonnementNonRenseigne"));
								}
								String webRemove = message.getUrlWebRemove().trim();
								if (!StringUtil.isEmptyOrNull(webRemove) && !webRemove.equals("http://")) {
									if (!WebUtils.isUrlValid(webRemove)) {
										addItem(Trd.getStrAppFormat("URLDesaboInvalide", webRemove));
									}
								}
							}
							if (htmlFile.hasSentToFriendTag()) {
								if (StringUtil.isTextEmpty(message.sendToFriendTag)) {
									addItem(Trd.getStrApp("TxtBaliseEnvoyerAUnAmiVide"));
								}
							}
						}
					}
				}
			}
			if (parameters.getUrlAspServer().startsWith("htt://asp12.")) {
				addItem(Trd.getStrApp("EnvoieImpossibleServeurASPContacterSupport"));
			}
			importDao.close();
		} catch (IOException ex) {
			addItem("Erreur interne");
			LoggerAppli.log(ex);
		}
	}

	/**
	 * Tries the tracking URL up to three times and stops at the first success. Only three failures
	 * produce an item.
	 */
	private void checkTrackingUrl() {
		String trackingUrl = parameters.getTrackingUrlFor(importDao.trackingOption.get());
		boolean async = false;
		// jusqu'à 3 essais
		for (int i = 0; i < 3 && !async; i++) {
			async = WebUtils.isUrlValid(trackingUrl);
		}
		if (!async) {
			addItem(Trd.getStrApp("URLServeurTrackingInvalide"));
		}
	}

	private void checkAttachmentsAndLinks() throws IOException {
		if (message.isHtmlEnabled()) {
			if (!FileUtils.isFile(message.getHtmlPath())) {
				addItem(Trd.getStrApp("Fichier non trouvé :") + message.getHtmlPath());
			}
		}
		if (message.isTxtEnabled()) {
			if (!FileUtils.isFile(message.getTxtPath())) {
				addItem(Trd.getStrApp("Fichier non trouvé :") + message.getTxtPath());
			}
		}

		// Only the attachments of this message index and ASP value are checked.
		String wh = String.format("[Indice Message]=%d and [ASP]=%s", message.messageIndex.get(), importDao.getSgbd().aspValue());
		ArrayList<AttachmentRecord> piecesJointes = importDao.getSgbd().loadList(AttachmentRecord.class, wh);
		for (AttachmentRecord pieceJointe : piecesJointes) {
			String filePath = pieceJointe.attachment.get();
			// A path containing "[" is reported as a personalized attachment and is never looked
			// up on disk.
			if (filePath.contains("[")) {
				addItem(Trd.getStrApp("PieceJointePersoNonAutoriseASP"));
			} else if (!FileUtils.isFile(filePath)) {
				addItem(Trd.getStrAppFormat("Pièce jointe non trouvée: %s", filePath));
			}
		}
		if (message.isHtmlEnabled()) {
			HtmlMessage htmlFile = message.getHtmlFile();
			if (htmlFile != null) {

				List<NamedEntry> images = htmlFile.getImages();
				List<TextPair> links = htmlFile.getLinks();

				for (NamedEntry namedEntry : images) {
					if (namedEntry.enabled) {
						// Enabled entries are local images, resolved relative to the HTML file.
						String path = htmlFile.resolveLocalPath(namedEntry.name);
						if (!FileUtils.isFile(path)) {
							addItem(Trd.getStrApp("Fichier non trouvé: ") + path);
						}
					} else {
						String url = namedEntry.name.toLowerCase();
						if (url.contains("htpp") && !url.contains("[")) {
							if (!url.contains(".swf")) {
								if (!WebUtils.isUrlValid(url)) {
									addItem(Trd.getStrApp("Objet non trouvé: ") + url);
								}
							}
						}
					}
					// The stopped flag is checked after each entry, so cancelling ends the loop
					// early.
					if (stopped) {
						break;
					}
				}

				// Progress counts links only. It restarts at 0 for this loop.
				this.setMaxItems(links.size());
				progress = 0;

				for (TextPair textPair : links) {
					String link = textPair.getFirst();
					progress++;
					setDescription(Trd.getStrApp("VerificationLiens"));
					// && binds tighter than ||. Any link with "[" is skipped whatever the mode,
					// and https links are skipped only when httpsLinkMode is non-zero.
					if (parameters.httpsLinkMode.get() != 0 && link.contains("https")
							|| link.contains("[")) {
						continue;
					}
					// A link that points at the tracking server is reported like an invalid one.
					if (!WebUtils.isUrlValid(link) || link.contains(parameters.getUrlTrackingServer())) {
						addItem(Trd.getStrAppFormat("URL%sInconnu", link));
					}
					if (message.getTrackingLinks()) {
						if (textPair.getSecond().contains("http://") || textPair.getSecond().contains("https://")) {
							String replace = textPair.getSecond().replace("http://", "").replace("https://", "");
							addItem(Trd.getStrAppFormat("Le texte <<%s>> est à remplacer dans votre message par <<%s>> pour eviter de passer en spam", textPair.getSecond(), replace));
						}
					}
					if (stopped) {
						break;
					}
				}
			}
		}
	}
}
