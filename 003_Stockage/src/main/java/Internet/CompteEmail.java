/*
 * Wraps a Jakarta Mail Store for one IMAP or POP3 mailbox and extracts the readable text of
 * messages, bounce reports included. The constructor turns the account type, host, port and
 * security mode into session properties and a URLName, and creates the store without opening it.
 * connect must run before the folder list exists, and disconnect or Dispose closes the store.
 * getContent walks a message's MIME tree through getContentPart, returning its text and filling
 * RefObject holders with the delivery status, the failed message's headers, the embedded original
 * message and that message's text. checkMessages, get and Delete work on a Folder the caller
 * supplies.
 */
package Internet;

import Datas.RefObject;
import Datas.TypeCompteEmail;
import Datas.TypeSecuritePopSmtp;

import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.NoSuchProviderException;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.URLName;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Properties;

import org.eclipse.angus.mail.dsn.DeliveryStatus;
import org.eclipse.angus.mail.dsn.MessageHeaders;
import org.eclipse.angus.mail.util.MailSSLSocketFactory;

import syslog.LoggerAppli;

public class CompteEmail
{
	
	/**
	 * Created by the constructor from the URLName; connect reads its connection state back.
	 */
	private Store store ;
	private Session session = null ;
	/**
	 * Set only by connect and cleared by disconnect; Dispose closes the store without clearing it.
	 */
	private boolean isConnected = false;
	/**
	 * Every folder under the default folder, filled by connect; null until then.
	 */
	Folder[] folders;
	
	
	public CompteEmail(final TypeCompteEmail typeCompteEmail, 
			String hostName, 
			int port,
			TypeSecuritePopSmtp typeSecurite, 
			String user, 
			String password) throws GeneralSecurityException, NoSuchProviderException 
	{
		this(typeCompteEmail, hostName, port, typeSecurite, user, password, null);
	}

	public CompteEmail(final TypeCompteEmail typeCompteEmail, 
			String hostName, 
			int port,
			TypeSecuritePopSmtp typeSecurite, 
			String user, 
			String password,
			String xAUTHCode) throws GeneralSecurityException, NoSuchProviderException
	{
		// Filled per protocol below to become the Session configuration; the credentials travel in
		// the URLName, not here.
		Properties props = new Properties() ;
		MailSSLSocketFactory sf = null ;
		
		// The SSL socket factory exists only for the two secured modes; in other modes sf stays
		// null and is never put into the properties.
		if ((typeSecurite == TypeSecuritePopSmtp.SSLTLS) || (typeSecurite == TypeSecuritePopSmtp.TLS))
		{
		    sf = new MailSSLSocketFactory();
		}
		
    	URLName urln = null ;
    	
		switch (typeCompteEmail)
		{
			case Imap :
				// A port of 0 means the protocol default: 143 for IMAP, 110 for POP3, or 993 and
				// 995 with SSLTLS.
				if (port == 0)
					port = (typeSecurite == TypeSecuritePopSmtp.SSLTLS) ? 993 : 143 ;

				// Connect and read timeouts are both 30 000 ms.
				props.setProperty("mail.imap.connectiontimeout", "30000");
				props.setProperty("mail.imap.timeout", "30000");

				switch(typeSecurite)
				{
	            case TLS :
	    			props.setProperty("mail.imap.starttls.enable", "true");
	    			props.put("mail.imap.ssl.socketFactory", sf);
	    			props.setProperty("mail.imap.socketFactory.port", String.valueOf(port));
	                break;

	            case SSLTLS :
					// SSLTLS differs from TLS only by mail.imap.ssl.enable, which encrypts the
					// connection from the start instead of upgrading it with STARTTLS.
					props.setProperty("mail.imap.starttls.enable", "true");
					props.put("mail.imap.ssl.enable", "true");
					props.put("mail.imap.ssl.socketFactory", sf);
					props.setProperty("mail.imap.socketFactory.port", String.valueOf(port));
	                break;
	                
				default :
	                break;
	            }

			    // Port, user and password go into the URLName, so the argument-less
			    // store.connect() later uses them.
			    urln = new URLName("imap", hostName, port, null, user, password);
			    break ;

			case Pop :
			    if (port == 0)
				    port = (typeSecurite == TypeSecuritePopSmtp.SSLTLS) ? 995 : 110 ;

				props.setProperty("mail.pop3.connectiontimeout", "30000");
				props.setProperty("mail.pop3.timeout", "30000");

			    urln = new URLName("pop3", hostName, port, null, user, password);  
				switch(typeSecurite)
				{
	            case TLS :
	    			props.setProperty("mail.pop3.starttls.enable", "true");
	    			props.put("mail.pop3.ssl.socketFactory", sf);
	    			props.setProperty("mail.pop3.socketFactory.port", String.valueOf(port));
				    // The secured POP3 branches build the session and store here and return, which
				    // gives the same result as falling through to the shared code after the
				    // switch.
				    this.session = Session.getInstance(props, null);

			        this.store = this.session.getStore(urln);
				    return ;

	            case SSLTLS :
					props.setProperty("mail.pop3.starttls.enable", "true");
					props.put("mail.pop3.ssl.enable", "true");
					props.put("mail.pop3.ssl.socketFactory", sf);
					props.setProperty("mail.pop3.socketFactory.port", String.valueOf(port));
				    this.session = Session.getInstance(props, null);

			        this.store = this.session.getStore(urln);
				    return ;
				    
				default :
	                break;
	            }

			    break ;
			    
			default :
			    break ;
		}
		
	    // Reached for IMAP and for unsecured POP3; getStore only creates the Store object, and no
	    // network connection happens until connect.
	    this.session = Session.getInstance(props, null);

        this.store = this.session.getStore(urln);
	}
	
