/*
 * Holds up to five test recipients for a campaign send, either email addresses or mobile numbers
 * depending on the constructor flag, and keeps them in an XML file in the data directory named
 * after the structure. The constructor sets the name, the recipient column and the labels, then
 * loads the file; saveToFile writes it back. getCount and insertSQLIntoTable both treat a slot as
 * filled when its trimmed text is non-empty, so the count matches the number of rows inserted into
 * a campaign's detail statistics table, one per filled slot. getStructureTable gives the matching
 * column layout, with the five slots collapsed into one recipient column.
 */
package Datas;

import Langues.Trd;

import Lib.StringFct;

import Stockage.SGBD;
import Stockage.XML;

import java.sql.SQLException;
import java.util.Date;

import javax.xml.transform.TransformerException;

public class DatasTestRoutage extends Datas_2 {

    public Data<String> recipient1 = new Data<String>(this, "Recipient 1", 70, "");
    public Data<String> recipient2 = new Data<String>(this, "Recipient 2", 70, "");
    public Data<String> recipient3 = new Data<String>(this, "Recipient 3", 70, "");
    public Data<String> recipient4 = new Data<String>(this, "Recipient 4", 70, "");
    public Data<String> recipient5 = new Data<String>(this, "Recipient 5", 70, "");

    /**
     * Column that receives the recipient value in the statistics table: "Email" for email
     * campaigns, "MobilePhone" for SMS.
     */
    private final String nomChampRecipient;
    private final String libelleRecipient;

    public DatasTestRoutage(boolean isCampagneEmail) {
        if (isCampagneEmail) {
            this.nom("EmailTest");
            this.nomChampRecipient = "Email";
            this.libelleRecipient = "Email";
        } else {
            this.nom("SMSTest");
            this.nomChampRecipient = "MobilePhone";
            this.libelleRecipient = Trd.getStrApp("MobilePhone");
        }

        // Relabels each slot found by its fixed name; for SMS, the slot "Recipient 2" gets the
        // translated MobilePhone label followed by " 2".
        for (int i = 1; i <= 5; i++) {
            String nomData = "Recipient " + String.valueOf(i);
            Data<?> data = this.getData(nomData);
            if (data != null) {
                data.setLibelle(this.libelleRecipient + " " + String.valueOf(i));
            }
        }
        // Must come after the call to nom(), because the file path is built from the name; an
        // email instance reads "EmailTest.xml" from the data directory.
        this.loadFromFile();
    }

    private void loadFromFile() {
        XML.loadFromFile(this, this.getCheminFichierXML(), true);
    }

    public void saveToFile() throws TransformerException {
        XML.saveToFile(this, this.getCheminFichierXML());
    } 

    private String getCheminFichierXML() {
        return ParamsAppliM4UClient.getDataDir() + this.getNom() + ".xml";
    }

    /**
     *
     * @return le nombre de destinataires test
     */
    public int getCount() {
        int count = 0;
        for (int i = 1; i <= 5; i++) {
            String nomData = "Recipient " + String.valueOf(i);
            if (StringFct.isNotNullOrEmpty(this.getData(nomData).getTxt().trim())) {
                count++;
            }
        }

        return count;
    }

    /**
     *
     * @return le nombre d'enregistrements ajoutés à la table
     * @throws java.sql.SQLException
     */
    public int insertSQLIntoTable(SGBD sgbd, String nomTableDetStatCampagne, Routage routage) throws SQLException {
        int nbEnr = 0;
        for (int i = 1; i <= 5; i++) {
            String nomData = "Recipient " + String.valueOf(i);
            Data<?> recipient = this.getData(nomData);
            if (StringFct.isNotNullOrEmpty(recipient.getTxt().trim())) {
                // Indice Email gets the slot number i, not a recipient id, so filling slots 1 and
                // 3 inserts rows with 1 and 3 and returns 2. Read, Remove and Vacation are false
                // and Date is the current time.
                String listeChamps = "[Indice Email],[Read],[Remove],[Vacation],[Date],[Status]," + "[" + this.nomChampRecipient + "]";
                String listeValues = String.format("%d,%s,%s,%s,%s,0,%s", i,
                        sgbd.getStrValeurFalse(),
                        sgbd.getStrValeurFalse(),
                        sgbd.getStrValeurFalse(),
                        sgbd.convertSQLTxt(new Date()),
                        sgbd.convertSQLTxt(recipient)
                );

                // Ajout des données depuis les données de la Structure
                for (Data<?> data: this) {
                    if (!data.nom().startsWith("Recipient ")) {
                        listeChamps += ",[" + data.nom()+ "]";
                        listeValues += "," + sgbd.convertSQLTxt(data);
                    }
                }

                // Ajout et initialisation des données de routage
                if (routage.useDetStatsGlobal.get()) {
                    // The follow-up id goes into the column named after
                    // DetailStatsCampagne.idSuivi; a throwaway instance is built only to read that
                    // name.
                    listeValues += (String.format(",%d", routage.idRoutageClient.get()));
                    DetailStatsCampagne testTable = new DetailStatsCampagne();
                    listeChamps += String.format(",[%s]", testTable.idSuivi.nom());
                }

                String sql = String.format("INSERT INTO [%s] (%s) values (%s)",
                        nomTableDetStatCampagne, listeChamps, listeValues
                );

                sgbd.execSQL(sql);
                nbEnr++;
            }
        }

        return nbEnr;
    }
    
    Datas_2 getStructureTable() {
        Datas_2 ret = new Datas_2();
        new Data<String>(ret, nomChampRecipient, 70, "");
        for (Data<?> data: this) {
            if (!data.nom().startsWith("Recipient ")) {
                ret.add(data);
            }
        }
        return ret;
    }
}
