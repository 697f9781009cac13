/*
 * Year spin field that routes every value change through setYear, which updates the linked day
 * chooser if one is set, syncs the spinner and fires a "year" property change.
 */
package com.toedter.calendar;

import com.toedter.components.JSpinField;

import java.util.Calendar;

public class JYearChooser extends JSpinField {
    protected JDayChooser dayChooser;
    /**
     * Starts at 0, so the event fired from the constructor reports 0 as the old year.
     */
    protected int previousYear;

    public JYearChooser() {
        setName("JYearChooser");
        Calendar calendar = Calendar.getInstance();

        dayChooser = null;
        setMinimum(calendar.getMinimum(Calendar.YEAR));
        setMaximum(calendar.getMaximum(Calendar.YEAR));

        setValue(calendar.get(Calendar.YEAR));
    }

    public void setYear(int y) {
        super.setValue(y, true, false);
        if (dayChooser != null) {
            dayChooser.setYear(value);
        }
        spinner.setValue(new Integer(value));
        firePropertyChange("year", previousYear, value);
        previousYear = value;
    }

    @Override
    public void setValue(int y) {
        setYear(y);
    }

    public int getYear() {
        return super.getValue();
    }

    public void setDayChooser(JDayChooser dayChooser) {
        this.dayChooser = dayChooser;
    }
}
