/*
 * Provides an undecorated modal dialog base for entering or changing one record. Subclasses create
 * bpOK, bpCancel and the field widgets, register each field with initEtAjoutChamp, then call init.
 * editNewDatas and editDatas copy a Datas_2 into listeChamps, refresh the bindings and show the
 * dialog, which blocks until it is closed. They copy the fields back only when modalResult was set
 * by an OK that passed validateDatas. The DataGrid overloads wrap these with the grid's
 * pending-edit check and its add or update call, while a custom title bar replaces the native
 * frame for dragging and closing.
 */
package IHM;

import Datas.BindingDatasGroup;
import Datas.Data;
import Datas.Datas_2;

import Langues.Trd;

import Lib.StringFct;

import Stockage.SGBD;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

import org.jdesktop.beansbinding.Binding;

import syslog.LoggerAppli;

/**
 * <p>
 * Fenêtre de dialogue generique de saisie d'un enregistrement</p>
 */
public abstract class DlgEditDatas extends JDialog {

    /**
     * Both buttons are created by subclasses; init attaches press handlers only to the ones that
     * are already non-null when it runs.
     */
    protected BpRollover bpOK;
    protected BpRollover bpCancel;
    /**
     * Bound field values; the edit methods load it from the edited record before showing the
     * dialog and copy it back into newDatas after a validated OK.
     */
    protected Datas_2 listeChamps = new Datas_2();
    /**
     * Holds every widget-to-Data binding and is used for refresh, first-field focus, validation
     * and the combo box check.
     */
    protected BindingDatasGroup bindingGroup;
    /**
     * True only when closeDialog(true) passed validation; it is reset to false before each
     * showing, so Escape, window closing or the title-bar button leave it false.
     */
    protected boolean modalResult;
    /**
     * When null or empty, the edit methods fall back to a translated "Ajout" or "Modification"
     * title.
     */
    protected String titre;
    protected Datas_2 newDatas;
    protected int minHeigth = 100;
    /**
     * Set by the base initChamps; while it is true, the edit methods do not call initChamps again.
     */
    private boolean initChampsEffectue = false;
    protected int dlgWidth = 250;
    /**
     * Copies minHeigth once at construction (100), so a later setMinHeigth does not change it.
     */
    protected int dlgHeigth = minHeigth;
    /**
     * Title-bar offset of the last non-right-button press, used as the anchor when dragging the
     * dialog.
     */
    final Point point = new Point(0, 0);
    private JLabel titleBar;
    /**
     * Read in the constructor to decide whether the close button is created, and in setVisible to
     * place it.
     */
    private boolean titleBarCloseButtonVisible = true;
    private BpRollover bpTitleBarCloseDlg;

    public DlgEditDatas(Window owner) {
        // DEFAULT_MODALITY_TYPE makes the dialog modal, so setVisible(true) in the edit methods
        // blocks until the dialog is hidden.
        super(owner, JDialog.DEFAULT_MODALITY_TYPE);
        initDlgEditDatas();
    }

