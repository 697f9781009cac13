/*
 * Document filter that lets only digits into a text field. On replace, it also rewrites the whole
 * text as the parsed number, optionally formatted, and keeps it within a min..max range. Inserts
 * only drop non-digits. A replace first records the parsed value, applies the digit-only edit,
 * writes the new value back, and restores the recorded value if the new one falls outside the
 * range.
 */
package app.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import app.util.IntUtils;

public class NumericDocumentFilter extends DocumentFilter {
     /**
      * Both bounds at zero, as with the no-argument constructor, turn the range check off.
      */
     private int minValue = 0, maxValue = 0;
     /**
      * Optional String.format pattern for the rewritten number; when it is null, plain digits are
      * written.
      */
     private String format;

     public NumericDocumentFilter(int minValue, int maxValue, String pFormat) {
          super();
          this.minValue = minValue;
          this.maxValue = maxValue;
          this.format = pFormat;
     }

     public NumericDocumentFilter() {
          super();
     }

     @Override
     public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
          char[] source = string.toCharArray();
          char[] result = new char[source.length];
          int j = 0;
          // Digits are copied left into result and j counts them, so "1a2" inserts "12", and a
          // string with no digits inserts an empty string.
          for (int i = 0; i < result.length; i++) {
               if (Character.isDigit(source[i])) {
                    result[j++] = source[i];
               }
          }
          super.insertString(fb, offset, new String(result, 0, j), attr);
     }

     @Override
     public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
          // The value before the edit is kept so an out-of-range result can be rolled back.
          int valOrigine = getValue(fb);

          char[] source = text.toCharArray();
          char[] result = new char[source.length];
          int j = 0;
          for (int i = 0; i < result.length; i++) {
               if (Character.isDigit(source[i])) {
                    result[j++] = source[i];
               }
          }
          super.replace(fb, offset, length, new String(result, 0, j), attrs);

          // The parsed value is written back through the bypass, so this filter is not entered
          // again; e.g. with format %03d a value of 7 becomes "007".
          setValue(fb, getValue(fb));

          // a range of 0..0 means no limit; otherwise restore the previous value when out of range
          if (minValue == 0 && maxValue == 0) {

          } else {
               // With range 1..12, typing a 5 after "1" parses to 15, which is above 12, so 1 is
               // written back.
               if (getValue(fb) > maxValue || getValue(fb) < minValue) {
                    setValue(fb, valOrigine);
               }
          }

     }

     /**
      * Parses the full document text, and a BadLocationException yields 0.
      */
     private int getValue(FilterBypass fb) {
          try {
               return IntUtils.parseLeadingInt(fb.getDocument().getText(0, fb.getDocument().getLength()));
          } catch (BadLocationException badLocationException) {
          }
          return 0;
     }

     private void setValue(FilterBypass fb, int pVal) {
          try {
               // Both branches replace the entire text, from offset 0 to the current length.
               if (this.format == null) {
                    fb.replace(0, fb.getDocument().getLength(), String.valueOf(pVal), null);
               } else {
                    fb.replace(0, fb.getDocument().getLength(), String.format(this.format, pVal), null);
               }
          } catch (BadLocationException badLocationException) {
          }

     }
}
