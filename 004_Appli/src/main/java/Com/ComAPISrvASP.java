/*
 * Wraps REST calls from the client to the API server: reading a routing's state, setting a
 * campaign's state, and uploading a campaign archive. Each method builds its own RestClient and
 * keeps no state. An IOException is logged and turned into false or null.
 */
package Com;

import Datas.ParamsAppliM4UClient;
import Datas.Routage;

import java.io.IOException;

import syslog.LoggerAppli;

/**
 * Classe pour la comunication de m4U client vers M4U ASP avec le serveur API
 */
public class ComAPISrvASP {
	
	public ComAPISrvASP() {
	}
	
	/**
	 * GETs emailing/state from the routing's ASP root. The status, sent count, red-list count and
	 * last email id are copied into the routing. Returns true only when a response object came
	 * back.
	 */
	public boolean getStatusRoutageSGBDNonASP(Routage routage) {
		RestGetStatusRoutage statusRoutage = null;
		boolean ret = false;
		
		try {
			statusRoutage = new RestClient(routage.getUrlRacineServeurASP())
					.path("emailing/state")
					.queryParam("emailingId", routage.getIdRoutageASP())
					.getData(RestGetStatusRoutage.class);
		} catch (IOException ex) {
			LoggerAppli.log(ex);
		}
		if (statusRoutage != null && statusRoutage instanceof RestGetStatusRoutage) {
			routage.setStatus(statusRoutage.status);
			routage.setNbSent(statusRoutage.sent);
			routage.nbEmailsListeRouge.set(statusRoutage.redListed);
			routage.idEmailEnvoye.set(statusRoutage.lastEmailId);
			ret = true;
		}
		return ret;
	}
	
	/**
	 * PUTs the status to v1/batch/{idRoutage} on the fixed API URL, with X-Client set to the
	 * serial number and X-Key to the security key. Only HTTP 204 counts as success.
	 */
	public boolean setStatusCampagne(ParamsAppliM4UClient paramsAppli, Routage routage, int status) {
		String codeClient = paramsAppli.noSerie();
		RestClient restClient =  new RestClient(ParamsAppliM4UClient.urlServeurApiM4U)
			.path(String.format("v1/batch/%d", routage.idRoutage.get()));

		boolean ret = false;
		try {
				ret = restClient
					.headers(new Object[] {"X-Client", codeClient, "X-Key", paramsAppli.cleSecurite()})
					.putData(new RestStatutRoutageSet(status)) == 204;
		} catch (IOException ex) {
			LoggerAppli.log(ex);
		}
		return ret;
	}

	/**
	 * POSTs the licence, ASP routing id and state to emailing/state. Only HTTP 200 counts as
	 * success. Any other code is logged with those three values.
	 */
	public boolean setStatusCampagneSGBDNonASP(Routage routage, int status) {
		boolean ret = false;

		RestSetStatusRoutageSGBDNonASP restSetStatusRoutage =
			new RestSetStatusRoutageSGBDNonASP(routage.licence.get(), routage.getIdRoutageASP(), status);
		
		try {
			int codeRet = new RestClient(routage.getUrlRacineServeurASP())
					.path("emailing/state")
					.postData(restSetStatusRoutage);
			ret = codeRet == 200;
			if (! ret) { // debut debug
				LoggerAppli.log(String.format("CodeRet %d emailing/state %s, idRoutageASP %d, state %d",
						codeRet, routage.licence.get(), routage.getIdRoutageASP(), status));
			} // fin debug
			
		} catch (IOException ex) {
			LoggerAppli.log(ex);
		}
		
		return ret;
	}

	/**
	 * retourne l'id de la campagne ASP en SGBD Non ASP
	 * @param routage
	 * @param cheminFichiersTmpZip
	 * @return
	 */
	public Integer envoyerCampagne(Routage routage, String cheminFichiersTmpZip) {
		// PUTs the zip file to emailing/campaign/{licence}/{idLicenceTracking}/{idRoutage}. The
		// response body is read as the ASP campaign id, and null is returned on an I/O error or an
		// empty body.
		Integer idCampagneASP = null;
		try {
			// envoi au serveur API
			String idCampagneASPStr = new RestClient(routage.getUrlRacineServeurASP())
					.path(String.format("emailing/campaign/%s/%d/%d", routage.licence.get(), routage.idLicenceTracking.get(), routage.idRoutage.get()))
					.putFileGetData(cheminFichiersTmpZip, String.class);

			if (idCampagneASPStr != null)
				idCampagneASP = Integer.valueOf(idCampagneASPStr);
		} catch (IOException ex) {
			LoggerAppli.log(ex);
		}
		return idCampagneASP;
	}

}
