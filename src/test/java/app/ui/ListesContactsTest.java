package app.ui;

import static app.ui.CampaignPanelTest.attend;
import static app.ui.CampaignPanelTest.boutonDeLaFenetre;
import static app.ui.CampaignPanelTest.composants;
import static app.ui.CampaignPanelTest.ouvreDerriereLeLogin;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Datas.Campagne;
import Datas.Dossier;
import Datas.HashMapM4U;
import Datas.KeyString;
import Datas.ParamsAppliM4UClient;

import IHM.ActionBar;
import IHM.BpRollover;
import IHM.DlgEditDatas;
import IHM.MessageBox;

import Langues.Trd;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs D4 and D7 under Xvfb: contact lists, recipients and structure, the folder's red list. */
class ListesContactsTest {
	private final String dataDir = System.getProperty("m4u.dataDir");
	private final ParamsAppliM4UClient.VersionM4U version = ParamsAppliM4UClient.versionM4U;
	private final int importEnCours = ParamsAppliM4UClient.pendingCount;
	private final Map<Field, Object> statiques = new HashMap<>();
	private CampaignPanel fenetre;
	private JTabbedPane onglets;

	ListesContactsTest() throws Exception {
		// the import dialog's last settings, the dialogs' caches and the lookup maps are static
		for (Class<?> c : new Class<?>[]{ImportDialog.class, DialogCache.class, HashMapM4U.class}) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					statiques.put(f, f.get(null));
				}
			}
		}
	}

	@AfterEach
	void restaure() throws Exception {
		fenetre.shutdown();
		for (Map.Entry<Field, Object> r : statiques.entrySet()) {
			r.getKey().set(null, r.getValue());
		}
		ParamsAppliM4UClient.pendingCount = importEnCours;
		System.setProperty("m4u.dataDir", dataDir == null ? "" : dataDir);
		ParamsAppliM4UClient.versionDesktop = false;
		ParamsAppliM4UClient.versionM4U = version;
		ParamsAppliM4UClient.messageEnCoursStatic = null;
	}

	/** Behind the login, a folder and a campaign made as the chooser makes them, opened as the chooser opens them. */
	private void ouvreUneCampagne() throws Exception {
		// as MainClientDesktop.main fills them before the login
		HashMapM4U.init();
		fenetre = ouvreDerriereLeLogin();
		ActionBar choix = dialogue(ActionBar.class);
		Dossier dossier = Dossier.getNew(fenetre.storage);
		dossier.nom.set("Clients");
		fenetre.storage.getSGBD().insert(dossier);
		Campagne neuve = Campagne.getNew(fenetre.campaign, fenetre.storage, dossier.id.get(), true);
		neuve.nomCampagne.set("Soldes");
		fenetre.storage.getSGBD().insert(neuve);
		ActionBar.createHtmlFileIfMissing(neuve.getCheminMsgHtml());
		ActionBar.createEmptyFileIfMissing(neuve.getCheminMsgTxt());
		SwingUtilities.invokeAndWait(() -> {
			choix.setVisible(false);
			fenetre.selectContact(fenetre.storage.getCampagneAvecRepParDefaut(neuve.getIdMessage(), fenetre.campaign.getRepertoireMessages()), true);
		});
		onglets = composants(fenetre, JTabbedPane.class).stream().filter(t -> t.getTabCount() == 6).findFirst().get();
		appuie(boutonDeLaFenetre(fenetre, "btn-destinataires"));
		assertTrue(attend(20, onglets::isShowing));
	}

	/** The recipients page's tab, shown as a click on its title shows it. */
	private Container onglet(int indice) throws Exception {
		SwingUtilities.invokeAndWait(() -> onglets.setSelectedIndex(indice));
		return (Container) onglets.getComponentAt(indice);
	}

	/** A press of the mouse, as the user gives it: the dialogs it opens stay open behind it. */
	private static void appuie(Component bouton) {
		SwingUtilities.invokeLater(() -> bouton.dispatchEvent(new MouseEvent(bouton, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
	}

	/** The shown button of that label, once it shows. */
	private static BpRollover bouton(Container panneau, String libelle) throws Exception {
		BpRollover b = attend(20, () -> composants(panneau, BpRollover.class).stream().filter(c -> libelle.equals(c.getText()) && c.isShowing()).findFirst().orElse(null));
		assertNotNull(b, libelle);
		return b;
	}

	/** A dialog that the window (or one of its dialogs) has opened: not one another test left open. */
	private <T extends DlgEditDatas> T dialogue(Class<T> type) throws Exception {
		return type.cast(attend(30, () -> Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isVisible() && SwingUtilities.isDescendingFrom(w, fenetre)).findFirst().orElse(null)));
	}

	/** Types into the shown text fields of a dialog, in order, and presses the given button. */
	private static void remplit(DlgEditDatas dialogue, Component valider, String... textes) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			List<JTextField> champs = composants(dialogue.getContentPane(), JTextField.class);
			champs.removeIf(c -> !c.isShowing());
			for (int i = 0; i < textes.length; i++) {
				champs.get(i).setText(textes[i]);
			}
		});
		appuie(valider == null ? dialogue.getBpOK() : valider);
	}

	private void creeUneListe(Container destinataires, String nom) throws Exception {
		appuie(bouton(destinataires, "Creation"));
		DataDialog saisie = dialogue(DataDialog.class);
		remplit(saisie, null, nom);
		attend(20, () -> !saisie.isVisible());
	}

	@Test
	void uneListeCreeeEstChoisieEtRecoitUnDestinataireEtUnChampDeLaStructure() throws Exception {
		ouvreUneCampagne();
		Container destinataires = onglet(0);
		JComboBox<?> listes = composants(destinataires, JComboBox.class).get(0);
		creeUneListe(destinataires, "Abonnés");
		creeUneListe(destinataires, "Prospects");
		// the list shown is the new one, and it is the one the campaign sends to
		assertTrue(attend(20, () -> "Prospects".equals(String.valueOf(listes.getSelectedItem()))), String.valueOf(listes.getSelectedItem()));
		assertEquals(((KeyString) listes.getSelectedItem()).getKey(), ParamsAppliM4UClient.messageEnCoursStatic.idListeContacts.get());

		appuie(bouton(destinataires, Trd.getStrApp("Ajout")));
		remplit(dialogue(DataDialog.class), null, "marie@exemple.fr");
		assertTrue(attend(20, () -> fenetre.campaignTable2 != null && fenetre.campaignTable2.getRecordCount() == 1));

		Container structure = onglet(1);
		appuie(bouton(structure, Trd.getStrApp("Ajout")));
		remplit(dialogue(DataDialog.class), null, "Ville", "40");
		assertTrue(attend(20, () -> fenetre.campaignTable2 != null && fenetre.campaignTable2.getStructure().getData("Ville") != null));
		assertEquals(1, fenetre.campaignTable2.getRecordCount());
	}

	@Test
	void unImportDansLaListeRougeDuDossierSAnnule() throws Exception {
		ouvreUneCampagne();
		Path fichier = Files.createTempDirectory("m4uimport").resolve("rouges.csv");
		Files.writeString(fichier, "Email\r\nannie@exemple.fr\r\nbruno@exemple.fr\r\n");
		Container rouge = onglet(3);
		appuie(bouton(rouge, Trd.getStrApp("Import")));
		ImportDialog importe = dialogue(ImportDialog.class);
		remplit(importe, bouton(importe, "Suivant"), fichier.toString());
		// once the table tab shows the file, on to the fields tab, where Idem maps Email onto Email
		bouton(importe, "Précédent");
		appuie(bouton(importe, "Suivant"));
		appuie(bouton(importe, "Idem >>"));
		appuie(bouton(importe, "Import"));
		appuie(dialogue(MessageBox.class).getBpOK());
		assertTrue(attend(20, () -> !importe.isVisible() && fenetre.getMainTable().getRecordCount() == 2));

		appuie(bouton(rouge, Trd.getStrApp("AnnuleImport")));
		appuie(dialogue(MessageBox.class).getBpOK());
		assertTrue(attend(20, () -> fenetre.getMainTable().getRecordCount() == 0));
	}
}
