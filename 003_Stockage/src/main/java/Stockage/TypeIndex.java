package Stockage;

/**
 * les types d'index possible en sgbd
 */
 public enum TypeIndex { ClefPrimaire(0), ClefUnique(1),ClefNonUnique(2);

    /**
     * Fixed codes 0 to 2, independent of declaration order.
     */
    private int valeur;
    
    TypeIndex(int val)
    {
        valeur=val;
    }
       
    public int getVal(){
        return valeur;
    }
};
