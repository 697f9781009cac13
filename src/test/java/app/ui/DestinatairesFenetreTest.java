package app.ui;

import static app.ui.CampaignPanelTest.attend;
import static app.ui.CampaignPanelTest.bouton;
import static app.ui.CampaignPanelTest.boutonDeLaFenetre;
import static app.ui.CampaignPanelTest.composants;
import static app.ui.CampaignPanelTest.fenetreOuverte;
import static app.ui.CampaignPanelTest.fermeLeChoix;
import static app.ui.CampaignPanelTest.fermeTout;
import static app.ui.CampaignPanelTest.nouvelleCampagne;
import static app.ui.CampaignPanelTest.ouvreDerriereLeLogin;
import static app.ui.CampaignPanelTest.presse;
import static app.ui.CampaignPanelTest.surSwing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Datas.Campagne;
import Datas.Destinataire;
import Datas.DetailStatsCampagne;
import Datas.EnumFiltreExport;
import Datas.ListeContacts;
import Datas.ListeListeContacts;
import Datas.MailStatus;
import Datas.Routage;

import IHM.MessageBox;

import Langues.Trd;

import Lib.FileFct;

import Stockage.SGBD;
import Stockage.SGBD.TypeSGBD;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Under Xvfb: the recipients of a campaign open in the window, imported and exported with its buttons. */
class DestinatairesFenetreTest {
	private CampaignPanel fenetre;

	@AfterEach
	void restaure() throws Exception {
		fermeTout(fenetre);
	}

	/** Behind the login, the campaign that the chooser hands to the window: a new one in a new folder, on a contact list with one recipient. */
	private Campagne ouvreUneCampagne() throws Exception {
		fenetre = ouvreDerriereLeLogin();
		fermeLeChoix();
		// as the chooser creates a campaign, then hands it to the window
		Campagne campagne = nouvelleCampagne(fenetre, neuve -> { });
		// the list chosen and saved with the campaign, as the window does
		ListeContacts liste = ListeContacts.getNew(fenetre.storage);
		liste.libelle.set("Abonnés");
		fenetre.storage.getSGBD().insert(liste);
		ListeListeContacts lien = new ListeListeContacts();
		lien.idCampagne.set(campagne.idCampagne);
		lien.idListeContact.set(liste.id);
		fenetre.storage.getSGBD().insert(lien);
		Campagne ouverte = fenetre.storage.getCampagneAvecRepParDefaut(campagne.getIdMessage(), fenetre.campaign.getRepertoireMessages());
		surSwing(() -> assertTrue(fenetre.selectCampaign(ouverte, true))).get(30, TimeUnit.SECONDS);
		Destinataire bob = new Destinataire(ouverte.getNomTableDestinataires(false));
		bob.email.set("bob@dest.example");
		fenetre.storage.getSGBD().insert(bob);
		return ouverte;
	}

	/** A control of the import dialog, which keeps them private. */
	@SuppressWarnings("unchecked")
	private static <T> T controle(ImportDialog dialogue, String nom) throws Exception {
		Field champ = ImportDialog.class.getDeclaredField(nom);
		champ.setAccessible(true);
		return (T) champ.get(dialogue);
	}

	/** The window's Import button opens the import dialog. */
	private ImportDialog ouvreLImport() throws Exception {
		presse(boutonDeLaFenetre(fenetre, RecipientImportButtonListener.class));
		return fenetreOuverte(ImportDialog.class);
	}

	/** The source's type, then its fields, as a user fills them; Suivant connects to it. */
	private static void connecte(ImportDialog dialogue, int typeSource, String chemin, String... serveurUtilisateurMotDePasse) throws Exception {
		JComboBox<?> type = controle(dialogue, "dbTypeComboBox");
		JTextField[] champs = {controle(dialogue, "serverField"), controle(dialogue, "userField"), controle(dialogue, "passwordField"), controle(dialogue, "pathField")};
		surSwing(() -> {
			type.setSelectedIndex(typeSource);
			for (int i = 0; i < serveurUtilisateurMotDePasse.length; i++) {
				champs[i].setText(serveurUtilisateurMotDePasse[i]);
			}
			champs[3].setText(chemin);
		}).get(10, TimeUnit.SECONDS);
		presse(controle(dialogue, "nextDatabaseButton")).get(30, TimeUnit.SECONDS);
	}

