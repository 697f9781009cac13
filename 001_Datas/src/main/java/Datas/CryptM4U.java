package Datas;

import Lib.Crypt;

import java.io.UnsupportedEncodingException;

public class CryptM4U {
	
	static final String ClefCodageStockageSGBDLocal = "LOCAL_DB_KEY_PLACEHOLDER"; 
	static final String ClefCodageStockageSGBDASP = "ASP_DB_KEY_PLACEHOLDER";

  static String stringDecoded;
  static String chaineToDecode;

  static Crypt criptSGBDLocal;
  static Crypt criptSGBDASP;

	private static Crypt getCriptSGBDASP() throws UnsupportedEncodingException{
		if (criptSGBDASP==null) criptSGBDASP=new Crypt(ClefCodageStockageSGBDASP,	"AES");
		return criptSGBDASP;
	}

	private static Crypt getCriptSGBDLocal() throws UnsupportedEncodingException{
		if (criptSGBDLocal==null) criptSGBDLocal=new Crypt(ClefCodageStockageSGBDLocal,	"DES");
		return criptSGBDLocal;
	}

	public static Crypt getClefPassSGBD(Boolean databaseASP) throws UnsupportedEncodingException{
		return (databaseASP? getCriptSGBDASP():getCriptSGBDLocal());
	}
	
}
