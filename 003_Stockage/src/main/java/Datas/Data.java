/*
 * Holds one typed column value for a table row: a name, a java.sql.Types code, and current,
 * initial and default values. Values enter in two ways. init, directly or from a ResultSet, loads
 * a value and marks it stored, while set, setFromTxt and setForceUpdate change it and mark it
 * modified. validUpdate commits the current value as the new initial one and cancelUpdate restores
 * it. get substitutes a typed zero for null, while getWithNull gives the raw value. An optional
 * lookup map turns values into display labels and back, and each accepted change fires a "txt"
 * property event to registered listeners.
 */
package Datas;

import Lib.StringFct;

import Stockage.SGBD;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdesktop.beansbinding.Validator;

import syslog.LoggerAppli;

/**
 * Classe d'une colonne (ou d'un champ dans d'autres cas) d'une table SGBD. Elle
 * regroupe principalement un nom, une valeur currentVal et un type de données dataType.
 * Les méthodes importantes d'une instance de cette classe sont ses constructeurs,
 * ses getters et ses setters.
 *
 * Types des données gérées dataType :
 *	- Integer
 *	- Double
 *	- BigDecimal
 *	- String
 *	- Boolean
 *	- Date
 */

public class Data<T> implements Serializable
{
    /**
     * The column name is what init(SGBD, ResultSet) passes to findColumn, what getLibelle falls
     * back to, and one of the three fields equals and hashCode compare.
     */
    private String nom;  // Nom de la colonne dans la table SGBD
    private T currentVal;  // Valeur de la donnée
    /**
     * This is the last stored value. init and validUpdate overwrite it, and cancelUpdate puts it
     * back into currentVal.
     */
    private T initVal;     // Valeur d'initialisation
    /**
     * Only the value-inferring constructors, and the ones that delegate to them, fill this field;
     * every other constructor leaves it null.
     */
    private T defaultVal;     // Valeur par défaut
    /**
     * set and setForceUpdate clear this flag when they change the value; init and validUpdate set
     * it again.
     */
    private boolean stockee = true; // Indique si la valeur n'a pas été modifiée depuis son initialisation

    /**
     * Stays 255 unless a constructor with a size or length argument overrides it; getMaxLength
     * exposes it.
     */
    private int tailleMax = 255;
    private int precision;

    public int getPrecision()
    {
        return precision;
    }

    private boolean visible = true;
    /**
     * Drives the null defaults in get, the parsing in setFromTxt, the date formatting in getTxt
     * and the lookup key type.
     */
    private int dataType;  // Type de la donnée (type de java.sql.Types.*)
    private boolean autoInc = false;
    public Datas_2 datasAttachees; // datas classe attachée, par exemple à la gestion affichage
    public Datas_2 datasOwner; // datas classe propriétaire, par exemple à la gestion affichage

    private PropertyChangeSupport propertyChangeSupport;
    /**
     * Stays null until one of the setHashMapLookup overloads runs; getLookupTxt, setLookupTxt and
     * getKeyString all read it.
     */
    private HashMap<T,String> hashMapLookup ; // libellé remplace la valeur
    public Data<?> dataLookup; // dataTable lookup
    public Data<?> dataLookupKey; // key dataLookup field
    public String dataLookupFilter; // value filtre

    private String libelle;
    private Validator<T> validator;

    private boolean typePassword = false;

    public KeyString firstKeyDataLookup;

    // Constructeur à partir d'un nom et d'une valeur (le type est déduit de la valeur)

    public Data(Datas_2 datasOwner_, String nom_, T val_)
    {
        // The same object becomes the current, initial and default value. dataType is then
        // inferred from its runtime class, so Data("qte", 5) gets INTEGER and a null value gets
        // OTHER.
        datasOwner = datasOwner_;
        nom = nom_;
        currentVal = val_;
        initVal    = val_;
        defaultVal = val_;
        if (datasOwner != null)
        {
            datasOwner.add(this);
        }
        dataType = determineDataType();
    }

    // Constructeur d'une donnée typée et valorisée d'une DataTable

    public Data(Datas_2 datasOwner_, int dataType_, String nom_, T val_)
    {
        // Unlike the inferring constructor, this one leaves defaultVal null.
        datasOwner = datasOwner_;
        nom = nom_;
        currentVal = val_;
        initVal    = val_;
        if (datasOwner != null)
        {
            datasOwner.add(this);
        }
        dataType = dataType_;
    }

   // Constructeur d'une donnée de taille donnée d'une DataTable

    public Data(Datas_2 datasOwner_, int dataType_, String nom_, int taille_)
    {
        // Delegates with a precision of 0.
        this(datasOwner_, dataType_, nom_, taille_, 0);
    }

