/*
 * Email account kinds, each with a stored code and a default port. valueOf maps a code back and
 * falls back to Pop for unknown codes; a null code throws on unboxing.
 */
package Datas;

public enum TypeCompteEmail {
    Pop(0,110),Imap(2,143);
    private final int val;
    private int portParDefaut;
    
    TypeCompteEmail(int val,int portParDefaut_){
        this.val=val;
        portParDefaut=portParDefaut_;
    }
    
    public int getVal() {
        return val;
    }
    
    public static TypeCompteEmail valueOf(Integer enumId){
        TypeCompteEmail ret = Pop;
        for(TypeCompteEmail typeChamp : TypeCompteEmail.values()){
            if(typeChamp.getVal()==enumId){
                ret=typeChamp;
                break;
            }
        }
        return ret;
    }
    
    public int getPortParDefaut(){
        return portParDefaut;
    }

}
