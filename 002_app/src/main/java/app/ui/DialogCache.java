/*
 * Builds the DataDialog editors used by the campaign panel and keeps the titles of its recipient
 * tabs showing record counts. A tab's count comes from an in-memory source when the owner has one
 * loaded, and otherwise from a count query through SGBD; a failed query is logged and the title
 * keeps its previous text. The red list, bounce, structure field and excluded domain dialogs are
 * built on first request and then reused by this instance, while the folder and campaign dialogs
 * sit in static fields shared by every instance. Contact list, recipient list and filter dialogs
 * are rebuilt on every call, the field keeping only the latest one, and the detail dialog is not
 * kept at all.
 */
package app.ui;

import Datas.Campagne;
import Datas.Data;
import Datas.Datas_2;
import Datas.DatasTableModel;
import Datas.DatasTableSGBD;
import Datas.Destinataire;
import Datas.DetailStatCampagne;
import Datas.DetailStructureTable;
import Datas.DomaineExclu;
import Datas.Dossier;
import Datas.FiltreDestinataire;
import Datas.FiltreImport;
import Datas.HardBounce;
import Datas.HashMapM4U;
import Datas.ListeContacts;
import Datas.ListeRouge;
import Datas.ParamsAppliM4UClient;

import IHM.ActionBar;
import IHM.DataGrid;
import IHM.IhmFct;

import Stockage.SGBD;

import Langues.Trd;

import syslog.LoggerAppli;

