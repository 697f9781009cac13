/*
 * Keeps one table record as an ordered list of Data columns, each looked up by column name, plus
 * an optional list of Index objects such as the primary key. Values come in from a JDBC ResultSet
 * through loadValues, from another instance through copyValues or setVal, or from an XML document,
 * and go out again as XML through getXMLDocument. Copies are built by instantiating the runtime
 * class reflectively, then adding any columns it lacks and a primary key rebuilt over the copy's
 * own Data objects. Most lookups go through findData, a linear scan by exact name, so with
 * duplicate names the first match wins.
 */
package Datas;

import syslog.LoggerAppli;

import Stockage.KeyType;
import Stockage.SGBD;
import Stockage.XmlSerializable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// <editor-fold defaultstate="collapsed" desc="Documentation">
/**
 * <p>Description: Classe principale destinée à stocker facilement
 * les données d'une table de base de données<br>
 * Elle définit un tableau de Données ainsi que les index de la
 * table pour permettre la manipulation aisée des données.</p><br>
 * <p>Pour définir une nouvelle table, il suffit de définir une classe
 * étendant cette classe.</p>
 */
// </editor-fold>
public class Datas extends ArrayList implements XmlSerializable {
    // <editor-fold defaultstate="collapsed" desc="Déclaration des variables">

    private String name; // le nom de la table
    /**
     * Raw list of Index objects, created lazily by addIndex; it stays null until the first index
     * is added, so every reader checks for null (getNbIndex then returns 0, getListIndex returns
     * null).
     */
    private List indexes; // les index de la table
    private Data currentData;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Constructeur">
    public Datas() {
    }

    /**
     * Constructeur paramétré
     *
     * @param name Nom de la table
     */
    public Datas(String name) {
        this.name = name;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Gestion des indexes">

    public final void addIndex(Index index) {
        // Null indexes are ignored; duplicates are not checked, so adding the same Index twice
        // lists it twice and getIndexByType returns the first one.
        if (index != null) {
            if (indexes == null) {
                this.indexes = new ArrayList();
            }
            indexes.add(index);
        }
    }
    //</editor-fold>

    public String getNom() {
        return name;
    }

    @Override
    public void fromXMLDocument(Document doc, boolean checkDataExists) {
        // Expects at least one NomDatas element; item(0) is null when there is none, and
        // getTextContent on it then throws NullPointerException.
        setNom(doc.getElementsByTagName("NomDatas").item(0).getTextContent());

        Data data = null;
        // getElementsByTagName searches the whole document, so Data elements nested at any depth
        // are visited.
        NodeList listDatas = doc.getElementsByTagName("Data");
        for (int i = 0; i < listDatas.getLength(); i++) {
            Node node = listDatas.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                // Each Data element must carry Nom, Type and Valeur children; TailleMax is
                // optional.
                String nom = element.getElementsByTagName("Nom").item(0).getTextContent();
                String type = element.getElementsByTagName("Type").item(0).getTextContent();
                String valeur = element.getElementsByTagName("Valeur").item(0).getTextContent();

                // An existing column keeps its own type; the XML Type is only read when a column
                // has to be created.
                data = findData(nom);
                // New columns are created only when checkDataExists is true; otherwise an unknown
                // name is skipped and its Valeur dropped.
                if (data == null && checkDataExists) {
                    // Type holds the java.sql.Types code written by getXMLDocument; -1 is
                    // Types.LONGVARCHAR, handled like VARCHAR and CHAR, and any unlisted code
                    // leaves data null so the entry is skipped.
                    switch (Integer.parseInt(type)) {
                        case -1:
                        case Types.VARCHAR:
                        case Types.CHAR:
                            NodeList list = element.getElementsByTagName("TailleMax");
                            // Text columns default to 255 characters when TailleMax is absent; a
                            // TailleMax of 50 yields a 50-character column.
                            int taille = 255;
                            if (list.getLength() == 0) {
                                data = new Data(this, nom, 255, "");
                            } else {
                                taille = Integer.parseInt(list.item(0).getTextContent());
                                data = new Data(this, nom, taille, "");
                            }
                            break;
                        case Types.INTEGER:
                            data = new Data(this, nom, 0);
                            break;
                        case Types.DOUBLE:
                            data = new Data(this, Types.DOUBLE, nom, null);
                            break;
                        case Types.BOOLEAN:
                            data = new Data(this, nom, null);
                            break;
                        case Types.DATE:
                            data = new Data(this, Types.DATE, nom, null);
                            break;
                    }
                }
                if (data != null) {
                    // The value is parsed from its text form, the counterpart of getTxt used when
                    // writing.
                    data.setFromTxt(valeur);
                }
            }

        }

    }

