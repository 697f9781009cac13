/*
 * Takes over a keystroke binding on a Swing component. The constructor finds which action key the
 * keystroke already maps to in any of the component's input maps; if there is none, it puts the
 * given key into the map for the given condition. It then remembers the action that key points to
 * and puts itself in that slot of the action map. Subclasses supply actionPerformed and can pass
 * events on to the displaced action through forwardEvent. The Action property methods store
 * nothing.
 */
package app.util;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public abstract class KeyBoundAction implements Action
{
    private Action target;
    private JComponent component;
    private Object actionKey;
    private boolean enabled = true;

    public KeyBoundAction(JComponent comp, KeyStroke keyStroke, String actionKey, int condition)
    {
        this.component = comp;
        Object ak = findActionKey(comp, keyStroke);

        if ( ak == null )
        {
            InputMap inputMap = comp.getInputMap(condition);
            inputMap.put(keyStroke, actionKey);
            bindAction(actionKey);
        }
        else
        {
            bindAction(ak);
        }

    }

    private Object findActionKey(JComponent comp, KeyStroke keyStroke)
    {
        // Relies on WHEN_FOCUSED, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT and WHEN_IN_FOCUSED_WINDOW
        // being consecutive ints; the first map that binds the keystroke wins.
        for (int condition = JComponent.WHEN_FOCUSED; condition <= JComponent.WHEN_IN_FOCUSED_WINDOW; condition++)
        {
            InputMap inputMap = comp.getInputMap(condition);
            if (inputMap != null)
            {
                Object actionKey = inputMap.get(keyStroke);
                if (actionKey != null)
                    return actionKey;
            }
        }
        return null;
    }

    private void bindAction(Object actionKey)
    {
        this.actionKey = actionKey;
        // target has to be read before register() overwrites the entry, otherwise forwardEvent
        // would call this object itself.
        target = component.getActionMap().get(this.actionKey);
        register();
    }

    public void forwardEvent(ActionEvent e)
    {
        // When no action was registered under the key, target is null and the event is dropped.
        if (target != null)
            target.actionPerformed(e);
    }

    public void register()
    {
        component.getActionMap().put(actionKey, this);
    }

    @Override
    public boolean isEnabled()
    {
        return enabled;
    }

    @Override
    public Object getValue(String s)
    {
        return null;
    }

    @Override
    public void putValue(String s, Object o)
    {
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener)
    {
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener)
    {
    }
}
