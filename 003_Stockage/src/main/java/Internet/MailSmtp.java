/*
 * Sends HTML e-mail over SMTP through one Jakarta Mail session and one reused transport. The
 * constructor builds the session properties and records any failure in connectionOK instead of
 * throwing. postMailHtml builds a MimeMessage and passes it to envoieMessage. envoieMessage
 * connects first whenever compteurEmail is zero. After any send error it closes the transport and
 * resets the counter, so the next send opens a new connection.
 */
package Internet;

import Lib.StringFct;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.util.Properties;

import syslog.LoggerAppli;

public class MailSmtp
{
    private Properties props;
    private Session mailSession;
    private Transport transport;
    /**
     * Starts true. It becomes false if construction fails, true after a successful connect, and
     * after a failed send it reflects whether the transport is still connected.
     */
    private Boolean connectionOK = true;
    
    private String host;
    private String user;
    private String password;
    
    /**
     * Zero means envoieMessage must call connect before sending. Both disconnect and any send
     * failure put it back to zero.
     */
    private int compteurEmail = 0;
    final int nbEmailParConnection = 10;
    
    public MailSmtp(String host_, int port, String user_, String password_, String senderHostName)
    {
        try
        {
            // A port of 0 means the standard SMTP port 25.
            if (port==0)
                port = 25;
            
            host = host_;
            user = user_;
            password = password_;

            props = new Properties();
            props.setProperty("mail.transport.protocol","smtp");
            props.put("mail.smtp.host", host);
            props.put("mail.smtp.port", String.valueOf(port));
            props.put("mail.smtp.ehlo", "true");
            
            // Compute mail properties
            if (!StringFct.isNullOrEmpty(user))
            {
                // Authentication and encryption are configured only when a user name is given.
                // Without one, the connection is plain and anonymous.
                props.put("mail.smtp.auth", "true");

                // Port 587 upgrades the connection with STARTTLS, and port 465 opens an SSL socket
                // from the start. Any other port with credentials gets neither.
                if (port == 587)
                    props.put("mail.smtp.starttls.enable", "true");
                else if (port == 465)
                    props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            }
            
            // Overrides the host name announced in EHLO. It is left unset when null or empty.
            if (!StringFct.isNullOrEmpty(senderHostName))
                props.setProperty("mail.smtp.localhost", senderHostName);

            // No authenticator is registered, so credentials are supplied only in connect.
            mailSession = Session.getInstance(props, null);
            transport = mailSession.getTransport();
        }
        catch(Exception ex)
        {
            // The constructor never throws, so callers must check isConnectionOK.
            connectionOK = false;
            LoggerAppli.log(ex);
        }
    }
    
    public MailSmtp(String host_, int port, String user_, String password_)
    {
        this(host_, port, user_, password_, null);
    }
    
    /**
     * Address or content errors throw MessagingException; send errors are logged by
     * envoieMessage and then reported by throwing MessagingException.
     */
    public void postMailHtml(String from, String subject, String messageHtml, String ... recipients) throws MessagingException
    {
        MimeMessage msg = new MimeMessage(mailSession);
        
        InternetAddress addressFrom = new InternetAddress(from);
        msg.setFrom(addressFrom);

        // Each recipient is parsed here, so one malformed address throws before anything is sent.
        InternetAddress[] addressTo = new InternetAddress[recipients.length]; 
        for (int i = 0; i < recipients.length; i++)
        {
            addressTo[i] = new InternetAddress(recipients[i]);
        }
        msg.setRecipients(Message.RecipientType.TO, addressTo);
        
        msg.setSubject(subject);
        
        String messageString = messageHtml;     
        msg.setContent(messageString, "text/html; charset=utf-8");
        // A false result means envoieMessage already logged the cause and closed the transport.
        if (!envoieMessage(msg))
            throw new MessagingException("Message could not be sent");
    }
    
    public Boolean isConnectionOK()
    {
        return connectionOK;
    }
    
    public boolean isConnected()
    {
        return transport.isConnected();
    }
    
    public void connect() throws MessagingException
    {
        // An open transport is reused, which makes repeated calls harmless.
        if (!transport.isConnected())
        {
            if (StringFct.isNullOrEmpty(user))
            {
                transport.connect();
            }
            else
            {
                transport.connect(user, password);
            }
            // Restores the flag after an earlier failure.
            connectionOK = true;
        }
    }
    
    public void disconnect()
    {
        try
        {
            // Resetting the counter forces the next envoieMessage to reconnect.
            compteurEmail = 0;
            transport.close(); 
        } 
        catch (MessagingException ex)
        {
            LoggerAppli.log(ex);
        }
    }

    public Session getMailSession()
    {
        return mailSession;
    }
    
    public boolean envoieMessage(MimeMessage message)
    {
        boolean ret = false;
        try
        {
            if (compteurEmail == 0)
                connect();

            // Only TO recipients receive the message, whatever other recipient types it carries.
            transport.sendMessage(message, message.getRecipients(Message.RecipientType.TO));
            ret = true;
        }
        catch(Exception ex)
        {
            connectionOK = transport.isConnected();
            
            compteurEmail = 0;
            LoggerAppli.log(ex);
            try
            {
                // Closing here means the next send starts from a fresh connection.
                transport.close();
            }
            catch (MessagingException exMsg)
            {
                LoggerAppli.log(exMsg);
            }
        }
        return(ret);
    }
}
