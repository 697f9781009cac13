/*
 * Shared JDBC layer that the concrete storage classes extend. It holds one Connection and one
 * reusable Statement, and builds SQL with square-bracket identifiers that convertBrackets turns
 * into the driver's openQuote/closeQuote before execution. It maps Datas/Data row objects to
 * select, insert, update, delete and DDL statements. Most query and update paths catch an
 * SQLException, check the link with reconnectIfLost and retry once. connect must run before any
 * query, and close either hands the instance to a registered ConnectionPool or closes the JDBC
 * objects.
 */
package Stockage;

import Datas.Data;
import Datas.Datas;
import Datas.Encodage;
import Datas.Index;
import Datas.ListItem;
import syslog.LoggerAppli;
import Utils.StringUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;

import lombok.SneakyThrows;

/*
 * Cette classe réalise les fonctionnalités communes des classes
 * SqlServerDatabase, AccessStorage, MySqlStorage etc qui l'étendent.
 */
public class SGBD extends Datas implements AutoCloseable {

	/**
	 * Set by bindInsert and read by executeInsert, so bindInsert must run first for the table
	 * being copied.
	 */
	private int columnCount;
	private String insertPrefix;
	protected boolean autoReconnect = false;
	private String boolType="BOOL";
	private String dateTimeType="DATETIME";

	/**
	 * textType replaces VARCHAR(n) when a string column is longer than maxVarcharLength. The three
	 * column keywords below feed alterTable and can be changed per dialect through their setters.
	 */
	private String textType="TEXT";
	private String asKeyword = "AS";
	private String addColumnSql = "ADD COLUMN";
	private String alterColumnSql = "ALTER COLUMN";
	private String changeColumnSql = "CHANGE";

	private String schemaName;
	private Boolean keepOpen=false ;

	public void setMaxVarcharLength(int max) {
		maxVarcharLength=max;
	}
	public void setAddColumnSql(String val) {
		addColumnSql=val;
	}
	public void setAlterColumnSql(String val) {
		alterColumnSql=val;
	}

	public void setChangeColumnSql(String val) {
		changeColumnSql=val;
	}
	public void setAsKeyword(String val) {
		asKeyword=val;
	}
	public String getAsKeyword() {
		return asKeyword ;
	}
	public void setDateTimeType(String val) {
		dateTimeType=val;
	}
	public void setBoolType(String val) {
		boolType=val;
	}
	public void setKeepOpen(boolean val) {
		keepOpen=val;
	}
	public Boolean getKeepOpen() {
		return keepOpen;
	}
	/**
	 * A string column longer than this (default 4000) becomes textType in getColumnSqlType.
	 * alterTable also ignores length changes at or above it.
	 */
	protected int maxVarcharLength=4000;
	protected String host;
	protected String user;
	protected String password;
	/**
	 * Literal texts used by formatBoolean and by the FALSE/TRUE substitution in executeScript.
	 */
	protected String falseValue="0";
	protected String trueValue="1";
	/**
	 * convertBrackets writes these characters in place of [ and ]. readStructure also wraps Oracle
	 * table names in them for metadata lookups.
	 */
	protected char openQuote='"';
	protected char closeQuote='"';
	/**
	 * Used by connect only when no user is set.
	 */
	Properties properties;
	/**
	 * When true, readStructure reads SMALLINT columns as Boolean instead of Integer.
	 */
	private boolean bitAsBoolean=false;
	protected boolean lazyLoad=false;
	private Connection connection;
	protected Statement statement;
	protected String database;
	/**
	 * Pool registered by addIndex. While it is non-null, close gives the instance back to the pool
	 * instead of closing the connection.
	 */
	private ConnectionPool listener;
	private long lastActivity;
	private String tableNameRegex="[0-9a-zA-Z_\\-]+";
	private String columnNameRegex="[0-9a-zA-Z_\\-]+";
	protected Encodage encoding=new Encodage("UTF-8");
	public SGBD$TypeSGBD type;


	/**
	 * The find methods all end in findAllColumns, with null for the parts they do not use.
	 */
	public ArrayList findAll(Class cl) {
		return findAllSorted(cl,null,null);
	}
	public ArrayList findAllFiltered(Class cl,String where) {
		return findAllSorted(cl,where,null);
	}

	public ArrayList findAllSorted(Class cl,String where,String order) {
		return findAllColumns(cl,where,order,null);
	}

	/**
	 * Builds "select cols from [table]", taking the table name from a temporary instance of cl and
	 * adding where and order, then creates one new cl instance per row. With colNames null, every
	 * column is loaded through loadValues. Otherwise each name is bracketed and only those Data
	 * fields are loaded. Reflection and SQL exceptions close the result set, are logged, and are
	 * rethrown without being declared, through SneakyThrows.
	 */
	@SneakyThrows
	public ArrayList findAllColumns(Class cl,String where,String order,String... colNames) {

		ArrayList a =new ArrayList();
		ResultSet res=null;
		Datas c;
		Data d;
		String colsDatas=null;
		if (colNames==null) {
			colsDatas="*";
		}else {
			for (String colName : colNames ) {
				if (colsDatas==null) {
					colsDatas= "["+colName+"]";
				}else {
					colsDatas= colsDatas+",["+colName+"]";
				}
			}
		}
		try {

			c = (Datas)cl.newInstance();
			String sql=String.format("select %s from [%s]",colsDatas,c.getNom());
			if (!StringUtil.isEmptyOrNull(where))
				sql=sql+" where "+where;
			if (!StringUtil.isEmptyOrNull(order)) {
				// An order without '[' is taken as one column name and bracketed, so "nom" gives
				// "order by [nom]". An order that already has brackets is used as written, which
				// allows several columns or DESC.
				if (order.indexOf('[')==-1)	sql=sql+" order by [" +order +']';	else sql=sql+" order by " +order;
			}
			res= runQuery(sql);
			while (res.next()) {
				c=(Datas)cl.newInstance();
				if (colNames==null) {
					c.loadValues(this,res);
				}else {
					for (String colName : colNames ) {
						d=c.findData(colName);
						d.loadFrom(this,res);
					}
				}
				a.add(c);
			}
			closeResultSet(res);
		} catch (InstantiationException | IllegalAccessException | SQLException e) {
			closeResultSet(res);
			LoggerAppli.log(e);
			throw e;
		}


		return a;

	}
	/**
	 * Reads one column from the first row whose key column equals the key's SQL literal, which is
	 * written into the text rather than bound. The value is returned in a new Data of the same
	 * type and name. The result is null when no row matches or on an SQL error, which is only
	 * logged.
	 */
	public Data lookupValue(Data data,Data key) {
		Data d=null;


		try {
			ResultSet rs =queryFormatted("select [%s] from [%s] where [%s]=%s",data.getColumnName(),data.owner.getNom(),key.getColumnName(),formatDataValue(key));
			if (rs.next()){
				d=new Data(data.getDataType(),data.getColumnName());
				d.setModifiedValue(rs.getObject(1));
			}

			closeResultSet(rs);
		} catch (SQLException e2) {
			LoggerAppli.log(e2);

		}
		return d;
	}
	public Datas findFirst(Class cl){
		return findFirstWhere(cl,null);
	}

	@Deprecated
	public Datas findFirstWhere(Class cl,String where){
		Datas t = null;
		int trouve=0;
		try {

			String w;
			if (StringUtil.isEmptyOrNull(where))
				w="";
			else
				w="where "+where;

			t = (Datas)cl.newInstance();
			ResultSet res= queryFormatted("select * from [%s] %s", t.getNom(),w);
			if (res.next()) {
				trouve=1;
				t.loadValues(this,res);
			}
			closeResultSet(res);
		} catch (SQLException | IllegalAccessException | InstantiationException e) {
			LoggerAppli.log(e);
		}
		if (trouve!=0)
			return t;
		else
			return null;
	}
	/**
	 * At least one arg is needed, and all must belong to the same Datas. The owner of the first
	 * arg gives the table name and also receives the loaded values. Each column becomes "[col]=?"
	 * joined by " and ", and queryData binds the values in order. Returns the filled owner, or
	 * null when no row matches or the first arg has no owner.
	 */
	public Datas loadByKeys(Data... args) throws SQLException{
		Boolean trouve=false;
		StringBuilder stb=new StringBuilder();
		Datas t = args[0].owner;
		if (t!=null) {
			stb.append("select * from [") .append(t.getNom()).append("] where ");
			Boolean and=false;
			for (Data d:args) {
				if (and)
					stb.append(" and ");
				else
					and=true;
				stb.append('[').append(d.getColumnName()).append("]=?");
			}
			ResultSet res= queryWithBuilder(stb ,args);
			if (res.next()) {
				trouve=true;
				t.loadValues(this,res);
			}
			closeResultSet(res);
		}
		if (trouve)
			return t;
		else
			return null;
	}
	public String getHost() {
		return host;
	}

