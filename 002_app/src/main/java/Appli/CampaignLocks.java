/*
 * Keeps shared database locks so that one session at a time can edit a message, edit its
 * recipients or run a shared job. Per-message locks write this session's id into a column of the
 * message's row in Messages. That update only succeeds while the column is empty or NULL. Job
 * locks do the same on the Locks table and also stamp the time. The instance remembers which
 * message it holds and whether it holds the recipients, so each lock and unlock for a message or
 * its recipients must go through the same instance. Outside the M4UENT edition the lock and unlock
 * helpers report success without touching the database.
 */
package Appli;

import Datas.Edition;
import Datas.LockRecord;
import Datas.Message2;
import Datas.Parameters;

import Stockage.ConnectionHolder;

import IHM.MessageDialog;

import Langues.Trd;
import syslog.LoggerAppli;
import app.util.StringUtil;

import java.awt.Component;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

/**
 * Verrous des campagnes et des traitements partagés en base
 *
 */
public class CampaignLocks {

	/**
	 * Set by lockDestinations and cleared by unlockDestinations. While it is true, a second
	 * lockDestinations call returns false instead of locking again.
	 */
	private boolean destLocked;
	private boolean sendLocked;

	private final String lockEditMsgColumn = "VerrouEditMsg";
	private final String lockSendMsgColumn = "VerrouSendMsg";
	private final String lockEditDestColumn = "VerrouEditDest";
	/**
	 * Column of Locks that holds the owning session for the campaign-state job. Its paired date
	 * column is what releaseExpiredLock measures the lock's age from.
	 */
	private final String campaignStateLock = "UpdateCampaignState";
	private final String campaignStateDateColumn = "DTUpdateCampaignState";
	public final String popEmailLock = "PopEmail";
	public final String popEmailDateColumn = "DTPopEmail";
	public final String trackingLock = "GetTracking";
	public final String trackingDateColumn = "DTGetTracking";

	/**
	 * Identity written into every lock column this instance takes. Unlocks only clear columns
	 * whose value equals it, so another session's lock is left alone.
	 */
	private final String sessionId;
	private JFrame parentFrame;

	private final ConnectionHolder database;

	/**
	 * Id of the message whose edit lock this instance holds, or null when it holds none.
	 */
	Integer lockedMessageId;

	public CampaignLocks(ConnectionHolder database) {
		this.database = database;
		lockedMessageId = null;
		destLocked = false;
		sendLocked = false;
		sessionId = Parameters.getIdWithSuffix();
	}

	public void setParentFrame(JFrame parentFrame) {
		this.parentFrame = parentFrame;
	}

	/**
	 * Clears the three message lock columns only on rows where they hold this session's id. It
	 * touches neither the Locks table nor the in-memory lockedMessageId and destLocked. It does
	 * nothing when there is no database.
	 */
	public final void releaseAllLocks() {
		if (database.getSgbd() != null) {
			try {
				// Each column is cleared by its own update. A single update with a combined
				// condition would also wipe another session's lock held in a different column of
				// the same row.
				database.getSgbd().executeFormat("update [Messages] set [%s] = '' where [%s] = %s", lockEditMsgColumn, lockEditMsgColumn, database.getSgbd().quote(sessionId));
				database.getSgbd().executeFormat("update [Messages] set [%s] = '' where [%s] = %s", lockSendMsgColumn, lockSendMsgColumn, database.getSgbd().quote(sessionId));
				database.getSgbd().executeFormat("update [Messages] set [%s] = '' where [%s] = %s", lockEditDestColumn, lockEditDestColumn, database.getSgbd().quote(sessionId));
			} catch (SQLException ex) {
				LoggerAppli.log(ex);
			}
		}
	}

	/**
	 * Clears all three lock columns on every row of Messages, whichever session holds them.
	 */
	@Deprecated
	public void releaseAllLocksLegacy() {
		if (database.getSgbd() != null) {
			try {
				database.getSgbd().executeUpdate("update [Messages] set [VerrouEditMsg] = '', [VerrouSendMsg]='', [VerrouEditDest]=''");
			} catch (SQLException ex) {
				LoggerAppli.log(ex);
			}
		}
	}

	/**
	 * Frees the campaign-state lock only once it is older than four hours, whatever session owns
	 * it.
	 */
	public void releaseCampaignLock() {
		releaseExpiredLock(campaignStateLock, campaignStateDateColumn);
	}

