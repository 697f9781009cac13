/*
 * Builds one personalised MIME email for a single recipient from campaign-wide routing settings
 * (`MailInfosRoutage`) and that recipient's field values (`DetailStatCampagne`).
 * `prepareMimeMessage` drives the work. It renders the text and HTML templates, fills `[field]`
 * tags and the online-version link, and rewrites tracked links into calls to the tracking API. It
 * then adds the open-tracking image and the unsubscribe and forward anchors, and nests text, HTML,
 * inline objects and attachments into related, alternative and mixed multiparts. The static
 * helpers list the `[...]` and `{{...}}` field names in a template and substitute recipient
 * values, either URL-escaped for links or left raw for body text.
 */
package Datas;

import Appli.HtmlParser;
import Appli.Util;

import Com.MimeMessageExtend;

import Internet.HTMLParse;
import Internet.InternetFct;

import Lib.DateTimeFct;
import Lib.FileFct;
import Lib.OS;
import Lib.StringFct;

import Stockage.SGBD;

import jakarta.activation.DataHandler;
import jakarta.activation.FileDataSource;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimeUtility;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

import syslog.LoggerAppli;

/**
 * Each instance pairs shared routing settings with one recipient, so it should be rebuilt per
 * recipient while the routing object is reused.
 */
public class MailMessage {
    /**
     * Campaign-level settings: templates, encoding, tracking flags and URLs, object and attachment
     * lists. It is read but never modified here.
     */
    private final MailInfosRoutage mailInfosRoutage;
    /**
     * Per-recipient record, iterated as a sequence of named `Data` values wherever fields are
     * substituted or listed.
     */
    private final DetailStatCampagne destinataireDetStat;
    /**
     * Used only to decide the Precedence bulk header. It is taken from the recipient record, or
     * derived from the email address when that is empty.
     */
    private String nomDomaineDestinataire;

    public MailInfosRoutage getMailInfosRoutage() {
        return mailInfosRoutage;
    }

    public String getSenderEmail() {
        return mailInfosRoutage.getSenderEmail();
    }

    public DetailStatCampagne getDestinataireDetStat() {
        return destinataireDetStat;
    }

    /**
     * Takes the domain from the recipient's domain field. When that field is null or empty, the
     * domain is extracted from the recipient's email instead.
     */
    public MailMessage(MailInfosRoutage mailInfosRoutage_, DetailStatCampagne destinataireDetStat_)
            throws IOException, AddressException {
        mailInfosRoutage = mailInfosRoutage_;
        destinataireDetStat = destinataireDetStat_;
        nomDomaineDestinataire = destinataireDetStat.domaine.get();
        if (StringFct.isNullOrEmpty(nomDomaineDestinataire))
            nomDomaineDestinataire = InternetFct.extractDomainNameFromEmail(destinataireDetStat.email.get());
    }

    public String getEmailDestinataire() {
        return destinataireDetStat.email.get();
    }

    /**
     * Adds the open-tracking image, with the tracking id, message id and licence id as query
     * parameters. Nothing is added when the tracking URL is empty.
     */
    private void insertionBaliseEmailLu(StringBuilder bufferHtml, int indiceSuivi,
                                        int indiceMail, String urlTracking) {
        if (urlTracking.length() > 0) {
            // The search is case-insensitive, so `</BODY>` also matches. The image is inserted
            // just before the tag so it stays inside the body; without a tag found at a positive
            // position, it is appended at the end.
            int posSlashBody = StringFct.indexOfIgnoreCase(bufferHtml.toString(), "</body>");
            String baliseEmailLu;
            baliseEmailLu = String.format("<img src =\"%s?suivi=%d&idMail=%d&id=%d\" alt=\" \">",
                    urlTracking, indiceSuivi, indiceMail, mailInfosRoutage.idLicenceClient);
            if (posSlashBody > 0)
                bufferHtml.insert(posSlashBody, baliseEmailLu);
            else
                bufferHtml.append(baliseEmailLu);
        }
    }

    /**
     * Rewrites every link registered in the routing's tracked-link list. The result is returned as
     * a new String, and the caller wraps it back into a builder. Each link is first personalised
     * with URL-escaped recipient values, then optionally tagged for analytics, then, when tracking
     * is on, compacted, escaped and wrapped into a double-quoted tracking API call carrying
     * campaign, message, link and licence ids.
     */
    private String remplaceLiensTracking(StringBuilder bufferHtml_, int idCampagneClient,
                                         int indiceMail, String urlApiServeurTracking,
                                         int idLicence, String lienMsgEnLigne, String nouveauLienMsgEnLigne,
                                         DetailStatCampagne destinataire, boolean trackingLien) throws UnsupportedEncodingException {
        String bufferHtml = bufferHtml_.toString();
        for (EnteteSuiviLiens enteteSuiviLiens : mailInfosRoutage.getListEntSuiviLiens()) {
            String ancienLien = enteteSuiviLiens.lien.get();
            // The online-version tag has already been replaced in the HTML by the personalised URL
            // returned from `remplaceLienEmailWeb`. The search therefore targets that new URL
            // instead of the registered one.
            if (ancienLien.equals(lienMsgEnLigne))
                ancienLien = nouveauLienMsgEnLigne;
            // With `isUrl` true, substituted values are escaped by `URLEncodeChamp`. A value
            // containing '&' or ' ' therefore cannot break the link's query string.
            String nouveauLien = MailMessage.remplaceChamp(destinataire, ancienLien, true);

            // The campaign parameter is the send date formatted for display, with '/' turned into
            // '_' and URL-encoded in the message charset.
            if (mailInfosRoutage.isGoogleAnalytics()) {
                int postPtInterog = nouveauLien.indexOf('?');
                String googleAnalytics = String.format("?utm_source=M4U&utm_medium=email&utm_campaign=%s",
                        URLEncoder.encode(DateTimeFct.formateDateTimeShortPourAffichage(mailInfosRoutage.getDateHeure()).replace('/', '_')
                                , getEncodage().getValStrCharset()));
                if (postPtInterog == -1)
                    nouveauLien = nouveauLien + googleAnalytics;
                else
                    nouveauLien = nouveauLien.replace("?", googleAnalytics + "&");
            }
            if (trackingLien) {
                // A link already pointing at the tracking server is cut down to its remainder. The
                // +1 also drops the character right after the server URL, so the tracker receives
                // only the relative part.
                final String urlServeurTracking = Routage.urlServeurTrackingFromUrlApiTracking(urlApiServeurTracking);
                if (nouveauLien.startsWith(urlServeurTracking))
                    nouveauLien = nouveauLien.substring(urlServeurTracking.length() + 1);
                nouveauLien = encodeNouveauLien(nouveauLien);
                nouveauLien = URLEncodeLienTracking(nouveauLien);
                // The replacement carries its own double quotes, so links found in single or
                // double quotes both end up double-quoted in the HTML.
                nouveauLien = String.format("\"%s?link=%s&suivi=%d&idMail=%d&idLink=%d&id=%d\"",
                        urlApiServeurTracking, nouveauLien, idCampagneClient, indiceMail, enteteSuiviLiens.idLien.get(), idLicence);
            }
            // Only exact quoted occurrences are replaced, in both quote styles. This runs before
            // the global field replacement in `prepareMimeMessage`, so links that hold `[field]`
            // tags still match their registered raw form.
            bufferHtml = bufferHtml.replace("\"" + ancienLien + "\"", nouveauLien);
            bufferHtml = bufferHtml.replace("'" + ancienLien + "'", nouveauLien);
        }
        return bufferHtml;
    }


