/*
 * Modal, undecorated dialog base that draws its own dark title bar with a close area and drag
 * support, and edits a DataSet through bound widgets. Subclasses assign okButton and cancelButton,
 * bind widgets into the working set values with bindField or bindCombo, then call initActions to
 * wire clicks and the Enter and Escape keys. showForAdd and showForEdit copy the caller's record
 * into values, show the dialog and copy values back only when it was accepted; addAndSave and
 * editAndSave wrap them in a table row add or update. closeDialog validates on OK and stores the
 * outcome in accepted.
 */
package app.ui;

import Datas.Data;
import Datas.DataBindingGroup;
import Datas.DataSet;

import Langues.Trd;

import syslog.LoggerAppli;

import Stockage.SGBD;

import app.util.StringUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.text.JTextComponent;

import org.jdesktop.beansbinding.Binding;

public abstract class BaseDialog extends JDialog {

  protected ImageToggleLabel okButton; // Assigned in child
  protected ImageToggleLabel cancelButton; // Assigned in child

  /**
   * Working copy the widgets are bound to; edits reach the record only through the copy-back done
   * after an accepted show.
   */
  protected DataSet values = new DataSet();
  protected DataBindingGroup bindingGroup;
  /**
   * Set by closeDialog and reset to false before every show; read right after the modal
   * setVisible(true) returns.
   */
  protected boolean accepted;
  protected String caption;
  protected DataSet record;
  protected int defaultSize = 100;
  private boolean initialized = false;
  protected int wideSize = 250;
  protected int currentSize = defaultSize;
  final Point dragOffset = new Point(0, 0);
  JLabel titleBar;
  private boolean hasCloseButton = true;
  ImageToggleLabel closeButton;

  public BaseDialog(Window owner) {
    // DEFAULT_MODALITY_TYPE is application-modal, so setVisible(true) in the show methods blocks
    // until the dialog is hidden, which is why they can read accepted on the next line.
    super(owner, DEFAULT_MODALITY_TYPE);
    initDialog();
  }

  private void initDialog() {
    bindingGroup = new DataBindingGroup();

    //======== this ========
    setLayout(null);
    setResizable(false);
    // There is no native frame: the title bar and root-pane border below replace it, and setTitle
    // writes into that bar.
    setUndecorated(true);
    titleBar = new JLabel();
    titleBar.setHorizontalAlignment(SwingConstants.CENTER);
    titleBar.setForeground(Color.white);
    titleBar.setLayout(null);
    titleBar.setBackground(SwingUtils.darkGray);
    titleBar.setOpaque(true);
    titleBar.setFont(new Font("Tahoma", Font.BOLD, 12));
    add(titleBar);

    if (hasCloseButton) {
      closeButton = new ImageToggleLabel();
      closeButton.setResourceName("btn-close-dlg");
      closeButton.setTextPainted(false);
      titleBar.addMouseListener(new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent event) {
          // A press counts as a close when it falls in the rightmost closeButton-width pixels of
          // the bar; with a 400-pixel bar and a 20-pixel button, that is any x above 380.
          if (event.getX() > (titleBar.getWidth() - closeButton.getWidth())) {
            closeDialog(false);
          }
        }
      });

