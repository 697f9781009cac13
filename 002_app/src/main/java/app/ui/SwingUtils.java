package app.ui;

import Datas.Data;
import Datas.Datas;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.AbstractDocument;
import javax.swing.text.DocumentFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import util.FileUtils;
import app.util.StringUtil;

public  class SwingUtils
{
  /**
   * Couleur gris foncé
   */
  public static Color darkGray = Color.DARK_GRAY;

  public static void fillTree(JTree jt, String rootText, Datas qds)
  {
    DefaultMutableTreeNode root;
    DefaultMutableTreeNode child;
    DefaultMutableTreeNode subChild;
    root = new DefaultMutableTreeNode(rootText);
    // Builds only two levels: each Data, and the entries of its dataSet. A null dataSet gives a
    // leaf.
    for (Data dat : qds)
    {
      child = new DefaultMutableTreeNode(dat);
      root.add(child);
      if (dat.dataSet != null)
      {
        for (Data d : dat.dataSet)
        {
          subChild = new DefaultMutableTreeNode(d);
          child.add(subChild);
        }
      }
    }
    jt.setModel(new DefaultTreeModel(root));
  }


  static boolean isMaximized(JFrame p)
  {
    return ((p.getExtendedState() & Frame.MAXIMIZED_BOTH) == (Frame.MAXIMIZED_BOTH));
  }

  static void setMaximized(JFrame p, boolean maximized)
  {
    if (maximized)
    {
      // Limits the maximized size to the usable screen area, so the undecorated frame does not
      // cover the taskbar.
      p.setMaximizedBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
      p.setExtendedState(p.getExtendedState() | JFrame.MAXIMIZED_BOTH);
    }
    else
    {
      // NORMAL clears every state bit, including ICONIFIED.
      p.setExtendedState(JFrame.NORMAL);
    }
  }

  static void setMinimized(JFrame p, boolean minimized)
  {
    if (minimized)
    {
      // Only the ICONIFIED bit is changed, so a maximized frame stays maximized when restored.
      p.setExtendedState(p.getExtendedState() | Frame.ICONIFIED);
    }
    else
    {
      p.setExtendedState(p.getExtendedState() & ~Frame.ICONIFIED);
    }
  }

  static void toggleMaximized(JFrame p)
  {
    setMaximized(p, !(isMaximized(p)));
  }

  /**
   * Set tab title
   * @param jtp JTabbedPane : The tabbed pane
   * @param jpTab JPanel : The panel contained in a tab 
   * @param s String : The new title
   */
  static void setTabTitle(JTabbedPane jtp, JPanel jpTab, String s)
  {
    // Does nothing when the panel is not a tab of this pane.
    int i = jtp.indexOfComponent(jpTab);
    if (i != -1)
    {
      jtp.setTitleAt(i, s);
    }
  }

