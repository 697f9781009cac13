/*
 * Checks an optional or required mobile number: an empty value is refused only when the field is
 * required. A non-empty value is passed through NoTelephone.formateChiffresSeulement before
 * NoTelephone.isNoTelMobileValid tests it, so spacing such as "06 12 34 56 78" is handled by that
 * formatter.
 */
package Datas;

import Appli.NoTelephone;

import Langues.Trd;

import Lib.StringFct;

import org.jdesktop.beansbinding.Validator;

public class DataValidatorMobilePhone extends Validator<String>
{
	private boolean champObligatoire;

	public DataValidatorMobilePhone(boolean champObligatoire_)
	{
		champObligatoire = champObligatoire_;
	}

	public DataValidatorMobilePhone()
	{
		this(false);
	}

	@Override
	public Result validate(String value)
	{
		Result ret = null;
		boolean champVide = StringFct.isNullOrEmpty(value);

		if (champObligatoire && champVide) ret = new Result(null, Trd.getStrApp("ChampObligatoire"));
		String mobilePhone = value;

		if (ret == null)
			if (!StringFct.isNullOrEmpty(mobilePhone) &&
				!NoTelephone.isNoTelMobileValid(NoTelephone.formateChiffresSeulement(mobilePhone)))
				ret = new Result(null, Trd.getStrApp("Numéro de téléphone mobile incorrect"));
		return ret;
	}
}
