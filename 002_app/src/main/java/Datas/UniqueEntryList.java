/*
 * Keeps NamedEntry items whose names differ, and gives each a safe file name made unique by
 * appending the entry's index.
 */
package Datas;

import java.util.ArrayList;
import java.util.Iterator;

import app.util.FileUtils;

public class UniqueEntryList extends ArrayList
{	
	/**
	 * Adds the entry unless one with the same name exists, giving it a unique safe file name.
	 */
	void addUnique(NamedEntry entry)
	{
		boolean duplicate = false;
		for (Iterator it = this.iterator(); it.hasNext(); )
		{
			NamedEntry e = (NamedEntry) it.next();
			if (e.name.equals(entry.name))
			{
				duplicate = true;
				break;
			}
		}
		
		if (duplicate)
		{
			return;
		}
		
		String name = FileUtils.toSafeFileName(entry.name);
		entry.uniqueName = makeUnique(entry.index, name);

		this.add(entry);
	}

	private String makeUnique(int index, String name)
	{
		String newName = name;
		for (Iterator it = this.iterator(); it.hasNext(); )
		{
			NamedEntry e = (NamedEntry) it.next();
			if (e.uniqueName.equals(name))
			{
				// Recursion appends the index again until no stored uniqueName matches; e.g. index
				// 3 with "a" taken yields "a3", or "a33" if "a3" is taken too.
				newName = makeUnique(index, name + String.valueOf(index));
				break;
			}
		}
		return newName;
	}
}