	/** Import from a server: "SQL Server" shows the server's fields; MySQL lists the tables of the database given, not of every database. */
	@Test
	void importDUnServeurMySQLNeListeQueLesTablesDeLaBase() throws Exception {
		String base = "m4u_importfenetre";
		try (Connection cnx = DriverManager.getConnection("jdbc:mysql://localhost/?useSSL=false&allowPublicKeyRetrieval=true", "m4u", "m4u");
				Statement st = cnx.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + base);
			st.execute("CREATE DATABASE " + base);
			st.execute("CREATE TABLE " + base + ".contacts (mail VARCHAR(255))");
			ouvreUneCampagne();
			ImportDialog dialogue = ouvreLImport();
			JComboBox<?> type = controle(dialogue, "dbTypeComboBox");
			surSwing(() -> type.setSelectedIndex(4)).get(10, TimeUnit.SECONDS);
			assertTrue(((JTextField) controle(dialogue, "serverField")).isVisible(), type.getSelectedItem().toString());

			connecte(dialogue, 2, base, "localhost", "m4u", "m4u");
			JComboBox<?> tables = controle(dialogue, "tableComboBox");
			assertEquals(1, tables.getItemCount());
			assertEquals("contacts", tables.getItemAt(0));
			SwingUtilities.invokeAndWait(() -> dialogue.dispatchEvent(new WindowEvent(dialogue, WindowEvent.WINDOW_CLOSING)));
			st.execute("DROP DATABASE " + base);
		}
	}

	/** Import from a CSV file: a column imported as a new field of the list, beside the email. */
	@Test
	void uneColonneCsvSImporteDansUnNouveauChamp() throws Exception {
		Path csv = Files.createTempDirectory("m4ucsv").resolve("contacts.csv");
		Files.writeString(csv, "mail;Profession\r\nanne@dest.example;Libraire\r\n");
		Campagne campagne = ouvreUneCampagne();
		ImportDialog dialogue = ouvreLImport();
		connecte(dialogue, 0, csv.toString());
		JList<?> colonnes = controle(dialogue, "tableFieldsList");
		for (String colonne : new String[]{"Profession", "mail"}) {
			SwingUtilities.invokeAndWait(() -> colonnes.setSelectedValue(colonne, false));
			CompletableFuture<Void> choisie = presse(colonnes, MouseEvent.MOUSE_CLICKED);
			presse(bouton(fenetreOuverte(FieldImportDialog.class), "OK"));
			choisie.get(10, TimeUnit.SECONDS);
		}
		CompletableFuture<Void> importe = presse(controle(dialogue, "importButton"));
		presse(bouton(fenetreOuverte(MessageBox.class), Trd.getStrApp("OK")));
		importe.get(30, TimeUnit.SECONDS);
		assertEquals("Libraire", fenetre.storage.getSGBD().getString("select [Profession] from [" + campagne.getNomTableDestinataires(false) + "] where [Email]='anne@dest.example'"));
	}

	/** The window's Export button proposes the file name unmangled; the recipients exported to Excel are read back. */
	@Test
	void lesDestinatairesExportesEnExcelSeRelisent() throws Exception {
		ouvreUneCampagne();
		CompletableFuture<Void> exporte = presse(boutonDeLaFenetre(fenetre, RecipientExportButtonListener.class));
		ExportDialog dialogue = fenetreOuverte(ExportDialog.class);
		JTextField chemin = composants(dialogue, JTextField.class).get(0);
		String propose = FileFct.extractFileName(chemin.getText());
		assertEquals(Trd.getStrApp("Destinataires") + ".xlsx", propose);
		Path fichier = Files.createTempDirectory("m4uexport").resolve(propose);
		SwingUtilities.invokeAndWait(() -> chemin.setText(fichier.toString()));
		presse(bouton(dialogue, "Export"));

		exporte.get(30, TimeUnit.SECONDS);
		seulBobEstExporte(fichier);
	}

	/** Export from the statistics tab: a send kept in the shared statistics table, exported with the filter Delivres; only the delivered recipient is exported. */
	@Test
	void lExportDesStatistiquesNeGardeQueLesDestinatairesDuFiltre() throws Exception {
		Campagne campagne = ouvreUneCampagne();
		// a send whose statistics are in the shared table, as MessageSender records it when the message has no fields
		Routage suivi = new Routage(0, "", "", campagne, false, 2, fenetre.storage, new Date(), "", false);
		suivi.useDetStatsGlobal.set(true);
		fenetre.storage.getSGBD().insert(suivi);
		String[] emails = {"bob@dest.example", "anne@dest.example"};
		for (int i = 0; i < emails.length; i++) {
			DetailStatsCampagne stat = new DetailStatsCampagne();
			stat.idSuivi.set(suivi.idRoutage.get());
			stat.idEmail.set(i + 1);
			stat.email.set(emails[i]);
			stat.status.set((i == 0 ? MailStatus.Ok : MailStatus.mailNonEnvoye).getVal());
			fenetre.storage.getSGBD().insert(stat);
		}
		presse(boutonDeLaFenetre(fenetre, StatisticsTabListener.class)).get(30, TimeUnit.SECONDS);
		assertTrue(attend(30, () -> fenetre.reportTable.getRowCount() == 1));
		SwingUtilities.invokeAndWait(() -> fenetre.reportTable.setRowSelectionInterval(0, 0));
		CompletableFuture<Void> exporte = presse(boutonDeLaFenetre(fenetre, ReportExportButtonListener.class));
		ExportDialog dialogue = fenetreOuverte(ExportDialog.class);
		JComboBox<?> filtre = composants(dialogue, JComboBox.class).stream().filter(c -> c.getItemAt(0) instanceof EnumFiltreExport).findFirst().get();
		JTextField chemin = composants(dialogue, JTextField.class).get(0);
		Path fichier = Files.createTempDirectory("m4uexport").resolve("suivi.xlsx");
		SwingUtilities.invokeAndWait(() -> {
			filtre.setSelectedItem(EnumFiltreExport.Delivres);
			chemin.setText(fichier.toString());
		});
		presse(bouton(dialogue, "Export"));

		// a failed export says why in a message box
		assertTrue(attend(30, () -> exporte.isDone() || Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof MessageBox && w.isShowing())));
		assertEquals("", exporte.isDone() ? "" : composants(fenetreOuverte(MessageBox.class), JLabel.class).stream().map(JLabel::getText).collect(Collectors.joining(" ")));
		seulBobEstExporte(fichier);
	}

	/** The exported Excel file's recipients sheet holds bob alone. */
	private static void seulBobEstExporte(Path fichier) throws Exception {
		SGBD excel = SGBD.getNew(TypeSGBD.Excel, null, fichier.toString(), null, null, true);
		ResultSet rs = excel.ouvreQuery("select * from [" + Trd.getStrApp("Destinataires") + "]");
		assertTrue(rs.next());
		assertEquals("bob@dest.example", rs.getString("Email"));
		assertFalse(rs.next());
		excel.fermeQuery(rs);
		excel.close();
	}
}
