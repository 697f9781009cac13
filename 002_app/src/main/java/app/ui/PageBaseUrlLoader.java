package app.ui;

import Lib.FileFct;
import Lib.StringFct;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import syslog.LoggerAppli;

/**
 * Runs on the FX thread: loads the HTML into the panel's engine with a base element pointing at
 * baseUrl, so relative images and links resolve against it, and listens for the end of the load.
 */
class PageBaseUrlLoader implements Runnable {

     final WebEnginePanel panel;
     final String baseUrl;
     final String content;

     PageBaseUrlLoader(WebEnginePanel panel, String baseUrl, String content) {
          this.panel = panel;
          this.baseUrl = baseUrl;
          this.content = content;
     }

     @Override
     public void run() {
          // One load listener at a time: the last one added is replaced.
          if (WebEnginePanel.stateListener != null) {
               panel.engine.getLoadWorker().stateProperty().removeListener(WebEnginePanel.stateListener);
          }
          WebEnginePanel.stateListener = new PageLoadListener(panel);
          panel.engine.getLoadWorker().stateProperty().addListener(WebEnginePanel.stateListener);
          String html = content == null ? "" : content;
          if (StringFct.isNotNullOrEmpty(baseUrl)) {
               String base = "<base href=\"" + FileFct.getFileURI(baseUrl) + "\">";
               int head = html.toLowerCase().indexOf("<head>");
               // Right after <head>, or in front of the page when it has no bare <head> tag.
               html = head == -1 ? base + html : html.substring(0, head + 6) + base + html.substring(head + 6);
          }
          // WebView shows file: images only in a page loaded from a file: URL, so the page goes
          // through the panel's temporary file, made at its first load and rewritten at each; its
          // byte order mark keeps the text read as UTF-8.
          try {
               if (panel.page == null) {
                    panel.page = File.createTempFile("apercu", ".html");
                    panel.page.deleteOnExit();
               }
               Files.write(panel.page.toPath(), ("\uFEFF" + html).getBytes(StandardCharsets.UTF_8));
               panel.engine.load(panel.page.toURI().toString());
          } catch (IOException ex) {
               LoggerAppli.log(ex);
          }
     }
}