	private void releaseExpiredLock(String lockColumn, String lockDateColumn) {
		if (database.getSgbd() != null) {
			try {
				Date lockDate;
				// Reads the timestamp from Locks. lockTable creates that table with a single row,
				// so there is one value to read.
				lockDate = database.getSgbd().queryDate(String.format("select [%s] from [Locks]", lockDateColumn));
				if (lockDate != null) {
					// Elapsed time in whole minutes. For a lock stamped at 10:00, at 14:01 the
					// delta is 241, which is over 240, so the lock is cleared. At exactly 14:00
					// the delta is 240 and the lock is kept.
					long delta = (new Date().getTime() - lockDate.getTime()) / 1000 / 60;// en minutes
					if (delta > 240) // 4 heures
					{
						// No where clause here, so the lock and its date are cleared on every row.
						database.getSgbd().executeFormat("update [Locks] set [%s]= '', [%s]=NULL", lockColumn, lockDateColumn);
					}
				}
			} catch (SQLException ex) {
				LoggerAppli.log(ex);
			}
		}
	}

	/**
	 * Returns true at once if this instance already holds the lock on the same message. A null
	 * message counts as success without any locking. On refusal it can show who holds the lock.
	 */
	public boolean lockMessage(Message2 message, boolean showLockedMessage) {
		boolean lockSuccessed = false;
		if (lockedMessageId != null && message != null && message.messageIndex.get().equals(lockedMessageId)) {
			lockSuccessed = true;
		} else {
			if (message != null) {
				if (lockMessageRow(lockEditMsgColumn, null, message.messageIndex.get())) {
					lockSuccessed = true;
					lockedMessageId = message.messageIndex.get();
				} else if (showLockedMessage) {
					showLockedMessage(message, lockEditMsgColumn);
				}
			} else {
				lockSuccessed = true;
			}
		}
		return lockSuccessed;
	}

	/**
	 * Returns true when nothing is held. If the update matches no row, lockedMessageId is kept and
	 * the result is false.
	 */
	public boolean unlockMessage() {
		boolean lockSuccessed = false;
		if (lockedMessageId != null) {
			if (unlockMessageRow(lockEditMsgColumn, lockedMessageId)) {
				lockedMessageId = null;
				lockSuccessed = true;
			}
		} else {
			lockSuccessed = true;
		}
		return lockSuccessed;
	}

	/**
	 * Claims the column for this session with a conditional update and succeeds only if a row
	 * changed. Because the condition requires the column to be empty, a column already holding
	 * this session's id is not matched, and the call returns false. Example: messageId 42 with an
	 * extra clause X gives "... where [Indice Message] = 42 and ([col] = '' or [col] IS NULL) and
	 * X".
	 */
	boolean lockMessageRow(String lockColumnName, String whereclausePlus, int messageId) {
		boolean lockSuccessed = false;
		if (Parameters.edition != Edition.M4UENT) {
			return true;
		}
		String wc;
		if (whereclausePlus != null && whereclausePlus.length() > 0) {
			wc = "and " + whereclausePlus;
		} else {
			wc = "";
		}
		String sql = String.format("update [Messages] set [%s] = %s where [Indice Message] = %d and ([%s] = '' or [%s] IS NULL) %s", lockColumnName, database.getSgbd().quote(sessionId), messageId, lockColumnName, lockColumnName, wc);

		try {
			lockSuccessed = database.getSgbd().executeUpdate(sql) > 0;
		} catch (SQLException ex) {
			// Errors go to java.util.logging rather than LoggerAppli, and the result stays false.
			Logger.getLogger(CampaignLocks.class.getName()).log(Level.SEVERE, null, ex);
		}
		return lockSuccessed;
	}

	/**
	 * Clears the column only while it holds this session's id. It returns false when another
	 * session holds it, when it is already empty, or when there is no database.
	 */
	boolean unlockMessageRow(String lockColumnName, int messageId) {
		boolean unlockSuccessed = false;
		if (Parameters.edition != Edition.M4UENT) {
			return true;
		}
		if (database.getSgbd() != null) {
			String sql = String.format("update [Messages] set [%s] = '' where [Indice Message] = %d and [%s] = %s", lockColumnName, messageId, lockColumnName, database.getSgbd().quote(sessionId));
			try {
				unlockSuccessed = database.getSgbd().executeUpdate(sql) > 0;
			} catch (SQLException ex) {
				LoggerAppli.log(ex);
			}
		}
		return unlockSuccessed;
	}

	/**
	 * Each lock/unlock pair below maps one job to its owner column and date column in Locks.
	 */
	boolean lockCampaignState() {
		return lockTable(campaignStateLock, campaignStateDateColumn, "");
	}

	boolean unlockCampaignState() {
		return unlockTable(campaignStateLock, campaignStateDateColumn);
	}

	boolean lockPopEmail() {
		return lockTable(popEmailLock, popEmailDateColumn, "");
	}

	boolean unlockPopEmail() {
		return unlockTable(popEmailLock, popEmailDateColumn);
	}

