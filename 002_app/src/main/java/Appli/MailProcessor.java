/*
 * Polls mail accounts in a background thread, sorts each received message into an unsubscribe,
 * bounce, absence, tracking or unknown status, and records the outcome in the database. run
 * reloads settings and campaigns on a countdown, builds a ConfiguredEntry for each account that
 * has a host and hands it to processAccount through the mailReader field. processAccount walks
 * every folder that holds messages, calls classifyMessage to fill ObjectHolder values with
 * reference numbers and an address, then dispatches on the status to the MailTracker and deletes
 * the message. run sets the tracker, the SGBD and mailReader before processAccount uses them, and
 * it flushes the tracker's pending writes once per poll.
 */
package Appli;

import syslog.LoggerAppli;

import Datas.EmailAccount;
import Datas.FollowUpRecord;
import Datas.MailStatus;
import Datas.ObjectHolder;
import Datas.Parameters;

import Stockage.ConnectionHolder;
import Stockage.SGBD;

import Utils.StoppableThread;
import Utils.StringUtil;
import Utils.TextBuffer;

import jakarta.mail.Address;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetHeaders;
import jakarta.mail.internet.MimeUtility;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.eclipse.angus.mail.dsn.DeliveryStatus;
import org.eclipse.angus.mail.dsn.MessageHeaders;

/**
 * This thread class runs in the background, it coordinates calls between:<br>
 * 1. {Stockage/ConnectionHolder} for database information<br>
 * 2. {Datas/Parameters} to know which accounts to watch for messages<br>
 * 3. {Appli/ConfiguredEntry} to read from the accounts<br>
 * 4. {Appli/MailTracker} to record the results in the database<br>
 */
public class MailProcessor extends StoppableThread {
	
	/**
	 * Replaced for each account in run before processAccount is called; processAccount,
	 * classifyMessage and processMessage all read from this same reader, so it must point at the
	 * account being processed.
	 */
	private ConfiguredEntry mailReader;
	/**
	 * Created once in run and shared by every account; its pending writes are flushed after each
	 * full poll, and processAccount sets its globalUnsubscribe, folderUnsubscribe and stateChanged
	 * flags.
	 */
	private MailTracker subscriptionHandler;
	/**
	 * Private session built from the holder given to the constructor; run opens it with connect
	 * and its finally block closes it.
	 */
	private final ConnectionHolder dbSession;
	/**
	 * Taken from dbSession only after connect in run, so the helper queries below depend on run
	 * having started.
	 */
	private SGBD database;
	
	public MailProcessor(ConnectionHolder holder) throws SQLException {
		// The connection itself is opened in run, not here.
		dbSession = new ConnectionHolder(holder, false);
	}

	/**
	 * Polls every account defined in the parameters until a stop is requested,
	 * and uses a {@link MailTracker} to update lists and subscription status.<br>
	 */
	@Override
	public void run() {
		// Failures during setup, or an interruption of a sleep, end the thread; the finally block
		// still flushes the event handler and closes the session.
		try {
			dbSession.connect();
			Parameters params = new Parameters(dbSession);
			subscriptionHandler = new MailTracker(dbSession);
			
			database=dbSession.getDbConnection();
			// Short pause before the first poll.
			sleep(3000);
			
			// Starting at 0 makes the first decrement reach -1, so the first loop pass polls at
			// once.
			int triggerCount = 0;
			
			while (!stopRequested) {
				try {
					//sleep period can vary based on local settings
					if (--triggerCount <= 0 && !stopRequested) {
						// Settings and campaigns are reloaded on every poll, so account changes
						// are picked up without restarting the thread.
						params.loadSettings(dbSession);
						params.loadCampaigns(dbSession,null);
						
						// When the event handler is disabled, the thread waits 30 s and leaves the
						// counter at or below zero, so the next pass tries to poll again right
						// away.
						if (dbSession.getEventHandler().isEnabled()) {
							// A closed connection skips the accounts but still resets the
							// countdown and flushes pending data below.
							if (!database.getConnection().isClosed()) {
								
								for (EmailAccount account : params.getAllCampaigns(dbSession).values()) {
									// Accounts without a host are not polled.
									if (StringUtil.isEmptyOrNull(account.host.get())) {
										continue;
									}
									// Stored in the field because processAccount and
									// classifyMessage read through mailReader rather than taking
									// it as a parameter.
									mailReader = new ConfiguredEntry(account);
									processAccount(account);
									// Extra disconnect in case processAccount left the reader
									// open.
									if (mailReader.isConnected()) {
										mailReader.disconnect();
									}
									if (stopRequested) {
										// A stop request ends the account loop; the outer while
										// then exits without waiting for the countdown.
										break;
									}
								}
							}
							
							// next poll after 120 cycles of 2 seconds
							triggerCount = 120;
							// With aspDatabase set, the countdown doubles to 240 passes, roughly
							// eight minutes between polls.
							if((boolean)dbSession.aspDatabase.get()) {
								triggerCount = triggerCount *2;
							}
							
							
							// The event handler is flushed first, then the tracker's buffered
							// database writes, so both are written once per poll rather than once
							// per message.
							dbSession.getEventHandler().flush();
							
							//clear pending data to write to database
							subscriptionHandler.flush();
						} else {
							sleep(30000);
						}
					}
					else {
						sleep(2000);
					}
				} catch (SQLException | MessagingException | GeneralSecurityException e) {
					LoggerAppli.log(e);
					// wait 30 seconds before retrying
					int pause = 30;
					// Pauses 30 s in 1 s steps, so a stop request is noticed within about a
					// second.
					while (!stopRequested && pause-- > 0) {
						sleep(1000);
					}
				}
			}
		} catch (IOException | InterruptedException | ClassNotFoundException | SQLException e) {
			LoggerAppli.log(e);
		}
		finally {
			// Guarded because getEventHandler can return null here, and the flush must not prevent
			// dbSession.close.
			if (dbSession.getEventHandler() != null) {
				dbSession.getEventHandler().flush();
			}
			dbSession.close();
		}
	}
	
