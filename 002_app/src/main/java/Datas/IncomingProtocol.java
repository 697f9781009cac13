/*
 * Lists incoming mail protocols, each with a stored code and a default port: 110 for Pop and 143
 * for Imap.
 */
package Datas;

public enum IncomingProtocol {
    Pop(0, 110),
    Imap(2, 143);
    private final int code;
    private int port;

    private IncomingProtocol(int code, int port) {
        this.code = code;
        this.port = port;
    }

    public int getCode() {
        return code;
    }

    /**
     * Code 1, like any unknown code, yields Pop, because the loop replaces the Pop default only on
     * an exact match. A null code throws on unboxing.
     */
    public static IncomingProtocol fromCode(Integer code) {
        IncomingProtocol protocol = Pop;

        for (IncomingProtocol protocol2 : IncomingProtocol.values()) {
            if (protocol2.getCode() == code) {
                protocol = protocol2;
                break;
            }
        }
        return protocol;
    }

    public int getPort() {
        return port;
    }
}