	boolean lockTracking() {
		return lockTable(trackingLock, trackingDateColumn, "");
	}

	boolean unlockTracking() {
		return unlockTable(trackingLock, trackingDateColumn);
	}

	/**
	 * Claims a Locks column for this session and records the current time, provided the column is
	 * free. If the update throws and the Locks table does not exist, it creates the table, inserts
	 * one default row when the table is empty, and retries the same update once.
	 */
	private boolean lockTable(String lockColumnName, String dateLockColumnName, String whereClausePlus) {
		boolean lockSuccessed = false;
		if (Parameters.edition != Edition.M4UENT) {
			return true;
		}
		// whereClausePlus must not be null; every caller in this class passes an empty string.
		if (whereClausePlus.length() > 0) {
			whereClausePlus = "and " + whereClausePlus;
		}
		String sql = "";
		try {
			sql = String.format("update [Locks] set [%s]=%s,[%s]=%s where ([%s] = '' or [%s] IS NULL) %s", lockColumnName, database.getSgbd().quote(sessionId), dateLockColumnName, database.getSgbd().formatDate(new Date()), lockColumnName, lockColumnName, whereClausePlus);
			lockSuccessed = database.getSgbd().executeUpdate(sql) > 0;
		} catch (SQLException ex) {
			// création de la table des verrous si elle n'existe pas encore
			if (!database.getSgbd().tableExists("Locks")) {
				try {
					if (database.getSgbd().createTable(new LockRecord())) {
						// The default row gives the retried update something to match. Without it
						// the retry would change zero rows and report failure.
						if (database.getSgbd().countRows("Locks") == 0) {
							LockRecord create1 = new LockRecord();
							database.getSgbd().insert(create1);
						}
					}
					lockSuccessed = database.getSgbd().executeUpdate(sql) > 0;
				} catch (SQLException ex2) {
					LoggerAppli.log(ex2);
				}
			}
			// The first error is logged even when the retry succeeded.
			LoggerAppli.log(ex);
		}
		return lockSuccessed;
	}

	/**
	 * Clears the owner and the date only while this session is the owner.
	 */
	private boolean unlockTable(String lockColumnName, String dateLockColumnName) {
		boolean unlockSuccessed = false;
		if (Parameters.edition != Edition.M4UENT) {
			return true;
		}
		if (database.getSgbd() != null) {
			String sql = String.format("update [Locks] set [%s] = '',[%s]=NULL where [%s] = %s", lockColumnName, dateLockColumnName, lockColumnName, database.getSgbd().quote(sessionId));
			try {
				unlockSuccessed = database.getSgbd().executeUpdate(sql) > 0;
			} catch (SQLException ex) {
				LoggerAppli.log(ex);
			}
		}
		return unlockSuccessed;
	}

	/**
	 * Returns true when the current campaign is blocked because hasActiveSuivisForMessage reports
	 * follow-ups for it. It also shows a refusal dialog when a component is given. With no current
	 * folder it returns false.
	 */
	public boolean checkCampaignNotPresent(Component parentFrame) {
		// rend vrai si la campagne en cours est présente dans la liste des envois
		boolean blocked = false;
		if (Parameters.currentFolder != null) {
			blocked = database.hasActiveSuivisForMessage(Parameters.currentFolder.messageIndex.get());
		}
		if (blocked && parentFrame != null) {
			MessageDialog.showDialog(parentFrame, Trd.getStrApp("OperationInterditeCampagnePresenteDansLaListeDesEnvois"));
		}
		return blocked;
	}

	/**
	 * Same pattern as the check above, based on hasSentSuivisForMessage, with its own refusal
	 * text.
	 */
	public boolean checkCampaignNotWaiting(Component parentFrame) {
		// rend vrai si la campagne en cours est en attente de transfert
		boolean blocked = false;
		if (Parameters.currentFolder != null) {
			blocked = database.hasSentSuivisForMessage(Parameters.currentFolder.messageIndex.get());
		}
		if (blocked && parentFrame != null) {
			MessageDialog.showDialog(parentFrame, Trd.getStrApp("OperationInterditeCampagneEnAttenteDeTransfert"));
		}
		return blocked;
	}

	/**
	 * Counts Ent_Suivis rows for the message with a Status below 9. A row with status 8 counts;
	 * one with status 9 does not. A query error yields false.
	 */
	boolean hasActiveFollowUps(int message2Index) {
		// rend vrai si le message a des suivis de statut inférieur à 9
		String whereClause = String.format("[Indice Message] = %d and [Status] <9 ", message2Index);
		boolean hasFollowUps = false;
		try {
			if (database.getSgbd().count("Ent_Suivis", whereClause) > 0) {
				hasFollowUps = true;
			}
		} catch (SQLException ex) {
			LoggerAppli.log(ex);
		}
		return hasFollowUps;
	}

