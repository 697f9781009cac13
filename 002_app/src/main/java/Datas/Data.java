/*
 * Holds one column value of a record, identified by its column name and a java.sql.Types code, and
 * tracks a current value, the last stored value and a stored flag. setValue and loadFrom treat the
 * value as stored, while setModifiedValue, setForceUpdate and the text parsers mark it pending
 * until commit adopts it or rollback restores the stored value. get substitutes a per-type default
 * for null, and getTxt, getLookupTxt and the lookup map turn values into display text. Property
 * listeners receive a "txt" event on each value change that goes through the setters.
 */
package Datas;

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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import syslog.LoggerAppli;
import app.util.StringUtil;

import org.jdesktop.beansbinding.Validator;

/**
 * Classe permettant de manipuler de manière unifiée les données
 * La valeur peut être de plusieurs types
 * 1- Entier
 * 2- Chaine
 * 3- Date/Heure
 * 4- Liste (composition chaîne/entier)
 * 5- Boolean
 */
public class Data implements Serializable {
    /**
     * Column name used to find the column in loadFrom, in equals and hashCode, and as the label
     * when no libelle is set.
     */
    private String columnName;
    private Object value;
    /**
     * Last stored value; rollback restores it and commit replaces it with the current value.
     */
    private Object initialValue;
    /**
     * Set only by the constructors that take a value; the other constructors leave it null.
     */
    private Object defaultValue;


    /**
     * Cleared by setModifiedValue, setForceUpdate and the parse methods; set again by setValue and
     * commit.
     */
    private boolean stored=true;



    private int maxLength=255;

    private int precision=0;

    private boolean visible=true;

    /**
     * A java.sql.Types constant that selects the null default in get, the formatting in getTxt and
     * the conversion in parseValue.
     */
    private int dataType;
    private boolean autoInc = false;
    public DataRecord dataSet;
    public DataRecord owner;
    /**
     * Maps stored values (Integer for INTEGER columns, String otherwise) to display text; the
     * lookup methods dereference it without a null check, so it must be set first.
     */
    private HashMap lookup;
    public Data parentData;
    public Data childData;
    public String relationName;
    /**
     * Created lazily by the listener methods; while null, value changes fire no events.
     */
    private PropertyChangeSupport changeSupport;
    private String libelle;
    private Validator validator;
    private boolean password = false;

    public ListItem key;

    public int getPrecision() {
        return precision;
    }

    /**
     * Delegates with precision 0; the value starts null and the data counts as stored.
     */
    public Data(DataRecord owner, int dataType, String columnName, int maxLength) {
        this(owner, dataType, columnName, maxLength ,0);
    }

    /**
     * The type is detected after value is assigned because detectDataType reads value; a null
     * value yields Types.OTHER.
     */
    public Data(DataRecord owner, String columnName, Object value) {
        this.owner = owner;
        this.columnName=columnName;
        this.value=value;
        this.initialValue=value;
        this.defaultValue=value;
        if (this.owner != null)
            this.owner.add(this);
        this.dataType=detectDataType();
    }

    /**
     * The explicit type is used as given and defaultValue stays null.
     */
    public Data(DataRecord owner, int dataType, String columnName, Object value) {
        this.owner = owner;
        this.columnName=columnName;
        this.value=value;
        this.initialValue=value;
        if (this.owner != null)
            this.owner.add(this);
        this.dataType=dataType;
    }

    public Data(DataRecord owner, int dataType, String columnName, int maxLength, int precision) {
        this.columnName = columnName;
        this.owner = owner;
        this.dataType=dataType;
        this.maxLength = maxLength;
        this.precision = precision;
        if (this.owner != null)
            this.owner.add(this);
    }

    public Data(DataRecord owner, int dataType, String columnName) {
        this(dataType, columnName);
        this.owner=owner;
        if (this.owner != null)
            this.owner.add(this);
    }

    public Data(int dataType, String columnName) {
        this.columnName=columnName;
        this.value=null;
        this.dataType=dataType;
    }

    public Data(DataRecord owner, String columnName, int maxLength, Object value) {
        this(owner,columnName,value);
        this.maxLength = maxLength;
    }

    public Data(String columnName, Object value) {
        this(null,columnName,value);
    }


    /**
     * Uses the same three fields as equals; because value is mutable, the hash changes whenever
     * the value does.
     */
    @Override
    public int hashCode() {
        int hash=7;
        hash=89*hash+(this.columnName!=null?this.columnName.hashCode():0);
        hash=89*hash+(this.value!=null?this.value.hashCode():0);
        hash=89*hash+this.dataType;

        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj==null) {
            return false;
        }
        if (getClass()!=obj.getClass()) {
            return false;
        }

