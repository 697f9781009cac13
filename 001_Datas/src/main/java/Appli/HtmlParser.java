/*
 * Loads a jsoup document from a URL or a string, rewrites link and image attributes to absolute
 * URLs, strips comments, and serialises the result with getContenuHtml. A load method must run
 * first, because every other method reads doc.
 */
package Appli;

import Lib.StringFct;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

public class HtmlParser {
    private Document doc;

    public void setContentFromURL(String url) throws IOException {
        doc = Jsoup.connect(url).timeout(10*1000).get();
    }

    public HtmlParser setContent(String content) {
        doc = Jsoup.parse(content);
        return this;
    }

    public void convertURLsMessageToURLsAbsolus() {
        convertURLsMessageToURLsAbsolus("td","background");
        convertURLsMessageToURLsAbsolus("a","href");
        convertURLsMessageToURLsAbsolus("link","href");
        convertURLsMessageToURLsAbsolus("img","src");
    }

    private void convertURLsMessageToURLsAbsolus(String tag, String attribut) {
        Elements elements = doc.getElementsByTag(tag);
        for (Element element : elements) {
            // The abs: prefix resolves the attribute against the document's base URI and yields an
            // empty string when it cannot. In that case the attribute keeps its original value.
            String abs = element.attr("abs:" + attribut);
            if (StringFct.isNotNullOrEmpty(abs)) {
                element.attr(attribut, abs);
            }
        }
    }

    public String getContenuHtml() {
        return doc.outerHtml();
    }

    public HtmlParser removeComments() {
        removeComments(doc);
        return this;
    }

    private void removeComments(Node node) {
        // The index advances only when a child is kept, because removing a child shifts its next
        // sibling into slot i.
        for (int i = 0; i < node.childNodes().size();) {
            Node child = node.childNode(i);
            if (child.nodeName().equals("#comment"))
                child.remove();
            else {
                removeComments(child);
                i++;
            }
        }
    }
}
