/*
 * Static network and text helpers: fetching a page over HTTP, probing whether a URL answers,
 * setting proxies, checking e-mail and domain formats, pulling hosts, domains and addresses out of
 * strings, decoding HTML entities, and expanding IP ranges. The methods are independent of each
 * other, apart from a few calls between them. The proxy methods change JVM-wide system properties
 * and the default Authenticator, so they affect every later connection in the process, including
 * those opened by getContenuPageWeb and isURLValid. The only mutable state is the lazily compiled
 * domain pattern and the public static strings, which callers may overwrite.
 */
package Internet;

import Lib.FileFct;
import Lib.StringFct;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import syslog.LoggerAppli;

/**
 * Holds only static members; no instance state is kept, so the methods can be called in any order.
 */
public class InternetFct {
	private static final String EMAIL_PATTERN = "^[\\w!#$%&’*+/=?`{|}~^-]+(?:\\.[\\w!#$%&’*+/=?`{|}~^-]+)*@(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,9}$";
	/**
	 * Compiled once when the class loads and shared by every call to isEmailAdressValid.
	 */
	private static final Pattern patternEmail = Pattern.compile(EMAIL_PATTERN);

	/**
	 * Each label is 1 to 63 letters, digits or hyphens and may not start or end with a hyphen. At
	 * least one such label is needed before a final 2 to 6 letter TLD.
	 */
	private static final String domaineNamePatern = "^((?!-)[A-Za-z0-9-]{1,63}(?<!-)\\.)+[A-Za-z]{2,6}$";
	/**
	 * Left null until getPatternDomainNameCompiled compiles it on its first call.
	 */
	private static Pattern patternDomainNameCompiled;

	/**
	 * Public and mutable: a new value is sent by every later request from getContenuPageWeb and
	 * isURLValid.
	 */
	public static String httpUserAgent = "Mozilla/5.0 (Windows NT 10.0; WOW64; rv:49.0) Gecko/20100101 Firefox/49.0";
	/**
	 * Only a character class, checked by the deprecated isDomainNameValid; it accepts '@' and
	 * places no rule on structure.
	 */
	public static String patternDomainNameOld = "[0-9A-Za-z@._-]+";

	/**
	 * Two-label public suffixes that extractZoneDNSFromDomainName keeps whole, so that the zone
	 * gets three labels instead of two.
	 */
	public static String[] tadTldDeuxPoints = { ".asso.fr", ".co.uk", };

	/**
	 * Si les proxy sont renseigné dans IE en route automatiquement avec, sinon, sans.
	 */
	public static void detectionConfigurationProxy() {
		// Turns system proxies on, asks the default selector whether it would use a real proxy,
		// and turns them back off if it would not.
		boolean isProxyEnable = false;
		System.setProperty("java.net.useSystemProxies", "true");
		List proxies = null;
		try {
			// The URI only serves as the target handed to the selector; select builds a proxy list
			// and does not connect.
			proxies = ProxySelector.getDefault().select(new URI("https://www.proxycheck.example"));
		} catch (URISyntaxException ex) {
			LoggerAppli.log(ex);
		}
		if (proxies != null) {
			for (Iterator iter = proxies.iterator(); iter.hasNext();) {
				Proxy proxy = (Proxy) iter.next();
				// A DIRECT (no-proxy) entry has a null address, so only a real proxy sets the
				// flag.
				InetSocketAddress addr = (InetSocketAddress) proxy.address();
				if (addr != null) { isProxyEnable = true; break; }
			}
		}
		if (!isProxyEnable) System.setProperty("java.net.useSystemProxies", "false");
	}

