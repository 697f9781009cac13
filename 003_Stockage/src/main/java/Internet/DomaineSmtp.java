package Internet;

import Datas.MX;

import java.util.TreeMap;

/**
 * MX hosts are sorted by ascending priority.
 */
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

		// A taken priority moves to the next free key: two hosts at 10 become 10 and 11. After 200
		// steps the entry at that key is replaced.
		while (listeMx.containsKey(priorite) && (i++ < 200))
			priorite++;

		listeMx.put(priorite, new MX(hostMx));
	}
}
