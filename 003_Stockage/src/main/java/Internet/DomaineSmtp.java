/*
 * Looks up a mail domain's MX records through JNDI DNS and keeps the hosts ordered by preference.
 * getDomaineSmtp feeds each record to add, which stores it in a TreeMap keyed by preference, so
 * iteration yields the lowest value first.
 */
package Internet;

import Datas.MX;

import java.util.Hashtable;
import java.util.TreeMap;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.InitialDirContext;

public class DomaineSmtp
{
	private TreeMap<Integer,MX> listeMx = new TreeMap<Integer,MX>();
	private boolean onlyARecord = false;
 
	public boolean onlyARecord()
	{
		return onlyARecord;
	}

	public void onlyARecord(boolean onlyARecord)
	{
		this.onlyARecord = onlyARecord;
	}

	public TreeMap<Integer,MX> getListeMx()
	{
		return listeMx;
	}

	public void add(int priorite, String hostMx)
	{
		int i = 0;

		// An equal preference moves to the next free key: add(10,a) then add(10,b) stores b under
		// 11. After 200 shifts the put replaces the entry already there.
		while (listeMx.containsKey(priorite) && (i++ < 200))
			priorite++;

		listeMx.put(priorite, new MX(hostMx));
	}

	/**
	 * MX records of the domain through JNDI DNS. The resolver is the system property m4u.dns
	 * (host[:port]) when set, the system's otherwise.
	 */
	public static DomaineSmtp getDomaineSmtp(String domaine) throws NamingException
	{
		Hashtable<String, String> env = new Hashtable<>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.dns.DnsContextFactory");
		String dns = System.getProperty("m4u.dns", "");
		if (!dns.isEmpty())
			env.put(Context.PROVIDER_URL, "dns://" + dns);
		DomaineSmtp domaineSmtp = new DomaineSmtp();
		InitialDirContext ctx = new InitialDirContext(env);
		Attribute mx;
		try
		{
			mx = ctx.getAttributes(domaine, new String[]{"MX"}).get("MX");
		}
		finally
		{
			ctx.close();
		}
		for (int i = 0; mx != null && i < mx.size(); i++)
		{
			// Each value reads "preference host": "10 mx1.example.com." gives 10 and
			// "mx1.example.com.", trailing dot kept. A domain without MX records yields an empty
			// list.
			String[] enr = mx.get(i).toString().split(" ");
			domaineSmtp.add(Integer.parseInt(enr[0]), enr[1]);
		}
		return domaineSmtp;
	}
}
