package Com;

import Appli.DmdInterProcess;

import Datas.MailMessage;
import Datas.MailStatus;
import Datas.ParamsAppliM4UClient;
import Datas.TypeSecuritePopSmtp;

import Lib.StringFct;
import Lib.Tache;

import Stockage.Stockage_2;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import javax.naming.NamingException;

import org.eclipse.angus.mail.util.MailSSLSocketFactory;

import syslog.LoggerAppli;

/**
 * classe de base pour simplifier la gestion d'un serveur SMTP.
 *
 */
public class ServeurSmtp {

	/**
	 * All callers share one Session and Transport. A connection is reused for up to 10 mails and
	 * is closed when the last registered client leaves.
	 */
	private Properties props; // propriété Session Smtp
	private Session mailSession;
	protected Transport transport;

	private String host;
	private String user;
	private String password;
	protected Stockage_2 stockage; /* pour blacklister une adresse */
	protected int nbRetry = 20;
	// compteur mails avec connection en cours
	protected int compteurEmailConnectionEnCours = 0;
	// limitation à 10 mails / connection (disconnectTransport ensuite)
	protected final int nbEmaiMaxlParConnection = 10;

	// compteur de m4U client thread inscrit (par exemple plusieur campgnes qui
	// utilise le p^me serveur)
	private int compteurClient;

	// heure en ms du prochain envoi
	protected volatile long timeMSNextEnvoi;

	// temps en MS entre 2 mail, mettre à 0 si aucun envoi limité
	protected int pauseEntreMailMS = 0;

	// temps d'une connection smtp pour un d'omaine <= temsp avant regénréaion
	// d'une nouvelle pour un meme domaine
	public static final int tempsMaxSessionSmtpDomaine = 2000;

	/**
	 * envoi un Message avec connection
	 *
	 * 
	 * @param message
	 * @throws jakarta.mail.MessagingException
	 * @throws javax.naming.NamingException
	 */
	public synchronized void getReleaseEtEnvoiMessage(Message message)
			throws MessagingException, NamingException {
		// Registering first and unregistering last makes the connection close right after this
		// send, unless other clients are still registered.
		inscritClient();
		try {
			message.saveChanges();
			connectTransport();
			transport.sendMessage(message, message.getAllRecipients());
			disconnectTransport();
		} finally {
			desinscritClient();
		}
	} // getReleaseEtEnvoiMessage

	/**
	 * création du serveur sans log
	 *
	 * @param host_
	 * @param port
	 * @param user_
	 * @param password_
	 * @param senderHostName
	 * @param typeSecurite
	 * @param nbMailsMaxParHeure
	 */
	public ServeurSmtp(String host_, int port, String user_, String password_, String senderHostName,
			TypeSecuritePopSmtp typeSecurite, int nbMailsMaxParHeure) {
		try {
			// A port of 0 means the standard SMTP port, 25.
			if (port == 0) {
				port = 25;
			} // if
			host = host_;
			user = user_;
			password = password_;

			props = new Properties();
			props.setProperty("mail.transport.protocol", "smtp");
			props.put("mail.smtp.host", host);
			props.put("mail.smtp.port", String.valueOf(port));
			props.put("mail.smtp.ehlo", "true"); // Active ehlo* (Simple message problème sender)

			// Security settings are applied only when a user is set or on the M4U server.
			// Otherwise the connection stays plain even if TLS was chosen.
			if (!StringFct.isNullOrEmpty(user) || ParamsAppliM4UClient.isM4UServeur) {

				MailSSLSocketFactory sf = null;
				if (typeSecurite == TypeSecuritePopSmtp.SSLTLS || typeSecurite == TypeSecuritePopSmtp.TLS) {
					sf = new MailSSLSocketFactory();
				}
				switch (typeSecurite) {
				case TLS:
					props.put("ssl.SocketFactory.provider", sf);
					props.put("mail.smtp.starttls.enable", "true");
					// selectionne e port ou la conection sera clair avant passage en SSLTSL (25 ou
					// 587, sinon par défaut 465)
					props.setProperty("mail.smtp.socketFactory.port", String.valueOf(port));
					break;
				case SSLTLS:
					// SSLTLS is encrypted from connect. TLS starts plain and upgrades through
					// STARTTLS.
					props.setProperty("mail.smtp.ssl.enable", "true"); // sécurité SSL obligatoire
					props.put("ssl.SocketFactory.provider", sf);
					props.put("mail.smtp.starttls.enable", "true");
					// selectionne e port ou la conection sera clair avant passage en SSLTSL (25 ou
					// 587, sinon par défaut 465)
					props.setProperty("mail.smtp.socketFactory.port", String.valueOf(port));
					break;
				default: // rien
				} // switch(typeSecurite)
			} // if(!StringFct.isNullOrEmpty
			/* permet de gérer le reverse dns */
			if (!StringFct.isNullOrEmpty(senderHostName)) {
				// cas nom de domaine sur le serveur M4U
				if (ParamsAppliM4UClient.isM4UServeur && !Character.isDigit(senderHostName.charAt(0))
						&& !senderHostName.equals("ns1.smtp-relay.example")) { // cas domain name
					// ajout du nom du domaine d'envoi, erreur dans console si envoi en 127.0.0.1
					props.setProperty("mail.smtp.localaddress", senderHostName);
					System.out.println("mail.smtp.localaddress=" + senderHostName);
				}
				// Remplace le localhost par l'adresse IP du serveur (affecté par
				// reverse dns)
				if (ParamsAppliM4UClient.isM4UServeur && Character.isDigit(senderHostName.charAt(0))) {
					// serveur d'envoi par adresse IP : corrige pb reverse dns, par défaut, java
					// fait un ptr sur l'adresse ip locale
					props.setProperty("mail.smtp.localhost", "[127.0.0.1]");
				} else {
					// corrige pb reverse dns, sans cela java écrit "localhost" par défaut
					props.setProperty("mail.smtp.localhost", senderHostName);
				}
			}

			mailSession = Session.getInstance(props, null); // An Authenticator parameter could be shipped but user, u
															// authenticate the transport session
			transport = mailSession.getTransport();
			// Example: 360 mails per hour gives 3,600,000 / 360 = 10,000 ms between mails. A value
			// of zero or less leaves the pause at 0, so sending is not paced.
			if (nbMailsMaxParHeure > 0)
				pauseEntreMailMS = (1000 * 60 * 60) / nbMailsMaxParHeure;

		} catch (Exception ex) {
			// A failure here is only logged. The object is still built with whatever was set
			// before the failing step.
			LoggerAppli.log(ex);
		}
	} // Constructor

