/*
 * An undecorated modal AWT dialog that hosts a JavaFX login form inside a JFXPanel. showLogin
 * clears the previous result and has the scene built on the JavaFX thread. It then blocks in
 * setVisible until a handler hides the dialog and returns whatever loginResult holds at that
 * moment. Connect checks for a non-empty code and password and calls the login service. On success
 * it either saves the credentials to the file at loginKey or deletes that file, depending on the
 * check box. Saved credentials prefill the form the next time the scene is created.
 */
package app.ui;

import Com.ComM4UClientWS;
import Com.RestLoginClientDesktop;
import Datas.ParamsAppliM4UClient;
import Datas.UserLoginRecord;
import Stockage.XML;
import Langues.Trd;
import syslog.LoggerAppli;
import Lib.FileFct;
import Lib.StringFct;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

import javax.swing.SwingUtilities;
import javax.xml.transform.TransformerException;

/**
 * An AWT Dialog, not a Swing JDialog; its content is the JFXPanel added in showFxPanel.
 */
public class LoginDialog extends Dialog {

    // <editor-fold defaultstate="collapsed" desc="ATTRIBUTS">
    JFXPanel fxPanel;
    /**
     * Written by the Connect handler on the JavaFX thread and returned by showLogin once the
     * dialog hides.
     */
    RestLoginClientDesktop loginResult = null;
    // </editor-fold>

    final void hideDialog(WindowEvent evt) {
        setVisible(false);
    }

    public LoginDialog(Frame parentFrame) {
        // true makes the dialog modal, which lets showLogin block until the dialog hides.
        super(parentFrame, true);
        initDialog();
    }

