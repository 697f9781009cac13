/*
 * Drives the main campaign window, opened behind the login through the CampaignPanelTest helpers,
 * to check that a campaign's message survives editing. Each test builds a fresh campaign with
 * nouvelleLettre and loads it with ouvre, which goes through the window's open button and the
 * chooser's tree. The HTML test types into the editor, inserts the unsubscribe field from a menu
 * and switches to the preview tab, then checks both the saved file and the rendered WebView. The
 * SMS test appends to the JavaFX text area and reopens the campaign so the text is saved.
 */
package app.ui;

import static app.ui.CampaignPanelTest.attend;
import static app.ui.CampaignPanelTest.bouton;
import static app.ui.CampaignPanelTest.boutonDeLaFenetre;
import static app.ui.CampaignPanelTest.choixDesCampagnes;
import static app.ui.CampaignPanelTest.composants;
import static app.ui.CampaignPanelTest.fermeLeChoix;
import static app.ui.CampaignPanelTest.fermeTout;
import static app.ui.CampaignPanelTest.ouvreDerriereLeLogin;
import static app.ui.CampaignPanelTest.presse;
import static app.ui.CampaignPanelTest.surFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Datas.Campagne;
import Datas.ParamsAppliM4UClient;

import Langues.Trd;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import javafx.embed.swing.JFXPanel;
import javafx.scene.web.WebView;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.html.HTMLImageElement;

/** Under Xvfb: the campaign's message edited in the main window, behind the login. */
class MessageTest {

	@AfterEach
	void restaure() throws Exception {
		// As an @AfterEach method this runs after every test, including one whose assertion failed
		// before its own shutdown call.
		fermeTout();
	}

	/** A folder and its campaign, a letter or an SMS. */
	private static Campagne nouvelleLettre(CampaignPanel fenetre, boolean sms) throws Exception {
		// The callback fills the campaign's fields; the SMS branch both flags the campaign as SMS
		// and stores the text "Promo", which the SMS test later expects in its editor.
		return CampaignPanelTest.nouvelleCampagne(fenetre, campagne -> {
			campagne.nomCampagne.set("Lettre");
			campagne.txtDesabonnementMsgHtml.set("Se désabonner");
			if (sms) {
				campagne.setMsgSMSTrue();
				campagne.txtSMS.set("Promo");
			}
		});
	}

	private static JMenuItem entree(JMenu menu, String libelle) {
		// Returns the first menu component that is a JMenuItem with exactly this text; since JMenu
		// is a JMenuItem, submenus match too. get() throws when nothing matches, so a renamed
		// translation fails here.
		return (JMenuItem) Arrays.stream(menu.getMenuComponents()).filter(c -> c instanceof JMenuItem && ((JMenuItem) c).getText().equals(libelle)).findFirst().get();
	}