	/**
	 * Builds an INSERT prefix that lists every column of c in iteration order, so a table T with
	 * columns a,b gives "INSERT INTO [T] ([a],[b]) VALUES (". executeInsert reads res by position,
	 * so res must have the same columns in the same order.
	 */
	public void bindInsert(Datas c,ResultSet res) throws FileNotFoundException{
		Data d;
		columnCount=c.size();
		Boolean virgul=true;
		insertPrefix=String.format("INSERT INTO [%s] (" , c.getNom());
		for (Iterator iterator = c.iterator(); iterator.hasNext();) {
			d = (Data) iterator.next();
			if (virgul)
				virgul=false;
			else
				insertPrefix=insertPrefix+",";
			insertPrefix=  insertPrefix + "[" +d.getColumnName ()+ "]";
		}
		insertPrefix=insertPrefix+") VALUES (";
		currentResult=res;
	}
	private ResultSet currentResult;
	/**
	 * Values are written into the SQL text by formatValue, so a String O'Neil becomes 'O''Neil'
	 * and null becomes null. The caller must move currentResult to the next row before each call.
	 */
	public void executeInsert() throws IOException, SQLException{
		StringBuilder stb =new StringBuilder(insertPrefix);
		for (int i =1;i<=columnCount;i++) {
			if (i!=1)
				stb.append(',');
			stb.append(formatValue(currentResult.getObject(i)));
		}
		stb.append(')');
		runUpdate(stb.toString());
	}
	/**
	 * Does nothing here, so it can be overridden.
	 */
	public void flush() throws IOException{

	}
	public int getMaxCount(){
		return  Integer.MAX_VALUE ;
	}


	/**
	 * Checking that the table exists first keeps a missing table from reaching runUpdate's
	 * reconnect-and-throw path.
	 */
	void clearTable(String table) {
		if (tableExists(table)) {
			runUpdate(String.format("DELETE FROM [%s]",table));
		}
	}
	/**
	 * Finds the first " from " (ignoring case) and returns either the text inside the next bracket
	 * pair or, with no bracket, the word up to the next space. "select * from [Clients] where x=1"
	 * gives Clients, "SELECT a FROM t1 WHERE" gives t1, and text without " from " gives an empty
	 * string.
	 */
	public String extractTableName(String sql){
		String tbl="";
		String lc=sql.toLowerCase();
		int i=lc.indexOf(" from ");
		if (i!=-1) {
			int j=sql.indexOf("[", i);
			if (j!=-1)
				tbl=sql.substring(j+1,sql.indexOf("]", j+1));
			else {
				i=i+" from ".length();
				j=lc.indexOf(" ",i);
				if(j!=-1)
					tbl=sql.substring(i,j).trim();
				else
					tbl=sql.substring(i);
			}
		}
		return tbl;
	}
	// supprime la contrainte DF_ citée dans le message d'erreur
	private void dropDefaultConstraint(String table,String message) {
		if (message.contains("'DF_")) {
			int start = message.indexOf("'DF_");
			int end ;
			if (start != -1) {
				try {
					// The name is taken between the quote in front of DF_ and the next quote, so
					// "... 'DF_T_col' ..." gives DF_T_col.
					end = message.indexOf("'", start + 1);
					String sql = message.substring(start + 1, end);
					runUpdate(String.format("ALTER TABLE [%s] DROP CONSTRAINT [%s]", table, sql));
				} catch (Exception e) {
					LoggerAppli.log(e);
				}
			}
		}
	}
	/**
	 * Reads the whole stream as UTF-8, then runs each non-blank line as its own update, so a
	 * script must hold one statement per line. Before a line runs, now() becomes the current
	 * timestamp literal and FALSE/TRUE become the dialect's literals. This plain text replacement
	 * also changes those words inside string literals. Returns the number of lines run. A null
	 * stream is logged and gives 0.
	 */
	int executeScript(InputStream resourceAsStream) throws IOException{
		int count=0;
		if (resourceAsStream != null) {
			String query = null;
			try (Reader reader = new BufferedReader(new InputStreamReader(resourceAsStream, "UTF-8"))) {

				final StringBuilder builder = new StringBuilder(1024);
				final char[] buffer = new char[1024];
				int read;

				while ((read = reader.read(buffer)) > -1) {
					builder.append(String.valueOf(buffer, 0, read));
				}
				query = builder.toString();
			}
			String[] productSet = query.replace("\r","").split("\n");
			for(String s:productSet) {
				s=s.trim();
				if (StringUtil.isNotEmpty(s)) {
					runUpdate(s.replace("now()",formatDateTime(new Date())).replace("FALSE",getFalseValue()).replace("TRUE",getTrueValue()) );
					count++ ;
				}
			}
		}else
			LoggerAppli.log("execSQLRessource :resourceAsStream = null");
		return count;
	}


	/**
	 * Errors are logged, not thrown.
	 */
	public void  setAutoCommit(boolean val){
		try {
			connection.setAutoCommit(val);
		} catch (SQLException e) {
			LoggerAppli.log(e);
		}
	}

	public void init() {

	}
	private void initialize() {
	}



	public Statement getStatement() {
		return statement;
	}

	/**
	 * Checks the link with "SELECT 1 from dual" on the shared statement. If that fails, it closes
	 * the statement and connection with force=true, so a registered pool is bypassed, and then
	 * reconnects. Returns true whenever the check failed, even if connect then threw (that is
	 * logged), and callers retry on true. A check that succeeds returns false, and callers then
	 * rethrow their original error.
	 */
	public boolean reconnectIfLost() {

		boolean wasDown=false;
		try {
			try {

				statement.execute("SELECT 1 from dual");
			} catch (SQLException e) {
				LoggerAppli.log(e);
				LoggerAppli.log("SGBD connection is lost, Trying to reconnect sgbd");
				wasDown=true;
				closeResources(false,true);
				connect();
				LoggerAppli.log("SGBD reconnect ok");
			}
		} catch (SQLException e) {
			LoggerAppli.log(e);
		}
		return wasDown;
	}
	/**
	 * For MySQL, when sql2 is given, both statements are sent in one call separated by ';'. Other
	 * types run them one after another and add the two update counts. A null sql2 counts as 0.
	 */
	public int executeBoth(String sql,String sql2) throws SQLException {
		int i;
		if(type==SGBD$TypeSGBD.MySQL && sql2!=null)
			i=runFormattedUpdate("%s;%s",sql,sql2);
		else
			i=runUpdate(sql)+((sql2==null)? 0 :runUpdate(sql2));
		return i;
	}


	public void execute(String sql,Object... row) throws SQLException {
		executePrepared(sql,true,row);
	}

	/**
	 * Binds row values by position from 1 and executes. On failure it logs the converted SQL and,
	 * on the first attempt only, retries once after reconnectIfLost reports a lost link.
	 * retry=false stops a second retry. The statement is closed in finally on every path.
	 */
	private void executePrepared(String sql,boolean retry,Object... row) throws SQLException {

		PreparedStatement ps = connection.prepareStatement(convertBrackets(sql));
		try {

			int i=1;
			for (Object obj:row){
				ps.setObject(i++, obj);
			}
			ps.execute();
		} catch (SQLException ex) {
			LoggerAppli.log(convertBrackets(sql)) ;
			if (retry)  {

				if (reconnectIfLost())
					executePrepared(sql,false,row);
				else
					throw ex;
			}else
				throw ex;
		}
		finally {
			if (ps!=null) {
				try {
					ps.close();
				} catch (SQLException e) {
				}
			}
		}
	}
	/**
	 * Returns the first column of the first row, or null when there is no row.
	 */
	public Date queryTimestamp(String sql) throws SQLException  {
		Date d;
		ResultSet res= runQuery(sql);
		if (res.next()) {
			d=res.getTimestamp(1);
		}else
			d=null;
		closeResultSet(res);
		return d;
	}
	/*
	 * Retourne la valeur du dernier identifiant inséré
	 */
	protected Integer getGeneratedKey() throws SQLException{
		// Reads from the shared statement, so it must directly follow runUpdateWithKey with
		// RETURN_GENERATED_KEYS. Returns 0 when no key is reported.
		Integer i=0;
		try (ResultSet generatedKeys = statement.getGeneratedKeys()) {
			if (  generatedKeys.next() ) {
				i=generatedKeys.getInt(1);
			}
		}
		return i;
	}
	void touch() {
		// Stores the current epoch time in milliseconds.
		lastActivity=System.currentTimeMillis();
	}
	public char getOpenQuote(){
		return openQuote;
	}

