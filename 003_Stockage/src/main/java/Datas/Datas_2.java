/*
 * Keeps an ordered list of named Data entries, plus an optional list of DataIndex objects that
 * group some of those entries into keys such as the primary key. Every lookup scans the list in
 * order and takes the first entry whose name matches. Names are therefore the join between two
 * collections: copying values, labels, lookups and index keys pairs entries by name and silently
 * skips names found on only one side. Values come from a ResultSet through each entry's init, from
 * another collection, or from an XML document whose layout getXMLDocument writes and
 * setFromXMLDocument reads back.
 */
package Datas;

import Stockage.SGBD;
import Stockage.TypeIndex;
import Stockage.XMLDocument;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import syslog.LoggerAppli;

/**
 * Classe contenant des instances de Data.
 * <br>Permet de stocker,rafraichir,lire des données dans des tables SQL.
 * @see Data
 * @see DataIndex
 */
public class Datas_2 extends ArrayList<Data<?>>  implements XMLDocument {
    private static final long serialVersionUID = 6L;
    private String nom;
    /**
     * Stays null until the first addIndex call, so every reader below checks for null.
     * getListIndex() hands this field out as it is, null included.
     */
    private List<DataIndex> listeIndex;
    private Data id; //clef primaire renommé,utilisé par certaines classes pour permettre d'utiliser le même identifiant avec des datas différent
    //ou d'avoir une clef primaire avec un nom différent

    public Datas_2() {
    }

    public Datas_2(String nom_) {
        nom = nom_;
    }

    /**
     * Runs initVal right after the no-argument constructor; any SQLException thrown by an entry's
     * init propagates out of the constructor.
     */
    public Datas_2(SGBD sgbd,ResultSet tResultSet) throws SQLException {
        this();
        initVal(sgbd, tResultSet);
    }

    /**
     * Null indexes are ignored. Indexes are appended in call order, and the type lookups below
     * return the first match, so an earlier index of a given type shadows later ones.
     */
    public final void addIndex(DataIndex dataIndex){
        if(dataIndex!=null){
            if(listeIndex==null) listeIndex=new ArrayList<>();
            listeIndex.add(dataIndex);
        }
    }
    
    public String getNom() {
        return nom;
    }

