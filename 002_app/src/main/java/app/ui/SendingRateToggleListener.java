/*
 * Passes each action event from the sending-rate check box to onSendingRateToggled of the
 * MessageSender given at construction.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SendingRateToggleListener implements ActionListener
{

    final MessageSender sender;

    SendingRateToggleListener(MessageSender messagesender)
    {
        sender = messagesender;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        sender.onSendingRateToggled(actionevent);
    }
}