    // Constructeur d'une donnée de taille et de précision données d'une DataTable

    public Data(Datas_2 datasOwner_, int dataType_, String nom_, int taille_, int precision_)
    {
        // currentVal and initVal stay null, so reads fall back to the typed defaults of get and
        // getInitVal.
        nom = nom_;
        datasOwner = datasOwner_;
        dataType = dataType_;
        tailleMax = taille_;
        precision = precision_;
        if (datasOwner != null)
        {
            datasOwner.add(this);
        }
    }

    // Constructeur d'une donnée vide d'une classe datas

    public Data(Datas_2 datasOwner_, int dataType_, String nom_)
    {
        // The no-owner constructor sets the name and type first, and only then is the instance
        // registered with the owner.
        this(dataType_, nom_);
        datasOwner = datasOwner_;
        if (datasOwner != null)
        {
            datasOwner.add(this);
        }
    }

    // Constructeur d'un objet vide d'un type donné
    // Cet objet est utilisé dans la partie tables SGBD

    public Data(int dataType_, String nom_)
    {
        // No owner is set and tailleMax keeps 255.
        nom = nom_;
        currentVal = null;
        dataType = dataType_;
    }

    // Constructeur d'un objet vide d'un type donné
    // Cet objet est utilisé dans la partie tables SGBD et la longueur max est renseignée

    public Data(int dataType_, String nom_, int len)
    {
        nom = nom_;
        currentVal = null;
        dataType = dataType_;
        tailleMax = len;
    }

    public Data(Datas_2 datasOwner, String nom_, int tailleMax_, T val)
    {
        // The delegated constructor infers the type and registers with the owner before the size
        // is overwritten.
        this(datasOwner, nom_, val);
        tailleMax = tailleMax_;
    }

    // Constructeur d'une donnée sans propriétaire

    public Data(String nom_, T val_)
    {
        this(null, nom_, val_);
    }

    @Override
    public int hashCode()
    {
        // Combines the same three fields equals compares. Because the current value takes part,
        // the hash follows each set, so an instance held as a hash key must not have its value
        // changed while stored.
        int hash = 7;
        hash = 89 * hash + (this.nom != null ? this.nom.hashCode() : 0);
        hash = 89 * hash + (this.currentVal != null ? this.currentVal.hashCode() : 0);
        hash = 89 * hash + this.dataType;
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        // Owner, initial value, stored flag and lookup settings are ignored, so two columns with
        // the same name, value and type are equal.
        final Data<T> other = (Data<T>) obj;
        if ((this.nom == null)
                ? (other.nom != null)
                : !this.nom.equals(other.nom))
        {
            return false;
        }
        // The reference test first covers the case where both values are null.
        if (this.currentVal != other.currentVal
                && (this.currentVal == null
                || !this.currentVal.equals(other.currentVal)))
        {
            return false;
        }
        if (this.dataType != other.dataType)
        {
            return false;
        }
       return true;
    }

    public String nom()
    {
        return nom;
    }

    /**
     * Goes through getTxt, so a null VARCHAR is read as "" and stored back as "", which marks the
     * column modified.
     */
    public void lowercase()
    {
        set(getTxt().toLowerCase());
    }

// Getters |

    // Lit la valeur sous forme de String

    public String getTxt()
    {
        String ret = null;
        // Dates use the same pattern setFromTxt parses by default, so the text form round-trips. A
        // null DATE prints get's epoch Date, and a null TIMESTAMP prints "null" because get has no
        // default for it.
        switch (dataType)
        {
            case Types.DATE:
            case Types.TIMESTAMP:
                if (currentVal == null)
                {
                    ret = String.valueOf(get());
                }
                else
                {
                    SimpleDateFormat sdtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" );

                    ret = sdtf.format(get());
                }
                break;
            default:
                ret = String.valueOf(get());
                break;
        }
        return ret;
    }

    public void setHashMapLookup(HashMap<T, String> hashMap_)
    {
        hashMapLookup = hashMap_;
    }

   // Lit le libellé correspondant à la valeur sous forme de String

    public String getLookupTxt()
    {
        String ret = null;

        // INTEGER columns look up by Integer, unwrapping a KeyString's key, and other types look
        // up by text form. Without a label the raw text is used: with map {1:"Oui"}, value 1 gives
        // "Oui", value 3 gives "3" and null gives "0".
        if (dataType == Types.INTEGER)
        {
            if (currentVal != null)
            {
                if (currentVal instanceof KeyString)
                {
                    ret = hashMapLookup.get((Integer) ((KeyString) currentVal).key);
                }
                else
                {
                    ret = hashMapLookup.get(getInteger());
                }
            }
        }
        else
        {
            ret = hashMapLookup.get(getTxt());
        }
        if (ret == null)
        {
            ret = getTxt();
        }
        return ret;
    }