	/**
	 * déconnexion du transport
	 */
	protected void disconnectTransport() {
		if (transport.isConnected()) {
			try {
				// The counter is reset before closing, so the next send reconnects even if close
				// throws.
				compteurEmailConnectionEnCours = 0;
				transport.close();
			} catch (MessagingException ex) {
				LoggerAppli.log(ex);
			}
		}
	}

	public Session getMailSession() {
		return mailSession;
	}

	/**
	 * envoi un MimeMessageExtend version avec blacklistage et réemission automatique
	 *
	 * @param mailMessage
	 * @param tacheEnvoiCampagne permet la fermeture immédiate du serveur si arrêt campagne
	 * @param idCampagneClient id de la campagne
	 * @return mailStatus
	 */
	public synchronized MailStatus envoieMessage(MailMessage mailMessage, Tache tacheEnvoiCampagne, int idCampagneClient) {
		MailStatus mailStatus = MailStatus.mailNonEnvoye; // valeur de retour ; par défaut; non envoyé
		MimeMessageExtend mimeMsg = null;
		// préparation du message
		try {
			mimeMsg = mailMessage.prepareMimeMessage(getMailSession(),null);
		} catch (AddressException exmsg) {
			LoggerAppli.log(exmsg);
			// The recipient is parsed again on its own. A valid address means an SMTP default,
			// while an invalid one means an unknown user.
			try {
				new InternetAddress(mailMessage.getDestinataireDetStat().email.get()); 
				mailStatus = MailStatus.nonDelivreDefautSmtp;
			} catch (AddressException exmsg1) {
				mailStatus = MailStatus.mailUtilisateurInconnu;
			}
		} catch (MessagingException | IOException ex) {
			LoggerAppli.log(ex + ",envoieMessage ,  mailStatus = MailStatus.mailNonEnvoye, encoding="
					+ mailMessage.getEncodage().getValStrCharset());
			mailStatus = MailStatus.nonDelivreDefautSmtp; // DefautSmtp car adresse demandé par défaut meme si erreur ex = host not found car prepareMimeMessage envoi le host nom (sinon mail utilisateur non trouvé si en chemin pb syntaxique)
		}
		
		// When the message cannot be built, no send is tried and the status set in the catch is
		// returned.
		if (mimeMsg != null) { // si erreur création message alors abort
			//*******************************************envoi
			int j = 0;
			// Up to nbRetry tries (20), 5 s apart, so the loop can wait 100 s in all. It stops
			// early once the campaign task has ended.
			while (j < nbRetry && !tacheEnvoiCampagne.isTermine()) {
				try {
					try {
						// A connection is opened only when no mail has been sent on the current
						// one.
						if (compteurEmailConnectionEnCours == 0)
							connectTransport();
					} catch (Exception ex) {
						mailStatus = MailStatus.nonDelivreDefautSmtp;
						DmdInterProcess.addLogErr(
								String.format("%s - %s", new Date().toString(), StringFct.left(ex.toString(), 255)));
						LoggerAppli.log(ex);
						// A failed connection ends the retries at once.
						break;
					}
					transport.sendMessage(mimeMsg, mimeMsg.getAllRecipients());
					compteurEmailConnectionEnCours++;
					if (compteurEmailConnectionEnCours >= nbEmaiMaxlParConnection) {
						disconnectTransport(); // limite à 10 mails par connection
					}
					j = nbRetry; // arrêt de la boucle, envoi réussi
					mailStatus = MailStatus.Ok; // l'envoi s'est déroulé sans aucune erreur
				} catch (Exception ex) { // erreur localhost
					// Any send error drops the connection and the counter, so the next try
					// reconnects.
					compteurEmailConnectionEnCours = 0;
					if (ParamsAppliM4UClient.versionDesktop) // si client désktop
						DmdInterProcess.addLogErr(
								String.format("%s - %s", new Date().toString(), StringFct.left(ex.toString(), 255)));
	
					LoggerAppli.log(ex);
					mailStatus = MailStatus.mailNonEnvoye;
					// terminer la connection car pb eventuel du genrehost not found
					try {
						transport.close();
					} catch (MessagingException exMsg) {
						LoggerAppli.log(exMsg);
					}
	
					// recherche si l'erreur = email adress invalide
					Throwable cause = ex.getCause(); // cause d'un ecxeption ex
					String messageErr;
					if (cause == null)
						messageErr = ex.getMessage();
					else
						messageErr = cause.getMessage();
	
					if (messageErr != null && (mailStatus == MailStatus.mailNonEnvoye)) { // il y a eu une erreur dans l'échange avec le serveur SMTP
						messageErr = messageErr.toLowerCase();
						if (messageErr.contains("domain not found")) {
							mailStatus = MailStatus.mailHostInconnu;
							// A soft bounce is recorded only when a stockage was given and not on
							// the M4U server.
							if (stockage != null && !ParamsAppliM4UClient.isM4UServeur) {
								stockage.addSoftBounce(mailMessage.getEmailDestinataire(),
										MailStatus.mailHostInconnu, idCampagneClient,7);
							}
							break;
						}
						if (messageErr.contains("spam detected")) {
							mailStatus = MailStatus.mailBloquerParAntispam;
							break;
						}
																
						// Permanent recipient errors record a hard bounce and stop the retries.
						// Any other error is retried.
						if (messageErr.contains("user unknown") || messageErr.contains("5.1.1") || messageErr.contains("invalid addresses")
								|| messageErr.contains("bad recipient address syntax")) {
							mailStatus = MailStatus.mailUtilisateurInconnu;
							if (stockage != null && !ParamsAppliM4UClient.isM4UServeur) {
								stockage.addHardBounce(mailMessage.getEmailDestinataire(),
										MailStatus.mailUtilisateurInconnu, idCampagneClient);
							}
							break; // on arrête les retry d'envoi
						}
					} // if messageErrors	
					j++;
					try {
						// With a single try there is no wait.
						if (nbRetry > 1)
							Thread.sleep(5000); // essai toutes les 5 secondes
					} catch (InterruptedException ex1) {
						// An interrupt is logged, kept on the thread and ends the retries.
						LoggerAppli.log(ex1);
						Thread.currentThread().interrupt();
						break;
					}
				} // try
			} // while		
			//*********************************fin envoi
		} // if mimeMsg !=null

		return mailStatus;
	} // envoieMessage

