/*
 * Wraps an HTML message body, read from a file or given as text, together with its detected
 * encoding and a jsoup Document parsed lazily from it. setContent replaces the text, detects the
 * encoding again and drops the parsed Document so that the next query reparses it.
 * replaceImageSource edits the Document and feeds its HTML back through setContent. Tag checks
 * scan the raw text, while image and link extraction walk the parsed Document. resolveLocalPath
 * turns file URLs and relative references into local paths next to the source file.
 */
package Datas;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import app.util.DesktopUtil;
import util.FileUtils;
import app.util.OsType;
import mail.WebUtils;

public class HtmlMessage {
    private Document document;
    private String basePath;
    private Encodage encoding;
    private String content;

    public HtmlMessage(String basePath) throws IOException {
        this.basePath = basePath;
        // The file is read once as plain text to detect its encoding, then read again with that
        // encoding.
        encoding = Encodage.parse(FileUtils.readFileText(basePath));
        this.content = FileUtils.readTextFile(basePath, encoding);
    }

    public HtmlMessage() {
    }

    public HtmlMessage setContent(String content) {
        encoding = Encodage.parse(content);
        this.content = content;
        document = null;
        return this;
    }

    public Document getDocument() {
        if (document == null) {
            document = Jsoup.parse(content);
        }
        return document;
    }

    public boolean isTooShort() {
        // Spaces are removed before counting, so a body whose text is "Hi there" counts 7
        // characters and is too short.
        return getDocument().body().text().replace(" ", "").length() < 10;
    }

    public boolean hasEmailOnlineTag() {    
        return containsAnyTag("[Email_Online_Tag]", "[Balise_Message_En_Ligne]");
    }

    public String getContent() {
        return content;
    }

    public boolean hasUnsubscribeTag() {
        return containsAnyTag("[Remove_Folder_Tag]", "[Remove_Tag]", "[Balise_Desabonnement_Dossier]", "[Balise_Desabonnement]", "[Balise_desabonnement]");
    }
    
    public boolean hasSentToFriendTag() {
        return containsAnyTag("[Sent_To_A_Friend_Tag]", "[Balise_Envoyer_A_Un_Ami]");
    }

    private boolean containsAnyTag(String... tags) {
        boolean found = false;
        // Null content reports no tag.
        if (content != null) {
            for (String tag : tags) {
                if (content.contains(tag)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    public UniqueEntryList getImages() {
        UniqueEntryList images = new UniqueEntryList();
        // Any element with a src attribute is a candidate. An img tag counts unless it embeds a
        // data: URI, and other tags count only when the source ends in .swf, .html or .htm.
        Elements elements = getDocument().select("[src]");
        final String[] extensions = new String[] {".swf", ".html", ".htm"};
        for (Element element : elements) {
            boolean image = false;
            String src = element.attr("src");
            if (element.tagName().equals("img")) {
                image = !src.startsWith("data:");
            } else {
                for (String ext : extensions) {
                    if (src.endsWith(ext)) {
                        image = true;
                    }
                }
            }
            if (image) {
                // Sources without http: or https: are flagged as needing a local path. The entry
                // index is the list size before the entry is added.
                boolean pathRequired = !src.toLowerCase().contains("http:") && !src.toLowerCase().contains("https:");
                images.addUnique(new NamedEntry(images.size(), src, WebUtils.guessMimeType(src), pathRequired));
            }
        }
        return images;
    }

    public List getLinks() {
        List links = new ArrayList();
        // Liens déjà ajoutés, pour ignorer les doublons
        List hrefs = new ArrayList();
        for (Element element : getDocument().select("a[href]")) {
            String link = element.attr("href");
            // Only http or https links are kept, and an href already seen is skipped, so the first
            // anchor text for each address wins.
            if ((link.toLowerCase().contains("http:") || link.toLowerCase().contains("https://"))) {
                if (hrefs.indexOf(link) == -1) {
                    hrefs.add(link);
                    links.add(new TextPair().withFirst(link).withSecond(element.text()));
                }
            }
        }
        return links;
    }

    public String resolveLocalPath(String path) {
        path = Appli.MessageTools.urlDecode(path, encoding).replace("\r", "").replace("\n", "");
        if (DesktopUtil.getOs() == OsType.Windows) {
            path = path.replace("file:////", "file://\\\\");
        }
        path = path.replace("file:///", "");
        if (path.contains("file://\\")) {
            path = path.replace("file://", "");
        } else {
            path = path.replace("file://", "//");
        }
        path = path.replace("file:/", "/");
        if (path.length() > 2 && (path.charAt(0) == '/' && path.charAt(2) == ':')) {
            path = path.substring(1);
        }
        path = path.replace("/", System.getProperty("file.separator"));

        // Correction des lettres de lecteur de la forme C| et des chemins relatifs
        if(path.length() > 1) {
            // Old C| drive notation becomes C:. A path with no drive and no leading separator,
            // such as images/a.png, is prefixed with the parent directory of the source file.
            // One-character paths are left as they are.
            if(path.charAt(1) == '|')
            {
                StringBuilder stringBuilder = new StringBuilder(path);
                stringBuilder.setCharAt(1, ':');
                path = stringBuilder.toString();
            }
            if(path.charAt(1) != ':' & (path.charAt(0) != '/' & path.charAt(0) != '\\')) {
                path = FileUtils.getParentDirectory(basePath) + path;
            }
        }
        return path;
    }

    public void replaceImageSource(NamedEntry image, String newSource) {
        // Each element whose src equals the entry's name gets the new source. The content is then
        // rebuilt from the Document, which also clears the cached parse.
        for (Element element : getDocument().select(String.format("[src=%s]", image.name))) {
            element.attr("src", newSource);
        }
        setContent(getDocument().html());
    }

    /**
     * Checks raw HTML for either online-version tag without building a message.
     */
    public static boolean containsEmailOnlineTag(String html) {
        return html.contains("[Email_Online_Tag]") || html.contains("[Balise_Message_En_Ligne]");
    }
}
