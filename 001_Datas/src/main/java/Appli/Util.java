/*
 * Helpers for preparing HTML messages: closing unclosed tags, decoding URLs, and rewriting object
 * references in a message file.
 */
package Appli;

import Datas.ContenuMessageHTML;
import Datas.Encodage;
import Datas.ObjetMessage;
import Datas.ObjetsMessage;
import Datas.Routage;

import Lib.FileFct;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import syslog.LoggerAppli;

public class Util {
    public static void miseEnFormeHtml(StringBuilder html) {
        // Both checks use this lowercase copy, taken before any append, and the body tag is
        // appended first so the text ends with "</body></html>". Only the bare "<body>" and
        // "<html>" forms trigger an append.
        final String htmlLowerCase = html.toString().toLowerCase();
        if (htmlLowerCase.contains("<body>") && !htmlLowerCase.contains("</body>"))
            html.append("</body>");
        if (htmlLowerCase.contains("<html>") && !htmlLowerCase.contains("</html>"))
            html.append("</html>");
    }

    public static String URLToString(String url, Encodage encodage){
        // A literal '+' is escaped first because URLDecoder turns '+' into a space. If the charset
        // is unsupported, the input is returned undecoded.
        String str= url.replace("+", "%2B");
        try {
            return URLDecoder.decode(str,encodage.getValStrCharset());
        } catch (UnsupportedEncodingException ex) {
            LoggerAppli.log(ex);
        }
        return url;
    }

    public static void miseEnFormeMsgHtml(Routage routage, String cheminMsgHtmlDest, ObjetsMessage objetsMessage) throws IOException {
        final String cheminMsgHtmlSrc = routage.getCheminMsgHtml();
        ContenuMessageHTML contenuHtml = new ContenuMessageHTML(cheminMsgHtmlSrc);

        for (ObjetMessage objetMessage : objetsMessage) {
            if (objetMessage.inclureObjet) {
                String cheminObjet = contenuHtml.decodeCheminObjet(objetMessage.nomObjet);
                // A missing object file raises IOException before anything is written to
                // cheminMsgHtmlDest.
                if (FileFct.fileExist(cheminObjet)) {
                    // Objects served online are referenced by the online directory URL followed by
                    // their unique name; otherwise only the unique name is used.
                    if (routage.objetsEnLigne.get()) {
                        String nomObjetOnline = routage.getURLRepertoireMsgHtmlOnline() + objetMessage.nomObjetUnique;
                        contenuHtml.replaceNomObject(objetMessage, nomObjetOnline);
                    } else
                        contenuHtml.replaceNomObject(objetMessage, objetMessage.nomObjetUnique);
                } else
                    throw new java.io.IOException("File not found:" + cheminObjet);
            }
        }
        FileFct.writeHtmlFile(cheminMsgHtmlDest, contenuHtml.contenu());
    }
}
