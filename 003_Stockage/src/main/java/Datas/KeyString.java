/*
 * Pairs a key with the text shown for it, and toString returns that text. BigDecimal keys are
 * stored as Integer via intValue, so 3.7 becomes 3.
 */
package Datas;

import java.math.BigDecimal;

public class KeyString {
    Object key;
    String value;
    public KeyString(Object key,String value){
        this.key= key instanceof BigDecimal?Integer.valueOf(((BigDecimal)key).intValue()):key;
        this.value=value;
    }
    
    public String getValue(){
        return value;
    }

    public Object getKey(){
        return key;
    }
    
    public void setKey(Object key_){
        key= key_ instanceof BigDecimal?Integer.valueOf(((BigDecimal)key_).intValue()):key_;
    }
    
    @Override
    public String toString() {
        return value;
    }
    
    @Override
    public boolean equals(Object obj) {
        // Equal when both texts and keys match. If the other's text is null, only this text also
        // being null counts and keys are ignored. hashCode uses only the text, which keeps it
        // consistent with equals.
        boolean ret=false;
        if (obj instanceof KeyString){
            KeyString kv = (KeyString)obj;
            if (kv.value==null) ret=this.value==null;
            else ret = kv.value.equals(this.value)&& kv.key.equals(key);
        }
        return ret;
    }
    
    @Override
    public int hashCode(){
        int hash = 7;
        hash = 97 * hash + (this.value != null ? this.value.hashCode() : 0);
        return hash;
    }
}
