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
    boolean failed;
    static ChangeListener stateListener;
    /** The file the page is loaded from (PageBaseUrlLoader). */
    java.io.File page;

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
        // The WebView is built on the FX thread; runOnFxThread waits for it, so failed is settled
        // when the constructor returns.
        Appli.FxThreadRunner.runOnFxThread(new SafeTaskRunner(this));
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
        engine.setUserAgent(Internet.InternetFct.httpUserAgent);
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

    /**
     * True when building the WebView failed; runOnFxThread waits for the build, so the constructor
     * has settled it.
     */
    public boolean hasFailed()
    {
        return failed;
    }

    @Override
    public Component getComponent()
    {
        return panel;
    }

}