    public void setLookupTxt(String lookupTxt)
    {
        // Reverse search. The first entry whose label matches sets its key as the value; if
        // nothing matches, the value is left unchanged.
        for (Map.Entry<T, String> entry : hashMapLookup.entrySet())
        {
            if (entry.getValue() == null ? lookupTxt == null : entry.getValue().equals(lookupTxt))
            {
                set(entry.getKey());
                break;
            }
        }
    }

    /**
     * A null KeyString clears the value.
     */
    public void setKeyString(KeyString keyString)
    {
        set(keyString == null ? null : keyString.getKey());
    }

    public KeyString getKeyString()
    {
        KeyString ret = null;

        // For INTEGER a null value gives a null KeyString. Other types always get a KeyString of
        // the text form, whose label may be null.
        if (dataType == Types.INTEGER)
        {
            if (currentVal != null)
            {
                ret = new KeyString(getInteger(), hashMapLookup.get(getInteger()));
            }
        }
        else
        {
            ret = new KeyString(getTxt(), hashMapLookup.get(getTxt()));
        }
        return ret;
    }

    public Boolean getBoolean()
    {
        // Answers false for non-BOOLEAN types, for null, and for stored classes other than
        // Boolean, BigDecimal or Integer. Numeric values count as true when non-zero, so 2 gives
        // true and 0 gives false.
        Boolean ret = false;
        if (dataType == Types.BOOLEAN)
        {
            if (currentVal != null)
            {
                if (currentVal instanceof Boolean)
                {
                    ret = (Boolean) currentVal;
                }
                else if (currentVal instanceof BigDecimal)
                {
                    ret = ((BigDecimal) (get())).intValue() != 0;
                }
                else if (currentVal instanceof Integer)
                {
                    ret = ((Integer) get()).intValue()!= 0;
                }

            }
        }
        return ret;
    }

    public void setBoolean(Boolean val)
    {
        set(val);
    }

    public Date getDate()
    {
        // A null DATE comes back from get as the epoch Date(0), not null.
        return (Date) get();
    }

    public void setDate(Date date)
    {
        set(date);
    }

    public Integer getInteger()
    {
        Integer ret;
        // Takes a KeyString's key, truncates a BigDecimal (12.7 becomes 12) and otherwise casts. A
        // null INTEGER reads as 0 through get.
        Object val = get();
        if (val instanceof KeyString)
        {
            ret = (Integer) (((KeyString) val).getKey());
        }
        else
        {
            ret = (val instanceof BigDecimal) ? ((BigDecimal) get()).intValue() : null;
            if (ret == null) { ret = (Integer) get(); }
        }
        return ret;
    }

    public void setInteger(Integer val_)
    {
        // Non-null values go through text parsing, so the stored class follows dataType: a DOUBLE
        // column given 5 stores 5.0.
        if (val_ == null) { set((Object) null); } else { setFromTxt(String.valueOf(val_)); }
    }

    public void init(Object val_)
    {
        // Used for loading, so the value is recorded as both stored and initial.
        // PropertyChangeSupport skips the event when the old and new values are equal and
        // non-null.
        stockee = true;
        T oldVal = currentVal;
        currentVal = (T) val_;
        if (propertyChangeSupport != null)
        {
            propertyChangeSupport.firePropertyChange("txt", oldVal, val_);
        }
        initVal = (T) val_;
    }

    public Data<T> set(Object val_)
    {
        // Because equals is used, setting an equal value leaves stockee untouched. A null current
        // value is always replaced, so set(null) on null still marks the column modified. Returns
        // this for chaining.
        if (currentVal == null || ! currentVal.equals(val_))
        {
            stockee = false;
            T oldVal = currentVal;
            currentVal = (T) val_;
            if (propertyChangeSupport != null)
            {
                propertyChangeSupport.firePropertyChange("txt", oldVal, val_);
            }
        }
        return this;
    }

    /**
     * The source's value is read through get, so a null source INTEGER arrives as 0.
     */
    public Data<T> set(Data<T> data)
    {
        set(data == null ? null : data.get());
        return this;
    }

    /**
     *
     * @param val_ : On force la maj de la colonne même si les valeurs sont égales
     */
    public void setForceUpdate(T val_)
    {
        // Marks the column modified even when the value is equal, so an unchanged column can still
        // be flagged.
        stockee = false;
        T oldVal = currentVal;
        currentVal = val_;
        if (propertyChangeSupport != null)
        {
            propertyChangeSupport.firePropertyChange("txt", oldVal, val_);
        }
    }

