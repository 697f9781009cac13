/*
 * Holds the content and options shared by messages: HTML, text and SMS flags, file paths, title,
 * index and tracking switches, each kept as a Data field of a named table. The path getters switch
 * to a MsgEdit copy under the data folder when hasHtmlEdit or hasTxtEdit holds. computeCredits
 * picks email or SMS pricing through isEmailMode. Email pricing sizes the message with
 * computeSizeKb, which adds the HTML file, embedded images, the text file and attachments listed
 * in the database, then converts the result with sizeToCredits.
 */
package Datas;

import syslog.LoggerAppli;

import Stockage.ConnectionHolder;
import util.FileUtils;
import app.util.StringUtil;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base d'un message : contenus HTML, TXT ou SMS et options de suivi.
 */
public class MessageBase extends Datas {

    public Data htmlEnabled = new Data(this, "Msg HTML", Boolean.TRUE);

    public Data txtEnabled = new Data(this, "Msg TXT", Boolean.FALSE);

    public Data smsEnabled = new Data(this, "SMSMsg", Boolean.FALSE);

    public Data htmlPath = new Data(this, "Chemin Msg HTML", "");

    public Data txtPath = new Data(this, "Chemin Msg TXT", "");

    /**
     * Titre du message envoyé
     */
    public Data title = new Data(this, "Titre", "");

    /**
     * Indice du message
     */
    public Data messageIndex = new Data(this, "Indice Message", 0);

    public Data smsText = new Data(this, "SMSTxt", 512, "");

    public Data trackingLinks = new Data(this, "TrackingLiens", Boolean.TRUE);

    public Data readTracking = new Data(this, "ReadTracking", Boolean.TRUE);

    public Data googleAnalytics = new Data(this, "GoogleAnalytics", Boolean.FALSE);

    /**
     * When false, computeSizeKb adds the message's images to the message size.
     */
    public Data objectsOnline = new Data(this, "ObjectsOnline", Boolean.TRUE);

    public Data isTransactional = new Data(this, "isTransactional", Boolean.FALSE);

    public MessageBase(String name) {
        super(name);
    }

    public String getHtmlPath() {
        // An edit copy lives under the data folder in MsgEdit, then the message index, then
        // index.html; for example, index 42 gives MsgEdit/42/index.html.
        if (hasHtmlEdit()) {
            return AppConfig.getDataFolder() + "MsgEdit" + File.separator + messageIndex.get() + File.separator + "index.html";
        } else {
            return htmlPath.getTxt();
        }
    }

    public String getTxtPath() {
        if (hasTxtEdit()) {
            return AppConfig.getDataFolder() + "MsgEdit" + File.separator + messageIndex.get() + File.separator + "index.txt";
        } else {
            return txtPath.getTxt();
        }
    }

    public HtmlMessage getHtmlFile() throws IOException {
        return new HtmlMessage(getHtmlPath());
    }

    /**
     * Lecture du txt d'un message
     */
    public String readTxt() {
        // Returns null when the file is missing or reading fails, since errors are logged rather
        // than thrown. The file is read as UTF-8.
        String content = null;
        try {
            if (FileUtils.isFile(getTxtPath())) {
                content = FileUtils.readTextFile(getTxtPath(), new Encodage("utf-8"));
            }
        } catch (UnsupportedEncodingException ex) {
            LoggerAppli.log(ex);
        } catch (FileNotFoundException ex) {
            LoggerAppli.log(ex);
        } catch (IOException ex) {
            LoggerAppli.log(ex);
        }
        return content;
    }

    public Boolean isEmailMode() {
        // Email and SMS are exclusive: a message is in email mode whenever the SMS flag is off.
        return !smsEnabled.getBoolean();
    }

    /**
     * Calcul de crédits envoi modèle ou message
     */
    public float computeCredits(ConnectionHolder base) {
        // Both branches replace this starting value.
        float sum = 1;
        if (isEmailMode()) {
            sum = emailCredits(base);
        } else {
            sum = smsCredits(smsText.get().toString());
        }
        return sum;
    }

