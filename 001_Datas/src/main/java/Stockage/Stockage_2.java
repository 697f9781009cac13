/*
 * Wraps one database connection (an SGBD built from host, database name, user, plaintext password,
 * engine type and SSL and ASP flags) and exposes the data operations the application runs through
 * it: bounce bookkeeping, campaign and routing lookups and cascading deletes, recipient filters
 * and table descriptions, counters, and schema migration. The connection settings live in Data
 * fields that can be read from or written to a "Database" XML element. createSGBD turns the
 * settings into an SGBD object and open() then connects it, so the settings must be filled first.
 * Most methods catch SQLException, log it and return a default such as null, false, -1 or an empty
 * list.
 */
package Stockage;

import Appli.DmdInterProcess;
import Appli.VerrousAppli;

import Datas.Campagne;
import Datas.Compteurs;
import Datas.CryptM4U;
import Datas.Data;
import Datas.DatabaseParams;
import Datas.DatasEmailM4U;
import Datas.DatasTableSGBD;
import Datas.Datas_2;
import Datas.Destinataire;
import Datas.DestinatairesProb;
import Datas.DetailStatCampagne;
import Datas.DetailStatsCampagne;
import Datas.DetailStructureTable;
import Datas.DetailSuiviLiens;
import Datas.DomaineExclu;
import Datas.Dossier;
import Datas.Encodage;
import Datas.EnteteLiensMessage;
import Datas.EnteteStructureTable;
import Datas.EnteteSuiviLiens;
import Datas.EnumOperateurLogique;
import Datas.FBURLInfos;
import Datas.FiltreDestinataire;
import Datas.HardBounce;
import Datas.LibelleStatus;
import Datas.ListeContacts;
import Datas.ListeListeContacts;
import Datas.ListeRouge;
import Datas.Lock;
import Datas.MailStatus;
import Datas.ParamsAppliM4UClient;
import Datas.ParamsGenerauxM4UClient;
import Datas.PieceJointe;
import Datas.Routage;
import Datas.SoftBounce;
import Datas.TypeSecuritePopSmtp;

import IHM.MessageBox;

import Langues.Trd;

import Lib.DateTimeFct;
import Lib.FileFct;
import Lib.StringFct;

import java.awt.Component;
import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import syslog.LoggerAppli;

/**
 * Extends StockageSGBD, whose sgbd field every query here goes through, and implements Closeable
 * so it can be used in try-with-resources.
 */
public class Stockage_2 extends StockageSGBD implements Closeable {

    /**
     * Each setting is a Data bound to this object under a key name with an empty or false default;
     * createSGBD and addElementTo read them back.
     */
    public Data<String> hostDatabase = new Data<>(this, "HostDatabase", "");
    public Data<String> nameDatabase = new Data<>(this, "NameDatabase", "");
    public Data<String> userDatabase = new Data<>(this, "UserDatabase", "");
    public Data<String> passwordDatabase = new Data<>(this, "PasswordDatabase", "");
    /**
     * Holds the clear-text password that createSGBD passes to the connection; it is flagged as a
     * password in the no-argument constructor, and only its encrypted form is written to XML.
     */
    public Data<String> passwordDatabaseNonCrypte = new Data<>(this, "Password", "");
    public Data<Boolean> databaseASP = new Data<>(this, "ASPDatabase", false);
    public Data<String> typeSGBDStr = new Data<>(this, "SGBD", "");
    public Data<Boolean> useSSL = new Data<>(this, "UseSSL", false);
    /**
     * Created in the no-argument constructor with this storage, so every constructor that chains
     * through this() has one.
     */
    private VerrousAppli verrousAppli;

    /**
     * Fills every setting, builds the SGBD, and connects only when open is true; a
     * ClassNotFoundException or SQLException from the connect step reaches the caller.
     */
    public Stockage_2(String hostDatabase_, String nameDatabase_, String user, String pass, SGBD.TypeSGBD typeSGBD, boolean useSSL_, boolean databaseASP_, boolean open) throws SQLException, ClassNotFoundException {
        this();
        hostDatabase.set(hostDatabase_);
        nameDatabase.set(nameDatabase_);
        userDatabase.set(user);
        passwordDatabaseNonCrypte.set(pass);
        typeSGBDStr.set(typeSGBD.name());
        useSSL.set(useSSL_);
        databaseASP.set(databaseASP_);
        createSGBD();
        if (open) {
            open();
        }
    }

    /**
     * Copies the settings of another storage through initVal and builds a separate SGBD from them,
     * so the two objects do not share one connection object.
     */
    public Stockage_2(Stockage_2 stockage, boolean openStockage) throws SQLException, ClassNotFoundException {
        this();
        initVal(stockage);
        createSGBD();
        if (openStockage) {
            open();
        }
    }

    /**
     * Same as the full constructor with open set to true, so the connection is opened at once.
     */
    public Stockage_2(String hostDatabase_, String nameDatabase_, String user, String pass, SGBD.TypeSGBD typeSGBD, boolean useSSL_, boolean databaseASP_) throws SQLException, ClassNotFoundException {
        this(hostDatabase_, nameDatabase_, user, pass, typeSGBD, useSSL_, databaseASP_, true);
    }

    /**
     * Uses the given SGBD as is; the setting fields keep their empty defaults, so createSGBD,
     * testConnectionSGBD or addElementTo would work from those defaults and not from the wrapped
     * connection.
     */
    public Stockage_2(SGBD sgbd_) throws SQLException {
        this();
        this.sgbd = sgbd_;
    }

    /**
     * Base constructor that every other constructor chains to; it marks the clear password field
     * as a password and creates the application locks.
     */
    public Stockage_2() throws SQLException {
        passwordDatabaseNonCrypte.isPassword(true);
        verrousAppli = new VerrousAppli(this);
    }

    /**
     * Reads the settings from a "Database" element in the layout addElementTo writes; SGBD, Host,
     * DatabaseName, UserName and Password must be present, since item(0) on a missing tag yields
     * null and getTextContent then fails. The SGBD is built but not connected.
     */
    public Stockage_2(Element database) throws SQLException, UnsupportedEncodingException {
        this();
        typeSGBDStr.set(database.getElementsByTagName("SGBD").item(0).getTextContent());
        hostDatabase.set(database.getElementsByTagName("Host").item(0).getTextContent());
        nameDatabase.set(database.getElementsByTagName("DatabaseName").item(0).getTextContent());
        userDatabase.set(database.getElementsByTagName("UserName").item(0).getTextContent());
        // UseSSL and ASPDatabase are optional tags; when absent the false defaults stay.
        if (database.getElementsByTagName("UseSSL").getLength() > 0) {
            useSSL.set(Boolean.valueOf(database.getElementsByTagName("UseSSL").item(0).getTextContent()));
        }

        if (database.getElementsByTagName("ASPDatabase").getLength() > 0) {
            databaseASP.set(Boolean.valueOf(database.getElementsByTagName("ASPDatabase").item(0).getTextContent()));
        }

        // ASPDatabase is read before this line because the decryption key depends on it; reading
        // it later would decrypt with the wrong key.
        passwordDatabaseNonCrypte.set(CryptM4U.getClefPassSGBD(databaseASP.get()).decrypt(database.getElementsByTagName("Password").item(0).getTextContent()));
        passwordDatabaseNonCrypte.isPassword(true);
        createSGBD();
    }

    /**
     * Builds a new SGBD from the current settings with UTF-8 encoding and "rw" mode; typeSGBDStr
     * must hold the exact name of a TypeSGBD constant, or valueOf throws IllegalArgumentException.
     */
    private void createSGBD() throws SQLException {
        this.sgbd = SGBD.getNew(SGBD.TypeSGBD.valueOf(typeSGBDStr.get()), getHostDatabase(), getNameDatabase(), getUserDatabase(), passwordDatabaseNonCrypte.get(), new Encodage("utf-8"), true, "rw", useSSL.get(), false);
    }