	public void Dispose()
	{
		try
		{
			// Closes the store but leaves isConnected as it was, so connected() can still return
			// true afterwards; close failures are only logged.
			this.store.close();
		}
		catch (MessagingException ex)
		{
			LoggerAppli.log(ex) ;
		}
	}
	
	public boolean connected()
	{
		return isConnected;
	}
		
	public boolean connect (int timeOutMs)
	{
		boolean ret = false;
		try
		{
			// Uses the host, port and credentials held in the URLName given at construction.
			store.connect();
			ret = store.isConnected();
			if (ret)
			{
				isConnected = true;
				// The "*" pattern lists folders at every depth below the default folder. If this
				// listing throws, ret is already true, so the method still returns true and
				// folders keeps its previous value.
				folders = store.getDefaultFolder().list("*");
				if (folders.length > 0)
					ret = true;
				ret = true;
			}			
		}
		catch (Exception ex)
		{
			LoggerAppli.log(ex);
		}	
		// disconnect closes the store only if an earlier connect had set isConnected; otherwise it
		// just clears the flag.
		if (!ret)
			disconnect();
		return ret;
	}
	
	public void disconnect() 
	{
		// The close is guarded by the flag, so a second disconnect call does not close the store
		// again.
		if (isConnected)
		{
			try
			{
				if (store != null)
					store.close();
			} catch (Exception ex)
			{
				LoggerAppli.log(ex);
			}
		}
		// Cleared even when close throws.
		isConnected = false;		
	}

	public String getContent(Message message, RefObject<DeliveryStatus> deliveryStatus, RefObject<MessageHeaders> headersMessage, RefObject<MessageHeaders> headersMessageOrigine, RefObject<jakarta.mail.Message> messageOrigine, RefObject<String> contenuMessageOrigine) throws IOException, MessagingException
	{	
	   //Initialise le statut de l'information recherchée
	   headersMessageOrigine.argvalue = null;
       deliveryStatus.argvalue = null;
       headersMessage.argvalue = null;
       messageOrigine.argvalue = null;

       // Starts as an empty string because getContentPart appends to it with +=; a null start
       // would put the text "null" in front.
       contenuMessageOrigine.argvalue = new String();
       // Example: a bounce whose body is a multipart with a text/plain notice, a
       // message/delivery-status part and a message/rfc822 part returns " notice text", sets
       // deliveryStatus, sets messageOrigine to the embedded message and puts that message's text
       // into contenuMessageOrigine.
       return getContentPart(message.getContent(), deliveryStatus, headersMessage, headersMessageOrigine, messageOrigine, contenuMessageOrigine);
	}
	
