/*
 * Proxy kinds with stored codes. Unlike the sibling enums, valueOf returns null for an unknown
 * code rather than a default.
 */
package Datas;

public enum TypeProxy {
    Aucun(0),HTTP(2),FTPSite(3),FTPOpen(4),FTPUSERUserAtHostFireID(5);
    private final int val;
    
    TypeProxy(int val){
        this.val=val;
    }
    
    public int getVal() {
        return val;
    }
    
    public static TypeProxy valueOf(Integer enumId){
        TypeProxy ret=null;
        for(TypeProxy typeChamp : TypeProxy.values()){
            if(typeChamp.getVal()==enumId){
                ret=typeChamp;
                break;
            }
        }
        return ret;
    }
}
