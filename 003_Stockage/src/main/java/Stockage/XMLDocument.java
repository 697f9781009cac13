package Stockage;

import org.w3c.dom.Document;

/**
 * Implemented by data sets that convert to and from a DOM Document.
 */
public   interface XMLDocument
{
    /**
     * renvoi  le document XML correspondant, Ceci nécéssite les parser du type  javax.xml.parsers.DocumentBuilder;
     * @return 
     */
    public  Document getXMLDocument() ; 

    /**
     * chargement du document xml du datas 
     * @param doc
     * @param bGenereExceptionSiChampIntrouvable 
     */
 
   public  void setFromXMLDocument(Document doc,boolean bGenereExceptionSiChampIntrouvable);
}
