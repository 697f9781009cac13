/*
 * Keeps a text document to digits only. Inserted text loses every non-digit character, and
 * replacement text is stripped the same way. After a replacement, the whole text is parsed,
 * rewritten as a number (through the format when one is given) and put back to its previous value
 * if bounds are set and exceeded.
 */
package IHM;

import Lib.MathFct;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Filtre de saisie n'acceptant que des chiffres, avec bornes et format optionnels
 */
public class IntegerFilter extends DocumentFilter {

    /**
     * Both bounds at 0 mean no range check. The no-argument constructor leaves them so, with
     * format null.
     */
    private int min = 0;
    private int max = 0;
    private String format;

    public IntegerFilter(int min_, int max_, String format_) {
        min = min_;
        max = max_;
        format = format_;
    }

    public IntegerFilter() {

    }

    @Override
    public void insertString(FilterBypass fb, int offset, String s, AttributeSet a) throws BadLocationException {

        char[] source = s.toCharArray();
        char[] result = new char[source.length];
        int j = 0;

        for (int i = 0; i < result.length; i++) {
            if (Character.isDigit(source[i])) {
                result[j++] = source[i];
            }
        } // end for
        super.insertString(fb, offset, new String(result, 0, j), a);
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String s, AttributeSet a) throws BadLocationException {

        // Read before the edit so that an out-of-range result can be put back to it.
        int currentVal = getValue(fb);
        char[] source = s == null ? new char[0] : s.toCharArray();
        char[] result = new char[source.length];
        int j = 0;

        for (int i = 0; i < result.length; i++) {
            if (Character.isDigit(source[i])) {
                result[j++] = source[i];
            }
        } // end for
        super.replace(fb, offset, length, new String(result, 0, j), a);
        // Rewrites the full text from its parsed value. Writing through the bypass does not
        // re-enter this filter.
        setValue(fb, getValue(fb));

        // Restaure la valeur de depart si elle est hors des limites
        if (((min != 0) || (max != 0)) && ((getValue(fb) > max) || (getValue(fb) < min))) {
            setValue(fb, currentVal);
        }
    }

    /**
     * Recupere la valeur du composant
     */
    private int getValue(final FilterBypass doc) {
        try {
            return MathFct.atoiAvecSuppressionEspaces(doc.getDocument().getText(0, doc.getDocument().getLength()));
        } catch (BadLocationException ex) {
            return 0;
        }
    }

    /**
     * Positionne la valeur du composant
     */
    private void setValue(FilterBypass doc, int val) {

        try {
            if (format == null) {
                doc.replace(0, doc.getDocument().getLength(),
                        String.valueOf(val),
                        null);
            } else {
                doc.replace(0, doc.getDocument().getLength(),
                        String.format(format, val),
                        null);
            }
        } catch (BadLocationException e) {
        }
    }
}
