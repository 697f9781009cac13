/*
 * Connection security levels with stored codes. valueOf maps a code back, returning Aucune for any
 * unknown code and throwing on a null one.
 */
package Datas;

public enum TypeSecuritePopSmtp {
    Aucune(0),TLS(1),SSLTLS(2);

    private int val;

    public static TypeSecuritePopSmtp valueOf(Integer enumId){
        TypeSecuritePopSmtp ret=TypeSecuritePopSmtp.Aucune;
        for(TypeSecuritePopSmtp val : TypeSecuritePopSmtp.values()){
            if(val.getVal()==enumId){
                ret=val;
                break;
            }
        }
        return ret;
    }

    TypeSecuritePopSmtp(int val_){
        val=val_;
    }

    public int getVal(){
        return val;
    }
}
