package IHM;

import Datas.Data;
import Datas.Datas_2;

import Lib.FileFct;
import Lib.StringFct;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.AbstractDocument;
import javax.swing.text.DocumentFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Static helpers that change live Swing components, so calls belong on the event dispatch thread.
 */
public class IhmFct {

    public static Color dialogBorderColor = Color.DARK_GRAY;

    /**
     * Builds a two-level tree: the root labelled titreRacineArbo, one child per Data, and one
     * grandchild per entry of its datasAttachees. Attachments of attachments are not walked. Nodes
     * show each Data through its toString.
     */
    public static void init(JTree jtree
                            , String titreRacineArbo
                            , Datas_2 arbreDatas) {
        /* Cree l'arbre */
        DefaultMutableTreeNode top = new DefaultMutableTreeNode(titreRacineArbo);

        for (Data data : arbreDatas) {
            /*Ajoute les datas principale */
            DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(data);
            top.add(treeNode);

            /* Ajoute les datas attachees */
            if (data.datasAttachees != null) {
                for (Data dataBranche : data.datasAttachees) {
                    DefaultMutableTreeNode treeNodeSecondaire = new DefaultMutableTreeNode(dataBranche);
                    treeNode.add(treeNodeSecondaire);
                }
            }
        }
        // A new model replaces the whole tree, so a second call does not merge with the previous
        // content.
        jtree.setModel(new DefaultTreeModel(top));
    }

    static void setText(JLabel label, Data data) {
        // A null Data clears the label instead of failing.
        label.setText((data == null ? "" : data.getTxt()));
    }

    public static boolean isMaximized(JFrame jframe) {
        // Both bits must be set. A frame maximized only horizontally or only vertically reports
        // false.
        return (jframe.getExtendedState() & JFrame.MAXIMIZED_BOTH) == JFrame.MAXIMIZED_BOTH;
    }

    public static void setMaximized(JFrame jframe, boolean maximized) {
        if (maximized) {
            /* Optimise la dimension de la fenetre */
            GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
            // The usable area excludes the taskbar and desktop insets, so the maximized frame
            // leaves them visible.
            Rectangle bounds = env.getMaximumWindowBounds();
            // The bounds must be in place before the state change that applies them.
            jframe.setMaximizedBounds(bounds);

            // OR keeps the other state bits, so an iconified frame stays iconified.
            jframe.setExtendedState(jframe.getExtendedState() | JFrame.MAXIMIZED_BOTH);
        } else {
            // NORMAL clears every state bit, including ICONIFIED.
            jframe.setExtendedState(JFrame.NORMAL);
        }
    }

    /**
     * Iconifie la fenetre
     *
     * @param iconifier
     */
    public static void setIconifier(JFrame jFrame, boolean iconifier) {
        // Only the ICONIFIED bit changes, so a maximized frame comes back maximized. Example:
        // MAXIMIZED_BOTH | ICONIFIED is 6 | 1 = 7, and 7 & ~1 gives 6.
        if (iconifier) {
            jFrame.setExtendedState(jFrame.getExtendedState() | JFrame.ICONIFIED);
        } else {
            jFrame.setExtendedState(jFrame.getExtendedState() & ~JFrame.ICONIFIED);
        }
    }

    static void toggleMaximized(JFrame jFrame) {
        setMaximized(jFrame, !isMaximized(jFrame));
    }

    public static void setTabTitle(JTabbedPane tabbedPane, JPanel panel, String title) {
        int tabIndex = tabbedPane.indexOfComponent(panel);

        // A panel that is not a tab of this pane (index -1) is ignored.
        if (tabIndex != -1) {
            tabbedPane.setTitleAt(tabIndex, title);
        }
    }

