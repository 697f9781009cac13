/*
 * Drives the recipients page of the campaign window, behind the login, through JUnit tests:
 * creating contact lists, adding a recipient and a structure field, importing into the folder's
 * red list and cancelling that import, and refreshing the red list when another workstation asks.
 * The constructor records every non-final static field of ImportDialog, DialogCache and
 * HashMapM4U, and restaure writes those values back after each test along with
 * indiceImportEnCours, so dialog settings and caches left by one test do not reach the next. Each
 * test starts with ouvreUneCampagne, which sets fenetre and onglets for onglet and the other
 * helpers.
 */
package app.ui;

import static app.ui.CampaignPanelTest.attend;
import static app.ui.CampaignPanelTest.bouton;
import static app.ui.CampaignPanelTest.boutonDeLaFenetre;
import static app.ui.CampaignPanelTest.choixDesCampagnes;
import static app.ui.CampaignPanelTest.composants;
import static app.ui.CampaignPanelTest.fenetreOuverte;
import static app.ui.CampaignPanelTest.fermeTout;
import static app.ui.CampaignPanelTest.nouvelleCampagne;
import static app.ui.CampaignPanelTest.ouvreDerriereLeLogin;
import static app.ui.CampaignPanelTest.presse;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Datas.Campagne;
import Datas.HashMapM4U;
import Datas.KeyString;
import Datas.ParamsAppliM4UClient;
import Datas.TypeDmdInterProcess;

import IHM.ActionBar;
import IHM.DlgEditDatas;
import IHM.MessageBox;

import Stockage.SGBD;

import Langues.Trd;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Under Xvfb: contact lists, recipients and structure, the folder's red list. */
class ListesContactsTest {
	/**
	 * JUnit builds a new instance for each test method by default, so this value is read again
	 * before every test.
	 */
	private final int importEnCours = ParamsAppliM4UClient.indiceImportEnCours;
	private final Map<Field, Object> statiques = new HashMap<>();
	private CampaignPanel fenetre;
	private JTabbedPane onglets;

