/*
 * Holds a set of database connection entries and converts it to and from an XML document with a
 * Config root and Database elements. Outside the M4UENT edition, the constructor adds at most one
 * H2 entry for the data folder, and only when an H2 file exists there or creation is requested. In
 * that edition, it fills the set from an XML file through ResendWizard.loadXmlFile and can connect
 * each entry. firstDatabase loads the configured SGBD path the same way and returns one entry, or
 * null.
 */
package Stockage;

import Datas.Edition;
import Datas.Parameters;

import syslog.LoggerAppli;

import app.util.FileUtils;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DatabaseConfigSet extends HashSet<ConnectionHolder> implements XmlSerializable{

	public DatabaseConfigSet() {
	}
	
	public DatabaseConfigSet(String pathExt, boolean toCreate, boolean toConnect) {
		if (Parameters.edition!=Edition.M4UENT) {
			try {
				String pathTest = Parameters.getDataFolder() + "H2Database";
				// The H2 path is passed without extension, so the .mv.db and .h2.db checks lead to
				// the same holder, also built when toCreate is set.
				if (FileUtils.isFile(pathTest + ".mv.db") || toCreate) {
					add(new ConnectionHolder("", pathTest, "", "", SGBD.TypeSGBD.H2, false, false, toConnect));
				} else if (FileUtils.isFile(pathTest + ".h2.db") || toCreate) {
					add(new ConnectionHolder("", pathTest, "", "", SGBD.TypeSGBD.H2, false, false, toConnect));
				}
			} catch (Exception e) {
				// Any failure is only logged, so the set stays empty.
				LoggerAppli.log(e);
			}
		} else {
			ResendWizard.loadXmlFile(this, pathExt, true);
			
			if (toConnect) {				
				// A connection failure is logged per entry and does not stop the remaining entries
				// from connecting.
				for (ConnectionHolder dbh : this) {
					try {
						dbh.connect();
					} catch (ClassNotFoundException | SQLException e) {
						LoggerAppli.log(e);
					}				
				}			
			}
		}
	}
	
	public static ConnectionHolder firstDatabase() {
		ConnectionHolder db = null;
		DatabaseConfigSet dbConfigSet = new DatabaseConfigSet();
		ResendWizard.loadXmlFile(dbConfigSet, Parameters.getConfigSgbdPath(), true);
		
		if (dbConfigSet.isEmpty()) {
			db = null;
		} else {
			// HashSet iteration order is not insertion order, so with several configured databases
			// the returned one is not fixed by file order.
			db = dbConfigSet.iterator().next();
		}
		return db;
	}
	
	@Override
	public Document getXMLDocument() {
		DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
		Document doc = null;
		try {
			DocumentBuilder builder = documentFactory.newDocumentBuilder();
			doc = builder.newDocument();
			Element root = doc.createElement("Config");
			doc.appendChild(root);
			root.setAttribute("Version", "1.0");

			for (ConnectionHolder dbh : this) {
				dbh.appendToXml(doc, root);
			}
		} catch (ParserConfigurationException | UnsupportedEncodingException e) {
			LoggerAppli.log(e);
			// Callers receive null when the builder cannot be created or an entry fails to encode.
			doc = null;
		}
		return doc;
	}

	@Override
	public void fromXMLDocument(Document doc, boolean overwrite) {
		// Previous contents are discarded before reading.
		clear();
		Node node;
		Element el;
		final Element docEle = doc.getDocumentElement();
		
		// Database elements are collected at any depth below the root element.
		NodeList bddRef = docEle.getElementsByTagName("Database");
		for (int i2 = 0; i2 < bddRef.getLength(); i2++) {
			node = bddRef.item(i2);
			ConnectionHolder dbh = null;
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				el = (Element) node;
				try {
					dbh = new ConnectionHolder(el);
				} catch (SQLException | UnsupportedEncodingException e) {
					LoggerAppli.log(e);
				}
				
				if (dbh != null) {
					// Entries whose construction threw are logged and left out, as are entries
					// whose sgbdType text contains "Access".
					if (!((String) dbh.sgbdType.get()).contains("Access")) {
						add(dbh);
					}
				}
			}
		}
	}
}
