package IHM;

import Langues.Trd;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

public class MessageBox extends DlgEditDatas
{
    /**
     * Indique si la boite de message est affichee avec un cadre, ce qui change le placement du texte et des boutons
     */
    public static boolean avecFrame = false;
    private String message;

    private MessageBox(Component owner, String message_, int typeMessage) {
        // Walks up to the enclosing Frame or Dialog, so the box is owned by a window rather than
        // by a nested component.
        super(getWindowForComponent(owner));

        String txtOK = null;
        String txtCancel = null;

        // Only QUESTION_MESSAGE creates a Cancel button. Every other type, including unknown ones,
        // gets only OK.
        switch (typeMessage) {
                case JOptionPane.ERROR_MESSAGE:
                    this.setTitle(Trd.getStrApp("Erreur"));
                    txtOK = "OK";
                    break;

                case JOptionPane.INFORMATION_MESSAGE:
                    this.setTitle(Trd.getStrApp("Information"));
                    txtOK = "OK";
                    break;

                case JOptionPane.QUESTION_MESSAGE:
                    this.setTitle(Trd.getStrApp("Information"));
                    txtOK = "Oui";
                    txtCancel = Trd.getStrApp("Non");
                    break;

                default:
                    break;
        }
        // affiche le message du mieux possible
        message = message_;

        // Enter maps to OK and Escape to Cancel for every type, so Escape closes even a
        // single-button box with false.
        initTouchesEnterCancel();

        //Cree les boutons
        bpOK = new BpRollover();
        bpOK.setText(Trd.getStrApp(txtOK));
        bpOK.setFont(new java.awt.Font("Tahoma", 1, 11));
        bpOK.setRacineNomRessource("btn");
        bpOK.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public void mousePressed(java.awt.event.MouseEvent evt) {
                bpOKMousePressed();
            }
        });

        //Cree le bouton d'annulation
        if (txtCancel != null) {
            bpCancel = new BpRollover();
            bpCancel.setText(txtCancel);
            bpCancel.setFont(new java.awt.Font("Tahoma", 1, 11));
            bpCancel.setRacineNomRessource("btn");
            bpCancel.addMouseListener(new java.awt.event.MouseAdapter() {

                @Override
                public void mousePressed(java.awt.event.MouseEvent evt) {
                    bpCancelMousePressed();
                }
            });
        }

        int posXLabel = 15;

        // Calcul la taille c'est un cas particulier que je ne sais pas geré autrement
        javax.swing.text.View v = javax.swing.plaf.basic.BasicHTML.createHTMLView(new JLabel(), message);
        JLabel label = new JLabel(message);
        label.setHorizontalAlignment(JLabel.CENTER);// center

        //*** Fait la taille du dialogue en fonction de la taille du text affiché au minimum de 200 **
        int labelHeight = (int) v.getPreferredSpan(View.Y_AXIS); // hauteur zone affichage
        // Example: a message 120 wide and 16 high gives a 200 x 121 box. The 30 is a 15-pixel
        // margin on each side, and 200 is the minimum width.
        int dlgWidth1 = Math.max((int) v.getPreferredSpan(View.X_AXIS) + (posXLabel * 2), 200); //  largeur ecran
        int dlgHeight1 = labelHeight + 105; // ajoute la place pour le titre et les boutons

        //Place le label affichant le text
        label.setBounds(0, (avecFrame ? 0x14 : 45), dlgWidth1, labelHeight);

        add(label);

        //Fixe la dimension du dialogue
        this.setSize(dlgWidth1, dlgHeight1);
        // Comes after setSize so the centring uses the final size.
        this.setLocationRelativeTo(this.getParent());

        int bpWidth = 80;

        // Place les boutons en bas du dialogue
        if (bpCancel == null) {
            bpOK.setBounds((dlgWidth1 - bpWidth) / 2, dlgHeight1 - ((avecFrame ? 70 : 45)), bpWidth, 25);
            add(bpOK);
        } else {
            // Two buttons are right-aligned: OK spans width-185 to width-105 and Cancel width-95
            // to width-15, leaving a 10-pixel gap and a 15-pixel margin.
            bpOK.setBounds(dlgWidth1 - 185, dlgHeight1 - ((avecFrame ? 70 : 45)), bpWidth, 25);
            bpCancel.setBounds(dlgWidth1 - 95, dlgHeight1 - ((avecFrame ? 70 : 45)), bpWidth, 25);
            add(bpOK);
            add(bpCancel);
        }
    }

    /**
     * Appel le dialogue
     *
     * @return Vrai si OK, faux si Cancel
     */
    public boolean execute() {
        setVisible(true);
        // The result is read once setVisible returns.
        return getModalResult();
    }

    /**
     * Initilise les touches associees au OK ou Cancel
     */
    private void initTouchesEnterCancel() {
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "Enter");
        getRootPane().getActionMap().put("Enter", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                bpOKMousePressed();
            }
        });

        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Cancel");
        getRootPane().getActionMap().put("Cancel", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                bpCancelMousePressed();
            }
        });

    }

    private void bpOKMousePressed() {
        closeDialog(true);
    }

    private void bpCancelMousePressed() {
        closeDialog(false);
    }

    /*
     * Retourne la fenetre (Frame ou Dialog) contenant le composant
     */
    static Window getWindowForComponent(Component parentComponent) throws HeadlessException {
        // A null owner falls back to JOptionPane's shared root frame, which throws
        // HeadlessException without a display.
        if (parentComponent == null) {
            return JOptionPane.getRootFrame();
        }
        // Windows that are neither Frame nor Dialog, such as JWindow, are passed over and the walk
        // goes on to their parent.
        if (parentComponent instanceof Frame || parentComponent instanceof Dialog) {
            return (Window) parentComponent;
        }
        return getWindowForComponent(parentComponent.getParent());
    }

    /**
     * Affiche un message similaire JOptionPanel
     *
     * @param owner
     * @param message
     * @param typeMessageJOptionPane : JOptionPane.ERROR_MESSAGE
     * @return
     */
    public static boolean showMessage(Component owner, String message, int typeMessageJOptionPane) {
        // A new box is built for each call; nothing is kept between messages.
        MessageBox msgBox = new MessageBox(owner, message, typeMessageJOptionPane);
        return msgBox.execute();
    }

    /**
     * Affiche un message d'information similaire JOptionPanel
     *
     * @param owner
     * @param message
     * @return
     */
    public static boolean showMessage(Component owner, String message) {
        return showMessage(owner, message, JOptionPane.INFORMATION_MESSAGE);
    }
}
