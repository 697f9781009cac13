package Stockage;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

import syslog.LoggerAppli;

/**
 * Reads and writes an XMLDocument from and to a file.
 */
public class XML {

	/**
	 * A missing or unreadable file is logged and leaves the datas as they were.
	 */
	public static void loadFromFile(XMLDocument datas, String cheminFichier, boolean bGenereExceptionSiChampIntrouvable) {
		File fichier = new File(cheminFichier);
		if (!fichier.exists()) {
			LoggerAppli.log("Fichier introuvable " + cheminFichier);
			return;
		}
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fichier);
			datas.setFromXMLDocument(doc, bGenereExceptionSiChampIntrouvable);
		} catch (Exception ex) {
			LoggerAppli.log(ex);
		}
	}

	/**
	 * The file's folder is created when it does not exist.
	 */
	public static void saveToFile(XMLDocument datas, String cheminFichier) throws TransformerException {
		File dossier = new File(cheminFichier).getAbsoluteFile().getParentFile();
		if (dossier != null) {
			dossier.mkdirs();
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.transform(new DOMSource(datas.getXMLDocument()), new StreamResult(new File(cheminFichier)));
	}
}