	/** Ouvrir, then the campaign chosen in the chooser's tree and its Ouvrir button. */
	private static void ouvre(CampaignPanel fenetre, Campagne campagne) throws Exception {
		// The current message reference is kept so the final wait passes only once
		// messageEnCoursStatic points to a different object.
		Campagne avant = ParamsAppliM4UClient.messageEnCoursStatic;
		presse(boutonDeLaFenetre(fenetre, "btn-ouvrircampagne"));
		Window choix = choixDesCampagnes();
		JTree arbre = composants(choix, JTree.class).get(0);
		SwingUtilities.invokeAndWait(() -> {
			// Selects the first child of the root's first child; the id check in the wait below
			// fails if that node is not the campaign passed in.
			DefaultMutableTreeNode dossier = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) arbre.getModel().getRoot()).getFirstChild();
			arbre.setSelectionPath(new TreePath(((DefaultMutableTreeNode) dossier.getFirstChild()).getPath()));
		});
		presse(bouton(choix, "Ouvrir"));
		// Waits, within attend's limit of 30, for a changed current message carrying this
		// campaign's id while the window's updating flag is false.
		assertTrue(attend(30, () -> ParamsAppliM4UClient.messageEnCoursStatic != avant
				&& campagne.getIdMessage() == ParamsAppliM4UClient.messageEnCoursStatic.getIdMessage() && !fenetre.updating));
	}

	@Test
	void leMessageTapeResteEtSEnregistreEtSaBaliseEstRemplaceeDansLApercu() throws Exception {
		CampaignPanel fenetre = ouvreDerriereLeLogin();
		fermeLeChoix();
		Campagne campagne = nouvelleLettre(fenetre, false);
		File page = new File(campagne.getCheminMsgHtml());
		// A blank 40×20 PNG beside the page, so the relative src="logo.png" can resolve; the last
		// assertion checks it was loaded.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", new File(page.getParentFile(), "logo.png"));
		// Overwritten before ouvre, so the editor opens on this known content.
		Files.write(page.toPath(), "<html><head><title>Lettre</title></head><body><p>Texte</p><img src=\"logo.png\"></body></html>".getBytes(StandardCharsets.UTF_8));
		ouvre(fenetre, campagne);

		// replaceSelection inserts at the caret as typing would, run on the event thread.
		SwingUtilities.invokeAndWait(() -> fenetre.htmlEditor.getInternalJEditorPane().replaceSelection("Bonjour Lucie "));
		// the refresh timer ticks every 2 s
		Thread.sleep(4500);
		assertTrue(fenetre.htmlEditor.getContent().contains("Bonjour Lucie"));
		// the unsubscribe tag, from the Insert menu's "insert a field"
		SwingUtilities.invokeAndWait(() -> {
			// getMenu(3) takes the menu by position, so reordering the menu bar breaks this
			// lookup; the submenu and its item are found by translated label.
			JMenu champs = (JMenu) entree(fenetre.htmlEditor.getJMenuBar().getMenu(3), Trd.getStrApp("InsererUnChamp"));
			entree(champs, Trd.getStrApp("BaliseDesabonnement")).doClick(0);
		});
		// the preview tab: the message is saved and shown personalised
		SwingUtilities.invokeAndWait(() -> {
			// Every tabbed pane is searched; indexOfTab returns -1 in panes without the preview
			// tab.
			for (JTabbedPane onglets : composants(fenetre, JTabbedPane.class)) {
				int i = onglets.indexOfTab(Trd.getStrApp("Previsualisation"));
				if (i >= 0) {
					onglets.setSelectedIndex(i);
				}
			}
		});
		// Read without waiting, so the save must be complete once the tab switch has returned from
		// invokeAndWait.
		String enregistre = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
		// The saved file keeps the raw tag; it is in the preview that the tag gets replaced.
		assertTrue(enregistre.contains("Bonjour Lucie") && enregistre.contains("[Balise_Desabonnement]"), enregistre);

		// The WebView is found through the .web-view style class in any JFXPanel's scene; surFx
		// runs this on the JavaFX thread.
		WebView vue = surFx(() -> composants(fenetre, JFXPanel.class).stream().filter(p -> p.getScene() != null && p.getScene().lookup(".web-view") != null)
				.map(p -> (WebView) p.getScene().lookup(".web-view")).findFirst().get());
		assertTrue(attend(20, () -> surFx(() -> vue.getEngine().getDocument() != null
				&& vue.getEngine().getDocument().getDocumentElement().getTextContent().contains("Se désabonner"))));
		String texte = surFx(() -> vue.getEngine().getDocument().getDocumentElement().getTextContent());
		assertFalse(texte.contains("["), texte);
		// getWidth returns a string; the wait ends once the first img's width is no longer "0".
		assertTrue(attend(20, () -> surFx(() -> !"0".equals(((HTMLImageElement) vue.getEngine().getDocument().getElementsByTagName("img").item(0)).getWidth()))));
		fenetre.shutdown();
	}

	@Test
	void uneCampagneSmsSOuvreEtEnregistreSonTexte() throws Exception {
		CampaignPanel fenetre = ouvreDerriereLeLogin();
		fermeLeChoix();
		Campagne campagne = nouvelleLettre(fenetre, true);
		ouvre(fenetre, campagne);
		// the SMS editor shows in the message tab, on the stored text
		assertTrue(attend(20, () -> fenetre.smsTextArea != null && surFx(() -> "Promo".equals(fenetre.smsTextArea.getText()))
				&& composants(fenetre, JFXPanel.class).stream().anyMatch(p -> p.isShowing() && p.getScene() == fenetre.smsTextArea.getScene())));
		surFx(() -> {
			fenetre.smsTextArea.appendText(" ce soir");
			return null;
		});
		// reopening the campaign saves the one left
		ouvre(fenetre, campagne);
		// Read from storage rather than the window, so it checks the saved value: "Promo" plus the
		// appended " ce soir".
		assertEquals("Promo ce soir", fenetre.storage.getCampagne(campagne.getIdMessage()).txtSMS.get());
		fenetre.shutdown();
	}
}
