/*
 * Static helpers for campaign HTML. One URL-decodes text while keeping literal plus signs. The
 * other rewrites the image sources of a follow-up's HTML to unique attachment names and writes the
 * result to a file.
 */
package Appli;

import Datas.Encodage;
import Datas.FollowUpRecord;
import Datas.HtmlMessage;
import Datas.NamedEntry;
import Datas.UniqueEntryList;

import syslog.LoggerAppli;
import app.util.FileUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MessageTools {

	public static String urlDecode(String s, Encodage encodage) {
		// conserve les '+' littéraux
		String escaped = s.replace("+", "%2B");
		try {
			return URLDecoder.decode(escaped, encodage.getCharsetName());
		} catch (UnsupportedEncodingException ex) {
			LoggerAppli.log(ex);
			return s;
		}
	}

	/**
	 * Every enabled entry must exist locally, or an IOException stops the method before the file
	 * is written. With remote images, each source gets the follow-up's base folder URL as a
	 * prefix.
	 */
	public static void inlineAttachments(FollowUpRecord suivi1, String filename, UniqueEntryList listAttachments) throws IOException {
		String htmlContent = suivi1.getHtmlPath();
		HtmlMessage myHtmlFile = new HtmlMessage(htmlContent);

		for (NamedEntry namedEntry : listAttachments) {
			if (namedEntry.enabled) {
				String filePath = myHtmlFile.resolveLocalPath(namedEntry.name);
				if (FileUtils.isFile(filePath)) {
					if (suivi1.useRemoteImages.get()) {
						myHtmlFile.replaceImageSource(namedEntry, suivi1.getBaseFolderUrl() + namedEntry.uniqueName);
					} else {
						myHtmlFile.replaceImageSource(namedEntry, namedEntry.uniqueName);
					}
				} else {
					throw new IOException("File not found:" + filePath);
				}
			}
		}
		FileUtils.writeTextAutoEncoding(filename, myHtmlFile.getContent());
	}
}