    /**
     * Shortens an http(s) link into a digit for the scheme prefix, a two-character host-encoding
     * marker, the encoded host and the rest of the URL. The link is returned unchanged when the
     * encoding type is null or `aucun`, when the scheme is not http(s), or when the host is empty
     * or bracketed.
     */
    private String encodeNouveauLien(String nouveauLien) throws UnsupportedEncodingException {
        if (mailInfosRoutage.typeEncodageLinkTracking() != null &&
                mailInfosRoutage.typeEncodageLinkTracking() != TypeEncodageLinkTracking.aucun &&
                (nouveauLien.startsWith("http://") || nouveauLien.startsWith("https://"))) {
            final String hostname = InternetFct.extractHostnameFromURL(nouveauLien);
            if (hostname.length() > 0 && hostname.indexOf('[') == -1) {
                String encodageHostStr = null;
                // An unknown type is logged and leaves `encodageHostStr` null. The null check
                // before rebuilding then keeps the link unchanged.
                switch (mailInfosRoutage.typeEncodageLinkTracking()) {
                    case 1:
                        encodageHostStr = "n:";
                        break;
                    case 2:
                        encodageHostStr = "b:";
                        break;
                    case 3:
                        encodageHostStr = "m:";
                        break;
                    default:
                        LoggerAppli.log("typeEncodageLinkTracking not found");
                }
                String hostNameEncoded = hostname.startsWith("www.") ? hostname.substring("www.".length()) : hostname;
                switch (mailInfosRoutage.typeEncodageLinkTracking()) {
                    case 2:
                        hostNameEncoded = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(hostNameEncoded.getBytes(StandardCharsets.UTF_8));
                        break;
                    case 3:
                        // Underscores are doubled before dots become `_-`, so original underscores
                        // stay distinguishable: `a_b.c` becomes `a__b_-c`.
                        hostNameEncoded = hostNameEncoded.replace("_", "__").replace(".", "_-");
                        break;
                }
                String reductionHttp = null;
                if (nouveauLien.startsWith("http://www.")) {
                    reductionHttp = "1";
                } else if (nouveauLien.startsWith("https://www.")) {
                    reductionHttp = "2";
                } else if (nouveauLien.startsWith("http://")) {
                    reductionHttp = "3";
                } else if (nouveauLien.startsWith("https://")) {
                    reductionHttp = "4";
                } else {
                    LoggerAppli.log("erreur reductionHttp");
                }
                final int posHostName = nouveauLien.indexOf(hostname);
                if (posHostName != -1 && reductionHttp != null && encodageHostStr != null)
                    nouveauLien = reductionHttp + encodageHostStr + hostNameEncoded + nouveauLien.substring(posHostName + hostname.length());
            }
        }
        return nouveauLien;
    }

    /**
     * Builder variant of the substitution for body text: values are inserted unescaped, and a new
     * builder is returned.
     */
    public static StringBuilder remplaceChamp(DetailStatCampagne destinataire, final StringBuilder bufferHtml) {
        return new StringBuilder(remplaceChamp(destinataire, bufferHtml.toString(), false));
    }

    /**
     * Replaces each `[name]` whose normalised name matches a recipient field, ignoring case, by
     * that field's text, or by an empty string when the text is null. Unknown tags and `[` without
     * a closing `]` are left as they are. When several fields share an upper-cased name, `indexOf`
     * picks the first.
     */
    public static String remplaceChamp(DetailStatCampagne destinataire, String buffer, boolean isUrl) {
        String champRecherche;
        String nouveauChamp;
        // copie de la liste des champs de la base
        // pour ne pas avoir à les rechercher à chaque fois dans la table
        List<String> listChampRecherche = new ArrayList<>();
        List<String> listNouveauChamp = new ArrayList<>();
        // Names are stored upper-case, and values are pre-escaped once when the result goes into a
        // URL, so the scan below only does list lookups.
        for (Data<?> data : destinataire) {
            String nomChamp = data.nom().toUpperCase();
            listChampRecherche.add(nomChamp);
            listNouveauChamp.add(isUrl ? URLEncodeChamp(data.getTxt()) : data.getTxt());
        }
        if (buffer.length() <= 0)
            return buffer;

        int indiceDep, indiceFin;
        int indice = 0;
        int noChamp;
        // The inner `while` with an unconditional `break` behaves as an if. Each position is
        // examined once, and a `[` starts a search for the nearest `]`.
        do {
            while (buffer.charAt(indice) == '[') {
                indiceDep = indice;
                indiceFin = indice;
                // The nearest `]` closes the tag. So `[[NOM]]` is first read as the unknown name
                // `[NOM` and skipped, and then `[NOM]` one position later is replaced.
                while (indiceFin < buffer.length()) {
                    if (buffer.charAt(indiceFin) == ']') {
                        // Champ entre parenthèses trouvé
                        String champ = buffer.substring(indiceDep + 1, indiceFin);
                        // The name is normalised before lookup: line breaks are removed, URL and
                        // HTML escapes are decoded, and whitespace runs are collapsed. Thus
                        // `[Pr%C3%A9nom]` and `[Pr&eacute;nom]` match the same field as
                        // `[Prénom]`.
                        champ = champ.replace("\r", "");
                        champ = champ.replace("\n", "");
                        try {
                            // A malformed percent sequence makes the decode fail. The failure is
                            // logged and the name keeps its undecoded form.
                            champ = URLDecoder.decode(champ);
                        } catch (Exception ex) {
                            LoggerAppli.log(ex);
                        }
                        champ = StringEscapeUtils.unescapeHtml(champ);
                        champ = champ.replaceAll("\\s+", " ");
                        // Recherche de la chaîne, sans tenir compte de la casse
                        if ((noChamp = listChampRecherche.indexOf(champ.toUpperCase()))
                                >= 0) {
                            champRecherche = listChampRecherche.get(noChamp);
                            nouveauChamp = listNouveauChamp.get(noChamp);
                            if (nouveauChamp == null)
                                nouveauChamp = "";
                            // Le champ est validé en comparant caractère par caractère
                            if (champ.compareToIgnoreCase(champRecherche) == 0) {
                                // Le champ est validé
                                StringBuilder bufTmp = new StringBuilder(buffer.substring(0, indiceDep));
                                bufTmp.append(nouveauChamp);
                                bufTmp.append(buffer.substring(indiceFin + 1));
                                buffer = bufTmp.toString();
                                // Moves the index to the last inserted character, so the
                                // `indice++` below resumes just after the value and inserted text
                                // is never rescanned. With an empty value, the index steps back
                                // one, so the next check lands on the character that followed the
                                // removed tag.
                                indice += nouveauChamp.length() - 1;
                            }
                        }
                        break; // [ ... ] trouvé
                    }
                    indiceFin++;
                }
                break;
            }
            indice++;
        }
        while (indice < buffer.length());

        return buffer;
    }

