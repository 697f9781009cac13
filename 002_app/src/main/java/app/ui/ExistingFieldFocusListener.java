/*
 * On focus gain, makes the field import dialog select its existing-field radio button through
 * selectExistingRadio.
 */
package app.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ExistingFieldFocusListener extends FocusAdapter
{
	final FieldImportDialog dialog;

	ExistingFieldFocusListener(FieldImportDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void focusGained(FocusEvent evt)
	{
		dialog.selectExistingRadio(evt);
	}
}
