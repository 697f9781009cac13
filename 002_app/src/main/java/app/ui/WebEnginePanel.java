package app.ui;

import java.awt.Component;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

/**
 * Swing-embeddable JavaFX web view with scripting and the context menu turned off.
 */
public class WebEnginePanel
    implements ContentView
{

    private JFXPanel panel;
    private WebView webView;
    WebEngine engine;
    boolean editable;
    static ChangeListener stateListener;

    @Override
    public boolean isEditable()
    {
        return editable;
    }

    public WebEnginePanel()
    {
        // Nothing in this class sets editable to true.
        editable = false;
        panel = new JFXPanel();
        // The WebView is built later, so the panel exists before its scene does.
        Appli.fxThreadRunner.execute(new SafeTaskRunner(this));
    }

    /**
     * JavaFX requires the WebView to be created on the FX application thread.
     */
    final void initWebView()
    {
        webView = new WebView();
        webView.setContextMenuEnabled(false);
        engine = webView.getEngine();
        engine.setJavaScriptEnabled(false);
        engine.setUserAgent(mail.WebUtils.userAgent);
        BorderPane borderpane = new BorderPane();
        borderpane.setCenter(webView);
        panel.setScene(new Scene(borderpane));
    }

    @Override
    public void setContent(String s, String s1)
    {
        // s1 is passed before s; loading is posted to the FX thread.
        Platform.runLater(new PageBaseUrlLoader(this, s1, s));
    }

    @Override
    public Component getComponent()
    {
        return panel;
    }

}
