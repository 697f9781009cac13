/*
 * Mail host name with a time in milliseconds until which isBloque reports it blocked; zero means
 * not blocked.
 */
package Datas;

public class MX {
    private String host;
    private long heureBlocage=0;

    public MX(String host_) {
        host=host_;
    }

    public String host() {
        return host;
    }
    
    public void bloquer(int nbMinutes){
        heureBlocage=System.currentTimeMillis()+nbMinutes*60*1000;
    }

    public boolean isBloque() {
        return System.currentTimeMillis()<heureBlocage;
    }
    
}