	/**
	 * modifie l'objet de stockage
	 *
	 * @param stockage_
	 */
	public void setStockage(Stockage_2 stockage_) {
		stockage = stockage_;
	} // setStockage

	/**
	 * incrémente compteur pour les dmd d'envoi
	 */
	public synchronized void inscritClient() {
		// The first registration resets the pacing clock to now.
		if (compteurClient == 0)
			initTimeMSNextEnvoi();
		compteurClient++;
	} // inscritClient

	/**
	 * dé incrémante compteur pour les dmd d'envoi
	 */
	public synchronized void desinscritClient() {
		compteurClient--;
		// si plus de client inscrit alors ferme immédiatement la connexion
		if (compteurClient == 0) {
			disconnectTransport();
		}
	} // desinscritClient

	/**
	 * connection au transport
	 *
	 * @throws MessagingException
	 * @throws NamingException
	 */
	protected void connectTransport() throws MessagingException, NamingException {
		if (!transport.isConnected()) {
			if (StringFct.isNullOrEmpty(user)) // blindage seulement si authentification nécéssaire
				transport.connect();
			else
				transport.connect(user, password);
		}
	} // connectTransport


	private void initTimeMSNextEnvoi() {
		timeMSNextEnvoi = System.currentTimeMillis();
	}

	/**
	 * @return the timeMSNextEnvoi
	 */
	public long getTimeMSNextEnvoi() {
		return timeMSNextEnvoi;
	}

	/**
	 * Pour MAJ le temps du prochain envoi
	 */
	public synchronized void incTimeMSNextEnvoi() {
		// With a 10,000 ms pause, each call moves the next send slot 10 s later. A pause of 0
		// leaves it unchanged.
		timeMSNextEnvoi = timeMSNextEnvoi + pauseEntreMailMS;
	}

	public String getHost() {
		return host;
	}

} // class ServeurSmtp
