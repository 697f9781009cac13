package app.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Appli.MainClientDesktop;

import Com.RestLoginClientDesktop;

import Datas.Campagne;
import Datas.Dossier;
import Datas.HashMapM4U;
import Datas.ParamsAppliM4UClient;

import Langues.Trd;

import IHM.ActionBar;
import IHM.BpRollover;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;

import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import stubs.ServeurApiSimule;

/** Under Xvfb: the login, refused by the stand-in, and the main window behind it. */
class CampaignPanelTest {
	// as the tests found them, put back after each test
	private static final String DOSSIER_DE_DONNEES = System.getProperty("m4u.dataDir");
	private static final ParamsAppliM4UClient.VersionM4U VERSION = ParamsAppliM4UClient.versionM4U;

	static <T> T attend(int secondes, Callable<T> valeur) throws Exception {
		long fin = System.currentTimeMillis() + secondes * 1000L;
		T v = valeur.call();
		while ((v == null || Boolean.FALSE.equals(v)) && System.currentTimeMillis() < fin) {
			Thread.sleep(200);
			v = valeur.call();
		}
		return v;
	}

	static <T> T surFx(Callable<T> action) throws Exception {
		FutureTask<T> tache = new FutureTask<>(action);
		Platform.runLater(tache);
		return tache.get(20, TimeUnit.SECONDS);
	}