    /**
     * @param component
     */
    public static void startWaitCursor(JComponent component) {
        component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    /**
     * @param component
     */
    public static void stopWaitCursor(JComponent component) {
        // Restores the default cursor, not whatever was set before startWaitCursor. Calls are not
        // counted, so one stop ends nested starts.
        component.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Affiche un dialogue de confirmation Oui/Non
     */
    public static boolean confirmationDlg(Component parentComponent, String message) {
        // QUESTION_MESSAGE gives Oui/Non buttons. The result is true only for Oui or Enter, and
        // false for Non or Escape.
        return MessageBox.showMessage(parentComponent
                , message
                , JOptionPane.QUESTION_MESSAGE
        );
    }

    /**
     * @param comboBox
     * @param listeItem
     */
    public static void chargeComboBox(JComboBox comboBox, String[] listeItem) {
        chargeComboBox(comboBox, listeItem, null);
    }

    /**
     * @param comboBox
     * @param listeItem
     * @param itemSelectionne
     */
    static void chargeComboBox(JComboBox comboBox, String[] listeItem, Object itemSelectionne) {
        comboBox.removeAllItems();
        comboBox.setModel(new DefaultComboBoxModel<String>(listeItem));

        if (itemSelectionne == null) {
            /* Charge le premier element par defaut */
            if (listeItem.length > 0) {
                comboBox.setSelectedItem(comboBox.getItemAt(0));
            }
        } else {
            /* Charge l'item passé en parametre */
            if (listeItem.length > 0) {
                // On a non-editable combo, an item not in the list leaves the current selection,
                // which is the first element of the new model.
                comboBox.setSelectedItem(itemSelectionne);
            }
        }
    }

    /**
     * @param comboBox
     * @param listeItem
     * @param itemSelectionne
     */
    static void chargeComboBox(JComboBox comboBox, List<Datas_2> listeItem, Datas_2 itemSelectionne) {
        comboBox.removeAllItems();
        // toArray copies the list, so later changes to listeItem do not reach the combo.
        comboBox.setModel(new DefaultComboBoxModel<Datas_2>(listeItem.toArray(new Datas_2[0])));

        if (itemSelectionne == null) {
            /* Charge le premier element par defaut */
            if (listeItem.size() > 0) {
                comboBox.setSelectedItem(comboBox.getItemAt(0));
            }
        } else {
            /* Charge l'item passé en parametre */
            if (listeItem.size() > 0) {
                comboBox.setSelectedItem(itemSelectionne);
            }
        }
    }

    /**
     * @param comboBox
     * @param listeItem
     */
    static void chargeComboBoxTrie(JComboBox comboBox, String[] listeItem) {
        comboBox.removeAllItems();

        if ((listeItem != null) && (listeItem.length > 0)) {
            // Sorts the caller's array in place and case-sensitively, so "Zoe" comes before
            // "adam". The List overload ignores case instead.
            Arrays.sort(listeItem);

            /* Charge le tableau trié */
            for (String str : listeItem) {
                comboBox.addItem(str);
            }

            /* Selectionne la premiere valeur */
            if (listeItem.length > 0) {
                comboBox.setSelectedItem(comboBox.getItemAt(0));
            }
        }
    }

    /**
     * Charge la combobox avec la liste avec l'itemSelectionne
     *
     * @param comboBox
     * @param listeItem
     * @param itemSelectionne
     */
    public static void chargeComboBoxTrie(JComboBox comboBox, String[] listeItem, Object itemSelectionne) {
        comboBox.removeAllItems();

        if ((listeItem != null) && (listeItem.length > 0)) {
            Arrays.sort(listeItem);
            // The model is built on the array just sorted.
            comboBox.setModel(new DefaultComboBoxModel<String>(listeItem));

            if (itemSelectionne == null) {
                /* Charge le premier element par defaut */
                comboBox.setSelectedItem(comboBox.getItemAt(0));
            } else {
                /* Charge l'item passé en parametre */
                comboBox.setSelectedItem(itemSelectionne);
            }
        }
    }

    /**
     * @param comboBox
     * @param liste
     */
    public static void chargeComboBox(JComboBox comboBox, List<Data<?>> liste) {
        comboBox.removeAllItems();

        // Items are added as Data objects and shown through their toString. No selection is
        // forced.
        for (Data elt : liste) {
            comboBox.addItem(elt);
        }
    }

    /**
     * @param comboBox
     * @param liste
     */
    static void chargeComboBoxTrie(JComboBox comboBox, List<Data<?>> liste) {
        comboBox.removeAllItems();

        // Insertion sort by libelle, ignoring case. Each element goes before the first existing
        // one that compares strictly greater, so equal libelles keep input order. Example: "b",
        // "A", "a" gives A, a, b. Cost grows with the square of the list size.
        for (Data elt : liste) {
            /* Ajout trié */
            int size = comboBox.getItemCount();
            boolean inserted = false;

            for (int i = 0; i < size; i++) {
                // Every item already in the combo must be a Data, otherwise the cast throws
                // ClassCastException.
                if (((Data) comboBox.getItemAt(i)).getLibelle().compareToIgnoreCase(elt.getLibelle()) > 0) {
                    comboBox.insertItemAt(elt, i);
                    inserted = true;
                    break;
                }
            }

            if (!inserted) {
                comboBox.addItem(elt);
            }
        }
    }

    /**
     * Ajoute la valeur à la liste dans l'ordre alphabetique
     *
     * @param jList
     * @param value
     */
    public static void addItemListBoxSorted(JList jList, Object value) {
        // Precondition: the model is a DefaultListModel whose elements are all Strings. value is
        // compared through toString and placed before the first strictly greater entry, ignoring
        // case.
        DefaultListModel listModel = (DefaultListModel) jList.getModel();
        int size = listModel.getSize();
        boolean inserted = false;

        for (int i = 0; i < size; i++) {
            if (((String) listModel.get(i)).compareToIgnoreCase(value.toString()) > 0) {
                listModel.add(i, value);
                inserted = true;
                break;
            }
        }

        if (!inserted) {
            listModel.addElement(value);
        }
    }

    /**
     * Affiche un dialogue specifique aux traitement de fichier
     */
    public static void selectCheminFichierDialog(Component parent, int dialogType, JTextField edCheminActuel) {
        // No extensions are passed, so the chosen path is kept as typed. On cancel the field keeps
        // its text.
        edCheminActuel.setText(selectCheminFichierDialog(parent, dialogType, edCheminActuel.getText(), null, (String[]) null));
    }

    /**
     * Affiche un dialogue specifique aux traitement de fichier
     *
     * @param parent
     * @param dialogType
     * @param cheminActuel
     * @param descriptionFiltre
     * @param extensionsFiltre
     */
    public static String selectCheminFichierDialog(Component parent, int dialogType, String cheminActuel, String descriptionFiltre, String... extensionsFiltre) {
        JFileChooser fileChooser = new JFileChooser();
        int retVal;
        // Cancel or close returns cheminActuel unchanged.
        String ret = cheminActuel;

        // Preselection happens only when the parent directory exists. A directory becomes the
        // starting folder. Anything else is preselected as a file name, which may not exist yet,
        // as a save dialog needs.
        if (StringFct.isNotNullOrEmpty(cheminActuel) && FileFct.dirExist(FileFct.extractDir(cheminActuel))) {
            // si c'est un repertoir et pas un fichier
            if (new File(cheminActuel).isDirectory()) {
                fileChooser.setCurrentDirectory(new File(cheminActuel));
            } else {
                fileChooser.setSelectedFile(new File(cheminActuel));
            }
        }

        /* Supporte les filtres sur les fichiers */
        if (descriptionFiltre != null) {
            // Extensions are given without a dot, e.g. "csv", matching the "." + extension built
            // below.
            fileChooser.setFileFilter(new FileNameExtensionFilter(descriptionFiltre, extensionsFiltre));
        }

        /* Affiche le dialogue */
        if (dialogType == JFileChooser.OPEN_DIALOG) {
            retVal = fileChooser.showOpenDialog(parent);
        } else {
            retVal = fileChooser.showSaveDialog(parent);
        }

        /* Traite le retour */
        if (retVal == JFileChooser.APPROVE_OPTION) {
            ret = fileChooser.getSelectedFile().getAbsolutePath();

            // The extension check runs whenever extensions are given, even when descriptionFiltre
            // is null.
            if (extensionsFiltre != null) {
                /* Verifie que le fichier a l'extension, si ce n'était pas des dossiers */
                boolean extensionOK = false;
                for (String extension : extensionsFiltre) {
                    // The comparison ignores case, so "Rapport.CSV" matches "csv". Without a match
                    // the first extension is appended: "rapport" with {"csv", "txt"} becomes
                    // "rapport.csv", and "rapport.doc" becomes "rapport.doc.csv".
                    if (ret.toUpperCase().endsWith("." + extension.toUpperCase())) {
                        extensionOK = true;
                        break;
                    }
                }

                /* Si pas d'extension ou si ce n'était pas le bonne, les ajoute */
                if (!extensionOK) {
                    ret = ret + "." + extensionsFiltre[0];
                }
            }
        }

        return ret;
    }

    /**
     * Ouvre la boite de dialogue de selection de repertoire il s'agit d'un choix de
     * dossier uniquement
     *
     * @param parent
     */
    public static String selectRepertoireDialog(Component parent, String repActuel) {
        JFileChooser fileChooser = new JFileChooser();
        // Stays null on cancel, so callers must check it before use.
        String ret = null;
        /* Permet de selectionner que des repertoires */
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        // A missing repActuel leaves the chooser on its default folder.
        if (FileFct.dirExist(repActuel)) {
            fileChooser.setCurrentDirectory(new File(repActuel));
        }

        int retVal = fileChooser.showOpenDialog(parent);

        if (retVal == JFileChooser.APPROVE_OPTION) {
            ret = FileFct.extractDir(fileChooser.getSelectedFile().getAbsolutePath());
        }

        return ret;
    }

    /**
     * Mets le focus au composant, le parent passe au premier plan si necessaire
     *
     * @param composant
     */
    public static void setFocus(JComponent composant) {
        // Climbs through nested JPanels and keeps the outermost one. If that panel sits directly
        // in a JTabbedPane (TabbedPane included), its tab is selected first, because a component
        // on a hidden tab is not showing and cannot take focus.
        Container parent = composant.getParent();
        JPanel jPanel = null;

        // remonte tant que le parent est un jpanel
        if (parent != null) {
            // Stops at the first ancestor that is not a JPanel, or at null above the top.
            while ((parent instanceof JPanel) == true) {
                jPanel = (JPanel) parent;
                parent = parent.getParent();
            }
        }
        // si le composant fait partie d'un tabbedPane
        if (parent != null && jPanel != null && (parent instanceof javax.swing.JTabbedPane)) {
            JTabbedPane tabbedPane = (javax.swing.JTabbedPane) parent;

            // si ce n'etait pas deja le premier
            if (tabbedPane.getSelectedComponent() != jPanel) {
                tabbedPane.setSelectedComponent(jPanel);
            }
        }

        // on retourne a la source
        composant.requestFocus();
    }

    /**
     * @param comboBox
     * @param hashMap
     */
    static void chargeComboBox(JComboBox comboBox, HashMap hashMap) {
        // Only the values are shown, never the keys. Their order follows HashMap iteration, which
        // is not defined.
        Object[] tabObj = hashMap.values().toArray();

        // charge les combo box
        comboBox.setModel(new DefaultComboBoxModel<Object>(tabObj));
    }

    /**
     * @param comboBox
     * @param values
     */
    public static void chargeComboBox(JComboBox comboBox, Object[] values) {
        comboBox.setModel(new DefaultComboBoxModel<Object>(values));
    }

    public static void setDocumentFilter(JTextField jTextField, DocumentFilter documentFilter) {
        // Precondition: the field's document is an AbstractDocument, as the default JTextField
        // document is. Any previous filter is replaced.
        AbstractDocument doc = (AbstractDocument) jTextField.getDocument();
        doc.setDocumentFilter(documentFilter);
    }

    /**
     * Charge la list box avec la liste des Datas
     *
     * @param jList
     * @param datas
     */
    public static void chargeListeBox(JList jList, Datas_2 datas, boolean sorted) {
        /* Initilise le model */
        javax.swing.DefaultListModel listModel = new javax.swing.DefaultListModel();
        // The model must be installed before the loop, because the sorted path reads jList's
        // current model.
        jList.setModel(listModel);

        /* Ajout les Donnees dans la liste */
        for (Data data : datas) {
            if (sorted) {
                // Only data.nom() is stored, not the Data. With sorted, these names must be
                // Strings, since existing entries are cast.
                addItemListBoxSorted(jList, data.nom());
            } else {
                listModel.addElement(data.nom());
            }
        }
    }

    /**
     * Selectionne l'element dans la combobox, non sensible a la casse
     */
    public static void selectItemNotCaseSensitive(JComboBox comboBox, String item) {
        for (int i = 0; i < comboBox.getItemCount(); i++) {
            // Every item must be a String and item must not be null. The first match wins, and no
            // match leaves the selection as it was.
            if (((String) comboBox.getItemAt(i)).toUpperCase().equals(item.toUpperCase())) {
                comboBox.setSelectedIndex(i);
                break;
            }
        }
    }
}
