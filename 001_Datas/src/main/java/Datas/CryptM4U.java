/*
 * Supplies the Crypter for values stored in the database, with one cached instance per kind of
 * database. getClefPassSGBD picks AES with the ASP key when its flag is true, otherwise DES with
 * the local key. Each instance is created on first request and reused afterwards.
 */
package Datas;

import app.util.Crypter;

import java.io.UnsupportedEncodingException;

public class CryptM4U {
	
	// The keys (Base64: 8 bytes for DES, 16 for AES) are settings of the installation: system
	// properties m4u.clefSGBDLocal and m4u.clefSGBDASP.
	static final String ClefCodageStockageSGBDLocal = System.getProperty("m4u.clefSGBDLocal", "LOCAL_DB_KEY_PLACEHOLDER"); 
	static final String ClefCodageStockageSGBDASP = System.getProperty("m4u.clefSGBDASP", "ASP_DB_KEY_PLACEHOLDER");

  static String stringDecoded;
  static String chaineToDecode;

  static Crypter criptSGBDLocal;
  static Crypter criptSGBDASP;

	private static Crypter getCriptSGBDASP() throws UnsupportedEncodingException{
		if (criptSGBDASP==null) criptSGBDASP=new Crypter(ClefCodageStockageSGBDASP,	"AES");
		return criptSGBDASP;
	}

	private static Crypter getCriptSGBDLocal() throws UnsupportedEncodingException{
		if (criptSGBDLocal==null) criptSGBDLocal=new Crypter(ClefCodageStockageSGBDLocal,	"DES");
		return criptSGBDLocal;
	}

	/**
	 * Takes a Boolean object, so passing null throws NullPointerException on unboxing.
	 */
	public static Crypter getClefPassSGBD(Boolean databaseASP) throws UnsupportedEncodingException{
		return (databaseASP? getCriptSGBDASP():getCriptSGBDLocal());
	}
	
}
