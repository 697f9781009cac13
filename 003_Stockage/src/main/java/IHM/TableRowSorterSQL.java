package IHM;

import Datas.DatasTableModel;

import java.util.List;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableRowSorter;

/*
 * Verifie si le tri est le meme que l'ancien, si ce n'est pas la meme valeur on execute
 */
class TableRowSorterSQL<M extends DatasTableModel> extends TableRowSorter<M>
    {
    DataGrid datagrid;
    M modele;
    /**
     * Starts at column 0 UNSORTED, so the first real sort always counts as a change.
     */
    SortKey memoSortKey = new SortKey(0, SortOrder.UNSORTED);

    public TableRowSorterSQL(M modele_, DataGrid datagrid_)
        {
        super(modele_);
        modele = modele_;
        datagrid = datagrid_;
        }

    /**
     * Transmet le tri au modele et rafraichit la grille si la colonne ou l'ordre a change
     */
    @Override
    public void sort()
        {
        // Evite d'appeler plusieurs fois
        List<? extends SortKey> sortKeys = getSortKeys();

        // super.sort is never called, so rows keep model order and the model must deliver them
        // ordered. Only the first key is used, and an empty key list changes nothing.
        if(sortKeys.size() > 0)
            {
            SortKey sortKey = sortKeys.get(0);

            if (memoSortKey.getColumn() != sortKey.getColumn()
                    || memoSortKey.getSortOrder().equals(sortKey.getSortOrder()) == false)
                {
                String nomColonne = modele.getColumnName(sortKey.getColumn());

                modele.setOrderBy(nomColonne, sortKey.getSortOrder()); // positionne l'ordre et le nom de la colonne

                // Stored before refresh, so a sort fired during the refresh with the same key is
                // skipped.
                memoSortKey = new SortKey(sortKey.getColumn(), sortKey.getSortOrder());
                datagrid.refresh();
                }
            }
        }
    }