    /**
     * Writes the settings as child elements of a new "Database" element appended to element; the
     * password is encrypted with the key chosen by the ASP flag, matching what the Element
     * constructor decrypts.
     */
    public void addElementTo(Document document, Element element) throws UnsupportedEncodingException {
        Element database = document.createElement("Database");
        addElementTxtTo(document, database, "SGBD", typeSGBDStr.getTxt());
        addElementTxtTo(document, database, "Host", hostDatabase.getTxt());
        addElementTxtTo(document, database, "DatabaseName", nameDatabase.getTxt());
        addElementTxtTo(document, database, "UserName", userDatabase.getTxt());
        addElementTxtTo(document, database, "Password", CryptM4U.getClefPassSGBD(databaseASP.get()).encrypt(passwordDatabaseNonCrypte.getTxt()));
        addElementTxtTo(document, database, "UseSSL", useSSL.getTxt());
        addElementTxtTo(document, database, "ASPDatabase", databaseASP.getTxt());
        element.appendChild(database);
    }

    private void addElementTxtTo(Document document, Element eltParent, String clef, String valeur) {
        Element element = document.createElement(clef);
        element.appendChild(document.createTextNode(valeur));
        eltParent.appendChild(element);
    }

    /**
     * Connects the current SGBD; createSGBD or the SGBD constructor must have set it first.
     */
    public final void open() throws SQLException, ClassNotFoundException {
        sgbd.connect();
    }

    /**
     * Delegates to the inherited close(boolean) with false.
     */
    @Override
    public void close() {
        close(false);
    }

