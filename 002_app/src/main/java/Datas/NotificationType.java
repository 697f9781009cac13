package Datas;

public enum NotificationType {
    ChangementStatusCampagne(1),
    RefreshListerougeGlobale(2),
    RefreshSuivi(3),
    RefreshStatusCampagnesEnCours(4),
    ArretAppli(5),
    RefreshDestinataires(7),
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
     * Returns null for a code no constant carries, such as 6 or 9. The first declared match is
     * returned, so 7 yields RefreshDestinataires. A null code throws when unboxed.
     */
    public static NotificationType fromCode(Integer code) {
        NotificationType decoded = null;

        for (NotificationType protocol : NotificationType.values()) {
            if (protocol.getCode() == code) {
                decoded = protocol;
                break;
            }
        }
        return decoded;
    }
}