	@Test
	void unLoginRefuseLeDitEtQuitterNeRendAucuneReponse() throws Exception {
		ServeurApiSimule serveur = ServeurApiSimule.demarre(0);
		ParamsAppliM4UClient.urlServeurApiM4U = "http://localhost:" + serveur.port();
		// as AppStartup does before the login: JavaFX outlives the login dialog
		Platform.setImplicitExit(false);
		try {
			CompletableFuture<RestLoginClientDesktop> reponse = CompletableFuture.supplyAsync(() -> {
				try {
					return new CampaignPanel().authenticate();
				} catch (Exception ex) {
					throw new IllegalStateException(ex);
				}
			});
			Scene scene = attend(30, () -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof LoginDialog && w.isVisible()) {
						return ((JFXPanel) ((LoginDialog) w).getComponent(0)).getScene();
					}
				}
				return null;
			});
			Label message = (Label) scene.lookup("#msgErr");
			surFx(() -> {
				((TextField) scene.getRoot().lookupAll(".text-field").stream().filter(n -> !(n instanceof PasswordField)).findFirst().get()).setText("demo");
				((PasswordField) scene.lookup(".password-field")).setText("secret");
				bouton(scene, "Se Connecter").fire();
				return null;
			});
			String refus = Trd.getStrApp("CodeUtilisateurOuPassIncorrect");
			assertTrue(attend(20, () -> surFx(() -> refus.equals(message.getText()))), serveur.appels().toString());
			assertTrue(serveur.appels().stream().anyMatch(a -> a.contains("0.2/loginM4UClient")));

			surFx(() -> {
				bouton(scene, "Quitter").fire();
				return null;
			});
			assertNull(reponse.get(20, TimeUnit.SECONDS));
		} finally {
			serveur.arrete();
		}
	}

	private static Button bouton(Scene scene, String libelle) {
		return (Button) scene.getRoot().lookupAll(".button").stream().filter(b -> ((Button) b).getText().equals(Trd.getStrApp(libelle))).findFirst().get();
	}

	@AfterEach
	void restaure() throws Exception {
		fermeTout();
	}

	/** Shuts the window that a test opened, then the same as fermeTout(). */
	static void fermeTout(CampaignPanel fenetre) throws Exception {
		if (fenetre != null) {
			fenetre.shutdown();
		}
		fermeTout();
	}

	/** Closes the windows that a test leaves open, and puts back the settings that the login and the window change. */
	static void fermeTout() throws Exception {
		SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
		System.setProperty("m4u.dataDir", DOSSIER_DE_DONNEES == null ? "" : DOSSIER_DE_DONNEES);
		ParamsAppliM4UClient.versionDesktop = false;
		ParamsAppliM4UClient.versionM4U = VERSION;
		ParamsAppliM4UClient.sendDisabled = false;
		ParamsAppliM4UClient.messageEnCoursStatic = null;
	}

	/** Behind the login, as LoginThread joins it: the main window on a new data folder, shown. */
	static CampaignPanel ouvreDerriereLeLogin() throws Exception {
		return ouvreDerriereLeLogin(Files.createTempDirectory("m4ufenetre").toString() + "/");
	}

	/** The same on the given data folder: a restart of the program when the folder was used before. */
	static CampaignPanel ouvreDerriereLeLogin(String dossierDeDonnees) throws Exception {
		System.setProperty("m4u.dataDir", dossierDeDonnees);
		ParamsAppliM4UClient.versionDesktop = true;
		ParamsAppliM4UClient.versionM4U = ParamsAppliM4UClient.VersionM4U.M4UPRO;
		// as MainClientDesktop.main fills them before the login
		HashMapM4U.init();
		// the login dialog has started JavaFX and handed over its answer
		new JFXPanel();
		Platform.setImplicitExit(false);
		RestLoginClientDesktop reponse = new RestLoginClientDesktop();
		reponse.loginOK = true;
		reponse.licence = "LIC-1";
		reponse.kApi = "k";
		reponse.idLicence = 7;
		reponse.accessStatsOnly = false;

		CampaignPanel fenetre = new CampaignPanel();
		MainClientDesktop.mainFrame = fenetre;
		new LoginThread(fenetre, reponse, new SplashFrame()).run();
		assertTrue(attend(60, fenetre::isVisible));
		return fenetre;
	}

	/** The folders and campaigns chooser that the window opens while no campaign is open. */
	static ActionBar choixDesCampagnes() throws Exception {
		return fenetreOuverte(ActionBar.class);
	}

	/** The window has opened the campaign chooser, so it is done starting: the chooser closed. */
	static void fermeLeChoix() throws Exception {
		Window choix = choixDesCampagnes();
		SwingUtilities.invokeAndWait(() -> choix.setVisible(false));
	}

	/** The shown window (or dialog) of this type, once it shows. */
	static <T extends Window> T fenetreOuverte(Class<T> type) throws Exception {
		return attend(60, () -> Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isVisible()).map(type::cast).findFirst().orElse(null));
	}

	/** A folder and its campaign, written with the program's own data classes as the chooser writes them; reglages sets the campaign before it is saved. */
	static Campagne nouvelleCampagne(CampaignPanel fenetre, Consumer<Campagne> reglages) throws Exception {
		Dossier dossier = Dossier.getNew(fenetre.storage);
		dossier.nom.set("Clients");
		fenetre.storage.getSGBD().insert(dossier);
		Campagne campagne = Campagne.getNew(fenetre.campaign, fenetre.storage, dossier.id.get(), true);
		reglages.accept(campagne);
		fenetre.storage.getSGBD().insert(campagne);
		ActionBar.createHtmlFileIfMissing(campagne.getCheminMsgHtml());
		ActionBar.createEmptyFileIfMissing(campagne.getCheminMsgTxt());
		return campagne;
	}

	@Test
	void derriereLeLoginLaFenetrePrincipaleSOuvreSurUnDossierNeuf() throws Exception {
		CampaignPanel fenetre = ouvreDerriereLeLogin();
		assertTrue(fenetre.storage.getSGBD().isTableExist("Messages"));
		// the timers and the connection monitor start before the campaign chooser opens
		assertTrue(attend(30, () -> fenetre.connectionMonitor != null && fenetre.connectionMonitor.isAlive()
				&& fenetre.refreshTimer.isRunning() && fenetre.pollTimer != null && fenetre.pollTimer.isRunning()));
		List<Integer> onglets = new ArrayList<>();
		for (JTabbedPane tabs : composants(fenetre, JTabbedPane.class)) {
			onglets.add(tabs.getTabCount());
		}
		assertTrue(onglets.containsAll(Arrays.asList(4, 6)), onglets.toString());
		assertTrue(boutonDeLaFenetre(fenetre, "btn-envoi").isVisible());
		// no campaign is open yet, so the folders and campaigns chooser opens, empty on a new folder
		Window choix = choixDesCampagnes();
		JTree arbre = composants(choix, JTree.class).get(0);
		assertEquals(0, arbre.getModel().getChildCount(arbre.getModel().getRoot()));
		SwingUtilities.invokeAndWait(() -> choix.setVisible(false));
		fenetre.shutdown();
	}

	@Test
	void leDrapeauDisableSendingCacheLesCommandesDEnvoiDerriereLeLogin() throws Exception {
		// MainClientDesktop.main, given -disableSending; the login answer does not disable sending
		ParamsAppliM4UClient.sendDisabled = true;
		CampaignPanel fenetre = ouvreDerriereLeLogin();
		for (String bouton : new String[]{"btn-envoi", "btn-destinataires", "btn-message"}) {
			assertFalse(boutonDeLaFenetre(fenetre, bouton).isVisible(), bouton);
		}
		fenetre.shutdown();
	}

	static BpRollover boutonDeLaFenetre(CampaignPanel fenetre, String ressource) {
		return composants(fenetre, BpRollover.class).stream().filter(b -> b.getRacineNomRessource().startsWith(ressource)).findFirst().get();
	}

	/** The window's button that the given listener serves. */
	static BpRollover boutonDeLaFenetre(CampaignPanel fenetre, Class<? extends MouseListener> ecouteur) {
		return composants(fenetre, BpRollover.class).stream().filter(b -> Arrays.stream(b.getMouseListeners()).anyMatch(ecouteur::isInstance)).findFirst().get();
	}

	/** The shown button of that label, once it shows. */
	static BpRollover bouton(Container panneau, String libelle) throws Exception {
		BpRollover b = attend(20, () -> composants(panneau, BpRollover.class).stream().filter(c -> libelle.equals(c.getText()) && c.isShowing()).findFirst().orElse(null));
		assertNotNull(b, libelle);
		return b;
	}

	/** Presses (or clicks) the control as a mouse would, its listeners on the event thread; done when they return, after the dialogs that they open close. */
	static CompletableFuture<Void> presse(Component composant, int... clic) {
		int id = clic.length == 0 ? MouseEvent.MOUSE_PRESSED : clic[0];
		return surSwing(() -> composant.dispatchEvent(new MouseEvent(composant, id, System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
	}

	/** Runs the action on Swing's thread; done when it returns, after the dialogs that it opens close. */
	static CompletableFuture<Void> surSwing(Runnable action) {
		return CompletableFuture.runAsync(action, SwingUtilities::invokeLater);
	}

	static <T> List<T> composants(Container parent, Class<T> type) {
		List<T> ret = new ArrayList<>();
		for (Component c : parent.getComponents()) {
			if (type.isInstance(c)) {
				ret.add(type.cast(c));
			}
			if (c instanceof Container) {
				ret.addAll(composants((Container) c, type));
			}
		}
		return ret;
	}
}
