/*
 * Lists the database and file kinds the storage layer handles, each with a fixed numeric code. It
 * maps a code or a name back to a constant and falls back to Inconnu when nothing matches. For
 * file-based kinds it also gives the accepted extensions and adds the first one to a path that has
 * none of them.
 */
package Stockage;

public enum SGBD$TypeSGBD {
	Access(0),
	DBase(1),
	DB2(2),
	Excel(3),
	FileMaker(4),
	Foxpro(5),
	MySQL(6),
	Oracle(7),
	Paradox(8),
	SQLServer(9),
	Autre(10),
	CSV(11),
	XML(12),
	H2(14),
	PostgreSQL(15),
	Inconnu(99);

	private int code ;
	SGBD$TypeSGBD(int code) {
		this.code=code;
	}
	public int getCode() {
		return code;
	}
	/**
	 * Only Access, Excel and CSV have extensions. Every other kind returns null, which
	 * withExtension treats as no change.
	 */
	public String[] getExtensions() {
		String[] s=null;
		switch (this) {
			case Access:  s=new String[]{"mdb","accdb"};break;
			case Excel:   s=new String[]{"xlsx","xls"};break;
			case CSV:    s=new String[]{"csv","txt"};break;
			default: break;
		}
		return s;
	}
	public static SGBD$TypeSGBD fromCode(Integer num) {

		SGBD$TypeSGBD f = Inconnu;

		for (SGBD$TypeSGBD x : values()) {
			// num is unboxed for this comparison, so it must not be null.
			if (x.code== num) {
				f = x;
				break;
			}
		}
		return f;
	}

	public static SGBD$TypeSGBD fromName(String text) {

		SGBD$TypeSGBD f=Inconnu;
		SGBD$TypeSGBD[] m=values();
		// Matching ignores case, and "SQL Server" with a space maps to SQLServer. text must not be
		// null.
		String t=text.toUpperCase();
		if (t.equals("SQL SERVER"))
			t="SQLSERVER";
		for( SGBD$TypeSGBD x : m) {
			if (x.name().toUpperCase().equals(t)) {
				f=x; break;
			}
		}
		return f;
	}

	public String withExtension(String path) {
		String[] ext = getExtensions();
		if (ext != null) {
			String x = Utils.FileUtils.getExtension(path).toLowerCase();
			boolean found = false;
			for (String s : ext) {
				if (s.equals(x)) {
					found = true;
					break;
				}
			}
			if (!found) {
				// The first listed extension is the default, so an Excel path without xlsx or xls
				// gets ".xlsx" added.
				path= path + "." + ext[0];
			}
		}
		return path;
	}
}
