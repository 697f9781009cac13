/*
 * Holds a set of Stockage_2 database descriptors and reads or writes them as an XML document whose
 * root is Config and whose entries are Database elements. The full constructor picks its source
 * from the static application version: for M4UENT it loads the given parameter file and can open
 * each descriptor, and otherwise it builds at most one descriptor for a local H2 database file in
 * the data directory.
 */
package Stockage;

import Datas.ParamsAppliM4UClient;

import Lib.FileFct;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import syslog.LoggerAppli;

/**
 * Being a HashSet, the set has no defined iteration order, so the first element seen by
 * getInfoUnStockage is whichever one the set yields first.
 */
public class Stockages extends HashSet<Stockage_2> implements XMLDocument
{


	/**
	 * Leaves the set empty, ready to be filled by a later XML load as getInfoUnStockage does.
	 */
	public Stockages()
	{
	}




	/**
	 * load from cheminFichierParamAppli, or the private H2 database
	 * @param createIfNotExists
	 * @param doOpen
	 */
	public Stockages(String cheminFichierParamAppli,boolean createIfNotExists ,boolean doOpen)
	{
		if (ParamsAppliM4UClient.versionM4U==ParamsAppliM4UClient.VersionM4U.M4UENT)
		{
			XML.loadFromFile(this, cheminFichierParamAppli,true);
			// Opening is optional, and a failure to open one descriptor is logged without stopping
			// the loop over the others.
			if (doOpen)
			{
				for (Stockage_2 stockage:this)
				{
					try
					{
						stockage.open();
					}
					catch (SQLException | ClassNotFoundException ex)
					{
						LoggerAppli.log(ex);
					}
				}
			}
		}
		else
		{
			try
			{
				// database private H2
				String cheminDatabaseH2=ParamsAppliM4UClient.getDataDir()+"H2Database";
				// The data directory string is joined to the name as is, so a data directory of
				// "/data/" gives "/data/H2Database.mv.db"; with createIfNotExists the descriptor
				// is added even when no file exists.
				if (FileFct.fileExist(cheminDatabaseH2+".mv.db") || createIfNotExists)// file .mv.db for opened database
				{
					Stockage_2 stockage=new Stockage_2("", cheminDatabaseH2, "", "", SGBD.TypeSGBD.H2, false, false,doOpen);
					add(stockage);
				}
				else if (FileFct.fileExist(cheminDatabaseH2+".h2.db"))
				{
					Stockage_2 stockage=new Stockage_2("", cheminDatabaseH2, "", "", SGBD.TypeSGBD.H2, false, false,doOpen);
					add(stockage);
				}

			}
			catch (Exception ex)
			{
				LoggerAppli.log(ex);
			}

		}
	}


	/**
	 * Returns null when the parameter file yields no descriptor.
	 */
	public static Stockage_2 getInfoUnStockage()
	{
		Stockage_2 ret=null;
		Stockages lStockages=new Stockages();
		XML.loadFromFile(lStockages,ParamsAppliM4UClient.getCheminFichierParamsSGBD(),true);
		Iterator<Stockage_2>iterStockage=lStockages.iterator();
		if (iterStockage.hasNext())
		{
			final Stockage_2 stockage=iterStockage.next();
			ret=stockage;
		}
		return ret;
	}

	
	
	/**
	 * Each descriptor appends its own element under the Config root; on a configuration or
	 * encoding failure null is returned instead of a partial document.
	 */
	@Override
	public Document getXMLDocument()
	{
		DocumentBuilderFactory documentFactory=DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder;
		Document document=null;
		try
		{
			documentBuilder=documentFactory.newDocumentBuilder();
			document=documentBuilder.newDocument();

			final Element msgXML = document.createElement("Config");
			document.appendChild(msgXML);
			msgXML.setAttribute("Version", "1.0");
			for (Stockage_2 stoage:this)
			{
				stoage.addElementTo(document, msgXML);
			}
		}
		catch (ParserConfigurationException | UnsupportedEncodingException ex)
		{
			LoggerAppli.log(ex);
			document=null;
		}
		return document;
	}

	@Override
	public void setFromXMLDocument(Document document,boolean creerDataIfNotExist)
	{
		// Clearing first makes a reload replace the content rather than merge into it.
		this.clear();
		final Element root=document.getDocumentElement();
		// Matches Database elements at any depth below the root, not only direct children.
		final NodeList databases = root.getElementsByTagName("Database");
		for (int i = 0; i < databases.getLength(); i++)
		{
			final Node nodeDatabase= databases.item(i);
			Stockage_2 stockage=null;
			if (nodeDatabase.getNodeType() == Node.ELEMENT_NODE)
			{
				try
				{
					stockage=new Stockage_2((Element)nodeDatabase);
				}
				catch (SQLException | UnsupportedEncodingException ex)
				{
					LoggerAppli.log(ex);
				}
				// Entries that failed to build are skipped, as are those whose type string
				// contains "Access".
				if ((stockage!=null) && (!stockage.typeSGBDStr.get().contains("Access")))
				{
					add(stockage);
				}
			}
		}
	}

	private static final long serialVersionUID = 6L;

}