    /**
     * Same scan as the `DetailStatCampagne` variant, but fields are looked up through
     * `getDataNotCaseSensitive` on the `Datas_2` record, and values are never URL-escaped. Returns
     * the buffer unchanged when it is empty or when `datas` is null. String arguments such as the
     * text unsubscribe message and attachment paths reach this overload.
     */
    public static String remplaceChamp(Datas_2 datas, String buffer) {
        if (buffer.length() <= 0 || datas == null)
            return buffer;

        int indiceDep, indiceFin;
        int indice = 0;
        do {
            while (buffer.charAt(indice) == '[') {
                indiceDep = indice;
                indiceFin = indice;
                while (indiceFin < buffer.length()) {
                    if (buffer.charAt(indiceFin) == ']') {
                        // Champ entre parenthèses trouvé
                        String champ = buffer.substring(indiceDep + 1, indiceFin);
                        champ = champ.replace("\r", "");
                        champ = champ.replace("\n", "");
                        try {
                            champ = URLDecoder.decode(champ);
                        } catch (Exception ex) {
                            LoggerAppli.log(ex);
                        }
                        champ = StringEscapeUtils.unescapeHtml(champ);
                        champ = champ.replaceAll("\\s+", " ");

                        // When no field matches, the tag stays in place.
                        Data<?> data = datas.getDataNotCaseSensitive(champ);
                        if (data != null) {
                            String nouveauChamp = data.getTxt();
                            if (nouveauChamp == null)
                                nouveauChamp = "";
                            StringBuilder bufTmp = new StringBuilder(buffer.substring(0, indiceDep));
                            bufTmp.append(nouveauChamp);
                            bufTmp.append(buffer.substring(indiceFin + 1));
                            buffer = bufTmp.toString();
                            indice += nouveauChamp.length() - 1;
                        }
                        break; // [ ... ] trouvé
                    }
                    indiceFin++;
                }
                break;
            }
            indice++;
        }
        while (indice < buffer.length());

        return buffer;
    }

