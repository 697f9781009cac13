package Datas;

/**
 * Each request type carries an int code, and valueOf(Integer) maps a code back to its type.
 */
public enum TypeDmdInterProcess {
    ChangementStatusCampagne(1),
    RefreshListerougeGlobale(2),
    RefreshSuivi(3), RefreshStatusCampagnesEnCours(4),
    ArretAppli(5), RefreshDestinataires(6), RefreshListerougeDossier(7), RefreshHardBounces(8), RefreshInfosLicence(10);
    
    private int val;

    private TypeDmdInterProcess(int val_) {
        val = val_;
    }

    public int getVal(){
        return val;
    }

    /**
     * Retourne un TypeDmdInterProcess depuis une valeur entière 
     * @param enumId - l'entier associé à l'objet énumérable 
     * @return une instance de TypeDmdInterProces dont la valeur sous jacente est égale à l'entier passé en paramètre
     */
    public static TypeDmdInterProcess valueOf(Integer enumId){
        // Returns the first constant in declaration order whose code matches, or null when none
        // does. A null enumId throws NullPointerException when it is unboxed.
        TypeDmdInterProcess ret = null;
        
        for(TypeDmdInterProcess type : values()){
            if(type.getVal() == enumId){
                ret = type;
                break;
            }
        }
        
        return ret;
    }
}
