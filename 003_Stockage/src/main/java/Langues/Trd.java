package Langues;

import Datas.Data;
import Datas.Datas_2;

import Lib.StringFct;

import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import syslog.LoggerAppli;

/**
 * Static fields initialise in order: the FR and EN entries of listTrd are built first, then
 * trdDesktop as a separate French instance not taken from the map.
 */
public class Trd {
  private static HashMap<String, Trd> listTrd = getListTrd();

  private ResourceBundle rc;
  private Locale locale;
  String langue;

  private static Trd trdDesktop = new Trd("fr");

  // accourci pour generer un message
  public static String getStrAppFormat (String format, Object ... params)
  {
    return trdDesktop.getStrFormat(format, params);
  }

  /**
   * Get a translation object. Used to translate localizable string at runtime
   *
   * @param langue_
   */
  private Trd(String langue_) {

    // The code is lowercased first; "en" and "uk" both give en_US and everything else falls back
    // to fr_FR. A null code throws NullPointerException.
    langue = langue_.toLowerCase();
    switch (langue) {
      case "en":
        locale = new Locale("en", "US");
        break;
      case "uk":
        locale = new Locale("en", "US");
        break;
      default:
        locale = new Locale("fr", "FR");
        break;
    }

    rc = ResourceBundle.getBundle("Langues.Traduction", locale);
  }

  /**
   * Only FR and EN are in listTrd, so any other code, "uk" included, ends up French here.
   */
  public static void initLangueDesktopApp(String langueStr) {
    trdDesktop = getTrd(langueStr);
    if (trdDesktop == null) {
      // language requested not found. Default (optionals) : FR
      trdDesktop = getTrd("fr");
    }
    
    setLangueDesktopApp(true);
  }
  
  private static void setLangueDesktopApp(boolean swingDesktopApp) {
    // Changes the JVM-wide default locale, which affects all later locale-sensitive formatting.
    Locale.setDefault(trdDesktop.locale());
    
    if (swingDesktopApp)
    {
      // in case used in a swing application set the traduction for JOptionPane (set yes/no for confirm dialog) 
      JOptionPane.setDefaultLocale(trdDesktop.locale());
      try
      {
        // Installing the current look and feel again reloads its defaults under the new locale.
        UIManager.setLookAndFeel(UIManager.getLookAndFeel());
      }
      catch (UnsupportedLookAndFeelException ex)
      {
        LoggerAppli.log(ex);
      }
    }
  }

  @Deprecated
  public static String getString(String key) {
    return getStrApp(key);
  }
  
  /**
   * fetches a traduction for a given key
   *
   * @param key
   * @return traduction or key if not found
   */
  public static String getStrApp(String key) {
    // An empty key skips the lookup and is returned as is; a null key throws NullPointerException
    // at key.equals.
    String ret = null;
    try {
      if (!key.equals("")) {
        ret = trdDesktop.getStr(key);
      }

      if ((ret == null) || (ret.equals(""))) {
        // translation is null or empty
        ret = key;
      }
    } catch (MissingResourceException ex) {
      // A translation doesn't exist for this key
      ret = key;
    }
    return (ret);
  }

    /**
     * Same rules as getStrApp, but on this instance's bundle instead of trdDesktop.
     */
    public String getStr(String key) {
    String ret = null;
    try {
      if (!key.equals("")) {
        ret = rc.getString(key);
      }

      if ((ret == null) || (ret.equals(""))) {
        // translation is null or empty
        ret = key;
      }
    } catch (MissingResourceException ex) {
      // A translation doesn't exist for this key
      ret = key;
    }
    return (ret);
  }
    
  /**
   * for a JDialog do the translation by calling the method with
   * jDialog.getContentPane()
   *
   * @param jDialog
   */
  public static void traductionDesktopApp(JDialog jDialog) {
    traductionDesktopApp(jDialog.getContentPane());
  }
  
  /**
   * translates the label of every data
   *
   * @param datas
   */
  public static void traductionDesktopApp(Datas_2 datas) {
    for (Data data : datas) {
      // The label is overwritten in place; the original key is not kept.
      data.setLibelle(getStrApp(data.getLibelle()));
    }
  }

  /**
   * for a JFrame do the translation by calling the method with
   * jFrame.getContentPane()
   *
   * @param jFrame
   */
  public static void traductionDesktopApp(JFrame jFrame) {
    traductionDesktopApp(jFrame.getContentPane());
  }

  /**
   * recursively traverses all the panel to apply the translation on
   * components
   *
   * @param container a Panel of the JFrameEtendu
   */
  private static void traductionDesktopApp(Container container) {
    // Only JPanel and JTabbedPane are descended into. A JTabbedPane's child components are
    // translated, its tab titles are not.
    for (Component component : container.getComponents()) {
      if (component instanceof JPanel) {
        traductionDesktopApp((JPanel) component);
      } else if (component instanceof JTabbedPane) {
        traductionDesktopApp((JTabbedPane) component);
      } else if (component instanceof JLabel) {
        JLabel jLabel = (JLabel) component;
        jLabel.setText(getStrApp(jLabel.getText()));
        if (StringFct.isNotNullOrEmpty(jLabel.getToolTipText()))
            jLabel.setToolTipText(getStrApp(jLabel.getToolTipText()));
      } else if (component instanceof AbstractButton) {
        AbstractButton composant = (AbstractButton) component;
        composant.setText(getStrApp(composant.getText()));
      }
    }
  }
  
  // storage container for all the "languages"
  private static HashMap<String, Trd> getListTrd()
  {
    HashMap<String, Trd> retListTrd = new HashMap<>();
    
    // Keys are upper case; getTrd upper-cases its argument to match.
    retListTrd.put("FR", new Trd("FR"));
    retListTrd.put("EN", new Trd("EN"));
    
    return retListTrd;
  }
  
  /**
   * friendly method to get a traduction object
   * @param langue 
   * @return a traduction object
   */
  public static Trd getTrd(String langue)
  {
    return listTrd.get(langue.toUpperCase());
  }

  public Locale locale() {
    return locale;
  }

  public String langue() {
    return langue;
  }

  public static Trd trdDesktopApp()
  {
    return trdDesktop;
  }
  
  // accourci pour generer un message
  private String getStrFormat (String format, Object[] params)
  {
    // The format is first looked up as a key, then filled; with no entry the key itself is used as
    // the format.
    return String.format(getStr(format), params);
  }
  
  // format de date en fonction de la langue
  /**
   * @return format date 
   */
  public String dateTimeFormat()
  {
    // The pattern is a translation key, so each bundle can give its own; without an entry this
    // French pattern is returned.
    return getStr("dd/MM/yyyy HH:mm");
  }
  
  /**
   * 
   * @return format date Javascript
   */
  public String dateTimeFormatJS()
  {
    return getStr("DD/MM/YYYY HH:mm");
  }
}
