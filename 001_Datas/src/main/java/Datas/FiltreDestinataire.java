/*
 * Row description for the Filtres_Destinataires table, where each row is one filter rule comparing
 * a field with a value through an operator. Each rule is tied to a message and a contact list, and
 * LinkNext holds the EnumOperateurLogique code joining it to the next rule (ET by default). getNew
 * builds a rule for ParamsAppliM4UClient.messageEnCoursStatic, taking its id from the "Indice
 * Filtre Dest" counter.
 */
package Datas;

import Langues.Trd;

import Stockage.TypeIndex;

import java.sql.SQLException;

import syslog.LoggerAppli;

public class FiltreDestinataire extends Datas_2
{    
    public Data<Integer> idMessage = new Data<>(this, "Indice Message", 0);
    public Data<Integer> idListeContact = new Data<>(this, "ContactListId", -1);
    public Data<String> champ = new Data<>(this, "Champ", 50, "Email");
    public Data<String> operateur = new Data<>(this, "Operateur", 15, "<>");
    public Data<String> valeur = new Data<>(this, "Valeur", 30, "");
    public Data<Integer> typeChamp = new Data<>(this, "TypeChamp", 0);
    public Data<Integer> operateurLiaisonSuivant = new Data<>(this, "LinkNext", EnumOperateurLogique.ET.getVal());
    public Data<Integer> id = new Data<>(this, "Indice", 0);
    
    public FiltreDestinataire()
    {
        super("Filtres_Destinataires");
        
        this.addIndex(new DataIndex(TypeIndex.ClefPrimaire, "ClefIdFiltreDestinataire", id)); 
        
        // The operator lookup is a static map built at class initialization.
        // listeOperateursLogiques, however, stays null until HashMapM4U.init() has run, so that
        // call must come first.
        operateur.setHashMapLookup(HashMapM4U.listeOperateursFiltre);
        operateurLiaisonSuivant.setLibelle(Trd.getStrApp("Lien règle suivante"));
        operateurLiaisonSuivant.setHashMapLookup(HashMapM4U.listeOperateursLogiques);
    }
    
    public FiltreDestinataire(int idMessage, int idFiltreDestinataire, int idListContact)
    {
        // Runs the no-argument constructor first, so the index and lookups exist before the values
        // are set.
        this();
        this.idMessage.init(idMessage);
        this.idListeContact.init(idListContact);
        this.id.init(idFiltreDestinataire);
    }
    
    public static FiltreDestinataire getNew(DatasTableSGBD datasTableSGBD)
    {
        FiltreDestinataire ret = null;

        // Returns null when no current message is set, or when reading the counter raises an
        // SQLException, which is only logged.
        if(ParamsAppliM4UClient.messageEnCoursStatic != null)
            try {
                ret = new FiltreDestinataire(ParamsAppliM4UClient.messageEnCoursStatic.getIdMessage(), datasTableSGBD.getSGBD().incrementeChamp("Compteurs", "Indice Filtre Dest"), ParamsAppliM4UClient.messageEnCoursStatic.idListeContacts.getInteger());
            } catch(SQLException ex) {LoggerAppli.log(ex);}

        return ret;
    }
}
