/*
 * Wraps the REST calls to the API at ParamsAppliM4UClient.urlServeurApiM4U: licence info, credit
 * reports, desktop login, database access, campaign zip files, attachments and campaign deletion.
 * Static methods need no instance. Instance methods send the stored parameters as X-Key and
 * X-Client headers, mostly through getNewRestClient. Campaign bodies travel as zip files: loadMsg
 * downloads one and unzips it beside the message, and saveMsg zips the message files and uploads
 * them. Several methods log an IOException and return a failure value, while the attachment,
 * delete and putFile helpers let it reach the caller.
 */
package Com;

import Appli.Sha1;

import Datas.Campagne;
import Datas.ContenuMessageHTML;
import Datas.CryptM4U;
import Datas.ObjetMessage;
import Datas.ParamsAppliM4UClient;
import Datas.PieceJointe;
import Datas.Routage;

import Lib.Compress;
import Lib.DateTimeFct;
import Lib.FileFct;

import Stockage.SGBD;
import Stockage.Stockage_2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import syslog.LoggerAppli;

public class ComM4UClientWS {

	public ComM4UClientWS(ParamsAppliM4UClient paramsAppliM4UClient) {
		this.paramsAppliM4UClient = paramsAppliM4UClient;
	}
	
	/**
	 * The file name is URL-encoded as UTF-8 so characters such as '/' cannot split the path. The
	 * status returned by delete is discarded.
	 */
	public void deletePcsJointe(PieceJointe pcsJointe) throws IOException {
		delete(String.format("v1/attachment/%d/%s", pcsJointe.idMessage.get(),
				URLEncoder.encode(pcsJointe.attachement.get(), "UTF-8")));
	}

	/**
	 * Uploads the file under its bare name, with directories stripped by extractFileName. The
	 * boolean comes straight from putFile.
	 */
	public boolean ajoutePcsJointe(int idMessage, String cheminFichier) throws IOException {
		return putFile(String.format("v1/attachment/%d/%s", idMessage,
				URLEncoder.encode(FileFct.extractFileName(cheminFichier), "UTF-8")), cheminFichier);
	}

	/**
	 * Asks the server to duplicate attachments from idMessageSrc to idMessageDest. Only status 204
	 * counts as success.
	 */
	public boolean copierPcsJointe(int idMessageSrc, int idMessageDest) throws IOException {
		return getNewRestClient(String.format("v1/attachment/duplicate/%d/%d", idMessageSrc, idMessageDest))
				.put() == 204;
	}

	/**
	 * Returns true only when a reply arrives with codeRetour 1. Any other code is logged and
	 * reported as false, and a failed request also gives false.
	 */
	public static boolean getInfosLicence(ParamsAppliM4UClient paramsAppli) {
		RestInfoLicenceV0_4 restInfoLicence = getInfosLicence(paramsAppli.noSerie());
		if (restInfoLicence != null) {
			if (restInfoLicence.codeRetour == 1) {
				// On success, credit balances, the dedicated-platform flag and the ASP and
				// tracking URLs are copied into paramsGenerauxAppli.
				if (paramsAppli != null && paramsAppli.paramsGenerauxAppli != null) {
					paramsAppli.paramsGenerauxAppli.soldeCreditsEmail
							.set(Integer.valueOf(restInfoLicence.soldeCreditMail));
					paramsAppli.paramsGenerauxAppli.soldeCreditsSMS.set(Integer.valueOf(restInfoLicence.soldeCreditSMS));
					// A missing plateformeDedie is read as false rather than unboxed, which would
					// throw on null.
					paramsAppli.paramsGenerauxAppli.plateformeDedie = (restInfoLicence.plateformeDedie == null) ? false
							: restInfoLicence.plateformeDedie;
					paramsAppli.paramsGenerauxAppli.urlMoteurASP.set(restInfoLicence.getUrlAspServer());
					paramsAppli.paramsGenerauxAppli.urlServeurTracking.set(restInfoLicence.getUrlTrackingServer());
				}
			} else {
				LoggerAppli.log("RestInfoLicence codeRet=" + String.valueOf(restInfoLicence.codeRetour));
				// Clearing the reference makes the final test return false for this case.
				restInfoLicence = null;
			}
		}
		return restInfoLicence != null;
	}

	/**
	 * Sends a GET to 0.4/infoLicence with no signature headers. A network error is logged and
	 * yields null.
	 */
	public static RestInfoLicenceV0_4 getInfosLicence(String noSerie) {
		RestInfoLicenceV0_4 restInfoLicence = null;
		try {
			restInfoLicence = new RestClient(ParamsAppliM4UClient.urlServeurApiM4U).path("0.4/infoLicence")
					.queryParam("noSerie", noSerie).getData(RestInfoLicenceV0_4.class);
		} catch (IOException ex) {
			LoggerAppli.log(ex);
		}
		return restInfoLicence;
	}

