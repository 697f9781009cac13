/*
 * Data holder with the same fields as RestInfoLicencev0_3 plus isTransactionnal. The two URL
 * fields are private behind setters and getters, while the others are public.
 */
package Com;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class RestInfoLicenceV0_4 {
	public int codeRetour;
	public int soldeCreditMail;
	public int soldeCreditSMS;	
	/**
	 * JAXB's default access binds public fields and public getter and setter pairs, so these
	 * private fields still map through their accessors.
	 */
	private String urlAspServer;
	private String urlTrackingServer;
	public Boolean plateformeDedie;
	public Boolean isTransactionnal;
	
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
