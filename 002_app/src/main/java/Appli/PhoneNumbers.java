/*
 * Reduces phone numbers to bare digits that start with a country prefix, picks out a few known
 * prefixes, checks the length for each of them and formats numbers as "+prefix rest".
 */
package Appli;

public class PhoneNumbers
{
	public static boolean isValidPhone(String e)
	{
		boolean ok = true;
		// Five characters or fewer is invalid. An unknown prefix is accepted at any greater
		// length, and a null argument throws NullPointerException.
		if (e.length() > 5)
		{
			switch (countryPrefix(e))
			{
				case "1":
				case "61":
				case "33":
				case "32": // Belgique : 00 32 X XXXXXXX
				ok = e.length() == 11;// 2+9
				break;
				case "86":
				{
					ok = e.length() == 13;// 2+11
				}
				break;
				default:
				{
					// ok par défaut
				}
			}

		}
		else
		{
			ok = false;
		}
		return ok;
	}

	public static String normalize(String retVal)
	{
		if (retVal != null)
		{
			// norme
			retVal = retVal.replace("(0)", "");
			// Example: "+33 (0)1 23 45 67 89" becomes 0033123456789, drops the leading 00 to give
			// 33123456789, and then passes the 11-character check. "01 23 45 67 89" reaches the
			// same value through the leading-zero rule below.
			retVal = retVal.replace("+", "00");
			retVal = retVal.replaceAll("[^0-9]", "");
			if (retVal.startsWith("00") && retVal.length() > 5)
			{
				retVal = retVal.substring(2);
			}
			if (retVal.length() > 2 && (retVal.charAt(0) == '0') && retVal.charAt(1) != '0')
			{
				// numéro sans indicatif pays /français par défaut
				retVal = "33" + retVal.substring(1);

			}

		}
		return retVal;
	}

	public static String format(String phone)
	{
		String r = normalize(phone);
		if (r == null)
		{
			r = "";
		}
		if (r.length() > 5)
		{
			String p = countryPrefix(r);
			r = String.format("+%s %s", p, r.substring(p.length()));
		}
		return r;
	}

	public static String countryPrefix(String normal)
	{
		String retu = "";
		if (normal.length() > 5)
		{
			String ind2 = normal.substring(0, 2);
			String ind1 = normal.substring(0, 1);
			// The one-digit prefix is set first, and a two-digit match overrides it.
			switch (ind1)
			{
				case "1":
				retu = ind1;// etats unis
				break;
			}
			switch (ind2)
			{
				case "33":
				case "86":
				case "61":
				case "32":// belgique
				retu = ind2;
				break;
			}
		}
		return retu;
	}

}