	/**
	 * Recupere le contenu d'une page web
	 *
	 * @param urlStr
	 * @return
	 */
	public static String getContenuPageWeb(String urlStr) {
		// Result contract: page text on HTTP 200, null on any other status or on an IOException,
		// and "" for a 200 with an empty body.
		String ret = "";
		try {
			// "&amp;" is decoded and spaces are encoded before building the URL, so links copied
			// from HTML can be used directly.
			urlStr = urlStr.replace("&amp;", "&");
			urlStr = urlStr.replace(" ", "%20");
			URL url = new URL(urlStr);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setRequestProperty("User-Agent", httpUserAgent);
			// Only the connect timeout is set, at 3 seconds.
			httpURLConnection.setConnectTimeout(3000);
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setInstanceFollowRedirects(true);
			// getResponseCode sends the request. HttpURLConnection does not follow a redirect that
			// changes protocol, so an http page that redirects to https gives 301 and null.
			if (httpURLConnection.getResponseCode() == 200) {
				// The body is decoded with the platform default charset, whatever the response
				// declares.
				try (BufferedReader rd = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()))) {
					String line;
					while ((line = rd.readLine()) != null) {
						// readLine drops line terminators, so lines are joined with no separator:
						// "a\nb" becomes "ab".
						ret += line;
					}
				}
			} else {
				ret = null;
			}
		} catch (IOException ex) {
			LoggerAppli.log(ex);
			ret = null;
		}
		return ret;
	}

	/**
	 * Test si l'URL existe, c'est à dire si son retour ne de contient pas un "404" (erreur page n'existe pas).
	 *
	 * @param urlStr
	 * @return vrai si OK, faux sinon
	 */
	public static boolean isURLValid(String urlStr) {
		// A cheap HEAD request is tried first, then GET if HEAD did not succeed. Any status from
		// 100 to 401 counts as reachable.
		boolean ret = false;
		urlStr = urlStr.replace("&amp;", "&");
		urlStr = urlStr.replace(" ", "%20");
		URL url;
		try {
			url = new URL(urlStr);
			try {
				HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setRequestProperty("User-Agent", httpUserAgent);
				httpURLConnection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
				httpURLConnection.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch, br");
				httpURLConnection.setRequestProperty("Accept-Language", "fr,fr-FR;q=0.8,en-US;q=0.5,en;q=0.3");
				httpURLConnection.setConnectTimeout(3000);
				httpURLConnection.setRequestMethod("HEAD");
				// Redirects are not followed, so a 301 or 302 answer itself counts as valid. A
				// 403, 404, 405 or 500 does not.
				httpURLConnection.setInstanceFollowRedirects(false);
				httpURLConnection.connect();
				int retCode = httpURLConnection.getResponseCode();
				if (retCode >= 100 && retCode <= 401) {
					ret = true;
				} else {
					LoggerAppli.log("isURLValid HEADER->" + String.valueOf(retCode));
					// URLs containing either of these two site names count as valid even with an
					// error status.
					if (urlStr.contains("linkedin") || urlStr.contains("twitter")) {
						ret = true;
					}
				}
			} catch (java.io.IOException | java.lang.NullPointerException | java.lang.IllegalArgumentException ex) {
				LoggerAppli.log(urlStr); LoggerAppli.log(ex);
				ret = false;
			}
			// Reached when HEAD failed or returned a status above 401. For example, a server
			// answering 405 to HEAD but 200 to GET ends up true.
			if (!ret) {
				// Tentative en mode GET
				url = new URL(urlStr);
				HttpURLConnection httpURLConnection = null;
				try {
					httpURLConnection = (HttpURLConnection) url.openConnection();
					httpURLConnection.setRequestMethod("GET");
					httpURLConnection.setConnectTimeout(3000);
					httpURLConnection.setInstanceFollowRedirects(false);
					httpURLConnection.setRequestProperty("User-Agent", httpUserAgent);
					httpURLConnection.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch, br");
					httpURLConnection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
					httpURLConnection.setRequestProperty("Accept-Language", "fr,fr-FR;q=0.8,en-US;q=0.5,en;q=0.3");
					httpURLConnection.connect();
					int retCode = httpURLConnection.getResponseCode();
					if (retCode >= 100 && retCode <= 401) {
						ret = true;
					} else {
						LoggerAppli.log("isURLValid GET->" + String.valueOf(retCode));
						httpURLConnection.connect();
					}
				} catch (javax.net.ssl.SSLProtocolException ex) {
					ret = true;
				} catch (java.lang.NullPointerException | java.io.IOException | java.lang.IllegalArgumentException ex) {
					LoggerAppli.log(urlStr); LoggerAppli.log(ex);
				} finally {
					if (httpURLConnection != null) {
						httpURLConnection.disconnect();
					}
				}
			}
		} catch (MalformedURLException ex) {
		}
		// An unparsable URL gives false without logging.
		return ret;
	}

	/**
	 * Verifie si le format de l'adresse mail est correct.
	 *
	 * @param aEmailAddress
	 * @return
	 */
	public static boolean isEmailAdressValid(String aEmailAddress) {
		// Null gives false. matches() requires the whole string to fit EMAIL_PATTERN, so
		// surrounding spaces make it fail.
		boolean result = false;
		if (aEmailAddress != null) {
			result = patternEmail.matcher(aEmailAddress).matches();
		}
		return result;
	}

	/**
	 * Verifie si le format de l'adresse mail expediteur est correct. Ex: nom emails<adresse@mail.com>
	 *
	 * @param emailAddress
	 * @return
	 */
	public static boolean isEmailAdressEtNomExpediteurValid(String emailAddress) {
		boolean result = false;
		boolean fin = false;
		// Accepts a display name followed by an address in angle brackets, or a bare address; a
		// null argument throws NullPointerException.
		int posInf = emailAddress.indexOf('<');
		if (posInf != -1) {
			int posSup = emailAddress.indexOf('>', posInf);
			if (posSup != -1) {
				emailAddress = emailAddress.substring(posInf + 1, posSup);
			} else {
				fin = true;
			}
		}
		if (StringFct.isNotNullOrEmpty(emailAddress) && !fin) {
			result = isEmailAdressValid(emailAddress);
		}
		return result;
	}

	/**
	 * Initialisation du proxy http
	 */
	public static void initProxyHttp(String proxyHost, int proxyPort, String proxyUser, String proxyPass) {
		// Le proxy...
		if (StringFct.isNotNullOrEmpty(proxyUser) && StringFct.isNotNullOrEmpty(proxyPass)) {
			// Both the user and the password are needed. Otherwise any default Authenticator
			// installed earlier is removed.
			Authenticator.setDefault(new ProxyAuthenticator(proxyUser, proxyPass));
		} else {
			Authenticator.setDefault(null);
		}
		// An empty host leaves any proxy properties set earlier untouched. HTTP and HTTPS share
		// the same host and port.
		if (StringFct.isNotNullOrEmpty(proxyHost)) {
			System.setProperty("http.proxyHost", proxyHost);
			System.setProperty("http.proxyPort", String.valueOf(proxyPort));
			System.setProperty("https.proxyHost", proxyHost);
			System.setProperty("https.proxyPort", String.valueOf(proxyPort));
		}
	}

	/**
	 * Initialisation du proxy ftp
	 */
	public static void initProxyFtp(String proxyHost, Integer proxyPort) {
		// Le proxy...
		if (StringFct.isNotNullOrEmpty(proxyHost)) {
			// Same rule as initProxyHttp: an empty host changes nothing.
			System.setProperty("ftp.proxyHost", proxyHost);
			System.setProperty("ftp.proxyPort", String.valueOf(proxyPort));
		}
	}

	/**
	 * Recupre la premiere URL d'une sous chaine html
	 *
	 * @param html
	 * @return URL de la page
	 */
	public static URL getURLFromHtml(String html) {
		URL ret = null;
		if (StringFct.isNotNullOrEmpty(html)) {
			// The first "http" anywhere wins; "mailto:" is searched for only when "http" does not
			// occur at all.
			int posDebut = html.indexOf("http");
			if (posDebut == -1) {
				posDebut = html.indexOf("mailto:");
			}
			if (posDebut >= 0) {
				int posFin = html.indexOf('"', posDebut);
				if (posFin > posDebut) {
					try {
						// Text that merely contains "http", such as "httpd", fails to parse here
						// and returns null after logging.
						ret = new URL(html.substring(posDebut, posFin));
					} catch (MalformedURLException ex) {
						LoggerAppli.log(ex);
						ret = null;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Extrait le nom de domaine d'un email.
	 *
	 * @param email
	 * @return
	 */
	public static String extractDomainNameFromEmail(String email) {
		String ret = "";
		if (email != null) {
			int posArobase = email.indexOf('@');
			if (posArobase != -1) {
				ret = email.substring(posArobase + 1);
			}
		}
		return ret;
	}

	/**
	 * Mise en forme format one avec le http:\\
	 *
	 * @param url
	 * @return
	 */
	public static String miseEnFormeURLHttp(String url) {
		url = url.trim();
		while (url.length() > 1 && Character.isLetterOrDigit(url.charAt(0)) == false) {
			url = url.substring(1);
		}
		if (url.toLowerCase().indexOf("http") != 0) {
			url = "http://" + url;
		}
		url = url.trim();
		return url;
	}

	/**
	 * Mise en forme format one avec le http:\\ et / final
	 *
	 * @param url
	 * @return
	 */
	public static String miseEnFormeURLRepertoireHttp(String url) {
		// The characters are stripped before trimming, and leading spaces count as
		// non-alphanumeric, so they go too.
		while (url.length() > 1 && Character.isLetterOrDigit(url.charAt(0)) == false) {
			url = url.substring(1);
		}
		url = url.trim();
		if (url.toLowerCase().indexOf("http") != 0) {
			url = "http://" + url;
		}
		url = url.trim();
		if (url.length() > 1) {
			if (url.charAt(url.length() - 1) != '/') {
				url = url + "/";
			}
		}
		return url;
	}

	/**
	 * transformation d'une sous chaine sgml en chaine de caractere. !!! Attention : pour le moment le resultat est
	 * forcement uniquement en latin-1 !
	 *
	 * @param text
	 * @return
	 */
	public static String sgmlToTxt(String text) {
		// Peut etre pas suffisant pour ne garder que le
		// texte mais suffisant pour un affichage en ANSI
		text = text.replace("&quot;", "\"");
		// Each replace scans the whole string in turn. Entity names are case-sensitive, so
		// "&Eacute;" and "&eacute;" give 201 and 233. Numeric references other than "&#160;", and
		// names not listed, are left as they are.
		text = text.replace("&lt;", "<");
		text = text.replace("&gt;", ">");
		// Both non-breaking space forms become an ordinary space (32), not character 160.
		text = text.replace("&nbsp;", " ");
		text = text.replace("&#160;", " ");
		text = text.replace("&iexcl;", "i");
		// The char casts use Latin-1 code points, so 233 gives é. "&iexcl;" becomes a plain "i"
		// and "&shy;" is removed.
		text = text.replace("&cent;", (char) 162 + "");
		text = text.replace("&pound;", (char) 163 + "");
		text = text.replace("&curren;", (char) 164 + "");
		text = text.replace("&yen;", (char) 165 + "");
		text = text.replace("&brvbar;", (char) 166 + "");
		text = text.replace("&sect;", (char) 167 + "");
		text = text.replace("&uml;", (char) 168 + "");
		text = text.replace("&copy;", (char) 169 + "");
		text = text.replace("&ordf;", (char) 170 + "");
		text = text.replace("&laquo;", (char) 171 + "");
		text = text.replace("&not;", (char) 172 + "");
		text = text.replace("&shy;", "");
		text = text.replace("&reg;", (char) 174 + "");
		text = text.replace("&macr;", (char) 175 + "");
		text = text.replace("&deg;", (char) 176 + "");
		text = text.replace("&plusmn;", (char) 177 + "");

		text = text.replace("&sup2;", (char) 178 + "");
		text = text.replace("&sup3;", (char) 179 + "");
		text = text.replace("&acute;", (char) 180 + "");
		text = text.replace("&micro;", (char) 181 + "");
		text = text.replace("&cedil;", (char) 184 + "");
		text = text.replace("&sup1;", (char) 185 + "");
		text = text.replace("&ordm;", (char) 186 + "");
		text = text.replace("&raquo;", (char) 187 + "");
		text = text.replace("&frac14;", (char) 188 + "");
		text = text.replace("&frac12;", (char) 189 + "");
		text = text.replace("&frac34;", (char) 190 + "");
		text = text.replace("&iquest;", (char) 191 + "");
		text = text.replace("&Agrave;", (char) 192 + "");
		text = text.replace("&Aacute;", (char) 193 + "");
		text = text.replace("&Acirc;", (char) 194 + "");
		text = text.replace("&Atilde;", (char) 195 + "");

		text = text.replace("&Auml;", (char) 196 + "");
		text = text.replace("&Aring;", (char) 197 + "");
		text = text.replace("&AElig;", (char) 198 + "");
		text = text.replace("&Ccedil;", (char) 199 + "");
		text = text.replace("&Egrave;", (char) 200 + "");
		text = text.replace("&Eacute;", (char) 201 + "");
		text = text.replace("&Ecirc;", (char) 202 + "");
		text = text.replace("&Euml;", (char) 203 + "");
		text = text.replace("&Igrave;", (char) 204 + "");
		text = text.replace("&Iacute;", (char) 205 + "");
		text = text.replace("&Icirc;", (char) 206 + "");
		text = text.replace("&Iuml;", (char) 207 + "");

		text = text.replace("&ETH;", (char) 208 + "");
		text = text.replace("&Ntilde;", (char) 209 + "");
		text = text.replace("&Ograve;", (char) 210 + "");
		text = text.replace("&Oacute;", (char) 211 + "");
		text = text.replace("&Ocirc;", (char) 212 + "");
		text = text.replace("&Otilde;", (char) 213 + "");
		text = text.replace("&Ouml;", (char) 214 + "");
		text = text.replace("&times;", (char) 215 + "");
		text = text.replace("&Oslash;", (char) 216 + "");
		text = text.replace("&Ugrave;", (char) 217 + "");
		text = text.replace("&Uacute;", (char) 218 + "");
		text = text.replace("&Ucirc;", (char) 219 + "");

		text = text.replace("&Uuml;", (char) 220 + "");
		text = text.replace("&Yacute;", (char) 221 + "");
		text = text.replace("&THORN;", (char) 222 + "");
		text = text.replace("&szlig;", (char) 223 + "");
		text = text.replace("&agrave;", (char) 224 + "");
		text = text.replace("&aacute;", (char) 225 + "");
		text = text.replace("&acirc;", (char) 226 + "");
		text = text.replace("&atilde;", (char) 227 + "");
		text = text.replace("&auml;", (char) 228 + "");
		text = text.replace("&acirc;", (char) 226 + "");
		text = text.replace("&aring;", (char) 229 + "");
		text = text.replace("&aelig;", (char) 230 + "");

		text = text.replace("&ccedil;", (char) 231 + "");
		text = text.replace("&egrave;", (char) 232 + "");
		text = text.replace("&eacute;", (char) 233 + "");
		text = text.replace("&ecirc;", (char) 234 + "");
		text = text.replace("&euml;", (char) 235 + "");
		text = text.replace("&ccedil;", (char) 231 + "");
		text = text.replace("&igrave;", (char) 236 + "");
		text = text.replace("&iacute;", (char) 237 + "");
		text = text.replace("&icirc;", (char) 238 + "");
		text = text.replace("&iuml;", (char) 239 + "");
		text = text.replace("&eth;", (char) 240 + "");
		text = text.replace("&ntilde;", (char) 241 + "");
		text = text.replace("&ograve;", (char) 242 + "");
		text = text.replace("&oacute;", (char) 243 + "");
		text = text.replace("&ocirc;", (char) 244 + "");
		text = text.replace("&otilde;", (char) 245 + "");
		text = text.replace("&ouml;", (char) 246 + "");
		text = text.replace("&otilde;", (char) 245 + "");
		text = text.replace("&divide;", (char) 247 + "");
		text = text.replace("&oslash;", (char) 248 + "");
		text = text.replace("&ugrave;", (char) 249 + "");
		text = text.replace("&uacute;", (char) 250 + "");
		text = text.replace("&ucirc;", (char) 251 + "");
		text = text.replace("&uuml;", (char) 252 + "");
		text = text.replace("&yacute;", (char) 253 + "");
		text = text.replace("&thorn;", (char) 254 + "");
		text = text.replace("&yuml;", (char) 255 + "");
		// "&amp;" is replaced last, so "&amp;lt;" becomes the literal text "&lt;" rather than "<".
		text = text.replace("&amp;", "&");
		return text;
	}

	/**
	 * Extrait le contenu situé entre un < et un > et supprime les espace à gauche droite.
	 *
	 * @param emailAddress
	 * @return
	 */
	public static String extractEmailAndRemoveInfSupSpace(String emailAddress) {
		int posInf = emailAddress.indexOf('<');
		if (posInf != -1) {
			int posSup = emailAddress.indexOf('>', posInf);
			if (posSup != -1) {
				emailAddress = emailAddress.substring(posInf + 1, posSup);
			}
		}
		return emailAddress.trim();
	}

	/**
	 * Extrait l'hostname d'une URL
	 *
	 * @param hostname
	 * @return
	 */
	public static String extractHostnameFromURL(String hostname) {
		int pos2Slash = hostname.indexOf("//");
		if (pos2Slash != -1) {
			hostname = hostname.substring(pos2Slash + 2);
		}
		int posSlash = hostname.indexOf("/");
		if (posSlash != -1) {
			hostname = hostname.substring(0, posSlash);
		}
		if (hostname != null) {
			// On supprime le numero de port s'il existe
			int pos2point = hostname.indexOf(':');
			if (pos2point != -1) {
				hostname = hostname.substring(0, pos2point);
			}
		}
		return hostname;
	}

	/**
	 * Verifie qu'un domaine existe
	 *
	 * @param nomDomaine
	 * @return
	 */
	@Deprecated
	public static boolean isDomaineExist(String nomDomaine) {
		boolean ret = false;
		if (StringFct.isNotNullOrEmpty(nomDomaine)) {
			try {
				// Only resolution is tried, with no connection. An IP literal string needs no
				// lookup and so returns true. The call blocks on the system resolver.
				InetAddress.getByName(nomDomaine);
				ret = true;
			} catch (UnknownHostException ex) {}
		}
		return ret;
	}

	/**
	 * Renvoie l'adresse IP de l'ordinateur
	 *
	 * @return
	 * @throws SocketException
	 */
	public static String getMyIpAddress() throws SocketException {
		String ret = null;
		// The scan continues over every interface and every address, overwriting ret, so the
		// result is the last non-loopback IPv4 address in enumeration order. It is null if there
		// is none.
		for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
			NetworkInterface intf = en.nextElement();
			for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
				InetAddress inetAddress = enumIpAddr.nextElement();
				if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
					String ipAddress = inetAddress.getHostAddress().toString();
					ret = ipAddress;
				}
			}
		}
		return ret;
	}

	/**
	 * Recherche le contenType par l'extension
	 *
	 * @param nomFichierDestination
	 * @return
	 */
	public static String getContentTypeFromName(String nomFichierDestination) {
		// Relies on the JDK's built-in file-name map first. The switch below only adds xlsx, so
		// other unknown extensions still return null.
		String contentType = URLConnection.guessContentTypeFromName(nomFichierDestination);
		if (contentType == null) {
			String ext = FileFct.extractFileExtension(nomFichierDestination);
			switch (ext) {
			case "xlsx" : 
				contentType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
				break;
			}
		}
		return contentType;
	}

	/**
	 * Renvoie la liste des IP d'une plage IP
	 * @param strListeIP
	 * @return
	 */
	public static List<String> getListIP(String strListeIP) {
		// Expects "a.b.c.10-a.b.c.12": the prefix comes from the first address, and only the last
		// octet of the second is read. That example gives the three addresses .10, .11 and .12.
		String[] ipDebFin = strListeIP.split("\\-");
		List<String> listeIP = new ArrayList<>();
		if (ipDebFin.length == 2) {
			int lastPointIP1 = ipDebFin[0].lastIndexOf(".");
			int debut = Integer.valueOf(ipDebFin[0].substring(lastPointIP1 +1));
			int fin = Integer.valueOf(ipDebFin[1].substring(ipDebFin[1].lastIndexOf(".")+1));
			String debutIP = ipDebFin[0].substring(0, lastPointIP1+1);
			// If the start is greater than the end, the list is empty. A non-numeric last octet
			// throws NumberFormatException before this loop runs.
			for (int i = debut; i <= fin; i++) {
				listeIP.add(debutIP+String.valueOf(i));
			}
		} else {
			// Input with no dash, or with more than one, is returned unchanged as a single
			// element.
			listeIP.add(strListeIP);
		}
		return listeIP;
	}

	/**
	 * Renvoie un objet InternetAddress à partir d'une chaine et en trouvant le nom associé s'il existe.
	 * @param email
	 * @param encoding
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws AddressException
	 */
	public static InternetAddress getInternetAddresseFromEmail(String email, String encoding)
			throws UnsupportedEncodingException, AddressException {
		int posInf = email.indexOf('<');
		InternetAddress internetAddress;
		if (posInf != -1) {
			// The search starts at index 0, not at posInf, so a '>' before the '<' makes the
			// string parse as a whole.
			int posSup = email.indexOf('>');
			if (posSup > posInf) {
				internetAddress = new InternetAddress(email.substring(posInf + 1, posSup), email.substring(0, posInf), encoding);
			} else {
				internetAddress = new InternetAddress(email);
			}
		} else {
			internetAddress = new InternetAddress(email);
		}
		return internetAddress;
	}

	/**
	 * Calls getInternetAddresseFromEmail on a bare address and on a named address. The results are
	 * discarded, so only exceptions would show.
	 */
	public static void main(String[] args) throws UnsupportedEncodingException, AddressException {
		InternetFct.getInternetAddresseFromEmail("toto@toto.com", "utf-8");
		InternetFct.getInternetAddresseFromEmail("ok man é<toto@toto.com>", "utf-8");
	}

	/**
	 * Extrait la zone DNS d'un nom de domaine.
	 * @param nomDomaine
	 * @return
	 */
	public static String extractZoneDNSFromDomainName(String nomDomaine) {
		String zoneDNS = null;
		// Lowercasing before the suffix test lets "X.CO.UK" match. A null argument throws
		// NullPointerException here, before the emptiness check.
		nomDomaine = nomDomaine.toLowerCase().trim();
		if (StringFct.isNotNullOrEmpty(nomDomaine)) {
			int posPt2 = -1;
			for (String tldDeuxPoint : tadTldDeuxPoints) {
				if (nomDomaine.endsWith(tldDeuxPoint)) {
					posPt2 = nomDomaine.substring(0, nomDomaine.length() - 3).lastIndexOf(".");
				}
			}
			if (posPt2 == -1) {
				posPt2 = nomDomaine.lastIndexOf(".");
			}
			// "a.b.fr" gives "b.fr", and "b.fr" has no earlier dot, so it is returned whole.
			// "localhost" and ".fr" give null.
			if (posPt2 > 0) {
				int posPt1 = nomDomaine.lastIndexOf(".", posPt2 - 1);
				if (posPt1 > 0) {
					zoneDNS = nomDomaine.substring(posPt1+1);
				} else {
					zoneDNS = nomDomaine;
				}
			}
		}
		return zoneDNS;
	}

	/**
	 * Retourne vrai si le nom de domaine a le format nom domaine
	 * Remplacé par isValidDomainName
	 * @param domainName
	 * @return
	 */
	@Deprecated
	public static boolean isDomainNameValid(String domainName) {
		// Needs at least one '.' as counted by StringFct.countChar, plus the loose character
		// class. So "a@b" fails, but "-.-" passes.
		return 	StringFct.isNotNullOrEmpty(domainName) && 
				Pattern.matches(patternDomainNameOld, domainName) && StringFct.countChar(domainName, '.') >= 1;
	}

	/**
	 * Test si le nom de domaine est valide.
	 * @param domainName
	 * @return vrai si valide
	 */
	public static boolean isValidDomainName(String domainName) {
		// Both ends are anchored and the pattern has no MULTILINE flag, so find() behaves like a
		// full match: "sub.example.fr" is true, while "-a.fr" and "a.example" (TLD of 7 letters)
		// are false. Null throws.
		return getPatternDomainNameCompiled().matcher(domainName).find();
	}

	/**
	 * Recupere le pattern de comptilation du nom de domaine
	 * @return
	 */
	public static Pattern getPatternDomainNameCompiled() {
		// No synchronization: threads racing on the first call may each compile the pattern, and
		// both compile the same expression.
		if (patternDomainNameCompiled == null) {
			patternDomainNameCompiled = Pattern.compile(domaineNamePatern);
		}
		return patternDomainNameCompiled;
	}

	/**
	 * Extrait le premier email d'une chaine.
	 * @param line La chaine à analyser.
	 */
	public static String extractEmailFromString(String line) {
		String email = null;
		Pattern pattern = Pattern.compile("([a-z0-9_.-]+)@([a-z0-9_.-]+[a-z])");
		Matcher matcher = pattern.matcher(line);
		if (matcher.find()) {
			email = matcher.group();
		}
		return email;
	}
}
