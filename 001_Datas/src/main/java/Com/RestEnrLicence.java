/*
 * Data holder with public fields and the JAXB XmlRootElement annotation; all are strings except
 * the int oldIdLicence.
 */
package Com;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class RestEnrLicence {
	public String noSerie;
	public String utilisateur;
	public String email;
	public String numHD;
	public String version;
	public String poste;
	public int oldIdLicence;
}
