/*
 * Fetches tracking data for a licence from a tracking server, then acknowledges it with a second
 * GET. Both calls share one HttpClient, whose response body is read right after the request.
 */
package Com;

import Datas.ParamsAppliM4UClient;

import Lib.HttpClient;

public class ComAPI {

	private HttpClient httpClient;

	public ComAPI() {
		httpClient = new HttpClient();
	}

	/**
	 * Builds the URL as base, script path and licence id, so base X with idLicence 42 gives
	 * X/getTracking1.php?idLicence=42. Returns the body only on status 200, otherwise null.
	 */
	public String getTracking(ParamsAppliM4UClient paramsAppli, int idLicence, String urlServeurTracking) {
		String ret = null;
		
		String url = String.format("%s%s?idLicence=%d", urlServeurTracking,
				"/getTracking1.php", idLicence);
		
		int statusCode = httpClient.executeGet(url);
		if (statusCode == 200)
			ret = httpClient.getResponseBodyAsString();

		return ret;
	}
	
	public void acqGetTracking(ParamsAppliM4UClient paramsAppli, int idLicence, String urlServeurTracking) {
		String url = String.format("%s%s?idLicence=%d", urlServeurTracking,
				"/acqGetTracking.php", idLicence);
		// The status is not checked, so a failed acknowledgement goes unnoticed.
		httpClient.executeGet(url);
	}

}
