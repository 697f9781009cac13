package app.ui;

import static app.ui.CampaignPanelTest.attend;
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

import Com.RestClient;

import Datas.Campagne;
import Datas.ParamsAppliM4UClient;
import Datas.RoutageOuCampagne;

import IHM.ActionBar;

import Lib.FileFct;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import stubs.ServeurApiSimule;

/** Under Xvfb, behind the login: a test send from the window reaches the stand-in engine, then Pause. */
class EnvoiTest {
	private final String urlApi = ParamsAppliM4UClient.urlServeurApiM4U;
	private ServeurApiSimule moteur;
	private Process dns;
	private CampaignPanel fenetre;

	@AfterEach
	void restaure() throws Exception {
		fermeTout(fenetre);
		moteur.arrete();
		dns.destroy();
		dns.waitFor();
		System.clearProperty("m4u.dns");
		ParamsAppliM4UClient.urlServeurApiM4U = urlApi;
	}

	/** A resolver on this machine, dnsmasq on a free port of the loopback, that answers MX for each of the domains. */
	private static Process resolveur(int port, String... domaines) throws IOException {
		List<String> commande = new ArrayList<>(List.of("dnsmasq", "-k", "--conf-file=/dev/null", "--no-resolv", "--no-hosts", "--port=" + port,
				"--listen-address=127.0.0.1", "--bind-interfaces", "--pid-file=", "--user=root"));
		for (String domaine : domaines) {
			commande.add("--mx-host=" + domaine);
		}
		return new ProcessBuilder(commande).inheritIO().start();
	}

	private int statutSuivi() throws Exception {
		Integer s = fenetre.storage.getSGBD().getInt("select [Status] from [Ent_Suivis]");
		return s == null ? -1000 : s;
	}

	@Test
	void unEnvoiDeTestArriveAuMoteurPuisLaPauseSuitJusquAuMoteur() throws Exception {
		moteur = ServeurApiSimule.demarre(0);
		String url = "http://localhost:" + moteur.port();
		ParamsAppliM4UClient.urlServeurApiM4U = url;
		int port;
		try (DatagramSocket libre = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			port = libre.getLocalPort();
		}
		// the check looks up the MX of the domain sent from: the account's, the demo address
		dns = resolveur(port, "sample.example");
		System.setProperty("m4u.dns", "127.0.0.1:" + port);
		fenetre = ouvreDerriereLeLogin();
		// the engine's and the tracking server's URLs, stored as the licence info stores them
		fenetre.campaign.paramsGenerauxAppli.urlMoteurASP.set(url + "/moteur");
		fenetre.campaign.paramsGenerauxAppli.urlServeurTracking.set(url + "/ret2.php");
		fenetre.storage.getSGBD().updateAllRecords(fenetre.campaign.paramsGenerauxAppli);
		// a folder and its campaign, opened from the chooser
		Window premier = choixDesCampagnes();
		Campagne campagne = nouvelleCampagne(fenetre, neuve -> {
			neuve.titre.set("Offre du mois");
			// a sender whose account is gone: the window sends from the account its list shows
			neuve.senderEmail.set("news@sender.example");
		});
		FileFct.writeTexteFile(campagne.getCheminMsgHtml(), "<html><body><p>Bonjour, voici notre offre du mois.</p></body></html>");
		SwingUtilities.invokeAndWait(() -> premier.setVisible(false));
		SwingUtilities.invokeLater(fenetre::openCampaignChooser);
		ActionBar choix = choixDesCampagnes();
		SwingUtilities.invokeAndWait(() -> {
			JTree arbre = composants(choix, JTree.class).get(0);
			DefaultMutableTreeNode racine = (DefaultMutableTreeNode) arbre.getModel().getRoot();
			arbre.setSelectionPath(new TreePath(((DefaultMutableTreeNode) racine.getFirstLeaf()).getPath()));
			choix.openSelected(null);
		});
		assertTrue(attend(30, () -> ParamsAppliM4UClient.messageEnCoursStatic != null));

		// Test: the check, then the dialog of the test addresses
		presse(boutonDeLaFenetre(fenetre, TestButtonListener.class));
		DataDialog adresses = fenetreOuverte(DataDialog.class);
		SwingUtilities.invokeAndWait(() -> composants(adresses, JTextField.class).get(0).setText("bob@dest.example"));
		presse(adresses.getBpOK());
		// the desktop's exchange with the engine hands the test over
		assertTrue(attend(60, () -> moteur.zip(5001) != null), moteur.appels().toString());
		String destinataires = "";
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(moteur.zip(5001)))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
				destinataires += e.getName().equals("recipientsStat.data") ? new String(zip.readAllBytes(), StandardCharsets.UTF_8) : "";
			}
		}
		assertTrue(destinataires.contains("bob@dest.example"), destinataires);
		assertEquals(1, fenetre.storage.getSGBD().countSQL("select * from [Ent_Suivis] where [Test]=true and [IdSuiviASP]=5001"));

		// Pause while the campaign is still in transmission: the request waits in DmdInterProcess
		assertTrue(attend(30, () -> statutSuivi() == RoutageOuCampagne.campagneTransfere));
		presse(boutonDeLaFenetre(fenetre, EditorMousePressAdapter.class));
		assertTrue(attend(10, () -> fenetre.storage.getSGBD().countSQL("select * from [DmdInterProcess] where [Dmd]=1 and [Param2]=9") == 1));
		// the engine starts sending: the pause reaches it, and its state comes back to the window
		Map<String, Object> etat = new HashMap<>();
		etat.put("idRoutage", 5001);
		etat.put("status", RoutageOuCampagne.campagneEnCoursDEnvoi);
		assertEquals(200, new RestClient(url).path("emailing/state").postData(etat));
		assertTrue(attend(30, () -> moteur.status(5001) == RoutageOuCampagne.campagneSuspendu));
		assertTrue(attend(30, () -> statutSuivi() == RoutageOuCampagne.campagneSuspendu));
		assertEquals(0, fenetre.storage.getSGBD().countSQL("select * from [DmdInterProcess] where [Dmd]=1"));
	}
}
