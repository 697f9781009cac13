/*
 * Lists the notification kinds, each tied to a fixed integer code that fromCode maps back to its
 * constant.
 */
package Datas;

public enum NotificationType {
    ChangementStatusCampagne(1),
    RefreshListerougeGlobale(2),
    RefreshSuivi(3),
    RefreshStatusCampagnesEnCours(4),
    ArretAppli(5),
    RefreshDestinataires(6),
    RefreshListerougeDossier(7),
    RefreshHardBounces(8),
    RefreshInfosLicence(10)
    ;
    private int code;

    private NotificationType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns null for a code no constant carries, such as 9. A null code throws when unboxed.
     */
    public static NotificationType fromCode(Integer code) {
        NotificationType decoded = null;

        // Scans values() in declaration order. The codes are distinct, so the first match is the
        // only one.
        for (NotificationType protocol : NotificationType.values()) {
            if (protocol.getCode() == code) {
                decoded = protocol;
                break;
            }
        }
        return decoded;
    }
}
