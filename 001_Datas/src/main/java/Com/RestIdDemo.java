/*
 * JAXB root element holding a single public int, idDemo.
 */
package Com;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class RestIdDemo {
	public int idDemo;
}