	/**
	 * Reads and classifies every message in the folders of the given account
	 * and records the results with the {@link MailTracker}.<br>
	 */
	public void processAccount(EmailAccount account) {
		// Cached follow-up record and stats table name for the last suivi index seen. They are
		// reused while consecutive messages carry the same index, avoiding a getSuivi and
		// tableExists lookup for each message.
		FollowUpRecord followUp = null;
		int routageSuiviIndex = -1;
		String routageTableDetail = null;
		// Tracks the folder currently open, so the cleanup after the catch can close it if an
		// exception leaves the loop mid-folder.
		Folder folder = null;
		try {
			// When the connection fails, the account is logged and skipped; no folder is touched.
			if(mailReader.connect(6000)==true) {
				for (Folder mailFolder : mailReader.getFolders()) {
					// Folders that only hold subfolders are skipped.
					if ((mailFolder.getType() & Folder.HOLDS_MESSAGES
							) != 0) {
						if (stopRequested) {
							break;
						}
						// Opened read-write because every handled message is deleted below.
						mailFolder.open(Folder.READ_WRITE);
						folder = mailFolder;
						int nbMessage = mailReader.getMessageCount(mailFolder);
						if (nbMessage > 0) {
							LoggerAppli.log(account.returnPathEmail.get() + " folder " +  mailFolder.getFullName() + " nbMsg:" + nbMessage);
						}
						// Counting down from the highest number means a forced close and reopen
						// can only remove messages numbered at or above i, so the numbers still to
						// be visited keep their meaning.
						for (int i = nbMessage; i > 0 && !stopRequested; i--) {
							// close and reopen the folder once 200 messages have been handled
							boolean forceClose = (nbMessage - i) == 200;
							Message msg = mailReader.getMessage(mailFolder,i);
							// A null message skips classification but still reaches deleteMessage.
							if(msg!=null) {
								
								// Default -1 references and empty address; classifyMessage
								// overwrites them with whatever it finds.
								ObjectHolder routageHolder =new ObjectHolder(Integer.valueOf(-1));
								ObjectHolder suiviHolder = new ObjectHolder(Integer.valueOf(-1));
								ObjectHolder emailHolder = new ObjectHolder("");
								
								// Starts from the cached table name, so messages with the same
								// suivi index reuse it without a lookup.
								String tableDetailTxt=routageTableDetail;
								
								MailStatus status= classifyMessage(msg,suiviHolder,routageHolder,emailHolder);
								// Unreadable messages skip the follow-up lookup; the switch only
								// forces a folder close for them.
								if (status != MailStatus.mailIllisible) {
									// Reloads when nothing is cached or the index differs. A null
									// result leaves followUp null, so the next message queries
									// again even with the same index.
									if (followUp == null || ((Integer)suiviHolder.value).intValue() != routageSuiviIndex) {
										try {
											tableDetailTxt = null;
											followUp = dbSession.getSuivi(((Integer)suiviHolder.value).intValue());
											routageSuiviIndex = ((Integer)suiviHolder.value).intValue();
											if (followUp == null) {
												if (dbSession.getDatabaseName() != null) {
													LoggerAppli.log("lecturePopMailEtMajListeRouge: routage  " + suiviHolder.value +  " not found for database " + dbSession.getDatabaseName() + " email " + account.email.getTxt());
												}
											} else {
												// The table name is kept only if the table exists;
												// otherwise it becomes null and the recording calls
												// below receive a null table.
												tableDetailTxt = followUp.getStatsTableName(((Integer)suiviHolder.value).intValue());
												if (tableDetailTxt != null && !database.tableExists(tableDetailTxt)) {
													if (dbSession.getDatabaseName() != null) {
														LoggerAppli.log("lecturePopMailEtMajListeRouge: tableDetstat " + tableDetailTxt +  " not found for database" + dbSession.getDatabaseName()+ " email " + account.email.getTxt());
													}
													tableDetailTxt = null;
												}
											}
										} catch (SQLException e) {
											LoggerAppli.log(e);
										}
										// Cache updated even after an SQLException, in which case
										// it holds null.
										routageTableDetail = tableDetailTxt;
									}
								}
								switch (status) {
									case mailDesabonnementGlobal:
									case mailDesabonnementDossier:
									case mailDesabonnementGlobalUnsubscribe:
										// The same timestamp is used for the unsubscribe and the
										// matching read record.
										Date dateTemp = new Date();
										// The read record and the tracker flags are written only
										// when recordUnsubscribe returns true; the boolean
										// argument is true only for the list-u subject form.
										if (subscriptionHandler.recordUnsubscribe((Integer)routageHolder.value, ((Integer)suiviHolder.value).intValue(), dateTemp, status, followUp, tableDetailTxt, status == MailStatus.mailDesabonnementGlobalUnsubscribe, false, null)){
											subscriptionHandler.recordRead(((Integer)suiviHolder.value).intValue(),(Integer)routageHolder.value, dateTemp, (String)emailHolder.value, followUp, tableDetailTxt);
											if (status == MailStatus.mailDesabonnementGlobal || status == MailStatus.mailDesabonnementGlobalUnsubscribe) {
												subscriptionHandler.globalUnsubscribe=true;
											}
											else {
												subscriptionHandler.folderUnsubscribe=true;
											}
											
											if (status == MailStatus.mailDesabonnementGlobalUnsubscribe) {
												status = MailStatus.mailDesabonnementGlobal;
											}
										}
										
										break;
									// All hard and soft bounce statuses go through recordBounce;
									// stateChanged is set only when it reports a change.
									case mailUtilisateurInconnu:
									case mailHostInconnu:
									case mailRelayageInterdit:
									case mailBloquerParAntispam:
									case mailOverQuota:
									case mailUndelivered:
									case mailInactif:
										if (subscriptionHandler.recordBounce((Integer)routageHolder.value, status,
														((Integer)suiviHolder.value).intValue(), followUp, (String)emailHolder.value)) {
											subscriptionHandler.stateChanged=true;
										}
										break;
									case mailAbsence:
										if (subscriptionHandler.recordBounce((Integer)routageHolder.value, status,((Integer)suiviHolder.value).intValue(), followUp, (String)emailHolder.value)) {
											subscriptionHandler.stateChanged=true;
										}
										break;
									// Tracking messages are not bounces; their body is handed to
									// processMessage.
									case mailTracking:
										processMessage(msg);
										break;
									// Unknown messages are forwarded. With a known suivi and
									// follow-up record, the sender is the record's sender address
									// and the destination its reply address, falling back to that
									// sender.
									case inconnu:
										String objMailFrom = null;
										String emailDest = null;
										if (((Integer)suiviHolder.value).intValue() != -1 && followUp != null){
											if (!StringUtil.isEmptyOrNull((String)followUp.senderEmail.get())) {
												objMailFrom = (String)followUp.senderEmail.get();
											}
											if (!StringUtil.isEmptyOrNull((String)followUp.replyEmail.get())) {
												emailDest = (String)followUp.replyEmail.get();
											} else {
												emailDest = objMailFrom;
											}
										}
										// Without a sender from the follow-up record, the sender
										// becomes the first From address and the destination is
										// set only when a TO recipient matches the account's email
										// or return-path address after stripTags.
										if (objMailFrom == null) {

											// find our email address in the recipient list
											Address[] recipients = null;
											try {
												recipients = msg.getRecipients(Message.RecipientType.TO);
											} catch (MessagingException e) {
												LoggerAppli.log(e);
											}
											Address[] froms = null;
											try {
												froms = msg.getFrom();
											} catch (AddressException e) {
												LoggerAppli.log(e);
												
											}
											
											if (froms != null && froms.length > 0) {
												objMailFrom = msg.getFrom()[0].toString();
											}
											
											if (recipients != null && recipients.length > 0) {
												for (Address recipient : recipients) {
													if (Referential.WebUtils.stripTags(recipient.toString()).equals(Referential.WebUtils.stripTags(account.email.get()))
													|| Referential.WebUtils.stripTags(recipient.toString()).equals(Referential.WebUtils.stripTags(account.returnPathEmail.get()))) {
														// Keeps the From sender when present, else the
														// account email, then the return-path address if
														// that is empty too; destination is the account
														// reply address, else the account email.
														objMailFrom = StringUtil.isEmptyOrNull(objMailFrom) ? account.email.get() : (objMailFrom == null ? account.returnPathEmail.get() : objMailFrom);
														if (StringUtil.isEmptyOrNull(objMailFrom)) {
															objMailFrom = account.returnPathEmail.get();
														}
														emailDest = account.replyEmail.get();
														if (StringUtil.isEmptyOrNull(emailDest)) {
															emailDest = account.email.get();
														}
														break;
													}
												}
												// No TO recipient matched the account, so the
												// message is not forwarded.
												if (emailDest == null) {
													LoggerAppli.log("tachePopCompteEmailM4u , emailTo = null for message " + msg.toString());
												}
											}
										}
										// Forwarding needs a destination; the sender may still be
										// null here.
										if (emailDest != null) {
											subscriptionHandler.forwardMessage(objMailFrom, emailDest, msg);
										}
										break;
									// Unreadable messages force a close and reopen of the folder
									// after deletion; the case falls through to default.
									case mailIllisible:
										forceClose=true;
									default:
										break;
								}
							}
							// Every fetched message is deleted after handling, whatever its
							// status, including forwarded and unreadable ones.
							mailReader.deleteMessage(msg);
							if (forceClose) {
								// Closing with expunge removes the messages deleted so far;
								// reopening lets the loop continue with the lower numbers.
								mailFolder.close(true);
								mailFolder.open(Folder.READ_WRITE);
							}
						}
						// End of folder: expunge, then clear folder so the cleanup below does not
						// close it a second time.
						mailFolder.close(true);
						folder = null;
					}
				} 
				mailReader.disconnect();
			} else {
				LoggerAppli.log("Connection pop/imap impossible sur " + account.email.get());
			}
		}
		catch (Exception e) {
			LoggerAppli.log(e);
		}
		// Closes a folder left open by an exception; errors here are only logged.
		if (folder != null) {
			try {
				folder.close(true);
			} catch (MessagingException e) {
				LoggerAppli.log(e);
			}
		}
		if (mailReader.isConnected()) {
			mailReader.disconnect();
		}
	}
	
