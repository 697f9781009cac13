/*
 * Holds the column label "Indice Message", the same label Compteurs uses.
 */
package Datas;

public class DBRoutageOuCampagne {
	public static final String idCampagne = "Indice Message";
	
}
