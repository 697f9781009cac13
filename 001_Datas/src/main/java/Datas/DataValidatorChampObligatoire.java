/*
 * Rejects a null, empty or whitespace-only string with the translated ChampObligatoire message; a
 * null result means the value is accepted.
 */
package Datas;

import Langues.Trd;

import Lib.StringFct;

import org.jdesktop.beansbinding.Validator;

public class DataValidatorChampObligatoire extends Validator<String>
{
	@Override
	public Result validate(String value)
	{
		Result ret = null;

		boolean champVide = value == null || StringFct.isNullOrEmpty(value.trim());

		if (champVide) ret = new Result(null, Trd.getStrApp("ChampObligatoire"));

		return ret;
	}
}
