package Datas;

import java.math.BigDecimal;

/**
 * Un élément d'une liste déroulante associée à un objet Data.
 */
public class ListItem {

    Object value;
    String label;

    /**
     * Constructeur principal.
     * 
     * @param value La valeur de l'objet dans la table de reférence.
     * @param label Le libellé associé.
     */
    public ListItem(Object value, String label) {
        // A BigDecimal becomes an Integer through intValue(), which drops any fraction (3.7 gives
        // 3), so numeric column values compare equal to Integer keys.
        this.value = (value instanceof BigDecimal) ? ((BigDecimal) value).intValue() : value;
        this.label = label;
    }

    /**
     * Accesseur du libellé de l'élément de liste.
     * @return Le libellé de cet élément de liste.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Accesseur de la valeur de l'élément de liste.
     * @return La valeur de cet élément de liste.
     */
    public Object getValue() {
        return value;
    }

    /**
     * Override du toString() pour que la liste affiche les libellés.
     * @return Le libellé de cet élément de liste.
     */
    @Override
    public String toString() {
        return this.label;
    }

    /**
     * Override de equals pour que les éléments de liste puissent être égaux.
     * @param obj L'objet à comparer à l'instance courante.
     * @return true s'il s'agit d'un ListItem et que ses attributs sont égaux.
     */
    @Override
    public boolean equals(Object obj) {
        // When the other label is null only the labels are compared. Otherwise label and value
        // must both match.
        boolean bRet = false;
        if (obj instanceof ListItem) {
            ListItem objSec = (ListItem) obj;
            if (objSec.label == null) {
                bRet = this.label == null;
            } else {
                bRet = objSec.label.equals(this.label)
                        && (objSec.value == null ? this.value == null : objSec.value.equals(this.value));
            }
        }
        return bRet;
    }

    /**
     * Override de hashCode() pour l'appel correct à equals().
     * @return le hashcode de l'objet suivant le libellé.
     */
    @Override
    public int hashCode() {
        // Only the label is hashed, so items that are equal always share a hash, and items that
        // differ only by value collide.
        int hash = 7;
        hash = 97 * hash + (this.label != null ? this.label.hashCode() : 0);
        return hash;
    }
}