    /**
     * Builds the complete message for this recipient. The text and HTML bodies are prepared
     * separately, each rendered with Mustache when a compiled template exists. The headers are
     * then set, inline objects attached, and the parts assembled. Missing inline object files
     * raise an IOException and abort the message. Missing attachment files are skipped.
     */
    public MimeMessageExtend prepareMimeMessage(Session session, String m4u_UID)
            throws MessagingException, UnsupportedEncodingException, IOException {
        // The sender's domain is handed to `MimeMessageExtend`.
        MimeMessageExtend mimeMessage = new MimeMessageExtend(session, InternetFct.extractDomainNameFromEmail(mailInfosRoutage.getEmailExpediteur()));
        MimeBodyPart bodyPartText = null;
        MimeMultipart mimeMultiPartAlternative = null;
        MimeMultipart mimeMultiPartRelated = null;

        // Préparation de l'entête du message
        mimeMessage.setSentDate(new Date());
        String msgDesabonnementTxt = mailInfosRoutage.msgDesabonnementTxtOrigine; // Contenu avant remplacement du contenu personnalisé du client ( pour ne pas faire de récursive)
        // The subject gets recipient fields through the same substitution as the body. The charset
        // passed to `setSubject` is empty when the encoding value is 3; otherwise it is the
        // encoding's charset name.
        String sujet = MailMessage.remplaceChamp(destinataireDetStat, mailInfosRoutage.sujet);
        mimeMessage.setEnvelopeFrom(mailInfosRoutage.returnPathEmail);
        mimeMessage.setFrom(mailInfosRoutage.adresseInternetExpediteur);
        mimeMessage.setSubject(normaliseObjet(sujet), mailInfosRoutage.encodage.getVal() == 3 ? "" : mailInfosRoutage.encodage.getValStrCharset());

        //  Préparation du contenu au format text
        StringBuilder bufferTxt = new StringBuilder(mailInfosRoutage.bufferTxtOrigine);
        // Field names are collected from the raw template, upper-cased, before Mustache rendering.
        // The online link then carries values for the fields the original text uses.
        List<String> listeChampsTxt = getListeChamps(bufferTxt, true);
        // Without a text template, `bodyPartText` stays null, and the HTML part is used alone.
        if (!StringFct.isNullOrEmpty(mailInfosRoutage.bufferTxtOrigine)) {
            if (mailInfosRoutage.mustacheTxt() != null) {
                StringWriter outputWriter = new StringWriter();
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                // The Mustache model maps each field name as stored to its raw value, not its text
                // form.
                for (Data data : destinataireDetStat)
                    hashMap.put(data.nom(), data.get());
                mailInfosRoutage.mustacheTxt().execute(outputWriter, hashMap);
                outputWriter.flush();
                bufferTxt = new StringBuilder(outputWriter.toString());
            }
            String lienMsgEnLigne = mailInfosRoutage.urlMsgHtmlOnline;
            // The text variant inserts `text - url` with no anchor. Its returned URL is not
            // needed, because text links are not tracked.
            remplaceLienEmailWeb(listeChampsTxt, mailInfosRoutage, m4u_UID, destinataireDetStat.idEmail.get(),
                    destinataireDetStat, bufferTxt, lienMsgEnLigne, mailInfosRoutage.getTxtVisuWebMail(), false,
                    mailInfosRoutage.idRoutageClient);
            // Fields are replaced before the unsubscribe text is inserted. The message is
            // personalised separately on the next line, so its content goes through substitution
            // once and is not rescanned inside the body.
            bufferTxt = MailMessage.remplaceChamp(destinataireDetStat, bufferTxt);
            msgDesabonnementTxt = MailMessage.remplaceChamp(destinataireDetStat, msgDesabonnementTxt);
            remplaceDesabonnementTxt(destinataireDetStat, bufferTxt, msgDesabonnementTxt);
            // Dot-stuffing runs last so that lines produced by the substitutions are also covered.
            miseEnConformiteRFCMsgTXT(bufferTxt);
            bodyPartText = new MimeBodyPart();
            bodyPartText.setContent(bufferTxt.toString(),
                    "text/plain; charset=\"" + mailInfosRoutage.encodage.getValStrCharset() + "\"");
        }

        // Préparation du contenu avec mise en forme HTML
        StringBuilder bufferHtml = null;
        if (mailInfosRoutage.isMsgHtml()) {
            // As in the text part, the field list comes from the raw HTML template, upper-cased,
            // before any rendering.
            List<String> listeChampsTxt1 = getListeChamps(mailInfosRoutage.bufferHtmlOrigine, true);
            String bufferHtmlOrigine;
            if (mailInfosRoutage.mustacheHtml() != null) {
                bufferHtmlOrigine = new String();
                StringWriter outputWriter = new StringWriter();
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                for (Data data : destinataireDetStat)
                    hashMap.put(data.nom(), data.get());
                mailInfosRoutage.mustacheHtml().execute(outputWriter, hashMap);
                outputWriter.flush();
                bufferHtmlOrigine = outputWriter.toString();
            } else
                bufferHtmlOrigine = mailInfosRoutage.bufferHtmlOrigine;

            bufferHtml = new StringBuilder(bufferHtmlOrigine);
            String lienMsgEnLigne = mailInfosRoutage.urlMsgHtmlOnline;

            // The returned personalised URL is kept and passed to `remplaceLiensTracking` so the
            // online-version link can still be found and tracked.
            String nouveauLienMsgEnLigne = MailMessage.remplaceLienEmailWeb(listeChampsTxt1, mailInfosRoutage, m4u_UID,
                    destinataireDetStat.idEmail.get(), destinataireDetStat, bufferHtml, lienMsgEnLigne, mailInfosRoutage.getTxtVisuWebMail(), true,
                    mailInfosRoutage.idRoutageClient);
            Util.miseEnFormeHtml(bufferHtml);
            String urlServeurTracking = mailInfosRoutage.getUrlApiTracking();
            // The open-tracking image goes in before link rewriting and field substitution, and
            // uses the routing id and the recipient's mail id.
            if (mailInfosRoutage.isReadTracking())
                insertionBaliseEmailLu(bufferHtml, mailInfosRoutage.idRoutageClient, destinataireDetStat.idEmail.get(),
                        urlServeurTracking);

            bufferHtml = new StringBuilder(remplaceLiensTracking(bufferHtml, mailInfosRoutage.idRoutageClient,
                    destinataireDetStat.idEmail.get(),
                    urlServeurTracking,
                    mailInfosRoutage.idLicenceClient, lienMsgEnLigne, nouveauLienMsgEnLigne,
                    destinataireDetStat, mailInfosRoutage.isTrackingLiens()));

            // Runs after link tracking, so unregistered links and the remaining text get raw
            // values here, while tracked links have already been rewritten with escaped ones.
            bufferHtml = MailMessage.remplaceChamp(destinataireDetStat, bufferHtml);
            // The unsubscribe, forward and UID tags are filled after field substitution, so the
            // generated anchors are not scanned for `[field]` tags.
            remplaceDesabonnement(mailInfosRoutage, mailInfosRoutage.getEmailExpediteur(), destinataireDetStat, bufferHtml,
                    mailInfosRoutage.idRoutageClient, mailInfosRoutage.msgDesabonnementHtmlOrigine);
            remplaceChampEnvoyerAUnAmi(mailInfosRoutage, destinataireDetStat, bufferHtml, mailInfosRoutage.idRoutageClient,
                    mailInfosRoutage.msgEnvoyerAUnAmi);
            if (mailInfosRoutage.isPresenceBaliseM4U_UID())
                remplaceChampM4U_UID(bufferHtml, m4u_UID);
            // A line holding only '.' would end the SMTP data, so such lines are doubled. Unlike
            // the text part, other lines starting with '.' are left unchanged here.
            StringFct.replaceAll(bufferHtml, "\r\n.\r\n", "\r\n..\r\n");
        }
        // List headers are added only to non-transactional, non-test sends. Precedence bulk is
        // added only for `gmail.com` recipients when `toSent()` exceeds 50.
        if (!mailInfosRoutage.isTransactional() && !mailInfosRoutage.isTest()) {
            if (nomDomaineDestinataire.equals("gmail.com") && mailInfosRoutage.toSent() > 50)
                mimeMessage.addHeader("Precedence", "bulk");
            mimeMessage.addHeader("List-Id", getBaliseListId(mailInfosRoutage));
            mimeMessage.addHeader("List-Unsubscribe",
                    getBaliseListUnsubscribe(mailInfosRoutage, mailInfosRoutage.returnPathEmail, destinataireDetStat,
                            mailInfosRoutage.idRoutageClient, mailInfosRoutage.isDesaboGlobaleOnly));
            // Declares one-click unsubscription in the RFC 8058 form, pointing at the HTTP URL
            // placed first in `List-Unsubscribe`.
            mimeMessage.addHeader("List-Unsubscribe-Post", "List-Unsubscribe=One-Click");
        }

        if (!StringFct.isNullOrEmpty(mailInfosRoutage.emailsReply)) {
            final String adresseEmailReponse = MailMessage.remplaceChamp(destinataireDetStat, mailInfosRoutage.emailsReply);

            // Reply-To accepts a comma-separated list after field substitution. An address that
            // fails to parse is logged and skipped; if all fail, an empty Reply-To list is set.
            final String[] tabEmailReply = adresseEmailReponse.split(",");
            final int nbEmailsReply = tabEmailReply.length;
            ArrayList<InternetAddress> replyToList = new ArrayList<>();
            for (int i = 0; i < nbEmailsReply; i++) {
                try {
                    replyToList.add(InternetFct.getInternetAddresseFromEmail(tabEmailReply[i], mailInfosRoutage.encodage.getValStrCharset()));
                } catch (AddressException ex) {
                    LoggerAppli.log(ex);
                }
            }
            mimeMessage.setReplyTo(replyToList.toArray(new InternetAddress[0]));
        }
        // The single TO recipient is the raw email field.
        mimeMessage.setRecipient(Message.RecipientType.TO,
                new InternetAddress(destinataireDetStat.email.get()));

        // Préparation des objets inline dans le message HTML (images et autres)
        if (mailInfosRoutage.isMsgHtml() && bufferHtml != null) {
            // First pass over the objects: each included object's reference in the HTML is pointed
            // either at its online copy or at `cid:attachN`. The N matches the Content-ID given to
            // the part in the second pass.
            ContenuMessageHTML contenuMsgHtml = new ContenuMessageHTML().contenu(bufferHtml.toString());
            for (ObjetMessage objetMessage : mailInfosRoutage.getListeObjetsMessage()) {
                if (objetMessage.inclureObjet) {
                    String cheminObjet = mailInfosRoutage.contenuHtmlOrigine.decodeCheminObjet(objetMessage.nomObjet);
                    // The file must exist even when objects are served online. A missing file
                    // throws and stops the whole message.
                    if (new File(cheminObjet).exists()) {
                        if (mailInfosRoutage.isObjetsEnLigne()) {
                            String nomObjetOnline = mailInfosRoutage.getURLRepertoireMsgHtmlOnline() + objetMessage.nomObjetUnique;
                            contenuMsgHtml.replaceNomObject(objetMessage, nomObjetOnline);
                        } else { // objet intégré dans le message
                            String nomAttach = "cid:attach" + String.valueOf(objetMessage.no);
                            contenuMsgHtml.replaceNomObject(objetMessage, nomAttach);
                        }
                    } else
                        throw new IOException("File not found " + cheminObjet);
                }
            }
            bufferHtml = new StringBuilder(contenuMsgHtml.contenu());
            MimeBodyPart htmlBodyPart = new MimeBodyPart();
            htmlBodyPart.setContent(bufferHtml.toString(),
                    "text/html; charset=\"" + mailInfosRoutage.encodage.getValStrCharset() + "\"");

            // Nesting: related contains either an alternative part (text then HTML, so clients
            // prefer the HTML) or the HTML part alone, followed by the inline objects.
            mimeMultiPartRelated = new MimeMultipart("related");
            if (bodyPartText != null) {
                mimeMultiPartAlternative = new MimeMultipart("alternative");
                mimeMultiPartAlternative.addBodyPart(bodyPartText);
                mimeMultiPartAlternative.addBodyPart(htmlBodyPart);

                MimeBodyPart bp = new MimeBodyPart();
                bp.setContent(mimeMultiPartAlternative);
                mimeMultiPartRelated.addBodyPart(bp);
            } else {
                mimeMultiPartRelated.addBodyPart(htmlBodyPart);
            }

            // The second pass runs only when objects are embedded rather than served online.
            boolean auMoinsUnObjetInline = false;
            // pour toutes les pièces jointes liées à un objet inline (no=x sur la page html)
            for (ObjetMessage objetMessage : mailInfosRoutage.getListeObjetsMessage()) {
                if (objetMessage.inclureObjet && !mailInfosRoutage.isObjetsEnLigne()) {
                    String cheminObjet = objetMessage.nomObjet;
                    cheminObjet = cheminObjet.replace("\r", "");
                    cheminObjet = cheminObjet.replace("\n", ""); // au cas où il n'y aurait pas encore de charriot....
                    cheminObjet = Util.URLToString(cheminObjet, mailInfosRoutage.encodage);
                    if (OS.getFamille() == OS.Famille.Windows)
                        cheminObjet = cheminObjet.replace("file:////", "file://\\\\");
                    cheminObjet = cheminObjet.replace("file:///", "");
                    if (cheminObjet.contains("file://\\"))
                        cheminObjet = cheminObjet.replace("file://", "");
                    else
                        cheminObjet = cheminObjet.replace("file://", "//"); // provenance url
                    cheminObjet = cheminObjet.replace("/", System.getProperty("file.separator"));
                    if (cheminObjet.charAt(1) == '|') {
                        StringBuilder tmp = new StringBuilder(cheminObjet);
                        tmp.setCharAt(1, ':');
                        cheminObjet = tmp.toString();
                    }
                    // A path without a drive letter and not starting with a separator is treated
                    // as relative to the directory of the HTML file.
                    if ((cheminObjet.charAt(1) != ':') & cheminObjet.charAt(0) != '/' & cheminObjet.charAt(0) != '\\')
                        cheminObjet = FileFct.extractDir(mailInfosRoutage.getCheminMsgHtml()) + cheminObjet;

                    String objetTmp = "attach" + String.valueOf(objetMessage.no);
                    String nomFichierTmp = objetMessage.nomObjetUnique;
                    MimeBodyPart inlineObj = new MimeBodyPart();
                    FileDataSource fds = new FileDataSource(cheminObjet);
                    inlineObj.setDataHandler(new DataHandler(fds));
                    inlineObj.setFileName(nomFichierTmp);
                    // The Content-ID must match the `cid:attachN` reference written into the HTML
                    // in the first pass.
                    inlineObj.setContentID("<" + objetTmp + ">");
                    inlineObj.setHeader("Content-Disposition", "inline;\n filename=\"" + nomFichierTmp + "\"");
                    inlineObj.setHeader("Content-Type", objetMessage.typeObjet + ";\n name=\"" + nomFichierTmp + "\"");

                    mimeMultiPartRelated.addBodyPart(inlineObj);
                    auMoinsUnObjetInline = true;
                }
            }
            // Without any inline object, the related wrapper is dropped when an alternative part
            // exists, and that part is used instead.
            if (!auMoinsUnObjetInline && mimeMultiPartAlternative != null)
                mimeMultiPartRelated = null;
        }

        // Attachments force a top-level mixed multipart. The body goes first, as related, then
        // alternative, then plain text; each attachment follows.
        boolean presencePiecesJointes = !mailInfosRoutage.getTabCheminPiecesJointes().isEmpty();
        // Ajoute le contenu html dans le mail
        if (presencePiecesJointes) {
            MimeMultipart mimeMultiPartMixed = new MimeMultipart("mixed");
            if (mailInfosRoutage.isMsgHtml()) {
                // réalisé d'autre part au dessus
                MimeBodyPart bp = new MimeBodyPart();
                if (mimeMultiPartRelated != null)
                    bp.setContent(mimeMultiPartRelated);
                else if (mimeMultiPartAlternative != null)
                    bp.setContent(mimeMultiPartAlternative);
                mimeMultiPartMixed.addBodyPart(bp);
            } else
                mimeMultiPartMixed.addBodyPart(bodyPartText);

            // si présence de pièces jointes précédée de C: par exemple sous Windows
            // alors c'est un champ pour lequel le nom et le contenu de la pièce jointe
            // est un nom de fichier stocké dans un champ de la base de données.
            for (PieceJointe pcsJointe : mailInfosRoutage.getTabCheminPiecesJointes()) {
                String nomFichierJoint = pcsJointe.attachement.get();
                // Attachment paths may contain `[field]` tags, so each recipient can get a
                // different file. Files that do not exist after substitution are skipped silently.
                nomFichierJoint = MailMessage.remplaceChamp(destinataireDetStat, nomFichierJoint);
                if (new File(nomFichierJoint).exists()) {
                    MimeBodyPart inlineObj = new MimeBodyPart();
                    FileDataSource fds = new FileDataSource(nomFichierJoint);
                    inlineObj.setDataHandler(new DataHandler(fds));
                    // The file name is MIME-encoded in the message charset. In the Content-Type
                    // name the library is forced to use B (base64) encoding.
                    inlineObj.setFileName(MimeUtility.encodeText(fds.getName(), mailInfosRoutage.encodage.getValStrCharset(), null));
                    inlineObj.setHeader("Content-Disposition", "attachement;\n filename=\"" +
                            MimeUtility.encodeText(fds.getName(), mailInfosRoutage.encodage.getValStrCharset(), null) + "\"");
                    inlineObj.setHeader("Content-Type", java.nio.file.Files.probeContentType(Paths.get(nomFichierJoint)) +
                            ";\n name=\"" +
                            MimeUtility.encodeText(fds.getName(), mailInfosRoutage.encodage.getValStrCharset(), "B") + "\"");

                    mimeMultiPartMixed.addBodyPart(inlineObj);
                }
            }
            mimeMessage.setContent(mimeMultiPartMixed);
        } else if (mimeMultiPartRelated != null) {
            mimeMessage.setContent(mimeMultiPartRelated);
        } else if (mimeMultiPartAlternative != null) {
            mimeMessage.setContent(mimeMultiPartAlternative);
        }
        // A text-only message without attachments has no multipart set above, so its body is set
        // directly as encoded text.
        if (mailInfosRoutage.isMsgTxt() && !mailInfosRoutage.isMsgHtml() && !presencePiecesJointes) {
            mimeMessage.setText(StringFct.encodeFromUTF8(bufferTxt.toString(), mailInfosRoutage.encodage),
                    mailInfosRoutage.encodage.getValStrCharset());
        }
        // Updates the derived headers, such as MIME-Version and Content-Type, from the content
        // before the message is returned.
        mimeMessage.saveChanges();
        return mimeMessage;
    }

