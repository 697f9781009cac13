package app.ui;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Same rule as SizeLimitFilter with a fixed limit of 15 characters. An edit that would go over the
 * limit is dropped whole with a beep, never cut short.
 */
public class DefaultSizeLimitFilter extends DocumentFilter {

	int maxLength;
	boolean debug = false;

	public DefaultSizeLimitFilter() {
		maxLength = 15;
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
	 * Replaced characters count as freed. With 15 characters, replacing 3 with 3 is allowed, but
	 * replacing 3 with 4 gives 16 and is refused.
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