        final Data other=(Data)obj;
        if ((this.columnName==null)?(other.columnName!=null):!this.columnName.equals(other.columnName)) {
            return false;
        }
        // Equal when both values are the same reference (including both null) or equals each
        // other.
        if (this.value!=other.value&&(this.value==null||!this.value.equals(other.value))) {
            return false;
        }

        return this.dataType==other.dataType;
    }

    public String getColumnName() {
        return columnName;
    }

    /**
     * A null TIMESTAMP gives "null" because get has no TIMESTAMP default, while a null DATE gives
     * the text of new Date(0).
     */
    public String getTxt() {
        String str=null;
        switch (dataType) {
        case Types.TIMESTAMP:
        case Types.DATE:
            if (value==null) {
                str=String.valueOf(get());
            } else {
                str=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(get());
            }
            break;
        default:
            str=String.valueOf(get());
        }

        return str;
    }

    public void setHashMapLookup(HashMap lookup) {
        this.lookup=lookup;
    }

    /**
     * For INTEGER the key is the Integer, unwrapped from a ListItem if needed; otherwise it is
     * getTxt. With no matching label, or an INTEGER value of null, the result falls back to
     * getTxt, e.g. "0".
     */
    public String getLookupTxt() {
        String str=null;
        if (dataType==Types.INTEGER) {
            if (value!=null) {
                if(value instanceof ListItem){
                    str=(String)lookup.get((Integer)((ListItem)value).value);
                }else{
                    str=(String)lookup.get(getInteger());
                }
            }
        } else {
            str=(String)lookup.get(getTxt());
        }

        if (str==null) {
            str=getTxt();
        }
        return str;
    }


    /**
     * Scans the entries for the first label equal to the text and stores its key as a modified
     * value; no match leaves the value unchanged.
     */
    public void setLookupTxt(String lookupTxt) {
            Iterator it = lookup.entrySet().iterator();
            while (it.hasNext()) {
                HashMap.Entry pairs = (HashMap.Entry)it.next();
                if (Objects.equals(pairs.getValue(),lookupTxt)){
                    setModifiedValue(pairs.getKey());
                    break;
                }
            }
    }

    public void setKeyString(ListItem keyString) {
        // Stores the item's value, not its label.
        setModifiedValue(keyString==null?null:keyString.getValue());
    }

    /**
     * Returns null for a null INTEGER value; otherwise the label in the item is null when the key
     * is absent from the lookup.
     */
    public ListItem getKeyString() {
        ListItem str=null;
        if (dataType==Types.INTEGER) {
            if (value!=null) {
                str=new ListItem(getInteger(),(String)lookup.get(getInteger()));
            }

        } else {
            str=new ListItem (getTxt(),(String)lookup.get(getTxt()));
        }

        return str;
    }

    public Boolean getBoolean() {
        // Any type other than BOOLEAN, a null value or a value class other than Boolean,
        // BigDecimal or Integer yields false; numeric values are true when non-zero.
        Boolean val=false;
        if (dataType==Types.BOOLEAN && value!=null) {
            if(value instanceof java.lang.Boolean){
                val=(Boolean)value;
            }else if(value instanceof BigDecimal){
                val=((BigDecimal)get()).intValue()!=0;
            }else if(value instanceof Integer){
                val=((Integer)get())!=0;
            }
        }
        return val;
    }

    public void setBoolean(Boolean boolValue) {
        setModifiedValue(boolValue);
    }

    public Date getDate() {
        // A null DATE yields new Date(0), a null TIMESTAMP yields null, and a non-Date value
        // throws ClassCastException.
        Date d=(Date)get();
        return d;
    }

    public void setDate(Date dateValue) {
        setModifiedValue(dateValue);
    }

    public Integer getInteger() {
        Integer intValue;
        Object val = get();
        // A BigDecimal is truncated by intValue, e.g. 3.9 gives 3; a null INTEGER value yields 0
        // from get.
        if(val instanceof ListItem) intValue = (Integer)((ListItem)val).getValue();
        else
            intValue=(val instanceof BigDecimal)?Integer.valueOf(((BigDecimal)get()).intValue()):(Integer)get();
        return intValue;
    }

    public void setInteger(Integer intValue) {
        // Goes through parseValue, so the type decides the stored form: an INTEGER column stores
        // 42, a VARCHAR column the string "42".
        if (intValue == null) { setModifiedValue(null); } else { setFromTxt(String.valueOf(intValue)); }
    }

    /**
     * Valeur stockée : devient aussi la valeur initiale
     * @param value
     */
    public void setValue(Object value) {
        // The event fires before initialValue is replaced; afterwards commit has nothing to do and
        // rollback returns to this value.
        stored=true;
        Object oldVal=this.value;
        this.value=value;
        if (changeSupport!=null)
            changeSupport.firePropertyChange("txt",oldVal,this.value);
        this.initialValue=value;


    }

    /**
     * Valeur modifiée, non stockée tant que commit n'est pas appelé
     * @param value
     */
    public Data setModifiedValue(Object value) {
        // A null current value always counts as a change, so assigning null to null still marks
        // the data pending; an equal non-null value changes nothing and fires no event.
        if (this.value==null||!this.value.equals(value)) {
            stored=false;
            Object oldVal=this.value;
            this.value=value;
            if (changeSupport!=null)
                changeSupport.firePropertyChange("txt",oldVal,this.value);
        }
        return this;
    }

    public Data setValueFrom(Data data) {
        return setModifiedValue(data == null ? null : data.get());
    }

    /**
     * Force l'initialisation de la donnée à une nouvelle valeur
     * sans se soucier de l'ancienne valeur
     * @param value
     */
    public void setForceUpdate(Object value) {
        // Skips the equality check, so the data is marked pending even when the value is equal;
        // PropertyChangeSupport still drops the event when old and new are equal and non-null.
        stored=false;
        Object oldVal=this.value;
        this.value=value;
        if (changeSupport!=null)
            changeSupport.firePropertyChange("txt",oldVal,this.value);
    }

    public void setTxt(String txt) {
        setFromTxt(txt);
    }

    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Same defaults as get, limited to INTEGER, BOOLEAN, VARCHAR and DATE; other types return
     * null.
     */
    public Object getInitVal() {
        Object obj ;
        obj = initialValue;
        if (obj==null) {
            switch (dataType) {
            case Types.INTEGER:
                obj=0;
                break;
            case Types.BOOLEAN:
                obj=Boolean.FALSE;
                break;
            case Types.VARCHAR:
                obj=new String();
                break;
            case Types.DATE:
                obj=new Date(0);
            }
        }
        return obj;
    }

    public Object getInitValWithNull(){
        return initialValue;
    }

    /**
     * Renvoie la valeur, ou la valeur par défaut du type SQL si elle est nulle
     * @return -
     */
    public Object get() {
        // Only the stored field may be null; callers needing to tell null from a default use
        // getWithNull.
        Object obj=value;
        if (obj==null) {
            switch (dataType) {
            case Types.INTEGER:
                obj=0;
                break;
            case Types.DECIMAL:
                obj=new BigDecimal(0);
                break;
            case Types.NUMERIC:
                obj=0.0;
                break;
            case Types.DOUBLE:
                obj=0.0;
                break;
            case Types.BOOLEAN:
                obj=Boolean.FALSE;
                break;
            case Types.VARCHAR:
                obj=new String();
                break;
            case Types.DATE:
                obj=new Date(0);
                break;
            default:
                // Logged on every call for unlisted types such as TIMESTAMP, which then return
                // null.
                LoggerAppli.log("DataType "+dataType+" undefined");
            }
        }
        return obj;
    }

    private int detectDataType() {
        // The first matching class wins; a null or unlisted value gives Types.OTHER.
        int dataType=Types.OTHER;
        if (getWithNull() instanceof Integer) {
            dataType=Types.INTEGER;
        } else if (getWithNull() instanceof String) {
            dataType=Types.VARCHAR;
        } else if (getWithNull() instanceof Boolean) {
            dataType=Types.BOOLEAN;
        } else if (getWithNull() instanceof Date) {
            dataType=Types.DATE;
        }

        return dataType;
    }

    /**
     * Charge les données à partir d'un ResultSet
     *
     * @param conn Database connection
     * @param resultSet resultset
     *
     * @throws SQLException erreur récupération SQL
     */
    public void loadFrom(SGBD conn,ResultSet resultSet) throws SQLException {
        // A missing column is logged and skipped, leaving the current value unchanged.
        int idx=-1;

        try {
            idx=resultSet.findColumn(columnName);
        } catch (SQLException e) {
            LoggerAppli.log(e);
        }

        if (idx!=-1){
            switch (dataType) {

            case Types.INTEGER:
                try{
                    // getInt returns 0 for SQL NULL, so wasNull is checked to keep null distinct
                    // from 0.
                    int intVal=resultSet.getInt(idx);
                    setValue(resultSet.wasNull()?null:intVal);
                } catch(NullPointerException npe){
                    setValue(null);
                }
                break;

            case Types.BOOLEAN:
                setValue(conn.readBooleanAt(resultSet,idx));
                break;

            default:
                // Stores whatever class the driver returns, which is why getInteger and getBoolean
                // accept BigDecimal.
                setValue(resultSet.getObject(idx));
            }
        }
    }

    public void setFromTxt(String txt) {
        // Same pattern as getTxt, so text produced by getTxt parses back.
        parseValue(txt,"yyyy-MM-dd HH:mm:ss");
    }

    /**
     * @param txt
     * @param format format requis pour analyser la date
     */
    public void parseValue(String txt,String format) {
        String res;
        switch (dataType) {
        case Types.INTEGER:
            // Empty or null text becomes 0; non-numeric text throws NumberFormatException to the
            // caller.
            if (txt == null || txt.isEmpty())
                txt = "0";
            setModifiedValue(new Integer(txt));
            break;
        case Types.DOUBLE:
            if (txt == null || txt.isEmpty())
                txt = "0";
            setModifiedValue(Double.valueOf(txt));
            break;
        case Types.BOOLEAN:
            res=txt;
            // Null, empty, "0" and "false" in any case give false; any other text, e.g. "no",
            // gives true.
            setModifiedValue((res!=null)&&!res.equalsIgnoreCase("false")&&!res.equals("0")&&!res.isEmpty());
            break;
        case Types.TIMESTAMP:
        case Types.DATE:
            // The literal "null" is accepted because getTxt produces it for a null TIMESTAMP.
            if (StringUtil.isEmptyOrNull(txt)||txt.equals("null"))       setModifiedValue(null);
            else
                try {
                setModifiedValue( (new SimpleDateFormat(format)).parse(txt));
                } catch (ParseException ex) {
                    // An unparsable date is logged and the previous value kept.
                    LoggerAppli.log(ex);

            }
            break;
        case Types.VARCHAR:
            // Types without a case here, such as DECIMAL and NUMERIC, ignore the text.
            setModifiedValue(txt);
            break;

        }
    }

    /**
     * Renvoie le type de la donnée
     *
     * @return type de la donnée
     */
    public int getDataType() {
        return dataType;
    }

    /**
     * Modification de la donnée au travers d'une éventuelle interface graphique
     *
     * @param pcl Ecouteurs à brancher
     */
    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        // Created on first registration so Data without listeners carries no support object.
        if (changeSupport==null) {
            changeSupport=new PropertyChangeSupport(this);
        }

        changeSupport.addPropertyChangeListener(pcl);
    }

    /**
     * Suppression d'un écouteur de modification de la donnée
     *
     * @param pcl Ecouteur à débrancher
     */
    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        if (changeSupport==null) {
            changeSupport=new PropertyChangeSupport(this);
        }

        changeSupport.removePropertyChangeListener(pcl);
    }

    public Object getWithNull() {
        return value;
    }

    public HashMap getHashMapLookup() {
        return lookup;
    }

    /**
     * Stores the parent and child links; the three-argument form also records the relation name.
     */
    void link(Data parent,Data child) {
        parentData=parent;
        childData=child;
    }

    void link(Data parent,Data child,String relationName) {
        parentData=parent;
        childData=child;
        this.relationName=relationName;
    }

    public String getLibelle() {
        // Falls back to the column name, which toString also returns.
        return (libelle==null?columnName:libelle);

    }

    public void setLibelle(String libelle) {
        this.libelle=libelle;
    }

    public Validator getValidator() {
        return validator;
    }

    public void setValidator(Validator validator) {
        this.validator=validator;
    }

    void setDataOwner(DataRecord owner) {
        this.owner=owner;
    }

    public void commit() {
        // Only pending data adopts its current value as the new initial value.
        if (!stored) {
            this.initialValue=this.value;
            stored=true;
        }
    }

    public void rollback() {
        if (!stored) {
            // setValue fires a change event and sets stored back to true.
            setValue(this.initialValue);//restore the initial value
        }
    }

    public boolean isStockee() {
        return stored;
    }

    @Override
    public String toString() {
        return getLibelle();
    }

    public boolean isAutoInc() {
        return autoInc;
    }

    public Data setAutoInc(boolean autoInc) {
        this.autoInc = autoInc;
        return this;
    }

    public void setHashMapLookup(List list) {
        // Replaces any previous map; each string is both key and label, and the LinkedHashMap
        // keeps list order for setLookupTxt's search.
        lookup = new LinkedHashMap<>();
        for(Object entry : list){
            lookup.put((String)entry,(String)entry);
        }
    }

    public void setHashMapLookup(String... entry) {
        setHashMapLookup(Arrays.asList(entry));
    }

    void setKey(ListItem key) {
        this.key = key;
    }
    public boolean isNullOrEmpty(){
        // Null is always empty; a non-null value of a type other than VARCHAR is never empty; a
        // VARCHAR is checked with StringUtil.isEmptyOrNull.
        return value == null ?  true : this.dataType != Types.VARCHAR ? false : ((StringUtil.isEmptyOrNull((String)get()))) ;
    }

    public Object getDefaultVal() {
        return defaultValue;
    }

    public boolean isVisible(){
        return visible;
    }

    public void setVisible(boolean visible){
        this.visible = visible;
    }

    public Data setPassword(boolean isPassword){
        password = isPassword;
        return this;
    }

    public boolean isPassword(){
        return password;
    }
}