    /**
     * Shortcut that keeps special fields and fields found inside HTML comments.
     */
    public static List<String> getListeChamps(
            SGBD sgbd,
            RoutageOuCampagne routageOuCampagne,
            boolean majuscule,
            String contenuAAjouter) throws IOException {
        return getListeChamps(sgbd, routageOuCampagne, majuscule, contenuAAjouter, false, false);
    }


    /**
     * Gathers every field name used by a campaign or routing by concatenating all the texts that
     * can hold tags, then scanning them once. An email campaign contributes its HTML, text, title,
     * the extra content and attachment paths. Otherwise only the SMS text is scanned.
     */
    public static List<String> getListeChamps(
            SGBD sgbd,
            RoutageOuCampagne routageOuCampagne,
            boolean majuscule,
            String contenuAAjouter,
            boolean nePasInclureLesChampSpeciaux,
            boolean nePasInclureLesChampDansCommentaires) throws IOException {
        String contenu = "";

        if (routageOuCampagne.isCampagneEmail()) {
            if (routageOuCampagne.isMsgHtml.get()) {
                ContenuMessageHTML contenuMessageHTML = routageOuCampagne.getContenuHTML();
                if (contenuMessageHTML != null) {
                    contenu = contenuMessageHTML.contenu();
                    // When comments are excluded, tags placed inside HTML comments do not count as
                    // used fields.
                    if (nePasInclureLesChampDansCommentaires) {
                        contenu = new HtmlParser().setContent(contenu).removeComments().getContenuHtml();
                    }
                }
            }
            if (routageOuCampagne.isMsgTxt.get()) {
                contenu = contenu + routageOuCampagne.getContenuTxt();
            }
            contenu = contenu + routageOuCampagne.titre.get();
            if (contenuAAjouter != null)
                contenu = contenu + contenuAAjouter;
            // Attachment paths are loaded from the database for this campaign id, because they can
            // also contain field tags.
            ArrayList<PieceJointe> pcsJointes = sgbd.getDatasListSGBDOld(PieceJointe.class, String.format("[Indice Message]=%d", routageOuCampagne.idCampagne.get()));
            for (PieceJointe pcsJointe : pcsJointes)
                contenu = contenu + pcsJointe.attachement.get();

        } else {
            contenu = routageOuCampagne.txtSMS.get();
        }
        List<String> listChamp = getListeChamps(contenu, majuscule);
        // Reserved field names are removed from the result only when asked.
        if (nePasInclureLesChampSpeciaux)
            listChamp.removeAll(ParamsAppliM4UClient.listNomChampReserveM4U());
        return listChamp;
    }


