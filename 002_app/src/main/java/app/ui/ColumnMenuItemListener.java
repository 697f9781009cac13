package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JCheckBoxMenuItem;

class ColumnMenuItemListener implements ActionListener {
    final CampaignPanel owner;

    ColumnMenuItemListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        String columns = this.owner.getColumnsList();
        if(event.getSource() instanceof JCheckBoxMenuItem) {
            JCheckBoxMenuItem item = (JCheckBoxMenuItem)event.getSource();
            String columnName;
            if(item.isSelected()) {
                if(!hasColumn(columns, item.getName())) {
                    // Insert before the selected column, or at the front
                    if(this.owner.selectedRow != -1) {
                        columnName = this.owner.reportTable.getColumnName(this.owner.selectedRow);
                        // List "A,B" with B selected and C checked becomes "A,C,B".
                        columns = columns.replaceAll("(?<![^,])" + Pattern.quote(columnName) + "(?![^,])",
                                Matcher.quoteReplacement(item.getName() + "," + columnName));
                    } else {
                        columns = item.getName() + "," + columns;
                    }
                }
            } else if(hasColumn(columns, item.getName())) {
                // "C," removes a first or middle entry and ",C" a last one; a lone "C" matches
                // neither and stays.
                columns = columns.replaceAll("(?<![^,])" + Pattern.quote(item.getName()) + ",", "");
                columns = columns.replaceAll("," + Pattern.quote(item.getName()) + "(?![^,])", "");
            }

            // An unchanged list, such as from re-checking a present column, stores nothing.
            if(!columns.equals(this.owner.getColumnsList())) {
                this.owner.campaign.statsFieldsList.set(columns);
                this.owner.applyColumns();
            }
        }

    }

    private static boolean hasColumn(String columns, String name) {
        return Arrays.asList(columns.split(",")).contains(name);
    }
}
