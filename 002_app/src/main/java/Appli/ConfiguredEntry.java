/*
 * Builds a MailClient from an EmailAccount, turning its stored account type and security codes
 * into protocol and encryption values and passing host, port, user and password through.
 */
package Appli;

import Datas.EmailAccount;
import Datas.EncryptionType;
import Datas.IncomingProtocol;

import mail.MailClient;

//Représente une configuration pour accéder aux mels
public class ConfiguredEntry extends MailClient
{
	public ConfiguredEntry(EmailAccount emailAccount)
	{
		super(IncomingProtocol.fromCode(emailAccount.accountType.getInteger()),
				emailAccount.host.get(),
				emailAccount.hostPort.getInteger(),
				EncryptionType.fromCode(emailAccount.popSecurity.getInteger()),
				emailAccount.user.get(),
				emailAccount.password.get());
	}
}