    private void initDlgEditDatas() {
        bindingGroup = new BindingDatasGroup();
        // Absolute layout with no native decoration: the title bar, border and close handling
        // below stand in for the platform frame.
        setLayout(null);
        setResizable(false);
        setUndecorated(true);

        titleBar = new JLabel();
        titleBar.setHorizontalAlignment(SwingConstants.CENTER);
        titleBar.setForeground(Color.WHITE);
        titleBar.setLayout(null);
        titleBar.setBackground(IhmFct.dialogBorderColor);
        titleBar.setOpaque(true);
        titleBar.setFont(new Font("Tahoma", 1, 12));
        add(titleBar);
        if (titleBarCloseButtonVisible) {
            bpTitleBarCloseDlg = new BpRollover();
            bpTitleBarCloseDlg.setRacineNomRessource("btn-close-dlg");
            bpTitleBarCloseDlg.setAutoResize(false);
            titleBar.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent evt) {
                    // Any press in the rightmost strip as wide as the close button cancels the
                    // dialog, whether or not it lands on the button itself.
                    if (evt.getX() > titleBar.getWidth() - bpTitleBarCloseDlg.getWidth()) {
                        closeDialog(false);
                    }
                }
            });
            titleBar.add(bpTitleBarCloseDlg);
        }

        titleBar.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mousePressed(java.awt.event.MouseEvent e) {
                // Mémorise la position du clic, sauf pour le clic droit
                if (!e.isMetaDown()) {
                    point.x = e.getX();
                    point.y = e.getY();
                }
            }
        });
        // On ajoute un évenement quand la souris est déplacée
        titleBar.addMouseMotionListener(new MouseMotionAdapter() {

            public void mouseDragged(MouseEvent e) {

                if (!e.isMetaDown()) {
                    // Only a press within the top 17 pixels of the 25-pixel title bar starts a
                    // drag; pressed at y=10 and dragged by (+30,+5), the dialog moves by (+30,+5).
                    if (point.y <= 17) {
                        Point p = getLocation();
                        setLocation(p.x + e.getX() - point.x, p.y + e.getY() - point.y);
                    }
                }
            }
        });

        getRootPane().setBorder(BorderFactory.createLineBorder(IhmFct.dialogBorderColor));

        // Native close requests take the same cancel path as Escape, so modalResult stays false.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                bpCancelMousePressed();
            }
        });
    }

    /**
     * Constructeur de la fenetre de dialog
     *
     * @param owner le parent
     * @param titre le titre de la fenetre de dialog
     * @param borderColor couleur de bordure (non utilisée)
     */
    public DlgEditDatas(final Frame owner, final String titre, final Color borderColor) {
        this(owner);
        this.titre = titre;
        setTitle(titre);
    }

    /**
     * Positionne un nouveau titre dans la barre de titre de la fenêtre
     *
     * @param title
     */
    @Override
    public final void setTitle(final String title) {
        // An undecorated dialog shows no native title, so the text goes to the custom title bar
        // instead.
        titleBar.setText(title);
    }

    /**
     * A appeler a la fin du constructeur de la classe dérivé Cette methode
     * assigne les evenements bpOK et bpCancel mousepressed
     */
    protected void init() {
        // A null button is simply left without a handler, so the buttons must exist before init is
        // called.
        if (bpCancel != null) {
            bpCancel.addMouseListener(new java.awt.event.MouseAdapter() {
                @Override
                public void mousePressed(final java.awt.event.MouseEvent evt) {
                    bpCancelMousePressed();
                }
            });
        }

        if (bpOK != null) {
            bpOK.addMouseListener(new java.awt.event.MouseAdapter() {
                @Override
                public void mousePressed(final java.awt.event.MouseEvent evt) {
                    bpOKMousePressed();
                }
            });

        }

        initTouchesEnterCancel();
        Trd.traductionDesktopApp(this);
    }

    /**
     * Associe la touche Entrée au bouton OK et la touche Echap au bouton
     * cancel. "ok" ne ferme pas la fenetre tant que les données sont invalides
     */
    private void initTouchesEnterCancel() {
        // WHEN_IN_FOCUSED_WINDOW makes Enter and Escape work whichever field has the focus.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "Enter");
        getRootPane().getActionMap().put("Enter", new AbstractAction() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                bpOKMousePressed();
            }
        });

        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Cancel");
        getRootPane().getActionMap().put("Cancel", new AbstractAction() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                bpCancelMousePressed();
            }
        });
    }

    private void bpOKMousePressed() {
        closeDialog(true);
    }

    protected void closeDialog(boolean ok) {
        // Cancel always closes; OK closes only when validateDatas accepts the fields, otherwise
        // the dialog stays open and modalResult keeps its value.
        boolean fermeDialog = true;
        if (ok) {
            fermeDialog = validateDatas();
        }
        if (fermeDialog) {
            // Set before hiding, because the modal setVisible(true) call in the edit methods
            // returns once the dialog is hidden and then reads this value.
            modalResult = ok;
            setVisible(false);
            dispose();
        }
    }

    private void bpCancelMousePressed() {
        closeDialog(false);
    }

    /**
     * Initialisation des champs de la fenetre a partir d'un objet Datas. Cette
     * methode doit etre surchargé pour preparer les champs (mise a zero,
     * lookup,etc...) a la saisie de l'utilisateur
     *
     * @param newDatas_ donnees qui publient une ou plusieurs colonnes
     */
    protected void initChamps(Datas_2 newDatas_) {
        // Clears any record from a previous edit; the calling edit method sets newDatas right
        // after this returns.
        newDatas = null;
        initChampsEffectue = true;
        setLocationRelativeTo(getParent());

    }

    /**
     * Initialise et ajoute un champ à la liste des champs pour la gestion des
     * binding
     *
     * @param data
     * @param textField
     */
    protected <T> void initEtAjoutChamp(Data<T> data, JTextField textField) {
        // A null Data is skipped: it is neither bound nor added to listeChamps.
        if (data != null) {
            bindingGroup.bind(textField, data);
            listeChamps.add(data);
        }
    }

    protected void initEtAjoutChamp(Data data, JComboBox comboBox, SGBD sgbd) {
        if (data != null) {
            bindingGroup.bind(comboBox, data, sgbd);
            listeChamps.add(data);
        }
    }

    /**
     * Loads listeChamps from the record with initVal, shows the dialog and, after a validated OK,
     * copies the fields back into that same record. Returns false for a null record or any cancel.
     */
    public boolean editNewDatas(Datas_2 datasOrigine_) {
        boolean ret = false;
        if (!initChampsEffectue) {
            initChamps(datasOrigine_);
        }
        newDatas = datasOrigine_;
        if (newDatas != null) {
            listeChamps.initVal(newDatas);
            bindingGroup.refresh();
            // Runs after refresh so the combo boxes already show the record's values before a
            // vanished lookup entry is reset.
            checkComboBox();
            bindingGroup.setFocusPremierChamp();
            modalResult = false;
            if (StringFct.isNullOrEmpty(titre)) {
                setTitle(Trd.getStrApp("Ajout"));
            }
            // Blocks here until closeDialog hides the dialog.
            setVisible(true);
            if (modalResult) {
                newDatas.initVal(listeChamps);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Copies datasOrigine_ into newDatas_, lets it prepare with beforeEdit and loads the fields
     * from it. After OK the fields are written back with setVal, otherwise cancelUpdate is called;
     * a null origin or target returns false without showing anything.
     */
    boolean editDatas(Datas_2 datasOrigine_, Datas_2 newDatas_) {
        boolean ret = false;
        if (!initChampsEffectue) {
            initChamps(newDatas_);
        }
        if (datasOrigine_ != null) {
            newDatas = newDatas_;
            if (newDatas != null) {
                newDatas.initVal(datasOrigine_);
                newDatas.beforeEdit();
                listeChamps.setVal(newDatas);
                bindingGroup.refresh();
                checkComboBox();
                bindingGroup.setFocusPremierChamp();
                modalResult = false;
                if (StringFct.isNullOrEmpty(titre)) {
                    setTitle(Trd.getStrApp("Modification"));
                }
                setVisible(true);
                if (modalResult) {
                    newDatas.setVal(listeChamps);
                    ret = true;
                } else {
                    newDatas.cancelUpdate();
                }
            }
        }
        return ret;
    }

    public Datas_2 getDatas() {
        return newDatas;
    }

    /**
     * Nothing is edited unless the grid can close its pending edit. A duplicate key shows a
     * message and other SQL errors are only logged; in both cases the method returns false.
     */
    public Boolean editDatas(DataGrid datagrid, Datas_2 datas) {
        Boolean ret = false;
        if (datagrid.validerSiEditionEnCours()) {
            ret = editDatas(datagrid.getSelectedDatas(), datas);
            if (ret) {
                // Here newDatas is the same object as datas, so after an SQL error it already
                // holds the edited values even though false is returned.
                datas.beforeUpdate();
                try {
                    datagrid.updateDatas(newDatas);
                } catch (SQLIntegrityConstraintViolationException ex1) {
                    MessageBox.showMessage(datagrid, Trd.getStrApp("DoublonNonAutorise"));
                    ret = false;
                } catch (SQLException ex) {
                    LoggerAppli.log(ex);
                    ret = false;
                }
            }
        }
        return ret;
    }

    /**
     * Shows the selected grid row read-only: OK is hidden, Cancel becomes a close button and text
     * fields become non-editable. Other direct children of the content pane, except buttons and
     * labels, are disabled; nested components are not visited.
     */
    void viewDatas(DataGrid datagrid, Datas_2 datas) {
        bpOK.setVisible(false);
        bpCancel.setText(Trd.getStrApp("Fermer"));
        bpCancel.forceRepaint();
        for (Component component : getContentPane().getComponents()) {
            if (component instanceof JTextComponent) {
                ((JTextComponent) component).setEditable(false);
            } else if (!(component instanceof JButton) && !(component instanceof JLabel)) {
                component.setEnabled(false);
            }
        }
        editDatas(datagrid.getSelectedDatas(), datas);
    }

    /**
     * The new record is added to the grid only after a validated OK, and only when the grid could
     * first close any edit in progress.
     */
    public boolean editNewDatas(DataGrid datagrid, Datas_2 datas) {
        Boolean ret = false;
        if (datagrid.validerSiEditionEnCours()) {
            ret = editNewDatas(datas);
            if (ret) {
                datagrid.addDatas(newDatas);
            }
        }
        return ret;
    }

    public void setMinHeigth(int minHeigth) {
        this.minHeigth = minHeigth;
    }

    @Override
    public void setVisible(final boolean bln) {

        if (bln) {
            // Sized from the current width on every showing, before the modal call blocks; the
            // close button sits 5 pixels in from the right edge.
            titleBar.setSize(getWidth(), 25);
            if (titleBarCloseButtonVisible) {
                int w = bpTitleBarCloseDlg.getWidth();
                bpTitleBarCloseDlg.setLocation(getWidth() - w - 5, 0);
            }
        }
        super.setVisible(bln);
    }

    /**
     * Edits a record in place, using it as both the source and the target.
     */
    public boolean editDatas(Datas_2 datas) {
        return editDatas(datas, datas);
    }

    public BpRollover getBpCancel() {
        return bpCancel;
    }

    public BpRollover getBpOK() {
        return bpOK;
    }

    protected boolean validateDatas() {
        return bindingGroup.validateDatas();
    }

    public boolean getModalResult() {
        return modalResult;
    }

    /**
     * Vérifier si la valeur sélectionnée dans la combobox n'a pas été
     * supprimée, si c'est le cas remettre l'index de la combobox à 0
     */
    private void checkComboBox() {
        // Only Data with a lookup map whose values no longer contain its lookup text is reset.
        // binding.save() then pushes the combo box's index-0 selection back into the Data.
        for (Binding binding : bindingGroup.getBindings()) {
            if (binding.getTargetObject() instanceof JComboBox
                    && binding.getSourceObject() instanceof Data) {
                Data data = (Data) binding.getSourceObject();
                JComboBox comboBox = (JComboBox) binding.getTargetObject();
                if (data.getHashMapLookup() != null
                        && !data.getHashMapLookup().containsValue(data.getLookupTxt())) {
                    comboBox.setSelectedIndex(0);
                    binding.save();
                }
            }
        }

    }

    public void setTitleBarCloseButtonVisible(boolean titleBarCloseButtonVisible_) {
        this.titleBarCloseButtonVisible = titleBarCloseButtonVisible_;
    }

}
