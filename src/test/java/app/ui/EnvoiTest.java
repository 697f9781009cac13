package app.ui;

import static app.ui.CampaignPanelTest.attend;
import static app.ui.CampaignPanelTest.choixDesCampagnes;
import static app.ui.CampaignPanelTest.composants;
import static app.ui.CampaignPanelTest.ouvreDerriereLeLogin;
import static app.ui.CampaignPanelTest.presse;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Com.RestClient;

import Datas.Campagne;
import Datas.Dossier;
import Datas.ParamsAppliM4UClient;
import Datas.RoutageOuCampagne;

import IHM.ActionBar;
import IHM.BpRollover;

import Lib.FileFct;

import java.awt.Window;
import java.awt.event.MouseListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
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

/** Job D8 under Xvfb, behind the login: a test send from the window reaches the stand-in engine, then Pause. */
class EnvoiTest {
	private final String dataDir = System.getProperty("m4u.dataDir");
	private final String urlApi = ParamsAppliM4UClient.urlServeurApiM4U;
	private final ParamsAppliM4UClient.VersionM4U version = ParamsAppliM4UClient.versionM4U;
	private ServeurApiSimule moteur;
	private DatagramSocket dns;
	private CampaignPanel fenetre;

	@AfterEach
	void restaure() throws Exception {
		if (fenetre != null) {
			fenetre.shutdown();
		}
		SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
		moteur.arrete();
		dns.close();
		System.clearProperty("m4u.dns");
		System.setProperty("m4u.dataDir", dataDir == null ? "" : dataDir);
		ParamsAppliM4UClient.urlServeurApiM4U = urlApi;
		ParamsAppliM4UClient.versionDesktop = false;
		ParamsAppliM4UClient.versionM4U = version;
		ParamsAppliM4UClient.messageEnCoursStatic = null;
	}

	/** A resolver on this machine: every MX question gets one answer, mx.<the domain asked>. */
	private static DatagramSocket resolveur() throws IOException {
		DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			byte[] q = new byte[512];
			while (!socket.isClosed()) {
				try {
					DatagramPacket question = new DatagramPacket(q, q.length);
					socket.receive(question);
					int fin = 12;
					while (q[fin] != 0) {
						fin += q[fin] + 1;
					}
					ByteBuffer r = ByteBuffer.allocate(512).put(q, 0, 2).putShort((short) 0x8180).putShort((short) 1).putShort((short) 1).putInt(0);
					r.put(q, 12, fin + 5 - 12).putShort((short) 0xC00C).putShort((short) 15).putShort((short) 1).putInt(60).putShort((short) 7)
							.putShort((short) 10).put(new byte[]{2, 'm', 'x'}).putShort((short) 0xC00C);
					socket.send(new DatagramPacket(r.array(), r.position(), question.getSocketAddress()));
				} catch (IOException | RuntimeException ex) {
					// socket closed
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return socket;
	}

	private static BpRollover bouton(java.awt.Container parent, Class<? extends MouseListener> ecouteur) {
		return composants(parent, BpRollover.class).stream().filter(b -> Arrays.stream(b.getMouseListeners()).anyMatch(ecouteur::isInstance)).findFirst().get();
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
		dns = resolveur();
		System.setProperty("m4u.dns", "localhost:" + dns.getLocalPort());
		fenetre = ouvreDerriereLeLogin();
		// the engine's and the tracking server's URLs, stored as the licence info stores them
		fenetre.campaign.paramsGenerauxAppli.urlMoteurASP.set(url + "/moteur");
		fenetre.campaign.paramsGenerauxAppli.urlServeurTracking.set(url + "/ret2.php");
		fenetre.storage.getSGBD().updateAllRecords(fenetre.campaign.paramsGenerauxAppli);
		// a folder and its campaign, opened from the chooser
		Window premier = choixDesCampagnes();
		Dossier dossier = Dossier.getNew(fenetre.storage);
		dossier.nom.set("Clients");
		fenetre.storage.getSGBD().insert(dossier);
		Campagne campagne = Campagne.getNew(fenetre.campaign, fenetre.storage, dossier.id.get(), true);
		campagne.titre.set("Offre du mois");
		// a sender whose account is gone: the window sends from the account its list shows
		campagne.senderEmail.set("news@sender.example");
		fenetre.storage.getSGBD().insert(campagne);
		FileFct.createDirRecursive(FileFct.extractDir(campagne.getCheminMsgHtml()));
		FileFct.writeTexteFile(campagne.getCheminMsgHtml(), "<html><body><p>Bonjour, voici notre offre du mois.</p></body></html>");
		SwingUtilities.invokeAndWait(() -> premier.setVisible(false));
		SwingUtilities.invokeLater(fenetre::openImport);
		ActionBar choix = (ActionBar) attend(30, () -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof ActionBar && w != premier && w.isVisible()).findFirst().orElse(null));
		SwingUtilities.invokeAndWait(() -> {
			JTree arbre = composants(choix, JTree.class).get(0);
			DefaultMutableTreeNode racine = (DefaultMutableTreeNode) arbre.getModel().getRoot();
			arbre.setSelectionPath(new TreePath(((DefaultMutableTreeNode) racine.getFirstLeaf()).getPath()));
			choix.openSelected(null);
		});
		assertTrue(attend(30, () -> ParamsAppliM4UClient.messageEnCoursStatic != null));

		// Test: the check, then the dialog of the test addresses
		presse(bouton(fenetre, TestButtonListener.class));
		DataDialog adresses = (DataDialog) attend(60, () -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof DataDialog && w.isVisible()).findFirst().orElse(null));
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
		presse(bouton(fenetre, EditorMousePressAdapter.class));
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
