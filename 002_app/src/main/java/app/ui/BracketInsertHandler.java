package app.ui;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;

class BracketInsertHandler implements EventHandler {
    final CampaignPanel owner;
    final String label;
    final String bracketedText;

    BracketInsertHandler(CampaignPanel owner, String label) {
        this.owner = owner;
        this.label = label;
        // Built once; label "Name" inserts "[Name]" at the caret.
        this.bracketedText = "[" + this.label + "]";
    }

    /**
     * Nothing is inserted before the editor controller exists.
     */
    public void insertBracketed(ActionEvent event) { if(this.owner.smsTextArea != null) { this.owner.smsTextArea.insertText(this.owner.smsTextArea.getCaretPosition(), this.bracketedText); } }

    public void handle(Event event) {
        this.insertBracketed((ActionEvent)event);
    }
}