	public char getCloseQuote(){
		return closeQuote;
	}
	/*
	 * 	Constructeurs de base
	 */
	protected SGBD(int connectionId,String jdbcDriver, String dbname, String host, String login, String password, SGBD$TypeSGBD type,Encodage encodage) throws ClassNotFoundException {
		this(0,jdbcDriver,dbname,host,login,password,type,encodage,false,false,false);

	}
	protected SGBD(String jdbcDriver, String dbname, String host, String login, String password, SGBD$TypeSGBD type,Encodage encodage) throws ClassNotFoundException {
		this(0,jdbcDriver,dbname,host,login,password,type,encodage,false,false,false);
	}
	protected SGBD( String jdbcDriver, String dbname, String host, String login, String password, SGBD$TypeSGBD type,Encodage encodage,boolean lazyLoad ) throws ClassNotFoundException {
		this(0,jdbcDriver,dbname,host,login,password,type,encodage,false,false,lazyLoad);

	}
	protected SGBD(int connectionId,String jdbcDriver, String dbname, String host, String login, String password, SGBD$TypeSGBD type,Encodage encodage,boolean autoReconnect,boolean keepOpen) throws ClassNotFoundException {
		this(0,jdbcDriver,dbname,host,login,password,type,encodage,autoReconnect,keepOpen,false);
	}

	/**
	 * Every other constructor ends here. It only stores settings and, when a driver class name is
	 * given, loads that class with Class.forName so DriverManager can find it. No connection is
	 * opened until connect. A null encodage keeps the UTF-8 default.
	 */
	protected SGBD(int connectionId,String jdbcDriver, String dbname, String host, String login, String password, SGBD$TypeSGBD type,Encodage encodage,boolean autoReconnect,boolean keepOpen,boolean lazyLoad) throws ClassNotFoundException {
		this.lazyLoad=lazyLoad;
		this.type=type;
		this.database=dbname;
		this.host=host;
		this.user=login;
		this.password=password;
		if (encodage!=null)
			encoding=encodage;
		if (jdbcDriver != null) {
			Class.forName(jdbcDriver);
		}

		this.autoReconnect= autoReconnect;
	}
	/**
	 * No driver is loaded and no host, database or credentials are set.
	 */
	public SGBD(SGBD$TypeSGBD type) throws ClassNotFoundException {
		this(0,null,null,null,null,null,type,null,false,false,false);
	}


	/**
	 * 	Creation avec les meme parametres
	 */
	public static SGBD getNew(SGBD pool) throws SQLException {
		// Copies type, database, host, credentials, encoding and lazyLoad from pool, with
		// autoReconnect off, option "rw" and keepOpen on.
		return  getNew(pool.type,pool.database,pool.host,pool.user,pool.password,pool.encoding,false,"rw",pool.lazyLoad,true);
	}

	/**
	 * Picks the subclass for the type. Each subclass takes only some of the arguments: option
	 * reaches only ExcelStorage, and encodage and lazyLoad reach only MySqlStorage. Types without
	 * a case here get a plain SGBD. A missing driver class is logged and rethrown as SQLException.
	 */
	public static SGBD getNew(SGBD$TypeSGBD type,String dbName,String host,String user,String pass,Encodage encodage,boolean autoReconnect,String option,boolean lazyLoad,boolean keepOpen) throws SQLException {
		SGBD db = null;
		try {
			switch (type) {
				case Access: 		db=new AccessStorage(host,user,pass,autoReconnect,keepOpen); 		 	break;
				case Excel: 		db=new ExcelStorage(host,autoReconnect,option,keepOpen); 				break;
				case CSV: 			db=new CsvSGBD(host,keepOpen);  								break;
				case MySQL: 		db=new MySqlStorage(dbName,host,user,pass,encodage,lazyLoad,keepOpen); 	break;
				case SQLServer: 	db=new SqlServerDatabase(dbName,host,user,pass,keepOpen); 			break;
				case H2: 			db=new H2Storage(host,user,pass,keepOpen);							break;
				case Oracle: 		db=new OracleStorage(dbName,host,user,pass,keepOpen);				break;
				case PostgreSQL: 	db=new PostgreSqlStorage(dbName,host,user,pass,false,keepOpen);		break;
				default: 			db=new SGBD(type);
			}
		} catch ( ClassNotFoundException e) {
			LoggerAppli.log(e);
			throw new SQLException(e);
		}
		return db;
	}
	// enregistre le pool qui récupère la connexion à la fermeture
	public  SGBD addIndex(ConnectionPool pool){
		// Returns this, so it can be chained after getNew.
		listener=pool;
		return this;
	}

	public Integer queryInteger(String sql) throws SQLException{
		// Returns null when there is no row or the value is SQL NULL.
		return queryIntOrDefault(sql,(Integer)null);
	}
	public HashSet queryIntSet(String sql) throws SQLException{
		// The LinkedHashSet keeps the first-seen order of the first column and drops duplicates.
		// getInt reads SQL NULL as 0.
		HashSet a =new LinkedHashSet();

		int i;
		ResultSet res= runQuery(sql);
		while (res.next()) {
			i=res.getInt(1);
			a.add(i);
		};
		closeResultSet(res);
		return a;
	}

	/**
	 * wasNull separates SQL NULL from a real 0. For example, "select max(id)" on an empty table
	 * returns one NULL row, which gives defaultValue. No row at all also gives defaultValue.
	 */
	public Integer queryIntOrDefault(String sql,Integer defaultValue) throws SQLException{
		Integer i=defaultValue;

		ResultSet res= runQuery(sql);
		if (res.next()) {
			i=res.getInt(1);
			if (res.wasNull())
				i=defaultValue;
		};
		closeResultSet(res);
		return i;
	}
	public HashSet queryStringSet(String sql) throws SQLException{
		HashSet a =new LinkedHashSet();
		ResultSet res= runQuery(sql);
		while (res.next()) {
			a.add(res.getString(1));
		};
		closeResultSet(res);
		return a;
	}
	/**
	 * runQuery makes a fresh scrollable, read-only statement per query. closeResultSet closes it
	 * together with its result set.
	 */
	public Statement createStatement() throws SQLException {
		return connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
	}
	public PreparedStatement prepareQuery(String sql) throws SQLException {
		return connection.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
	}
	public StringBuilder copyLibelles(Datas c) {
		// Always includes the primary and unique key constraints.
		return buildCreateTableSql(c,true);
	}
	/**
	 * Writes "[col] type," for each Data and then removes the last character, so c must have at
	 * least one column or the "(" would be removed. A primary key named IndexPrimaire or
	 * PrimaryKey is renamed on the Index object to "idx"+table, so table Client gives idxClient.
	 * Non-unique indexes are not included here. recreateTable creates them afterwards.
	 */
	public StringBuilder buildCreateTableSql(Datas c,boolean includeIndex) {
		StringBuilder stb = new StringBuilder(String.format("create table [%s] (", c.getNom()));

		for (Data off1 : (Iterable<Data>) c) {
			stb.append(String.format("[%s] %s,", off1.getColumnName(),getColumnSqlType(off1)));
		};
		// Effacer la virgule
		stb.deleteCharAt(stb.length() - 1);
		if (includeIndex) {
			Index di=c.getIndexByType(KeyType.ClefPrimaire);
			Index dj=c.getIndexByType(KeyType.ClefUnique);
			if (di!=null) {
				if (di.name.equals("IndexPrimaire") || di.name.equals("PrimaryKey") )
					di.name="idx"+c.getNom();

				stb.append(String.format(", CONSTRAINT [%s] PRIMARY KEY (%s)", di.name,columnList(di.fields)));

			}
			if (dj!=null) {
				stb.append(String.format(", CONSTRAINT [%s] UNIQUE (%s)", dj.name,columnList(dj.fields)));
			}
		}
		stb.append(")");
		if (type==SGBD$TypeSGBD.MySQL && encoding.getCode()==1) {
			stb.append(" DEFAULT CHARSET=utf8");
		}

		return stb;
	}
	/*
	 * applicable sur les bases de données relationnelles
	 */
	public Datas readTableStructure(String tableName,boolean readIndexes){
		// The "where 1=0" query returns no rows and is used only for the column metadata.
		ResultSet rs =runQuery(String.format("select * from [%s] where 1=0",tableName));
		Datas dt=readStructure(rs,tableName,readIndexes);
		closeResultSet(rs);
		return dt;

	}

