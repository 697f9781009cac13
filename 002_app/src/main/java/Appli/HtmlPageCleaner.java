/*
 * Holds one jsoup Document, loaded from a URL with a 10-second timeout or parsed from a string. It
 * then rewrites relative links as absolute, strips comment nodes and serialises the result. load
 * or parse must be called first, because every other method uses the document.
 */
package Appli;

import app.util.StringUtil;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

public class HtmlPageCleaner {
    private Document document;

    public void load(String url) throws IOException {
        document = Jsoup.connect(url).timeout(10000).get();
    }

    public HtmlPageCleaner parse(String html) {
        document = Jsoup.parse(html);
        return this;
    }

    public void absolutizeLinks() {
        absolutizeAttribute("td", "background");
        absolutizeAttribute("a", "href");
        absolutizeAttribute("link", "href");
        absolutizeAttribute("img", "src");
    }

    private void absolutizeAttribute(String tag, String attribute) {
        for (Element image : document.getElementsByTag(tag)) {
            // The abs: form resolves against the document's base URI. When the result is empty,
            // the attribute is left as it was.
            String absUrl = image.attr("abs:" + attribute);
            if (StringUtil.isNotEmpty(absUrl)) {
                image.attr(attribute, absUrl);
            }
        }
    }

    public String toHtml() {
        return document.outerHtml();
    }

    public HtmlPageCleaner removeComments() {
        removeCommentNodes(document);
        return this;
    }

    private void removeCommentNodes(Node node) {
        int i = 0;
        // The index advances only when no node was removed, because a removal shifts the next
        // sibling into slot i. Example: for [comment, div] the comment is removed, the div moves
        // to slot 0 and is searched recursively, then the loop ends.
        while (i < node.childNodes().size()) {
            Node child = node.childNode(i);
            if (child.nodeName().equals("#comment")) {
                child.remove();
            } else {
                removeCommentNodes(child);
                i++;
            }
        }
    }
}
