/*
 * Holds the HTML body of a message as a string, together with the encoding detected from that HTML
 * and a Jsoup document parsed from it on first use. Every rewrite goes through contenu(String),
 * which detects the encoding again and drops the cached document so the next document() call
 * parses the new text. Tag checks search the raw string, while object and link extraction read the
 * parsed document. decodeCheminObjet turns object references into local file paths relative to the
 * source file. toTxt produces plain text from a separate parse.
 */
package Datas;

import Appli.Util;

import Internet.InternetFct;

import Lib.FileFct;
import Lib.OS;
import Lib.StringFct;
import Lib.SuperString;

import syslog.LoggerAppli;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class ContenuMessageHTML {
    
    /**
     * Null means the next document() call must parse contenu again; contenu(String) resets it
     * after every change.
     */
    private Document documentLazyLoad;
    /**
     * Only set by the file constructor; decodeCheminObjet uses its directory to resolve relative
     * paths.
     */
    private String cheminFichierHTML;
    private Encodage encodage;
    private String contenu;

    /**
     * The file is read twice: first without an encoding to find the charset declared in the HTML,
     * then again decoded with that charset.
     */
    public ContenuMessageHTML(String cheminFichierHTML) throws FileNotFoundException, IOException {
        this.cheminFichierHTML = cheminFichierHTML;
        encodage = Encodage.getNewEncodageFromHtml(FileFct.readTextFileSansEncodage(cheminFichierHTML));
        contenu = FileFct.readTextFile(cheminFichierHTML, encodage);
    }

    public ContenuMessageHTML() {

    }
    
    /**
     * Returns this so calls can be chained; callers that change contenu any other way leave
     * encodage and the cached document out of step.
     */
    public ContenuMessageHTML contenu(String contenuHtml) {
        encodage = Encodage.getNewEncodageFromHtml(contenuHtml);
        contenu = contenuHtml;
        documentLazyLoad = null;
        return this;
    }

    /**
     * Edits made to the returned document persist until contenu(String) is called, which
     * replaceNomObject relies on before it writes the HTML back.
     */
    public Document document() {
        if (documentLazyLoad == null) {
            documentLazyLoad = Jsoup.parse(contenu);
        }
        return documentLazyLoad;
    }

    public boolean isBodySansTexte() {
        // Only plain spaces are removed: "Hello world" becomes "Helloworld", 10 characters, so the
        // result is false; 9 or fewer give true.
        return document().body().text().replace(" ", "").length() < 10;
    }

    public boolean isPresenceBaliseVisuMailWeb() {
        return isPresenceBalises("[Email_Online_Tag]", "[Balise_Message_En_Ligne]");
    }
    
    public String contenu() {
        return contenu;
    }
    
    public boolean isPresenceBaliseDesabonnement() {
      return isPresenceBalises("[Remove_Folder_Tag]", "[Remove_Tag]", "[Balise_Desabonnement_Dossier]", "[Balise_Desabonnement]", "[Balise_desabonnement]");
    }

    public boolean isPresenceBaliseDesabonnementDossier() {
      return isPresenceBalises("[Remove_Folder_Tag]", "[Balise_Desabonnement_Dossier]");
    }

    public boolean isPresenceBaliseEnvoyerAUnAmi() {
        return isPresenceBalises("[Sent_To_A_Friend_Tag]", "[Balise_Envoyer_A_Un_Ami]");
    }
    
    /**
     * Case-sensitive substring search that stops at the first tag found; a null contenu gives
     * false.
     */
    private boolean isPresenceBalises(String... balises) {

      boolean ret = false;

      if (contenu != null) {
          for (String balise: balises) {
              if (contenu.contains(balise)) {
                  ret = true;
                  break;
              }
           }
       }
        return ret;
    }
    
    /**
     * An img counts unless its src is a data: URI; any other tag with a src counts only if the src
     * ends exactly with .swf, .html or .htm.
     */
    public ObjetsMessage getObjetsMessage() {
        
        ObjetsMessage objetsMessage = new ObjetsMessage();
        Elements medias = document().select("[src]");
        String[] extensionObjet = {".swf", ".html", ".htm"};

        for (Element media : medias) {

            boolean ajouteObjet = false;

            String nomObjet = media.attr("src");

            if (media.tagName().equals("img")) {
                if (!nomObjet.startsWith("data:")) {
                    ajouteObjet = true;
                }
            }
            else {
                for (String ext : extensionObjet) {
                    if (nomObjet.endsWith(ext)) {
                        ajouteObjet = true;
                    }
                }
            }

            if (ajouteObjet) {
                boolean inclureObjet = !nomObjet.toLowerCase().contains("http:")  && !nomObjet.toLowerCase().contains("https:");
                // Each object is numbered with the collection size at that moment, before it is
                // added.
                ObjetMessage objetMessage = new ObjetMessage(objetsMessage.size(), nomObjet, InternetFct.getContentTypeFromName(nomObjet), inclureObjet);
                objetsMessage.ajouteUnique(objetMessage);
            }
        }
        return objetsMessage;
    }

    public List<LienHref> getListeLiensExternes() {

        List<LienHref> listeLiens = new ArrayList<LienHref>();
        List<String> hrefs = new ArrayList<String>();
        Elements links = document().select("a[href]");

        for (Element link : links) {

            String lien = link.attr("href");

            if (lien.toLowerCase().contains("http:") || lien.toLowerCase().contains("https://")) {
                if (hrefs.indexOf(lien) == -1) {
                    hrefs.add(lien);
                    listeLiens.add(new LienHref().href(lien).text(link.text()));
                }
            }
        }

        return listeLiens;
    }

    public String decodeCheminObjet(String nomObjet) {

        String cheminObjet = Util.URLToString(nomObjet, encodage);

        cheminObjet = cheminObjet.replace("\r", "");
        cheminObjet = cheminObjet.replace("\n", "");

        if (OS.getFamille()==OS.Famille.Windows) {
        	cheminObjet = cheminObjet.replace("file:////", "file://\\\\");	
        }

        cheminObjet = cheminObjet.replace("file:///", "");

        if (cheminObjet.contains("file://\\")) {
            cheminObjet = cheminObjet.replace("file://", "");
        } else {
            cheminObjet = cheminObjet.replace("file://", "//");
        }
        cheminObjet = cheminObjet.replace("file:/", "/");

        // "/C:/x" becomes "C:/x" by dropping the slash in front of the drive letter.
        if ((cheminObjet.length() > 2) && (cheminObjet.charAt(0) == '/') && (cheminObjet.charAt(2) == ':')) cheminObjet = cheminObjet.substring(1);
        cheminObjet = cheminObjet.replace("/", System.getProperty("file.separator"));

        if (cheminObjet.length() > 1) {
            // A drive written as "C|" becomes "C:".
            if (cheminObjet.charAt(1) == '|') {
                StringBuilder tmp = new StringBuilder(cheminObjet);
                tmp.setCharAt(1, ':');
                cheminObjet = tmp.toString();
            }

            // A path with no drive and no leading slash or backslash, such as "img/a.png", is
            // prefixed with the directory of cheminFichierHTML.
            if ((cheminObjet.charAt(1) != ':') & ((cheminObjet.charAt(0) != '/')) & (cheminObjet.charAt(0) != '\\'))
                cheminObjet = FileFct.extractDir(cheminFichierHTML) + cheminObjet;
        }

        return cheminObjet;
    }

    /**
     * Returns null when contenu is null; parses a fresh copy, so the cached document is left
     * untouched.
     */
    public String toTxt() {

        String html = contenu;

        if (html == null) {
            return html;
        }

        Document docHtml = Jsoup.parse(html);

        docHtml.outputSettings(new Document.OutputSettings().charset("UTF-8").prettyPrint(false));
        // The literal "\\n" is a backslash followed by n, inserted as text so that the replaceAll
        // below can turn each marker into a real newline: one after each br and two before each p.
        docHtml.select("br").append("\\n");
        
        docHtml.select("p").prepend("\\n\\n");
  
        String s = docHtml.html().replaceAll("\\\\n", "\n");
        // The empty whitelist strips every tag, and unescapeHtml then turns entities such as &amp;
        // back into characters.
        String ret = StringEscapeUtils.unescapeHtml(Jsoup.clean(s, "", Whitelist.none(), new Document.OutputSettings().prettyPrint(false)));
        // An empty result becomes a single space, never an empty string.
        if (StringFct.isNullOrEmpty(ret)) ret=" ";
        return ret;
        
    }

    public void replaceNomObject(ObjetMessage objetMessage, String nomObjetUnique) {
        // Matches elements whose src equals nomObjet exactly.
        Elements medias = document().select(String.format("[src=%s]", objetMessage.nomObjet));
        for (Element media : medias) {
            media.attr("src", nomObjetUnique);
        }
        // Writes the edited document back as the new contenu, which also detects the encoding
        // again and drops the cache.
        contenu(document().html());
    }

    /**
     * Static check on any string for the two online-view tags only; a null argument throws
     * NullPointerException.
     */
    public static boolean isPresenceBaliseVisuWebMail(String html) {
        return html.contains("[Email_Online_Tag]") || html.contains("[Balise_Message_En_Ligne]");
    }

    public Encodage encodage() {
        return encodage;
    }

    void replace(String ancienStr, String nouveauStr) {
        // Literal text replacement, not a regex, routed through contenu(String) so the cache is
        // reset.
        contenu(contenu.replace(ancienStr, nouveauStr));
    }

    /**
     * Repeats until neither tag is found: each pass finds the French tag first, otherwise the
     * English one, ignoring case, blanks the text before it and removes the tag.
     */
    public void supprimeBalisesEtTextesCopyEmailSiteWeb() {
        SuperString bufferTmp = new SuperString(contenu);
        int posDepart = 1;
        int lenHtml = contenu.length();

        if (lenHtml > 0) {
            do {
                String baliseCopyEmailWeb = "[Balise_Message_En_Ligne]";
                int posBaliseVisuMailWeb = bufferTmp.rechercheIgnoreCase(baliseCopyEmailWeb, "\r\n\t", posDepart);
                if (posBaliseVisuMailWeb == -1) {
                    baliseCopyEmailWeb = "[Email_Online_Tag]";
                    posBaliseVisuMailWeb = bufferTmp.rechercheIgnoreCase(baliseCopyEmailWeb, "\r\n\t", posDepart);
                }

                if (posBaliseVisuMailWeb == -1) {
                    break;
                }
                posDepart = posBaliseVisuMailWeb + 1;

                int i = posBaliseVisuMailWeb - 1;

                // efface le texte qui précède la balise jusqu'au '>' précédent
                while (i > 0) {
                    char c = contenu.charAt(i);
                    if (c == '>') {
                        break;
                    } else {
                        contenu = StringFct.replaceCharAt(contenu, i--, ' ');
                    }
                }

                // Brackets are regex metacharacters, so the tag is quoted to be matched literally;
                // only its first occurrence with this exact case is removed.
                contenu = contenu.replaceFirst(Pattern.quote(baliseCopyEmailWeb), "");
                // The search buffer is rebuilt from the edited string so the next pass does not
                // see the removed tag.
                bufferTmp = new SuperString(contenu);

            } while (true);

            // The loop assigned the field directly, so this call is what re-detects the encoding
            // and clears the cached document.
            contenu(contenu);
        }
    }

    public boolean isPresenceBalise() {
        boolean ret = false;
        if (!StringFct.isNullOrEmpty(contenu)) {
            // Without "</head>" indexOf gives -1, so both searches below start at 0 and cover the
            // whole content.
            int indice = contenu.toLowerCase().indexOf("</head>");
            ret = ((contenu.indexOf("[", indice + 1) != -1) || (contenu.indexOf("{{", indice + 1) != -1));
        }
        return ret;
    }

    public void insertJavascriptMsgEnLigne() {
        if (!StringFct.isNullOrEmpty(contenu)) {
            // The lookup is case-insensitive, so "</HEAD>" is also found.
            int posFinHead = contenu.toLowerCase().indexOf("</head>");
            if (posFinHead == -1) {
                posFinHead = 0;
            }
            // Inserted at the index of "</head>", which places the script just before that tag, or
            // at the very start when there is no head.
            contenu(StringFct.insert(contenu, "<script language=\"javascript\" src=\"update.js\" type=\"text/javascript\"></script>\n", posFinHead));
        }
    }

    public int length() {
        // Throws NullPointerException when no content has been set, as after the no-argument
        // constructor.
        return contenu.length();
    }
}
