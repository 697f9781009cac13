/*
 * Maps each mail delivery outcome to a fixed integer code, and fromCode turns a code back into its
 * constant by a linear search over values().
 */
package Datas;

public enum MailStatus
	{
		inconnu(-1),
		Ok(0),
		enCoursDEnvoi(1),
		mailHostInconnu(2),
		mailUtilisateurInconnu(3),
		mailRelayageInterdit(4),
		mailNonEnvoye(5),
		mailOverQuota(6),
		mailUndelivered(7),
		mailBloquerParAntispam(8),
		mailIllisible(9),
		mailMailBoxUnavailable(10),
		mailWarningTemporaire(11),
		mailInactif(12),
		mailAbsence(13),
		nonDelivreDefautSmtp(14),
		mailBloquerParBlacklist(15),
		mailCreateMimeMsgError_NotSent(16),
		nonDelivreRetry(20),
		maxMxConnectionSimultanee(21),
		mailDesabonnementGlobal(100),
		mailDesabonnementDossier(101),
		mailDesabonnementGlobalUnsubscribe(102),
		mailTracking(200);

	public static MailStatus fromCode(Integer code)
	{
		MailStatus res = null;
		MailStatus values[] = MailStatus.values();
		for (int i = 0; i < values.length; i++)
		{
			// The Integer argument is unboxed here, so a null code throws NullPointerException; a
			// code with no constant, such as 17, leaves res null rather than inconnu.
			if(values[i].getCode() == code)
			{
				res = values[i];
				break;
			}
		}
		return res;
	}

	private int code;

	MailStatus(int code)
	{
		this.code = code;
	}

	public int getCode()
	{
		return this.code;
	}
}