      titleBar.add(closeButton);
    }

    titleBar.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        // The offset is recorded only for presses without the meta modifier, which AWT also
        // reports for the right mouse button.
        if (e.isMetaDown() == false) {
          dragOffset.x = e.getX();
          dragOffset.y = e.getY();
        }
      }
    });
    titleBar.addMouseMotionListener(new WindowDragListener(this));

    getRootPane().setBorder(BorderFactory.createLineBorder(SwingUtils.darkGray));
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowCloseListener(this));

  }

  /**
   * Final so that every subclass title lands in the custom bar; the undecorated dialog has no
   * native title to show.
   */
  @Override
  public final void setTitle(String title) {
    titleBar.setText(title);
  }

  /**
   * Call after okButton and cancelButton are assigned; a null button simply gets no listener.
   */
  protected void initActions() {
    if (cancelButton != null) {
      cancelButton.addMouseListener(new ClickCloseListener(this));
    }
    if (okButton != null) {
      okButton.addMouseListener(new ClickValidateListener(this));
    }
    registerKeys();
    Trd.traductionDesktopApp(this);
  }

  private void registerKeys() {
    // WHEN_IN_FOCUSED_WINDOW makes Enter and Escape fire whichever child holds the focus.
    getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "Enter");
    this.getRootPane().getActionMap().put("Enter", new ValidateAction(this));

    getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Cancel");
    this.getRootPane().getActionMap().put("Cancel", new CloseAction(this));
  }

  private void confirm() {
    closeDialog(true);
  }

  /**
   * Only OK runs checkInput; a failed check leaves the dialog open and accepted unchanged, while
   * cancel always closes.
   */
  protected void closeDialog(boolean ok) {
    boolean canClose = true;

    if (ok) {
      canClose = checkInput();
    }

    if (canClose) {
      accepted = ok;
      setVisible(false);
      dispose();
    }
  }

  private void cancel() {
    closeDialog(false);
  }

  void bindFields(DataSet record) {
    this.record = null;
    initialized = true;
    setLocationRelativeTo(getParent());
  }

  protected void bindField(Data data, JTextField field) {
    if (data != null) {
      bindingGroup.bindTextField(field, data);
      values.add(data);
    }
  }

  protected void bindCombo(Data data, JComboBox combo, SGBD sgbd) {
    if (data != null) {
      bindingGroup.bindComboBoxKeys(combo, data, sgbd);
      values.add(data);
    }
  }

  public boolean showForAdd(DataSet record) {
    boolean wasAdded = false;
    if (initialized == false) {
      bindFields(record);
    }

    this.record = record;

    // A null record returns false without showing anything.
    if (this.record != null) {
      values.copyValues(this.record);
      bindingGroup.rebind();
      resetInvalidCombos();
      bindingGroup.focusFirstBinding();
      accepted = false;
      if (StringUtil.isEmptyOrNull(caption)) {
        setTitle(Trd.getStrApp("Ajout"));
      }
      setVisible(true);
      if (accepted) {
        this.record.copyValues(values);
        wasAdded = true;
      }
    }
    return wasAdded;
  }

  /**
   * Copies uiDatas into editedRecord before editing. On cancel the record's values are cleared,
   * unless it is uiDatas itself; on accept it receives the edited values.
   */
  boolean showForEdit(DataSet uiDatas, DataSet editedRecord) {
    boolean saved = false;

    if (initialized == false) {
      bindFields(editedRecord);
    }

    if (uiDatas != null) {
      this.record = editedRecord;

      if (this.record != null) {
        this.record.copyValues(uiDatas);
        this.record.self();
        values.setVal(this.record);
        bindingGroup.rebind();
        resetInvalidCombos();
        bindingGroup.focusFirstBinding();
        accepted = false;
        if (StringUtil.isEmptyOrNull(caption)) {
          setTitle(Trd.getStrApp("Modification"));
        }
        setVisible(true);
        if (accepted) {
          this.record.setVal(values);
          saved = true;
        }
        else if (this.record != uiDatas) {
          record.clearValues();
        }
      }
    }
    return saved;
  }

  DataSet getRecord() {
    return record;
  }

  /**
   * Saves only if the table stops editing and the dialog is accepted. After such a show,
   * this.record is the same object as record, so the prepared record is what updateRow receives.
   */
  Boolean editAndSave(DatasTable table, DataSet record) {
    Boolean saved = false;

    if (table.stopEditing()) {
      saved = showForEdit(table.getSelectedDatas(), record);
      if (saved) {
        DataSet saveRecord = record;
        saveRecord.prepare();
        try {
          table.updateRow(this.record);
        }
        catch (java.sql.SQLIntegrityConstraintViolationException ex) {
          MessageDialog.showDialog(table, Trd.getStrApp("DoublonNonAutorise"));
          saved = false;
        }
        catch (java.sql.SQLException ex) {
          LoggerAppli.log(ex);
          saved = false;
        }
      }
    }
    return saved;
  }

  /**
   * Hides OK and relabels cancel, then disables the content pane's direct children other than
   * labels and buttons, making text components non-editable instead, before a normal edit show.
   */
  void showReadOnly(DatasTable table, DataSet record) {
    okButton.setVisible(false);
    cancelButton.setText(Trd.getStrApp("Fermer"));
    cancelButton.refreshIcons();
    final Component[] components = getContentPane().getComponents();
    for (Component component1 : components) {
      if (component1 instanceof JTextComponent) {
        ((JTextComponent)component1).setEditable(false);
      }
      else if (!(component1 instanceof JButton) && !(component1 instanceof JLabel)) {
        component1.setEnabled(false);
      }
    }
    showForEdit(table.getSelectedDatas(), record);
  }

  /**
   * Adds the row only after an accepted show; if the table will not stop editing, nothing is shown
   * and false is returned.
   */
  boolean addAndSave(DatasTable table, DataSet record) {
    Boolean wasAdded = false;

    if (table.stopEditing()) {
      wasAdded = showForAdd(record);

      if (wasAdded) {
        table.addRow(this.record);
      }
    }
    return wasAdded;
  }

  @Override
  public void setVisible(boolean isVisible) {
    if (isVisible) {
      // Sizing happens here rather than at construction so the final dialog width is used: a
      // 400-pixel dialog gets a 400 by 25 bar with a 20-pixel close button at x = 375.
      titleBar.setSize(getWidth(), 25);
      if (hasCloseButton) {
        int closeSize = closeButton.getWidth();
        closeButton.setLocation(getWidth() - closeSize - 5, 0);
      }
    }
    super.setVisible(isVisible);
  }

  boolean showForEditSelf(DataSet record) {
    return showForEdit(record, record);
  }

  public ImageToggleLabel getOkButton() {
    return okButton;
  }

  protected boolean checkInput() {
    return bindingGroup.validateBindings();
  }

  public boolean isAccepted() {
    return accepted;
  }

  /**
   * Pushes the first combo entry into the Data whenever its lookup text is not among the lookup
   * map's values, so a stale stored choice does not carry into the edit.
   */
  private void resetInvalidCombos() {
    List<Binding> bound = bindingGroup.getBindings();

    for (Binding aBound : bound) {
      if (aBound.getTargetObject() instanceof JComboBox && aBound.getSourceObject() instanceof Data) {
        Data data = (Data)aBound.getSourceObject();

        JComboBox combo = (JComboBox)aBound.getTargetObject();

        if (data.getHashMapLookup() != null && !data.getHashMapLookup().containsValue(data.getLookupTxt())) {
          // setSelectedIndex(0) needs a non-empty combo, since JComboBox throws
          // IllegalArgumentException otherwise; save then writes the new selection back to the
          // source Data.
          combo.setSelectedIndex(0);
          aBound.save();
        }

      }
    }
  }

}