	/**
	 * Lit les types des colonnes du ResultSet et les convertit en Data, avec les index si demandé
	 */
	@SneakyThrows
	public Datas readStructure(ResultSet rs,String tableName,boolean readIndexes) {
		Datas t;
		ResultSetMetaData m = rs.getMetaData();
		if (StringUtil.isEmptyOrNull(tableName))
			tableName=m.getTableName(1);

		t = new Datas(tableName);
		int count=m.getColumnCount();
		Data dataCol ;
		for (int i=1;i<=count;i++) {
			dataCol=null;
			// This local type hides the field only inside the loop. The index section below uses
			// the field, meaning the dialect.
			int type = m.getColumnType(i);
			switch (type) {
				case Types.LONGNVARCHAR:
				case Types.NVARCHAR:
				case Types.LONGVARCHAR:
				case Types.CHAR:
				case Types.VARCHAR:
				case Types.BLOB:
				case Types.CLOB:
					dataCol = new Data(t,m.getColumnLabel(i),m.getPrecision(i),"");
					break;
				case Types.BIT:
				case Types.TINYINT:
				case Types.BOOLEAN:
					dataCol = new Data(t,m.getColumnLabel(i),Boolean.valueOf(false));
					break;
				case Types.BIGINT:
				case Types.INTEGER:
					dataCol = new Data(t,m.getColumnLabel(i),Integer.valueOf(0));
					if (m.isAutoIncrement(i))
						dataCol.setAutoInc(true);	// colonnes des auto_inc
					break;
				// Code 0 is Types.NULL. Such columns are kept as text and logged.
				case 0 :
					dataCol=new Data(t,m.getColumnLabel(i),m.getPrecision(i),"");
					LoggerAppli.log("Types NULL on table "+tableName);

					break;
				case Types.NUMERIC:
					// NUMERIC(1,0) becomes Boolean, NUMERIC(10,0) becomes INTEGER, and
					// NUMERIC(10,2) stays NUMERIC.
					if (m.getPrecision(i)==1) {
						dataCol = new Data(t,m.getColumnLabel(i),Boolean.valueOf(false));
					}else if (m.getScale(i)==0){
						dataCol = new Data(t,Types.INTEGER, m.getColumnLabel(i));
					}else{
						dataCol = new Data(t,Types.NUMERIC, m.getColumnLabel(i));
					}

					break;
				case Types.DECIMAL:
					dataCol = new Data(t,Types.DECIMAL, m.getColumnLabel(i));
					break;
				case Types.SMALLINT:
					if (bitAsBoolean) {
						dataCol = new Data(t,m.getColumnLabel(i),Boolean.valueOf(false));
					}else {
						dataCol = new Data(t,m.getColumnLabel(i),Integer.valueOf(0));
					}
					if (m.isAutoIncrement(i))
						dataCol.setAutoInc(true);
					break;
				case Types.FLOAT:
					dataCol = new Data(t,Types.FLOAT, m.getColumnLabel(i));
					break;
				case  Types.REAL :
					dataCol = new Data(t,Types.REAL, m.getColumnLabel(i));
					break;
				case Types.DOUBLE:
					dataCol = new Data(t,Types.DOUBLE, m.getColumnLabel(i));
					break;
				case  Types.DATE :
				case  Types.TIMESTAMP :
					dataCol = new Data(t,Types.DATE, m.getColumnLabel(i));
					break;

				default:
					throw new SQLException( String.format("getStructureTable %s, Field %s, type not found %d",tableName, m.getColumnLabel(i),type));
			}
		}
		// Indexes come from DatabaseMetaData, except for CSV. Oracle needs the name wrapped in the
		// quote characters. H2 passes null catalog and schema, and the other types pass the
		// connection's catalog and schema.
		if (readIndexes && type != SGBD$TypeSGBD.CSV) {
			DatabaseMetaData md = connection.getMetaData();


			ResultSet rsIdx;
			ResultSet rsPK;
			if(type== SGBD$TypeSGBD.Oracle) {
				rsIdx = md.getIndexInfo(null, null, openQuote+tableName+closeQuote, false, false);
				rsPK = md.getPrimaryKeys(null, null, openQuote+tableName+closeQuote);
			}
			else if (type== SGBD$TypeSGBD.H2) {
				rsIdx = md.getIndexInfo(null, null, tableName, false, false);
				rsPK = md.getPrimaryKeys(null, null, tableName);
			} else {
				rsIdx = md.getIndexInfo(connection.getCatalog(), connection.getSchema(), tableName, false, false);
				rsPK = md.getPrimaryKeys(connection.getCatalog(),connection.getSchema(),tableName);
			}

			// Only the first primary key row is read, because PK_NAME is the same on every row of
			// one key.
			String pk = null;
			if (rsPK.next()) {
				pk= rsPK.getString("PK_NAME");
			}
			Index i=null;
			Data d=null;
			// getIndexInfo returns the rows of one index one after another. A row with the same
			// name as the previous index adds its column to it, and any other row starts and
			// registers a new Index. Quotes are removed from column names, and columns not found
			// in t are skipped. An index counts as primary when its name equals the PK name, or on
			// H2 when it is unique and its name starts with PRIMARY_KEY.
			while (rsIdx.next() ) {
				boolean nonUnique =  rsIdx.getBoolean("NON_UNIQUE") ;
				String name = rsIdx.getString("INDEX_NAME");
				String colName = rsIdx.getString("COLUMN_NAME");
				if (colName!=null)
					colName=colName.replace("\"", "");
				d=t.findData(colName);
				if (d!=null) {
					KeyType typeIdx;
					if (name.equals(pk) || (type == SGBD$TypeSGBD.H2 && name.indexOf("PRIMARY_KEY") == 0 && !nonUnique))
						typeIdx = KeyType.ClefPrimaire;
					else if (nonUnique)
						typeIdx = KeyType.ClefNonUnique;
					else
						typeIdx = KeyType.ClefUnique;

					if (i!=null && i.name.equals(name)){
						i.addField(d);
					} else{
						i=new Index(typeIdx,name,d);
						t.addIndex(i);
					}
				}
			}
			rsIdx.close();
			rsPK.close();

		}
		return t;
	}



	public String getFalseValue() {
		return falseValue;
	}
	public String getTrueValue() {
		return trueValue;
	}
	/**
	 * @return the connection
	 */
	public Connection getConnection() {
		return connection;
	}

	/**
	 * Credentials are chosen in this order: user/password when user is set, otherwise properties
	 * if there are any, otherwise the URL alone. buildUrl returns an empty string here, so the URL
	 * must come from a subclass. When host and database are both null, no new connection is made
	 * and the new statement is taken from the existing one.
	 */
	public void connect() throws SQLException {

		if (host != null || database != null) {
			if (user!=null)
				connection = DriverManager.getConnection(buildUrl(database,host), user, password);
			else
				if (properties!=null)
					connection = DriverManager.getConnection(buildUrl(database,host), properties);
				else
					connection = DriverManager.getConnection(buildUrl(database,host));
		}
		statement = connection.createStatement();

	}
	public SGBD() {
		initialize();
	}

	@Override
	public void  close(){
		closeResources(false,false);
	}

	/**
	 * force=true closes the JDBC objects even when a pool is registered, and reconnectIfLost
	 * depends on this before it reconnects. Errors while closing are only logged.
	 */
	public void closeResources(boolean keepOpen,boolean force) {

		if (listener != null && ! force ){
			listener.release(this);
		}else{
			try {
				if (statement!= null ) {
					statement.close();
				}
				if ( connection!= null ) {
					connection.close();
				}
			} catch (SQLException ex) {
				LoggerAppli.log(ex);
			}
		}

	}
	protected String buildUrl(String dbname,String server){
		return "";
	}


