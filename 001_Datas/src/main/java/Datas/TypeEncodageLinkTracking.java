/*
 * Integer codes for encoding tracked links; aucun (0) is the stored default.
 */
package Datas;

public class TypeEncodageLinkTracking {

    public static final int aucun = 0;
    public static final int httpHttpsOnly = 1;
    public static final int base64 = 2;
    public static final int maison = 3;

}