    /**
     * Requires a NomDatas element, and inside each Data element Nom, Type and Valeur children; the
     * collection's name is replaced by the first NomDatas text. Each Data element is matched by
     * name against existing entries. An unmatched one is created only when creerDataIfNotExist is
     * set, and only then is its Type code read.
     */
    @Override
    public void setFromXMLDocument(Document document, boolean creerDataIfNotExist) {        
        Node nodeNomDatas=document.getElementsByTagName("NomDatas").item(0);
        nom(nodeNomDatas.getTextContent());
        
        
        NodeList nodeList = document.getElementsByTagName("Data");        
        for(int i=0;i<nodeList.getLength();i++){
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element dataElt = (Element)node;
                String nomData=dataElt.getElementsByTagName("Nom").item(0).getTextContent();
                String typeDataStr=dataElt.getElementsByTagName("Type").item(0).getTextContent();
                String valeurDataStr=dataElt.getElementsByTagName("Valeur").item(0).getTextContent();
                Data data = getData(nomData);
                if(data == null && creerDataIfNotExist){
                    // Type codes -1, 1 and 12 give a text entry whose maximum length is the
                    // TailleMax child when present and 255 otherwise, e.g. Type 12 without
                    // TailleMax yields length 255. Codes 4, 8, 16 and 91 use other constructors,
                    // and any other code leaves data null, so that value is dropped. A non-numeric
                    // Type throws NumberFormatException here.
                    switch(Integer.parseInt(typeDataStr)){
                        case -1 :
                        case 1 :
                        case 12 :
                            {
                                NodeList node_tailleMax=dataElt.getElementsByTagName("TailleMax");
                                if(node_tailleMax.getLength()==0) 
                                        data=new Data<>(this, nomData, 255, "");
                                else data=new Data<>(this, nomData, Integer.parseInt(node_tailleMax.item(0).getTextContent()), "");
                                break;
                            }
                        case 4 : data=new Data<>(this, nomData, 0); break;
                        case 8 : data=new Data<>(this, 8, nomData, null);break;
                        case 16 : data=new Data<>(this, nomData, null);break;
                        case 91 : data=new Data<>(this, 91, nomData, null);break;
                        
                    }
                }
                // An existing entry takes the text value whatever Type the XML carries; turning
                // the text into a value is left to setFromTxt.
                if(data != null) data.setFromTxt(valeurDataStr);
                
            }
        }
    }
    
    /**
     * Builds a Datas root with a Version attribute of 1.0 and a NomDatas child, then one Data
     * element per entry in list order, the layout setFromXMLDocument reads. If the parser cannot
     * be configured, the error is logged and null is returned.
     */
    @Override
    public Document getXMLDocument() {
        Document document=null;
        DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
	//création d'un constructeur de documents
	DocumentBuilder documentBuilder;        
        try {
            documentBuilder = documentFactory.newDocumentBuilder();
            document = documentBuilder.newDocument();
            Element msgXML=document.createElement("Datas");
            document.appendChild(msgXML);
            msgXML.setAttribute("Version", "1.0");
            Element nomDatas=document.createElement("NomDatas");
            nomDatas.appendChild(document.createTextNode(this.getNom()));
            msgXML.appendChild(nomDatas);
            for(Data<?> data : this){
                //3 à 4 balises pour chaque data
                Element eltData=document.createElement("Data");
                //Nom
                Element eltNom=document.createElement("Nom");
                eltNom.appendChild(document.createTextNode(data.nom()));
                eltData.appendChild(eltNom);
                //Type
                Element eltType=document.createElement("Type");
                eltType.appendChild(document.createTextNode(String.valueOf(data.getDataType())));
                eltData.appendChild(eltType);   
                int tailleMax = data.getMaxLength();
                //taille max
                if(tailleMax!=-1){
                    Element eltTailleMax=document.createElement("TailleMax");
                    eltTailleMax.appendChild(document.createTextNode(String.valueOf(data.getMaxLength())));
                    eltData.appendChild(eltTailleMax); 
                }
                //Valeur
                Element eltValeur=document.createElement("Valeur");
                eltValeur.appendChild(document.createTextNode(data.getTxt()));
                eltData.appendChild(eltValeur); 
                
                msgXML.appendChild(eltData); 
            }
        } catch (ParserConfigurationException ex) {
            LoggerAppli.log(ex);
        }
        return document;
    }
    
    /**
     * Fluent setter returning this so it can be chained after construction, as getNew does.
     */
    public final Datas_2 nom(String nom) {
        this.nom = nom;
        return this;
    }

    /**
     * renvoie une instance de Data portant le nom passé en paramètre.
     * @param name nom (propriété) de la data à obtenir
     * @return 
     */
    public Data<?> getData(String name) {
        // Case-sensitive linear scan; with duplicate names the first in list order wins, and null
        // means no entry matches.
        Data<?> ret=null;
            for (Data<?> data : this) {
                if(data.nom().equals(name)) {
                    ret=data;
                    break;
                }
            }        
        return ret;
    }
    /**
     * renvoie une instance de Data portant le nom passé en paramètre, sans tenir compte de la casse.
     * @param name nom (propriété) de la data à obtenir
     * @return 
     */
    public Data<?> getDataNotCaseSensitive(String name) {
        // Both sides are lowercased before comparing, so name must not be null; the first match in
        // list order is returned.
        Data<?> ret=null;
            for (Data<?> data : this) {
                if(data.nom().toLowerCase().equals(name.toLowerCase())) {
                    ret=data;
                    break;
                }
            }        
        return ret;
    }

    /**
     * raffraichi les données de la classe à partir du resultset spécifier
     * @param rs
     * @throws SQLException 
     */
    public final Datas_2 initVal(SGBD sgbd,ResultSet rs) throws SQLException {
        // Each entry reads its own value from the current row. The first SQLException stops the
        // loop and propagates, leaving entries before it refreshed and those after it untouched.
        for (Data<?> data : this) { 
               data.init(sgbd,rs);           
        }
        return this;
    }
    /**
     * raffraichi les données de la classe à partir du resultset spécifier
     * @param rs
     */
    public final Datas_2 initValNoSQLException(SGBD sgbd,ResultSet rs){
        for (Data<?> data : this) {
            // Each failure is logged and the loop moves on, so one unreadable column does not stop
            // the remaining entries from loading.
            try {
                data.init(sgbd,rs);           
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }
        }
        return this;
    }
    
    /**
     * Pairs entries by name and passes the source's get() value to init; entries present on only
     * one side are left as they are.
     */
    public void initVal(Datas_2 datasSrc) {
        for (Data<?> dataSrc : datasSrc) {        
            Data data = getData(dataSrc.nom());
            if (null != data) {
                data.init(dataSrc.get());
            }
        }
    }
    
    /**
     * Same pairing as initVal(Datas_2), but passes the source's getWithNull() instead of get().
     */
    public void initValWithNull(Datas_2 datasSrc) {
        for (Data<?> dataSrc : datasSrc) {
            Data data = getData(dataSrc.nom());
            if (null != data) {
                data.init(dataSrc.getWithNull());
            }
        }
    }
    
    /**
     * Pairs entries by name like initVal but goes through set instead of init; a null source does
     * nothing.
     */
    public void setVal(Datas_2 datasSrc) {
        if (datasSrc!=null){
            for (Data<?> dataSrc : datasSrc) {
                Data<?> data = getData(dataSrc.nom());
                if (null != data) {
                    data.set(dataSrc.get());
                }
            }
        }
        
    }
    
    /**
     * Null arguments are skipped; each non-null argument updates the entry of this collection with
     * the same name, if there is one.
     */
    public final void setVal(Data<?>... datasSrc){
        for (Data<?> dataSrc : datasSrc) {
            if(dataSrc!=null){
                Data<?> data = getData(dataSrc.nom());
                if (null != data) data.set(dataSrc.get()); 
            }
            
        }
    }

    /**
     * Reads the connection and the current row straight from the table object's sgbd and rs
     * fields.
     */
    void initVal(DatasTableSGBD tableSQL) throws SQLException {
        initVal(tableSQL.sgbd, tableSQL.rs);
    }
    
    /**
     * Returns the first index of the given type, or null when none matches or no index was ever
     * added.
     */
    public DataIndex getDataIndex(TypeIndex typeIndex){
        DataIndex ret=null;
        if (listeIndex!=null){
            for (DataIndex dataIndex : listeIndex){
                if(dataIndex.typeIndex==typeIndex){
                    ret=dataIndex;
                    break;
                }
            }
        }
        return ret;
    }
    
    /**
     * Returns null rather than an empty list when nothing matches, so callers must check for null.
     */
    public List<DataIndex> getListIndex(TypeIndex typeIndex){
        List<DataIndex> ret=null;
        if (listeIndex!=null){
            for (DataIndex dataIndex : listeIndex){
                if(dataIndex.typeIndex==typeIndex){
                    if(ret==null) ret=new ArrayList<>();
                    ret.add(dataIndex);
                }
            }
        }
        return ret;
    }
    
    public List<DataIndex> getListIndex(){
        return listeIndex;
    }
    
    public int getNbIndex(){
        return listeIndex==null?0:listeIndex.size();
    }
    
    /**
     * Each name removes the entry getData finds for it, at most one per name; unknown names are
     * ignored.
     */
    public void removeData(String... nomsData){
        for(String nomData:nomsData){
            Data<?> data = getData(nomData);
            if(data!=null) remove(data);
        }
        
    }
    
    /**
     * Builds a structure copy carrying the primary key index, then copies every value by name
     * through initVal(Datas_2).
     */
    public Datas_2 getDatasCopy(){
        Datas_2 ret= getDatasStructureCopy();
        //copies des datas
        ret.initVal(this);
        return ret;
    }
    
    /**
     * Renvoie une copie de du noyau de la data utilisé pour ajouter, supprimer ou modifer des données dans la base
     * @return 
     */
    public Datas_2 getDatasStructureCopy(){
        return getDatasStructureCopy(true);
    }
    
    /**
     * crée une instance de data sans les valeurs initial : array similiare datas en paramètre,mais les data ne porte pas de valeur
     * @param withIndex
     * @return 
     */
    public Datas_2 getDatasStructureCopy(boolean withIndex){
        // Creates a fresh instance of the runtime class through its no-argument constructor,
        // falling back to a plain Datas_2 when it cannot be instantiated. An
        // IllegalAccessException is logged and null is returned.
        Datas_2 ret=null;
        try {
            //retour par défaut si erreur
            try{
                ret=(Datas_2)this.getClass().newInstance();;
            }
            catch(InstantiationException ex){
                ret=new Datas_2();
            }
            // When the fresh instance already holds as many entries as this one, nothing is built.
            // Otherwise a Data is constructed for each name missing from it, with ret as owner,
            // the same data type and the same lookup, but no value.
            if(ret.size()!=this.size()){
                
                for (Data<?> data : this){
                    Data data2=ret.getData(data.nom());
                    if(data2==null){
                        data2 = new Data(ret,data.getDataType(), data.nom());
                        data2.dataLookup=data.dataLookup;
                    }
                }
            }
            ret.nom(this.nom); //pour toutes les datas en mémoire on doit mettre le nom de la table car ce sera le nom de la tabe dans la base
            // Only the primary key index is copied, rebound to the new instance's entries by name.
            if(withIndex) ret.copyIndexOf(this, TypeIndex.ClefPrimaire);
        } catch (IllegalAccessException ex) {
            LoggerAppli.log(ex);
        }
        return ret;
    }

    /**
     * retourne true si toutes les data ont les mêmes valeurs
     * @param datasToCompare
     * @return 
     */
    public boolean allDatasEquals(Datas_2 datasToCompare) {
        // Only this collection's entries are checked: each must exist by name in the other and
        // hold an equal get() value. For example {a=1,b=2} against {a=1,b=2,c=3} gives true, but
        // the reverse call gives false because c is missing. A null argument gives false.
        boolean ret = true;
        if(datasToCompare!=null){
            for(Data data : this){
                Data dataToCompare=datasToCompare.getData(data.nom());
                if(dataToCompare==null) {
                    ret=false;
                    break;
                }
                else{
                    if(data.get().equals(dataToCompare.get())==false){
                        ret=false;
                        break;
                    }
                }
            }
        }
        else ret=false;
        return ret;
    }
    
    /**
     * Empty hook; nothing in this class calls it.
     */
    public void beforeUpdate(){
        
    }
 
    
    /**
     * validUpdate and cancelUpdate forward to each entry in list order.
     */
    public void validUpdate() {
        for(Data<?> data : this) data.validUpdate();
    }
    
    public void cancelUpdate() {
        for(Data<?> data : this) data.cancelUpdate();
    }

    /**
     * copie la clef primaire, les libellés et les datalookup
     * @param datasSrc 
     */
    void copyDatasStructure(Datas_2 datasSrc) {
        copyIndexOf(datasSrc, TypeIndex.ClefPrimaire);
        copyLibellesEtLookup(datasSrc);
    }

    /**
     * Labels are always overwritten. The lookup and its key are copied only when the source has a
     * lookup, so a target's existing lookup survives a source without one.
     */
    private void copyLibellesEtLookup(Datas_2 datasSrc) {
        for(Data<?> dataSrc : datasSrc){
            Data<?> data=this.getData(dataSrc.nom());
            if(data!=null){
                data.setLibelle(dataSrc.getLibelle());
                if(dataSrc.dataLookup!=null){
                    data.dataLookup=dataSrc.dataLookup;
                    data.dataLookupKey=dataSrc.dataLookupKey;
                }
            }
        }
    }

    /**
     * copie les index spécifiés de la classe spécifiée
     * @param datasSrc
     * @param typeIndex 
     */
    protected void copyIndexOf(Datas_2 datasSrc,TypeIndex typeIndex) {
        // Only the first source index of the type is used. Its keys are rebound to this
        // collection's own entries by name, dropping names this collection lacks, so the copy can
        // have fewer keys. The new index is appended, so if this already had an index of that
        // type, getDataIndex still returns the older one.
        DataIndex dataIndexSrc = datasSrc.getDataIndex(typeIndex);
        if(dataIndexSrc!=null){
            List<Data<?>> clefs = new ArrayList<>();
            for(Data clefSrc : dataIndexSrc.clefs){
                Data data=this.getData(clefSrc.nom());
                if(data!=null){
                    clefs.add(data);
                }
            }
            this.addIndex(new DataIndex(typeIndex, dataIndexSrc.nom, clefs));
        }
    }

    /**
     * vérifie que les clefs primaires de this soit identique à celle de datasToCompare
     * @param datasToCompare
     * @return 
     */
    public boolean clefUniqueEqual(Datas_2 datasToCompare) {
        // Gives true only if at least one primary key field exists on both sides and every such
        // field has equal values; key fields missing from either side are skipped. With keys id
        // and code, where the other lacks code and id matches, the result is true. With no primary
        // key index the result is false.
        boolean ret=false;
        DataIndex index=this.getClefPrimaire();
        if(index!=null){
            for(Object clef :  index.clefs){
                final Data<?> data = this.getData(((Data)clef).nom());
                Data dataToCompare = datasToCompare.getData(((Data)clef).nom());
                if(dataToCompare!=null && data!=null){
                    if(data.get().equals(dataToCompare.get())){
                        ret=true;
                    }
                    else {
                        ret=false;
                        break;
                    }
                }
               
            }
        }
         
        return ret;
    }

    /**
     * Position of the first entry with exactly this name, or -1.
     */
    int getIndice(String nomData) {
        int ret=-1;
        for(int i=0;i<this.size();i++){
            if(this.get(i).nom().equals(nomData)){
                ret=i;
                break;
            }
        }
        return ret;
    }

    /**
     * True when any entry reports isStockee false; the loop still visits every entry.
     */
    public boolean updateNonEffectue() {
        boolean ret=false;
        for(Data data : this){
            if(data.isStockee()==false) ret=true;
        }
        return ret;
    }

    /**
     * Renvoi la liste des clef de type clef primaire
     * @return 
     */
    public DataIndex getClefPrimaire() {
        // Same search as getDataIndex(TypeIndex.ClefPrimaire): the first primary key index, or
        // null.
        DataIndex ret=null;
        if(listeIndex!=null){
            for(DataIndex dataIndex : listeIndex){
                    if(dataIndex.typeIndex==TypeIndex.ClefPrimaire) {
                        ret=dataIndex;
                        break;
                    }
            }
        }
        return ret;
    }

    /**
     * Names in list order, duplicates kept.
     */
    public ArrayList<String> getListeNomData() {
        ArrayList<String> liste = new ArrayList<>();
        for(Data<?> data : this){
            liste.add(data.nom());
        }
        return liste;
    }

    /**
     * méthode appelée avant édition
     * @return l'instance de la classe dérivée qui hérite de Datas
     */
    public Datas_2 beforeEdit(){
        return this;
    }
    
    /**
     * crée une nouvelle instance de la classe
     * @param <T>
     * @return 
     */
    public <T extends Datas_2> T getNew(){
        // Instantiates the runtime class through its no-argument constructor and copies only the
        // name, not values or indexes; reflection failures are logged and yield null. The cast to
        // T is unchecked, so a mismatched T fails at the caller.
        T ret=null;
        try {
            ret=(T)this.getClass().newInstance().nom(this.nom);
        } catch (IllegalAccessException | InstantiationException ex) {
            LoggerAppli.log(ex);
        }
        return ret;
        
    }

    public Data<?> getDataFromLibelle(String libelle) {
        // Exact, case-sensitive label match; the first hit wins, and null is returned when none
        // matches.
        Data<?> ret=null;
        for(Data<?> data : this){
            if(data.getLibelle().equals(libelle)){
                ret=data;
                break;
            }
        }
        return ret;
    }

    public Data id() {
        return id;
    }
    
    public final void id(Data id_){
        id=id_;
    }
}
