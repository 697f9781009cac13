package Appli;

import Datas.ParamsAppliM4UClient;

//=====================================================================================
@SuppressWarnings("WeakerAccess")
public class Licence
{
	//=====================================================================================
	//  procedure pour gérer les licences
	//-------------------------------------------------------------------------------------

	//-------------------------------------------------------------------------------------
	//  lecture de la version par son numéro de série
	//  		fin par R : M4UENT, sinon M4UPRO
	//-------------------------------------------------------------------------------------
	public static Boolean checkVersionM4U(ParamsAppliM4UClient paramsAppli) {
		boolean ret = false;
		String serialNumber = paramsAppli.noSerie();
		// uniquement pour les versions desktop
		if (ParamsAppliM4UClient.versionDesktop) {
			ParamsAppliM4UClient.VersionM4U versionM4U = ParamsAppliM4UClient.VersionM4U.M4UPRO;
			// A null or one-character serial number keeps M4UPRO. For example, "12R" gives M4UENT
			// and "12P" gives M4UPRO.
			if (serialNumber!=null && serialNumber.length()>1) {
				char charVersion = serialNumber.charAt(serialNumber.length()-1) ;
				switch (charVersion) {
					case 'R':
						versionM4U = ParamsAppliM4UClient.VersionM4U.M4UENT ;
						break;
				}
			}
			// Sets the shared static version for the whole application; non-desktop runs leave it
			// unchanged.
			ParamsAppliM4UClient.versionM4U = versionM4U;
		}
		return ret;
	}
}
