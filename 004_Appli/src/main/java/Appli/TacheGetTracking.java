/*
 * Background task that fetches tracking data from web tracking servers for the licence and records
 * it through UpdateStat. run works on its own copy of the database connection. It takes a database
 * lock so that only one instance fetches at a time, and repeats the fetch about every four
 * minutes. getTrackingWeb drains each server URL in turn, acknowledging each non-empty batch
 * before asking for the next.
 */
package Appli;

import Com.ComAPI;

import Datas.ParamsAppliM4UClient;

import Lib.StringFct;
import Lib.Tache;

import Stockage.SGBD;
import Stockage.Stockage_2;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import syslog.LoggerAppli;

/**
 * Class Thread qui recupere les infos de tracking sur le serveur web
 *
 **/
@SuppressWarnings("ConstantConditions")
public class TacheGetTracking
		extends Tache
{
	//==Donnees===============================================================
	private final List<String> listURLServeurTracking;
	private Stockage_2 stockage ;
	private final ComAPI comAPI;
	private UpdateStat updateStat ;
	private ParamsAppliM4UClient paramsAppli;

	//==Constructeur==========================================
	public TacheGetTracking(
			Stockage_2 stockageACloner,
			List<String> listURLServeurTracking_)
			throws ClassNotFoundException, SQLException {
		// The copy is made with false as the second argument; run opens and closes it on its own.
		stockage = new Stockage_2(stockageACloner, false);
		listURLServeurTracking = listURLServeurTracking_;
		comAPI = new ComAPI() ;
	}

	//==Actions===============================================
	//--------------------------------------------------------
	//	récupération du tracking pour la licence
	//--------------------------------------------------------
	private void getTrackingWebTousLesPostesSGBDNonASP(int idLicence) {
		getTrackingWeb(idLicence);
	}
	//--------------------------------------------------------
	//	boucle principale du thread
	//--------------------------------------------------------
	@Override
	public void run() {
		try {
			stockage.open();
			SGBD sgbd = stockage.getSGBD();
			paramsAppli = new ParamsAppliM4UClient(stockage);
			updateStat = new UpdateStat(stockage);
			int compteurTempsGetTracking = 0;
			while (!stop) {
				try {
					// The counter counts down loop turns. After a fetch it is set to 120, and each
					// turn that does not fetch sleeps 2 s, so the next fetch comes 119 turns,
					// about 238 s, later.
					compteurTempsGetTracking-- ;
					if (compteurTempsGetTracking <= 0 && !stop) {
						paramsAppli.refresh(stockage);
						// { Je vais verouiller l'objet getTracking
						if (stockage.getVerrousAppli().verrouilleGetTracking()) {
							if (!sgbd.getConnection().isClosed()) {
								getTrackingWebTousLesPostesSGBDNonASP((int) paramsAppli.paramsGenerauxAppli.idLicence.get());
							}
							compteurTempsGetTracking = 2 * 60;
							// Je dévérouille le getTracking
							stockage.getVerrousAppli().deverrouilleGetTracking();
							updateStat.majAff();
						}
						// }--------------
						// il existe d'autre getTracking actifs...
						else {
							// Another holder has the lock. The counter stays at or below zero, so
							// the lock is tried again after 30 s.
							sleep(30*1000);
						}
					} else {
						// attend
						sleep(2000);
					}
				} catch (SQLException ex) {
					LoggerAppli.log(ex);
					// After a database error the task waits up to 30 s in one-second steps, so a
					// stop request is noticed within a second.
					int t = 30;
					while (!stop && t-- > 0) {
						sleep(1000);
					}
				}

			}
		} catch (InterruptedException ignored) {
		} catch (Exception ex) {
			LoggerAppli.log(ex);

		} finally {
			// The lock is released and the connection closed on every exit, including interruption
			// and errors.
			stockage.getVerrousAppli().deverrouilleGetTracking();
			stockage.close();
		}
	}
	//---------------------------------------------------------
	//  enregistement des infos de tracking sur les campagnes
	//---------------------------------------------------------
	private void getTrackingWeb(
			int idLicence) {
		int i = 0 ;
		List<String> listURLTmp = new ArrayList<>() ;
		// Copies the shared URL list under its own lock, so other threads can change it while the
		// fetches run.
		synchronized (listURLServeurTracking) {
			listURLTmp.addAll(listURLServeurTracking);
		}
		for (String urlServeurTracking :listURLTmp) {
		 	// i is not reset per URL, so one call makes at most 1000 fetches over all URLs
		 	// together.
		 	while (i++ < 1000) {
				if (!stop) {
				 	try {
						String tracking = comAPI.getTracking(paramsAppli, idLicence, urlServeurTracking);
						updateStat.flagTracking(tracking);
						// Tracking non vide
						if (!StringFct.isNullOrEmpty(tracking)) {
							// A non-empty answer is acknowledged and the same URL is asked again.
							// An empty answer, an error or stop moves on to the next URL.
							comAPI.acqGetTracking(paramsAppli, idLicence, urlServeurTracking);
						} else {
							break;
						}
					} catch (IOException|SQLException ex) {
						LoggerAppli.log(ex);
						break;
					}
				} else {
					break ;
				}
			}
		}
	 } // getTrackingWeb
}
