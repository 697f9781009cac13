/*
 * Row description for the HardBounces table. The primary key is the email column, so each address
 * has one row, and the rows are also indexed by date.
 */
package Datas;

import Stockage.TypeIndex;

import java.util.Date;

public class HardBounce extends Datas_2
{
    public Data<String> email = new Data<>(this, "Email", 255, "");
    public Data<Date> dateHeure = new Data<>(this, "Date", new Date());
    public Data<Date> usedDate = new Data<>(this, "UsedDate", new Date());
    public Data<Integer> idImport = new Data<>(this, "Indice Import", 0);
    public Data<Integer> idCampagne = new Data<>(this, "IdCampagne", 0);
    public Data<Integer> status = new Data<>(this, "Status", MailStatus.mailUtilisateurInconnu.getVal());
    
    public HardBounce()
    {
        super("HardBounces");
        this.addIndex(new DataIndex(TypeIndex.ClefPrimaire, "HBIdxMail", email));
        this.addIndex(new DataIndex(TypeIndex.ClefNonUnique, "HBIdxDate", dateHeure));

        // Status defaults to mailUtilisateurInconnu and takes its labels from the NPAI status map;
        // email goes through an email validator.
        status.setHashMapLookup(HashMapM4U.dicoListeNPAIStatus);
        email.setValidator(new DataValidatorEmail());
    }
}
