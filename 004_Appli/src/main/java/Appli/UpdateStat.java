/*
 * Applies tracking events from email and SMS campaigns to the statistics tables. A tracking line
 * carries key=value parameters. flagTracking decodes the date, mail index and campaign number from
 * it and resolves the campaign routing and its detail table. It then sends the event to the
 * link-click, unsubscribe, bounce, forward or read handlers, which update the detail row, the
 * Ent_Suivis counters and, for non-test campaigns, the recipients table. The routing and the
 * detail-table name travel between lines in RefObject holders, so consecutive lines for the same
 * campaign reuse them. Handlers set the auMoinsUn... flags, and majAff later turns those flags
 * into refresh requests and clears them.
 */
package Appli;

import Com.ServeurSmtp;

import Datas.EnumClientSoftware;
import Datas.EnumTypeComputer;
import Datas.InfoFlagTracking;
import Datas.MailStatus;
import Datas.ParamsAppliM4UClient;
import Datas.RefObject;
import Datas.Routage;
import Datas.StatutEmailFeedbackURL;
import Datas.TypeCmdTracking;
import Datas.TypeSecuritePopSmtp;

import Internet.InternetFct;

import Lib.MathFct;
import Lib.StringFct;

import Stockage.SGBD;
import Stockage.Stockage_2;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;

import javax.naming.NamingException;

import syslog.LoggerAppli;

/**
 * Keeps the storage and database handles, plus change flags that build up across many tracking
 * calls until majAff consumes them.
 */
public class UpdateStat {

	protected Stockage_2 stockage;
	/**
	 * Taken from stockage at construction; every statistics query in the class goes through this
	 * handle.
	 */
	protected SGBD sgbd;

	/**
	 * Change flags: tracking handlers set them, and only majAff clears them, after issuing the
	 * matching refresh request.
	 */
	protected boolean auMoinsUnDesabonnementGlobale = false;
	protected boolean auMoinsUnDesabonnementDossier = false;
	protected boolean auMoinsUneModifSuivi = false;
	protected boolean auMoinsUneModifHardBounce = false;
	protected boolean auMoinsUneModifDestinataire = false;
	/**
	 * Used only by majAff to send display refresh requests.
	 */
	private final DmdInterProcess DmdInterProcess;

	public UpdateStat(Stockage_2 stockage_) throws SQLException, ClassNotFoundException {

		stockage = stockage_;
		sgbd = stockage.getSGBD();
		DmdInterProcess = new DmdInterProcess(stockage_);
	}

	/**
	 * Returns the digits after "rm:", or -1 in these cases: the text is null or empty, the key is
	 * missing or sits at index 0, or no digit follows it. Example: "x rm:42&y" gives 42. An empty
	 * value also gives -1, because decodeInt then leaves the default untouched.
	 */
	public int decodeNoSuiviListUnsubscribe(String texte) throws NumberFormatException {

		if (StringFct.isNullOrEmpty(texte)) {
			return -1;
		}
		RefObject<Integer> ret = new RefObject<Integer>(-1);
		if (!decodeInt(texte, "rm:", ret)) {
			ret.argvalue = -1;
		}
		return ret.argvalue;
	}

	/**
	 * Same decoding with the key "idmail=". Example: "a&idmail=3D17&b" gives 17, because decodeStr
	 * strips the quoted-printable "3D" left by an encoded '='.
	 */
	public int decodeIdMailListUnsubscribe(String texte) throws NumberFormatException {
		if (StringFct.isNullOrEmpty(texte)) {
			return -1;
		}
		RefObject<Integer> ret = new RefObject<Integer>(-1);
		if (!decodeInt(texte, "idmail=", ret)) {
			ret.argvalue = -1;
		}
		return ret.argvalue;
	}

	/**
	 * Parses "yyyyMMdd HHmm" text. A parse failure is logged and the current time is returned, so
	 * callers never get null.
	 */
	private java.util.Date parseGMTToLocalTime(String dh) {

		Date ret = null;
		try {
			SimpleDateFormat dhf = new SimpleDateFormat("yyyyMMdd HHmm");
			// The GMT calendar makes the parsed digits mean a UTC instant rather than the JVM's
			// local zone.
			dhf.setCalendar(Calendar.getInstance(new SimpleTimeZone(0, "GMT")));
			ret = dhf.parse(dh);
		} catch (ParseException ex) {
			LoggerAppli.log(ex);
			ret = new Date();
		}
		return ret;
	}

