package Datas;

import java.sql.SQLException;

import javax.swing.SortOrder;

import syslog.LoggerAppli;

/**
* Classe abstraite d'une table SGBD. Elle gère en particulier un enregistrement en cours repéré par
* noRowEnCours. Les méthodes importantes d'une instance de cette classe sont ses méthodes de
* chargement des données de l'enregistrement en cours vers un objet Datas, ses getters et ses
* setters.
*
*/
public abstract class DatasTable
{
    protected Datas_2 structure;
    private Class datasClass = null;
    protected String nom = "";    // nom de la table SGBD
    /**
     * -1 means there is no current row yet; gotoRow then advances once before measuring.
     */
    protected int noRowEnCours = -1; // Pour mémoriser l'enregistrement en cours
    boolean limitSQLSupport = false; // Limit can be managing in this dataTable
    /**
     * Offset and page size used for LIMIT/OFFSET queries.
     */
    protected int posOffsetLimitSQL = 0; // valeur pour requête limit offset
    protected int tailleLimitSQL = 30; // valeur pour requête limit


    public DatasTable()
    {
    }

    public String getNom()
    {
        return nom;
    }

    public void setNom(String nom)
    {
        this.nom = nom;
    }

    public void setStructure(Datas_2 structure_)
    {
        structure = structure_;
    }

    public Datas_2 getStructure()
    {
        return structure;
    }

    abstract public Object getCurrentData(int noColonne) throws SQLException;

    abstract public Object getCurrentData(String nomColonne) throws SQLException;

    abstract public boolean previous(int nbRow);

    abstract public boolean next(int nbRow);

    abstract public boolean first();

    abstract public boolean refresh(boolean first);

    abstract public boolean isClosed();

    abstract public int getNoColonne(String nomColonne);

    abstract public int getRecordCount();

    abstract public int getRecordCountFiltreTmp();

    abstract public void add(Datas_2 datas) throws SQLException;

    abstract public void update(Datas_2 datas) throws SQLException;

    abstract public void delete(Datas_2 datas) throws SQLException;

    int getColCount()
    {
        // Requires setStructure first.
        return structure.size();
    }

    public Class getDatasClass()
    {
        return datasClass;
    }

    public void setDatasClass(Class datasClass_)
    {
        datasClass = datasClass_;
    }

    void setOrderBy(String nomColonne, SortOrder sortOrder)
    {
        // To DO
    }

    public boolean next()
    {
        return next(1);
    }

    public boolean previous()
    {
        return previous(1);
    }

    /* =====================================
    *                DATAS PART
    * =====================================
    */

    /**
     *
     * @return a new Datas table with values of the current row
     */

    public Datas_2 getCurrentDatas() throws SQLException
    {
        // Fills a copy, so the structure is never filled; init marks each field as stored.
        Datas_2 datas = structure.getDatasStructureCopy();
        for (Data data : datas)
        {
            data.init(getCurrentData(data.nom()));
        }
        return datas;
    }

    /**
     *
     * Charge les données en cours (current) dans un objet Datas
     * @param datas
     */

    public void getDatas(Datas_2 datas) throws SQLException
    {
        for (Data data : datas)
        {
            // Each field is read by name, so every one must exist in the current row.
            // getDatasChampsSrcExistants skips those that do not.
            data.init(getCurrentData(data.nom()));
        }
    }

    public void getDatasChampsSrcExistants(Datas_2 datas) throws SQLException
    {
        for (Data data : datas)
        {
            int noColonne = getNoColonne(data.nom());
            if (noColonne != -1) // Si le champ correspondant est trouvé dans le recordSet
            {
                data.init(getCurrentData(noColonne));
            }
        }
    }

    Datas_2 addNewDatas()
    {
        Datas_2 ret = getNewDatas();
        if (ret != null)
        {
            try
            {
                // A failed insert is logged and gives null, as when no instance can be created.
                add(ret);
            }
            catch (SQLException ex)
            {
                LoggerAppli.log(ex);
                ret = null;
            }
        }
        return ret;
    }

    void refresh(int nbLignes)
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    boolean gotoRow(int rowDmd)
    {
        boolean ret = false;
        if (noRowEnCours == -1)
        {
            // The result of this step is ignored. Distances come from noRowEnCours, e.g. at row 3
            // asking for 7 calls next(4), so next and previous must keep it current.
            next();
        }
        if (noRowEnCours == rowDmd)
        {
            ret = true;
        }
        else
        {
            if (rowDmd > noRowEnCours)
            {
                return next(rowDmd - noRowEnCours);
            }
            else if (rowDmd < noRowEnCours)
            {
                return previous(noRowEnCours - rowDmd);
            }
        }
        return ret;
    }

    void setFiltreTmp(String filtreTmp)
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /* =====================================
    *             Fabrique Classe
    * =====================================
    */
    public Datas_2 getNewDatas()
    {
        Datas_2 ret = null ;
        if (datasClass != null)
        {
            try
            {
                // Prefers a static getNew(DatasTableSGBD) factory. This table must be a
                // DatasTableSGBD, or invoke throws and null is returned.
                ret = (Datas_2) datasClass.getMethod("getNew", DatasTableSGBD.class).invoke(null, this);
            }
            catch (NoSuchMethodException ex)
            {
                try
                {
                    // Reached only when getNew does not exist; it needs an accessible no-argument
                    // constructor.
                    ret = (Datas_2) datasClass.newInstance();
                }
                catch (Exception ex1)
                {
                    LoggerAppli.log(ex1);
                }
            }
            catch (Exception ex)
            {
                // Any other failure, including one thrown inside getNew, is logged and gives null.
                LoggerAppli.log(ex);
            }
        }
        return ret;
    }
}
