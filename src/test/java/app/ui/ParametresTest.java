/*
 * Opens the main window behind the login on a given data folder, closes the campaign chooser and
 * opens the settings dialog from its button. Fields are then found as a user would find them, by
 * the label beside them. One test saves an unsubscribe text and a spinner value, shuts the window
 * and opens a new one on the same folder to read both back. The other adds an email account
 * pointing at a GreenMail POP3 server and presses Test, first with the right password and then
 * with a wrong one, collecting the message box's texts each time.
 */
package app.ui;

import static app.ui.CampaignPanelTest.attend;
import static app.ui.CampaignPanelTest.bouton;
import static app.ui.CampaignPanelTest.boutonDeLaFenetre;
import static app.ui.CampaignPanelTest.composants;
import static app.ui.CampaignPanelTest.fenetreOuverte;
import static app.ui.CampaignPanelTest.fermeLeChoix;
import static app.ui.CampaignPanelTest.fermeTout;
import static app.ui.CampaignPanelTest.ouvreDerriereLeLogin;
import static app.ui.CampaignPanelTest.presse;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import IHM.MessageBox;

import Langues.Trd;

import java.awt.Container;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Under Xvfb, behind the login: the settings dialog and the Test of an email account. */
class ParametresTest {

	/**
	 * The POP3 port is dynamic, so the account test reads it back from mail.getPop3() instead of
	 * fixing it.
	 */
	@RegisterExtension
	static GreenMailExtension mail = new GreenMailExtension(ServerSetupTest.POP3.dynamicPort());

	/**
	 * Set by parametres and passed to fermeTout after the test; when parametres runs twice in one
	 * test, it holds only the last window.
	 */
	private CampaignPanel fenetre;

	@AfterEach
	void restaure() throws Exception {
		fermeTout(fenetre);
	}

	/** The window on the data folder, its campaign chooser closed, then the settings dialog from its button. */
	private SettingsDialog parametres(String dossier) throws Exception {
		fenetre = ouvreDerriereLeLogin(dossier);
		fermeLeChoix();
		presse(boutonDeLaFenetre(fenetre, "btn-parametres"));
		return fenetreOuverte(SettingsDialog.class);
	}

	/** The text field right of a label on its row, as a user finds it. */
	private static JTextField champ(Container dialogue, String libelle) {
		// A label matches either on its literal text or on Trd's translation of it, so callers may
		// pass a key such as "Port" or a visible label such as "Adresse email expéditeur". get()
		// throws when no label matches.
		JLabel label = composants(dialogue, JLabel.class).stream().filter(l -> l.getText().equals(libelle) || l.getText().equals(Trd.getStrApp(libelle))).findFirst().get();
		// Keeps the fields of the label's parent that are less than 12 pixels off its y and lie to
		// its right, then takes the leftmost. For example, with a label at (10,40) and fields at
		// (120,42) and (300,41), the field at x=120 is returned.
		return composants(label.getParent(), JTextField.class).stream().filter(c -> Math.abs(c.getY() - label.getY()) < 12 && c.getX() > label.getX())
				.min(Comparator.comparingInt(JTextField::getX)).get();
	}

	/** Test pressed in the account's dialog: the texts of the message box it shows, closed. */
	private static List<String> teste(EmailAccountDialog compte) throws Exception {
		presse(bouton(compte, "Test"));
		MessageBox message = fenetreOuverte(MessageBox.class);
		// All label texts of the box are collected, so callers test with contains rather than
		// equality.
		List<String> textes = composants(message, JLabel.class).stream().map(JLabel::getText).collect(Collectors.toList());
		presse(message.getBpOK());
		// Waits for the box to close before returning, so the next Test press meets a fresh box;
		// the attend result itself is not checked.
		attend(10, () -> !message.isVisible());
		return textes;
	}

	@Test
	void lesParametresEnregistresSeRelisentApresUnRedemarrage() throws Exception {
		// A fresh temp folder per test; the same string is reused for the second window so it
		// reads what the first saved.
		String dossier = Files.createTempDirectory("m4uparametres").toString() + "/";
		SettingsDialog reglages = parametres(dossier);
		SwingUtilities.invokeAndWait(() -> {
			champ(reglages, "TexteBaliseDesabonnement").setText("Se désinscrire");
			composants(reglages, JSpinner.class).get(0).setValue(12);
		});
		presse(reglages.getBpOK());
		// once closed, the dialog saves and reads the settings back
		assertTrue(attend(10, () -> "Se désinscrire".equals(fenetre.getCampaign().txtBaliseDesabonnement.get())));
		// The first window is shut down and disposed before a second one is opened on the same
		// folder.
		fenetre.shutdown();
		SwingUtilities.invokeAndWait(fenetre::dispose);

		SettingsDialog relus = parametres(dossier);
		assertEquals("Se désinscrire", champ(relus, "TexteBaliseDesabonnement").getText());
		assertEquals(12, composants(relus, JSpinner.class).get(0).getValue());
	}

	@Test
	void leTestDUnCompteEmailOuvreSaBoiteEtSignaleUnMauvaisMotDePasse() throws Exception {
		mail.setUser("bounce@m4u.example", "bounce", "secret");
		SettingsDialog reglages = parametres(Files.createTempDirectory("m4uparametres").toString() + "/");
		// the accounts' tab, shown as a click on its title shows it
		SwingUtilities.invokeAndWait(() -> {
			JTabbedPane onglets = composants(reglages, JTabbedPane.class).get(0);
			// Selects the tab by its translated title, as a click on it would.
			onglets.setSelectedIndex(onglets.indexOfTab(Trd.getStrApp("CompteEmail")));
		});
		presse(bouton(reglages, Trd.getStrApp("Ajout")));
		EmailAccountDialog compte = fenetreOuverte(EmailAccountDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			champ(compte, "Adresse email expéditeur").setText("bounce@m4u.example");
			// The bind address and port of the running GreenMail POP3 server.
			champ(compte, "ServeurCourrier").setText(mail.getPop3().getServerSetup().getBindAddress());
			champ(compte, "Port").setText(String.valueOf(mail.getPop3().getPort()));
			champ(compte, "NomUtilisateurCompteEmail").setText("bounce");
			champ(compte, "MotPasseUtilisateurCompteEmail").setText("secret");
		});
		assertTrue(teste(compte).contains(Trd.getStrApp("ComptePopOK")));
		SwingUtilities.invokeAndWait(() -> champ(compte, "MotPasseUtilisateurCompteEmail").setText("faux"));
		assertTrue(teste(compte).contains(Trd.getStrApp("ErreurConfigComptePop")));
	}
}