    @Override
    public Document getXMLDocument() {
        Document doc = null;
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder;
        try {
            docBuilder = docFactory.newDocumentBuilder();
            doc = docBuilder.newDocument();
            // Layout: a root Datas element with a Version attribute, one NomDatas, then one Data
            // element per column holding Nom, Type, optional TailleMax and Valeur; fromXMLDocument
            // reads the same tags.
            Element rootElement = doc.createElement("Datas");
            doc.appendChild(rootElement);

            rootElement.setAttribute("Version", "1.0");

            Element elEntity = doc.createElement("NomDatas");
            elEntity.appendChild(doc.createTextNode(getNom()));
            rootElement.appendChild(elEntity);

            Element dataNode;
            for (Data data : (Iterable<Data>) this) {
                dataNode = doc.createElement("Data");

                elEntity = doc.createElement("Nom");
                elEntity.appendChild(doc.createTextNode(data.getColumnName()));
                dataNode.appendChild(elEntity);

                elEntity = doc.createElement("Type");
                elEntity.appendChild(doc.createTextNode(String.valueOf(data.getDataType())));
                dataNode.appendChild(elEntity);

                // A max length of -1 is not written, so on reading such a column the text branch
                // falls back to 255.
                if (data.getMaxLength() != -1) {
                    elEntity = doc.createElement("TailleMax");
                    elEntity.appendChild(doc.createTextNode(String.valueOf(data.getMaxLength())));
                    dataNode.appendChild(elEntity);
                }

                elEntity = doc.createElement("Valeur");
                elEntity.appendChild(doc.createTextNode(data.getTxt()));
                dataNode.appendChild(elEntity);

                rootElement.appendChild(dataNode);
            }

        } catch (ParserConfigurationException ex) {
            // On parser configuration failure the error is logged and null is returned.
            LoggerAppli.log(ex);
        }
        return (doc);
    }

    public final Datas setNom(String name) {
        this.name = name;
        return (this);
    }

    /**
     * * Recherche une donnée par son nom de colonne Si elle ne le trouve pas,
     * elle renvoie null
     *
     * @param colName Nom de la colonne recherchée
     * @return Renvoie la donnée ou null si pas trouvé
     */
    public Data findData(String colName) {
        Data data = null;
        for (Data data1 : (Iterable<Data>) this) {
            // Exact, case-sensitive comparison; the first matching column is returned.
            if (data1.getColumnName().equals(colName)) {
                data = data1;
                break;
            }
        }

        return (data);
    }

    public Data findDataIgnoreCase(String columnName) {
        Data data = null;
        for (Data data1 : (Iterable<Data>) this) {
            // Both names are lower-cased with the default locale; a null columnName throws
            // NullPointerException.
            if (data1.getColumnName().toLowerCase().equals(columnName.toLowerCase())) {
                data = data1;
                break;
            }
        }
        return (data);
    }

    //<editor-fold defaultstate="collapsed" desc="Gestion des valeurs">
    public final Datas loadValues(SGBD sgbdConn, ResultSet rs) throws SQLException {
        // Each column reads its own value from the current row of rs; the first SQLException stops
        // the loop and leaves later columns unloaded.
        for (Data data : (Iterable<Data>) this) {
            data.loadFrom(sgbdConn, rs);
        }
        return (this);
    }

    public final Datas loadValuesSafe(SGBD sgbdConn, ResultSet rs) {
        for (Data data : (Iterable<Data>) this) {
            // The try is per column, so one failing column is logged and the rest still load.
            try {
                data.loadFrom(sgbdConn, rs);
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }
        }
        return (this);
    }

    /**
     * Copie les valeurs de srcData dans cette instance si les noms des données
     * concordent
     *
     * @param srcData L'instance de laquelle doit être copiée les valeurs
     */
    public void copyValues(Datas srcData) {
        Data dstData;
        // Iterates the source, so columns present only here keep their values and source columns
        // missing here are ignored.
        for (Data data : (Iterable<Data>) srcData) {
            dstData = findData(data.getColumnName());
            if (dstData != null) {
                // copyValues goes through setValue, whereas both setVal overloads below use
                // setModifiedValue.
                dstData.setValue(data.get());
            }
        }
    }

