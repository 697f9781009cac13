/*
 * An SMTP message that replaces the default Message-ID with one built from a shared counter, the
 * current time and the domain given at construction.
 */
package Com;

import jakarta.mail.MessagingException;
import jakarta.mail.Session;

import org.eclipse.angus.mail.smtp.SMTPMessage;

public class MimeMessageExtend extends SMTPMessage {
	private static int id = 0;
	private final String nomDeDomaine;

	public MimeMessageExtend(Session session, String domaine) {
		super(session);
		this.nomDeDomaine = domaine;
	}

	@Override
	protected void updateMessageID() throws MessagingException {
		int n;
		synchronized (MimeMessageExtend.class) {
			// The counter is bumped under a class lock, so concurrent messages in one run get
			// distinct n.
			n = id++;
		}
		// A negative hash keeps its minus sign, giving an id such as <-123...@domain>.
		String msgId = String.format("<%d%d@%s>", (nomDeDomaine + String.valueOf(n)).hashCode(),
				System.currentTimeMillis(), nomDeDomaine);

		this.setHeader("Message-ID", msgId);
	}

}