    protected int emailCredits(ConnectionHolder base) {
        //recup size message
        int sizeMsgKo = computeSizeKb(base);
        int cout = sizeToCredits(sizeMsgKo);
        return cout;
    }

    /**
     * Conversion size->credits
     */
    protected int sizeToCredits(int sizeKb) {
        // Gives one credit per started 500 Ko block: sizes 0 to 499 give 1, 500 gives 2, and 1200
        // gives 3.
        return (sizeKb / 500) + 1;
    }

    public static float smsCredits(String text) {
        float sum = 1;
        int nbCar = text.length();
        // Adds 11 before sizing; the first segment holds 160 characters and each later one holds
        // 153. For 200 characters: 211, so 51 over; 51/153 is 0 in integer division, and the
        // remainder adds 1, giving 2 credits. For 149 characters the count reaches exactly 160,
        // which costs 1.
        nbCar = nbCar + 11;
        if (nbCar > 160) {
            nbCar = nbCar - 160;
            sum = sum + nbCar / 153;
            if (nbCar % 153 > 0) {
                sum = sum + 1;
            }
        }
        return sum;
    }

    /**
     * Calcul de la taille du message pour limitation 5Mo
     */
    public int computeSizeKb(ConnectionHolder base) {
        int size = 0;
        //HTML
        if (htmlEnabled.<Boolean>get() && FileUtils.isFile(getHtmlPath())) {
            size += FileUtils.getFileLength(getHtmlPath());
            //parse html
            if (!objectsOnline.<Boolean>get()) {
                try {
                    final HtmlMessage pageHtml = new HtmlMessage(getHtmlPath());
                    final List<NamedEntry> htmlImages = pageHtml.getImages();
                    for (NamedEntry currentImg : htmlImages) {
                        if (currentImg.enabled) {
                            final String localPath = pageHtml.resolveLocalPath(currentImg.name);

                            size += FileUtils.getFileLength(localPath);
                        }
                    }
                } catch (IOException ex) {
                    LoggerAppli.log(ex);
                }
            }
        }
        //TXT
        if (txtEnabled.<Boolean>get()) {
            size += FileUtils.getFileLength(getTxtPath());
        }
        //PJ
        final ArrayList<AttachmentRecord> piecesJointes;
        // In server mode, a follow-up record looks up its attachments by its tracking index
        // instead of the message index.
        if (AppConfig.isServerMode() && this instanceof FollowUpRecord) {
            piecesJointes = base.getDatabase().findAllFiltered(AttachmentRecord.class,
                    String.format("[Indice Message]=%d", ((FollowUpRecord) this).trackingIndex.get()));
        } else {
            piecesJointes = base.getDatabase().findAllFiltered(AttachmentRecord.class,
                    String.format("[Indice Message]=%d", messageIndex.get()));
        }
        for (AttachmentRecord currentPJ : piecesJointes) {
            // Attachments with aspFlag carry a stored size in Ko, converted to bytes. Others are
            // measured on disk; in server mode, that file is taken from the HTML file's folder
            // using only its base name.
            if (currentPJ.aspFlag.getBoolean()) {
                size += (currentPJ.sizeKo.<Integer>get() * 1024);
            } else {
                String attachmentPath = (String) currentPJ.attachment.get();
                if (AppConfig.isServerMode()) {
                    //get sub file
                    attachmentPath = FileUtils.getParentDirectory(getHtmlPath()) + FileUtils.getBaseName(attachmentPath);
                }
                size += FileUtils.getFileLength(attachmentPath);
            }
        }
        // Converts bytes to Ko with an extra Ko added even on exact multiples: 0 bytes gives 1,
        // and 2048 gives 3.
        return (size / 1024) + 1;
    }

    public boolean hasHtmlEdit() {
        // An edit copy is used only when no path is stored, test mode is on and server mode is
        // off.
        return (StringUtil.isEmptyOrNull((String) htmlPath.get())
                && AppConfig.isTestMode()) && !AppConfig.serverMode;
    }

    public boolean hasTxtEdit() {
        return (StringUtil.isEmptyOrNull((String) txtPath.get())
                && AppConfig.isTestMode()) && !AppConfig.serverMode;
    }

}