	/**
	 * Records one recipient's unsubscribe. Returns true if the detail row was newly marked removed
	 * or a new ListeRouge entry was inserted. Returns false if routage, idMail or the table name
	 * is null, if no detail row matches, or if an SQLException reaches the outer catch.
	 * indiceSuivi selects the Ent_Suivis row, and routage.idCampagne supplies the message index
	 * stored in ListeRouge.
	 */
	public boolean desabonnement(Integer idMail, int indiceSuivi, Date dateHeure, MailStatus typeMessage, Routage routage, String nomTableDetStat, boolean plainte, boolean feedBackLoop, SGBD sgbdSrvtracking) {

		boolean ret = false;
		int indiceMessage = -1;
		int idDossier = 0;

		if (routage != null && idMail != null) {
			try {
				indiceMessage = routage.idCampagne.get();
				// Only folder unsubscribes carry a folder id. A global one keeps idDossier at 0,
				// which ListeRouge treats as covering every folder.
				if (typeMessage == MailStatus.mailDesabonnementDossier) {
					idDossier = routage.idDossier.get();
				}
				if (nomTableDetStat != null) {

					// The fragment from getFiltreIdSuiviAndSQL is appended after the last
					// condition, so it must be empty or begin with its own SQL connector; the same
					// holds for every detail-table query in this class.
					String requete = String.format("select * from [%s] where [Indice Email]= %d %s", nomTableDetStat, idMail, routage.getFiltreIdSuiviAndSQL());
					ResultSet pQuery = sgbd.ouvreQuery(requete);

					if (pQuery.next()) {
						String email = pQuery.getString("Email");

						// Feedback-loop rows go to the separate tracking database only when it is
						// given and the flag is set. A failure there is logged and the unsubscribe
						// still goes ahead.
						if (sgbdSrvtracking != null && feedBackLoop) {
							try {
								sgbdSrvtracking.execSQLWithPrepare("insert into [feedBackLoop] set date=?, email=?", new Object[]{new Date(), email});
							} catch (SQLException ex) {
								LoggerAppli.log(ex);
							}
						}

						// Counting happens only when the row is not yet removed, so a repeated
						// unsubscribe neither raises Nb Desabonnement again nor rewrites the row.
						// A complaint also adds 1 to Complains.
						if (!sgbd.getBoolean(pQuery, "Remove")) {
							requete = String.format("update [Ent_Suivis] set [Nb Desabonnement] = [Nb Desabonnement] +1%s where [Indice Suivi] = %d ", (plainte ? ",[Complains]=[Complains] + 1" : ""), indiceSuivi);
							sgbd.execSQL(requete);

							try {
								// If this update throws, the same update is retried without
								// RemoveDate. If the retry throws as well, the error reaches the
								// outer catch and the method returns false.
								requete = String.format("update [%s] set [Remove]=%s,[RemoveDate]=%s,[UpdateDate]=%s,[Status]=0 where [Indice Email]= %d %s", nomTableDetStat, sgbd.getStrValeurTrue(), sgbd.convertSQLTxt(dateHeure), sgbd.convertSQLTxt(new Date()), idMail, routage.getFiltreIdSuiviAndSQL());
								sgbd.execSQL(requete);
							} catch (SQLException ex) {
								requete = String.format("update [%s] set [Remove]=%s,[UpdateDate]=%s,[Status]=0 where [Indice Email]= %d %s", nomTableDetStat, sgbd.getStrValeurTrue(), sgbd.convertSQLTxt(new Date()), idMail, routage.getFiltreIdSuiviAndSQL());
								sgbd.execSQL(requete);
							}
							ret = true;
						}

						// Pas de mise a jour si l'entree existe deja
						requete = String.format("select * from [ListeRouge] where ([IdDossier]=%s or [IdDossier]=0)  and [Email]=%s", idDossier, sgbd.convertSQLTxt(email));
						// With idDossier 0 the test reads "IdDossier=0 or IdDossier=0", so only a
						// global entry blocks a global insert. A folder entry blocks only the same
						// folder or global duplicates.
						if (sgbd.countSQL(requete) == 0) {
							// The counter is incremented before the insert, so a failed insert
							// still uses up an index.
							int indiceListeRouge = stockage.incrementeChampCompteur("Indice Liste Rouge");
							requete
								= String.format("insert into [ListeRouge] ([Email],[MobilePhone],[Date],[Indice], [Indice Suivi], [Indice Message],[Indice Email],[IdDossier]) "
									+ "values (%s, %s,%s, %d, %d, %d, %d,%d)",
									sgbd.convertSQLTxt(email),
									sgbd.convertSQLTxt(""),
									sgbd.convertSQLTxt(dateHeure), indiceListeRouge, indiceSuivi, indiceMessage, idMail, idDossier);

							// An insert failure is only logged, and ret keeps the value set by the
							// removal step.
							try {
								sgbd.execSQL(requete);
								ret = true;
							} catch (SQLException ex) {
								LoggerAppli.log(ex);
							}
						}
					}
					sgbd.fermeQuery(pQuery);
				}
			} catch (SQLException ex) {
				LoggerAppli.log(ex);
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Recherche un email dans la chaine
	 *
	 * @param txtSrc chaine encodee
	 * @param posDepart position de depart pour la recherche
	 * @return adresse email rencontree, chaine vide si non trouvee
	 */
	public String decodeEmail(String txtSrc, int posDepart) {
		String email = "";
		// A negative start position is clamped to 0.
		if (posDepart < 0) {
			posDepart = 0;
		}
		int posArobase = txtSrc.indexOf("@", posDepart);
		if (posArobase >= 0) {
			int posDebut = posArobase;
			int posFin = posArobase;
			// Walks back from '@' to the nearest ':', ';', space or '<', or to the start of the
			// string.
			for (; posDebut > 0 && txtSrc.charAt(posDebut) != ':' && txtSrc.charAt(posDebut) != ';' && txtSrc.charAt(posDebut) != ' ' && txtSrc.charAt(posDebut) != '<'; posDebut--) {
				;
			}
			if (txtSrc.charAt(posDebut) == ' ' || txtSrc.charAt(posDebut) == '<' || txtSrc.charAt(posDebut) == ':' || txtSrc.charAt(posDebut) == ';') {
				posDebut++;
			}
			for (; posFin < txtSrc.length() && txtSrc.charAt(posFin) != ':' && txtSrc.charAt(posFin) != ';' && txtSrc.charAt(posFin) != ' ' && txtSrc.charAt(posFin) != '>' && txtSrc.charAt(posFin) != ']'; posFin++) {
				;
			}
			email = txtSrc.substring(posDebut, posFin);
			// Strips parentheses and CR/LF characters that a folded header can leave inside the
			// address.
			email = email.replaceAll("[()\r\n]", "");
		}
		return email;
	}

	/**
	 * Sends the message to the comma-separated recipients as a new two-part message: a short
	 * "Message:" text part, then the original content. Nothing is sent if an argument or the
	 * subject is missing, if the sender domain is localhost, if sender and recipient are equal
	 * ignoring case, or if the subject already contains the forward prefix, so an already
	 * forwarded mail is not forwarded again. Mail and JNDI errors are logged and not rethrown.
	 */
	public void forwardEmail(String emailFrom, String emailTo, Message message) {

		try {

			if (!StringFct.isNullOrEmpty(emailTo) && !StringFct.isNullOrEmpty(emailFrom) && message != null && message.getSubject() != null) {

				String domEmailFrom = InternetFct.extractDomainNameFromEmail(emailFrom);

				if (!domEmailFrom.equals("localhost")) {

					if (emailFrom.equalsIgnoreCase(emailTo) == false && (message.getSubject() == null || !message.getSubject().contains("TR M4U: "))) {

						// The SMTP host, port and credentials come from the static application
						// parameters. The fifth argument depends on
						// ParamsAppliM4UClient.isM4UServeur, and security is fixed to none.
						ServeurSmtp mailSmtpForward
							= new ServeurSmtp(ParamsAppliM4UClient.getSmtp(), ParamsAppliM4UClient.getPortSmtp(),
								ParamsAppliM4UClient.getUserSmtp(), ParamsAppliM4UClient.getPasswordSmtp(),
								ParamsAppliM4UClient.isM4UServeur ? null : "[127.0.0.1]", TypeSecuritePopSmtp.Aucune, 0);

						MimeMessage forwardMessage = new MimeMessage(mailSmtpForward.getMailSession());

						// create the message part 
						MimeBodyPart messageBodyPart = new MimeBodyPart();

						//fill message
						Multipart multipart = new MimeMultipart();

						messageBodyPart.setText("Message:\n\n");
						multipart.addBodyPart(messageBodyPart);

						messageBodyPart = new MimeBodyPart();
						// The second part takes the original content through its DataHandler, so
						// it keeps the original MIME type.
						messageBodyPart.setDataHandler(message.getDataHandler());
						multipart.addBodyPart(messageBodyPart);

						forwardMessage.setContent(multipart);

						// Recipients are split on commas and each piece is parsed into an
						// InternetAddress. A malformed one throws an AddressException, a
						// MessagingException, which is logged below, and nothing is sent.
						String[] recipients = emailTo.split(",");
						InternetAddress[] addressTo = new InternetAddress[recipients.length];

						for (int i = 0; i < recipients.length; i++) {
							addressTo[i] = new InternetAddress(recipients[i]);
						}

						forwardMessage.setFrom(emailFrom);

						// To get the array of addresses
						forwardMessage.setRecipients(Message.RecipientType.TO, addressTo);
						// The prefixed subject is encoded as UTF-8.
						forwardMessage.setSubject("TR M4U: " + message.getSubject(), "utf-8");

						// Updates the derived headers before handing the message to the SMTP
						// helper.
						forwardMessage.saveChanges();

						mailSmtpForward.getReleaseEtEnvoiMessage(forwardMessage);
					} else {
						// This branch is also taken when only the prefix test fails.
						LoggerAppli.log("emailFrom.equals(emailTo) && !(message.getSubject().indexOf(\"TR M4U\") == 0))");
					}
				}
			}
		} catch (MessagingException | NamingException ex) {
			LoggerAppli.log(ex);
		}
	}

	/**
	 * Marks a recipient as having read the mail. The counters move only when the detail row
	 * actually changes from unread. Nb Read always moves, and CampRead moves for non-test
	 * campaigns that have a recipients table. Returns true only when those counter updates
	 * succeed. The bounce-store cleanup at the end runs in every case, even when noSuivi is -1.
	 */
	public boolean flagEmailLu(int noSuivi, Integer idMail, Date dateHeure, String email, Routage routage, String nomTableDetStat) {
		boolean ret = false;      
		if (noSuivi != -1 && idMail != null) {
			try {
				if (routage !=  null && nomTableDetStat != null) {

					// The [Read]=false condition makes repeats harmless: a second read hit updates
					// 0 rows, so each counter rises at most once per recipient.
					String requete = String.format("update [%s] set [Read] = %s,[ReadDate] = %s,[UpdateDate]=%s,[Status]=0  where [Indice Email] = %d and [Read] = %s %s", nomTableDetStat, sgbd.getStrValeurTrue(), sgbd.convertSQLTxt( dateHeure),sgbd.convertSQLTxt( new Date()), idMail, sgbd.getStrValeurFalse(), routage.getFiltreIdSuiviAndSQL());
					if(sgbd.execSQL(requete)>0 ) {
						requete = String.format("update [Ent_Suivis] set [Nb Read]=[Nb Read] +1 where [Indice Suivi]= %d ", noSuivi);

						String nomTableDestinataire;
						String requete2 = null;
						if (routage.isCampagneTest() == false) {

							nomTableDestinataire = routage.getNomTableDestinatairesCampagne();
							requete2 = StringFct.isNotNullOrEmpty(nomTableDestinataire) ? String.format("update [%s] set [CampRead] = [CampRead]+1 where [Indice Auto] = %d", nomTableDestinataire, idMail) : null;
						}
						try {
							// The flag is set before the statements run, so it stays set even if
							// they throw.
							setAuMoinsUneModifDestinataires(routage);
							sgbd.execSQL(requete);
							if (requete2 != null) {
								sgbd.execSQL(requete2);
							}
							ret = true;
						} catch (SQLException ex) {
							LoggerAppli.log(ex);
						}
					}
				}
			} catch (SQLException ex) {
				LoggerAppli.log(ex);
			}  
		}
		// A recipient who shows activity is removed from the bounce store. A change there makes
		// majAff refresh the bounces.
		if (stockage.deleteBounce(email)) {
			auMoinsUneModifHardBounce = true;
		}

		return ret;

	}

	/**
	 * Records a delivery outcome for one detail row. mailAbsence sets Vacation only once. Any
	 * other status overwrites Status only while Status is below 2 and the mail is unread, so those
	 * rows keep their status and no counter moves. Returns true when a row changed. It returns
	 * false when nothing matched, when noSuivi is -1, when idEmail is null, or when an
	 * SQLException reaches the outer catch.
	 */
	public boolean flagDetSuivi(Integer idEmail, MailStatus mailStatus, int noSuivi, Routage routage, String email) {

		boolean ret = false;

		if (noSuivi != -1 && idEmail != null) {
			try {

				if (routage != null) {
					// The table name is derived from the routing without checking that the table
					// exists. A missing table ends in the outer catch.
					String nomTableDetStat = routage.getNomTableDetStatCampagne(noSuivi);
					String filtreIdSuivi = routage.getFiltreIdSuiviAndSQL();
					String requete;
					if (mailStatus == MailStatus.mailAbsence) {
						requete = String.format("update [%s] set [Vacation]= %s,[UpdateDate]=%s where [Indice Email]= %d and [Vacation]=%s %s", nomTableDetStat, sgbd.getStrValeurTrue(), sgbd.convertSQLTxt(new Date()), idEmail, sgbd.getStrValeurFalse(), filtreIdSuivi);
					} else {
						requete = String.format("update [%s] set [Status] = %d,[UpdateDate]=%s where [Indice Email]= %d and [Status]<2 and [Read]=%s %s", nomTableDetStat, mailStatus.getVal(), sgbd.convertSQLTxt(new Date()), idEmail, sgbd.getStrValeurFalse(), filtreIdSuivi);
					}

					int nbEnr = sgbd.execSQL(requete);
                                                                    
					if( nbEnr > 0) {

						ret = true;
						// Gestion nombre de mails recus
						try {
							// Every status except mailAbsence and Ok takes 1 off CampRec in the
							// recipients table, for non-test campaigns only.
							if (mailStatus != MailStatus.mailAbsence && mailStatus != MailStatus.Ok) {
								if (routage.isCampagneTest() == false) {
									sgbd.execSQLFormat("update [%s] set  [CampRec]=[CampRec]-1  where [Indice Auto] = %d", new Object[]{routage.getNomTableDestinatairesCampagne(), idEmail});                      
									setAuMoinsUneModifDestinataires(routage);
								}
							}
						} catch (SQLException | NullPointerException ex) {
							LoggerAppli.log(ex);
						}
                     
						// Statuses without a case here, such as Ok, change no Ent_Suivis counter.
						switch (mailStatus) {
							case mailUtilisateurInconnu:
							case mailInactif:

								// Nb Email Invalid rises by nbEnr, the number of detail rows
								// updated, while HardBounces always rises by exactly 1.
								requete = String.format("update [Ent_Suivis] set [Nb Email Invalid] = [Nb Email Invalid] +%d, [HardBounces]=[HardBounces]+1  where [Indice Suivi] = %d ", nbEnr, noSuivi);
								sgbd.execSQL(requete);

								if (stockage.addHardBounce(email, mailStatus, noSuivi)) {
									auMoinsUneModifHardBounce = true;
								}
								break;

							case mailAbsence:

								requete = String.format("update [Ent_Suivis] set [Vacants] = Vacants+1 where [Indice Suivi] = %d ", noSuivi);
								sgbd.execSQL(requete);
								break;

							case mailHostInconnu:

								requete = String.format("update [Ent_Suivis] set [Nb Email Invalid] = [Nb Email Invalid] +%d, [HardBounces]=[HardBounces]+1  where [Indice Suivi] = %d ", nbEnr, noSuivi);
								sgbd.execSQL(requete);

								// mailHostInconnu counts as a hard bounce in Ent_Suivis but is
								// stored through addSoftBounce. The last argument (5, 4 or 1 by
								// status) is passed to storage unchanged.
								if (stockage.addSoftBounce(email, mailStatus, noSuivi, 5))
								{
									auMoinsUneModifHardBounce = true;
								}
								break;                     
									
							case mailOverQuota:
								requete = String.format("update [Ent_Suivis] set  [SoftBounces]=[SoftBounces]+1  where [Indice Suivi] = %d ", noSuivi);
								sgbd.execSQL(requete);
								// The result is ignored here, so an over-quota bounce never sets
								// the bounce refresh flag.
								stockage.addSoftBounce(email, mailStatus, noSuivi, 4);
								break;

							case mailBloquerParAntispam:
								requete = String.format("update [Ent_Suivis] set  [SoftBounces]=[SoftBounces]+1  where [Indice Suivi] = %d ", noSuivi);
								sgbd.execSQL(requete);
								break;  
									
							case mailRelayageInterdit:
								requete = String.format("update [Ent_Suivis] set  [SoftBounces]=[SoftBounces]+1  where [Indice Suivi] = %d ", noSuivi);
								sgbd.execSQL(requete);
								stockage.addSoftBounce(email, mailStatus, noSuivi, 1); 
								break;

							case mailUndelivered:
								requete = String.format("update [Ent_Suivis] set  [SoftBounces]=[SoftBounces]+1  where [Indice Suivi] = %d ", noSuivi);
								sgbd.execSQL(requete);
								break;
							case mailMailBoxUnavailable:
								requete = String.format("update [Ent_Suivis] set  [SoftBounces]=[SoftBounces]+1  where [Indice Suivi] = %d ", noSuivi);
								sgbd.execSQL(requete);
								stockage.addSoftBounce(email, mailStatus, noSuivi, 1); 
								break;       

							case mailCreateMimeMsgError_NotSent:
								// A message that was never built is taken back out of Nb Sent
								// instead of being counted as a bounce.
								requete = String.format("update [Ent_Suivis] set  [Nb Sent]=[Nb Sent]-1  where [Indice Suivi] = %d", noSuivi);
								sgbd.execSQL(requete);
								break;
						}
					}
				}
			} catch (SQLException ex) {
				LoggerAppli.log(ex);
				ret = false;
			}
		}
		return ret;

	}

	/**
	 * Reads the number after the last ':'. Exactly "0" gives 0. Other text goes through
	 * MathFct.atoiAvecSuppressionEspaces, and a result of 0 becomes -1. A missing colon, or a
	 * colon at index 0, also gives -1.
	 */
	public int decodeNoSuiviTitre(String titre) {
		int ret = -1;
		int lstPos = titre.lastIndexOf(':');
		if (lstPos < titre.length() && lstPos > 0) {
			String numero = titre.substring(lstPos + 1);
			if (numero.equals("0")) {
				ret = 0;
			} else {
				int noSuivi = MathFct.atoiAvecSuppressionEspaces(titre.substring(lstPos + 1));
				if (noSuivi != 0) {
					ret = noSuivi;
				}
			}
		}
		return ret;
	}

	/**
	 * Everything after "suivi:" up to the end must be an integer, since Integer.parseInt throws
	 * NumberFormatException to the caller on trailing text. Example: "...suivi:57" gives 57, and
	 * "suivi:0" gives -1.
	 */
	public int decodeNoSuiviEmailLu(String titre) {
		int ret = -1;
		int lstPos = titre.indexOf("suivi:");
		if (lstPos >= 0) {
			int noSuivi = Integer.parseInt(titre.substring(lstPos + 6));
			if (noSuivi != 0) {
				ret = noSuivi;
			}
		}
		return ret;
	}

	public int decodeIdMailEmailLu(String titre) {
		int ret = -1;
		int lstPos = titre.indexOf("idmail:");
		// Unlike decodeNoSuiviEmailLu, a key at index 0 is rejected here. The rest of the string
		// must again be a bare integer.
		if (lstPos > 0) {
			int idMail = Integer.parseInt(titre.substring(lstPos + 7));
			if (idMail != 0) {
				ret = idMail;
			}
		}
		return ret;
	}

	/**
	 * Looks through the 20 most recent campaign numbers, newest first, and stops at 0. The first
	 * campaign whose detail table exists and has a Status 0 row for the email wins. Example: a
	 * counter of 100 checks 100 down to 81, and a counter of 5 checks 5 down to 0. Returns -1 when
	 * nothing matches, when the email is empty, or on an SQL error.
	 */
	public int rechercheNoSuiviAvecStatusZero(String email) {

		int ret = -1;

		if (!StringFct.isNullOrEmpty(email)) {
			try {
				// The Indice Suivi value in Compteurs is used as the newest campaign number.
				Integer idCampagne = sgbd.getInt("select [Indice Suivi] from [Compteurs]");
				if (idCampagne != null) {

					for (int id = idCampagne; id > idCampagne - 20 && id >= 0; id--) {

						Routage routage = stockage.getRoutage(id);
						if (routage != null) {
							String nomTableDetStat = routage.getNomTableDetStatCampagne(id);
							if (sgbd.isTableExist(nomTableDetStat)) {
								String requete = String.format("select * from [%s] where [Email] = %s and [Status]=0 %s", nomTableDetStat, sgbd.convertSQLTxt(email), routage.getFiltreIdSuiviAndSQL());
								if (sgbd.countSQL(requete) > 0) {
									ret = id;
									break;
								}
							}
						}
					}
				}
			} catch (SQLException ex) {
				LoggerAppli.log(ex);
			}
		}
		return ret;
	}

	/**
	 * Mise a jour detail liens
	 */
	public boolean flagLien(int idSuivi, Integer idMail, int idLien, Date dateHeure, String email, Routage routage, String nomTableDetStat) {

		boolean ret = false;

		// A recipient's first click on a link inserts a DetSuivisLiens row, and later clicks on
		// that link only raise its NbClic. The three NbClic totals at the end rise on every click.
		// Returns true only when that final pair of updates succeeds.
		if (idSuivi != -1 && idMail != null && nomTableDetStat != null) {
			try {
				String recherche = String.format("[Indice Suivi Lien] = %d and [Indice Email] = %d and [Indice Suivi]=%d", idLien, idMail, idSuivi);
				if (sgbd.countSQLFiltre("DetSuivisLiens", recherche) == 0) {
					// Insertion de l'entree detail

					String requete = String.format("insert into [DetSuivisLiens] ([Indice Suivi],[Indice Suivi Lien],[Indice Email],[Email],[DateHeure],[NbClic]) values "
							+ "(%d,%d, %d, %s, %s,1)", idSuivi, idLien,
						idMail, sgbd.convertSQLTxt(email), sgbd.convertSQLTxt(dateHeure));
					if (sgbd.execSQL(requete) > 0) {
						Integer nbClic;
						// This value is read before the per-click increment at the end, so 0 means
						// the recipient has never clicked any link of this campaign. Example: a
						// first click on link A gives 0, so RecipientsClic rises by 1. A later
						// first click on link B gives 1, so RecipientsClic rises by 0, but
						// NbLiensClic still rises.
						nbClic = sgbd.getInt(String.format("select [NbClic] from [%s] where [Indice Email]=%d %s", nomTableDetStat, idMail, routage.getFiltreIdSuiviAndSQL()));

						if (nbClic != null) {

							int nbRecipientClic = nbClic == 0 ? 1 : 0;
							requete = String.format("update [Ent_Suivis] set [NbLiensClic] = [NbLiensClic] +1,[RecipientsClic]=[RecipientsClic]+%d where [Indice Suivi] = %d ", nbRecipientClic, idSuivi);
							sgbd.execSQL(requete);

							// CampClic counts each recipient once, like RecipientsClic, and only
							// for non-test campaigns.
							if (nbRecipientClic == 1 && routage != null && !routage.isCampagneTest()) {
								try {
									String nomTableDestinataire = routage.getNomTableDestinatairesCampagne();

									if (StringFct.isNotNullOrEmpty(nomTableDestinataire)) {

										if (sgbd == null) {
											LoggerAppli.log("sgbd == null");
										}
										if (nomTableDestinataire == null) {
											LoggerAppli.log("nomTableDestinataire == null");
										}

										sgbd.execSQLFormat("update [%s] set [CampClic] = [CampClic]+1 where [Indice Auto] = %d", new Object[]{nomTableDestinataire, idMail});
										setAuMoinsUneModifDestinataires(routage);
									}
								} catch (SQLException ex2) {
									LoggerAppli.log(ex2);
								}
							}

							try {
								// The detail NbLiensClic counts the distinct links this recipient
								// clicked. EntSuivisLiens.RecipientsClic counts the distinct
								// recipients of each link.
								requete = String.format("update [%s] set [NbLiensClic] = [NbLiensClic]+1,[UpdateDate]=%s,[Status]=0   where [Indice Email] = %d %s",
									nomTableDetStat, sgbd.convertSQLTxt(new Date()), idMail, routage.getFiltreIdSuiviAndSQL());
								sgbd.execSQL(requete);

								requete = String.format("update [EntSuivisLiens] set [RecipientsClic] = [RecipientsClic] +1 where [Indice Suivi Lien] = %d and [Indice Suivi]=%d", idLien, idSuivi);
								sgbd.execSQL(requete);
							} catch (SQLException ex) {
								LoggerAppli.log(ex);
							}
						}
					} else {
						try {
							// A repeated click on the same link only raises that pair's NbClic
							// here, and the shared totals below.
							sgbd.execSQLFormat("update [DetSuivisLiens] set [NbClic] = [NbClic]+1 where [Indice Suivi]=%d and [Indice Suivi Lien] = %d and [Indice Email]=%d",
								new Object[]{idSuivi, idLien, idMail});
						} catch (SQLException ex) {
							LoggerAppli.log(ex);
						}
					}
				}
				// This runs for both new and repeated clicks. A failure here is only logged, while
				// a failure of the final pair returns false.
				try {
					String requete = String.format("update [Ent_Suivis] set [NbClic] = [NbClic] +1 where [Indice Suivi] = %d ", idSuivi);
					sgbd.execSQL(requete);
				} catch (SQLException ex) {
					LoggerAppli.log(ex);
				}

				String requete = String.format("update [EntSuivisLiens] set [NbClic] = [NbClic] +1 where [Indice Suivi Lien] = %d and [Indice Suivi]=%d", idLien, idSuivi);
				// Like the read and unsubscribe updates, this one resets the detail row's Status
				// to 0.
				String requete1 = String.format("update [%s] set [NbClic] = [NbClic]+1,[UpdateDate]=%s,[Status]=0   where [Indice Email] = %d %s",
					nomTableDetStat, sgbd.convertSQLTxt(new Date()), idMail, routage.getFiltreIdSuiviAndSQL());

				sgbd.execSQLMultiple(requete, requete1);
				ret = true;
			} catch (SQLException ex) {
				LoggerAppli.log(ex);
			}
		}
		return ret;
	}

	/**
	 * Recherche un nombre encode dans la chaine
	 *
	 * @param chaine a analyser
	 * @param recherche chaine de recherche ou caractere de recherche
	 * @param valeur en entree la valeur par defaut de ce parametre, en sortie sa nouvelle valeur si trouvee
	 * @return true si la chaine de recherche contient effectivement un nombre, false si elle n'est pas trouvee ou ne comporte pas de nombre
	 */
	public boolean decodeInt(String chaine, String recherche, RefObject<Integer> valeur) {

		RefObject<String> valeurStr = new RefObject<String>(null);
		boolean ret = decodeStr(chaine, recherche, valeurStr);
		if (ret && StringFct.isNotNullOrEmpty(valeurStr.argvalue)) {

			// Only the leading digits are kept: "42abc" gives 42. With no leading digit, parsing
			// "" throws and is caught, and the method returns false with valeur unchanged. A sign
			// is not a digit, and more than ten digits overflow and also give false. An empty
			// value skips this block entirely, so the method returns true with valeur unchanged.
			int posFin = 0;
			for (char ch : valeurStr.argvalue.toCharArray()) {
				if (!Character.isDigit(ch)) {
					break;
				}
				posFin++;
			}
			try {
				valeur.argvalue = Integer.parseInt(valeurStr.argvalue.substring(0, posFin));
				ret = true;
			} catch (Exception ex) {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Recherche un parametre string dans la chaine avec un separateur de type =(recherchee)valeur&
	 *
	 * @param chaine a analyser
	 * @param recherche chaine de recherche
	 * @param valeur le resultat
	 * @return true si la chaine de recherche est effectivement trouvee, false sinon
	 */
	public boolean decodeStr(String chaine, String recherche, RefObject<String> valeur) {

		boolean ret = false;

		int posVar = chaine.indexOf(recherche);
		int lenRecherche = recherche.length();
		int posFin, lenChaine = chaine.length();

		// valeur is reset to "" even when the key is missing.
		valeur.argvalue = "";
		// posVar must be above 0, so a key at the very start of chaine counts as not found.
		if (posVar > 0) {
			// The value runs up to the next '&' or to the end of the string.
			for (posFin = posVar + lenRecherche; posFin < lenChaine && chaine.charAt(posFin) != '&'; posFin++) {
				;
			}
			valeur.argvalue = chaine.substring(posVar + lenRecherche, posFin);
			// A quoted-printable "=3D" leaves "3D" in front of the value. Example: "idMail=3D17"
			// matches the key "idMail=", and the value "3D17" becomes "17".
			if (valeur.argvalue.startsWith("3D")) {
				valeur.argvalue = valeur.argvalue.substring(2);
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Traite une liste de lignes de tracking. La ligne se termine par un \r\n .
	 *
	 * @throws java.sql.SQLException
	 * @throws java.io.IOException
	 */
	protected void flagTracking(String msg) throws SQLException, IOException {

		if (!StringFct.isNullOrEmpty(msg)) {

			// HTML line breaks are turned into CRLF so both separators split the same way.
			if (msg.contains("<br>")) {
				msg = msg.replace("<br>", "\r\n");
			}

			String[] contenu = msg.split("\r\n");
			// These holders are shared across all lines, so the routing and table name are looked
			// up again only when the campaign number changes between lines.
			RefObject<Routage> routage = new RefObject<Routage>(null);
			RefObject<String> nomTableDetStat = new RefObject<String>(null);   

			for (String ligne : contenu) {
				List<String> infos = StringFct.splitDoubleQuoteVirgule(ligne);

				// A line must split into exactly three quoted, comma-separated fields: info, user
				// agent and host. Other lines are logged and skipped. This path never writes a
				// feedback loop, because no tracking database is passed.
				if (infos.size() == 3) {
					String info = infos.get(0);   //Info
					String userAgent = infos.get(1);   //Browser    
					String host = infos.get(2);

					flagTracking(info, userAgent, host, routage, nomTableDetStat, false, null);
				} else {
					LoggerAppli.log("FlagTracking error :" + ligne);
				}
			}
		}
	}

	/**
	 *
	 * @param idMail
	 * @param idCampagne
	 * @param userAgent Info
	 * @param host
	 * @param trackingLectureOnly true s'il n'y a pas d'autres informations dans le tracking que le tracking de lecture
	 */
	private void flagUserAgent(Integer idMail, int idCampagne, String userAgent, String host, boolean trackingLectureOnly, String email, Routage routage, String nomTableDetStat) {

		if (idCampagne != -1 && idMail != null && !StringFct.isNullOrEmpty(userAgent) && routage != null && nomTableDetStat != null) {
			try {
				int typeComputer = EnumTypeComputer.getFromUserAgent(userAgent).getVal();
				String requete1, requete2 = null;

				// When the host is empty and the hit carries more than a read mark, only
				// ComputerType is written. Otherwise the client software is also detected from the
				// user agent, host and email.
				if (StringFct.isNullOrEmpty(host) && !trackingLectureOnly) {
					requete1 = String.format("update [%s] set [ComputerType]=%d where [Indice Email] = %d %s", nomTableDetStat, typeComputer, idMail, routage.getFiltreIdSuiviAndSQL());
				}
				else {
					EnumClientSoftware clientSoftware = EnumClientSoftware.getFromUserAgentAndHost(userAgent, host, email);

					requete1 = String.format("update [%s] set [ComputerType]=%d, [ClientSoftware]=%d  where [Indice Email] = %d %s", nomTableDetStat, typeComputer, clientSoftware.getVal(), idMail, routage.getFiltreIdSuiviAndSQL());
				}

				String nomTableDestinataire = routage.getNomTableDestinatairesCampagne();
				if (StringFct.isNotNullOrEmpty(nomTableDestinataire) && !routage.isCampagneTest()) {
					// Non-test campaigns with a recipients table also get ComputerType there.
					// Otherwise requete2 stays null.
					requete2 = String.format("update [%s] set [ComputerType] = %d where [Indice Auto] = %d %s", nomTableDestinataire, typeComputer, idMail, routage.getFiltreIdSuiviAndSQL());
				}

				sgbd.execSQLMultiple(requete1, requete2);

				setAuMoinsUneModifDestinataires(routage);

			} catch (SQLException ex) {
				LoggerAppli.log(ex);
			}

		}
	}

	private void setAuMoinsUneModifDestinataires(Routage routage) {
		// The flag is set only when the routing's recipients table is the one of the message
		// currently held in messageEnCoursStatic, so changes to other campaigns trigger no
		// recipients refresh.
		if (ParamsAppliM4UClient.messageEnCoursStatic != null &&
			ParamsAppliM4UClient.messageEnCoursStatic.getNomTableDestinataires(false).equals(routage.getNomTableDestinatairesCampagne())) {
			auMoinsUneModifDestinataire = true;
		}
	}

	/**
	 * Mise a jour de differentes informations d'affichage.
	 */
	public void majAff() {
		if (stockage != null) {

			// An unsubscribe also refreshes the in-progress campaigns and the matching red list or
			// lists. The Suivis refresh covers auMoinsUneModifSuivi, so that flag is cleared here
			// too.
			if (auMoinsUnDesabonnementGlobale || auMoinsUnDesabonnementDossier) {
				DmdInterProcess.dmdMajAffSuivis(true);
				auMoinsUneModifSuivi = false;

				DmdInterProcess.dmdMajAffCampagnesEnCours(false);
				if (auMoinsUnDesabonnementGlobale) {
					DmdInterProcess.dmdMajAffListeRouge(true);
					auMoinsUnDesabonnementGlobale = false;
				}

				if (auMoinsUnDesabonnementDossier) {
					DmdInterProcess.dmdMajAffListeRougeDossier(true);
					auMoinsUnDesabonnementDossier = false;
				}
			} else if (auMoinsUneModifSuivi) {
				DmdInterProcess.dmdMajAffSuivis(true);
				auMoinsUneModifSuivi = false;
			}
			// Each flag is cleared right after its request, so changes that arrive before the next
			// call are counted again.
			if (auMoinsUneModifHardBounce) {
				DmdInterProcess.dmdMajBounces(true);
				auMoinsUneModifHardBounce = false;
			}
			if (auMoinsUneModifDestinataire) {
				DmdInterProcess.dmdMajAffDestinataires(false);
				auMoinsUneModifDestinataire = false;
			}
		}
	}

	/**
	 * Retourne l'adresse email destinataire du mail en recherchant l'indice du mail dans la table d'index de la campagne
	 */
	public String rechercheMailAvecIdEmail(Integer idEmail, int idRoutage, String nomTableDetStat, Routage routage) {
		// Returns "" when an argument is null, when no detail row matches, or on an SQL error.
		String ret = "";
		try {
			if (nomTableDetStat != null && routage != null && idEmail != null) {
				String requete = String.format("select [Email] from [%s] where [Indice Email] = %d %s", nomTableDetStat, idEmail, routage.getFiltreIdSuiviAndSQL());

				ResultSet pQueryEnt = sgbd.ouvreQuery(requete);
				if (pQueryEnt.next()) {
					ret = pQueryEnt.getString("Email");
				}
				sgbd.fermeQuery(pQueryEnt);
			}
		} catch (SQLException ex) {
			LoggerAppli.log(ex);
		}
		return ret;
	}

	public ArrayList<InfoFlagTracking> flagTracking(String info, String userAgent, 
	String host,
		RefObject<Routage> routage, 
		RefObject<String> nomTableDetStat, boolean majFormat, SGBD sgbdSrvTracking) throws SQLException, IOException {
               
		// Collects feedback events (click, unsubscribe, read) for the caller. The list is empty
		// when nothing changed.
		ArrayList<InfoFlagTracking> infosFlagTracking = new ArrayList<>();

		RefObject<Integer> noSuivi = new RefObject(-1);
		RefObject<Integer> idMail = new RefObject(null);
		RefObject<Integer> idLien = new RefObject(-1);
		RefObject<Integer> cmd = new RefObject(-1);
		RefObject<String> dh = new RefObject("");
		RefObject<String> smsID = new RefObject("");
		RefObject<Integer> typeMsg = new RefObject(-1);
           
		String email = null;
            
		// Without "dh=" the line is ignored entirely.
		if (decodeStr(info, "dh=", dh)) {

			Date dateHeure = parseGMTToLocalTime(dh.argvalue);

			// The email branch needs both idMail= and suivi= to decode. Otherwise only the SMS
			// form is tried.
			if (decodeInt(info, "idMail=", idMail) && decodeInt(info, "suivi=", noSuivi)) {

				boolean flagTrackingLectureSeulement = false;

				// The routing is reloaded only when the campaign number differs from the cached
				// one.
				if (routage.argvalue == null || routage.argvalue.idRoutage.get() != noSuivi.argvalue) {

					routage.argvalue = stockage.getRoutageNoSQLExceptionOnInitVal(noSuivi.argvalue);
					if (routage.argvalue != null) {
						nomTableDetStat.argvalue = routage.argvalue.getNomTableDetStatCampagne(noSuivi.argvalue);
					}

					// A missing routing or table leaves the name null. The read, click,
					// unsubscribe and user-agent handlers then do nothing, while flagDetSuivi
					// derives its own table name from the routing.
					if (routage.argvalue == null || !sgbd.isTableExist(nomTableDetStat.argvalue)) {
						nomTableDetStat.argvalue = null;
					}
				}

				email = rechercheMailAvecIdEmail(idMail.argvalue, noSuivi.argvalue, nomTableDetStat.argvalue, routage.argvalue);

				boolean bounceTracking = false, unsubscribeTracking = false;
				boolean forwardDoneTracking = false;

				// Priority order: idLink=, then cmd=, then a forward link. Any other hit is
				// treated as read tracking only.
				if (decodeInt(info, "idLink=", idLien)) {

					if (flagLien(noSuivi.argvalue, idMail.argvalue, idLien.argvalue, dateHeure, email, routage.argvalue, nomTableDetStat.argvalue)) {
						infosFlagTracking.add(new InfoFlagTracking(idMail.argvalue, email, StatutEmailFeedbackURL.mailClicked));
						auMoinsUneModifSuivi = true;
					}
				} else if (decodeInt(info, "cmd=", cmd)) {
					// uns=1 marks a global unsubscribe as a complaint, which raises Complains, and
					// also skips the user-agent update. fbl= is decoded only when a tracking
					// database is given.
					RefObject<Integer> unsub = new RefObject(-1);
					decodeInt(info, "uns=", unsub);

					RefObject<Integer> feedBackLoop = new RefObject(-1);
					if (sgbdSrvTracking != null) {
						decodeInt(info, "fbl=", feedBackLoop);
					}        

					switch (cmd.argvalue) {
						// Desabonnement global 1
						case TypeCmdTracking.desabonnementGlobal:
							if (unsub.argvalue == 1) {
								unsubscribeTracking = true;
							}

							if (desabonnement(idMail.argvalue, noSuivi.argvalue, dateHeure, MailStatus.mailDesabonnementGlobal, routage.argvalue, nomTableDetStat.argvalue, unsubscribeTracking, feedBackLoop.argvalue == 1, sgbdSrvTracking)) {
								auMoinsUnDesabonnementGlobale = true;
								auMoinsUneModifSuivi = true;
                                                        
								infosFlagTracking.add(new InfoFlagTracking(idMail.argvalue, email, StatutEmailFeedbackURL.mailUnsubscribe));
							}
							break;
						// Desabonnement dossier 2
						case TypeCmdTracking.desabonnementDossier:
							// A folder unsubscribe never counts a complaint or a feedback-loop
							// entry.
							if (desabonnement(idMail.argvalue, noSuivi.argvalue, dateHeure, MailStatus.mailDesabonnementDossier, routage.argvalue, nomTableDetStat.argvalue, false, false, null)) {
								auMoinsUnDesabonnementDossier = true;
								auMoinsUneModifSuivi = true;
                                     
								infosFlagTracking.add(new InfoFlagTracking(idMail.argvalue, email, StatutEmailFeedbackURL.mailUnsubscribe));
							}
							break;
						// Bounce tracking 3
						case TypeCmdTracking.bounces:
							// Bounce hits skip the read mark and the user-agent update, even when
							// the bounce parameters are missing.
							bounceTracking = true;
							RefObject<String> emailBounce = new RefObject("");
							if (decodeStr(info, "email=", emailBounce) && decodeInt(info, "statut=", typeMsg)) {
								if (flagDetSuivi(idMail.argvalue, MailStatus.valueOf(typeMsg.argvalue), noSuivi.argvalue, routage.argvalue, emailBounce.argvalue)) {
									auMoinsUneModifSuivi = true;
								}
							}                                 
							break;

						case TypeCmdTracking.transfererAUnAmiEffectue:     // Envoyer un ami

							// Every forward command raises ForwardsDone, with no per-recipient
							// check.
							flagEnvoyerAUnAmiEffectue(noSuivi.argvalue);
							auMoinsUneModifSuivi = true;
							forwardDoneTracking = true;
							break;
						default:
							break;
					}
				} else if (info.contains("?link=forward&") || info.contains("?link=3Dforward&")) {
					// Forward-link hits, plain or quoted-printable encoded, change no counter and
					// skip the read mark.
					forwardDoneTracking = true;
				} else {
					flagTrackingLectureSeulement = true;
				}

				// Clicks, unsubscribes, unknown commands and plain hits all count as a read as
				// well.
				if (bounceTracking == false && forwardDoneTracking == false) {
					if (flagEmailLu(noSuivi.argvalue, idMail.argvalue, dateHeure, email, routage.argvalue, nomTableDetStat.argvalue)) {
						auMoinsUneModifSuivi = true;
						infosFlagTracking.add(new InfoFlagTracking(idMail.argvalue, email, StatutEmailFeedbackURL.mailRead));
					}

					// Mise a jour detail des caracteristiques (navigateur)
					if (!unsubscribeTracking) {
						flagUserAgent(idMail.argvalue, noSuivi.argvalue, userAgent, host, flagTrackingLectureSeulement, email, routage.argvalue, nomTableDetStat.argvalue);
					}
				}
			} else if (decodeStr(info, "smsID=", smsID)) { 

				RefObject<String> noTel = new RefObject("");
				RefObject<Integer> statut = new RefObject<>(null);
				RefObject<String> refClient = new RefObject("");
				if (decodeStr(info, "numero=", noTel) && decodeInt(info, "statut=", statut) && decodeStr(info, "refClient=", refClient)) {

					String[] tabRefClient = refClient.argvalue.split("-");
					if (tabRefClient.length == 2) {
						noSuivi.argvalue = MathFct.atoiAvecSuppressionEspaces(tabRefClient[1]);

						routage.argvalue = stockage.getRoutage(noSuivi.argvalue);
						if (routage.argvalue != null) {
							nomTableDetStat.argvalue = routage.argvalue.getNomTableDetStatCampagne(noSuivi.argvalue);
						}

						MailStatus mailStatut;

						// Codes 33 and 34 map to mailUndelivered and 35 to mailUtilisateurInconnu.
						// Every other code maps to Ok, which in flagDetSuivi only rewrites Status
						// and moves no counter.
						switch (statut.argvalue) {
							case 11:
								mailStatut = MailStatus.Ok;
								break;
							case 13:
								mailStatut = MailStatus.Ok;
								break;

							case 33:
							case 34:
								mailStatut = MailStatus.mailUndelivered;
								break;
							case 35:
								mailStatut = MailStatus.mailUtilisateurInconnu;
								break;

							default:
								mailStatut = MailStatus.Ok;
								break;                                            
						}

						if (sgbd.isTableExist(nomTableDetStat.argvalue)) {
							// The recipient is found by mobile number, and flagDetSuivi receives
							// an empty email, so the bounce store is given "".
							idMail.argvalue = rechercheIdEmailAvecNoTel(noTel.argvalue, nomTableDetStat.argvalue, routage.argvalue);                                               
							if (idMail.argvalue != null && routage.argvalue!=null && flagDetSuivi(idMail.argvalue, mailStatut, noSuivi.argvalue, routage.argvalue, "")) {
								auMoinsUneModifSuivi = true;
							}
						}

					}
				}
			}

		}
		return infosFlagTracking;
	}

	private void flagEnvoyerAUnAmiEffectue(int noSuivi) {

		try {
			// Adds one forward to the campaign's Ent_Suivis row. A failure is only logged.
			String requete = String.format("update [Ent_Suivis] set [ForwardsDone]=[ForwardsDone]+1 where [Indice Suivi] = %d ", noSuivi);
			sgbd.execSQL(requete);
		} catch (SQLException ex) {
			LoggerAppli.log(ex);
		}

	}
        
	private Integer rechercheIdEmailAvecNoTel(String noTel, String nomTableDetStat, Routage routage) {
		// Returns null when the table name or routing is null, or on an SQL error. Otherwise it
		// returns what sgbd.getInt gives for the matching MobilePhone row.
		Integer ret = null;
		try {
			if (nomTableDetStat != null && routage != null) {
				ret = sgbd.getInt(String.format("select [Indice Email] from [%s] where [MobilePhone] = %s %s", nomTableDetStat, sgbd.convertSQLTxt(noTel), routage.getFiltreIdSuiviAndSQL()));
			}
		} catch (SQLException ex) {
			LoggerAppli.log(ex);
		}
		return ret;
	}        
}
