package Internet;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.util.Properties;

/**
 * Sends one plain-text mail through an SMTP host, as MailSmtp sends HTML. The port is the JavaMail
 * setting mail.smtp.port of the system properties (25 when it is not set).
 */
public class MailFct {

	public static void postMailTxt(String host, String from, String subject, String message, String[] recipients) throws MessagingException
	{
		Properties props = new Properties(System.getProperties());
		props.put("mail.smtp.host", host);
		MimeMessage msg = new MimeMessage(Session.getInstance(props, null));
		msg.setFrom(new InternetAddress(from));

		InternetAddress[] addressTo = new InternetAddress[recipients.length];
		for (int i = 0; i < recipients.length; i++)
		{
			addressTo[i] = new InternetAddress(recipients[i]);
		}
		msg.setRecipients(Message.RecipientType.TO, addressTo);
		msg.setSubject(subject, "utf-8");
		msg.setText(message, "utf-8");
		Transport.send(msg);
	}
}
