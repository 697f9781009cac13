/*
 * Runs as a background task that purges old data from the client database once a day: statistics
 * routings, campaigns, contact lists with no campaign, and test routings. The constructor reads
 * the enable flags and month counts once. The flag and day count for test routings are read again
 * on every pass. Each pass opens one connection and hands it to the four purge methods in turn.
 * Each method checks its own flag and age threshold and returns early when it is off. The task
 * ends on the first SQL or I/O error, on an interrupt, or when the stop flag is set.
 */
package Appli;

import Com.ComM4UClientWS;

import Datas.Campagne;
import Datas.ListeContacts;
import Datas.ParamsAppliM4UClient;
import Datas.ParamsGenerauxM4UClient;
import Datas.Routage;

import Lib.DateTimeFct;
import Lib.Tache;

import Stockage.DBAppM4UClient;
import Stockage.SGBD;
import Stockage.Stockage_2;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import syslog.LoggerAppli;

/**
 * purge automatique des campagnes, statistiques, listes de contacts inutilisées
 * et routages de test si la purge automatique est cochée (1x/jour)
 *
 */
public class TachePurgeAutoDBFromPosteClient extends Tache {

	private final  DBAppM4UClient dbAppM4UClient;
	private final ParamsAppliM4UClient paramsAppli;
	
	/**
	 * On the server side (isM4UServeur) this flag and purgeAutoStatistique are forced to false,
	 * whatever the general setting says.
	 */
	private final Boolean purgeAutoCampagne;
	private final Boolean purgeAutoStatistique;
	private final Boolean purgeAutoListeContactsInutilise;
	/**
	 * These month counts are not final, because the purge methods raise values below 6 to 6 and
	 * the raised value stays for later passes.
	 */
	private Integer nbMoisPurgeStatistiques;
	private Integer nbMoisPurgeCampagnes;
	private Integer nbMoisPurgeAutoListeContactsInutilise;
	private final ParamsGenerauxM4UClient paramsGenerauxM4UClient;

	public TachePurgeAutoDBFromPosteClient(ParamsAppliM4UClient paramsAppli,  DBAppM4UClient dbAppM4UClient) {
		this.dbAppM4UClient =  dbAppM4UClient;
		this.paramsAppli = paramsAppli;
		this.paramsGenerauxM4UClient = paramsAppli.paramsGenerauxAppli;
		
		purgeAutoCampagne = paramsGenerauxM4UClient.purgeAutoCampagnes.get()
				&& !ParamsAppliM4UClient.isM4UServeur;

		purgeAutoStatistique = paramsGenerauxM4UClient.purgeAutoStatistiques.get()
				&& !ParamsAppliM4UClient.isM4UServeur;
	
		nbMoisPurgeCampagnes = paramsGenerauxM4UClient.nbMoisPurgeCampagnes.get();
		nbMoisPurgeStatistiques = paramsGenerauxM4UClient.nbMoisPurgeStatistiques.get(); 
		purgeAutoListeContactsInutilise = paramsGenerauxM4UClient.purgeAutoListeContactsInutilise.get();
		nbMoisPurgeAutoListeContactsInutilise = paramsGenerauxM4UClient.nbMoisPurgeListeContactsInutilise.get();
		
	} // TachePurgeAutoDBFromPosteClient

	@Override
	public void run() {
		// When no purge is enabled, run returns without opening any connection. purgeAutoTest is
		// read again here on each day's pass.
		while (!stop && (purgeAutoCampagne || purgeAutoStatistique || purgeAutoListeContactsInutilise || paramsGenerauxM4UClient.purgeAutoTest.get())) {

			// try-with-resources closes the connection at the end of each pass, so no connection
			// is held during the 24-hour sleep.
			try (SGBD sgbdClient = dbAppM4UClient.openSGBDClient()) {
				purgeAutoStatistiques(sgbdClient);
				purgeAutocampagnes(paramsAppli.noSerie(),sgbdClient);
				purgeAutoListeContactsInutilise(sgbdClient);
				purgeAutoTest(sgbdClient);
				// On Oracle, tables dropped by the purges go to the recycle bin, and "purge
				// recyclebin" frees that space.
				if (sgbdClient.typeSGBD == SGBD.TypeSGBD.Oracle)
					sgbdClient.execSQL("purge recyclebin");
			} catch (SQLException | IOException ex) {
				LoggerAppli.log(ex);
				// A failure ends the task for good; the purge is not tried again the next day.
				stop = true;
			}
			if (stop)
				break;
			try {
				// 1000 × 60 × 60 × 24 = 86,400,000 ms, which still fits in an int.
				Thread.sleep(1000 * 60 * 60 * 24); // 1 jour
			} catch (InterruptedException ex) {
				stop = true;
			}
		} // while
	} // run()