    public static List<String> getListeChamps(StringBuilder contenu, boolean majuscule) {
        return getListeChamps(contenu.toString(), majuscule);
    }

    /**
     * Lists distinct field names found as `[name]` or `{{name}}`, normalised like the substitution
     * code and upper-cased when requested. Scanning starts at `</head>` when present, so tags in
     * the head are ignored. Purely numeric bracket contents such as `[1]` are excluded, but
     * numeric brace contents are not.
     */
    public static List<String> getListeChamps(String buffer, boolean majuscule) {
        int indiceDep, indiceFin;
        List<String> listChamps = new ArrayList<>();
        if (buffer.length() <= 0)
            return listChamps;

        // `indexOf` gives the position of '<'; adding 6 starts the scan at the closing '>' of
        // `</head>`.
        int indice = buffer.toLowerCase().indexOf("</head>");
        if (indice == -1)
            indice = 0;
        else
            indice = indice + 6;

        do {
            // No break after a bracket tag, so the same position is also tested for a brace
            // opener.
            if (buffer.charAt(indice) == '[') {
                indiceDep = indice;
                indiceFin = indice;
                while (indiceFin < buffer.length()) {
                    if (buffer.charAt(indiceFin) == ']') {
                        // Champ entre parenthèses trouvé
                        String champ = buffer.substring(indiceDep + 1, indiceFin);
                        champ = champ.replace("\r", "");
                        champ = champ.replace("\n", "");
                        try {
                            champ = URLDecoder.decode(champ);
                        } catch (Exception ex) {
                            LoggerAppli.log(ex);
                        }
                        champ = StringEscapeUtils.unescapeHtml(champ);
                        champ = champ.replaceAll("\\s+", " ");
                        if (majuscule)
                            champ = champ.toUpperCase();
                        if (listChamps.indexOf(champ) == -1 && !champ.matches("[0-9]+"))
                            listChamps.add(champ);
                        break; // [ ... ] trouvé
                    }
                    indiceFin++;
                }
                // pas de break;
            }

            // A brace tag needs two consecutive '{'. The name runs from after the second '{' up to
            // the first "}}" found.
            if (buffer.charAt(indice) == '{' && indice < buffer.length() - 1 && buffer.charAt(indice + 1) == '{') {
                indiceDep = indice + 1;
                indiceFin = indice;
                while (indiceFin < buffer.length()) {
                    if (buffer.charAt(indiceFin) == '}' && indiceFin < buffer.length() - 1 && buffer.charAt(indiceFin + 1) == '}') {
                        // Champ entre accolades trouvé
                        String champ = buffer.substring(indiceDep + 1, indiceFin);
                        champ = champ.replace("\r", "");
                        champ = champ.replace("\n", "");
                        // Removing '$', '/' and '#' makes Mustache section openers and closers
                        // count as the plain name: `{{#Nom}}...{{/Nom}}` yields a single entry
                        // `NOM` when upper-casing.
                        champ = champ.replace("$", "");
                        champ = champ.replace("/", "");
                        champ = champ.replace("#", "");
                        try {
                            champ = URLDecoder.decode(champ);
                        } catch (Exception ex) {
                            LoggerAppli.log(ex);
                        }
                        champ = StringEscapeUtils.unescapeHtml(champ).trim();
                        champ = champ.replaceAll("\\s+", " ");
                        if (majuscule)
                            champ = champ.toUpperCase();
                        if (listChamps.indexOf(champ) == -1)
                            listChamps.add(champ);
                        break; // {{ ... }} trouvé
                    }
                    indiceFin++;
                }
            }

            indice++;
        }
        while (indice < buffer.length());
        return listChamps;
    }