	/**
	 * Turns a query into a count: FROM and ORDER BY surrounded by spaces are lower-cased, and the
	 * text from " from " up to " order by " is kept. So "SELECT a FROM [T] WHERE x=1 ORDER BY a"
	 * is counted as "select count(*) as nbEnr from [T] WHERE x=1". Text without " from " is
	 * treated as a table name, so "T" gives "from [T]".
	 */
	public int  countQueryRows(String sql) throws SQLException{
		int i=0;
		String subSql1=sql.replaceAll("(?i) from ", " from ").replaceAll("(?i) order by ", " order by ");
		int j=subSql1.indexOf(" from ");
		if (j==-1){
			subSql1="from [" + subSql1 +"]";
		}else
			subSql1=subSql1.substring(j);

		j=subSql1.indexOf(" order by ");
		if (j>0)
			subSql1=StringUtil.truncate(subSql1,j);

		sql=String.format("select count(*) as nbEnr %s",subSql1);
		sql = convertBrackets(sql);
		ResultSet rs=runQuery(sql);
		if (rs.next()){
			i=rs.getInt(1);
		}
		closeResultSet(rs);
		return i;
	}

	public int countRows(String table,String where) throws SQLException{
		int nb=0;
		String sql=String.format("select count(*) as nbEnr from [%s] ",table);
		if(where!=null && where.length()>0)
			sql=sql+" where "+where;
		ResultSet rs=runQuery(sql);
		if (rs.next())
			nb=rs.getInt("nbEnr");
		closeResultSet(rs);
		return nb;
	}

	public ResultSet queryWithBuilder(StringBuilder sqlBuilder, Data... params) throws SQLException{
		return queryWithData(sqlBuilder.toString(),params);
	}


	public ResultSet queryWithData(String sql, Data... params) throws SQLException {
		return queryData(sql, true, params);
	}

	public ResultSet queryWithParams(String sql, Object... params) throws SQLException{
		return queryObjects(sql,true,params);
	}
	/**
	 * params are bound by position from 1, and a null array binds nothing. The returned ResultSet
	 * keeps its PreparedStatement open until closeResultSet closes both. On error the statement is
	 * closed, and only on the first attempt the query is retried once after reconnectIfLost
	 * reports a lost link.
	 */
	public ResultSet queryObjects(String sql, boolean retry,Object... params) throws SQLException {
		PreparedStatement ps = null;
		try {
			ps = prepareQuery(convertBrackets(sql));
			int i = 0;
			if (params != null) {
				for (Object p : params) {
					ps.setObject(++i, p);
				}
			}
			return  ps.executeQuery();
		}catch (SQLException e) {
			if (ps!=null)
				ps.close();
			LoggerAppli.log(e);
			if (retry) {
				if (reconnectIfLost())
					return queryObjects(sql,false,params);
				else
					throw e;
			}else
				throw e;
		}
	}

	public ResultSet queryData(String sql, boolean retry,Data... params) throws SQLException {
		PreparedStatement ps = null;
		try {
			ps = prepareQuery(convertBrackets(sql));
			int i = 0;
			for (Data d : params) {
				// A null value is bound with setNull and the Data's SQL type, so the driver still
				// gets a type for the parameter.
				if (d.getWithNull()==null)
					ps.setNull(++i, d.getDataType());
				else
					ps.setObject(++i, d.get());
			}
			return  ps.executeQuery();
		}catch (SQLException e) {
			if (ps!=null)
				ps.close();
			LoggerAppli.log(e);
			if (retry) {
				if (reconnectIfLost())
					return queryData(sql,false,params);
				else
					throw e;
			}else
				throw e;
		}
	}

	/**
	 * The arguments are written into the SQL text by String.format, not bound as parameters.
	 */
	public ResultSet queryFormatted(String sql,Object... args) {
		return runQuery(String.format(sql, args)) ;
	}
	/**
	 * The statement stays open together with the returned result set, and closeResultSet closes
	 * both. SQLException escapes undeclared through SneakyThrows.
	 */
	@SneakyThrows
	public ResultSet runQuery(String sql) {

		Statement st=null;
		ResultSet res;
		try {
			st = createStatement();
			res=st.executeQuery(convertBrackets(sql));
		} catch (SQLException e2) {
			if (st!= null ){
				try {
					st.close();
				} catch (SQLException ex) {

				}
			}
			// A query ending in "where 0=1" fails at once, with no logging and no reconnect, so
			// tableExists can treat a missing table as a plain failure. Any other failure logs the
			// SQL and retries once on a new statement if the link was down.
			if (sql.endsWith("where 0=1")){
				throw e2;
			}else{
				LoggerAppli.log(convertBrackets(sql));

				if (reconnectIfLost()){
					st = createStatement();
					try {
						res=st.executeQuery(convertBrackets(sql));
					}catch (SQLException ex) {
						if (st!= null ){
							st.close();
						}
						throw ex;
					}
				}else{
					throw e2;
				}
			}
		}

		return res;
	}
	public void closeResultSet(ResultSet rs) {
		Statement st;
		try {
			// For SQLServer, isClosed is not checked before closing. A null rs is ignored.
			if (rs!=null && (type == SGBD$TypeSGBD.SQLServer || !rs.isClosed()) ){
				st=rs.getStatement();
				rs.close();
				if (st!=null)
					st.close();
			}
		} catch (SQLException ex) {
			LoggerAppli.log(ex);
		}
	}

	/**
	 * Uses the single shared statement, so each call replaces the counts and generated keys of the
	 * previous one. After a reconnect it retries once, and an error from that retry propagates
	 * without being logged. Without a reconnect it logs the SQL and rethrows without declaring the
	 * exception.
	 */
	@SneakyThrows
	public int runUpdate(String sql) {
		int i=0;
		try{
			i=statement.executeUpdate(convertBrackets(sql));
		}catch (SQLException e2) {
			if (reconnectIfLost()) {
				i = statement.executeUpdate(convertBrackets(sql));
			}else{
				LoggerAppli.log(convertBrackets(sql));
				throw e2;
			}
		}
		return i;
	}

	/**
	 * mode goes to executeUpdate, for example Statement.RETURN_GENERATED_KEYS so that
	 * getGeneratedKey can read the new id afterwards.
	 */
	public int runUpdateWithKey(String sql,int mode) throws SQLException{
		int i=0;
		try{
			i=statement.executeUpdate(convertBrackets(sql),mode );
		}catch (SQLException e2) {
			if(reconnectIfLost())
				i=statement.executeUpdate(convertBrackets(sql),mode );
			else {
				LoggerAppli.log(convertBrackets(sql));
				throw e2;
			}
		}

		return i;
	}
	/**
	 * The text is formatted once, before the try, so the retry runs the same text. A literal % in
	 * the template must be written as %%.
	 */
	public int runFormattedUpdate(String sql,Object... arguments) throws SQLException{
		int i=0;
		sql = String.format (sql ,arguments );
		try{
				i=statement.executeUpdate(convertBrackets(sql));
		}catch (SQLException e2) {
			if(reconnectIfLost())
				i=statement.executeUpdate(convertBrackets(sql));
			else {
				LoggerAppli.log(convertBrackets(sql));
				throw e2;
			}
		}
		return i;
	}

	/**
	 * Returns true only when the table existed and the drop was issued.
	 */
	public boolean dropTableIfExists(String tablename){
		boolean retour=false;
		if(tableExists(tablename)) {
			runUpdate(String.format("Drop Table [%s]",tablename));
			retour=true;
		}
		return retour;
	}

	/**
	 * Fields a and b give "[a],[b]". An empty list gives an empty string.
	 */
	public String columnList(List<Data> fields){
		String columnList ="";
		if (fields.size()>0) {
			for (Data d:fields) {
				if (columnList.length()>0)
					columnList=columnList+",";
				columnList=columnList + "[" +d.getColumnName() +"]" ;
			}
		}
		return columnList;
	}
	/**
	 * Single quotes are doubled, so O'Neil gives 'O''Neil'. null gives the bare keyword null.
	 */
	public String quote(String val){
		if (val==null)
			return "null";
		else
			return "'"+val.replace("'", "''")+"'";
	}

	public   String formatFloat(Float i){
		return String.valueOf(i).replace(",",".");
	}
	public   String formatDecimal(BigDecimal i){
		return String.valueOf(i).replace(",",".");
	}

