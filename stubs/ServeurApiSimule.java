/*
 * Stand-in, on one loopback port, for the vendor's web services that the enterprise client calls
 * and that cannot be had here:
 *  - the licence/API server (base ParamsAppliM4UClient.urlServeurApiM4U): 0.4/infoLicence,
 *    0.2/loginM4UClient, 0.1/sgbdASP and v2/credits ALWAYS refuse; v1/batch, v1/campaign,
 *    v1/campaignZipFile and v1/attachment keep what they are sent and hand it back;
 *  - the sending engine (base: Ent_Suivis URLASPServer / ParamsGenerauxAppli UrlASPServer cut at
 *    its last '/'): emailing/campaign keeps the zip and gives it an id, emailing/state keeps the
 *    status and answers the counters from it and from the recipients in the zip. It sends no mail;
 *    whoever plays the engine posts {"idRoutage", "status", "sent", "redListed"} to emailing/state;
 *  - the tracking server (URLTrackingServer less /ret2.php): records the hits on ret2.php,
 *    ret3.php and tra.php and hands them out on getTracking1.php until acqGetTracking.php.
 * Run: java stubs/ServeurApiSimule.java <port>   (plain JDK, nothing else on the class path)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ServeurApiSimule {

	/** Une campagne confiée au moteur. */
	static class CampagneMoteur {
		byte[] zip;
		int status = -2, sent, redListed;
		List<Integer> idsDestinataires = new ArrayList<>();
	}

	private final HttpServer serveur;
	private final Map<Integer, CampagneMoteur> campagnes = new HashMap<>();
	private final Map<String, byte[]> fichiers = new HashMap<>();
	private final Map<Integer, Integer> statutsBatch = new HashMap<>();
	/** Par licence : les hits en attente ; les premiers {@code lotsRemis} ont été remis, non acquittés. */
	private final Map<Integer, List<String>> hits = new HashMap<>();
	private final Map<Integer, Integer> lotsRemis = new HashMap<>();
	private final List<String> appels = Collections.synchronizedList(new ArrayList<>());
	private int idSuivant = 5001;

	public static void main(String[] args) throws IOException {
		ServeurApiSimule s = demarre(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Stand-in on http://localhost:" + s.port());
	}

	public static ServeurApiSimule demarre(int port) throws IOException {
		return new ServeurApiSimule(port);
	}

	private ServeurApiSimule(int port) throws IOException {
		serveur = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		serveur.createContext("/", ex -> {
			try {
				traite(ex);
			} catch (RuntimeException e) {
				repond(ex, 500, e.toString());
			}
		});
		serveur.start();
	}

	public int port() {
		return serveur.getAddress().getPort();
	}

	public void arrete() {
		serveur.stop(0);
	}

	/** "METHOD /path" of every call received, in order. */
	public List<String> appels() {
		return new ArrayList<>(appels);
	}

	public synchronized byte[] zip(int idCampagneMoteur) {
		CampagneMoteur c = campagnes.get(idCampagneMoteur);
		return c == null ? null : c.zip;
	}

	public synchronized Integer status(int idCampagneMoteur) {
		CampagneMoteur c = campagnes.get(idCampagneMoteur);
		return c == null ? null : c.status;
	}

	private synchronized void traite(HttpExchange ex) throws IOException {
		String methode = ex.getRequestMethod();
		String chemin = ex.getRequestURI().getPath();
		appels.add(methode + " " + chemin);
		byte[] corps = ex.getRequestBody().readAllBytes();
		Map<String, String> query = query(ex.getRequestURI().getRawQuery());
		String[] p = chemin.substring(1).split("/");
		String cle = chemin.replaceFirst("^/v1/(campaignZipFile|attachment)/", "$1/");

		// licence et login : toujours refusés
		if (chemin.startsWith("/0.4/infoLicence")) {
			repond(ex, 200, "{\"codeRetour\":0}");
		} else if (chemin.startsWith("/0.2/loginM4UClient")) {
			repond(ex, 200, "{\"loginOK\":0}");
		} else if (chemin.startsWith("/0.1/sgbdASP") || chemin.startsWith("/v2/credits")) {
			repond(ex, 403, "refused");
		// moteur d'envoi
		} else if (chemin.startsWith("/emailing/campaign/") && methode.equals("PUT")) {
			CampagneMoteur c = new CampagneMoteur();
			c.zip = corps;
			c.idsDestinataires = idsDestinataires(corps);
			int id = idSuivant++;
			campagnes.put(id, c);
			repond(ex, 200, String.valueOf(id));
		} else if (chemin.equals("/emailing/state") && methode.equals("POST")) {
			String json = new String(corps, StandardCharsets.UTF_8);
			CampagneMoteur c = campagnes.get(entier(json, "idRoutage", -1));
			if (c == null) {
				repond(ex, 404, "unknown campaign");
				return;
			}
			c.status = entier(json, "status", c.status);
			c.sent = entier(json, "sent", c.status >= 10 && c.status != 11 ? c.idsDestinataires.size() : c.sent);
			c.redListed = entier(json, "redListed", c.redListed);
			repond(ex, 200, "");
		} else if (chemin.equals("/emailing/state")) {
			CampagneMoteur c = campagnes.get(Integer.valueOf(query.getOrDefault("emailingId", "-1")));
			if (c == null) {
				repond(ex, 404, "unknown campaign");
				return;
			}
			int dernier = c.sent + c.redListed;
			int lastEmailId = dernier == 0 ? 0 : c.idsDestinataires.get(Math.min(dernier, c.idsDestinataires.size()) - 1);
			repond(ex, 200, String.format("{\"status\":%d,\"sent\":%d,\"redListed\":%d,\"lastEmailId\":%d}", c.status, c.sent, c.redListed, lastEmailId));
		// données de l'API
		} else if (chemin.startsWith("/v1/batch/")) {
			statutsBatch.put(Integer.valueOf(p[2]), entier(new String(corps, StandardCharsets.UTF_8), "status", 0));
			repond(ex, 204, null);
		} else if (chemin.startsWith("/v1/campaign/")) {
			fichiers.keySet().removeIf(k -> k.startsWith("campaignZipFile/" + p[2] + "/"));
			repond(ex, 204, null);
		} else if (chemin.startsWith("/v1/attachment/duplicate/")) {
			for (Map.Entry<String, byte[]> f : new ArrayList<>(fichiers.entrySet())) {
				if (f.getKey().startsWith("attachment/" + p[3] + "/")) {
					fichiers.put("attachment/" + p[4] + f.getKey().substring(("attachment/" + p[3]).length()), f.getValue());
				}
			}
			repond(ex, 204, null);
		} else if (cle.startsWith("campaignZipFile/") || cle.startsWith("attachment/")) {
			if (methode.equals("PUT")) {
				fichiers.put(cle, corps);
				repond(ex, 204, null);
			} else if (!fichiers.containsKey(cle)) {
				repond(ex, 404, "File not found");
			} else if (methode.equals("DELETE")) {
				fichiers.remove(cle);
				repond(ex, 204, null);
			} else {
				repondOctets(ex, 200, fichiers.get(cle));
			}
		// serveur de tracking
		} else if (chemin.matches(".*/(ret2|ret3|tra)\\.php")) {
			SimpleDateFormat dh = new SimpleDateFormat("yyyyMMdd HHmm");
			dh.setTimeZone(TimeZone.getTimeZone("GMT"));
			String info = ex.getRequestURI().getRawPath() + "?" + ex.getRequestURI().getRawQuery() + "&dh=" + dh.format(new Date());
			String agent = String.valueOf(ex.getRequestHeaders().getFirst("User-Agent"));
			String hit = String.format("\"%s\",\"%s\",\"%s\"", info.replace("\"", "\"\""), agent.replace("\"", "\"\""),
					ex.getRemoteAddress().getHostString());
			hits.computeIfAbsent(Integer.valueOf(query.getOrDefault("id", "0")), k -> new ArrayList<>()).add(hit);
			repond(ex, 200, "");
		} else if (chemin.endsWith("/getTracking1.php")) {
			int licence = Integer.parseInt(query.getOrDefault("idLicence", "0"));
			List<String> enAttente = hits.getOrDefault(licence, new ArrayList<>());
			int n = Math.min(enAttente.size(), 100);
			lotsRemis.put(licence, n);
			repond(ex, 200, String.join("<br>\n", enAttente.subList(0, n)));
		} else if (chemin.endsWith("/acqGetTracking.php")) {
			int licence = Integer.parseInt(query.getOrDefault("idLicence", "0"));
			hits.getOrDefault(licence, new ArrayList<>()).subList(0, lotsRemis.getOrDefault(licence, 0)).clear();
			lotsRemis.remove(licence);
			repond(ex, 200, "ok");
		} else {
			repond(ex, 404, "unknown call");
		}
	}

	/** [Indice Email] (first column) of each line of recipientsStat.data in the zip. */
	private static List<Integer> idsDestinataires(byte[] zip) throws IOException {
		List<Integer> ids = new ArrayList<>();
		try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e; (e = zis.getNextEntry()) != null; ) {
				if (e.getName().equals("recipientsStat.data")) {
					for (String ligne : new String(zis.readAllBytes(), StandardCharsets.UTF_8).split("\r?\n")) {
						if (!ligne.isEmpty()) {
							ids.add(Integer.valueOf(ligne.split("\t")[0]));
						}
					}
				}
			}
		}
		return ids;
	}

	private static int entier(String json, String nom, int parDefaut) {
		Matcher m = Pattern.compile("\"" + nom + "\"\\s*:\\s*(-?\\d+)").matcher(json);
		return m.find() ? Integer.parseInt(m.group(1)) : parDefaut;
	}

	private static Map<String, String> query(String brute) {
		Map<String, String> ret = new HashMap<>();
		if (brute != null) {
			for (String paire : brute.split("&")) {
				String[] kv = paire.split("=", 2);
				ret.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return ret;
	}

	private static void repond(HttpExchange ex, int code, String texte) throws IOException {
		repondOctets(ex, code, texte == null ? null : texte.getBytes(StandardCharsets.UTF_8));
	}

	private static void repondOctets(HttpExchange ex, int code, byte[] corps) throws IOException {
		ex.sendResponseHeaders(code, corps == null || corps.length == 0 ? -1 : corps.length);
		if (corps != null && corps.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(corps);
			}
		}
		ex.close();
	}
}