import java.awt.Window;
import java.sql.SQLException;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public  class DialogCache
{
  CampaignPanel owner;
  int pendingIndex = -1;

  private DataDialog redListCache;
  private DataDialog hardBounceCache;
  private DataDialog structureFieldCache;
  private DataDialog excludedDomainCache;
  private static DataDialog filteredDestinataireCache;
  private static DataDialog filteredImportCache;
  private static DataDialog destinataireListCache;
  private static DataDialog campaignCache;
  private static DataDialog folderCache;
  private DataDialog contactListCache;

  public DialogCache(CampaignPanel owner)
  {
    this.owner = owner;
  }

  /**
   * The count is 0 when no message is being edited or the owner has no recipient source; otherwise
   * it is the source's record count, giving a title such as label (12).
   */
  void refreshDestinataireTab()
  {
    int i = 0;
    if (ParamsAppliM4UClient.messageEnCoursStatic != null)
    {
      i = owner.getRecipientsSource() == null ? 0 : owner.getRecipientsSource().getRecordCount();
    }
    String ss = Trd.getStrApp("Destinataires") + " (" + String.valueOf(i) + ")";
    IhmFct.setTabTitle(owner.getRecipientTabs(), owner.getRecipientsTabPanel(), ss);
  }

  /**
   * Appends the count in parentheses, so label and 3 give the title "label (3)".
   */
  void setTabTitleWithCount(JTabbedPane jtp, JPanel jpTab, String s, int i)
  {
    IhmFct.setTabTitle(jtp, jpTab, s + " (" + String.valueOf(i) + ")");
  }

  /**
   * A null table shows (0) rather than failing.
   */
  void setTabTitleWithSgbdCount(JTabbedPane jtp, JPanel jpTab, String s, DatasTableSGBD o)
  {
    IhmFct.setTabTitle(jtp, jpTab, s + " (" + (o == null ? "0" : String.valueOf(o.getRecordCount())) + ")");
  }

  void setTabTitleWithTableCount(JTabbedPane jtp, JPanel jpTab, String s, DataGrid jtSms)
  {
    // A null grid or model shows (0); otherwise the model must be a DatasTableModel, since it is
    // cast to reach the record count.
    IhmFct.setTabTitle(jtp, jpTab, s + " (" + ((jtSms == null || jtSms.getModel() == null) ? "0" : String.valueOf(((DatasTableModel)jtSms.getModel()).getDatasTable().getRecordCount())) + ")");
  }

  /**
   * Folder red list tab: with no loaded folder source it counts ListeRouge rows of the current
   * message's folder, using folder 0 when no message is open; e.g. folder 7 gives the filter
   * [IdDossier]=7. The label is suffixed with a dash and the current user's login.
   */
  void refreshRedListTab(SGBD sgbd)
  {
    if (owner.getFolderBlacklistSource() == null)
    {
      try
      {
        int i = ParamsAppliM4UClient.messageEnCoursStatic == null ? 0 : ParamsAppliM4UClient.messageEnCoursStatic.idDossier.get();
        
        setTabTitleWithCount(owner.getRecipientTabs(), 
                             owner.getFolderBlacklistTabPanel(),
                             Trd.getStrApp("ListeRouge") + "-" + ParamsAppliM4UClient.getCurrentUserLogin(),
                             sgbd.countSQLFiltre("ListeRouge", String.format("[IdDossier]=%d", i)));
      }
      catch (SQLException ex)
      {
        // The title keeps its previous text when the count query fails.
        LoggerAppli.log(ex);
      }
    }
    else
    {
      setTabTitleWithSgbdCount(owner.getRecipientTabs(), owner.getFolderBlacklistTabPanel(), Trd.getStrApp("ListeRouge") + "-" + ParamsAppliM4UClient.getCurrentUserLogin(), owner.getFolderBlacklistSource());
    }
  }

  void refreshRedListTableTab( DataGrid jtSms)
  {
    setTabTitleWithTableCount(owner.getRecipientTabs(), owner.getGlobalBlacklistTabPanel(), Trd.getStrApp("ListeRouge"), jtSms);
  }

  /**
   * Global red list tab: without a loaded table it counts the ListeRouge rows stored under folder
   * 0.
   */
  void refreshRedListSgbdTab(DatasTableSGBD jSgbdTable, SGBD sgbd)
  {
    if (jSgbdTable == null)
    {
      try
      {
        setTabTitleWithCount(owner.getRecipientTabs(), owner.getGlobalBlacklistTabPanel(), Trd.getStrApp("ListeRouge"), sgbd.countSQLFiltre("ListeRouge", "[IdDossier]=0"));
      }
      catch (SQLException ex)
      {
        LoggerAppli.log(ex);
      }
    }
    else
    {
      setTabTitleWithSgbdCount(owner.getRecipientTabs(), owner.getGlobalBlacklistTabPanel(), Trd.getStrApp("ListeRouge"), jSgbdTable);
    }
  }

  void refreshDomainesExclusTab()
  {
    setTabTitleWithSgbdCount(owner.getRecipientTabs(), owner.getDomainTabPanel(), Trd.getStrApp("DomainesExclus"), owner.getExcludedDomainsSource());
  }

  /**
   * NPAI tab: without a loaded bounce source it counts every HardBounces row, with no folder
   * filter.
   */
  void refreshNpaiTab(SGBD sgbd)
  {
    if (owner.getBouncesSource()== null)
    {
      try
      {
        setTabTitleWithCount(owner.getRecipientTabs(), owner.getNpaiTabPanel(), Trd.getStrApp("NPAI"), sgbd.countSQL("HardBounces"));
      }
      catch (SQLException ex)
      {
        LoggerAppli.log(ex);
      }
    }
    else
    {
      setTabTitleWithSgbdCount(owner.getRecipientTabs(), owner.getNpaiTabPanel(), Trd.getStrApp("NPAI"), owner.getBouncesSource());
    }
  }

  /**
   * Built once per instance: later calls return the first dialog even when sgbd or nIdFolder
   * differ. It shows email, mobile phone and date-time columns.
   */
  DataDialog getRedListDialog(SGBD sgbd, int nIdFolder)
  {
    if (redListCache == null)
    {
      ListeRouge liRed = new ListeRouge(sgbd, nIdFolder);
      redListCache = new DataDialog(owner, sgbd);
      redListCache.addData(liRed.email, liRed.telephoneMobile, liRed.dateHeure);
    }

    return redListCache;
  }

  /**
   * Lazily built like the red list dialog, with email and status columns.
   */
  DataDialog getHardBounceDialog()
  {
    if (hardBounceCache == null)
    {
      HardBounce dest = new HardBounce();
      hardBounceCache = new DataDialog(owner);
      hardBounceCache.addData(dest.email, dest.status);
    }

    return hardBounceCache;
  }

  DataDialog getStructureFieldDialog()
  {
    if (structureFieldCache == null)
    {
      DetailStructureTable descriptor = new DetailStructureTable();

      // Field types are shown through the SQL data type lookup.
      descriptor.type.setHashMapLookup(HashMapM4U.listeDataTypeSQL);
      structureFieldCache = new DataDialog(owner);
      structureFieldCache.addData(descriptor.nomChamp, descriptor.type, descriptor.taille, descriptor.obligatoire);
    }

    return structureFieldCache;
  }

  DataDialog getExcludedDomainDialog()
  {
    if (excludedDomainCache == null)
    {
      DomaineExclu eDom = new DomaineExclu();
      excludedDomainCache = new DataDialog(owner);
      excludedDomainCache.addData(new Data[]
      {
        eDom.domaine
      });
    }

    return excludedDomainCache;
  }
  
  /**
   * Unlike the other instance getters, this rebuilds the dialog on each call for the given folder;
   * the field only holds the latest one.
   */
  DataDialog getContactListDialog(SGBD sgbd, int nIdFolder)
  {
    ListeContacts cList = new ListeContacts(nIdFolder);
    contactListCache = new DataDialog(owner, sgbd);
    contactListCache.addData(cList.libelle, cList.idDossier);
    return contactListCache;        
  }

  /**
   * Static and lazily built, so the owner passed on the first call is kept for every later caller.
   */
  public static DataDialog getFolderDialog(JDialog owner)
  {
    if (folderCache == null)
    {
      Dossier f = new Dossier();
      folderCache = new DataDialog(owner);
      folderCache.addData(new Data[]
      {
       f.nom
      });
    }

    return folderCache;
  }

  /**
   * Same lazy static pattern as the folder dialog, showing campaign name and sender.
   */
  public static DataDialog getCampaignDialog(ActionBar actionBar)
  {
    if (campaignCache == null)
    {
      Campagne m = new Campagne();
      campaignCache = new DataDialog(actionBar);
      campaignCache.addData(new Data[]
      {
       m.nomCampagne, m.sender
      });
    }

    return campaignCache;
  }
  
  /**
   * Not cached: builds a detail record from the table's structure, shows status through the
   * email-status lookup, and drops the listed columns before the dialog creates its fields.
   */
  static DataDialog getDetailDialog(Window aOwner, DatasTableSGBD jt)
  {
    DetailStatCampagne rec = new DetailStatCampagne(jt.getStructure(), false);
    rec.status.setHashMapLookup(HashMapM4U.dicoListeEmailStatus);
    rec.removeData(new String[]
    {
      "Indice Email",
      "ContactListId",
      "Domaine",
      "ComputerType", "Vacation", "RemoveDate", "Date",
      "ReadDate",
      "UpdateDate", "ComputerType",
      "Language", "OSType",
      "RenderingEngine",
      "ClientSoftware", "Debug", "Resend",
      "NbLiensClic"});
    DataDialog det = new DataDialog(aOwner, "Detail");
    det.initChamps(rec);
    return det;
  }

  static DataDialog getDialogForSgbd(Window aOwner, DatasTableSGBD jt)
  { 
    return getDestinataireListDialog(aOwner, jt.getStructure());
  }
  
  /**
   * A new dialog on each call; the static field is simply overwritten. Columns are removed from
   * the record before initChamps, so the dialog gets no fields for them.
   */
  static DataDialog getDestinataireListDialog(Window aOwner, Datas_2 data)
  {
     Destinataire dest = new Destinataire(data);

     destinataireListCache = new DataDialog(aOwner);
     dest.removeData(new String[]
    {
       "Indice Auto", "Indice Import",
       "Domaine", "Resend", "CampSent", "CampRec", "CampRead",
       "CampClic",
       "ComputerType"});
     destinataireListCache.initChamps(dest);
     return destinataireListCache;
   }

  /**
   * The caller's map supplies the lookup values for the field column; a new dialog is made on
   * every call.
   */
  static DataDialog getFilteredDestinataireDialog(Window aOwner, HashMap hm)
  {
    FiltreDestinataire filtreDestinataire = new FiltreDestinataire();

    filtreDestinataire.champ.setHashMapLookup(hm);
    filteredDestinataireCache = new DataDialog(aOwner);
    filteredDestinataireCache.addData(filtreDestinataire.champ,
                                      filtreDestinataire.operateur,
                                      filtreDestinataire.valeur,
                                      filtreDestinataire.operateurLiaisonSuivant);
    return filteredDestinataireCache;
  }

  /**
   * Same construction as the recipient filter dialog, for import filters, whose link column is
   * linkNext.
   */
  static DataDialog getFilteredImportDialog(Window aOwner, HashMap hm)
  {
    FiltreImport imp = new FiltreImport();

    imp.champ.setHashMapLookup(hm);
    filteredImportCache = new DataDialog(aOwner);
    filteredImportCache.addData(imp.champ, imp.operateur, imp.valeur, imp.linkNext);
    return filteredImportCache;
  }

}
