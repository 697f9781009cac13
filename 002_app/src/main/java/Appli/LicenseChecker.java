/*
 * Only in demo mode, sets the static Parameters.edition from the last character of the tracking
 * URL: 'R' selects M4UENT, and any other character, or a URL shorter than two characters, selects
 * M4UPRO.
 */
package Appli;

import Datas.Edition;
import Datas.Parameters;

public class LicenseChecker
{
	public static Boolean detectEdition(Parameters param)
	{
		boolean ok = false;
		//verification licence (edition)
		String trackUrl = param.getTrackingUrl();
		if (Parameters.demoMode)
		{
			Edition editionLu = Edition.M4UPRO;
			if (trackUrl != null && trackUrl.length() > 1)
			{
				switch (trackUrl.charAt(trackUrl.length() - 1))
				{
					case 'R':
					editionLu = Edition.M4UENT;
					break;
				}
			}
			Parameters.edition = editionLu;
		}
		return ok;
	}
}