	ListesContactsTest() throws Exception {
		// the import dialog's last settings, the dialogs' caches and the lookup maps are static
		for (Class<?> c : new Class<?>[]{ImportDialog.class, DialogCache.class, HashMapM4U.class}) {
			for (Field f : c.getDeclaredFields()) {
				// Only non-final statics are kept, since restaure puts them back with Field.set,
				// which cannot assign a static final field.
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					statiques.put(f, f.get(null));
				}
			}
		}
	}

	@AfterEach
	void restaure() throws Exception {
		fermeTout(fenetre);
		// Each field gets back the value read in the constructor, including null, so a cache
		// filled during the test is dropped.
		for (Map.Entry<Field, Object> r : statiques.entrySet()) {
			r.getKey().set(null, r.getValue());
		}
		ParamsAppliM4UClient.indiceImportEnCours = importEnCours;
	}

	/** Behind the login, a folder and a campaign made as the chooser makes them, opened as the chooser opens them. */
	private void ouvreUneCampagne() throws Exception {
		fenetre = ouvreDerriereLeLogin();
		ActionBar choix = choixDesCampagnes();
		Campagne neuve = nouvelleCampagne(fenetre, campagne -> campagne.nomCampagne.set("Soldes"));
		SwingUtilities.invokeAndWait(() -> {
			choix.setVisible(false);
			fenetre.selectCampaign(fenetre.storage.getCampagneAvecRepParDefaut(neuve.getIdMessage(), fenetre.campaign.getRepertoireMessages()), true);
		});
		// The recipients page's pane is found as the first JTabbedPane with exactly six tabs;
		// get() throws if none has six, which fails the test at once.
		onglets = composants(fenetre, JTabbedPane.class).stream().filter(t -> t.getTabCount() == 6).findFirst().get();
		presse(boutonDeLaFenetre(fenetre, "btn-destinataires"));
		// The tabs only count as ready once the pane is on screen, since onglet and the tests work
		// on their contents.
		assertTrue(attend(20, onglets::isShowing));
	}

	/** The recipients page's tab, shown as a click on its title shows it. */
	private Container onglet(int indice) throws Exception {
		// Selecting on the event thread shows the tab's content; the tests use 0 for lists and
		// recipients, 1 for the structure and 3 for the red list.
		SwingUtilities.invokeAndWait(() -> onglets.setSelectedIndex(indice));
		return (Container) onglets.getComponentAt(indice);
	}

	/** Types into the shown text fields of a dialog, in order, and presses the given button. */
	private static void remplit(DlgEditDatas dialogue, Component valider, String... textes) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			List<JTextField> champs = composants(dialogue.getContentPane(), JTextField.class);
			// Hidden fields are dropped, so textes[i] goes to the i-th visible field in component
			// order; more texts than visible fields makes get throw.
			champs.removeIf(c -> !c.isShowing());
			for (int i = 0; i < textes.length; i++) {
				champs.get(i).setText(textes[i]);
			}
		});
		// A null valider means the dialog's own OK button.
		presse(valider == null ? dialogue.getBpOK() : valider);
	}

	private void creeUneListe(Container destinataires, String nom) throws Exception {
		presse(bouton(destinataires, "Creation"));
		DataDialog saisie = fenetreOuverte(DataDialog.class);
		remplit(saisie, null, nom);
		// The result of attend is not checked, so this returns after 20 seconds even if the dialog
		// is still open.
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
		// The selected item's key is the list id stored on the current message, which shows the
		// campaign now sends to the new list.
		assertEquals(((KeyString) listes.getSelectedItem()).getKey(), ParamsAppliM4UClient.messageEnCoursStatic.idListeContacts.get());

		presse(bouton(destinataires, Trd.getStrApp("Ajout")));
		remplit(fenetreOuverte(DataDialog.class), null, "marie@exemple.fr");
		// recipientsSource is checked for null inside the wait because it may not be set yet when
		// the recipient dialog closes.
		assertTrue(attend(20, () -> fenetre.recipientsSource != null && fenetre.recipientsSource.getRecordCount() == 1));

		Container structure = onglet(1);
		presse(bouton(structure, Trd.getStrApp("Ajout")));
		// "Ville" goes into the first visible field and "40" into the second.
		remplit(fenetreOuverte(DataDialog.class), null, "Ville", "40");
		assertTrue(attend(20, () -> fenetre.recipientsSource != null && fenetre.recipientsSource.getStructure().getData("Ville") != null));
		// Adding a field to the structure keeps the one recipient already in the list.
		assertEquals(1, fenetre.recipientsSource.getRecordCount());
	}

	@Test
	void unImportDansLaListeRougeDuDossierSAnnule() throws Exception {
		ouvreUneCampagne();
		Path fichier = Files.createTempDirectory("m4uimport").resolve("rouges.csv");
		Files.writeString(fichier, "Email\r\nannie@exemple.fr\r\nbruno@exemple.fr\r\n");
		Container rouge = onglet(3);
		presse(bouton(rouge, Trd.getStrApp("Import")));
		ImportDialog importe = fenetreOuverte(ImportDialog.class);
		remplit(importe, bouton(importe, "Suivant"), fichier.toString());
		// once the table tab shows the file, on to the fields tab, where Idem maps Email onto Email
		bouton(importe, "Précédent");
		presse(bouton(importe, "Suivant"));
		presse(bouton(importe, "Idem >>"));
		presse(bouton(importe, "Import"));
		presse(fenetreOuverte(MessageBox.class).getBpOK());
		// The file has a header line and two addresses, so the red list should hold 2 once the
		// dialog closes.
		assertTrue(attend(20, () -> !importe.isVisible() && fenetre.getFolderBlacklistSource().getRecordCount() == 2));

		presse(bouton(rouge, Trd.getStrApp("AnnuleImport")));
		presse(fenetreOuverte(MessageBox.class).getBpOK());
		// Cancelling the import removes both addresses, bringing the count back to 0.
		assertTrue(attend(20, () -> fenetre.getFolderBlacklistSource().getRecordCount() == 0));
	}

	@Test
	void laDemandeDUnAutrePosteRafraichitLaListeRougeDuDossier() throws Exception {
		ouvreUneCampagne();
		onglet(3);
		// The table must be empty first, so that the single row seen later can only come from the
		// refresh.
		assertTrue(attend(20, () -> fenetre.folderBlacklistTable.getRowCount() == 0));
		// another workstation adds an address to the folder's red list and asks this one to refresh it
		SGBD sgbd = fenetre.storage.getSGBD();
		sgbd.execSQLFormat("insert into [ListeRouge] ([Email],[IdDossier]) values ('annie@exemple.fr',%d)", ParamsAppliM4UClient.messageEnCoursStatic.idDossier.get());
		// The request names this workstation through idPoste, and its Dmd holds the
		// RefreshListerougeDossier value, which makes the window reload the red list.
		sgbd.execSQLFormat("insert into [DmdInterProcess] ([IdNumber],[Dmd],[Param1],[Param2],[Date]) values (%d,%d,0,0,%s)",
				fenetre.campaign.idPoste.get(), TypeDmdInterProcess.RefreshListerougeDossier.getVal(), sgbd.convertSQLTxt(new Date()));
		assertTrue(attend(30, () -> fenetre.folderBlacklistTable.getRowCount() == 1));
	}
}
