/*
 * Describes an index: its TypeIndex, a name, and its key columns in order. The list constructor
 * keeps the caller's list, so addClef also grows that list; the varargs constructor copies the
 * keys into a new list.
 */
package Datas;

import Stockage.TypeIndex;

import java.util.ArrayList;
import java.util.List;

public class DataIndex  implements Cloneable
{
    public final TypeIndex typeIndex;

    public String nom;
    public final List<Data<?>> clefs;

    public DataIndex(TypeIndex typeIndex_, String nom_, List<Data<?>> clefs_)
    {
        typeIndex = typeIndex_;
        nom = nom_;
        clefs = clefs_;
    }

    public <T> DataIndex(TypeIndex typeIndex_, String nom_, Data<?>...clefs_)
    {
        typeIndex = typeIndex_;
        nom = nom_;
        clefs = new ArrayList<Data<?>>();
        for (Data<?> clef : clefs_)
        {
            clefs.add(clef);
        }
    }

    public void addClef(Data<?> clef)
    {
        clefs.add(clef);
    }

}