  /**
   * Met un Composant en mode attente, en changeant son curseur
   * @param jc Contient le curseur
   */
  public static void setWaitCursor(JComponent jc)
  {
    jc.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  /**
   * Replace le curseur par défaut
   * @param jc Contient le curseur
   */
  public static void setDefaultCursor(JComponent jc)
  {
    jc.setCursor(Cursor.getDefaultCursor());
  }

  static boolean isAllowed(Component jf, String name)
  {
    return MessageDialog.showDialog(jf, name, 3);
  }

  static void fillComboBox(JComboBox cb, String[] sArray)
  {
    fillComboBoxSelected(cb, sArray, null);
  }

  static void fillComboBoxSelected(JComboBox cb, String[] sArray, Object o)
  {
    // An item to select is only applied when the array is non-empty. On a non-editable combo, an
    // item that is not in the list leaves the selection unchanged.
    cb.removeAllItems();
    cb.setModel(new DefaultComboBoxModel(sArray));

    if (o == null)
    {
      if (sArray.length > 0)
      {
        cb.setSelectedItem(cb.getItemAt(0));
      }
    }
    else
    {
      if (sArray.length > 0)
      {
        cb.setSelectedItem(o);
      }
    }
  }


  /**
   * Replit le jCombobox en un jcombobox trié par ordre alphabétique
   * Les éléments ont été vidéé, trié selon le tableau sArray et la premier élément est sélectionné
   * @param cb JComboBox, aura des éléments associée au paramètre sArray
   * @param sArray String[], contient une liste de nom a trié
   */
  static void fillSortedComboBox(JComboBox cb, String[] sArray)
  {
    cb.removeAllItems();
    if (sArray != null && sArray.length > 0)
    {
      // Sorts the caller's array in place, in case-sensitive natural order, so "Zeta" comes before
      // "alpha". A null or empty array just leaves the combo empty.
      Arrays.sort(sArray);
      for (String s : sArray)
      {
        cb.addItem(s);
      }

      if (sArray.length > 0)
      {
        cb.setSelectedItem(cb.getItemAt(0));
      }
    }
  }
  
  static void fillSortedComboBoxSelected(JComboBox cb, String[] sArray, Object o)
  {
    cb.removeAllItems();
    if (sArray != null && sArray.length > 0)
    {
      Arrays.sort(sArray);
      cb.setModel(new DefaultComboBoxModel(sArray));
      if (o == null)
      {
        cb.setSelectedItem(cb.getItemAt(0));
      }
      else
      {
        cb.setSelectedItem(o);
      }
    }
  }

  /**
   * Case-insensitive insertion sort on getLibelle. Every item must be a Data. Each item goes
   * before the first larger one, so items with equal labels keep their input order. Cost is
   * quadratic in the list size.
   */
  static void insertSortedItems(JComboBox cb, List sArray)
  {
    cb.removeAllItems();

    int i = 0;
    int totS = 0;
    boolean isAdded;
    for (Object o : sArray)
    {
      isAdded = false;
      totS = cb.getItemCount();
      for (i = 0; i < totS; i++)
      {        
        if (((Data) cb.getItemAt(i)).getLibelle().compareToIgnoreCase(((Data)
          o).getLibelle()) > 0)
        {
          cb.insertItemAt(o, i);
          isAdded = true;
          break;
        }
      }
      if (!isAdded)
      {
        cb.addItem(o);
      }
    }
  }

  /**
   * Insere proprement du texte dans une liste
   * @param jl JList, contiendra les données de la liste
   * @param o Object, contiendra le texte rajouter
   */
  public static void insertSortedListItem(JList jl, Object o)
  {
    // The list model must be a DefaultListModel holding Strings. The new item goes before the
    // first entry greater than it, ignoring case, and after any equal entries.
    DefaultListModel dlMod = (DefaultListModel)jl.getModel();

    int i = 0;
    int nt = dlMod.getSize();
    boolean isAdded = false;
    for (i = 0; i < nt; i++)
    {
      if (((String)dlMod.get(i)).compareToIgnoreCase(o.toString()) > 0)
      {
        dlMod.add(i, o);
        isAdded = true;
        break;
      }
    }

    if (!isAdded)
    {
      dlMod.addElement(o);
    }
  }

  static void chooseFileInto(Component parent, int nDialogType, JTextField jt)
  {
    // Passes no extensions, so the chosen path is kept without any extension check.
    jt.setText(chooseFile(parent, nDialogType, jt.getText(), null, (String[])null));
  }

  static String chooseFile(Component parent, int nDialogType, String path, String fileType, String... extensions)
  {
    JFileChooser jf = new JFileChooser();
    String res = path;


    // The current path is preselected only when its parent directory exists. An existing directory
    // becomes the start directory, and anything else becomes the proposed file.
    if (StringUtil.isNotEmpty(path) && FileUtils.isDirectory2(FileUtils.getParentDirectory(path)))
    {
      if (new File(path).isDirectory())
      {
        jf.setCurrentDirectory(new File(path));
      }
      else
      {
        jf.setSelectedFile(new File(path));
      }
    }

    int nRet = 0;

    if (fileType != null)
    {
      jf.setFileFilter(new FileNameExtensionFilter(fileType, extensions));
    }

    if (nDialogType == JFileChooser.OPEN_DIALOG)
    {
      nRet = jf.showOpenDialog(parent);
    }
    else
    {
      nRet = jf.showSaveDialog(parent);
    }

    if (nRet == JFileChooser.APPROVE_OPTION)
    {
      res = jf.getSelectedFile().getAbsolutePath();

      // When the chosen name has none of the extensions, ignoring case, the first one is appended.
      // Example: "report" with {"csv"} becomes "report.csv", while "DATA.CSV" is kept. Cancel
      // returns the original path.
      if (extensions != null)
      {
        boolean isOk = false;
        for (String ext : extensions)
        {
          if (res.toUpperCase().endsWith("." + ext.toUpperCase()))
          {
            isOk = true;
            break;
          }
        }

        if (!isOk)
        {
          res += "." + extensions[0];
        }
      }
    }

    return res;
  }
  
  /**
   * Ouvre un sélecteur de dossier
   * @param parent Component, component parent du sélecteur
   * @param currentWorkingDir String, dossier affiché à l'ouverture s'il existe
   * @return le dossier choisi, ou null si annulé
   */
  public static String chooseDirectory(Component parent, String currentWorkingDir)
  {
    JFileChooser jf = new JFileChooser();
    String res = null;

    jf.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

    if (FileUtils.isDirectory2(currentWorkingDir))
    {
      jf.setCurrentDirectory(new File(currentWorkingDir));
    }

    if (jf.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION)
    {
      res = FileUtils.getParentDirectory(jf.getSelectedFile().getAbsolutePath());
    }

    return res;
  }
  
  public static void showInTab(JComponent jc)
  {
    Container cContainer = jc.getParent();
    JPanel jpTabRoot = null;
    JTabbedPane jtp;
    // Climbs through JPanel ancestors only. The outermost one is the tab content when its parent
    // is a JTabbedPane. Focus is requested even when no tab is found.
    while (cContainer != null && cContainer instanceof JPanel)
    {
      jpTabRoot = (JPanel)cContainer;
      cContainer = cContainer.getParent();
    }
    
    if (cContainer != null && jpTabRoot != null && cContainer instanceof JTabbedPane)
    {
      jtp = (JTabbedPane)cContainer;
      if (jtp.getSelectedComponent() != jpTabRoot)
      {
        jtp.setSelectedComponent(jpTabRoot);
      }
    }
    
    jc.requestFocus();
  }
  
  static void setComboModel(JComboBox cb, Object[] list)
  {
    cb.setModel(new DefaultComboBoxModel(list));
  }


  /**
   * Permet d'appliquer un filtre texte a un element de type JTextField
   * @param jtf JTextfield, TextField que filtrera.
   * @param aDocFilter Java.Swing.Text.DocumentFilter, filtre pour caratère attendu
   */
  public static void setTextFilter(JTextField jtf, DocumentFilter aDocFilter)
  {
    ((AbstractDocument)jtf.getDocument()).setDocumentFilter(aDocFilter);
  }

  /**
   * Remplit une liste selon un ensemble de données par une fonction
   * @param jlFields JList, liste qui sera remplit 
   * @param data Datas, contient des données
   * @param bNeedSort boolean, determine si on insere seulement 
   * ou si on les tries aussi
   */
  static void fillList(JList jlFields, Datas data, boolean bNeedSort)
  {
    DefaultListModel dlm = new DefaultListModel();
    jlFields.setModel(dlm);
    for (Data d : data)
    {     
      // Sorted insertion compares column names ignoring case.
      if (bNeedSort)
      {
        insertSortedListItem(jlFields, d.getColumnName());
      }
      else
      {
        dlm.addElement(d.getColumnName());
      }
    }
  }


  static void selectItemIgnoreCase(JComboBox jcbColumns, String toSelect)
  {
    // Items must be Strings. The first item that matches ignoring case is selected. With no match,
    // the selection is unchanged.
    for (int i = 0; i < jcbColumns.getItemCount(); i++)
    {
      if (((String)jcbColumns.getItemAt(i)).toUpperCase().equals(toSelect.toUpperCase()))
      {
        jcbColumns.setSelectedIndex(i);
        break;
      }
    }
  }

}
