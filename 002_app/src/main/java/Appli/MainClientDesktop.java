/*
 * Desktop entry point. It sets JVM-wide properties, parses command-line flags into static fields
 * of ParamsAppliM4UClient, then prepares language, data folder, trash and logger before handing
 * the UI start to the Swing event thread. The flags are read first because the data folder they
 * may set is used by every later step.
 */
package Appli;

import Datas.HashMapM4U;
import Datas.ParamsAppliM4UClient;

import app.ui.CampaignPanel;

import Internet.InternetFct;

import Langues.Trd;

import Lib.FileFct;
import Lib.MathFct;

import syslog.LoggerAppli;

import Stockage.TrashM4U;

import java.awt.Color;
import java.awt.EventQueue;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.Locale;

public class MainClientDesktop {
	
	public static CampaignPanel mainFrame = null;
	public final static Color backgroundColor = new Color(224, 223, 227);
	
	public static void main(String[] args) throws IllegalAccessException, NoSuchFieldException {
		// Set before any HTTP connection is made, so every request carries the application's agent
		// string.
		System.setProperty("http.agent", InternetFct.httpUserAgent);
		ParamsAppliM4UClient.versionDesktop = true;

		System.setProperty("file.encoding", "UTF-8");
		// force la relecture du charset par défaut
		Field field = Charset.class.getDeclaredField("defaultCharset");
		field.setAccessible(true);
		field.set(null, null);

		// "-d=" and "-no=" must open the argument; the other two flags match anywhere in it. For
		// example, -d="C:\data" sets C:\data once the quotes are stripped.
		for (String arg : args) {
			if (arg.indexOf("-d=") == 0) {
				ParamsAppliM4UClient.setDataDir(arg.substring(3).replace("\"", ""));
			}
			if (arg.indexOf("-no=") == 0) {
				ParamsAppliM4UClient.setNoPoste(MathFct.atoiAvecSuppressionEspaces(arg.substring(4)));
			}
			if (arg.contains("-debugM4UServeurWS")) {
				ParamsAppliM4UClient.urlServeurApiM4U = "http://localhost:8080/test";
			}

			if (arg.contains("-disableSending")) {
				ParamsAppliM4UClient.sendDisabled = true;
			}
		}
		try {
			// The data folder has to exist before initLogger writes into it.
			initDirectories(); 
			LoggerAppli.initLogger(ParamsAppliM4UClient.getDataDir(), ParamsAppliM4UClient.getNomAppli());
			// If initialisation throws, the error is logged and the UI is never started.
			EventQueue.invokeLater(new AppStartup());
		} catch (final IOException ex) {
			LoggerAppli.log(ex);
		}
	}

	/**
	 * The language follows the system locale. The data folder is created recursively if it is
	 * absent, and the trash lives in its trashM4U subfolder.
	 */
	private static void initDirectories() throws IOException {
		Trd.initLangueDesktopApp(Locale.getDefault().getLanguage());
		HashMapM4U.init();
		final String dataFolder = ParamsAppliM4UClient.getDataDir();
		if (!FileFct.dirExist(dataFolder)) {
			FileFct.createDirRecursive(dataFolder);
		}
		TrashM4U.init(FileFct.concatPathSecure(dataFolder, "trashM4U"));
	}
}