    private void initDialog() {
        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        this.setMinimumSize(new Dimension(150, 150));
        // No title bar; the form's Quit button and the window-closing hook are the ways to hide
        // it.
        this.setUndecorated(true);

        this.setResizable(false);

        // A close request hides instead of disposing, so showLogin still returns its result.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                hideDialog(evt);
            }
        });

        pack();
    }

    public RestLoginClientDesktop showLogin() {
        // Cleared so that a result from an earlier call is never returned.
        loginResult = null;
        showFxPanel();
        // Blocks here, because the dialog is modal, until a handler or a close request calls
        // hideDialog.
        setVisible(true);
        return loginResult;
    }

    private void showFxPanel() {
        // Creating a JFXPanel starts the JavaFX runtime, which the Platform.runLater call below
        // needs.
        fxPanel = new JFXPanel();
        this.setLocationRelativeTo(this);
        add(fxPanel);
        // A fixed 405 by 398 size replaces the packed size.
        Dimension d = new Dimension(405, 398);
        setSize(d);
        // JavaFX scenes must be built on the JavaFX application thread, so the form is created
        // there and attached once ready; the dialog can appear before the panel is filled.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    Scene scene = createScene();
                    fxPanel.setScene(scene);
                } catch (UnsupportedEncodingException e) {
                    // Only logged, and the panel then stays empty.
                    LoggerAppli.log(e);
                }
            }
        });
    }

    final Scene createScene() throws UnsupportedEncodingException {
        GridPane pane = new GridPane();
        // A two-column grid with 50-pixel padding; rows 1, 3 and 5 hold nothing and only add
        // spacing between the header, the separator and the fields.
        pane.setPadding(new Insets(50, 50, 50, 50));
        pane.setHgap(10);
        pane.setVgap(10);
        Text txtTodoList = new Text("mail for you");
        Text txtIdentification = new Text(Trd.getStrApp("Identifiez-vous") + ":");
        Separator separator = new Separator();
        separator.setHalignment(HPos.LEFT);
        TextField edtCodeUser = new TextField();
        edtCodeUser.setPromptText(Trd.getStrApp("Code utilisateur"));
        PasswordField edtPasswd = new PasswordField();
        edtPasswd.setPromptText(Trd.getStrApp("Mot de passe"));
        Button btnConnect = new Button(Trd.getStrApp("Se Connecter"));
        Button btnQuit = new Button(Trd.getStrApp("Quitter"));
        Label lblMessage = new Label();

        CheckBox cbMemo = new CheckBox(Trd.getStrApp("Mémoriser mes identifiants"));

        // When a credentials file exists, its values fill both fields and tick the remember box.
        UserLoginRecord savedLogin = loadSavedCredentials();
        if (savedLogin != null) {
            edtCodeUser.setText(savedLogin.userData.get());
            edtPasswd.setText(savedLogin.password);
            cbMemo.setSelected(true);
        }
        pane.add(txtTodoList, 0, 0, 2, 1);
        pane.add(txtIdentification, 0, 2);
        pane.add(separator, 0, 4, 2, 1);
        pane.add(edtCodeUser, 0, 6, 2, 1);
        pane.add(edtPasswd, 0, 7, 2, 1);
        pane.add(cbMemo, 0, 8);
        pane.add(lblMessage, 0, 9, 2, 1);
        pane.add(btnConnect, 0, 10);
        pane.add(btnQuit, 1, 10);
        final Scene scene = new Scene(pane);

        // These ids are the selectors styled by dlgLogin.css, which is added to the scene at the
        // end.
        pane.setId("root");
        separator.setId("separator");
        btnConnect.setId("btn");
        btnConnect.setMinWidth(125);
        btnConnect.setMinHeight(40);
        btnQuit.setId("btn");
        cbMemo.setId("cb");
        btnQuit.setMinWidth(125);
        btnQuit.setMinHeight(40);
        txtTodoList.setId("txtMailForYou");
        txtIdentification.setId("txt");
        edtCodeUser.setId("edit");
        edtPasswd.setId("edit");
        lblMessage.setId("msgErr");

        // Escape fires Quit and Enter fires Connect.
        btnQuit.setCancelButton(true);
        btnConnect.setDefaultButton(true);

        // Hides the error message as soon as either field gains focus, so the message clears when
        // the user returns to typing.
        ChangeListener<Boolean> edtFocusListener = new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
                    Boolean newValue) {
                if (newValue && lblMessage.isVisible()) {
                    lblMessage.setVisible(false);
                }
            }

        };
        edtCodeUser.focusedProperty().addListener(edtFocusListener);
        edtPasswd.focusedProperty().addListener(edtFocusListener);

        btnQuit.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                // Button handlers run on the JavaFX thread, so the AWT dialog is hidden on the
                // Swing event thread instead.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        hideDialog(null);
                    }
                });
            }
        });

        btnConnect.setOnAction(new EventHandler<ActionEvent>() {
            private String userCode;
            private String password;

            @Override
            public void handle(ActionEvent t) {
                // Both values are trimmed, so surrounding spaces are neither checked nor sent.
                // Blank input shows the error without calling the service.
                userCode = edtCodeUser.getText().trim();
                password = edtPasswd.getText().trim();
                if (!StringFct.isNotNullOrEmpty(userCode)
                        || !StringFct.isNotNullOrEmpty(password)) {
                    lblMessage.setText(Trd.getStrApp("CodeUtilisateurOuPassIncorrect"));
                    lblMessage.setTextFill(Color.RED);
                    lblMessage.setVisible(true);
                } else {
                    try {
                        // If the call throws, the exception is logged and loginResult is left as
                        // it was.
                        loginResult = ComM4UClientWS.login(userCode, password);
                    } catch (NoSuchAlgorithmException | UnsupportedEncodingException ex) {
                        LoggerAppli.log(ex);
                    }
                    // A null result leaves the dialog open with the message unchanged.
                    if (loginResult != null) {
                        if (loginResult.loginOK == true) {
                            // After a successful login the check box decides whether the
                            // credentials file is written or deleted.
                            if (cbMemo.isSelected()) {
                                try {
                                    saveCredentials(userCode, password);
                                } catch (TransformerException | UnsupportedEncodingException ex) {
                                    LoggerAppli.log(ex);
                                }
                            } else {
                                FileFct.deleteFile(loginKey);
                            }
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    hideDialog(null);
                                }
                            });

                        } else {
                            lblMessage.setText(Trd.getStrApp("CodeUtilisateurOuPassIncorrect"));
                            lblMessage.setTextFill(Color.RED);
                            lblMessage.setVisible(true);
                        }
                    }
                }
            }
        });
        // The stylesheet is looked up as a classpath resource.
        scene.getStylesheets().add(getClass().getResource("/Ressources/dlgLogin.css").toExternalForm());
        return scene;
    }

    /**
     * Path of the credentials file, read once when the class loads and shared by save, load and
     * delete.
     */
    static String loginKey = ParamsAppliM4UClient.getLoginPath();

    final void saveCredentials(String userCode, String password) throws TransformerException, UnsupportedEncodingException {
        UserLoginRecord userDatas = new UserLoginRecord(userCode, password);
        // Writes the record as XML to loginKey.
        XML.saveToFile(userDatas, loginKey);
    }

    // Returns the remembered credentials, or null when none were saved
    private static UserLoginRecord loadSavedCredentials() {
        UserLoginRecord savedLogin = null;
        // No file means nothing was remembered.
        if (FileFct.fileExist(loginKey)) {
            savedLogin = new UserLoginRecord();
            // The XML fields are loaded first, then loadPassword is called on the filled record.
            XML.loadFromFile(savedLogin, loginKey, false);
            savedLogin.loadPassword();
        }
        return savedLogin;
    }
}