	/**
	 * Email campaigns store nbCredit rounded to the nearest int, so 12.5 gives 13. SMS campaigns
	 * keep the fractional value. The send date is converted to GMT first.
	 */
	public static boolean updateCredit(Routage routage, int idRoutageClient, float nbCredit) {
		RestCreditsV2 restCredits = new RestCreditsV2();
		restCredits.dateEnvoiGmt = DateTimeFct.toGMT(routage.getDateHeure());
		restCredits.titreCampagne = routage.nomMessage.get();
		restCredits.utilisateur = routage.poste.get();
		restCredits.noSerie = routage.licence.get();
		restCredits.idRoutageASP = idRoutageClient;
		if (routage.isCampagneEmail()) {
			restCredits.toSendMail = routage.getToSent();
			restCredits.nbCreditsMail = Math.round(nbCredit);
		} else {
			restCredits.toSendSMS = routage.getToSent();
			restCredits.nbCreditsSMS = nbCredit;
		}
		return updateCredit(restCredits);
	}

	/**
	 * Success means exactly status 200. An IOException is logged and reported as false.
	 */
	public static boolean updateCredit(RestCreditsV2 restCredits) {
		boolean ret = false;
		try {
			ret = new RestClient(ParamsAppliM4UClient.urlServeurApiM4U).path("v2/credits").postData(restCredits) == 200;
		} catch (IOException ex) {
			LoggerAppli.log(ex);
		}
		return ret;
	}

