package Datas;

import Stockage.TypeIndex;

import java.sql.Types;

/**
 * Liste des indicatifs SMS
 */
public class IndicatifsSMS extends Datas_2
{

  /**
   * indicatif
   */
  public Data<Integer> indicatif = new Data(this, Types.INTEGER, "indicatif"); //NOI18N
  /**
   * nombre de crédit SMS
   */
  public Data<Double> nbCreditSMS = new Data(this, Types.DOUBLE, "nbCreditSMS"); //NOI18N


  public IndicatifsSMS()
  {
    super("indicatifsSMS"); //NO18N
    // Primary key on indicatif alone, so each code carries exactly one SMS credit cost.
    addIndex(new DataIndex(TypeIndex.ClefPrimaire, "Primary", indicatif)); //NO18N
  }
}
