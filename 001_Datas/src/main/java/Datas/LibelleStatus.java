/*
 * Table "LibelleStatus" that maps an integer Id, defaulting to 0, to a text label, with Id as the
 * primary key.
 */
package Datas;

import Stockage.TypeIndex;

/**
 * Libellés des status
 */
public class LibelleStatus extends Datas_2
{

	public Data<Integer> id = new Data(this, "Id", 0); // NO18N
	public Data<String> libelle = new Data(this, "Libelle","");// NO18N

	public LibelleStatus()
	{
		super("LibelleStatus"); //NO18N
		addIndex(new DataIndex(TypeIndex.ClefPrimaire, "Id", //NO18N
				id));

	}
}
