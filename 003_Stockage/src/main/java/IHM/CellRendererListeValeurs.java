/*
 * Renders a numeric cell as the text mapped to its value in the given table.
 */
package IHM;

import java.math.BigDecimal;
import java.util.HashMap;

import javax.swing.table.DefaultTableCellRenderer;

public class CellRendererListeValeurs extends DefaultTableCellRenderer {
  HashMap tabValeurs;
  private static final long serialVersionUID = 6L;

  //Mapping Table passé en parametre
  public CellRendererListeValeurs(HashMap tabListevaleurs) {
    tabValeurs = tabListevaleurs;
  }

  //Rendu graphique
  @Override
  public void setValue(Object value) {
    if (value instanceof BigDecimal)
    {
      // intValue truncates, so 2.7 looks up key 2; a key with no entry shows no text.
      setText((String) tabValeurs.get(((BigDecimal)value).intValue()));
    }
    else
    setText((value == null) ? "" : (String) tabValeurs.get((Integer) value));
  }
}
