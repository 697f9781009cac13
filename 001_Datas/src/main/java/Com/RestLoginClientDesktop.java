/*
 * Data holder with public fields, annotated as a JAXB root element. The wrapper types Boolean and
 * Integer let each field stay null.
 */
package Com;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class RestLoginClientDesktop {
	public Boolean loginOK;
	public String kApi;
	public Boolean databaseASP;
	public String licence;
	public Integer idLicence;
	public Boolean accessStatsOnly;
}