	/**
	 * Returns null when the request throws IOException.
	 */
	public static RestLoginClientDesktop login(String user, String pass)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
		RestLoginClientDesktop restLoginClientDesktop = null;
		try {
			RestClient restClient = new RestClient(ParamsAppliM4UClient.urlServeurApiM4U).path("0.2/loginM4UClient")
					.setQueryParams("user", user, "pass", pass);
			// The signature is computed after setQueryParams, so the signed URL is the one
			// actually sent. It is a Base64 SHA-1 over the signing key, user, password and that
			// URL.
			String sign = Sha1.getSha1Base64(kApiM4UClient, user, pass, restClient.getUrlWithQueryParams());
			restLoginClientDesktop = restClient.header("X-Anth-Signature", sign).getData(RestLoginClientDesktop.class);
		} catch (IOException ex) {
			LoggerAppli.log(ex);
		}
		return restLoginClientDesktop;
	}

	/**
	 * Needs a non-null result from login, since its kApi and licence sign the request and fill
	 * X-Anth-Client. Returns null if the request or the database connection fails.
	 */
	public static Stockage_2 getStockageASP(RestLoginClientDesktop restLoginClientDesktop)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
		Stockage_2 stockageASP = null;
		RestClient restClient = new RestClient(ParamsAppliM4UClient.urlServeurApiM4U).path("0.1/sgbdASP");

		String sign = Sha1.getSha1Base64(restLoginClientDesktop.kApi, restLoginClientDesktop.licence,
				restClient.getUrlWithQueryParams());
		RestSGBDASP restSGBDASP = null;
		try {
			restSGBDASP = restClient.headers("X-Anth-Signature", sign, "X-Anth-Client", restLoginClientDesktop.licence)
					.getData(RestSGBDASP.class);
		} catch (IOException ex) {
			LoggerAppli.log(ex);
		}
		if (restSGBDASP != null) {
			// The database password arrives encrypted and is decrypted before the MySQL connection
			// is opened.
			String pass = CryptM4U.getClefPassSGBD(true).decrypt(restSGBDASP.sgbdClientPassCrypt);
			try {
				stockageASP = new Stockage_2(restSGBDASP.sgbdClientHost, restSGBDASP.sgbdClientDatabase,
						restSGBDASP.sgbdClientUser, pass, SGBD.TypeSGBD.MySQL, true, true, false);
			} catch (ClassNotFoundException | SQLException ex) {
				LoggerAppli.log(ex);
			}
		}
		return stockageASP;
	}

	/**
	 * typeMsg 0 selects HTML, and any other value selects text. Returns the HTTP status, or 500 if
	 * the download itself throws.
	 */
	public int loadMsg(Campagne messageM4U, int typeMsg) {
		RestClient restClient = new RestClient(ParamsAppliM4UClient.urlServeurApiM4U).path(String.format("v1/campaignZipFile/%d/%d",
				messageM4U.idCampagne.get(), typeMsg));

		int ret = 500;
		String fichierTemp = FileFct.getCheminEtNomFichierTmp();
		try {
			ret = restClient
					.headers("X-Key", paramsAppliM4UClient.cleSecurite(), "X-Client", paramsAppliM4UClient.noSerie())
					.getFile(fichierTemp);
			if (ret == 200) {
				String repertoire;
				if (typeMsg == 0) // Html
					repertoire = FileFct.extractDir(messageM4U.getCheminMsgHtml());
				else
					repertoire = FileFct.extractDir(messageM4U.getCheminMsgTxt());
				// Extraction happens only on status 200, into the directory of the matching
				// message file.
				Compress.ZipToFichiers(fichierTemp, repertoire, false, false);
			}
		} catch (IOException ex) {
			LoggerAppli.log(ex);
		} finally {
			// The temp download is removed whether the request succeeded, failed or threw.
			FileFct.deleteFile(fichierTemp);
		}
		return ret;
	}

	/**
	 * Returns the putFile result when files were found. Returns true when there is nothing to
	 * send, such as a missing file or an unknown typeMsg. A zip failure or an IOException gives
	 * false.
	 */
	public boolean saveMsg(Campagne messageM4U, int typeMsg) {
		RestClient restClient = new RestClient(ParamsAppliM4UClient.urlServeurApiM4U).path(String.format("v1/campaignZipFile/%d/%d",
				messageM4U.idCampagne.get(), typeMsg));

		boolean ret = false;

		try {
			ArrayList<String> listeFichiers = new ArrayList<>();
			switch (typeMsg) {
			case 0: // Html
				if (FileFct.fileExist(messageM4U.getCheminMsgHtml())) {
					// Ajout du fichier html
					listeFichiers.add(messageM4U.getCheminMsgHtml());

					// Ajout du fichiers des objets
					ContenuMessageHTML contenuHtml = new ContenuMessageHTML(messageM4U.getCheminMsgHtml());
					// Récupération des noms des objets
					contenuHtml.getObjetsMessage();
					List<ObjetMessage> listeObjetsMessage = contenuHtml.getObjetsMessage();
					for (ObjetMessage objetMessage : listeObjetsMessage) {
						if (objetMessage.inclureObjet) {
							String cheminObjet = contenuHtml.decodeCheminObjet(objetMessage.nomObjet);
							String repMsgHtml = FileFct.extractDir(messageM4U.getCheminMsgHtml());
							// Only objects whose absolute path lies under the HTML file's
							// directory are added, so references outside it are not sent.
							if (FileFct.getCheminAbsolu(cheminObjet).startsWith(repMsgHtml))
								if (FileFct.fileExist(cheminObjet))
									// N'ajouter l'objet que s'il existe dans le répertoire source
									listeFichiers.add(cheminObjet);
						}
					}
				}
				break;
			case 1: // Text
				if (FileFct.fileExist(messageM4U.getCheminMsgTxt()))
					listeFichiers.add(messageM4U.getCheminMsgTxt());
				break;
			default:
				break;
			}

			// An empty list is treated as success rather than an error.
			if (listeFichiers.size() > 0) {
				// The finally below deletes this zip even if zipping or the upload throws.
				String fichierTemp = FileFct.getCheminEtNomFichierTmp() + ".zip";
				try {
					if (Compress.FichiersToZipSansSousRepertoire(listeFichiers, fichierTemp))
						ret = restClient
								.headers("X-Key", paramsAppliM4UClient.cleSecurite(), "X-Client", paramsAppliM4UClient.noSerie())
								.putFile(fichierTemp);
				} finally {
					FileFct.deleteFile(fichierTemp);
				}
			}
			else
				ret=true;
		} catch (IOException ex) {
			LoggerAppli.log(ex);
		}

		return ret;
	}

	/**
	 * 
	 * @param paramsAppliM4UClient
	 * @param messageM4U
	 * @param typeMsg              : 0 html , 1 txt
	 * @return true si la suppression a réussi
	 */
	public boolean deleteMsg(ParamsAppliM4UClient paramsAppliM4UClient, Campagne messageM4U, int typeMsg) {
		// Unlike the other instance methods, it takes the parameters used for its headers as an
		// argument. Success means status 204.
		RestClient restClient = new RestClient(ParamsAppliM4UClient.urlServeurApiM4U).path(String.format("v1/campaignZipFile/%d/%d",
				messageM4U.idCampagne.get(), typeMsg));

		boolean ret = false;

		try {
			ret = restClient
					.headers("X-Key", paramsAppliM4UClient.cleSecurite(), "X-Client", paramsAppliM4UClient.noSerie())
					.deleteData() == 204;
		} catch (IOException ex) {
			LoggerAppli.log(ex);
		}

		return ret;
	}

	// Couche plus basse
	public int delete(String path) throws IOException {
		return getNewRestClient(path).deleteData();
	}

	public boolean putFile(String path, String cheminFichier) throws IOException {
		return getNewRestClient(path).putFile(cheminFichier);
	}

	/**
	 * Each call builds a fresh client carrying the authentication headers, so no request state is
	 * shared between calls.
	 */
	private RestClient getNewRestClient(String path) {
		return new RestClient(ParamsAppliM4UClient.urlServeurApiM4U).path(path).headers("X-Key", paramsAppliM4UClient.cleSecurite(),
				"X-Client", paramsAppliM4UClient.noSerie());
	}

	/**
	 * The status is ignored, so only an IOException signals failure.
	 */
	public void supprimeCampagne(int idCampagne) throws IOException {
		getNewRestClient("v1/campaign/" + String.valueOf(idCampagne)).deleteData();
	}

	/**
	 * Set by the constructor. Static methods cannot read it.
	 */
	ParamsAppliM4UClient paramsAppliM4UClient;

	// Clé de signature des requêtes de connexion
	private static final String kApiM4UClient = "YOUR_API_KEY";
}
