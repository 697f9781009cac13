/*
 * Holds up to five test recipients, either email addresses or mobile numbers. The flag given at
 * construction chooses which, and it also fixes the table name, the channel column and the field
 * labels. The row is saved as an XML file named after the table in the data folder, once at
 * construction and again through save. insertRecipients writes one INSERT per filled recipient
 * into a given table, and toRecipientRow gives the column set without the five recipient fields.
 */
package Datas;

import Stockage.CredentialStore;
import Stockage.SGBD;
import Langues.Trd;
import app.util.StringUtil;

import java.util.Date;

import javax.xml.transform.TransformerException;

public class RecipientTable extends DataRow {
    public Data recipient1 = new Data(this, "Recipient 1",  70, "");
    public Data recipient2 = new Data(this, "Recipient 2",  70, "");
    public Data recipient3 = new Data(this, "Recipient 3",  70, "");
    public Data recipient4 = new Data(this, "Recipient 4",  70, "");
    public Data recipient5 = new Data(this, "Recipient 5", 70, "");
    
    private final String channelField;
    private final String channelLabel;

    public RecipientTable(boolean isEmail) {
        super();
        if(isEmail) {
            setNom("EmailTest");
            channelField = "Email";
            channelLabel = "Email";
        } else {
            setNom("SMSTest");
            channelField = "MobilePhone";
            channelLabel = Trd.getStrApp("MobilePhone");
        }
        // Réaffection des libellés des destinataires en fonction du type de canal:
        for(int i=1;i<=5;i++) {
            // Fields are relabelled once the channel is known: "Email 1" to "Email 5" for email,
            // or the translated mobile label with a number for SMS.
            Data recipient = findData("Recipient "+i);
            if(recipient != null) {
                recipient.setLibelle(channelLabel+" "+i);
            }
        }
        // The file is written last, so it holds the final name and labels.
        createFile();
    }

    private void createFile() {
        CredentialStore.saveXml(this, getFilePath(), true);
    }

    public void save() throws TransformerException {
        CredentialStore.saveXml(this, getFilePath());
    }

    private String getFilePath() {
        return Parameters.getDataFolder() + getNom() + ".xml";
    }

    /**
     * Compte le nombre de destinataires renseignés.
     */
    public int countValidRecipients() {
        int count = 0;
        for(int i=1;i<=5;i++) {
            // A recipient counts when its text is non-empty after trimming; its format is not
            // checked.
            Data recipient = findData("Recipient "+i);
            // TODO: valider le format du numéro de téléphone mobile:
            if(StringUtil.isNotEmpty(recipient.getTxt().trim())) {
                count++;
            }
        }
        return count;
    }

    public int insertRecipients(SGBD dbConnection, String tableName, FollowUpRecord campaign) {
        int count = 0;
        for(int i = 1; i<= 5; i++) {
            Data recipient = findData("Recipient "+i);
            if(StringUtil.isNotEmpty(recipient.getTxt().trim())) {
                // Each row gets a fixed set of columns: [Indice Email] set to the recipient's
                // number from 1 to 5, Read, Remove and Vacation set to false, the current date,
                // Status 0, and the channel column holding the recipient value.
                String fieldNames = "[Indice Email],[Read],[Remove],[Vacation],[Date],[Status],["+channelField+"]";// Initialisation du nom des champs stockés
                String fieldValues = String.format("%d,%s,%s,%s,%s,0,%s", i, dbConnection.getFalseValue(), dbConnection.getFalseValue(), dbConnection.getFalseValue(), dbConnection.formatDateTime(new Date()), dbConnection.formatDataValue(recipient)); // Initialisation de la valeur des champs stockés
                // Ajout des autres champs de la table
                for(Data field : (Iterable<Data>) this) {
                    // Every other field of this row is appended as an extra column, with its value
                    // formatted by the connection.
                    if(!field.getColumnName().startsWith("Recipient ")) {
                        fieldNames += ",["+field.getColumnName()+"]";
                        fieldValues += ","+dbConnection.formatDataValue(field);
                    }
                }
                // When the campaign's useDetStatsGlobal flag is true, its idCampagneClient value
                // is added under the campaign column of RecipientStats.
                if((Boolean) campaign.useDetStatsGlobal.get()) {
                    fieldValues += String.format(",%d", campaign.idCampagneClient.get());
                    fieldNames += String.format(",[%s]", new RecipientStats().campaignId.getColumnName());
                }
                dbConnection.runUpdate(String.format("INSERT INTO [%s] (%s) values (%s)", tableName, fieldNames, fieldValues));
                // Example: with recipients 1 and 3 filled, two INSERTs run with [Indice Email] 1
                // and 3, and the method returns 2.
                count++;
            }
        }
        return count;
    }

    DataRow toRecipientRow() {
        DataRow datas = new DataRow();
        // The new row starts with a single channel column and then receives the non-recipient
        // fields of this row.
        new Data(datas, channelField, 70, "");
        for(Data field : (Iterable<Data>) this) {
            if(!field.getColumnName().startsWith("Recipient ")) {
                datas.add(field);
            }
        }
        return datas;
    }
}
