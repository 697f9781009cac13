/*
 * Holds database connection settings, defaulting to MySQL without SSL. readFromJsonFile loads them
 * from a JSON file through GsonFct and decrypts the stored password with the given key before
 * returning them.
 */
package Datas;

import Gson.GsonFct;

import app.util.Crypter;
import Lib.OS;

import Stockage.SGBD;

import java.io.IOException;

public class DatabaseParams
{

    private String host;
    private String database;
    private String user;
    private String password;
    private boolean ssl = false;

    private SGBD.TypeSGBD typeSGBD = SGBD.TypeSGBD.MySQL;
    private boolean isAspDatabase = false;

    public boolean isAspDatabase()
    {
        return isAspDatabase;
    }

    public void isAspDatabase(boolean isAspDatabase)
    {
        this.isAspDatabase = isAspDatabase;
    }

    public SGBD.TypeSGBD typeSGBD()
    {
        return typeSGBD;
    }

    public void typeSGBD(SGBD.TypeSGBD typeSGBD)
    {
        this.typeSGBD = typeSGBD;
    }

    public String host()
    {
        return host;
    }

    public String database()
    {
        return database;
    }

    public String user()
    {
        return user;
    }

    public String password()
    {
        return password;
    }

    public boolean isSSL()
    {
        return ssl;
    }

    public void host(String host)
    {
        this.host = host;
    }

    public void database(String database)
    {
        this.database = database;
    }

    public void user(String user)
    {
        this.user = user;
    }

    public void password(String password)
    {
        this.password = password;
    }

    public void isSsl(boolean ssl)
    {
        this.ssl = ssl;
    }

    public static DatabaseParams readFromJsonFile(String cle, String cheminFichier) throws IOException
    {
       // On Windows the path gets "c:" prefixed, so callers pass a drive-less path:
       // "/conf/db.json" becomes "c:/conf/db.json".
       if (OS.isWindows())
       {
           cheminFichier = "c:" + cheminFichier;
       }
       DatabaseParams jSonDatabaseParams = GsonFct.readFromFile(cheminFichier, DatabaseParams.class);
       // A password of two characters or fewer is kept as read; a longer one is decrypted with
       // Crypter using key cle and "AES".
       if (jSonDatabaseParams.password.length() > 2)
       {
           jSonDatabaseParams.password = new Crypter(cle, "AES").decrypt(jSonDatabaseParams.password);
       }
       return jSonDatabaseParams;
    }
}