    public void setTxt(String val_)
    {
        setFromTxt(val_);
    }

    public int getMaxLength()
    {
        return tailleMax;
    }

    public T getInitVal()
    {
        // Mirrors get's defaults for INTEGER, BOOLEAN, VARCHAR and DATE only; for any other type a
        // null initial value is returned as null.
        T ret = initVal;
        if (ret == null)
        {
            switch (dataType)
            {
                case Types.INTEGER:
                    ret = (T) (Integer) 0; break;
                case Types.BOOLEAN:
                    ret = (T) Boolean.FALSE; break;
                case Types.VARCHAR:
                    ret = (T) new String(); break;
                case Types.DATE:
                    ret = (T) new Date(0); break;
            }
        }
        return ret;
    }

    public T getInitValWithNull()
    {
        return initVal;
    }

    public T get()
    {
        // For example a null INTEGER reads as 0 and a null DATE as Date(0). Types without a case,
        // such as TIMESTAMP or OTHER, are logged and still return null.
        T ret = currentVal;

        if (ret == null)
        {
            switch (dataType)
            {
                case Types.INTEGER:
                    ret = (T) (Integer) 0; break;
                case Types.DOUBLE:
                case Types.NUMERIC:
                    ret = (T) (Double) 0.0; break;
                case Types.DECIMAL:
                    ret = (T) new BigDecimal(0); break;
                case Types.BOOLEAN:
                    ret = (T) Boolean.FALSE; break;
                case Types.VARCHAR:
                    ret = (T) new String(); break;
                case Types.DATE:
                    ret = (T) new Date(0); break;
                default:
                    LoggerAppli.log("DataType " + String.valueOf(dataType) + " undefined");
            }
        }
        return ret;
    }

    private int determineDataType()
    {
        // Reads currentVal, so it must run after the constructor assigns it. Integer, String,
        // Boolean and Date map to a type; any other class, such as BigDecimal or Double, gives
        // OTHER.
        int ret = Types.OTHER;
        if (getWithNull() instanceof Integer)
        {
            ret = Types.INTEGER;
        }
        else if (getWithNull() instanceof String)
        {
            ret = Types.VARCHAR;
        }
        else if (getWithNull() instanceof Boolean)
        {
            ret = Types.BOOLEAN;
        }
        else if (getWithNull() instanceof Date)
        {
            ret = Types.DATE;
        }
        return ret;
    }

// Chargement données SGBD

    public void init(SGBD sgbd, ResultSet resultSet) throws SQLException
    {
        // A column missing from the ResultSet is logged. noColonne then stays -1 and the value and
        // flags are left as they were.
        int noColonne = -1;
        try
        {
            noColonne = resultSet.findColumn(nom);
        }
        catch (SQLException ex)
        {
            LoggerAppli.log(ex);
        }
        if (noColonne != -1)  // Si le champ correspondant est trouvé dans le recordSet
        {
            switch (dataType)
            {
                case Types.INTEGER:
                    try
                    {
                        // getInt returns 0 for SQL NULL, so wasNull tells a NULL integer column
                        // apart and loads it as null.
                        int valInt = resultSet.getInt(noColonne);
                        init(resultSet.wasNull() ? null : (Integer) valInt);
                    }
                    catch  (NullPointerException ex)
                    {
                        init(null);
                    }
                    break;
                case Types.BOOLEAN:
                    // Booleans go through the SGBD object, so the way the database stores them is
                    // resolved there.
                    init(sgbd.getBoolean(resultSet, noColonne));
                    break;
                 default:
                    // Other types keep whatever object the driver returns, such as a BigDecimal
                    // for a DECIMAL column.
                    init(resultSet.getObject(noColonne));
            }
        }
    }

    public void setFromTxt(String text)
    {
       // The default pattern matches the one getTxt formats with.
       setFromTxt(text, "yyyy-MM-dd HH:mm:ss");
    }