	public   String formatDouble(Double i){
		return String.valueOf(i).replace(",",".");
	}
	public    String formatBoolean(Boolean b){
		return (b ? getTrueValue():getFalseValue());
	}
	public   String formatDataValue(Data d){
		return formatValue(d.getWithNull());
	}
	/**
	 * Turns a Java value into an SQL literal by its runtime type. A ListItem is replaced by its
	 * value and formatted again. null and all other types, such as Integer, go through
	 * String.valueOf, so null gives null and 42 gives 42. java.sql.Timestamp is a java.util.Date
	 * and so goes to formatDateTime.
	 */
	public    String  formatValue(Object obj){

		if (obj instanceof String) {
			return quote ((String) obj);
		} else if (obj instanceof Double) {
			return formatDouble((Double) obj);
		} else if (obj instanceof Boolean) {
			return formatBoolean((Boolean) obj);
		} else if (obj instanceof java.util.Date) {
			return formatDateTime((java.util.Date) obj);
		}else if (obj instanceof Float) {
			return formatFloat((Float) obj);
		}else if (obj instanceof BigDecimal ) {
			return formatDecimal(( BigDecimal) obj);
		}else if (obj instanceof ListItem) {
			return formatValue(((ListItem) obj).getValue() );
		}else
			return String.valueOf(obj);
	}
	public int incrementColumn(String table,String columnName) throws SQLException{
		return incrementColumnBy(table,columnName,1);
	}
	/**
	 * Reads the column from the first row only, adds increment, and writes the sum to every row,
	 * so this fits a one-row counter table. A counter of 41 with increment 1 returns 42 and stores
	 * 42. The read and the update are separate statements. With no row, i stays 0.
	 */
	public int incrementColumnBy(String table,String columnName,int increment) throws SQLException{
		ResultSet rs;
		int i=0;
		rs = runQuery(String.format("select [%s] from [%s]",columnName,table));
		try{
			if (rs.next()){
				i =rs.getInt(columnName)+increment;
			}
		}catch (SQLException e2) {
			LoggerAppli.log(e2);
			closeResultSet(rs);
			throw e2;
		}
		closeResultSet(rs);
		runUpdate(String.format("update [%s] Set [%s] = %d",table,columnName,i));
		return i;
	}
	/**
	 * Maps a Data's JDBC type to a DDL column type for the current dialect. VARCHAR of length 50
	 * gives VARCHAR(50), while length 5000 under the default limit gives textType. An
	 * auto-increment INTEGER becomes INT IDENTITY on SQLServer, COUNTER on Access and INT
	 * AUTO_INCREMENT elsewhere. A default value is added except on SQLServer. Unknown types are
	 * logged and return null.
	 */
	public String getColumnSqlType(Data d) {
		String errorMsg="";
		String colType=null;

		switch(d.getDataType()){
			case Types.VARCHAR :
			case Types.CHAR:
			case Types.LONGVARCHAR:
				if (d.getMaxLength()>maxVarcharLength ) {
					colType=textType;
				}
				else
					colType=String.format("VARCHAR(%d)",d.getMaxLength());
				break;

			case Types.INTEGER :
				colType="INT";
				if (d.isAutoInc()) {
					switch (type) {
						case SQLServer: colType="INT IDENTITY"; break;
						case Access: colType="COUNTER"; break;
						default: colType="INT AUTO_INCREMENT "; break;
					}
				}else if (d.getDefaultVal()!=null) {
					if (type==SGBD$TypeSGBD.SQLServer)
						colType=colType+"";
					else
						colType=colType+" DEFAULT "+String.valueOf(d.getDefaultVal())+"";
				}
				break;
			case Types.FLOAT  :
			case Types.REAL :
				colType="FLOAT";
				break;
			case Types.DOUBLE :
				colType="DOUBLE";
				if (  type==SGBD$TypeSGBD.SQLServer)
					colType="FLOAT";
				break;
			case Types.DECIMAL :
			case Types.NUMERIC :
				// maxLength is used as the precision and getPrecision as the scale, so 10 and 2
				// give DECIMAL(10,2).
				colType=String.format("DECIMAL(%d,%d)",d.getMaxLength(),d.getPrecision());
				break;
			case Types.DATE:
			case Types.TIMESTAMP:
				colType= dateTimeType;
				break;
			case Types.BOOLEAN:
				switch (type) {
					case Access :
					case Excel :
					case DBase: colType="YESNO"; break;
					case SQLServer: colType="BIT";
						break;
					case Foxpro: colType="LOGICAL"; break;
					default:
						colType=boolType;
				}
				break;
			default :
				errorMsg="convertTypeToSQL : unknow datatype "+d.getDataType();
				LoggerAppli.log(errorMsg);
				break;
		}
		return colType;
	}

	// remplace les crochets hors des chaines par les quotes du SGBD
	public String convertBrackets(String sql) {
		// A single quote switches string mode only outside brackets. A '[' inside a string is
		// kept, and ']' is replaced only after a '[' was converted. Each character is replaced by
		// one character, so indexes stay the same. With the default '"', select [a] from [t] where
		// x='[y]' gives select "a" from "t" where x='[y]'.
		boolean inQuote=false;
		boolean inBracket=false;
		StringBuilder builder = new StringBuilder(sql);
		for (int i=0,tsql=sql.length();i<tsql;i++) {
			switch (sql.charAt(i)) {
				case '\'':
					if (!inBracket)
						inQuote=!inQuote;
					break;
				case '[':
					if (!inQuote) {
						builder.setCharAt(i, openQuote);
						inBracket=true;
					}
					break;
				case ']':
					if (inBracket) {
						builder.setCharAt(i, closeQuote);
						inBracket=false;
					}
					break;
				default:
					break;
			}
		}
		return builder.toString();
	}
	public void createTable(Datas c) {
		recreateTable(c,false);
	}
	/**
	 * Tables with no columns are skipped. The table can be dropped first. It is then created with
	 * its primary and unique constraints, and each non-unique index is created afterwards. Index
	 * failures are logged and the loop goes on.
	 */
	public void recreateTable(Datas c,boolean supprimeAvantSiExistant) {
		if (c.size()>0) {

			if (supprimeAvantSiExistant)
				dropTableIfExists(c.getNom());
			StringBuilder stb = copyLibelles(c);
			try{
				runUpdate(stb.toString());
			}catch (Exception e) {
				// runUpdate relance les SQLException sans les declarer
				if (!(e instanceof SQLException))
					throw e;
				// The DDL text is logged before the exception is rethrown.
				LoggerAppli.log("creerTable error on :" + stb.toString());
				throw e;
			}
			List<Index> li=c.getIndexesByType(KeyType.ClefNonUnique);
			if(li != null ) {
				li.forEach(d -> {
					try {
						createIndex(c.getNom(),d);
					} catch (Exception e) {
						LoggerAppli.log(e);
					}
				});
			}
		}
	}

	/**
	 * Checks with a query ending in "where 0=1", which runQuery rethrows without trying to
	 * reconnect. Any SQLException means false, and other exceptions still propagate. An empty or
	 * null name gives false.
	 */
	public boolean tableExists(String tableName) {
		boolean ok=false;
		if (StringUtil.isNotEmpty(tableName)) {
			try {
				ResultSet rs = queryFormatted("select * from [%s] where 0=1",tableName);
				ok=true;
				closeResultSet(rs);
			}catch (Exception ex) {
				// une SQLException signifie que la table n'existe pas
				if (!(ex instanceof SQLException))
					throw ex;
			}
		}
		return ok;
	}

	/**
	 * Returns an unconfigured instance: four types have a subclass here and the others get a plain
	 * SGBD. A missing driver class is logged and null is returned.
	 */
	public static SGBD getNew(SGBD$TypeSGBD type) {
		SGBD c = null;
		try {
			switch (type) {
				case Access: 	c=new AccessStorage()	; break;
				case MySQL: 	c=new MySqlStorage(); 	break;
				case SQLServer: c=new SqlServerDatabase();	 break;
				case H2: 		c=new H2Storage(); 		break;
				default: 		c= new SGBD(type); break;
				}
		} catch ( ClassNotFoundException e) {
			LoggerAppli.log(e);
		}
		return c;
	}


