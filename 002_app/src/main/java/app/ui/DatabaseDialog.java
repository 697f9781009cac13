package app.ui;

import Datas.Data;
import Datas.Datas_2;

import Stockage.SGBD;

import Langues.Trd;

import java.awt.Window;

/**
 * Lets the user pick one of the databases of a server connection. The dialog is shown by the
 * constructor; once confirmed, data holds the chosen database name.
 */
class DatabaseDialog extends DataDialog
{
	private final Datas_2 values = new Datas_2();
	final Data<String> data = new Data<>(values, "BaseDeDonnees", 255, "");
	private final boolean confirmed;

	DatabaseDialog(Window owner, SGBD connection)
	{
		super(owner, Trd.getStrApp("BaseDeDonnees"));
		data.setHashMapLookup(connection.getListeBaseDeDonnees());
		addData(data);
		confirmed = editNewDatas(values);
	}

	boolean isConfirmed()
	{
		return confirmed;
	}
}
