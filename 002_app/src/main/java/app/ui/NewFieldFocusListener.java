/*
 * On focus gain, makes the field import dialog select its new-field radio button through
 * selectNewRadio.
 */
package app.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class NewFieldFocusListener extends FocusAdapter
{
	final FieldImportDialog dialog;

	NewFieldFocusListener(FieldImportDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void focusGained(FocusEvent evt)
	{
		dialog.selectNewRadio(evt);
	}
}