	/**
	 * purge des Routage de plus de nbMoisPurgeStatistiques
	 * 
	 * @param sgbdClient
	 * @throws SQLException
	 * @throws IOException
	 */
	private void purgeAutoStatistiques(SGBD sgbdClient) throws SQLException, IOException {
		// Below 2 the purge is skipped. From 2 to 5 the value is raised to 6. For example, a
		// setting of 3 deletes routings older than 6 months.
		if (!purgeAutoStatistique || nbMoisPurgeStatistiques < 2)
			return;

		// force à 6 mois minimum, impossible de mettre 0 ou 1mois
		if (nbMoisPurgeStatistiques < 6)
			nbMoisPurgeStatistiques = 6;
		Stockage_2 stockage = new Stockage_2(sgbdClient);
		Date datePurge = DateTimeFct.ajouteMois(new Date(), -nbMoisPurgeStatistiques);
		// Only routings whose [Date Heure] is earlier than now minus N months match this filter.
		String filtre = String.format("[Date Heure] < %s", sgbdClient.convertSQLTxt(datePurge));
		
		supprimeRoutages(filtre, stockage, sgbdClient, datePurge);
	}

	/**
	 * purge des Campagnes de plus de nbMoisPurgeCampagnes mois
	 * 
	 * @param licence
	 * @param sgbdClient
	 * @throws SQLException
	 * @throws IOException
	 */
	private void purgeAutocampagnes(String licence, SGBD sgbdClient) throws SQLException, IOException {
		// The bound here is <= 2, unlike < 2 for statistics. A setting of 2 therefore skips the
		// campaign purge, while 3 to 5 become 6.
		if (!purgeAutoCampagne || nbMoisPurgeCampagnes <= 2)
			return;

		if (nbMoisPurgeCampagnes < 6)
			nbMoisPurgeCampagnes = 6;
		Stockage_2 stockage = new Stockage_2(sgbdClient);
		Date datePurge = DateTimeFct.ajouteMois(new Date(), -nbMoisPurgeCampagnes);
		List<Campagne> listcampagnes = sgbdClient.getDatasListSGBDOld(Campagne.class,
				String.format("[dateLastUsed] < %s and [dateLastUsed] is not null", sgbdClient.convertSQLTxt(datePurge)));
		for (Campagne campagne : listcampagnes) {
			// A client that uses an ASP database deletes each campaign through the web service.
			// Otherwise the campaign is deleted locally with the licence serial number.
			if (ParamsAppliM4UClient.isDatabaseASPClient() && !ParamsAppliM4UClient.isM4UServeur) {
				new ComM4UClientWS(paramsAppli).supprimeCampagne(campagne.getIdMessage());
			} else {
				stockage.supprimeCampagne(licence, campagne);
			}
			// journalisation
			LoggerAppli.log(String.format("Date < %s Remove campaign %s %s \n",
					sgbdClient.convertSQLTxt(datePurge), sgbdClient.convertSQLTxt(campagne.dateCreation.get()),
					sgbdClient.convertSQLTxt(campagne.titre.get())));
		}
	}
	