    /**
     * Records an address as a hard bounce only once: returns true only when a row was inserted,
     * and false when the address is already listed or the insert fails.
     */
    public boolean addHardBounce(String email, MailStatus mailStatus, int idCampagne) {
        boolean ret = false;
        try {
            // The duplicate check and the insert are two separate statements, so the uniqueness
            // rests on this count.
            if (sgbd.countSQLFiltre("HardBounces", "[Email]=" + sgbd.convertSQLTxt(email)) == 0) {
                // The same timestamp fills both Date and UsedDate.
                String date = sgbd.convertSQLTxt(new Date());
                String requete = "insert into [HardBounces] ([Date],[UsedDate],[Email],[Status],[IdCampagne]) values (%s,%s,%s,%d,%d)";
                sgbd.execSQLFormat(requete, date, date, sgbd.convertSQLTxt(email), mailStatus.getVal(), idCampagne);
                ret = true;
            }
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        return ret;
    }

    /**
     * Loads every storage described in the config file and returns the first one, or null when the
     * file yields none.
     */
    @Deprecated
    public static Stockage_2 getUnStockage(String cheminFichierConfigSGBD, boolean doOpen) {
        Stockage_2 ret = null;
        Stockages stockages = new Stockages(cheminFichierConfigSGBD, false, doOpen);
        for (Stockage_2 stockage : stockages) {
            ret = stockage;
            break;
        }
        return ret;
    }

    /**
     * Builds a storage from DatabaseParams; doOpen decides whether it connects at once.
     */
    public static Stockage_2 getUnStockage(DatabaseParams databaseParams, boolean doOpen) throws ClassNotFoundException, SQLException {
        Stockage_2 stockage = new Stockage_2(databaseParams.host(), databaseParams.database(), databaseParams.user(), databaseParams.password(), databaseParams.typeSGBD(), databaseParams.isSSL(), databaseParams.isAspDatabase(), doOpen);
        return stockage;
    }

    /**
     * Looks up one Ent_Suivis row by its Indice Suivi and builds a Routage from it; returns null
     * when no row matches, and closes the result set in both cases.
     */
    public Routage getRoutage(int idRoutage) throws SQLException {
        Routage campagne = null;
        ResultSet tCampagne = sgbd.ouvreQuery("select * from [Ent_Suivis] where [Indice Suivi] = " + String.valueOf(idRoutage));
        if (tCampagne.next()) {
            campagne = new Routage(this, tCampagne);
        }
        sgbd.fermeQuery(tCampagne);
        return campagne;
    }

    /**
     * Same lookup as getRoutage, but fills the Routage through initValNoSQLException, so errors
     * while reading the row's values are not raised from the fill step.
     */
    public Routage getRoutageNoSQLExceptionOnInitVal(int idRoutage) throws SQLException {
        Routage routage = null;
        ResultSet tCampagne = sgbd.ouvreQuery("select * from [Ent_Suivis] where [Indice Suivi] = " + String.valueOf(idRoutage));
        if (tCampagne.next()) {
            routage = new Routage();
            routage.initValNoSQLException(sgbd, tCampagne);
        }
        sgbd.fermeQuery(tCampagne);
        return routage;
    }

    /**
     * Status -1 marks transferred routings; the caller owns the returned ResultSet and must close
     * it.
     */
    public ResultSet getCampagnesTransferes() throws SQLException {
        return ouvreQuery("select * from [Ent_Suivis] where [Status]=-1");
    }

    /**
     * Returns one Data per row holding the single column champ of table datas, in ascending order
     * of that column; each Data keeps the column name and the max length of champ. On an SQL error
     * the rows read so far are returned.
     */
    public Datas_2 getDatasTriees(Datas_2 datas, Data<?> champ) {
        Datas_2 ret = new Datas_2();
        try {
            String requete = String.format("select [%s] from [%s] order by [%s]", champ.nom(), datas.getNom(), champ.nom());
            ResultSet rs = ouvreQuery(requete);
            while (rs.next()) {
                new Data(ret, champ.nom(), champ.getMaxLength(), rs.getObject(1));
            }
            fermeQuery(rs);
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        return ret;
    }

    /**
     * Builds the text of a WHERE condition for the recipients table from the Filtres_Destinataires
     * rows of this message and contact list, read in Indice order. Returns an empty string when no
     * usable row exists, so callers must handle that case before adding it to a query.
     */
    public String getFiltreDestinaire(Datas_2 structureTableAFiltrer, Campagne message) throws SQLException {
        int idMessage = message.getIdMessage();
        String nomTableDestinatairesEtPoint = '[' + message.getNomTableDestinataires(false) + "].";
        String ret = "";
        String strQryFiltre = String.format("SELECT * FROM [Filtres_Destinataires] WHERE [Filtres_Destinataires].[Indice Message] = %d and [ContactListId]=%d order by [Indice]"
                , idMessage, message.idListeContacts.getInteger());
        ResultSet pQryFiltreDestinataires = sgbd.ouvreQuery(strQryFiltre);
        boolean first = true;
        String strOperateurLiaisonSuivant = "";
        while (pQryFiltreDestinataires.next()) {
            String champ = pQryFiltreDestinataires.getString("Champ");
            String operateur = pQryFiltreDestinataires.getString("Operateur");
            String valeur = pQryFiltreDestinataires.getString("Valeur");
            // A row is skipped when its column is not in the table structure, when the column or
            // operator is empty, or when the value is null; a skipped row also does not change the
            // pending join operator.
            Data<?> dataTableAFiltrer = structureTableAFiltrer.getData(champ);
            if ((dataTableAFiltrer != null)
                    && (!StringFct.isNullOrEmpty(champ))
                    && (!StringFct.isNullOrEmpty(operateur))
                    && (valeur != null)) {
                String formatage = String.format(" %s[%s]", nomTableDestinatairesEtPoint, pQryFiltreDestinataires.getString("Champ"));
                try {
                    // Parsing the text into the typed Data lets convertSQLTxt quote it by type; on
                    // a NumberFormatException the Data keeps whatever it held before.
                    dataTableAFiltrer.setFromTxt(valeur);
                } catch (NumberFormatException e) {
                }
                String filtre;
                // Operators containing "Contain" or "Contient" become LIKE '%value%'; the negated
                // forms become NOT LIKE and also keep rows where the column is null; any other
                // operator text is inserted as is between the column and the converted value.
                if (pQryFiltreDestinataires.getString("Operateur").contains("Contain")
                        || pQryFiltreDestinataires.getString("Operateur").contains("Contient")) {
                    filtre = String.format(" %s LIKE %s", formatage, sgbd.convertSQLTxt("%" + valeur + "%"));
                } else if (pQryFiltreDestinataires.getString("Operateur").contains("Ne contient pas")
                        || pQryFiltreDestinataires.getString("Operateur").contains("Do not contain")) {
                    filtre = String.format("( %s NOT LIKE %s or %s is null )", formatage, sgbd.convertSQLTxt("%" + pQryFiltreDestinataires.getString("Valeur").toString() + "%"), formatage);
                } else {
                    filtre = String.format(" %s %s %s", formatage, operateur, sgbd.convertSQLTxt(dataTableAFiltrer));
                }
                // The join operator stored by the previous usable row goes in front of each
                // condition but the first. Example: rows (Ville, =, Paris, LinkNext OU) and (Age,
                // >, 30) give the Ville condition, then the SQL of OU, then the Age condition.
                if (first) {
                    ret += filtre;
                    first = false;
                } else {
                    ret += strOperateurLiaisonSuivant + filtre;
                }
                // LinkNext is the operator that joins this row to the next usable one; Aucun is
                // treated as ET, and the operator computed on the last row is never appended.
                EnumOperateurLogique opSuivant = EnumOperateurLogique.valueOf(Integer.valueOf(pQryFiltreDestinataires.getInt("LinkNext")));
                if (opSuivant == EnumOperateurLogique.Aucun) {
                    opSuivant = EnumOperateurLogique.ET;
                }
                strOperateurLiaisonSuivant = " " + opSuivant.toSQL() + " ";
            }
        }
        sgbd.fermeQuery(pQryFiltreDestinataires);
        return ret;
    }

    public Campagne getCampagne(int idCampagne) {
        return getCampagneAvecRepParDefaut(idCampagne, null);
    }

    public Campagne getCampagne(Routage routage) {
        return getCampagneAvecRepParDefaut(routage.idCampagne.get(), null);
    }

    public Campagne getCampagneAvecRepParDefaut(Routage routage, String repMessageParDefaut) {
        return getCampagneAvecRepParDefaut(routage.idCampagne.get(), repMessageParDefaut);
    }

    /**
     * Loads the Messages row with this Indice Message into a Campagne, passing the default message
     * folder through; returns null when no row matches or on an SQL or I/O error.
     */
    public Campagne getCampagneAvecRepParDefaut(int idMessage, String repMessageParDefaut) {
        try {
            Campagne message = null;
            ResultSet tMessage = sgbd.ouvreQuery("select * from [Messages] where [Indice Message] = " + String.valueOf(idMessage));
            if (tMessage.next()) {
                message = new Campagne(this, repMessageParDefaut, tMessage);
            }
            sgbd.fermeQuery(tMessage);
            return message;
        } catch (SQLException | IOException ex) {
            LoggerAppli.log(ex);
            return null;
        }

    }

    /**
     * Sets the Status of one Ent_Suivis row; failures are only logged, so the caller cannot tell
     * whether the row changed.
     */
    public void setStatusCampagne(int idSuivi, int status) {
        try {
            String requete = "update [Ent_Suivis] set [Status] = %d where [Indice Suivi] = %d";
            sgbd.execSQLFormat(requete, status, idSuivi);
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
    }

    public String getHostDatabase() {
        return hostDatabase.getWithNull();
    }

    public String getNameDatabase() {
        return nameDatabase.getWithNull();
    }

    public String getUserDatabase() {
        return userDatabase.getWithNull();
    }

    /**
     * Unlike the other getters, which use getWithNull, this one returns the text form through
     * getTxt.
     */
    public String getTypeSGBDStr() {
        return typeSGBDStr.getTxt();
    }

    public void setHostDatabase(String hostDatabase) {
        this.hostDatabase.set(hostDatabase);
    }

    public void setNameDatabase(String nameDatabase) {
        this.nameDatabase.set(nameDatabase);
    }

    public void setUserDatabase(String userDatabase) {
        this.userDatabase.set(userDatabase);
    }

    public void setPasswordDatabase(String passwordDatabase) {
        this.passwordDatabase.set(passwordDatabase);
    }

    public void setTypeSGBDStr(String typeSGBDStr) {
        this.typeSGBDStr.set(typeSGBDStr);
    }

    /**
     * Retourne vrai s'il y a enregistrement dans Ent_Suivis avec cette valeur
     * de [Indice Suivi]
     */
    public boolean isRoutageExist(int noSuivi) throws SQLException {
        // Counts the matching Ent_Suivis rows through countSQL and compares the count with zero.
        return sgbd.countSQL(String.format("select * from [Ent_Suivis] where [Indice Suivi] = %d ", noSuivi)) > 0;
    }

    /**
     * Rebuilds the detail statistics table on the connection of the stockage argument, not on this
     * object's own connection: drops any table of that name, then creates it with the
     * DetailStatCampagne columns plus each message column whose name it lacks.
     */
    public void CreerTableDetStatCampagne(Stockage_2 stockage, Datas_2 listChampMessage, String nomTableDetStatCampagne) throws SQLException, IOException {
        // The shared table named by DetailStatsCampagne.nomTable() is refused, because the next
        // step would drop it.
        if (DetailStatsCampagne.nomTable().equals(nomTableDetStatCampagne)) {
            throw new SQLException("Suppression de la table " + nomTableDetStatCampagne + " non autorisé !");
        }
        if (stockage.getSGBD().isTableExist(nomTableDetStatCampagne)) {
            stockage.getSGBD().supprimeTable(nomTableDetStatCampagne);
        }

        DetailStatCampagne statCampagne = new DetailStatCampagne(nomTableDetStatCampagne);
        if (listChampMessage != null) {
            for (Data<?> champMessage : listChampMessage) {
                if (statCampagne.getData(champMessage.nom()) == null) {
                    statCampagne.add(champMessage);
                }
            }
        }

        stockage.getSGBD().creerTable(statCampagne);

    }

    /**
     * Returns every IndicePoste value of the Parametres table in read order; on an error the list
     * holds the values read so far.
     */
    public List<Integer> getListIndicePoste() {
        List<Integer> ret = new ArrayList<>();
        try {
            ResultSet rs = sgbd.ouvreQuery("select [IndicePoste] from [Parametres]");
            while (rs.next()) {
                int indicePoste = rs.getInt(1);
                ret.add(indicePoste);
            }
            sgbd.fermeQuery(rs);
        } catch (NullPointerException | SQLException ex) {
            LoggerAppli.log(ex);

        }
        return ret;
    }

    /**
     * Counts soft bounces per address and converts an address into a hard bounce once its error
     * count is high enough; returns true only when that conversion inserted a hard bounce row.
     */
    public boolean addSoftBounce(String email, MailStatus mailStatus, int idCampagne, int nbPoint) {
        boolean ret = false;
        try {
            ResultSet rsSoftBounce = sgbd.ouvreQuery("select * from [SoftBounces] where [Email]=" + sgbd.convertSQLTxt(email));
            Date date = new Date();
            if (rsSoftBounce.next()) {
                Date dateUpdate = rsSoftBounce.getTimestamp("UpdateDate");
                // Integer division yields whole elapsed hours since UpdateDate, and the test needs
                // more than one: 90 minutes gives 1 (false), 125 minutes gives 2 (true).
                boolean diffTimeSupUnJour = (date.getTime() - dateUpdate.getTime()) / 1000 / 60 / 60 > 1;
                if (diffTimeSupUnJour) {
                    // au-delà de ce nombre d'erreurs, l'adresse passe en hard bounce
                    if (rsSoftBounce.getInt("NbError") >= 6) {
                        ret = addHardBounce(email, mailStatus, idCampagne);
                        String requete = "delete from [SoftBounces] where [Email]=%s";
                        sgbd.execSQLFormat(requete, sgbd.convertSQLTxt(email));
                    } else {
                        // After the interval the count grows by nbPoint + 1 and UpdateDate is
                        // refreshed; example: NbError 2 and nbPoint 1 gives 4.
                        String requete = "update [SoftBounces] set [NbError]=[NbError]+%d,[UpdateDate]=%s where [Email]=%s";
                        sgbd.execSQLFormat(requete, nbPoint + 1, sgbd.convertSQLTxt(date), sgbd.convertSQLTxt(email));
                    }
                } else {
                    // Within the interval the count grows by exactly 1 and UpdateDate is left
                    // unchanged, so the interval keeps running from the last refresh.
                    String requete = "update [SoftBounces] set [NbError]=[NbError]+1 where [Email]=%s";
                    sgbd.execSQLFormat(requete, sgbd.convertSQLTxt(email));
                }
            } else {
                // A first soft bounce starts the count at nbPoint, not at 1.
                String requete = "insert into [SoftBounces] ([UpdateDate],[Email],[Status],[IdCampagne],[NbError]) values (%s,%s,%d,%d,%d)";
                sgbd.execSQLFormat(requete, sgbd.convertSQLTxt(date), sgbd.convertSQLTxt(email), mailStatus.getVal(), idCampagne, nbPoint);
            }
            sgbd.fermeQuery(rsSoftBounce);
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        return ret;
    }

    /**
     * Removes the address from both bounce tables; returns true when execSQLMultiple reports a
     * total above zero.
     */
    public boolean deleteBounce(String email) {
        boolean ret = false;
        try {
            String deleteSQLHardBounces = String.format("delete from [HardBounces] where [Email]= %s", sgbd.convertSQLTxt(email));
            String deleteSQLSoftBounces = String.format("delete from [SoftBounces] where [Email]= %s", sgbd.convertSQLTxt(email));
            ret = sgbd.execSQLMultiple(deleteSQLHardBounces, deleteSQLSoftBounces) > 0;
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        return ret;
    }

    /**
     * Fills list with distinct tracking server URLs derived from the most recent Ent_Suivis rows
     * first, and falls back to the application's configured URL when no row holds a tracking URL.
     */
    public void getListURLServeursTracking(ParamsAppliM4UClient paramsAppli, List<String> list, int nbUrlMax) {
        try {
            list.clear();
            int i = 0;
            ResultSet rs = sgbd.ouvreQuery("select [URLTrackingServer] from [Ent_Suivis] order by [Indice Suivi] DESC");
            // i counts non-empty source URLs, duplicates included, so with nbUrlMax 3 and three
            // rows on the same server the list ends with one entry.
            while (rs.next() && (i < nbUrlMax)) {
                String urlTracking = rs.getString(1);
                if (!StringFct.isNullOrEmpty(urlTracking)) {

                    String url = Routage.urlServeurTrackingFromUrlApiTracking(rs.getString(1));
                    if (!StringFct.isNullOrEmpty(url) && (list.indexOf(url) == -1)) {
                        list.add(url);
                    }
                    i++;
                }
            }
            sgbd.fermeQuery(rs);
            // The fallback is used only when no row with a non-empty URL was found, not when all
            // derived URLs were empty or duplicates.
            if (i == 0) {
                String url = paramsAppli.getURLServeurTracking();
                if (!StringFct.isNullOrEmpty(url)) {
                    list.add(url);
                }
            }
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
    }

    /**
     * Returns the highest non-negative Indice Import of the table, optionally narrowed by an extra
     * SQL condition, or -10 when no row matches or the query fails.
     */
    public int getIndiceDernierImport(String nomTable, String filtre_) {
        int indiceDernierImport = -10;
        try {
            String filtre = "";
            if (!StringFct.isNullOrEmpty(filtre_)) {
                filtre = "AND " + filtre_;
            }
            // Example: table "Destinataires5" with filter "[X]=1" gives WHERE ([Indice Import] >=
            // 0 AND [X]=1), and the DESC order puts the largest index in the first row.
            String requete = String.format("SELECT DISTINCT [Indice Import] from [%s] WHERE ([Indice Import] >= 0 %s) ORDER BY [Indice Import] DESC", nomTable, filtre);
            ResultSet tQuery = sgbd.ouvreQuery(requete);
            if (tQuery.next()) {
                indiceDernierImport = tQuery.getInt("Indice Import");
            }
            sgbd.fermeQuery(tQuery);
        } catch (SQLException ex) {
            Logger.getLogger(Stockage_2.class.getName()).log(Level.SEVERE, null, ex);
        }
        return indiceDernierImport;
    }

    /**
     * Deletes the import rows, then refreshes the table model so its view drops them.
     */
    public void supprimeImport(DatasTableSGBD tableSGBD, int indiceImport, boolean affMsgErr, JFrame owner) {
        String nomTable = tableSGBD.getStructure().getNom();
        supprimeImport(nomTable, indiceImport, affMsgErr, owner);
        tableSGBD.refresh(true);
    }

    /**
     * Only imports with an index above zero are deleted; 0 and negative values, such as the -10
     * from getIndiceDernierImport, show the "nothing to delete" message when affMsgErr is set.
     */
    public void supprimeImport(String nomTable, int indiceImport, boolean affMsgErr, JFrame owner) {
        if (indiceImport > 0) {
            try {
                sgbd.execSQLFormat("DELETE FROM [%s] WHERE [Indice Import] = %d", nomTable, indiceImport);

                // With Access, the thread waits 500 ms after the delete before returning.
                if (sgbd.typeSGBD == SGBD.TypeSGBD.Access) {
                    Thread.sleep(500);
                }
            } catch (InterruptedException | SQLException ex) {
                LoggerAppli.log(ex);
            }
        } else if (affMsgErr) {
            MessageBox.showMessage(owner, Trd.getStrApp("AucunImportASupprimer"));
        }
    }

    /**
     * Loads a folder through a Dossier whose id is set, used as the lookup key; returns null on an
     * SQL error.
     */
    public Dossier getDossier(Integer idDossier) {
        Dossier ret = null;
        try {
            ret = (Dossier) sgbd.getDatasSGBD(new Data[]{new Dossier().id.set(idDossier)});
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        return ret;
    }

    /**
     * Deletes a campaign and what depends on it: the recipients table named from its id, the table
     * returned by getNomTableDestinataires(true), its rows in Messages, Attachments,
     * EntLiensMessages and LstContactLst, and finally the stored description of the recipients
     * table. A null campaign does nothing.
     */
    public void supprimeCampagne(String licence, Campagne campagne) throws SQLException, IOException {
        if (campagne != null) {
            //on tente de supprimer la table des destinataires de la campagne. Si pas de table, on continue
            String nomTableDestinataireMessage = "Destinataires" + String.valueOf(campagne.idCampagne.get());
            if (sgbd.isTableExist(nomTableDestinataireMessage)) {
                TrashM4U.deleteTableSQL(licence, sgbd, nomTableDestinataireMessage);
            }

            if (sgbd.isTableExist(campagne.getNomTableDestinataires(true))) {
                TrashM4U.deleteTableSQL(licence, sgbd, campagne.getNomTableDestinataires(true));
            }

            // All row deletions go through TrashM4U with the licence and a prepared statement
            // keyed by the message id.
            TrashM4U.execDeleteSQLWithPrepare(licence, sgbd, "delete from [Messages] where [Indice Message]= ?", campagne.getIdMessage());
            TrashM4U.execDeleteSQLWithPrepare(licence, sgbd, "delete from [Attachments] where [Indice Message]= ?", campagne.getIdMessage());
            TrashM4U.execDeleteSQLWithPrepare(licence, sgbd, "delete from [EntLiensMessages] where [IdMessage]= ?", campagne.getIdMessage());
            TrashM4U.execDeleteSQLWithPrepare(licence, sgbd, "delete from [LstContactLst] where [CampaignId]= ?", campagne.getIdMessage());
            // Uses the name built from idCampagne, so it removes the description of the
            // "Destinataires" + id table only.
            supprimeStructureTable(nomTableDestinataireMessage);
        }
    }

    /**
     * Deletes the header and detail rows of the stored description of a table; nothing happens
     * when the name has no Ent_Structs_Tables row.
     */
    public void supprimeStructureTable(String nomTableDestinataires) throws IOException {
        try {
            Integer indiceStructure = sgbd.getInt("select [Indice Structure Table] from [Ent_Structs_Tables]  where [Nom Table]=" + sgbd.convertSQLTxt(nomTableDestinataires));
            if (indiceStructure != null) {
                sgbd.execSQLWithPrepare("DELETE from [Ent_Structs_Tables] WHERE [Indice Structure Table] = ?", indiceStructure);
                sgbd.execSQLWithPrepare("DELETE from [Det_Structs_Tables] WHERE [Indice Structure Table] = ?", indiceStructure);
            }
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
    }

    /**
     * Deletes one routing with its statistics and link tracking rows, and then its campaign if no
     * routing still refers to it; SQL errors are logged and stop the remaining steps.
     */
    public void supprimeRoutage(Routage routage) throws IOException {
        if (routage != null) {
            try {
                // Read before the Ent_Suivis row is deleted, while the routing still holds its
                // values.
                String nomTableDetailStatCampagne = routage.getNomTableDetStatCampagne();
                TrashM4U.execDeleteSQLWithPrepare(routage.licence.get(), sgbd, "delete  from [Ent_Suivis] where [Indice Suivi] = ?", routage.idRoutage.get());
                if (sgbd.isTableExist(nomTableDetailStatCampagne)) {
                    // A shared statistics table only loses this routing's rows; a dedicated one is
                    // dropped as a whole, and the shared default table is never dropped here.
                    if (routage.useDetStatsGlobal.get()) {
                        TrashM4U.execDeleteSQLWithPrepare(routage.licence.get(), sgbd, String.format("delete  from [%s] where [IdSuivi] = ?", nomTableDetailStatCampagne), routage.idRoutage.get());
                    } else if (!nomTableDetailStatCampagne.equals(DetailStatsCampagne.nomTable())) {
                        TrashM4U.deleteTableSQL(routage.licence.get(), sgbd, nomTableDetailStatCampagne);
                    } else {
                        LoggerAppli.log("nomTableDetailStatCampagne == DetailStatsCampagne.nomTable() !!");
                    }
                } else {
                    // Routings with no statistics table fall back to the Det_Suivis rows when that
                    // table exists.
                    if (sgbd.isTableExist("Det_Suivis")) {
                        TrashM4U.execDeleteSQLWithPrepare(routage.licence.get(), sgbd, "delete  from [Det_Suivis] where [Indice Suivi] = ?", routage.idRoutage.get());
                    }
                }
                TrashM4U.execDeleteSQLWithPrepare(routage.licence.get(), sgbd, "delete  from [EntSuivisLiens] where [Indice Suivi] = ?", routage.idRoutage.get());
                TrashM4U.execDeleteSQLWithPrepare(routage.licence.get(), sgbd, "delete  from [DetSuivisLiens] where [Indice Suivi] = ?", routage.idRoutage.get());
                //si plus aucun suivi ne référence ce message
                if ((sgbd.countSQLFiltre("Ent_Suivis", String.format("[Indice Message] = %d", routage.idCampagne.get())) == 0)) {
                    String filtre = String.format("[Indice Message] = %d", routage.idCampagne.get());
                    if ((sgbd.countSQLFiltre("Messages", filtre) == 0)) {
                        //on récupère le message pour supprimer la table des destinataires
                        Campagne message = getCampagne(routage.idCampagne.get());
                        supprimeCampagne(routage.licence.get(), message);
                    }
                }
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }
        }
    }

    /**
     * Supprimer les suivis entre les dates dateDebut et dateFin
     */
    public void supprimeCampagne(Date dateDebut, Date dateFin, String filtrePoste) throws IOException {
        if (dateDebut.before(dateFin)) {
            // One day is added to dateFin so the BETWEEN covers the whole end day; Status >= 10
            // leaves out the routings that the isCampagne checks count as sending or suspended
            // (Status <= 9).
            String where = String.format("[Date Heure] BETWEEN %s and %s and [Status] >=10 ", sgbd.convertSQLTxt(dateDebut), sgbd.convertSQLTxt(DateTimeFct.ajouteJours(dateFin, 1)));
            // The station filter applies only on the server and when the choice is not the
            // translated "Tous" entry that getListePostes puts first.
            if (ParamsAppliM4UClient.isM4UServer() && (!filtrePoste.equals(Trd.getStrApp("Tous")))) {
                where += " and [Poste] =" + sgbd.convertSQLTxt(filtrePoste);
            }
            ArrayList<Routage> campagnes = sgbd.getDatasListSGBDOld(Routage.class, where);
            for (Routage campagne : campagnes) {
                supprimeRoutage(campagne);
            }
        }
    }

    /**
     * Vérification de la création de la table des destinataires de la campagne
     */
    public boolean verificationCreationTDestinataires(ParamsAppliM4UClient paramsAppli, Campagne messageEnCours, String champARenommer, String champRenomme) {
        boolean ret = false;
        String nomTableDestinataire = messageEnCours.getNomTableDestinataires(false);
        // Runs when the campaign uses contact lists, when the table already exists, or when the
        // settings create one list per message.
        if (messageEnCours.isUtiliseListeContacts()
                || ((sgbd.isTableExist(nomTableDestinataire))
                || (paramsAppli.creationListeDestinataireParMessage.get()))) {
            Destinataire destinataire = new Destinataire(getStructureTableDestinataire(nomTableDestinataire));
            try {
                ret = sgbd.majFormatTable(destinataire, champARenommer, champRenomme);
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }
        }
        return ret;
    }

    public void verificationCreationTDestinataires(ParamsAppliM4UClient paramsAppli, Campagne messageM4U) {
        verificationCreationTDestinataires(paramsAppli, messageM4U, null, null);
    }

    /**
     * Rebuilds a Destinataire whose extra columns come from Det_Structs_Tables; standard
     * Destinataire fields are kept and a column name already present is not added twice. On an
     * error the partial result is returned.
     */
    private Destinataire getStructureTableDestinataire(String nomTableDestinataire) {
        Destinataire datas = new Destinataire(nomTableDestinataire);

        try {
            Integer idStructureTable = getIdStructureTable(nomTableDestinataire);

            // getIdStructureTable may register the description first when the table exists but has
            // none; a null id leaves only the standard fields.
            if (idStructureTable != null) {
                ResultSet tStructure = sgbd.ouvreQuery("SELECT * FROM [Det_Structs_Tables] WHERE [Indice Structure Table] = %d", idStructureTable);
                while (tStructure.next()) {
                    int dataType = tStructure.getInt("Type");
                    int taille = tStructure.getInt("Taille");
                    String nom = tStructure.getString("Nom Champ");
                    if (datas.getData(nom) == null) {
                        new Data(datas, dataType, nom, taille);
                    }
                }
                sgbd.fermeQuery(tStructure);
            }

        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        return datas;
    }

    /**
     * Creates the recipients table with the standard Destinataire layout when missing, then opens
     * a table model on the given query with Destinataire as its row class.
     */
    public DatasTableSGBD getDatasTableDestinataires(String nomTableDestinataires, String requeteDestinataire, boolean readOnly) throws SQLException, IOException {
        if (!getSGBD().isTableExist(nomTableDestinataires)) {
            getSGBD().creerTable(new Destinataire(nomTableDestinataires));
        }
        DatasTableSGBD ret = new DatasTableSGBD(this.getSGBD(), requeteDestinataire, readOnly);
        ret.setDatasClass(Destinataire.class);
        ret.setStructure(new Destinataire(ret.getStructure()));
        return ret;
    }

    /**
     * The first entry is always the translated "Tous"; the distinct station names of Ent_Suivis
     * follow only for the M4UENT version.
     */
    public String[] getListePostes() {
        ArrayList<String> listePostes = new ArrayList<>();
        try {
            listePostes.add(Trd.getStrApp("Tous"));
            if (ParamsAppliM4UClient.versionM4U == ParamsAppliM4UClient.VersionM4U.M4UENT) {
                listePostes.addAll(sgbd.getStrings("select distinct [Poste] from [Ent_Suivis] order by [Poste]"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(Stockage_2.class.getName()).log(Level.SEVERE, null, ex);
        }
        return listePostes.toArray(new String[listePostes.size()]);
    }

    public void majFormatTablesEtMaintenance(ParamsAppliM4UClient paramsAppli) {
        majFormatTablesEtMaintenance(paramsAppli, false);
    }

    /**
     * Migrates the schema when the stored version is below the application's version or forceMaj
     * is set, then always deletes soft bounces older than 730 days. Any exception is logged and
     * not rethrown.
     */
    public void majFormatTablesEtMaintenance(ParamsAppliM4UClient paramsAppli, boolean forceMaj) {
        try {
            if ((paramsAppli.paramsGenerauxAppli.versionSGBD.get() < ParamsGenerauxM4UClient.versionSGBDAppli()) || forceMaj) {
                try {
                    System.out.println("Updating database format");

                    // The H2 connection is closed before the backup copies the database file, and
                    // reopened only if the backup succeeds.
                    if (sgbd.typeSGBD == SGBD.TypeSGBD.H2) {
                        close();
                    }

                    // When the backup returns false, no migration step runs and the stored version
                    // is left unchanged, so the migration is tried again on the next call.
                    if (backupDatabase()) {
                        if (sgbd.typeSGBD == SGBD.TypeSGBD.H2) {
                            open();
                        }

                        sgbd.majFormatTable(new ListeContacts());
                        sgbd.majFormatTable(new ListeListeContacts());
                        sgbd.majFormatTable(new ParamsAppliM4UClient());
                        sgbd.majFormatTable(new ParamsGenerauxM4UClient());
                        sgbd.majFormatTable(new Dossier());
                        sgbd.majFormatTable(new LibelleStatus());
                        sgbd.majFormatTable(new ListeRouge());
                        sgbd.majFormatTable(new DomaineExclu());
                        sgbd.majFormatTable(new HardBounce());
                        sgbd.majFormatTable(new Campagne());
                        sgbd.majFormatTable(new DatasEmailM4U());
                        sgbd.majFormatTable(new Routage());

                        sgbd.majFormatTable(new EnteteStructureTable());
                        sgbd.majFormatTable(new DetailStructureTable());
                        sgbd.majFormatTable(new EnteteLiensMessage());
                        sgbd.majFormatTable(new EnteteSuiviLiens());
                        sgbd.majFormatTable(new DetailSuiviLiens());

                        sgbd.majFormatTable(new PieceJointe());
                        sgbd.majFormatTable(new DestinatairesProb());
                        sgbd.majFormatTable(new SoftBounce());
                        sgbd.majFormatTable(new Lock());
                        try {
                            // Rows flagged Deleted are purged, and the detail rows for columns
                            // that ajouteStructureTable would skip are removed; failures here are
                            // logged without stopping the migration.
                            sgbd.execSQLFormat("delete from [Dossiers] where [Deleted]=%s", sgbd.getStrValeurTrue());
                            sgbd.execSQLFormat("delete from [Messages] where [Deleted]=%s", sgbd.getStrValeurTrue());

                            sgbd.execSQL("delete from [Det_Structs_Tables] where [Nom Champ]='Indice Auto'");
                            sgbd.execSQL("delete from [Det_Structs_Tables] where [Nom Champ]='Indice Import'");
                            sgbd.execSQL("delete from [Det_Structs_Tables] where [Nom Champ]='Indice Message'");
                            sgbd.execSQL("delete from [Det_Structs_Tables] where [Nom Champ]='Domaine'");

                            sgbd.execSQL("update [EmailAccountM4U] set [IdDossier]=0 where [IdDossier] is NULL");
                        } catch (SQLException ex) {
                            LoggerAppli.log(ex);
                        }

                        sgbd.majFormatTable(new FiltreDestinataire());

                        try {
                            // Pending inter-process requests are discarded before that table is
                            // checked; errors from emptying it are ignored.
                            sgbd.videTable("DmdInterProcess");
                        } catch (SQLException ex) {
                        }
                        sgbd.majFormatTable(new DmdInterProcess());
                        // Counters are recalculated when majFormatTable on Compteurs returns true.
                        if (sgbd.majFormatTable(new Compteurs())) {
                            recalculeCompteurs();
                        }
                        initTableLibelleStatus();
                        majFormatTablesSupplementaires();
                        // The non-short-circuit | makes all three default-data loads run even when
                        // an earlier one already returned true.
                        boolean recalcul = creationFichierParDefautSiVide(new Dossier(), true) | creationFichierParDefautSiVide(new Campagne(), true)
                                | creationFichierParDefautSiVide(new ListeListeContacts(), false);
                        
                        
                        if (recalcul) {
                            recalculeCompteurs();
                        }
                        //Mise à jour des valeurs par défaut
                        sgbd.execSQL("update [Ent_Suivis] set [HardBounces] = [Nb Email Invalid], [SoftBounces]=0  where [HardBounces]=0 or [HardBounces] is null");
                        sgbd.execSQL("update [Ent_Suivis] set [NbClic] = [NbLiensClic], [RecipientsClic]=[NbLiensClic]  where [NbClic]=0 or [NbClic] is null");
                        sgbd.execSQL("update [Ent_Suivis] set [Vacants] = 0  where [Vacants]=0 or [Vacants] is null");
                        sgbd.execSQL("update [EntSuivisLiens] set [RecipientsClic]=[NbClic]  where [RecipientsClic]=0 or [RecipientsClic] is null");
                        
                        // Seeds one demo email account and one lock row when those tables are
                        // empty.
                        if ((sgbd.countSQL("EmailAccountM4U") == 0)) {
                            DatasEmailM4U compteEmailM4UDemo = new DatasEmailM4U(0, "demo@sample.example", "", 110, TypeSecuritePopSmtp.Aucune.getVal(), "", "", "", "");
                            sgbd.insert(compteEmailM4UDemo);
                        }
                        if ((sgbd.countSQL("Locks") == 0)) {
                            Lock lock = new Lock();
                            sgbd.insert(lock);
                        }
                        // The server creates the FBURLInfos table; the client version instead
                        // seeds a first contact list named with the translated "Liste" plus " 1"
                        // and checks the DetailStatsCampagne table.
                        if (ParamsAppliM4UClient.isM4UServeur) {
                                sgbd.majFormatTable(new FBURLInfos());
                        }
                        
                        if (!ParamsAppliM4UClient.isM4UServeur) {
                            if (sgbd.countSQL("ContactList") == 0) {
                                ListeContacts listeContacts = ListeContacts.getNew(this);
                                listeContacts.libelle.set(Trd.getStrApp("Liste") + " 1");
                                sgbd.insert(listeContacts);
                            }
                            sgbd.majFormatTable(new DetailStatsCampagne());
                        }
                       
                        // Fills the Dossier and Message names of routings that lack them, writing
                        // an empty string when the folder or campaign no longer exists.
                        ResultSet rsEntSuivis = sgbd.ouvreQuery("select * from [Ent_Suivis] where [Dossier] is null");

                        while (rsEntSuivis.next()) {
                            Dossier dossier = getDossier(rsEntSuivis.getInt("Indice Dossier"));
                            Campagne messageM4U = getCampagne(rsEntSuivis.getInt("Indice Message"));
                            String requete = "update [Ent_Suivis] set [Dossier]=%s , [Message]=%s where [Indice Suivi]=%d";
                            sgbd.execSQLFormat(requete,
                                    (dossier == null) ? "''" : sgbd.convertSQLTxt(dossier.nom.get()),
                                    (messageM4U == null) ? "''" : sgbd.convertSQLTxt(messageM4U.nomCampagne.get()),
                                    rsEntSuivis.getInt("Indice Suivi"));
                        }
                        sgbd.fermeQuery(rsEntSuivis);

                        // The new version is recorded last, so a failure in an earlier step leaves
                        // the old version stored.
                        paramsAppli.paramsGenerauxAppli.versionSGBD.set(ParamsGenerauxM4UClient.versionSGBDAppli());
                        sgbd.updateAllRecords(paramsAppli.paramsGenerauxAppli);
                    }

                } catch (IOException | SQLException ex) {
                    LoggerAppli.log(ex);
                }

            }
            try {
                // Example: run on day D, rows with UpdateDate before D minus 730 days are deleted.
                sgbd.execSQLFormat("delete from [SoftBounces] where [UpdateDate] < %s ", sgbd.convertSQLTxt(DateTimeFct.ajouteJours(new Date(), -730)));
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }
        } catch (Exception ex) {
            LoggerAppli.log(ex);

        }
    }

    /**
     * Inserts a freshly calculated Compteurs row when none exists; otherwise recalculates the
     * existing one and updates it even if the recalculation failed, in which case the stored
     * values are written back.
     */
    public void recalculeCompteurs() throws SQLException, IOException {

        Compteurs compteurs = sgbd.getDatasSGBD(Compteurs.class);
        if (compteurs == null) {
            compteurs = new Compteurs();
            compteurs.recalcul(this);
            sgbd.insert(compteurs);
        } else {
            try {
                compteurs.recalcul(this);
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }
            sgbd.update(compteurs);
        }
    }

    /**
     * Returns the stored description id of a table; when none is stored but the table exists,
     * ajouteStructureTable registers it and its new id is returned. Returns null when neither
     * holds.
     */
    public Integer getIdStructureTable(String nomTable) throws SQLException {
        Integer ret = null;
        EnteteStructureTable entStructTable = (EnteteStructureTable) sgbd.getDatasSGBD(new Data[]{new EnteteStructureTable().nomTable.set(nomTable)});
        if (entStructTable != null) {
            ret = entStructTable.idStructureTable.get();
        }
        if ((ret == null) && getSGBD().isTableExist(nomTable)) {
            ret = ajouteStructureTable(nomTable);
        }
        return ret;
    }

    /**
     * Registers the columns of an existing table in Ent_Structs_Tables and Det_Structs_Tables and
     * returns the new id, or -1 when the table does not exist.
     */
    public Integer ajouteStructureTable(String nomTable) throws SQLException {
        Integer ret = -1;
        if (sgbd.isTableExist(nomTable)) {
            Datas_2 structureTable = sgbd.getStructureTable(nomTable, false);
            // The id comes from the Compteurs table; if the increment fails it is -1 and the rows
            // are written under -1.
            int indiceStructure = incrementeChampCompteur("Indice Structure Table");
            // Rows already holding this id are deleted before the inserts, so a reused id does not
            // leave duplicate rows.
            sgbd.execSQLFormat("DELETE FROM [Ent_Structs_Tables] where [Indice Structure Table]=%d", indiceStructure);
            String requete = String.format("INSERT INTO [Ent_Structs_Tables] ([Indice Structure Table], [Nom Table]) VALUES ( %d, %s)", indiceStructure, sgbd.convertSQLTxt(nomTable));
            sgbd.execSQL(requete);
            sgbd.execSQLFormat("DELETE FROM [Det_Structs_Tables] where [Indice Structure Table]=%d", indiceStructure);
            Destinataire destinataire = new Destinataire("tmp");

            for (Data<?> data : structureTable) {
                // les champs standard d'un destinataire ne sont pas enregistrés,
                // sauf l'adresse Email et le téléphone portable
                if (data.nom().equals("Email") || data.nom().equals("MobilePhone") || destinataire.getData(data.nom()) == null) {
                    // Each column is stored with its max length, data type and Obligatoire set to
                    // false.
                    requete = String.format("INSERT INTO [Det_Structs_Tables] ([Indice Structure Table], [Nom Champ], [Taille],[Type],[Obligatoire]) VALUES ( %d, %s, %d, %d, %s)",
                            indiceStructure, sgbd.convertSQLTxt(data.nom()), data.getMaxLength(), data.getDataType(), sgbd.strValeurFalse);
                    sgbd.execSQL(requete);
                }
            }
            ret = indiceStructure;
        }
        return ret;
    }

    /**
     * Refills LibelleStatus with one row per MailStatus value, labelled with the translation of
     * the value's name.
     */
    private void initTableLibelleStatus() {
        LibelleStatus libStatus = new LibelleStatus();

        try {
            //la table est vidée puis remplie avec les libellés de tous les status
            sgbd.videTable(libStatus.getNom());
            // The count check only lets the refill run when the table really came out empty.
            if (sgbd.countSQL(libStatus.getNom()) == 0) {
                DatasTableSGBD dataTable = new DatasTableSGBD(libStatus, sgbd);

                for (MailStatus mailStatus : MailStatus.values()) {
                    libStatus.id.set(mailStatus.getVal());
                    libStatus.libelle.set(Trd.getStrApp(mailStatus.name()));
                    dataTable.add(libStatus);
                }
                dataTable.close();
            }

        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
    }

    /**
     * Rebuilds the SGBD from the current settings and tries to connect; returns true only when
     * open succeeds, and the finally block closes the connection in every case.
     */
    public boolean testConnectionSGBD() {
        boolean ret = false;
        try {
            createSGBD();
            open();
            if (this.sgbd != null) {
                ret = true;
            }
        } catch (Exception ex) {
            LoggerAppli.log(ex);
            return ret;
        } finally {
            close();
        }
        return ret;
    }

    public void updateDatas(Datas_2 datas) throws SQLException {
        sgbd.update(datas);
    }

    /**
     * Same check as the integer overload, and shows the "operation forbidden" message over parent
     * when it returns true.
     */
    public boolean isCampagneDossierEnCoursDEnvoiOuSuspendu(Component parent, int idDossierASupprimer) {
        boolean ret = isCampagneDossierEnCoursDEnvoiOuSuspendu(idDossierASupprimer);
        if (ret) {
            MessageBox.showMessage(parent, Trd.getStrApp("OperationInterditeCampagnePresenteDansLaListeDesEnvois"));
        }
        return ret;

    }

    /**
     * A folder is in use when any of its Ent_Suivis rows has Status <= 9, which this code treats
     * as being sent or suspended; SQL errors yield false.
     */
    public boolean isCampagneDossierEnCoursDEnvoiOuSuspendu(int indiceDossier) {
        boolean ret = false;

        String filtre = String.format("[Indice Dossier] = %d and [Status] <=9 ", indiceDossier);
        try {
            if ((sgbd.countSQLFiltre("Ent_Suivis", filtre) > 0)) {
                ret = true;
            }
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        return ret;

    }

    /**
     * Same check as the integer overload, with the same message shown when it returns true.
     */
    public boolean isCampagneEnCoursDEnvoiOuSuspendu(Component parent, int indiceMessage) {
        boolean ret = isCampagneEnCoursDEnvoiOuSuspendu(indiceMessage);
        if (ret) {
            MessageBox.showMessage(parent, Trd.getStrApp("OperationInterditeCampagnePresenteDansLaListeDesEnvois"));
        }
        return ret;

    }

    /**
     * Same rule as the folder check, applied to the routings of one message.
     */
    public boolean isCampagneEnCoursDEnvoiOuSuspendu(int indiceMessage) {
        boolean ret = false;

        try {
            String filtre = String.format("[Indice Message] = %d and [Status] <=9 ", indiceMessage);
            if ((sgbd.countSQLFiltre("Ent_Suivis", filtre) > 0)) {
                ret = true;
            }
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        return ret;

    }

    /**
     * Status -2 marks a routing waiting to be transferred; true when the message has at least one.
     */
    public boolean isCampagneMessageEncoursEnAttenteDeTransfert(int indiceMessage) {
        boolean ret = false;

        try {
            String filtre = String.format("[Indice Message] = %d and [Status] =-2 ", indiceMessage);
            if ((sgbd.countSQLFiltre("Ent_Suivis", filtre) > 0)) {
                ret = true;
            }

        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        return ret;
    }

    /**
     * Loads every campaign whose Indice Dossier matches, deleted ones included, since no Deleted
     * filter is applied.
     */
    public List<Campagne> getMessages(int idDossier) {

       return sgbd.getDatasListSGBDOld(Campagne.class,"[Indice Dossier]="+String.valueOf(idDossier));
    }

    /**
     * Returns the folders not flagged Deleted, passing "Dossier" as the third argument.
     */
    public List<Datas_2> getDossiers() {
        return sgbd.getDatasListSGBDOld(Dossier.class, "[Deleted]="+sgbd.strValeurFalse, "Dossier");
    }

    /**
     * Deletes each campaign of the folder, logging any SQL failure and moving on to the next, then
     * deletes the folder row itself.
     */
    public void supprimeDossierEtMessages(String licence, Dossier dossier) throws IOException {
        List<Campagne> listMessages = getMessages(dossier.id.get());
        for (Campagne message:listMessages){
            try {
                supprimeCampagne(licence, message);
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }                    
        }
        try {
            sgbd.delete(dossier);
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        
    }


    /**
     * Loads one recipient by id from the campaign's recipients table, using the stored column
     * description so the extra columns are read too.
     */
    public Destinataire getDestinataire(Campagne messageM4U, int idEmail) throws SQLException {
        Destinataire destinataire = (Destinataire) sgbd.getDatasSGBD(
                        new Data[]{new Destinataire(getStructureTableDestinataire(messageM4U.getNomTableDestinataires(false))).id.set(idEmail)});
        return destinataire;
    }

    /**
     * Loads default rows from a bundled SQL resource only when the table is empty; returns true
     * when the script reports more than zero.
     */
    private boolean creationFichierParDefautSiVide(Datas_2 datas, boolean prefixeFichierSQLAvecLangue) throws IOException, SQLException {
        boolean ret = false;
        if ((sgbd.countSQL(datas.getNom()) == 0)) {
            // Example: with language "FR" and the prefix flag set, a table named Messages loads
            // "/Ressources/sql/fr_Messages.sql"; without the flag it is
            // "/Ressources/sql/Messages.sql".
            ret = sgbd.execSQLRessource(getClass().getResourceAsStream("/Ressources/sql/" + (prefixeFichierSQLAvecLangue ? (Trd.trdDesktopApp().langue().toLowerCase() + "_") : "") + datas.getNom() + ".sql")) > 0;
        }
        return ret;
    }

    /**
     * Returns MAX of the column, or 0 when the table does not exist; an empty table also gives 0
     * because getInt reads a SQL NULL as 0.
     */
    public int getPlusGrandeValeurChampTable(String table, String champ) throws SQLException {
        int ret = 0;
        if (sgbd.isTableExist(table)) {
            String requete = String.format("select MAX([%s]) from [%s]", champ, table);
            ResultSet rs = sgbd.ouvreQuery(requete);
            if (rs.next()) {
                ret = rs.getInt(1);
            }
            sgbd.fermeQuery(rs);
        }
        return ret;
    }

    /**
     * Adds val to the named counter in Compteurs and returns what incrementeChamp returns; -1 on
     * an SQL error.
     */
    public int incrementeChampCompteur(String nomChamp, int val) {
        try {
            return sgbd.incrementeChamp("Compteurs", nomChamp, val);
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
            return -1;
        }
    }

    /**
     * Same as the overload above without an explicit step; -1 on an SQL error.
     */
    public int incrementeChampCompteur(String nomChamp) {
        try {
            return sgbd.incrementeChamp("Compteurs", nomChamp);
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
            return -1;
        }
    }

    /**
     * Copies the database file for Access and H2 before a migration; any other engine returns true
     * without copying.
     */
    public boolean backupDatabase() throws FileNotFoundException, IOException {
        // Only the H2 branches and an exception set this to false.
        boolean ret = true;
        // The current time in ms modulo 8 picks one of 8 backup suffixes, 0 to 7: a time ending in
        // ...0003 ms gives 3, hence ".bk3", so an older copy under the same suffix is overwritten.
        int no = (int) (new Date().getTime() % 8);
        try {
            if (sgbd.typeSGBD == SGBD.TypeSGBD.Access) {
                FileFct.copyFile(sgbd.database, sgbd.database + ".bk" + String.valueOf(no));
            } else if (sgbd.typeSGBD == SGBD.TypeSGBD.H2) {
                // The older ".h2.db" file is copied when present; otherwise the ".mv.db" file is
                // copied.
                String ancienNom = sgbd.database + ".h2.db";
                if (FileFct.fileExist(ancienNom)) {
                    ret = FileFct.copyFile(sgbd.database + ".h2.db", sgbd.database + ".h2.db" + String.valueOf(no));
                } else {
                    ret = FileFct.copyFile(sgbd.database + ".mv.db", sgbd.database + ".mv.db" + String.valueOf(no));
                }
            }
        } catch (Exception ex) {
            LoggerAppli.log(ex);
            ret = false;
        }
        return ret;
    }

    /**
     * Looks up the contact list id linked to the campaign in ListeListeContacts, loads that list,
     * and stamps its lastUsed date; returns null when no list is found.
     */
    public ListeContacts getListContactsFromCampagneId(Data<Integer> idCampagne) throws SQLException {
        ListeContacts ret = new ListeContacts();
        ListeListeContacts lstLstContacts = new ListeListeContacts();
        lstLstContacts.idCampagne.set(idCampagne);
        // ret.id receives the idListeContact found through the idCampagne key, and is then used to
        // load the full list.
        ret.id.set(sgbd.getDataSGBD(lstLstContacts.idListeContact, lstLstContacts.idCampagne));
        ret = (ListeContacts) sgbd.getDatasSGBD(new Data[]{ret.id});
        if (ret != null) {
            try {
                ret.lastUsed.set(new Date());
                sgbd.update(ret);
            } catch (Exception ex) {
                LoggerAppli.log(ex);
            }
        }
        return ret;
    }

    /**
     * remplace les informations de connexion à la base de données dans le
     * fichier xml
     */
    public void majConfigSGBDxml() throws TransformerException {
        // Writes a config holding only this storage to the SGBD parameters file, replacing what
        // was there.
        Stockages stockages = new Stockages();
        stockages.add(this);
        XML.saveToFile(stockages, ParamsAppliM4UClient.getCheminFichierParamsSGBD());
    }

    /**
     * Returns the folder's own email account when it has one, otherwise the default account with
     * IdDossier 0, because the DESC order puts the larger IdDossier first.
     */
    public DatasEmailM4U getDatasEmailM4U(int idDossier) {
        DatasEmailM4U datasEmailM4U = sgbd.getDatasSGBD(DatasEmailM4U.class, String.format("[IdDossier]=%d or [IdDossier]=0 order by [IdDossier] DESC", idDossier));
        return datasEmailM4U;
    }

    /**
     * Hook called at the end of the migration; it does nothing here, and a subclass overrides it
     * to migrate its own tables.
     */
    protected void majFormatTablesSupplementaires() throws SQLException, IOException {
        //spécifique application
    }

    public VerrousAppli getVerrousAppli() {
        return verrousAppli;
    }

    public Campagne getCampagne(Data<Integer> idCampagneEnCours) {
       throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Inserts one feedback row into the tracking server's database passed as sgbdSrvTracking, not
     * into this storage, combining the routing's feedback URL with the licence, both routing ids,
     * the email id, the address and the status.
     */
    public static void addMailStatusToFBURLInfos(SGBD sgbdSrvTracking, Routage routage, 
            Integer idLicenceClient, int idRoutageASP, int idRoutageClient, int idEmail, String email, int status) throws SQLException {
        FBURLInfos fBURLInfos = new FBURLInfos();
        fBURLInfos.fblUrlClient.set(routage.feedbackURL);
        fBURLInfos.idLicenceClient.set(idLicenceClient);
        fBURLInfos.idRoutageASP.set(idRoutageASP);
        fBURLInfos.idRoutageClient.set(idRoutageClient);
        fBURLInfos.idEmail.set(idEmail);
        fBURLInfos.email.set(email);
        fBURLInfos.statut.set(status);

        
        sgbdSrvTracking.insert(fBURLInfos);
    }

}