	/**
	 * Sets each column whose isStockee is false to its literal value. The WHERE clause comes from
	 * buildPrimaryKeyWhere, which reads getInitValWithNull for the key columns. It throws when
	 * there is no primary key, and calls resetValues after the update.
	 */
	public void updateRow(Datas c) throws SQLException {
		if (c!=null) {
			StringBuilder sql=new StringBuilder();
			for (Data d:(Iterable<Data>) c) {
				if (!d.isStockee())
					sql.append("[").append(d.getColumnName()).append("]=").append(formatDataValue(d)).append(",");
			}
			if (sql.length()>1) {
				sql.deleteCharAt(sql.length()-1);
				String where= buildPrimaryKeyWhere(c);
				if (StringUtil.isEmptyOrNull(where))throw new SQLException("No index define, unable to update table");
				runUpdate(String.format("update [%s] set %s %s",c.getNom(),sql,where));
				c.resetValues();
			}
		}
	}
	/**
	 * Same assignments as updateRow but with no WHERE clause, so every row of the table is
	 * changed.
	 */
	public void updateAllRows(Datas c) {
		if (c!=null) {
			StringBuilder sql=new StringBuilder();
			for (Data d:(Iterable<Data>) c) {
				if (!d.isStockee())
					sql.append("[").append(d.getColumnName()).append("]=").append(formatDataValue(d)).append(",");
			}
			if (sql.length()>1) {
				sql.deleteCharAt(sql.length()-1);
				runUpdate(String.format("update [%s] set %s",c.getNom(),sql));
				c.resetValues();
			}
		}
	}

	public void insertRow(Datas c) throws SQLException {
		insertRowWithFlag(c,true);
	}

	/**
	 * An auto-increment column with isStockee set is never in the column list. If its value is 0
	 * it later gets the generated key. When test is false, columns whose value is null are left
	 * out, so the database default applies; when test is true they are inserted as null.
	 */
	public void insertRowWithFlag(Datas c,boolean test) throws SQLException {
		StringBuilder col =new StringBuilder();
		StringBuilder vals=new StringBuilder();
		Data autoInc=null;
		for(Data d:(Iterable<Data>) c){
			if (d.isAutoInc() && d.isStockee()) {
				if (d.getInteger()==0) {
					autoInc=d;
				}
			}
			else
				if (test || d.getWithNull()!=null) {
					col.append("[").append(d.getColumnName()).append("],");
					vals.append(formatDataValue(d)).append(",");
				}
		}
		if (vals.length()>1) {
			vals.deleteCharAt(vals.length()-1);
			col.deleteCharAt(col.length()-1);
			// The key is read from the same shared statement right after the insert, so no other
			// update may run in between.
			runUpdateWithKey(String.format("insert into [%s] (%s) values (%s)",c.getNom(),col,vals),Statement.RETURN_GENERATED_KEYS);
			if (autoInc!=null)
				autoInc.setModifiedValue(getGeneratedKey());
			c.resetValues();
		}
	}
	public void deleteRow(Datas c) throws SQLException {
		// buildKeyWhere uses each key column's getWithNull value. A null key gives "=null", which
		// matches no row in SQL.
		String where =buildKeyWhere(c);
		if(StringUtil.isEmptyOrNull(where))
			throw new SQLException("unique index not found : "+c.getNom());
		else
			runUpdate(String.format("delete from [%s] %s",c.getNom(),where));
	}
	public boolean createOrAlterTable(Datas c) {
		return alterTable (c,null,null);
	}