	/**
	 * Determines the bounce or unsubscribe type of a received message from its subject,
	 * its body and its delivery status.<br>
	 * @param message is the received message
	 * @param routageRefHolder receives the routage reference found, or -1
	 * @param suiviRefHolder receives the suivi reference found, or -1
	 * @param emailHolder receives the destination email address if it could be determined
	 * @return The status is the discovered message type.
	 */
	private MailStatus classifyMessage(Message message, ObjectHolder routageRefHolder,  ObjectHolder suiviRefHolder, ObjectHolder emailHolder) {
		// Remains empty unless the body is read, in which case the later list-unsubscribe search
		// at the end sees nothing.
		String text = "";
		String mailFrom = null;
		String emailFrom = "";
		// Filled by getTextContent with the message headers, the X headers, the delivery status
		// and an inner message, each possibly null.
		ObjectHolder headerHolder = new ObjectHolder(null);
		ObjectHolder headerXHolder =new ObjectHolder(null);
		ObjectHolder dsnHolder = new ObjectHolder(null);
		ObjectHolder multiPart = new ObjectHolder(null);
		MailStatus status = MailStatus.inconnu;
		// CR or LF or TAB
		String searchFmt = "\r\t\n";
		// CR or LF or TAB or blanc char
		String searchFmtSpace = searchFmt + " ";

		int index = -1;
		String subject = null;
		// The subject is decoded and lower-cased, so every subject pattern below is written in
		// lower case. A decoding failure keeps the raw subject lower-cased; a messaging error
		// gives an empty subject.
		try {
			subject = message.getSubject();
			if (subject != null) {
				subject = MimeUtility.decodeText(subject).toLowerCase();
			} else {
				subject ="";
			}
		} catch (MessagingException e) {
			subject = "";
		} catch (UnsupportedEncodingException e) {
			subject = subject == null ? "" : subject.toLowerCase();
		}
		TextBuffer textBuffer = null;
		// Subject commands are tried in this order: "list ", "list-d ", "list-u ", each also in
		// its %20-encoded form. "list-d " and "list-u " do not contain "list " because a hyphen
		// follows, so the three stay distinct.
		int i = this.findIndexOfAny(subject, 0, "list ");
		if (i == -1 ) {
			i = this.findIndexOfAny(subject, 0, "list%20");
		}
		// A break out of this labelled block skips the remaining subject and body tests and goes
		// straight to the reference and address lookups after it.
		classification: {
			if (i != -1) {
				status = MailStatus.mailDesabonnementGlobal;
				// recherche de short de type Indice Suivi:Indice Routage
				if (StringUtil.countChar(subject, ':') == 2) {
					suiviRefHolder.value = subscriptionHandler.parseTrailingId(subject);
					// le short
					String subjectPart = subject.substring(0,subject.lastIndexOf(":"));

					routageRefHolder.value = subscriptionHandler.parseTrailingId(subjectPart);
				}
				// Without a suivi reference, the trailing number of the whole subject is tried as
				// the routage reference instead.
				if (((Integer)suiviRefHolder.value).intValue() == -1) {
					i = 0;
					routageRefHolder.value = subscriptionHandler.parseTrailingId(subject);
				}
			} else {
				i = this.findIndexOfAny(subject, 0, "list-d ");
				if (i==-1) {
					i = this.findIndexOfAny(subject, 0, "list-d%20");
				}
				if(i!=-1) {
					status = MailStatus.mailDesabonnementDossier;
					// recherche de short de type Indice Suivi:Indice Routage
					if (StringUtil.countChar(subject, ':') == 2) {
						suiviRefHolder.value = subscriptionHandler.parseTrailingId(subject);
						// le short
						String subjectPart = subject.substring(0,subject.lastIndexOf(":"));

						routageRefHolder.value = subscriptionHandler.parseTrailingId(subjectPart);
					}

					if (((Integer)suiviRefHolder.value).intValue() == -1) {
						// The list-d form also tries to take an address from the subject, starting
						// at the command position.
						emailFrom = subscriptionHandler.extractEmail(subject, i);
						i = 0;
						routageRefHolder.value = subscriptionHandler.parseTrailingId(subject);
					}
				}
				else {
					i = this.findIndexOfAny(subject, 0, "list-u ");
					if (i==-1) {
						i = this.findIndexOfAny(subject, 0, "list-u%20");
					}
					if(i!=-1) {
						status = MailStatus.mailDesabonnementGlobalUnsubscribe;
						// recherche de short de type Indice Suivi:Indice Routage
						if (StringUtil.countChar(subject, ':') == 2) {
							suiviRefHolder.value = subscriptionHandler.parseTrailingId(subject);
							// le short
							String subjectPart = subject.substring(0,subject.lastIndexOf(":"));

							routageRefHolder.value = subscriptionHandler.parseTrailingId(subjectPart);
						}

						if (((Integer)suiviRefHolder.value).intValue() == -1) {
							emailFrom = subscriptionHandler.extractEmail(subject, i);
							i = 0;
							routageRefHolder.value = subscriptionHandler.parseTrailingId(subject);
						}
					}
					else if (status == MailStatus.inconnu
							&& subject.contains("tracking mailforyou")) {
						status = MailStatus.mailTracking;
					} else {
						// Recherche le body du messages {head et body}
						String textTemp = null;
						try {
							ObjectHolder mailFromH = new ObjectHolder(null);
							textTemp = mailReader.getTextContent(message, dsnHolder,headerHolder,headerXHolder, multiPart,mailFromH);
							mailFrom=(String)mailFromH.value;
						} catch (IOException | MessagingException | ClassCastException e) {
							LoggerAppli.log(e);
							status = MailStatus.mailIllisible;
							textTemp = null;
						}
						// A single blank keeps toLowerCase and TextBuffer working when the body is
						// missing or empty.
						if (StringUtil.isEmptyOrNull(textTemp)) {
							textTemp = " ";
						}
						
						try {
							// The List-Unsubscribe header is looked for in the inner message
							// first, then in the X headers, then in the main headers, each only
							// while no routage reference has been found; the inner message also
							// supplies the suivi reference.
							if(((Integer)routageRefHolder.value).intValue() == -1 && multiPart.value != null ) {
								routageRefHolder.value = listUnsubscribeIndex((Message)multiPart.value);
								if(((Integer)routageRefHolder.value).intValue() != -1) {
									suiviRefHolder.value = listUnsubscribeLowerIndex((Message)multiPart.value);
								}
							}
							if(((Integer)routageRefHolder.value).intValue()== -1 && headerXHolder.value != null ) {
								String [] headValue = ((MessageHeaders)headerXHolder.value).getHeader("List-Unsubscribe");
								if(headValue!=null) {
									routageRefHolder.value = subscriptionHandler.parseRemoveId(StringUtil.concat(headValue));
								}	
							}
							
							if(((Integer)routageRefHolder.value).intValue()== -1 && headerHolder.value != null ) {
								String [] headValue = ((MessageHeaders)headerHolder.value).getHeader("List-Unsubscribe");
								if(headValue!=null) {
									routageRefHolder.value = subscriptionHandler.parseRemoveId(StringUtil.concat(headValue));
								}	
							}
						} catch (MessagingException e) {
							// the List-Unsubscribe headers are optional
						}
						
						text = textTemp.toLowerCase();

						textBuffer = new TextBuffer(text);
					
						// Cas ou le mail contient un DSN
						if (dsnHolder.value != null) {
							// Delivery status notification: the recipient address comes from its
							// message-level fields, and the Status and Diagnostic-Code fields
							// decide the bounce type.
							InternetHeaders internetHeaders = null;
							internetHeaders = ((DeliveryStatus)dsnHolder.value).getMessageDSN();
							if (((Integer)suiviRefHolder.value).intValue() == -1 && StringUtil.isEmptyOrNull(emailFrom)) {
								emailFrom = extractRecipient(internetHeaders);
							}
							// cas non traitee
							if (((Integer)suiviRefHolder.value).intValue() == -1 && StringUtil.isEmptyOrNull(emailFrom) || internetHeaders == null) {
								
								if (((DeliveryStatus)dsnHolder.value).getRecipientDSNCount()> 0) {
									// on convertit le 1er
									for (i= 0;i < ((DeliveryStatus)dsnHolder.value).getRecipientDSNCount(); i++) {
										// recherche de Orig-Email
										internetHeaders = ((DeliveryStatus)dsnHolder.value).getRecipientDSN(i);
										emailFrom = extractRecipient(internetHeaders);
										if (StringUtil.isNotEmpty(emailFrom)) {
											break;
										}
									}
									
								}
							}
							if (internetHeaders != null) {
								String[] statusCode = internetHeaders.getHeader("Status");
								if (statusCode != null) {
									
									TextBuffer buffer = new TextBuffer(statusCode);
									buffer.toLowerCase2();
									
									// mailUndelivered
									if (buffer.findAny(0, "", "5.0.0", "5.3.0","5.3.5","5.5.0","5.7.1", "4.4.2") >= 0) {
										status = MailStatus.mailUndelivered;
										// mailInactif
									}else 
									if (buffer.findAny(0, "", new String[]{ "5.2.1" }) >= 0) {
										status = MailStatus.mailInactif;
										// mailUtilisateurInconnu
									} else if (buffer.findAny(0, "", new String[]{"5.1.1", "5.1.2" }) >= 0) {
										status = MailStatus.mailUtilisateurInconnu;
										// mailOverQuota
									} else if (buffer.findAny(0, "", new String[]{ "5.2.2", "4.2.2" }) >= 0) {
										status = MailStatus.mailOverQuota;
									}
								}
								// Diagnostic-Code is read when Status gave no specific type, or
								// gave mailUndelivered, or no suivi reference is known.
								if (status == MailStatus.inconnu || status == MailStatus.mailUndelivered || ((Integer)suiviRefHolder.value).intValue() == -1) {
									// traitement par mot-clef
									// Pas de code de retour documente

									statusCode = internetHeaders.getHeader("Diagnostic-Code");
									if (statusCode != null) {
						
										TextBuffer buffer = new TextBuffer(statusCode);
										buffer.toLowerCase2();
										// The keyword tests only refine an unknown or generic
										// undelivered status; with a specific status already set,
										// the field is used just to find an address.
										if (status == MailStatus.inconnu || status == MailStatus.mailUndelivered) {
											// mailHostInconnu
											if (buffer.findAny(0, " \r\n", new String[]{"host not found"}) >=0) {
												status = MailStatus.mailHostInconnu;
												// mailOverQuota
											} else if (buffer.findAny(0, "", " quota", "x-unix; 73", " overquota") >= 0) {
												status = MailStatus.mailOverQuota;
												// mailInactif
											} else if (buffer.findAny(0, " \r\n", "550 requested action not taken: mailbox unavailable",
															"inactive mailbox", "account has been disabled",
															"mail du destinataire est archivee") >= 0) {
												status = MailStatus.mailInactif;
												// mailBloquerParAntispam
											} else if (buffer.findAny(0, " \r\n", "blacklisted", "spam detected",
															"rejected for policy reasons","rejected by policy", "ips blocked",
															"blocked for spamming", "ip address has been blocked",
															"blocked using blocklist", "denied by policy", "rejected as spam",
															"blocked using") >= 0) {
												status = MailStatus.mailBloquerParAntispam;
												// mailUtilisateurInconnu
											} else if (buffer.findAny(0, " \r\n", "recipient unknown", "no mailbox here by that name",
															"unknown user account", "no such user", "no such recipient",
															"user unknown", "invalid recipient",
															"mailbox not found","invalid address", "5.1.1",
															"there is no mailbox for","not a known user","doesn't have a yahoo.","550 addresses failed") >= 0) {
												status = MailStatus.mailUtilisateurInconnu;
												// mailUndelivered
											} else if (buffer.findAny(0, " \r\n", "too many errors from your ip", "mailbox unavailable",
															"address rejected","delivery temporarily suspende") >= 0) {
												// abouti a un bounce definitif donc mailUndelivered
												status = MailStatus.mailUndelivered;
											}
											
										}
										// The address is taken from the first Diagnostic-Code line
										// only.
										if (((Integer)suiviRefHolder.value).intValue() == -1 && StringUtil.isEmptyOrNull(emailFrom))
											emailFrom = subscriptionHandler.extractEmail(statusCode[0], 0);

									}
								}
							}
							// a definite status from the DSN skips the subject analysis
							if (status != MailStatus.mailUndelivered && status != MailStatus.inconnu) {
								// mailUndelivered and inconnu fall through, so the subject tests
								// below can still replace them.
								break classification;
							}
						}
						// Subject keyword chain: the first test that matches sets the status, so
						// the order decides between overlapping phrases.
						index = this.findIndexOfAny(subject, 0, "bulk email filter");
						
						if (index != -1) {
							status = MailStatus.mailBloquerParAntispam;
						} else {
							index=this.findIndexOfAny(subject, 0, "mailbox over the quota");
							if (index != -1) {
								status = MailStatus.mailOverQuota;
							} else {
								index = this.findIndexOfAny(subject, 0, "out of office", "absence ");
								if (index != -1) {
									status = MailStatus.mailAbsence;
								} else {
									index=this.findIndexOfAny(subject, 0, "user unknown");
									if (index != -1) {
										status = MailStatus.mailUtilisateurInconnu;
									} else {
										index= this.findIndexOfAny(subject, 0, "unable to deliver", "undeliver", "failure",
														"non_remis", "echec", "\u00e9chec", "returned",
														"deamon", "delivery failed", "non remis",
														"could not be delivered", "delivery status"," not delivered");
										
										// A generic failure subject gives mailWarningTemporaire
										// when it says "delivery status" and mailUndelivered
										// otherwise; the body is then searched for a more specific
										// reason. Body patterns are written without spaces and
										// searched with searchFmtSpace, unlike the Diagnostic-Code
										// patterns.
										if (index != -1) {
											index= this.findIndexOfAny(subject, 0, "delivery status");

											if (index != -1) {
												status = MailStatus.mailWarningTemporaire;
											} else {
												status = MailStatus.mailUndelivered;
											}

											// a match in the body is final
											index = textBuffer.findAny(0, searchFmtSpace, new String[]{"recipientunknown", "nomailboxherebythatname",
															"unknownuseraccount", "userdoesn'thave", "nosuchuser",
															"userunknown", "userisunknown", "invalidrecipient", "#5.1.1", "mailboxnotfound",
															"status:5.1.1", "550-5.1.1", "5505.1.1", "5.1.1unknow", "recipientnameisnotrecognized" });
											// A specific reason in the body ends the
											// classification; the tests run in a fixed order, from
											// unknown user to unknown host.
											if (index != -1) {
												status = MailStatus.mailUtilisateurInconnu;
												break classification;
											} else {
												index= textBuffer.findAny(0, searchFmtSpace, new String[]{"said:552", "quotadepasse", "overquota", "#5.2.2", "mailboxisfull"});
									
												if (index != -1) {
													status = MailStatus.mailOverQuota;
													break classification;
												} else {
													index= textBuffer.findAny(0, searchFmtSpace, new String[]{"unabletorelay", "relayingdenied", "can'trelaymail"});
													if (index != -1) {
														status = MailStatus.mailRelayageInterdit;
														break classification;
													} else {
														index= textBuffer.findAny(0, searchFmtSpace, new String[]{"550requestedactionnottaken:mailboxunavailable",
																		"inactivemailbox", "accounthasbeendisabled",
																		"maildudestinataireestarchivee"});
														if (index != -1) {
															status = MailStatus.mailInactif;
															break classification;
														} else {
															index = textBuffer.findAny(0, searchFmtSpace, new String[]{"blockedusing", "blacklisted", "spamdetected",
																			"rejectedforpolicyreasons", "ipisblocked",
																			"rejectedasspam", "identifiedasspam"});
															if (index != -1) {
																status = MailStatus.mailBloquerParAntispam;
																break classification;
															} else {
																index= textBuffer.findAny(0, searchFmtSpace, new String[]{"hostnotfound", "associatedwithhostname",
																				"nameserviceerror","nameorservicenotknown"});
																if (index != -1) {
																	status = MailStatus.mailHostInconnu;
																	break classification;
																}
																
															}
														}
													}
												}
											}
										}
						
										// Reached when no body pattern matched, or when the
										// subject held no failure phrase. "mail delayed" then sets
										// a temporary warning, even over mailUndelivered.
										index= this.findIndexOfAny(subject, 0, "mail delayed");
										if (index != -1) {
											status = MailStatus.mailWarningTemporaire;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// For a classified message with no address found yet, the sender value returned by
		// getTextContent is searched, with a start offset derived from the last match position.
		if (status != MailStatus.inconnu
				&& StringUtil.isEmptyOrNull(emailFrom)
				&& StringUtil.isNotEmpty(mailFrom)
				) {
			if (((Integer)suiviRefHolder.value).intValue() == -1) {
				emailFrom = subscriptionHandler.extractEmail(mailFrom, index-200);
				if (StringUtil.isEmptyOrNull(emailFrom) && textBuffer != null) {
					// Second try: find "to: " in the body, then search from there for "to: ",
					// "copy of the message" or "your message", and use that position as the offset
					// into the sender value.
					i = textBuffer.findAny(0, searchFmt, new String[]{"to: "});
					int startIndex;

					if (i != -1) {
						startIndex = i;
					} else {
						startIndex = 0;
					}
					index = textBuffer.findAny(startIndex, searchFmt, new String[]{"to: ", "copy of the message", "your message"});
					i = index;
					emailFrom = subscriptionHandler.extractEmail(mailFrom, i);
				}
			}
		}
		
		// Last-chance routage reference for classified non-tracking messages: a list-unsubscribe
		// mention in the body, then the recent statistics tables using the suivi value, then a
		// lookup by address.
		if (((Integer)routageRefHolder.value).intValue() == -1
				&& status != MailStatus.mailTracking
				&& status != MailStatus.inconnu
				) {
			index = text.indexOf("list-unsubscribe");
			if (index != -1) {
				routageRefHolder.value = subscriptionHandler.parseRemoveId(text.substring(index));
				if (((Integer)suiviRefHolder.value).intValue() == -1) {
					String subsString = text.substring(index);
					suiviRefHolder.value = subscriptionHandler.parseMailId(subsString);
				}
			}
			if ((((Integer)routageRefHolder.value).intValue() == -1)) {
				if ((((Integer)suiviRefHolder.value).intValue() != -1)) {
					routageRefHolder.value = findRecentIndex((Integer)suiviRefHolder.value);	
				} else if (!StringUtil.isEmptyOrNull(emailFrom)) {
					routageRefHolder.value = subscriptionHandler.findTrackingId(emailFrom);
				}
			}
		}
	
		// With an address and a routage reference but no suivi reference, the suivi value is
		// looked up in the statistics table.
		if (((Integer)suiviRefHolder.value).intValue() == -1
				&& !StringUtil.isEmptyOrNull(emailFrom)
				&& (((Integer)routageRefHolder.value).intValue() != -1)) {
			suiviRefHolder.value = findEmailIndex(emailFrom, ((Integer)routageRefHolder.value).intValue());
		}
		// With both references but no address, the address is read from the statistics table;
		// otherwise emailHolder gets emailFrom, which may be empty or null.
		if (StringUtil.isEmptyOrNull(emailFrom)
				&& ((Integer)suiviRefHolder.value).intValue() != -1
				&& (((Integer)routageRefHolder.value).intValue() != -1)
				) {
			FollowUpRecord followUp = null;
			String tableDetailTxt = null;
			followUp = dbSession.getSuivi(((Integer)routageRefHolder.value).intValue());
			if (followUp != null) {
				tableDetailTxt = followUp.getStatsTableName(((Integer)routageRefHolder.value).intValue());
				if (database.tableExists(tableDetailTxt)) {
					emailHolder.value=subscriptionHandler.extractParam((Integer)suiviRefHolder.value, ((Integer)routageRefHolder.value).intValue(), tableDetailTxt, followUp);
				}
			}
		} else {
			emailHolder.value = emailFrom;
		}
		
		return status;
	}
	
	
	/**
	 * Reads the body of a tracking message and hands the text to the tracker; the header and
	 * delivery-status holders are not used. Errors are only logged, and the caller still deletes
	 * the message.
	 */
	public void processMessage(Message message) {
		
		try {
			ObjectHolder headerHolder = new ObjectHolder(null);
			ObjectHolder headerXHolder =new ObjectHolder(null);
			ObjectHolder dsnHolder = new ObjectHolder(null);
			ObjectHolder multiPart = new ObjectHolder(null);
			ObjectHolder mailFromHolder = new ObjectHolder(null);
			String text = mailReader.getTextContent(message, dsnHolder,headerHolder,headerXHolder,multiPart, mailFromHolder);
			subscriptionHandler.processFlagTracking(text);
		} catch (SQLException | IOException | MessagingException e) {
			LoggerAppli.log(e);
		}
	}
	
	/**
	 * Returns the position of the first pattern, in argument order, that occurs at or after from,
	 * not the earliest position. For "absence out of office" with "out of office" and "absence "
	 * it returns 8, not 0. Returns -1 when nothing matches or no pattern is given.
	 */
	private int findIndexOfAny( String str, int from, String... args) {
		int i = -1;
		for(String arg :args) {
			i=str.indexOf(arg, from);
			
			if(i!=-1) {
				
				break;
			}
		}
		return i;
	}

	/**
	 * This method queries the {@link #database} to retrieve the email
	 * @param email the address being matched
	 * @param routageSuiviIndex the information about the campaign to look in
	 * @return the integer or -1 if no value found
	 */
	private Integer findEmailIndex(String email, int routageSuiviIndex) {
		// Looks up the follow-up record and its statistics table, then returns the "Indice Email"
		// of the first row whose Email equals the quoted address, restricted by the record's suivi
		// clause. Returns -1 when the record, the table or a matching row is missing, or on an SQL
		// error.
		int index = -1;
		FollowUpRecord followUp = null;
		String tableDetailTxt = null;
		try {
			followUp = dbSession.getSuivi(routageSuiviIndex);
			if (followUp != null) {
				tableDetailTxt = followUp.getStatsTableName(routageSuiviIndex);
				if (database.tableExists(tableDetailTxt)) {
					String query = String.format("select * from [%s] where [Email] = %s %s",
							tableDetailTxt, database.quote(email), followUp.getAndSuiviClause());
					ResultSet rs = database.runQuery(query);
					if (rs.next()) {
						index = rs.getInt("Indice Email");
					}
					database.closeResultSet(rs);
				}
			}
		} catch (SQLException e) {
			LoggerAppli.log(e);
		}
		return index;
	}
	/**
	 * This method searches the statistics tables of the last 20 suivi counters for the given email index
	 * @param routageIndex the email index to look for
	 * @return the most recent suivi index whose table contains it, or -1
	 */
	private Integer findRecentIndex(Integer routageIndex) {
		// Scans suivi indices from the current Compteurs value down through up to 20 values, never
		// below 0, and returns the first whose statistics table has a row with this "Indice
		// Email". With 105 it checks 105 to 86; with 10 it checks 10 to 0.
		Integer index = -1;
		if (routageIndex.intValue() != -1) {
			try {
				Integer suiviMax = database.queryInteger("select [Indice Suivi] from [Compteurs]");
				if (suiviMax != null) {
					for (int i = suiviMax.intValue(); i > suiviMax.intValue() - 20 && i >= 0 ; i--) {
						FollowUpRecord followUp = null;
						String tableDetailTxt = null;
						followUp = dbSession.getSuivi(i);
						if (followUp != null) {
							tableDetailTxt = followUp.getStatsTableName(i);
							if (database.tableExists(tableDetailTxt)) {
								String query = String.format("select * from [%s] where [Indice Email] = %d %s",
										tableDetailTxt, routageIndex, followUp.getAndSuiviClause());
								if (database.countQueryRows(query) > 0) {
									index = i;
									break;
								}
							}
						}
					}
				}
			} catch (SQLException e) {
				LoggerAppli.log(e);
			}
		}
		return index;
	}
	
	/**
	 * Parses the first List-Unsubscribe value with parseRemoveId; a parse or header error is
	 * logged and gives -1.
	 */
	private int listUnsubscribeIndex(Message message) {
		int routageIndex=-1;
		try {
			String[] header = message.getHeader("List-Unsubscribe");
			if (header != null) {
				String mailId = header[0];
				routageIndex= subscriptionHandler.parseRemoveId(mailId);
			}
		} catch ( NumberFormatException | MessagingException e) {
			LoggerAppli.log(e);
		}
		return routageIndex;
	}
	
	/**
	 * Same header as listUnsubscribeIndex, lower-cased and parsed with parseMailId for the suivi
	 * reference; errors give -1.
	 */
	private int listUnsubscribeLowerIndex(Message message) {
		int suiviIndex=-1;
		try {
			String[] header = message.getHeader("List-Unsubscribe");
			if (header != null) {
				String mailId = header[0];
				suiviIndex=subscriptionHandler.parseMailId(mailId.toLowerCase());
			}
		} catch ( NumberFormatException | MessagingException e) {
			LoggerAppli.log(e);
		}
		return suiviIndex;
	}

	/**
	 * Prefers Original-Recipient over Final-Recipient, joins all values of the chosen field and
	 * extracts an address from offset 0. Returns null when the fields are null or neither field is
	 * present.
	 */
	private String extractRecipient(InternetHeaders internetHeaders) {
		// recherche de Orig-Email
		String emailFrom = null;
		if (internetHeaders != null) {
			String[] statusCode = internetHeaders.getHeader("Original-Recipient");
			if (statusCode == null) {
				statusCode = internetHeaders.getHeader("Final-Recipient");
			}
			if (statusCode != null) {
				emailFrom = subscriptionHandler.extractEmail(StringUtil.concat(statusCode), 0);
			}
		}
		return emailFrom;
	}
	
}