    /**
     * Builds the `i=` value of the online-version link: the recipient id, the tracking id, then
     * one comma-prefixed value for each recipient field whose upper-cased name is in the list, in
     * the record's own order. For example, ids 12 and 5 with a used field valued "Dupont" and one
     * empty used field give `12,5,Dupont,`. Values are escaped by `URLEncodeChamp`, which also
     * escapes ',', so the separators stay unambiguous.
     */
    private static String getListeValChampsDestinataireStrUrl(List<String> listeChampsTxt, int idDestinataire,
                                                              Datas_2 destinataireStat, Integer idSuivi, StringBuilder buffer) {

        String ret = String.format("%d,%d",
                idDestinataire, idSuivi);
        if (listeChampsTxt.size() > 0) {
            for (Data<?> data : destinataireStat) {
                String nomChamp = data.nom().toUpperCase();
                // The list must hold upper-case names, as `prepareMimeMessage` supplies by calling
                // `getListeChamps` with `majuscule` true.
                if (listeChampsTxt.indexOf(nomChamp) != -1) {
                    String valChamp = data.getTxt();
                    ret = ret + ",";
                    if (!StringFct.isNullOrEmpty(valChamp)) {
                        valChamp = URLEncodeChamp(valChamp);
                        ret = ret + valChamp;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Variant without a recipient, so no `i=` parameter is added and the plain online URL is
     * inserted.
     */
    public static String remplaceLienEmailWeb(List<String> listeChampsTxt, MailInfosRoutage mailInfosRoutage, String m4u_UID, StringBuilder buffer,
                                              String lienWeb, String txtVisuMailWeb, boolean isBufferHtml,
                                              int idSuivi) {
        return remplaceLienEmailWeb(listeChampsTxt, mailInfosRoutage, m4u_UID, null, (DetailStatCampagne) null, buffer, lienWeb, txtVisuMailWeb, isBufferHtml, idSuivi);
    }

    /**
     * Replaces both online-version tags with an anchor, for HTML, or with `text - url`, for text.
     * It returns the URL as inserted so callers can locate it later. Parameters are added only
     * when the tracking id is non-negative and both recipient id and record are given. `uid` is
     * added only when the routing has the UID tag and a UID was provided.
     */
    public static String remplaceLienEmailWeb(List<String> listeChampsTxt, MailInfosRoutage mailInfosRoutage, String m4u_UID, Integer idDestinataire,
                                              Datas_2 destinataires, StringBuilder buffer,
                                              String lienWeb, String txtVisuMailWeb, boolean isBufferHtml,
                                              int idSuivi) {
        // Remplacement du cartouche [Balise_Message_En_Ligne] dans le code html
        String newPattern;
        String param = "";
        if (idSuivi >= 0 && destinataires != null && idDestinataire != null) {
            param = "?i=" + getListeValChampsDestinataireStrUrl(listeChampsTxt, idDestinataire, destinataires, idSuivi, buffer);
            if (mailInfosRoutage != null && mailInfosRoutage.isPresenceBaliseM4U_UID() && m4u_UID != null)
                param = param + "&uid=" + m4u_UID;
        }
        if (isBufferHtml)
            newPattern = String.format("<a href=\"%s\">%s</a>", lienWeb + param, txtVisuMailWeb);
        else
            newPattern = String.format("%s - %s", txtVisuMailWeb, lienWeb + param);

        StringFct.replaceAll(buffer, "[Balise_Message_En_Ligne]", newPattern);
        StringFct.replaceAll(buffer, "[Email_Online_Tag]", newPattern);
        return lienWeb + param;
    }

    /**
     * Collects the text between each href's following '>' and the next '<', keeping only texts
     * longer than one character. Each occurrence of those texts anywhere in the buffer then has
     * its dots written as the HTML entity `&#46;`, so the visible text looks the same. The search
     * stops when `rechercheAttribut` returns zero or less.
     */
    void antiSpamURL(StringBuilder bufferHtml) {
        List<String> listeTxtLiens = new ArrayList<>();
        HTMLParse html = new HTMLParse(bufferHtml.toString());
        int lenHtml = html.length();
        int posValue = 1;
        do {
            int posChaine = posValue;
            posValue = html.rechercheAttribut("href", posChaine);
            if (posValue > 0) {
                int posDebutTxt = html.recherche(">", "", posValue);
                if (posDebutTxt > 0 && posDebutTxt + 1 < lenHtml) {
                    posDebutTxt++;
                    int posFinTxt = html.recherche("<", "", posDebutTxt);
                    if (posFinTxt > 0 && posFinTxt - posDebutTxt > 1)
                        listeTxtLiens.add(bufferHtml.substring(posDebutTxt, posFinTxt));
                }
                // Skips past the current `href` match so the next search finds the following one.
                posValue += 5;
            }
        }
        while (posValue > 0);
        // Remplacement des URL s'il y en a
        for (String ancienLien : listeTxtLiens) {
            String nouveauLien = ancienLien.replace(".", "&#46;");
            StringFct.replaceAll(bufferHtml, ancienLien, nouveauLien);
        }
    }

    //RFC 5321-4.5.2 Transparency
    void miseEnConformiteRFCMsgTXT(StringBuilder bufferTxt) {
        // The -1 limit keeps trailing empty strings, so trailing newlines survive the rebuild. For
        // example, `.fin\n` becomes `..fin\n`, which a receiving server restores to `.fin`.
        String[] tmp = bufferTxt.toString().split("\n", -1);
        bufferTxt.delete(0, bufferTxt.length());
        for (int i = 0; i < tmp.length; i++) {
            if (tmp[i].length() > 0 && tmp[i].charAt(0) == '.')
                tmp[i] = "." + tmp[i];
            bufferTxt.append(tmp[i]);
            if (i < tmp.length - 1)
                bufferTxt.append('\n');
        }
    }

    /**
     * In text mode all five unsubscribe tags, including the folder variants, receive the same
     * already-personalised message.
     */
    public void remplaceDesabonnementTxt(DetailStatCampagne destinataire, StringBuilder buffer, String texte) {
        StringFct.replaceAll(buffer, "[Balise_Desabonnement]", texte);
        StringFct.replaceAll(buffer, "[Balise_desabonnement]", texte);
        StringFct.replaceAll(buffer, "[Remove_Tag]", texte);
        StringFct.replaceAll(buffer, "[Remove_Folder_Tag]", texte);
        StringFct.replaceAll(buffer, "[Balise_Desabonnement_Dossier]", texte);
    }


    // Remplacement du cartouche [Balise_Desabonnement] dans le code html
    public void remplaceDesabonnement(MailInfosRoutage mailInfosRoutage, String adresseMailRemove, DetailStatCampagne destinataire,
                                      StringBuilder buffer, int indiceSuivi,
                                      String texteDesabonnement) throws UnsupportedEncodingException {
        String newPattern;
        String urlDesabo = null;
        String urlServeurTracking = null;
        urlServeurTracking = mailInfosRoutage.getUrlApiTracking();
        urlDesabo = mailInfosRoutage.getURLWebRemove();
        // An empty URL, or one that is only a scheme, is replaced by the keyword `rem`, which is
        // passed to the tracking API as the link.
        if (StringFct.isNullOrEmpty(urlDesabo) || urlDesabo.equals("https://") || urlDesabo.equals("http://"))
            urlDesabo = "rem";
        // Plain unsubscribe tags use `cmd=1`. The folder variants below use `cmd=2`, with the same
        // URL, ids and text otherwise.
        newPattern = String.format("<a href=\"%s?link=%s&suivi=%d&idMail=%d&id=%d&cmd=1\">%s</a>",
                urlServeurTracking, urlDesabo, indiceSuivi, destinataire.idEmail.get(), mailInfosRoutage.idLicenceClient, texteDesabonnement);
        StringFct.replaceAll(buffer, "[Balise_Desabonnement]", newPattern);
        StringFct.replaceAll(buffer, "[Balise_desabonnement]", newPattern);
        StringFct.replaceAll(buffer, "[Remove_Tag]", newPattern);

        newPattern = String.format("<a href=\"%s?link=%s&suivi=%d&idMail=%d&id=%d&cmd=2\">%s</a>",
                urlServeurTracking, urlDesabo, indiceSuivi, destinataire.idEmail.get(), mailInfosRoutage.idLicenceClient, texteDesabonnement);
        StringFct.replaceAll(buffer, "[Balise_Desabonnement_Dossier]", newPattern);
        StringFct.replaceAll(buffer, "[Remove_Folder_Tag]", newPattern);
    }

    // Remplacement du cartouche [Balise_Envoyer_A_Un_Ami] dans le code html
    public void remplaceChampEnvoyerAUnAmi(MailInfosRoutage mailInfosRoutage, DetailStatCampagne destinataire, StringBuilder buffer,
                                           int indiceSuivi,
                                           String texteEnvoyerAUnAmi) throws UnsupportedEncodingException {
        String newPattern;
        // With link tracking on, the forward link goes through the tracking API with
        // `link=forward`. Otherwise it uses the `/forward` path of the tracking server.
        if (mailInfosRoutage.isTrackingLiens())
            newPattern = String.format("<a href=\"%s?link=forward&suivi=%d&idMail=%d&id=%d\">%s</a>",
                    mailInfosRoutage.getUrlApiTracking(),
                    indiceSuivi, destinataire.idEmail.get(), mailInfosRoutage.idLicenceClient, texteEnvoyerAUnAmi);
        else
            newPattern = String.format("<a href=\"%s/forward?suivi=%d&idMail=%d&id=%d\">%s</a>",
                    mailInfosRoutage.getUrlServeurTracking(),
                    indiceSuivi, destinataire.idEmail.get(), mailInfosRoutage.idLicenceClient, texteEnvoyerAUnAmi);
        StringFct.replaceAll(buffer, "[Sent_To_A_Friend_Tag]", newPattern);
        StringFct.replaceAll(buffer, "[Balise_Envoyer_A_Un_Ami]", newPattern);
    }

    /**
     * Returns the `List-Unsubscribe` value: an HTTP URL with `uns=1` followed by a mailto on the
     * return-path address. For example, tracking id 7 and mail id 42 give
     * `<...?link=rem&suivi=7&idMail=42&id=L&cmd=1&uns=1>,<mailto:rp?subject=list-u rm:7:42>` when
     * no removal URL is set.
     */
    public String getBaliseListUnsubscribe(MailInfosRoutage mailInfosRoutage, String returnPathEmail, DetailStatCampagne destinataire,
                                           int indiceSuivi, boolean desabonnementGlobal) throws UnsupportedEncodingException {
        String ret = "";
        String urlPattern = "";
        String urlServeurTracking = mailInfosRoutage.getUrlApiTracking();
        String urlDesabo = mailInfosRoutage.getURLWebRemove();
        if (StringFct.isNullOrEmpty(urlDesabo) || urlDesabo.equals("https://") || urlDesabo.equals("http://"))
            urlDesabo = "rem";
        urlPattern = String.format("<%s?link=%s&suivi=%d&idMail=%d&id=%d&cmd=%d&uns=1>",
                urlServeurTracking, urlDesabo, indiceSuivi, destinataire.idEmail.get(), mailInfosRoutage.idLicenceClient, 1);
        ret = String.format("<mailto:%s?subject=list-u %s:%d:%d>",
                returnPathEmail, "rm", indiceSuivi, destinataire.idEmail.get());

        // `urlPattern` comes from `String.format` and is never empty, so the HTTP form is always
        // placed first.
        if (!StringFct.isNullOrEmpty(urlPattern))
            ret = urlPattern + "," + ret;
        return ret;
    }

    /**
     * Escapes the characters that would break a query value or the comma-separated `i=` list. Null
     * becomes an empty string. For example, `a b@c,d` becomes `a%20b%40c%2Cd`.
     */
    public static String URLEncodeChamp(String champ) {
        if (champ != null) {
            // '%' is escaped first so the escapes added on the following lines are not escaped
            // again.
            champ = champ.replace("%", "%25");
            champ = champ.replace("@", "%40");
            champ = champ.replace(",", "%2C");
            champ = champ.replace("&", "%26");
            champ = champ.replace(" ", "%20");
            champ = champ.replace("#", "%23");
        } else
            champ = "";
        return champ;
    }

    public static String URLEncodeLienTracking(String nouveauLien) {
        // '%' goes first so that the escapes added below keep their single '%'.
        nouveauLien = nouveauLien.replace("%", "%25");
        // "&amp;" is handled before "&", so an HTML-escaped ampersand becomes a single %26 rather
        // than "%26amp;". For example, "p?a=1&amp;b=2" becomes "p?a=1%26b=2"; '?' and '=' are
        // kept.
        nouveauLien = nouveauLien.replace("&amp;", "%26");
        nouveauLien = nouveauLien.replace("&", "%26");
        nouveauLien = nouveauLien.replace(" ", "%20");
        nouveauLien = nouveauLien.replace("+", "%2B");
        nouveauLien = nouveauLien.replace("#", "%23");
        return nouveauLien;
    }

    /**
     * Applied to the subject before `setSubject`. Each code point listed in the switch is replaced
     * by the ASCII character given in its case, and every other character is kept unchanged.
     */
    private String normaliseObjet(String objetMsg_) {
        StringBuilder objetMsg = new StringBuilder(objetMsg_);
        for (int isb = 0; isb < objetMsg.length(); isb++) {
            int origCharAsInt = objetMsg.charAt(isb);
            switch (origCharAsInt) {
                case 732:
                    objetMsg.setCharAt(isb, '~');
                    break;
                case 8211:  // petit tiret
                    objetMsg.setCharAt(isb, '-');
                    break;
                case 8212:
                    objetMsg.setCharAt(isb, '-');
                    break;
                case 8216:
                    objetMsg.setCharAt(isb, '\'');
                    break;
                case 8217:
                    objetMsg.setCharAt(isb, '\'');
                    break;
                case 8218:
                    objetMsg.setCharAt(isb, '\'');
                    break;
                case 8220:
                    objetMsg.setCharAt(isb, '\"');
                    break;
                case 8221:
                    objetMsg.setCharAt(isb, '\"');
                    break;
                case 8222:
                    objetMsg.setCharAt(isb, '\"');
                    break;
                case 8249:    // Simple  guillements
                    objetMsg.setCharAt(isb, '\'');
                    break;
                case 8250:    // Simple  guillements
                    objetMsg.setCharAt(isb, '\'');
                    break;
            }
        }
        return objetMsg.toString();
    }

    public Encodage getEncodage() {
        return mailInfosRoutage.encodage;
    }

    public String getNomDomaineDestinataire() {
        return nomDomaineDestinataire;
    }

    int getIdRoutage() {
        return mailInfosRoutage.idRoutage;
    }

    /**
     * Formats the `List-Id` value as `<idList.idLicenceClient>`, for example `<3.17>`.
     */
    private String getBaliseListId(MailInfosRoutage mailInfosRoutage) {
        return String.format("<%d.%d>", mailInfosRoutage.idList, mailInfosRoutage.idLicenceClient);
    }

    /**
     * Called only when the routing reports the UID tag as present in the HTML.
     */
    private void remplaceChampM4U_UID(StringBuilder buffer, String m4u_UID) {
        StringFct.replaceAll(buffer, "[M4U_UID]", m4u_UID);
    }

}
