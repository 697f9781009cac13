package app.ui;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Limits a document to maxLength characters. A paste that is too long is refused as a whole, and
 * with maxLength 0 every insertion is refused.
 */
public class SizeLimitFilter extends DocumentFilter {

	int maxLength;
	boolean debug = false;

	public SizeLimitFilter(int maxLength) {
		this.maxLength = maxLength;

	}

	@Override
	public void insertString(DocumentFilter.FilterBypass fb, int offs,
			String str, AttributeSet attrs) throws BadLocationException {
		if (debug)
			System.out.println("in DocumentSizeFilter's insertString method");
		// This rejects the entire insertion if it would make
		// the contents too long.
		if ((fb.getDocument().getLength() + str.length()) <= maxLength)
			super.insertString(fb, offs, str, attrs);
		else {
			Toolkit.getDefaultToolkit().beep();
		}

	}

	/**
	 * Example: with maxLength 10 and 8 characters present, replacing 2 with 4 gives 10 and passes,
	 * but replacing 2 with 5 gives 11 and beeps.
	 */
	@Override
	public void replace(DocumentFilter.FilterBypass fb, int offs, int length,
			String str, AttributeSet attrs) throws BadLocationException {
		if (debug)
			System.out.println("in DocumentSizeFilter's replace method");
		// This rejects the entire replacement if it would make
		// the contents too long.
		if ((fb.getDocument().getLength() + (str == null ? 0 : str.length()) - length) <= maxLength)
			super.replace(fb, offs, length, str, attrs);
		else {
			Toolkit.getDefaultToolkit().beep();
		}

	}

}