	/**
	 * Requires Parameters.currentFolder to be non-null, since it is dereferenced without a check.
	 * The recipients lock is taken only when the message has no active follow-ups. If there are
	 * follow-ups and no frame to show the refusal, it returns true without locking and destLocked
	 * stays false.
	 */
	public boolean lockDestinations() {
		boolean lockSuccessed = false;
		if (Parameters.edition != Edition.M4UENT) {
			return true;
		}
		if (database.getSgbd() != null) {
			if (!destLocked) {
				if (!hasActiveFollowUps(Parameters.currentFolder.getMessageIndex())) {
					// The extra clause also requires the send lock to be free or already held by
					// this session.
					if (lockMessageRow(lockEditDestColumn, String.format("( [%s] ='' or [%s] IS NULL or [%s] = %s)", lockSendMsgColumn, lockSendMsgColumn, lockSendMsgColumn, database.getSgbd().quote(sessionId)), Parameters.currentFolder.getMessageIndex())) {
						lockSuccessed = true;
						destLocked = true;
					} else {
						// showLockedMessage shows nothing when parentFrame is null.
						showLockedMessage(Parameters.currentFolder, lockEditDestColumn);
					}
				} else if (parentFrame != null) {
					MessageDialog.showDialog(parentFrame, Trd.getStrApp("OperationInterditeCampagnePresenteDansLaListeDesEnvois"));
				} else {
					lockSuccessed = true;
				}
			}
		}
		return lockSuccessed;
	}

	/**
	 * Returns false when there is no database. Returns true when this instance holds no recipients
	 * lock.
	 */
	public boolean unlockDestinations() {
		boolean unlockSuccessed = false;
		if (Parameters.edition != Edition.M4UENT) {
			return true;
		}
		if (database.getSgbd() != null) {
			if (destLocked) {
				if (unlockMessageRow(lockEditDestColumn, Parameters.currentFolder.getMessageIndex())) {
					unlockSuccessed = true;
					destLocked = false;
				}
			} else {
				unlockSuccessed = true;
			}
		}
		return unlockSuccessed;
	}

	/**
	 * Reads the message row to name the holder of the refused lock. The recipients column gets its
	 * own wording. An empty column shows the send-list text instead. If the row is missing, the
	 * generic text is kept.
	 */
	void showLockedMessage(Message2 campaign, String field) {
		if (parentFrame != null) {
			String message = Trd.getStrApp("OperationInterditeMessageEnCoursDeModification");
			if (campaign != null) {
				try {
					ResultSet rs = database.getSgbd().executeQuery("select * from [Messages] where [Indice Message] = " + campaign.getMessageIndexText());
					boolean b = rs.next();
					if (b) {
						// Excluding the recipients column here sends that column to the next
						// branch, which uses the recipients wording.
						if (!field.equals(lockEditDestColumn) && !StringUtil.isEmptyOrNull(rs.getString(field))) {
							message = Trd.getStrApp("OperationInterditeMessageEnCoursDeModificationPar") + " " + rs.getString(field);
						} else if (!StringUtil.isEmptyOrNull(rs.getString(field))) {
							message = Trd.getStrApp("OperationInterditeDestinatairesEnCoursDeModificationPar") + " " + rs.getString(field);
						} else {
							// An empty column means the refusal came from an extra condition, such
							// as the send lock being held by another session.
							message = Trd.getStrApp("OperationInterditeCampagnePresenteDansLaListeDesEnvois");
						}
					}
					database.getSgbd().close(rs);
				} catch (SQLException ex) {
					LoggerAppli.log(ex);
				}
			}
			MessageDialog.showDialog(parentFrame, message);
		}
	}

	/**
	 * True only when the edit column is non-empty and differs from this session's id; in that case
	 * the holder is shown. campaign must be non-null. A missing row gives false.
	 */
	public boolean isMessageLockedByOther(Message2 campaign) {
		boolean locked = false;
		try {
			ResultSet rs = database.getSgbd().executeQueryFormat("select [%s] from [Messages] where [Indice Message] = %d",
					lockEditMsgColumn, campaign.messageIndex.get());
			boolean b = rs.next();
			if (b) {
				locked = StringUtil.isNotEmpty(rs.getString(lockEditMsgColumn)) && !(rs.getString(lockEditMsgColumn).equals(sessionId));
				if (locked) {
					showLockedMessage(campaign, lockEditMsgColumn);
				}
			}
			database.getSgbd().close(rs);
		} catch (SQLException ex) {
			LoggerAppli.log(ex);
		}
		return locked;
	}

}
