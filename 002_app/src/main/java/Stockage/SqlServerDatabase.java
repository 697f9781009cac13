/*
 * SQL Server variant of SGBD, connecting through the jTDS driver. Both constructors set
 * square-bracket identifier quoting and the ADD keyword for new columns. The public constructor
 * also passes server, database and credentials to the base class and can connect at once. The
 * overrides adapt SQL text to SQL Server and use a probe query to detect and restore a lost
 * connection.
 */
package Stockage;

import Datas.Index;

import syslog.LoggerAppli;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import net.sourceforge.jtds.jdbc.ClobImpl;

/**
 * Représente un connexion à une SQLServer. 
 * 
 */
public class SqlServerDatabase extends SGBD {
	
	/**
	 * Constructeur.
	 * 
	 * @param _server
	 *            Serveur, éventuellement suivi du nom d'instance
	 * @param _dBName
	 *            Nom de la base
	 * @param _user
	 *            Utilisateur
	 * @param _password
	 *            Mot de passe
	 * @param openLink
	 *            Ouvre la connexion immédiatement
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	public SqlServerDatabase(String _server, String _dBName, String _user,
			String _password, boolean openLink)
			throws ClassNotFoundException, SQLException {
		super("net.sourceforge.jtds.jdbc.Driver", _server, _dBName, _user, _password, TypeSGBD.SQLServer, null);
		initialize();
		if (openLink) {
			connect();
		}
	}

	/**
	 * Sets the type directly and gives no driver, server or credentials.
	 */
	SqlServerDatabase() {
		initialize();
		type = TypeSGBD.SQLServer;
	}
	
	private void initialize() {
		openQuote = '[';
		closeQuote = ']';
		setAddColumnSql("ADD");
	}

	@Override
	protected void dropIndex(String tableName, Index i) {
		// drop key
		try {
			// The index may be a key constraint or a plain index, so a failed constraint drop is
			// ignored and DROP INDEX is then tried.
			runFormattedUpdate("ALTER TABLE [%s] DROP CONSTRAINT [%s]", tableName, i.name);
		} catch (SQLException e2) {
		}
		try {
			runFormattedUpdate("DROP INDEX [%s].%s", tableName, i.name);
		} catch (SQLException e) {
			LoggerAppli.log(e);
		}
	}
	
	@Override
	protected String buildUrl(String serveur, String bdd)
	{		
		String ptrInst = "";
		// sépare un éventuel nom d'instance (serveur\instance)
		String serv = serveur.replace(",", ":");
		String parts[] = serv.split	(Pattern.quote("\\"));
		if (parts.length>1)
		{
			serv = parts[0];
			String instanceName = parts[1];
			ptrInst = ";instance="+instanceName;
		}		
			
		String Url = String.format("jdbc:jtds:sqlserver://%s%s;DatabaseName=%s", serv,ptrInst,bdd);
		return Url;	    
	}
	
	@Override
	public String convertBrackets(String s) {
		StringBuilder sb = new StringBuilder(s);
		boolean inQuote = false, inBracket = false;
		int f = s.length();
		// d counts the characters inserted so far, so index i in s maps to i + d in sb; for
		// example "a:b" becomes "a::b".
		int d = 0;
		for (int i = 0; i < f; i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\'':
				// An apostrophe inside brackets does not start or end a string literal.
				if (!inBracket)
					inQuote = !inQuote;
				break;
			case '[':
				if (!inQuote) {
					sb.setCharAt(i + d, openQuote);
					inBracket = true;
				}
				break;
			case ']':
				if (inBracket) {
					sb.setCharAt(i + d, closeQuote);
					inBracket = false;
				}
				break;
			case ':':
				// Colons outside string literals are doubled.
				if (!inQuote) {
					sb.insert(i + d, ':');
					d++;
				}
				break;
			default:
				break;
			}
		}
		return sb.toString();
	}
	
	@Override
	public String formatDateTime(Date date) {
		// The unseparated yyyyMMdd form is read by SQL Server the same way whatever the session
		// language.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		String dateString = sdf.format(date);
		return "'" + dateString + "'";
	}
	
	@Override
	public String formatValue(Object o) {
		if (o instanceof ClobImpl) {
			return formatClob((ClobImpl) o);
		} else {
			return super.formatValue(o);
		}
	}

	public String formatClob(ClobImpl o) {
		ClobImpl clob = (ClobImpl) o;
		try {
			// getSubString is 1-based, so this reads the whole CLOB; the length is cast to int.
			return quote(clob.getSubString(1, (int) clob.length()));
		} catch (SQLException e) {
			// The exception is wrapped unchecked because formatValue declares no checked
			// exception.
			throw new IllegalStateException(e);
		}
	}
	
	/** Vérifie la connexion à la base et la recréer si perdue */
	@Override
	public boolean reconnectIfLost() {
		boolean disconnected = false;
		try {
			try {
				// Any failure of this trivial query is taken as a lost connection.
				String sql = "SELECT 123 WHERE 1<2";
				statement.execute(sql);
				LoggerAppli.log("SGBD connection CHECK reconnect sgbd");
			} catch (SQLException e1) {
				LoggerAppli.log(e1);
				LoggerAppli.log("SGBD connection is lost, Trying to reconnect sgbd");
				// The method returns true once a reconnect was attempted, even if connect then
				// fails and is only logged.
				disconnected = true;
				closeResources(false, true);
				connect();
				LoggerAppli.log("SGBD reconnect ok");
			}
		} catch (SQLException e) {
			LoggerAppli.log(e);
		}
		return disconnected;
	}
	
}