    public void setVal(Datas src) {
        // A null source does nothing; columns are matched by name as in copyValues.
        if (src != null) {
            for (Data data : (Iterable<Data>) src) {
                Data dstData = findData(data.getColumnName());
                if (dstData != null) {
                    dstData.setModifiedValue(data.get());
                }
            }
        }
    }

    public final void setVal(Data... donnees) {
        Data trouve;
        for (Data donnee : donnees) {
            // Null entries in the varargs array are skipped, as are names that are not columns
            // here.
            if (donnee != null) {
                trouve = findData(donnee.getColumnName());
                if (trouve != null) {
                    trouve.setModifiedValue(donnee.get());
                }
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Manipulation des index répertoriés">
    public Index getIndexByType(KeyType type) {
        // First index of the given type, or null when none matches or no index was ever added.
        Index indexByType = null;
        if (indexes != null) {
            for (Object index : indexes) {
                if (((Index) index).keyType == type) {
                    indexByType = (Index) index;
                    break;
                }
            }
        }

        return indexByType;
    }

    public List getIndexesByType(KeyType type) {
        // Returns null rather than an empty list when nothing matches, so callers must check for
        // null.
        List indexByType = null;
        if (indexes != null) {
            for (Object index : indexes) {
                if (((Index) index).keyType == type) {
                    if (indexByType == null) {
                        indexByType = new ArrayList();
                    }
                    indexByType.add((Index) index);
                }
            }
        }

        return indexByType;
    }

    public List getListIndex() {
        return indexes;
    }

    public int getNbIndex() {
        return (indexes == null ? 0 : indexes.size());
    }

    public void removeData(String... dataNames) {
        Data removed;
        for (String dataName : dataNames) {
            removed = findData(dataName);
            if (removed != null) {
                // remove(Object) finds the element by equals; names that match no column are
                // skipped.
                remove(removed);
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Operations de copie">
    public Datas getDatasCopy() {
        // Structure first (columns and primary key), then the values copied by column name.
        Datas copy = getDatasStructureCopy();
        copy.copyValues(this);
        return (copy);
    }

    public Datas getDatasStructureCopy() {
        // Keys are included, so the copy carries a primary key rebuilt over its own columns.
        return createCopy(true);
    }

    public Datas createCopy(boolean copyKeys) {
        Datas copy = null;
        try {
            try {
                // Uses the runtime subclass's no-argument constructor so the subclass's own
                // initialization runs; if it cannot be instantiated a plain Datas is used.
                copy = (Datas) getClass().newInstance();
            } catch (InstantiationException t) {
                copy = new Datas();
            }

            // Columns are added only when sizes differ: a subclass with 3 columns copied from a
            // 5-column instance gains the 2 missing ones, while equal sizes skip the loop even if
            // the names differ.
            if (copy.size() != size()) {
                for (Data data : (Iterable<Data>) this) {
                    if (copy.findData(data.getColumnName()) == null) {
                        // The new Data is not kept in a variable and reaches copy through its
                        // owner argument; only the parent link is carried over, not childData or
                        // the value.
                        new Data(copy, data.getDataType(), data.getColumnName()).parentData = data.parentData;
                    }
                }
            }
            copy.setNom(name);
            {
                if (copyKeys) {
                    // Only the primary key is copied, with its fields remapped by name to the
                    // copy's Data objects.
                    copy.copyIndex(this, KeyType.ClefPrimaire);
                }
            }
        } catch (IllegalAccessException ex) {
            // An IllegalAccessException from newInstance is logged and null is returned.
            LoggerAppli.log(ex);
        }

        return (copy);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Gestion de la récupération des valeurs">
    public boolean hasSameValues(Datas objet) {
        // Compares every column here with the same-named column in objet; extra columns in objet
        // are ignored, so the test is not symmetric.
        boolean egaux = true;
        if (objet != null) {

            for (Data data1 : (Iterable<Data>) this) {
                Data data2 = objet.findData(data1.getColumnName());
                if (data2 == null) {
                    egaux = false;
                    break;
                }
                // equals is called on this side's value, so that value must be non-null.
                if (!data1.get().equals(data2.get())) {
                    egaux = false;
                    break;
                }
            }
        } else {
            egaux = false;
        }

        return (egaux);
    }

    /**
     * Fonction pour recalculer si besoin certaines valeurs
     */
    public void prepare() {

    }

    /**
     * resetValues calls commit and clearValues calls rollback on every column; what each one keeps
     * is defined by Data.
     */
    public void resetValues() {
        for (Data data : (Iterable<Data>) this) {
            data.commit();
        }
    }

    public void clearValues() {
        for (Data data : (Iterable<Data>) this) {
            data.rollback();
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Gestion des clés et libellés">
    void copyKeysAndLabels(Datas structure) {
        // Lets a structure read from the database take over the primary key and labels of a
        // declared model, as the DatasTableSGBD constructors do.
        copyIndex(structure, KeyType.ClefPrimaire);
        copyLibelles(structure);
    }

    private void copyLibelles(Datas org) {
        Data copieData;
        for (Data originalData : (Iterable<Data>) org) {
            copieData = findData(originalData.getColumnName());
            if (copieData != null) {
                copieData.setLibelle(originalData.getLibelle());
                // Parent and child links are copied together, and only when the original has a
                // parent, so the copy's own links survive otherwise.
                if (originalData.parentData != null) {
                    copieData.parentData = originalData.parentData;
                    copieData.childData = originalData.childData;
                }
            }
        }
    }

    protected void copyIndex(Datas orgDatas, KeyType type) {
        // Rebuilds the index over this instance's Data objects, matched by name, so it does not
        // point at the columns of orgDatas. Fields missing here are dropped, and the index is
        // still added even if none remain.
        Index indexType = orgDatas.getIndexByType(type);
        if (indexType != null) {
            List fieldsType = new ArrayList();
            Data fieldData;
            for (Data field : (List<Data>) indexType.fields) {
                fieldData = findData(field.getColumnName());
                if (fieldData != null) {
                    fieldsType.add(fieldData);
                }
            }
            // addIndex appends, so calling this twice for the same type leaves two indexes and
            // lookups return the first.
            addIndex(new Index(type, indexType.name, fieldsType));
        }
    }

    public boolean sameKey(Datas data) {
        boolean egaux = false;
        Data data1, data2;

        // True only when a primary key exists, at least one key column is present on both sides,
        // and every such pair is equal; columns missing on either side are skipped. With a key (A,
        // B) where B is absent from data, the result depends on A alone.
        Index pk = getClefPrimaire();
        if (pk != null) {
            for (Object field : pk.fields) {
                data1 = findData(((Data) field).getColumnName());
                data2 = data.findData(((Data) field).getColumnName());
                if (data2 != null && data1 != null) {
                    if (data1.get().equals(data2.get())) {
                        egaux = true;
                    } else {
                        egaux = false;
                        break;
                    }
                }
            }
        } else {
            egaux = false;
        }
        return (egaux);
    }
    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Accès aux informations">
    int indexOfData(String columnName) {
        // Position of the first column with exactly this name, or -1.
        int index = -1;
        for (int i = 0; i < this.size(); i++) {
            if (((Data) this.get(i)).getColumnName().equals(columnName)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public boolean hasUnstoredData() {
        // True as soon as at least one column reports isStockee false.
        boolean nonStocke = false;
        for (Data data : (Iterable<Data>) this) {
            if (!data.isStockee()) {
                nonStocke = true;
            }
        }
        return (nonStocke);
    }

    public Index getClefPrimaire() {
        // Same result as getIndexByType(KeyType.ClefPrimaire).
        Index indexClef = null;
        if (indexes != null) {
            for (Object index : indexes) {
                if (((Index) index).keyType == KeyType.ClefPrimaire) {
                    indexClef = (Index) index;
                    break;
                }
            }
        }

        return indexClef;
    }

    public ArrayList getListeNomData() {
        ArrayList liste = new ArrayList();
        for (Data data : (Iterable<Data>) this) {
            liste.add(data.getColumnName());
        }
        return (liste);
    }

    /**
     * Subclasses override this to adjust values before the instance is handed out; here it returns
     * this unchanged.
     */
    public Datas self() {
        return this;
    }

    /**
     * Revoie une clone de l'instance en cours sans les valeurs ni les index.
     */
    public Datas getNew() {
        Datas objet = null;
        try {
            // Same runtime class and name, but no column value or index is carried over from this
            // instance; on a reflection failure the error is logged and null is returned.
            objet = (Datas) getClass().newInstance();
            objet.setNom(name);
        } catch (IllegalAccessException | InstantiationException ex) {
            LoggerAppli.log(ex);
        }
        return (objet);
    }
    // </editor-fold>

    public final void setCurrentData(Data data) {
        currentData = data;
    }

}
