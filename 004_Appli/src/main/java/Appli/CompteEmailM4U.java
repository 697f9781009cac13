/*
 * Builds an email account from stored account data. The integer codes for account type and POP
 * security become their enum values, and host, port, user name and password are passed as read.
 */
package Appli;

import Datas.DatasEmailM4U;
import Datas.TypeCompteEmail;
import Datas.TypeSecuritePopSmtp;

import Internet.CompteEmail;

import jakarta.mail.NoSuchProviderException;

import java.security.GeneralSecurityException;

//=====================================================================================
public class CompteEmailM4U	extends CompteEmail
{
	//=====================================================================================
	//  procedure pour gérer les comptes email
	//-------------------------------------------------------------------------------------

	//-------------------------------------------------------------------------------------------
	//  initialisation du compte à partir des données email M4U
	//-------------------------------------------------------------------------------------------
	public CompteEmailM4U(DatasEmailM4U compteEmailM4U)
			throws GeneralSecurityException, NoSuchProviderException
	{
		// The argument order must match the parent constructor: type, host, port, security, user
		// name, password. The password is passed exactly as stored, with no change here.
		super(TypeCompteEmail.valueOf(compteEmailM4U.typeCompteM4U.getInteger()),
						compteEmailM4U.hostEmailM4U.get(),
						compteEmailM4U.portHostEmailM4U.getInteger(),
						TypeSecuritePopSmtp.valueOf(compteEmailM4U.typeSecuritePop.getInteger()),
						compteEmailM4U.usernameEmailM4U.get(),
						compteEmailM4U.passwordEmailM4U.get());
	
	}	
}
