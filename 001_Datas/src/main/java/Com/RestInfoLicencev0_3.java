/*
 * Data holder with public counts, a Boolean flag, and two private URL fields reached through
 * setters and getters.
 */
package Com;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class RestInfoLicencev0_3 {
	public int codeRetour;
	public int soldeCreditMail;
	public int soldeCreditSMS;	
	/**
	 * Private, so these map through the public getter and setter pairs below.
	 */
	private String urlAspServer;
	private String urlTrackingServer;
	public Boolean plateformeDedie;
	
	public void setUrlAspServer(String urlAspServer) {
	
		this.urlAspServer = urlAspServer;
	}
	public void setUrlTrackingServer(String urlTrackingServer_) {
		this.urlTrackingServer = urlTrackingServer_;
	}
	
	public String getUrlAspServer() {
		return urlAspServer;
	}
	public String getUrlTrackingServer() {
		return urlTrackingServer;
	}
}
