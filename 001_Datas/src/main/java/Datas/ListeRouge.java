package Datas;

import Appli.NoTelephone;

import Stockage.SGBD;
import Stockage.TypeIndex;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

import syslog.LoggerAppli;

/**
 * Liste rouge (emails et téléphones mobiles), globale ou par dossier
 */
public class ListeRouge extends Datas_2
{

  public Data<Integer> id = new Data(this, "Indice", 0);
  public Data<String> email = new Data(this, "Email", 255, "");  //NO18N
  public Data<String> telephoneMobile = new Data(this, "MobilePhone", 20, "");//NO18N
  public Data<Date> dateHeure = new Data(this, Types.DATE,
          "Date");//NO18N
  public Data<Integer> idDossier = new Data(this, "IdDossier", 0);//NO18N
  public Data<Integer> idSuivi = new Data(this, "Indice Suivi", 0);//NO18N
  public Data<Integer> idMessage = new Data(this, "Indice Message", 0);//NO18N
  public Data<Integer> idEmail = new Data(this, "Indice Email", 0);//NO18N
  public Data<Integer> idImport = new Data(this, "Indice Import", 0);//NO18N
  public Data<Boolean> verrou = new Data(this, "Verrou", false);//NO18N

  /**
   * Constructeur pour une Liste Rouge Globale
   */
  public ListeRouge()
  {
    super("ListeRouge");//NO18N
    addIndex(new DataIndex(TypeIndex.ClefPrimaire, "IdxIdLR", id));//NO18N
    // A global entry is unique on folder, email and mobile number taken together.
    this.addIndex(new DataIndex(TypeIndex.ClefUnique, "IdxDossierEmailTel", idDossier, email, telephoneMobile));//NO18N
    addIndex(new DataIndex(TypeIndex.ClefNonUnique, "IdxEmail", email));//NO18N
    Campagne message = new Campagne();
    idMessage.initDataLookup(message.nomCampagne, message.idCampagne);

    email.setValidator(new DataValidatorEmail());

    id(id);

  }

  /**
   * Constructeur pour une Liste Rouge Dossier
   *
   * @param tableMereSQLite SGBD de la table
   * @param indiceDossier Indice du dossier pour la liste rouge (0 pour tous)
   *
   */
  public ListeRouge(SGBD tableMereSQLite, int indiceDossier)
  {
    super("ListeRouge");//NO18N
    // The folder table keys on folder and email, so each email appears at most once per folder.
    addIndex(new DataIndex(TypeIndex.ClefPrimaire, "IdxDossierEmail", idDossier, email));//NO18N
    addIndex(new DataIndex(TypeIndex.ClefNonUnique, "IdxEmail", email));//NO18N
    Campagne message = new Campagne();
    String datalookupfilter = null;
    // With 0 the filter stays null and the message lookup lists campaigns of every folder.
    // Otherwise it lists only the non-deleted campaigns of that folder.
    if (indiceDossier != 0)
    {
      datalookupfilter = String.format("[Indice Dossier]=%d and [Deleted]=%s",
              indiceDossier, tableMereSQLite.getStrValeurFalse());
    }
    idMessage.initDataLookup(message.nomCampagne, message.idCampagne, datalookupfilter);

    email.setValidator(new DataValidatorEmail());

    id(id);

  }

  /**
   * Creation dans l'objet ListeRouge d'un nouvel objet à partir du SGDB Prépare
   * le champ id
   *
   * @param tableMereFB le SGBD
   * @param idDossier_ l'indice du dossier à définir
   * @return  null si l'indice n'a pas ete prepare pour l'enregistrement
   */
  public static ListeRouge getNew(SGBD tableMereFB, int idDossier_)
  {
    ListeRouge lr;
    try
    {
      lr = new ListeRouge();
      lr.id.init(tableMereFB.incrementeChamp("Compteurs", "Indice Liste Rouge"));
      lr.dateHeure.set(new java.util.Date());
      lr.idDossier.set(idDossier_);
    }
    catch (SQLException ex)
    {
      LoggerAppli.log(ex);
      lr = null;
    }
    return lr;
  }

  /**
   *
   * Creation dans l'objet ListeRouge d'un nouvel objet à partir du SGDB de la
   * table
   *
   * @param datasTableSGBD la table
   * @return null si aucun message n'est en cours pour une liste rouge dossier
   * ou si l'indice n'a pas pu etre prepare
   */
  public static ListeRouge getNew(DatasTableSGBD datasTableSGBD)
  {
    ListeRouge lr = null;
    int idDossier = -1;

    // The folder table takes its folder from the current message. With no current message
    // idDossier stays -1 and null is returned. Any other table uses folder 0.
    if (datasTableSGBD.getNom().equals("ListeRougeDossier")) //NOI18N
    {
      if (ParamsAppliM4UClient.messageEnCoursStatic != null)
      {
        idDossier = ParamsAppliM4UClient.messageEnCoursStatic.idDossier.get();
      }
    }
    else
    {
      idDossier = 0;
    }
    if (idDossier >= 0)
    {
      lr = getNew(datasTableSGBD.sgbd, idDossier);
    }

    return lr;
  }

  @Override
  public void beforeUpdate()
  {
    // The stored form is digits only, and this strips the display formatting that beforeEdit adds.
    // When the result matches the initial value, validUpdate is applied.
    telephoneMobile.set(NoTelephone.formateChiffresSeulement(telephoneMobile.get()));
    if (telephoneMobile.getInitVal().equals(telephoneMobile.get()))
    {
      telephoneMobile.validUpdate();
    }
  }

  @Override
  public Datas_2 beforeEdit()
  {
    telephoneMobile.set(NoTelephone.formatPourAffichage(telephoneMobile.get()));
    return this;
  }

  public ListeRouge id(String newId)
  {
    // Integer.valueOf throws NumberFormatException on null or non-numeric text.
    id.set(Integer.valueOf(newId));
    return this;
  }

  public ListeRouge idDossier(String newId)
  {
    idDossier.set(Integer.valueOf(newId));
    return this;
  }
}
