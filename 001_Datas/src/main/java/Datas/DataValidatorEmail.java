/*
 * Validates one or several email addresses for beans-binding, returning null when the value is
 * accepted and otherwise a Result with a translated message. The options are fixed at
 * construction, and the no-argument form gives an optional single address without a sender name.
 */
package Datas;

import Internet.InternetFct;

import Langues.Trd;

import Lib.StringFct;

import org.jdesktop.beansbinding.Validator;

public class DataValidatorEmail extends Validator<String>
{
	private boolean champObligatoire = false;

	private final boolean nomExpediteurAutorise;

	private final boolean adresseMultiples;

	private final boolean champPersonnalisable;

	public DataValidatorEmail(boolean champObligatoire_, boolean nomExpediteurAutorise_, boolean champPersonnalisable_, boolean adresseMultiples_)
	{
		champObligatoire = champObligatoire_;
		nomExpediteurAutorise = nomExpediteurAutorise_;
		adresseMultiples = adresseMultiples_;
		champPersonnalisable = champPersonnalisable_;
	}

	public DataValidatorEmail()
	{
		this(false, false);
	}

	public DataValidatorEmail(boolean champObligatoire_, boolean nomExpediteurAutorise_)
	{
		this(champObligatoire_, nomExpediteurAutorise_, false, false);
	}

	@Override
	public Result validate(String value)
	{
		Result ret = null;

		boolean champVide = StringFct.isNullOrEmpty(value);

		if (champObligatoire && champVide) ret = new Result(null, Trd.getStrApp("ChampObligatoire"));
		// When a required field is empty, ret is already set and the loop below breaks on its
		// first turn.
		String[] tabEmail;

		// With several addresses allowed, a null value throws NullPointerException here.
		if (adresseMultiples) tabEmail = value.split(",");
		else tabEmail = new String[]{value};

		for (String email : tabEmail)
		{
			if (ret != null) break;
			if (!StringFct.isNullOrEmpty(email))
				if (!(champPersonnalisable && email.contains("[")))
					if (nomExpediteurAutorise)
						{if (!InternetFct.isEmailAdressEtNomExpediteurValid(email)) ret = new Result(null, Trd.getStrApp("Adresse email incorrecte"));}
					else
						{if (!InternetFct.isEmailAdressValid(email)) ret = new Result(null, Trd.getStrApp("Adresse email incorrecte"));}
		}
		return ret;
	}
}