	/**
	 * purge des liste de plus de nbMoisPurgeAutoListeContactsInutilise et qui n'ont pas de campagnes rattachés
	 * 
	 * @param sgbdClient
	 * @throws SQLException
	 */
	private void purgeAutoListeContactsInutilise(SGBD sgbdClient) throws SQLException {
		if (!purgeAutoListeContactsInutilise || nbMoisPurgeAutoListeContactsInutilise <= 2)
			return;
		if (nbMoisPurgeAutoListeContactsInutilise < 6) // minimum 6 mois
			nbMoisPurgeAutoListeContactsInutilise = 6;
		Stockage_2 stockage = new Stockage_2(sgbdClient);
		// With a setting of 4 months, datePurge becomes now minus 6 months after the raise above.
		Date datePurge = DateTimeFct.ajouteMois(new Date(),  - nbMoisPurgeAutoListeContactsInutilise);
		
		// selectionne les liste de plus de nbMoisPurgeAutoListeContactsInutilise et qui n'ont pas de campagnes associé 
		String requete = String.format("select [ContactList].[ContactListId], [LstContactLst].[ContactListId] "
				+ "FROM [ContactList] "
				+ "LEFT JOIN [LstContactLst] ON [ContactList].[ContactListId] = [LstContactLst].[ContactListId] "
				+ "where [LstContactLst].[ContactListId] is null "
				+ "and [ContactList].[LastUsed] < %s"
				+ " and [ContactList].[LastUsed] is not null", 
				sgbdClient.convertSQLTxt(datePurge));
		// The LEFT JOIN with "is null" keeps only the lists that have no row in [LstContactLst].
		// Lists whose [LastUsed] is null are kept as well.
		List<Integer> listIdContactList = new ArrayList<>(sgbdClient.getInts(requete));
		for (Integer idList : listIdContactList) {
			// The link rows are deleted first, then the list row, then the list's own table, whose
			// name is built from its id.
			stockage.getSGBD().execSQLFormat("delete from [LstContactLst] where [ContactListId]=%d", idList);
			stockage.getSGBD().execSQLFormat("delete from [ContactList] where [ContactListId]=%d", idList);
			String nomTableListe = ListeContacts.getNomTablelistContacts(idList);
			stockage.getSGBD().supprimeTable(nomTableListe);
			LoggerAppli.log(String.format("Date < %s Remove contact list %s \n",
					sgbdClient.convertSQLTxt(datePurge), nomTableListe));
		}
	}

	/**
	 * purge des Routage de test de plus de nbJourPurgeAutoTest jours
	 * 
	 * @param sgbdClient
	 * @throws SQLException
	 * @throws IOException 
	 */
	private void purgeAutoTest(SGBD sgbdClient) throws SQLException, IOException {
		if (!paramsGenerauxM4UClient.purgeAutoTest.get() || paramsGenerauxM4UClient.nbJourPurgeAutoTest.get() <= 0)
			return;

		int nbJourPurgeAutoTest = paramsGenerauxM4UClient.nbJourPurgeAutoTest.get();
		// A day count of 1 to 5 is raised to 6. For example, 2 days purges test routings older
		// than 6 days.
		nbJourPurgeAutoTest = nbJourPurgeAutoTest<6 ? 6 : nbJourPurgeAutoTest;
		Stockage_2 stockage = new Stockage_2(sgbdClient);
		Date datePurge = DateTimeFct.ajouteJours(new Date(), -nbJourPurgeAutoTest);
		// getStrValeurTrue supplies the database's own true literal, so only routings flagged as
		// tests match.
		String filtre = String.format("[Date Heure] < %s and [Test] = %s", sgbdClient.convertSQLTxt(datePurge),
				sgbdClient.getStrValeurTrue());
		
		supprimeRoutages(filtre, stockage, sgbdClient, datePurge);
	}

	/**
	 * Used by both the statistics purge and the test purge. It loads the routings matching the
	 * filter and deletes each one through Stockage_2, logging the cutoff date, the routing date
	 * and the title.
	 */
	private void supprimeRoutages(String filtre, Stockage_2 stockage, SGBD sgbdClient, Date datePurge)
			throws IOException {
		List<Routage> listRoutage = sgbdClient.getDatasListSGBDOld(Routage.class, filtre);
		for (Routage routage : listRoutage) {
			stockage.supprimeRoutage(routage);
			
			// journalisation
			LoggerAppli.log(String.format("Date < %s Remove stat %s %s \n",
					sgbdClient.convertSQLTxt(datePurge), sgbdClient.convertSQLTxt(routage.dateHeure.get()),
					sgbdClient.convertSQLTxt(routage.titre.get())));
		}
	}

} // class TachePurgeAutoDBFromPosteClient
