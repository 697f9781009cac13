/*
 * Mutable holder for an indexed, labelled entry; uniqueName stays null until
 * UniqueEntryList.addUnique assigns it.
 */
package Datas;

public class NamedEntry
{
	public NamedEntry(int index, String name, String label, boolean visible)
	{
		this.name = name;
		this.visible = visible;
		this.label = label;
		this.index = index;
	}
		
	public String name;
	public boolean visible;
	public String label;
	public int index;
	public String uniqueName;
}
