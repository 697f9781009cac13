/*
 * Text cell editor for a JTable that will not end editing until a Validator accepts the text. If
 * the check fails, it shows the validator's description and puts focus back on the field.
 */
package Lib;

import IHM.IhmFct;
import IHM.MessageBox;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.jdesktop.beansbinding.Validator;

/**
 * JTable only: a cell editor with validation. 
 */
public class CellEditorValidator extends DefaultCellEditor
{
    private final Validator validator;
    private final JTextField ftf;
    
    public CellEditorValidator(final Validator validator_)
    {
        super(new JTextField());
        this.validator = validator_;
        this.ftf = (JTextField) getComponent();
    }

    @Override
    public boolean stopCellEditing()
    {
      boolean ret;
      
      ret = false;
      JTextField textField = (JTextField)getComponent();
      // When verify fails, this returns false, which keeps the table in edit mode.
      if (verify(textField))
          ret = super.stopCellEditing();
      
      return (ret);
    }
    
    
    public boolean verify( JComponent input ) {
      boolean ret;
      ret = true;
      if (input instanceof JTextField)
      {
        Validator.Result valid;
        String val = ((JTextField)input).getText();    
        valid = this.validator.validate(val);
        // A null Result means the text is valid, and any non-null Result means it is rejected.
        if (null != valid)
        {
          ret = false;
          MessageBox.showMessage(input, valid.getDescription());
          IhmFct.setFocus(input);
        }
      }
      return (ret);
    }

}
