/*
 * Periodic task driving the client components. init opens the databases, builds one AppliClient
 * for each entry that has an SGBD, and starts them all. run then calls execute on every component
 * every five seconds until stop is set. Finally it stops the components and closes each database
 * entry. The database list comes either from one given login or from the parameters file.
 */
package Appli;

import Datas.ParamsAppliM4UClient;

import Lib.Tache;

import Stockage.Stockage_2;
import Stockage.Stockages;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;

import syslog.LoggerAppli;

@SuppressWarnings("ConstantConditions")
public class TacheEchangesASP
		extends Tache
{
	//==Données==================================================
	//-----------------------------------------------------------
	//  données
	//-----------------------------------------------------------
	private ApplisClients applisClients;
	private Stockages			stockages;
	/**
	 * When null, init reads the database list from the parameters file instead of using this
	 * single login.
	 */
	private	final Stockage_2 stockageASPClientLogin;
	private final Boolean   majFormatTable;

	//==Constructeur==================================================
	//-----------------------------------------------------------
	//  constructeur
	//-----------------------------------------------------------
	public TacheEchangesASP(Stockage_2 stockageASPClientLogin_, Boolean majFormatTable_)
			throws ClassNotFoundException, FileNotFoundException, IOException
	{
		majFormatTable = majFormatTable_;
		stockageASPClientLogin = stockageASPClientLogin_;
	}
	TacheEchangesASP(boolean majFormatTable_) throws ClassNotFoundException, IOException {
		this(null, majFormatTable_);
	}
	//-----------------------------------------------------------
	//	run
	//-----------------------------------------------------------
	@Override
	public void run() {
		try {
			init(majFormatTable);
			// If init failed, stop is already true, so the loop is skipped and control goes
			// straight to cleanup.
			while (!stop) {
				try {
					for (AppliClient appliClient : applisClients) {
						appliClient.execute();
					}
					// The pause comes after a full pass, so each execute runs about every five
					// seconds plus the time of the pass. An interrupt is logged and the loop goes
					// on checking stop.
					sleep(5000);
				} catch (InterruptedException ex) {
					LoggerAppli.log(ex);
				}
			}
			//---------------------
			if (applisClients != null) {
				applisClients.close();
			}
			//---------------------------------
			Iterator<Stockage_2> it = stockages.iterator();
			while (it.hasNext()) {
				it.next().close();
			}
		} catch (NullPointerException | ClassNotFoundException ex) {
			LoggerAppli.log(ex);
		}
	}
	private void init(Boolean majFormatTable) throws ClassNotFoundException {
		//-----------------------------------------------
		//  creation des connections
		//-----------------------------------------------
		try {
			applisClients = new ApplisClients();
			if (stockageASPClientLogin != null) {
				stockages = new Stockages();
				// The given login is wrapped in a new Stockage_2 with true as the second argument,
				// and becomes the only entry.
				stockages.add(new Stockage_2(stockageASPClientLogin, true));
			} else {
				stockages = new Stockages(ParamsAppliM4UClient.getCheminFichierParamsSGBD(), false, true);
			}
			//--------------------------------------
			//  parametres
			//--------------------------------------
			Iterator<Stockage_2> it = stockages.iterator();
			while (it.hasNext()) {
				Stockage_2 stockage = it.next();
				if (stockage.getSGBD() != null) {
					ParamsAppliM4UClient paramsAppli = new ParamsAppliM4UClient(stockage);
					// The table format update and maintenance run once per database at start-up,
					// before its component is built.
					if (majFormatTable){
						paramsAppli.updateJS(ParamsAppliM4UClient.getCheminFichierUpdateJs()) ;
						stockage.majFormatTablesEtMaintenance(paramsAppli);
					}
					// This station's message locks are deleted and the licence version is read
					// only for a non-desktop client that is not a server.
					if (!ParamsAppliM4UClient.isVersionDesktop() && !ParamsAppliM4UClient.isM4UServeur) {
						stockage.getVerrousAppli().deleteVerrousMessagesDeCePoste();
						Licence.checkVersionM4U(paramsAppli);
					}
					applisClients.add(new AppliClient(paramsAppli, stockage));
				}
			}
			// Components are started only after every database has been processed, so an IO or SQL
			// failure on a later one leaves none started.
			for (AppliClient appClient : applisClients) {
				appClient.start();
			}
		} catch (IOException|SQLException ex) {
			LoggerAppli.log(ex);
			stop = true;
		}
	}

}