	/**
	 * Compares the wanted structure c with the live table read from metadata. Columns matched by
	 * name, ignoring case, are altered when the JDBC type or auto-increment differs, or when a
	 * VARCHAR under maxVarcharLength must grow; shrinking is only logged. Missing columns are
	 * added and given their value when it is not an integer. Live columns missing from c are
	 * dropped. A missing table is created instead. Returns true when column statements ran or the
	 * table was created.
	 */
	public boolean alterTable(Datas c,String AcColumn,String NewColumn){
		Datas nouvStruc ;
		List a=new ArrayList();
		boolean ok=false;
		if (tableExists(c.getNom())) {
			nouvStruc = readTableStructure(c.getNom(),true);
			//----------------------- DETECTE LES CHAMPS A CREER ====================
			int i;
			Data data;
			boolean equal;
			// Marks the live columns that c matched. The ones left false are dropped later.
			boolean[] bidon =new boolean [ nouvStruc.size()];
			for (i=0;i<nouvStruc.size() ;i++ ){
				bidon [i]=false;
			}
			String updateMysql ="";
			String alterMysql ="";
			for (Data d:(Iterable<Data>) c) {
				data=null;
				equal=false;
				for(i=0;i<nouvStruc.size();i++) {
					data = (Data)nouvStruc.get(i);
					if (data.getColumnName().toLowerCase().equals(d.getColumnName().toLowerCase())){
						bidon[i]=true;
						equal=true;
						boolean mustRecreate =  d.getDataType()!=data.getDataType() || d.isAutoInc()!=data.isAutoInc();
						if (	!mustRecreate && d.getDataType()==Types.VARCHAR && d.getMaxLength()!=data.getMaxLength()  && (d.getMaxLength()<maxVarcharLength )
						){
							if (  d.getMaxLength()>data.getMaxLength()   ) {
								mustRecreate=true;
							}else {
								LoggerAppli.log(String.format("error data.getMaxLength() %d < %d dataExistante.getMaxLength() data:%s",d.getMaxLength(),data.getMaxLength(),d.getColumnName()));
							}

						}

						if ( mustRecreate ) {
							if (type==SGBD$TypeSGBD.PostgreSQL)
								a.add(String.format("ALTER TABLE [%s] %s [%s] TYPE %s", c.getNom(), alterColumnSql, d.getColumnName(),   getColumnSqlType(d)));
							else
								a.add(String.format("ALTER TABLE [%s] %s [%s] %s", c.getNom(), alterColumnSql, d.getColumnName(),   getColumnSqlType(d)));
						}
						break;
					}else
						data=null;
				}
				if (!equal ){
					// Rename case, when AcColumn is given and this missing column is NewColumn.
					// Access, H2, Oracle, SQLServer and PostgreSQL add the new column, copy the
					// data and drop the old one right away. The other types queue a single "CHANGE
					// old new type". AcColumn is then kept out of the drop pass.
					if ( (AcColumn!=null && NewColumn!=null && NewColumn.equals(d.getColumnName()))) {
						if (type==SGBD$TypeSGBD.Access || type==SGBD$TypeSGBD.H2 || type==SGBD$TypeSGBD.Oracle || type==SGBD$TypeSGBD.SQLServer || type==SGBD$TypeSGBD.PostgreSQL) {
							runUpdate(String.format("ALTER TABLE [%s] %s [%s] %s", c.getNom(), addColumnSql, d.getColumnName(), getColumnSqlType(d)));
							runUpdate(String.format("UPDATE [%s] set [%s]=[%s]", c.getNom(), d.getColumnName(), AcColumn));
							runUpdate(String.format("ALTER TABLE [%s] DROP COLUMN [%s]", c.getNom(), AcColumn));
						}else
							a.add(String.format("ALTER TABLE [%s] %s [%s] [%s] %s", c.getNom(), changeColumnSql, AcColumn,d.getColumnName(), getColumnSqlType(d)));
					}
					else{
						// For MySQL, the added columns and their values are collected into one
						// ALTER and one UPDATE, for example "ALTER TABLE [t] ADD COLUMN [a]
						// INT,ADD COLUMN [b] ...".
						if (type == SGBD$TypeSGBD.MySQL){
							alterMysql=alterMysql+String.format("%s [%s] %s,",addColumnSql, d.getColumnName(), getColumnSqlType(d)) ;
						}
						else
							a.add(String.format("ALTER TABLE [%s] %s [%s] %s", c.getNom(), addColumnSql, d.getColumnName(), getColumnSqlType(d)));

						// The value is written to all existing rows only when its text form has
						// more than one character.
						if (d.getDataType()!=Types.INTEGER && d.getTxt().length()>1) {

							if (type == SGBD$TypeSGBD.MySQL){
								updateMysql=updateMysql+ String.format("[%s]= %s,",d.getColumnName(), formatValue(d.get())) ;
							}else
								a.add(String.format("UPDATE [%s] set [%s]= %s", c.getNom(), d.getColumnName(), formatValue(d.get())));
						}
					}
				}
			}
			if (alterMysql.length()>1)   {
				alterMysql=alterMysql.substring(0,alterMysql.length()-1);
				a.add(String.format("ALTER TABLE [%s] %s",c.getNom(),alterMysql));
			}
			if (updateMysql.length()>1)   {
				updateMysql=updateMysql.substring(0,updateMysql.length()-1);
				a.add(String.format("UPDATE [%s] set %s",c.getNom(),updateMysql));

			}
			//--------------------------------------------- DETECTE LES CHAMPS A DROPER ==================
			for (i=0;i<bidon.length;i++){
				if (! bidon[i]  && (AcColumn==null || ! AcColumn.equals(((Data) nouvStruc.get(i)).getColumnName()) ) ){
					a.add(String.format("ALTER TABLE [%s] DROP COLUMN [%s]",c.getNom(),((Data) nouvStruc.get(i)).getColumnName()));
				}
			}
			//-------------------------------------------------------
			if (a.size()>=1) {
				ok=true;
				for (Iterator iterator = a.iterator(); iterator.hasNext();) {
					String obj = (String) iterator.next();
					if (obj.contains(" DROP ")) {
						try{
							runUpdate(obj);
						} catch (Exception e) {
							// runUpdate relance les SQLException sans les declarer
							if (!(e instanceof SQLException) && !(e instanceof UnsupportedOperationException))
								throw e;
							if (type==SGBD$TypeSGBD.SQLServer){
								dropDefaultConstraint(c.getNom(),e.getMessage());
							}
							dropIndexes(nouvStruc);
							runUpdate(obj);
						}
					}
				}
				for (Iterator iterator = a.iterator(); iterator.hasNext();) {
					String obj = (String) iterator.next();
					if (!obj.contains(" DROP ")) {
						try {
							runUpdate(obj);
						} catch ( Exception e) {
							if (!(e instanceof SQLException))
								throw e;
							if (type == SGBD$TypeSGBD.SQLServer) {
								dropDefaultConstraint(c.getNom(), e.getMessage());
							}
							runUpdate(obj);
						}
					}
				}
			}
			// Indexes are rebuilt only when the number of indexes differs: all live ones are
			// dropped and then all of c's are created. The same number with different definitions
			// is left as it is.
			if (c.getNbIndex()!=nouvStruc.getNbIndex()){
				if(nouvStruc.getNbIndex() > 0)
					dropIndexes(nouvStruc);
				createIndexes(c);
			}
		}
		else {
			createTable(c);
			ok=true;
		}
		return ok;
	}
	protected void dropIndexes(Datas c) {
		if(c.getNbIndex() > 0)
			for (Index di:(List<Index>) c.getListIndex()) {
				dropIndex(c.getNom(),di);
			}
	}
	protected void dropIndex(String table,Index di) {
		try {
			// Uses the "DROP INDEX name ON table" form. Failures are logged, not thrown.
			runFormattedUpdate("DROP INDEX [%s] ON [%s]" ,di.name,table);
		} catch (Exception e1) {
			LoggerAppli.log(e1);
		}
	}
	/**
	 * Errors are logged, not thrown. For a primary key on SQLServer, each key column first has its
	 * NULLs replaced (empty string for VARCHAR, 0 otherwise) and is made NOT NULL, because SQL
	 * Server does not allow a primary key on nullable columns.
	 */
	protected void createIndex(String table,Index di) {
		try{
			switch (di.keyType) {
				case ClefPrimaire:
					if ( type == SGBD$TypeSGBD.SQLServer )
						for(Data data:(List<Data>) di.fields){
							if(data.getDataType() == Types.VARCHAR)
								runFormattedUpdate("UPDATE [%s] SET [%s] =''" + " where [%s] IS NULL", table,data.getColumnName(),data.getColumnName());
							else
								runFormattedUpdate("UPDATE [%s] SET [%s] =0" + " where [%s] IS NULL", table,data.getColumnName(),data.getColumnName());
							runFormattedUpdate("ALTER TABLE [%s] ALTER COLUMN [%s] %s NOT NULL", table, data.getColumnName(),	getColumnSqlType(data));
						}
					runFormattedUpdate("ALTER TABLE [%s] ADD PRIMARY KEY (%s) ",table,columnList(di.fields));
					break;
				case ClefUnique:
					runFormattedUpdate("CREATE UNIQUE INDEX [%s] ON [%s] (%s)",di.name,table,columnList(di.fields));
					break;
				case ClefNonUnique:
					runFormattedUpdate("CREATE INDEX [%s] ON [%s] (%s)",di.name,table,columnList(di.fields));
					break;
				default:
					break;
			}
		} catch (Exception e1) {
			LoggerAppli.log(e1);
		}
	}
	private void createIndexes(Datas c) {
		if(c.getNbIndex() > 0) {
			for (Index di:(List<Index>) c.getListIndex()) {
				createIndex(c.getNom(),di);
			}
		}
	}
	/**
	 * Uses getInitValWithNull for each key column, while buildKeyWhere uses getWithNull. A null
	 * key value throws. Keys id=5 and code "A" give "where [id]=5 and [code]='A'". Without a
	 * primary key it logs and returns null.
	 */
	public String buildPrimaryKeyWhere(Datas c) throws SQLException{
		String where = null;
		Object o;
		String n;
		Index dataIndexPrimaire =c.getClefPrimaire();
		if (dataIndexPrimaire!=null) {
			for (Data ds:(List<Data>) dataIndexPrimaire.fields) {
				n=ds.getColumnName();
				o=c.findData(n).getInitValWithNull();
				if (o==null )throw new SQLException(String.format("Primary key value of %s is null on table %s ",n,c.getNom()));
				if (where!=null)
					where=where+String.format(" and [%s]=%s",n,formatValue(o)  );
				else
					where=String.format("where [%s]=%s",n,formatValue(o)  );
			}
		} else {
			LoggerAppli.log(" dataIndexPrimaire == null on "+c.getNom());
		}
		return where;
	}

	public String buildKeyWhere(Datas c) {
		String where = null;
		Index dataIndexPrimaire =c.getClefPrimaire();
		if (dataIndexPrimaire!=null) {

			for (Data ds:(List<Data>) dataIndexPrimaire.fields) {
				String n=ds.getColumnName();
				if (where!=null)
					where=where+String.format(" and [%s]=%s",n,formatDataValue(c.findData(n))  );
				else
					where=String.format("where [%s]=%s",n,formatDataValue(c.findData(n)) );
			}
		} else {
			LoggerAppli.log(" dataIndexPrimaire == null on "+c.getNom());
		}
		return where;
	}

	public boolean readBoolean(ResultSet rs,String columnName) throws SQLException{
		// The column is found by name and the work is passed to readBooleanAt, which subclasses
		// can override.
		return readBooleanAt(rs,rs.findColumn(columnName));
	}


	public boolean readBooleanAt(ResultSet rs, int i) throws SQLException{
		return rs.getBoolean(i);
	}


	/**
	 * Column 3 of getTables is TABLE_NAME. Views are included and all catalogs and schemas are
	 * searched. On error the names read so far are returned.
	 */
	public List listTables() {
		List res = new ArrayList();
		try (ResultSet rs = connection.getMetaData().getTables(null, null, "%", new String[]{"TABLE", "VIEW"})) {
			while (rs.next())
				res.add(rs.getString(3));
		} catch (SQLException e) {
			LoggerAppli.log(e);
		}
		return res;
	}

	public List listCatalogs() {
		List res = new ArrayList();
		try (ResultSet rs = connection.getMetaData().getCatalogs()) {
			while (rs.next())
			{
				String s=rs.getString(1);
				// Null names and information_schema are skipped.
				if (	s!=null &&  !s.equals("information_schema")	)
					res.add(s);
			}
		} catch (SQLException e) {
			LoggerAppli.log(e);
		}
		return res;
	}

	public void setProperty(String key,Object value){
		if (properties==null)
			properties=new Properties();
		// These properties are used by connect only when no user is set.
		properties.put(key,value);
	}

	public String getProperty(String key,String defaultVal){
		return (properties== null ? defaultVal :  properties.getProperty(key,defaultVal));
	}

	public String formatDateTime(java.util.Date dt){
		// A new formatter is made on each call. The literal is quoted and in yyyy-MM-dd HH:mm:ss
		// form, in the JVM default time zone.
		SimpleDateFormat dtFrm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return "'"+ dtFrm.format(dt)+"'";
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

}
