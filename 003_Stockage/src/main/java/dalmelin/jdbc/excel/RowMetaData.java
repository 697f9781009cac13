/*
 * Holds one row's values, with one more slot than there are columns.
 */
package dalmelin.jdbc.excel;

class RowMetaData{
     public Object[] obj;


     public RowMetaData(int nbColonne)   {
         obj = new Object[nbColonne + 1];
     }
}
