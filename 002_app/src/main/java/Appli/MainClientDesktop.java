package Appli;

import Datas.Parameters;

import app.ui.CampaignPanel;

import app.util.FileUtils;
import app.util.IntUtils;

import syslog.LoggerAppli;

import Stockage.TrashBackup;

import mail.WebUtils;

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
		// Set before any HTTP request, so every request sends this user agent.
		System.setProperty("http.agent", WebUtils.USER_AGENT);
		Parameters.demoMode = true;

		System.setProperty("file.encoding", "UTF-8");
		// force la relecture du charset par défaut
		Field field = Charset.class.getDeclaredField("defaultCharset");
		field.setAccessible(true);
		field.set(null, null);

		// "-d=" and "-no=" must start the argument. The "-d=" value has its quotes removed. The
		// other two switches match anywhere in the argument.
		for (String arg : args) {
			if (arg.indexOf("-d=") == 0) {
				Parameters.setDataFolder(arg.substring(3).replace("\"", ""));
			}
			if (arg.indexOf("-no=") == 0) {
				Parameters.setIdSuffix(IntUtils.parseLeadingInt(arg.substring(4)));
			}
			if (arg.contains("-debugM4UServeurWS")) {
				Parameters.apiUrl = "http://localhost:8080/test";
			}

			if (arg.contains("-disableSending")) {
				Parameters.sendDisabled = true;
			}
		}
		try {
			// Folders and the logger must exist before the UI starts on the event thread. An
			// IOException here is logged and the UI never starts.
			initDirectories(); 
			LoggerAppli.initLogger(Parameters.getDataFolder(), Parameters.getFolderName());
			EventQueue.invokeLater(new AppStartup());
		} catch (final IOException ex) {
			LoggerAppli.log(ex);
		}
	}

	private static void initDirectories() throws IOException {
		Parameters.logAndClear(Locale.getDefault().getLanguage());
		Parameters.initialize();
		final String dataFolder = Parameters.getDataFolder();
		if (!FileUtils.isDirectory2(dataFolder)) {
			FileUtils.makeDirectories(dataFolder);
		}
		TrashBackup.setTrashPath(FileUtils.joinPathSecure(dataFolder, "trashM4U"));
	}
}
