/*
 * Contract for objects that export themselves to a DOM Document and rebuild themselves from one.
 */
package Stockage;

import org.w3c.dom.Document;

public interface XmlSerializable {
	public Document getXMLDocument();
	public void fromXMLDocument(Document doc, boolean replace);
}
