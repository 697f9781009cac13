/*
 * Holds an index definition for a table: its key type, its name and an ordered list of Data
 * fields. The list constructor keeps the caller's list itself, while the varargs constructor
 * builds a new list. addField appends to whichever list is held.
 */
package Datas;

import Stockage.KeyType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Définition d'index pour les tables des bases de données.
 */
public class Index implements Cloneable {

    public final KeyType keyType;
    public String name;
    public final List fields;

    public Index(KeyType keyType, String name, List fields) {
        this.keyType = keyType;
        this.name = name;
        this.fields = fields;
    }

    public Index(KeyType keyType, String name, Data... datas) {
        this.keyType = keyType;
        this.name = name;

        fields = new ArrayList();
        fields.addAll(Arrays.asList(datas));
    }

    public void addField(Data field) {
        fields.add(field);
    }
    
}
