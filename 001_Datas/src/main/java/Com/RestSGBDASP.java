/*
 * Data holder with four public String fields, annotated as a JAXB root element.
 */
package Com;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class RestSGBDASP {
	public String sgbdClientHost;
	public String sgbdClientDatabase;
	public String sgbdClientUser;
	public String sgbdClientPassCrypt;
}
