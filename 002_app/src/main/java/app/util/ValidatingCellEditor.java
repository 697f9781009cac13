/*
 * Table cell editor that lets an edit finish only when its text field's content passes the given
 * Validator; a failure shows the validator's description and keeps the editor open.
 */
package app.util;

import IHM.Alerts;
import IHM.Dialogs;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.jdesktop.beansbinding.Validator;

public class ValidatingCellEditor extends DefaultCellEditor {

  private final Validator validator;
  private final JTextField textField;

  public ValidatingCellEditor(Validator validator) {
    super(new JTextField());
    this.validator = validator;
    this.textField = (JTextField) getComponent();
  }

  @Override
  public boolean stopCellEditing() {
    boolean stop = false;
    if(validateComponent((JTextField) getComponent())) {
      stop = super.stopCellEditing(); 
    }
    return stop;
  }

  public boolean validateComponent(final JComponent component) {
    boolean isValid = true;
    if(component instanceof JTextField) {
      final String content = ((JTextField) component).getText();
      Validator.Result result = validator.validate(content);
      // A null result means the text is valid; components other than a JTextField are always
      // accepted.
      if (result != null) {
        isValid = false;
        Alerts.showDialog(component, result.getDescription());
        Dialogs.showInTab(component);
      }
    }
    return isValid;
  }
  
  
}