	private String getContentPart(Object message, RefObject<DeliveryStatus> deliveryStatus, RefObject<MessageHeaders> headersMessage, RefObject<MessageHeaders> headersMessageOrigine, RefObject<jakarta.mail.Message> messageOrigine, RefObject<String> contenuMessageOrigine) throws MessagingException, IOException
	{
	   String ret = new String();
	   
	   if (message instanceof String)
	   {
			// A body whose content is a String is returned as it is.
			ret = (String) message;
		}
		else if (message instanceof Multipart)
		{
			Multipart mp = (Multipart) message;

			// Parts of any MIME type not tested below add nothing to the result or the holders.
			for (int i = 0; i < mp.getCount(); i++)
			{
				Part part = mp.getBodyPart(i);
				if (part.isMimeType("text/plain") || part.isMimeType("text/html"))
				{
					// Each text part is prefixed with a space, so plain and HTML parts are joined
					// in part order and the result starts with a space.
					ret += " " + (String) part.getContent();
				}
				else if (part.isMimeType("text/rfc822-headers"))
				{
					// Headers du message en erreur
					headersMessage.argvalue =(MessageHeaders) part.getContent();
				}
				else if (part.isMimeType("message/delivery-status"))
				{
					deliveryStatus.argvalue = (DeliveryStatus) part.getContent();
				}
				else if (part.isMimeType("message/rfc822"))
				{
					// Fresh holders keep the embedded message's own delivery-status and content
					// parts from overwriting the outer report's values; headersMessageOrigine goes
					// into the headersMessage slot, so a text/rfc822-headers part inside the
					// original message fills the original's headers.
					RefObject<MessageHeaders> messageHeadersDSNVide = new RefObject<MessageHeaders>(null);
					RefObject<DeliveryStatus> deliveryStatusVide = new RefObject<DeliveryStatus>(null);
					RefObject<String> contenuMsgVide = new RefObject<String>(null);
					// Contenu du message d'origine
					contenuMessageOrigine.argvalue += getContentPart(part.getContent(), deliveryStatusVide, headersMessageOrigine, messageHeadersDSNVide, messageOrigine, contenuMsgVide);
				}
				else if (part.isMimeType("multipart/alternative"))
				{
					// Alternatives share the caller's holders, and their text is appended to this
					// level's result.
					ret += getContentPart(part.getContent(), deliveryStatus, headersMessage, headersMessageOrigine, messageOrigine, contenuMessageOrigine);
				}
			}
		}
		else if (message instanceof jakarta.mail.Message)
		{
			// Reached when a message/rfc822 part's content is a Message: it is recorded as the
			// original, and its body is read with empty holders so only headersMessageOrigine
			// among the caller's holders can receive values from inside it.
			messageOrigine.argvalue = (jakarta.mail.Message) message;
			
			RefObject<jakarta.mail.Message> messageOrigineVide = new RefObject<jakarta.mail.Message>(null);
			RefObject<MessageHeaders> messageHeadersDSNVide = new RefObject<MessageHeaders>(null);
			RefObject<DeliveryStatus> deliveryStatusVide = new RefObject<DeliveryStatus>(null);
			RefObject<String> contenuMsgVide = new RefObject<String>(null);
			ret = getContentPart(messageOrigine.argvalue.getContent(), deliveryStatusVide, headersMessageOrigine, messageHeadersDSNVide, messageOrigineVide, contenuMsgVide);
		}
		return ret;
	}
		
	public int checkMessages(Folder inbox) throws MessagingException
	{
		// get expects message numbers from 1 up to this count.
		return inbox.getMessageCount();
	}

	public Message get(Folder inbox, int noMsg)
	{
		Message ret = null;
		
		try
		{
			// noMsg is a 1-based message number; an out-of-range number throws
			// IndexOutOfBoundsException, which is not caught here, while other failures are logged
			// and give null.
			ret = inbox.getMessage(noMsg);
		}
		catch (MessagingException ex)
		{
			LoggerAppli.log(ex) ;
		}
		
		return ret;
	}
	
	public boolean Delete(Message message)
	{
	    boolean ret = false;
		try
		{
			// Only marks the message; the server removes it when the folder is expunged or closed
			// with expunge set to true.
			message.setFlag(Flags.Flag.DELETED, true);
			ret = true;
		}
		catch (MessagingException ex)
		{
		    // A refused flag change gives false without being logged.
		    ret = false;
		}
		return ret;
	}

	public Folder[] folders()
	{
		return folders;
	}
	
	public Store store()
	{
		return store;
	}
}
