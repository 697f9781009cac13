/*
 * Data holder with four public int fields, annotated as a JAXB root element.
 */
package Com;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class RestGetStatusRoutage {
	public int status;
	public int sent;
	public int redListed;
	public int lastEmailId;
}
