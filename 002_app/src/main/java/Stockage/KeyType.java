/*
 * Lists three kinds of table key, each tied to an integer code from 0 to 2.
 */
package Stockage;

public enum KeyType {
	ClefPrimaire (0),
	ClefUnique (1),  
	ClefNonUnique (2), ;
	
	private int code;	
	
	KeyType(int p_code) {
		code = p_code;
	}
}
