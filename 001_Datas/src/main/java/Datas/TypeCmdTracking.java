package Datas;

/**
 * Tracking command codes kept as plain int constants.
 */
public class TypeCmdTracking {
    public static final int desabonnementGlobal = 1;// desabonnement d'une adresse email de la liste globale
    public static final int desabonnementDossier = 2;// desabonnement d'une adresse email du dossier
    public static final int bounces = 3;
    public static final int transfererAUnAmiEffectue = 5;
}
