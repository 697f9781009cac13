package app.ui;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.text.Text;

class TextNodeAttacher implements ChangeListener {
    final CampaignPanel owner;
    final Text text;

    TextNodeAttacher(CampaignPanel owner, Text text) {
        this.owner = owner;
        this.text = text;
    }

    /**
     * The new parent must be a Group, or the cast fails; a null parent fails at getChildren.
     */
    public void addTextNode(ObservableValue observable, Parent oldParent, Parent newParent) {
        ((Group)newParent).getChildren().add(this.text);
    }

    public void changed(ObservableValue observable, Object oldValue, Object newValue) {
        this.addTextNode(observable, (Parent)oldValue, (Parent)newValue);
    }
}