    public void setFromTxt(String text, String dateTimeFormat)
    {
        switch (dataType)
        {
            case Types.INTEGER:
                // Null or empty text becomes 0. Non-numeric text makes the Integer constructor
                // throw NumberFormatException.
                if (text == null || text.isEmpty()) { text = "0"; }

                set(new Integer(text)); break;
            case Types.DOUBLE:
                if (text == null || text.isEmpty()) { text = "0"; }
                set(Double.valueOf(text));
                break;
            case Types.VARCHAR:
                set(text);
                break;
            case Types.BOOLEAN:
                // Only null, empty, "0" and "false" in any case give false, so "no" or "1" give
                // true.
                Boolean val = ((text != null      )
                        && ! text.equalsIgnoreCase("false" )
                        && ! text.equals      ("0")
                        && ! text.isEmpty());

                set(val);
                break;
            case Types.TIMESTAMP :
            case Types.DATE      :
                // Clears the value for null, empty or the literal "null", which getTxt produces
                // for a null TIMESTAMP. A parse failure is logged and leaves the value unchanged;
                // types without a case, such as DECIMAL, ignore the text.
                if (StringFct.isNullOrEmpty(text) || text.equals("null"))
                {
                    set((Object) null);
                }
                else
                {
                    try
                    {
                        set(new SimpleDateFormat(dateTimeFormat).parse(text));
                    }
                    catch (ParseException ex)
                    {
                        LoggerAppli.log(ex);
                    }
                }
                break;
        }
    }

    public int getDataType()
    {
        return dataType;
    }

    public void addPropertyChangeListener(PropertyChangeListener l)
    {
        // Created on first use, so until a listener is added, set and init fire nothing.
        if (propertyChangeSupport == null)
        {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l)
    {
        if (propertyChangeSupport == null)
        {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.removePropertyChangeListener(l);
    }

    public T getWithNull()
    {
        return currentVal;
    }

    public HashMap<T,String> getHashMapLookup()
    {
        return hashMapLookup;
    }

    void initDataLookup(Data<?> dataLookup_, Data<?> dataLookupKey_)
    {
        dataLookup =  dataLookup_;
        dataLookupKey = dataLookupKey_;
    }

    void initDataLookup(Data<?> dataLookup_, Data<?> dataLookupKey_, String datalookupfilter_)
    {
        dataLookup = dataLookup_;
        dataLookupKey = dataLookupKey_;
        dataLookupFilter = datalookupfilter_;
    }

    public String getLibelle()
    {
        // toString returns this too, so list displays show the label or, failing that, the column
        // name.
        return libelle == null ? nom : libelle;
    }

    public void setLibelle(String libelle_)
    {
        libelle = libelle_;
    }

    public Validator getValidator()
    {
        return validator;
    }

    public void setValidator(Validator<T> validator)
    {
        this.validator = validator;
    }

    void setDataOwner(Datas_2 dataOwner_)
    {
        datasOwner = dataOwner_;
    }

    public void validUpdate()
    {
        // Commits only a modified value. cancelUpdate restores through init, so it fires an event
        // and sets stockee again.
        if (! stockee)
        {
            initVal = currentVal;
            stockee = true;
        }
    }

    public void cancelUpdate()
    {
        if (! stockee)
        {
            init(initVal);
        }
    }

    public boolean isStockee()
    {
        return stockee;
    }

    @Override
    public String toString()
    {
        return getLibelle();
    }

    public boolean isAutoInc()
    {
        return autoInc;
    }

    public Data isAutoInc(boolean autoInc)
    {
        this.autoInc = autoInc;
        return this;
    }

    public void setHashMapLookup(List<String> listeStr)
    {
        // Each string maps to itself, in list order, and duplicates collapse into one entry. Keys
        // are cast to T, so this fits String columns.
        hashMapLookup = new LinkedHashMap();
        for (String str : listeStr)
        {
            hashMapLookup.put((T) str, str);
        }
    }

    public void setHashMapLookup(String...values)
    {
        setHashMapLookup(Arrays.asList(values));
    }

    void addFirstDataLookup(KeyString keyString)
    {

        firstKeyDataLookup = keyString;
    }

    public boolean isNullOrEmpty()
    {
        boolean ret;
        // Only a null value or an empty VARCHAR counts as empty; for example, an INTEGER holding 0
        // gives false.
        if (currentVal == null)
        {
            ret = true;
        }
        else
        {
            ret = dataType == Types.VARCHAR ? StringFct.isNullOrEmpty((String) get()) : false;
        }
        return ret;
    }

    public T getDefaultVal()
    {
        return defaultVal;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void isVisible(boolean visible)
    {
        this.visible = visible;
    }

    public Data isPassword(boolean val)
    {
        typePassword = val;
        return this;
    }

    public boolean isPassword()
    {
        return typePassword;
    }

    public void incremente()
    {
        switch (dataType)
        {
            // A null INTEGER reads as 0 and becomes 1. Any other type throws
            // NumberFormatException.
            case Types.INTEGER: set(getInteger() + 1); break;
            default: throw new NumberFormatException("datatype is not Integer, operation not allow");
        }
    }
}
