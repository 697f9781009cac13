/*
 * Runs the client side of campaign sending, one pass at a time. The constructor releases the
 * application locks and prepares the query for campaigns not yet transferred. start() launches the
 * background tasks. Each execute() pass then does three jobs: it packages and sends planned
 * campaigns to the ASP server, it polls the status of campaigns already sent (outside the ASP
 * database), and it handles rows of the [DmdInterProcess] table addressed to this post. stop()
 * closes the campaign table and force-stops the tasks. The tracking URL list is shared with
 * TacheGetTracking and is changed under a lock on the list itself.
 */
package Appli;

import Com.ComAPISrvASP;
import Com.ComM4UClientWS;

import Datas.Campagne;
import Datas.ContenuMessageHTML;
import Datas.Data;
import Datas.DatasTableSGBD;
import Datas.Datas_2;
import Datas.Dossier;
import Datas.MailStatus;
import Datas.ObjetMessage;
import Datas.ObjetsMessage;
import Datas.ParamsAppliM4UClient;
import Datas.RefObject;
import Datas.Routage;
import Datas.TypeDmdInterProcess;

import Lib.Compress;
import Lib.DateTimeFct;
import Lib.FileFct;
import Lib.StringFct;

import Stockage.CSVSQL;
import Stockage.DBAppM4UClient;
import Stockage.DataInfileSQL;
import Stockage.SGBD;
import Stockage.Stockage_2;
import Stockage.XML;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.transform.TransformerException;

import syslog.LoggerAppli;

// ---------------------------------------------------------------------------------------------------
public final class AppliClient
{
	/**
	 * Shared storage: it supplies the SGBD connection, the application locks, routages, campaigns
	 * and result sets to every method here and to the tasks.
	 */
	private Stockage_2 stockage;
	private ParamsAppliM4UClient paramsAppliM4UClient;
	private SGBD sgbd;
	/**
	 * Built once in the constructor with a fixed query; each traitementCampagnesPlanifiees pass
	 * re-runs it through refresh(true).
	 */
	private final DatasTableSGBD tableCampagnesPlanifiees;
	/**
	 * Stays null on the ASP database, or when the constructor catches ClassNotFoundException;
	 * start() and stop() check it for null.
	 */
	private TacheGetTracking tacheGetTracking;
	private TachePopCompteEmailM4U tachePopCompteEmailM4U;
	
	/**
	 * This same list instance is handed to TacheGetTracking. addURLServeursTracking changes it
	 * only inside a synchronized block on the list.
	 */
	private final ArrayList<String> listURLServeurTracking = new ArrayList<>();
	/**
	 * Counts execute() passes. It drives the parameter refresh on every third pass and is reset to
	 * 0 once it exceeds 300.
	 */
	private int cptMajInfoLicence = 0;
	/**
	 * Object that posts display-refresh requests. It is distinct from the
	 * dmdInterProcess(ParamsAppliM4UClient) method, which reads and handles incoming requests.
	 */
	private DmdInterProcess dmdInterProcess;
	/**
	 * Null if opening failed in the constructor; dmdInterProcess() opens it again when it finds it
	 * null.
	 */
	private DatasTableSGBD tDmdInterProcess;
	private final ComAPISrvASP comAPISrvASP;
	private final DBAppM4UClient dbM4UClient;
	/**
	 * Created only when the database is not the ASP one; otherwise it stays null and start() and
	 * stop() skip it.
	 */
	private TachePurgeAutoDBFromPosteClient tachePurgeAuto = null;
	// -------------------------------------------------------------------------
	AppliClient(ParamsAppliM4UClient paramsAppli_,Stockage_2 stockage_) throws SQLException, IOException {		
		stockage = stockage_;
		// Clears the pop, tracking and status-update locks before any task starts. This lets
		// majStatusCampagnes take its lock on the first pass.
		stockage.getVerrousAppli().deverrouillePopEmail();
		stockage.getVerrousAppli().deverrouilleGetTracking();
		stockage.getVerrousAppli().deverrouilleMajStatusCampagnes();
		
		sgbd = stockage.getSGBD();
		paramsAppliM4UClient = paramsAppli_;
		dbM4UClient = new DBAppM4UClient(sgbd);
		
		// purge automatique de la base depuis le poste client (hors base ASP)
		if (!stockage.databaseASP.get())
			tachePurgeAuto = new TachePurgeAutoDBFromPosteClient(paramsAppliM4UClient,dbM4UClient);
		
		// Selects only routages whose status equals campagneNonTransfere. A routage leaves this
		// query as soon as its status is changed and saved.
		String requeteSQL="SELECT [Indice Suivi],[SendViaASP] FROM [Ent_Suivis] where [Status]="+ Routage.campagneNonTransfere;
		
		// In the desktop M4UENT version, the query is also restricted to this routing post's name.
		// Several posts can share one table, and each post picks up only its own campaigns.
		if (ParamsAppliM4UClient.isVersionDesktop() && ParamsAppliM4UClient.versionM4U==ParamsAppliM4UClient.VersionM4U.M4UENT )
			requeteSQL+=String.format(" and [Poste]=%s", sgbd.convertSQLTxt(ParamsAppliM4UClient.getNomPosteRoutage()));
		
		tableCampagnesPlanifiees = new DatasTableSGBD(sgbd, requeteSQL,true);

		// Récupére le tableau des urls des serveurs de Tracking
		stockage.getListURLServeursTracking(paramsAppliM4UClient, listURLServeurTracking,5);
		// If a task constructor throws ClassNotFoundException, the error is only logged and the
		// task fields not yet assigned remain null.
		try {
			tachePopCompteEmailM4U = new TachePopCompteEmailM4U(stockage);
			// no tracking task on ASP
			if(!stockage.databaseASP.get())
				tacheGetTracking = new TacheGetTracking(stockage,listURLServeurTracking);}
		catch (ClassNotFoundException ex) {
			LoggerAppli.log(ex);
		}
		
		comAPISrvASP = new ComAPISrvASP();
		// An SQLException here is logged and leaves tDmdInterProcess null. Construction still
		// continues.
		try {
			tDmdInterProcess = new DatasTableSGBD("DmdInterProcess",stockage.getSGBD());
		} catch (SQLException ex) {
			LoggerAppli.log(ex);
		}
		dmdInterProcess = new DmdInterProcess(stockage);
		
		// Runs once per construction; the DmdInterProcess rows are not purged again during
		// execute() passes.
		purgeOldDmdInterProcess();
	}
	//---------------------------------------------------------------------------
	public void start(){
		// The tracking task is optional. The pop task is started unconditionally, and the purge
		// task only when it was created.
		if(tacheGetTracking!=null) tacheGetTracking.start();
		tachePopCompteEmailM4U.start();
		if (tachePurgeAuto!=null)
			tachePurgeAuto.start();
	}
	//---------------------------------------------------------------------------
	public void execute() throws InterruptedException {
		// Order of one pass: send planned campaigns, poll server statuses (not on the ASP
		// database), then handle inter-process requests. An SQLException or IOException in one
		// step skips the steps after it for this pass only.
		try {
			traitementCampagnesPlanifiees();
			
			// get server status
			if (!stockage.databaseASP.get())
				majStatusCampagnes();
			
			// traitement des demandes inter-processus
			dmdInterProcess(paramsAppliM4UClient);			
			
			// Example: passes 3, 6, …, 300 refresh the parameters. Pass 301 exceeds 300, so the
			// counter goes back to 0 and the licence information is fetched instead. Pass 301 does
			// not refresh, since 301 % 3 is 1.
			cptMajInfoLicence++;
			// MAJ tous les 3 passages
			if(cptMajInfoLicence>=3 && cptMajInfoLicence % 3==0) {
				paramsAppliM4UClient.refresh(stockage);
			}
							
			// MAJ infos licence au-delà de 300 passages
			if(cptMajInfoLicence > 300){
				cptMajInfoLicence = 0;

				// The fetched licence information is written to the database only when
				// getInfosLicence reports success. Otherwise the previous values stay in place.
				if(ComM4UClientWS.getInfosLicence(paramsAppliM4UClient)) 	{
					stockage.getSGBD().updateAllRecords(paramsAppliM4UClient.paramsGenerauxAppli);
					stockage.getSGBD().update(paramsAppliM4UClient);
				}			
			}
		} catch (SQLException sqlEx) {
			// Tries to restore a dropped connection so that the next execute() pass can work.
			// InterruptedException is not caught and leaves the method.
			LoggerAppli.log(sqlEx);
			stockage.getSGBD().reconnectIfDisconnected();
		} catch (IOException ex) {
			LoggerAppli.log(ex);
		}
	}
	//---------------------------------------------------------------------------------------------------
	ParamsAppliM4UClient getParamsAppli() {return paramsAppliM4UClient;}
	//---------------------------------------------------------------------------------------------------
	private void traitementCampagnesPlanifiees() throws SQLException, IOException, InterruptedException {
		// Re-runs the non-transferred query so that campaigns planned since the last pass are
		// seen.
		tableCampagnesPlanifiees.refresh(true);
		
		while (tableCampagnesPlanifiees.next()) {
			// A row whose routage cannot be loaded is skipped without any status change, so it is
			// selected again on the next pass.
			int idSuivi = tableCampagnesPlanifiees.rs.getInt("Indice Suivi");
			Routage routage = stockage.getRoutage(idSuivi);
			if (routage != null) {
				// On the client side, the client routage id is the local routage id. It is set
				// again after the routage fields are completed, before sending.
				routage.setIdRoutageClient(routage.idRoutage.get());
				
				Dossier dossier = stockage.getDossier(routage.idDossier.get());
				
				// Marks routages without a recipients table name. The flag is passed to
				// CreerEtRemplirTableDetStatCampagneEtDecBounces, which builds the detail table.
				boolean isInf4_03=false;
				if (ParamsAppliM4UClient.isM4UClient()) {
					// pas de table destinataires campagne: ancienne version client
					if (StringFct.isNullOrEmpty(routage.getNomTableDestinatairesCampagne()))
						isInf4_03 = true;
					// Missing tracking API and ASP engine URLs are taken from the application
					// parameters, but only in the M4U client version.
					if (StringFct.isNullOrEmpty(routage.urlApiTracking.getWithNull()))
						routage.urlApiTracking.set(paramsAppliM4UClient.getURLApiTracking(stockage.databaseASP.get()));
					if (StringFct.isNullOrEmpty(routage.urlServeurASP.getWithNull()))
						routage.urlServeurASP.set(paramsAppliM4UClient.getUrlMoteurASP());
				}
				
				// complète les paramètres du routage depuis la campagne
				if(StringFct.isNullOrEmpty(routage.senderEmail.get()))
				{
					Campagne campagne = stockage.getCampagne(routage.idCampagne.get());
					
					routage.setVal(dossier==null? null : dossier.nom,
							campagne.titre,
							campagne.nomCampagne,
							campagne.cheminMsgHtmlLocal,
							campagne.cheminMsgTxtLocal,
							campagne.replyEmail,
							campagne.isMsgHtml,
							campagne.isMsgTxt,
							campagne.replyEmail,
							campagne.sender,
							campagne.senderEmail,
							campagne.txtVisuWebMail,
							campagne.txtDesabonnementMsgHtml,
							campagne.txtDesabonnementMsgTxt,
							campagne.txtBaliseEnvoyerAUnAmi,
							campagne.cheminMsgHtmlEnvoyerAUnAmi);
				}
				
				// Builds the campaign's detail-stat table, with MailStatus.Ok as the starting
				// status. getNbEnr() afterwards gives the number of rows written.
				CreerEtRemplirTableDetStatCampagneEtDecBounces creerFichierDetSuivi =  new CreerEtRemplirTableDetStatCampagneEtDecBounces(routage,stockage,MailStatus.Ok,isInf4_03);
				
				try	{ 					
					creerFichierDetSuivi.execute();					
				}
				catch (SQLException | IOException ex) {
					LoggerAppli.log(ex);
					routage.setStatus(Routage.campagneEnDefaut);
					stockage.getSGBD().update(routage);
					continue;
				}
				dmdInterProcess.dmdMajAffDestinataires(false);
					
				// The number of recipients to send is the row count of the detail table. Example:
				// 0 rows means nothing can be sent, so the routage is set to campagneEnDefaut
				// below.
				routage.setToSent(creerFichierDetSuivi.getNbEnr());

				if (creerFichierDetSuivi.getNbEnr() == 0) {
					LoggerAppli.log(String.format("creerFichierDetSuivi.getNbEnr() == 0 sur routage client %d licence %s", routage.idRoutageClient.get(), routage.licence.get()));
					routage.setStatus(Routage.campagneEnDefaut);
					stockage.getSGBD().update(routage);
					continue;
				}
				
				// Link saving comes before the send, because the package built by
				// envoyerCampagneVersServeurASP includes the [EntSuivisLiens] rows of this
				// routage.
				if (routage.isCampagneEmail() && routage.isMsgHtml.get()) {
					// enregistre les liens du message html pour le suivi
					routage.refreshTableLiensMessage(stockage);
					routage.enrLiensMessageSuivi(stockage.getSGBD());
				}
				
				// renseigne la licence du suivi si absente
				if(routage.idLicenceTracking.get()==0)routage.setIdLicence((paramsAppliM4UClient.paramsGenerauxAppli.idLicence.get()));
				if(StringFct.isNullOrEmpty(routage.licence.get()))routage.licence.set(paramsAppliM4UClient.noSerie());
				routage.setIdRoutageClient(routage.idRoutage.get());
				
				// The recipient statistics are updated only when the server accepted the campaign
				// and its transferred status was set. On failure, the routage status set by the
				// send path is kept.
				if(envoiCampagneASP(routage)){
					// campagne envoyée: MAJ des stats destinataires
					creerFichierDetSuivi.majStatDestinataires();
				}
				
				// Each routage sent or attempted adds its tracking server URL. Duplicates are
				// ignored by addURLServeursTracking.
				addURLServeursTracking(routage.getUrlServeurTracking());
			}
        }
    }
	//---------------------------------------------------------------------------
	private boolean envoiCampagneASP (Routage campagne) throws SQLException, InterruptedException  {
		boolean ret=false;

		try{
			ret=envoieCampagneASP(paramsAppliM4UClient, campagne);
		} 
		catch (FileNotFoundException ex) {
			campagne.setStatus(Routage.campagneSuspendu); 
			stockage.getSGBD().update(campagne);
			dmdInterProcess.dmdMajAffSuivis(true);
			dmdInterProcess.dmdMajAffCampagnesEnCours(false);
			LoggerAppli.log(ex);
		} 
		catch (TransformerException | IOException ex) {
			campagne.setStatus(Routage.campagneSuspendu);
			stockage.getSGBD().update(campagne);
			dmdInterProcess.dmdMajAffSuivis(true);
			dmdInterProcess.dmdMajAffCampagnesEnCours(false);
			LoggerAppli.log(ex);
		}
		return ret;
	}
  //---------------------------------------------------------------------------------------------------
  public Stockage_2 getStockage() {return stockage;}
 //---------------------------------------------------------------------------------------------------
 private boolean testNbCreditsClientSuffisantFromServerLicence(Routage routage) {
        boolean nbCreditsSuffisant=false;
          // récupére les infos sur la licence
          if(ComM4UClientWS.getInfosLicence(paramsAppliM4UClient)) {
            try {
				stockage.updateDatas(paramsAppliM4UClient);
				stockage.getSGBD().updateAllRecords(paramsAppliM4UClient.paramsGenerauxAppli);
			} catch (SQLException ex) {
				LoggerAppli.log(ex);
			}
          
            nbCreditsSuffisant=paramsAppliM4UClient.isNbCreditSuffisant(stockage, routage.isCampagneEmail(), routage.getToSent(), routage.isCampagneTest(), routage);
          }
          else {
        	  LoggerAppli.log("Error: compAPI getInfosLicence");
          }
        return nbCreditsSuffisant;
  }

    
	//---------------------------------------------------------------------------------------------------
	public	List<String> getListURLServeursTracking(){return listURLServeurTracking;}
	//---------------------------------------------------------------------------------------------------
	public void addURLServeursTracking(String urlServeurTracking) {
		synchronized (listURLServeurTracking){
			if (listURLServeurTracking.size()>10)
				stockage.getListURLServeursTracking(paramsAppliM4UClient, listURLServeurTracking,5);
			
			if(listURLServeurTracking.indexOf(urlServeurTracking)==-1)
				listURLServeurTracking.add(urlServeurTracking);
		}
	}
	//---------------------------------------------------------------------------------------------------
	private void purgeOldDmdInterProcess() {
		// Example: a purge run at a given moment deletes every request row dated more than 30 days
		// before it.
		Date datePurge=DateTimeFct.ajouteJours(new Date(), -30);

		try {
			stockage.getSGBD().execSQLFormat("delete from [DmdInterProcess] where [Date] < %s",stockage.getSGBD().convertSQLTxt(datePurge));
		} catch (SQLException ex) {
			LoggerAppli.log(ex);
		}
	}
	//---------------------------------------------------------------------------------------------------
	void stop() {
		// Closes the campaign table, then force-stops each task that exists. A field left null by
		// the constructor is skipped.
		if (tableCampagnesPlanifiees!=null)
			tableCampagnesPlanifiees.close();
		
		if (tacheGetTracking!=null)
			tacheGetTracking.stopForce();
		
		if (tachePopCompteEmailM4U!=null)
			tachePopCompteEmailM4U.stopForce();
		
		if (tachePurgeAuto!=null)
			tachePurgeAuto.stopForce();
	}
	//-------------------------------------------------------------------------
	public ComAPISrvASP getComAPISrvASP(){return comAPISrvASP;}
	//-------------------------------------------------------------------------
	public boolean envoieCampagneASP(ParamsAppliM4UClient paramsAppli, Routage routage)
			throws FileNotFoundException, IOException,  SQLException,InterruptedException, TransformerException {
		boolean ret=false;
		
		// The send counters are zeroed through setForceUpdate before the routage is serialized
		// into the package.
		routage.idEmailEnvoye.setForceUpdate(0);
		routage.absents.setForceUpdate(0);
		routage.hardBounces.setForceUpdate(0);
		routage.softBounces.setForceUpdate(0);
		routage.nbCliqueurs.setForceUpdate(0);
		routage.nbLiensClic.setForceUpdate(0);
		routage.nbClic.setForceUpdate(0);
		routage.nbDesabonnementsChampTable.setForceUpdate(0);
		routage.nbReadsChampTable.setForceUpdate(0);
		
		// convertit la date vers le fuseau Europe/Paris pour l'envoi
		Date memoDateHeureCampagne=routage.getDateHeure();
		// The converted date is what XML.saveToFile writes in envoyerCampagneVersServeurASP. The
		// local date is put back after the server returns an id, or when building the package
		// fails, and before the routage is saved.
		routage.setDateHeure(DateTimeFct.changeTimeZone(memoDateHeureCampagne, "Europe/Paris"));
		// envoie campagne
		final Integer idCampagneASP;
		try {
			// If building or sending the package throws, the local date is restored before the
			// exception is rethrown. The routage in memory is then not left with the Paris-zone
			// date.
			idCampagneASP= envoyerCampagneVersServeurASP(routage);
		} catch (IOException | TransformerException ex) {
			routage.setDateHeure(memoDateHeureCampagne);
			throw ex;
		}
		// A null id means no package was sent, or the server gave no id. The routage is then not
		// saved here, and its status stays non-transferred, so it is retried on a later pass.
		if (idCampagneASP!=null) {
			routage.idCampagneASP(idCampagneASP);
			routage.setDateHeure(memoDateHeureCampagne);
			
			// On the ASP database, the status is set through setStatusCampagne; otherwise through
			// setStatusCampagneSGBDNonASP. Either way, the routage is saved even when setting the
			// status fails.
			if (stockage.databaseASP.get())
			{
				if(comAPISrvASP.setStatusCampagne(paramsAppli, routage,  Routage.campagneTransfere)) 
				{
					routage.setStatus(Routage.campagneTransfere);
					ret=true;
				}
			}
			else
			{
				if(comAPISrvASP.setStatusCampagneSGBDNonASP(routage, Routage.campagneTransfere)) 
				{
					routage.setStatus(Routage.campagneTransfere);
					ret=true;
				}
				
			}
         	stockage.getSGBD().update(routage);
			dmdInterProcess.dmdMajAffSuivis(true);
			dmdInterProcess.dmdMajAffCampagnesEnCours(false);
		}
		else {
			Thread.sleep(10000); // on ne se piège pas si le serveur ASP n'est pas disponible
		}
		
		return ret;
	}
//---------------------------------------------------------------------------
public void majStatusCampagnes() throws SQLException  {
	
			if(stockage.getVerrousAppli().verrouilleMajStatusCampagnes())
			{
					try {
	                	// récupére l'indice de suivi M4U client s'il existe
                        final String requeteSQL="SELECT * from [Ent_Suivis] where [Status] < 10  and [SendViaASP]="+stockage.getSGBD().getStrValeurTrue();
                        
                        // The result set is closed in the inner finally, before the lock is
                        // released in the outer one.
                        ResultSet rs = stockage.ouvreQuery(requeteSQL);
                        try {
                        
                        while(rs.next()){
                           Routage routage = new Routage(stockage,rs);
                           
                            if(routage.getIdRoutageASP()!=null && routage.getIdRoutageASP()!=0){
                                 comAPISrvASP.getStatusRoutageSGBDNonASP(routage);
                                 if (routage.getStatus()>=Routage.campagnePretePourEnvoi){
                                 
                                	 if(routage.getStatus()>=Routage.campagneTerminee)
                               		 {
                            		
                           			 // Once the campaign is terminated, red-list addresses are
                           			 // counted as sent and the red-list counter is cleared.
                           			 // Example: 90 sent plus 10 red-listed gives 100 sent. With 0
                           			 // sent, the counter stays at 0.
                           			 int nbSent=routage.nbSent.get()+ routage.nbEmailsListeRouge.get();
                            					
                            		 // le compteur d'envois reste à 0 si aucun envoi n'a été comptabilisé
                            		 routage.nbSent.set(routage.nbSent.get()>0? nbSent:0);
                            		 
                            		 
                               		 routage.nbEmailsListeRouge.set(0);
                            		 
                            		 // A cancelled campaign gives back every recipient after the
                            		 // last email sent. Example: if the last sent id is 500,
                            		 // detail rows above 500 return to mailNonEnvoye, and their
                            		 // CampSent and CampRec counters are decreased in the origin
                            		 // table.
                            		 if(routage.getStatus()==Routage.campagneAnnule)
                            		 {
                            		    // rétablit le status mail non envoyé sur la table des destinataires pour les emails non envoyés
                            		    String nomTableDetStat=routage.getNomTableDetStatCampagne();
                            		    int lastIDEmailEnvoye=routage.idEmailEnvoye.get();
                            		    sgbd.execSQLFormat("update [%s] set [Status]=%d where [Indice Email] > %d %s",nomTableDetStat,MailStatus.mailNonEnvoye.getVal(),lastIDEmailEnvoye,routage.getFiltreIdSuiviAndSQL());
                            
                            		    // rétablit CampRec et CampSent sur la table d'origine
                            		    String nomTableOrigine=routage.getNomTableDestinatairesCampagne();
                            		    // Test campaigns skip the origin-table rollback. A failure
                            		    // of that rollback is only logged, and processing of the
                            		    // routage goes on.
                            		    if(!routage.isCampagneTest())
                            		    try {
                            		    	// Each dialect needs its own update-with-join syntax.
                            		    	// SQL Server uses UPDATE…FROM with a join; H2, Oracle
                            		    	// and PostgreSQL use an EXISTS subquery on the id. Any
                            		    	// other type joins on the Email column. A null
                            		    	// typeSGBD skips the rollback.
                            		    	if (null != sgbd.typeSGBD)
                            			 	switch (sgbd.typeSGBD) {
                            		    	case SQLServer:
                            		    		sgbd.execSQLFormat("update [%s] set [CampSent] = [CampSent]-1, [CampRec]=[CampRec]-1 from [%s] as T1 inner join [%s] as T2 on T1.[Indice Auto] = T2.[Indice Email] where T2.[Indice Email] > %d",nomTableOrigine,nomTableOrigine,nomTableDetStat,lastIDEmailEnvoye);
                            		    		break;
                            		    	case H2:	
                            		    	case Oracle:
                            		    	case PostgreSQL:
                            		    		sgbd.execSQLFormat("update [%s]  as T1 set T1.[CampSent] = T1.[CampSent]-1, T1.[CampRec]=T1.[CampRec]-1 where exists (select [Indice Email] from [%s] where T1.[Indice Auto] = [%s].[Indice Email] and  [%s].[Indice Email] > %d)",
                            		    				nomTableOrigine,nomTableDetStat,nomTableDetStat,nomTableDetStat,lastIDEmailEnvoye);
                            		    		break;
                            		    	default:
                            		    		sgbd.execSQLFormat("update [%s] as T1 inner join [%s] as T2 on T1.[Email] = T2.[Email] set T1.[CampSent] = T1.[CampSent]-1, T1.[CampRec]=T1.[CampRec]-1 where T2.[Indice Email] > %d",nomTableOrigine,nomTableDetStat,lastIDEmailEnvoye);
                            		    		break;
                            		    		}
 									} catch (SQLException ex1) {
 										LoggerAppli.log(ex1);
 									}
                               		 }
                               		 
                                 }
                            
                                 // The routage is saved and the display refreshed only when
                                 // updateNonEffectue() reports pending changes. The recipients
                                 // view is refreshed too when the routage uses the recipients
                                 // table of the message being edited.
                                 if(routage.updateNonEffectue())
                                 {
                                     stockage.updateDatas(routage);
                                     dmdInterProcess.dmdMajAffSuivis(true);
                                     dmdInterProcess.dmdMajAffCampagnesEnCours(true);
                                     if (ParamsAppliM4UClient.messageEnCoursStatic!=null &&
                                    	 !routage.isCampagneTest() &&
                                    	 routage.getNomTableDestinatairesCampagne().equals(ParamsAppliM4UClient.messageEnCoursStatic.getNomTableDestinataires(false)))
                                    	 dmdInterProcess.dmdMajAffDestinataires(false);
                                 }
                            }
                            }
                        }
                        } finally {
                        stockage.fermeQuery(rs);
                        }
                    }         
                    finally{
                        // Always releases the lock taken above, even when the query or an update
                        // throws.
                        stockage.getVerrousAppli().deverrouilleMajStatusCampagnes();
                    }
            }
        }
	//---------------------------------------------------------------------------
	void dmdInterProcess(ParamsAppliM4UClient paramsAppli) throws SQLException 	{
		// A table that could not be opened at startup is opened on this pass.
		if (tDmdInterProcess==null) tDmdInterProcess = new DatasTableSGBD("DmdInterProcess",stockage.getSGBD());
		// Reads only the requests addressed to this post's idPoste. Every handled row is deleted,
		// except a campaign status change that stays pending.
		tDmdInterProcess.setRequete("select * from [DmdInterProcess] where [IdNumber]=%d",paramsAppli.idPoste.get());
		tDmdInterProcess.refresh(true);
		
		while (tDmdInterProcess.rs.next())
		{
		    // An unknown Dmd code makes valueOf return null, and that row is simply deleted.
		    TypeDmdInterProcess dmd=TypeDmdInterProcess.valueOf(tDmdInterProcess.rs.getInt("Dmd"));
		    int param1=tDmdInterProcess.rs.getInt("Param1");
		    int param2=tDmdInterProcess.rs.getInt("Param2");
		    
		    if (dmd!=null)
		    switch (dmd){
		        case ChangementStatusCampagne:
		            // Param1 is the routage id and param2 the requested status. A missing or
		            // terminated routage drops the request. A routage not yet transferred is
		            // cancelled locally. A routage in campagneTransfere keeps the request for a
		            // later pass.
		            final Routage routage = stockage.getRoutage(param1);
		            if(routage==null || routage.getStatus()>=Routage.campagneTerminee)
		                supprimeDmdInterProcess(tDmdInterProcess.rs);
		            else     
		            {
                        if(routage.getStatus()==Routage.campagneNonTransfere)
                        {
                            // en attente d'une commande d'envoi 
                            routage.setStatus(Routage.campagneAnnule);
                            stockage.updateDatas(routage);
                            dmdInterProcess.dmdMajAffSuivis(true);
                            dmdInterProcess.dmdMajAffCampagnesEnCours(false);
                        }
                        else if (routage.getStatus()!=Routage.campagneTransfere) // statut inchangé tant que la campagne est en cours de transmission au serveur ASP
                        {
                        	// A routage already known to the server has the request forwarded,
                        	// through the ASP or the non-ASP API. Without an ASP id, the status is
                        	// set locally, and campagneDmdAnnulation is shown as campagneAnnule.
                        	if(routage.getIdRoutageASP()!=0){
                        		if(stockage.databaseASP.get()){
                        			comAPISrvASP.setStatusCampagne(paramsAppli, routage, param2);
                        		}else{ // desktop M4U client
                        			comAPISrvASP.setStatusCampagneSGBDNonASP(routage, param2);
                        		}
                        	}
                        	else
                        	{
                        		// campagne non envoyée => on annule
                        		if (param2==Routage.campagneDmdAnnulation)
                        			routage.setStatus(Routage.campagneAnnule); // pour afficher correctement le status
                        		else 
                        			routage.setStatus(param2);
                        		
                        		stockage.updateDatas(routage);
                        		dmdInterProcess.dmdMajAffSuivis(true);
                        		dmdInterProcess.dmdMajAffCampagnesEnCours(false);
                        	}
                        }
		            	
                        // la demande est conservée tant que la campagne est en cours de transmission
                        if (routage.getStatus()!=Routage.campagneTransfere)
                        	supprimeDmdInterProcess(tDmdInterProcess.rs);
		            }
		            break;
                            
                        case ArretAppli:
                        	// The request row is deleted before the application is closed, so the
                        	// stop request is not found again on a later run.
                        	supprimeDmdInterProcess(tDmdInterProcess.rs);
                        	ApplisClients.finFermerAppli();
                            break;
                            
                        case RefreshSuivi:
                        	dmdInterProcess.dmdMajAffSuivis(false);
							supprimeDmdInterProcess(tDmdInterProcess.rs);
							break;
							
                        case RefreshHardBounces:
                        	dmdInterProcess.dmdMajBounces(false);
							supprimeDmdInterProcess(tDmdInterProcess.rs);
							break;
							
                        case RefreshListerougeDossier:
                        	dmdInterProcess.dmdMajAffListeRougeDossier(false);
							supprimeDmdInterProcess(tDmdInterProcess.rs);
							break;
							
                        case RefreshListerougeGlobale:
                        	dmdInterProcess.dmdMajAffListeRouge(false);
							supprimeDmdInterProcess(tDmdInterProcess.rs);
							break;
							
                        case RefreshStatusCampagnesEnCours:
                        	dmdInterProcess.dmdMajAffCampagnesEnCours(false);
							supprimeDmdInterProcess(tDmdInterProcess.rs);
							break;
							
                        default:
                        	supprimeDmdInterProcess(tDmdInterProcess.rs);
							break;
		    }
		    else supprimeDmdInterProcess(tDmdInterProcess.rs);
		}
	}
	//---------------------------------------------------------------------------
	Integer envoyerCampagneVersServeurASP(Routage routage) throws FileNotFoundException, IOException, SQLException, TransformerException
	{
			
          	Integer idCampagneASP = null;
        
            // Crée un répertoire temporaire au nom de l'indice du routage
            final String tempDir= FileFct.getTempDir()+Integer.toString(routage.idRoutage.get())+File.separator;
            FileFct.createDirRecursive(tempDir);
            
            String cheminCampagneXML=tempDir+"campagne.xml";
            String cheminMsgHtmlTmp=tempDir+FileFct.extractFileName(routage.getCheminMsgHtml());
            String cheminSchemaTableEntSuiviLiens=tempDir+"entlinks-schema.xml";
            String cheminTableEntSuiviLiens=tempDir+"entlinks.csv";
            String cheminSchemaTableAttachments=tempDir+"attachments-schema.xml";
            String cheminTableAttachments=tempDir+"attachments.csv";
            
            // The routage is written first, while envoieCampagneASP still holds the Paris-zone
            // date in it.
            XML.saveToFile(routage,cheminCampagneXML);
            
            ArrayList<String> listeFichiersTmp= new ArrayList<>();
            ArrayList<String> listeFichiersASupprimer= new ArrayList<>();
            
            if (routage.isCampagneEmail())
            {
                // nettoye et upload du message html
            	if(routage.isMsgHtml.get()){
            		ContenuMessageHTML contenuHtml= new ContenuMessageHTML(routage.getCheminMsgHtml());
                    ObjetsMessage objetsMessage=contenuHtml.getObjetsMessage();
                    
                    // met en forme le message html dans le répertoire temporaire
                    Util.miseEnFormeMsgHtml(routage,cheminMsgHtmlTmp,objetsMessage);
                    
                    // collecte les objets incrusté dans le contenu html
                    for(ObjetMessage objMessage : objetsMessage)
                    {
                       // Only objects flagged for inclusion are copied, under their unique names,
                       // into the temp folder. The formatted HTML refers to them by those names.
                       if(objMessage.inclureObjet)
                       {
                        String cheminObjet = contenuHtml.decodeCheminObjet(objMessage.nomObjet);
                        String cheminObjetTmp=tempDir+objMessage.nomObjetUnique;
                            FileFct.copyFile(cheminObjet, cheminObjetTmp);
							listeFichiersTmp.add(cheminObjetTmp);
							listeFichiersASupprimer.add(cheminObjetTmp);
                       }
                    } 
                    
                     // ajoute le msg html mis en forme
					listeFichiersTmp.add(cheminMsgHtmlTmp);
					listeFichiersASupprimer.add(cheminMsgHtmlTmp);
					
                    // ajoute message html A un ami
                    if (!routage.getCheminMsgHtml().equalsIgnoreCase(routage.cheminMsgHtmlEnvoyerAUnAmi.get()) &&
                    		contenuHtml.isPresenceBaliseEnvoyerAUnAmi() && 
                    		FileFct.fileExist(routage.cheminMsgHtmlEnvoyerAUnAmi.get()))
                    {
						listeFichiersTmp.add(routage.cheminMsgHtmlEnvoyerAUnAmi.get());
                    }
                    
                    // Table Ent_SuiviLiens
				    ResultSet rs = stockage.ouvreQuery("select * from [EntSuivisLiens] where [Indice Suivi]="+String.valueOf(routage.idRoutage.get()));
				    try {
				 	
					// isBeforeFirst() is false for an empty result set, so a routage without links
					// produces neither a schema file nor a csv file.
					if (rs.isBeforeFirst()) {
						
					XML.saveToFile(stockage.getSGBD().getStructureTable("EntSuivisLiens",false),cheminSchemaTableEntSuiviLiens);
					
					// generation fichier csv
					// change indice suivi par indice suivi ASP
					CSVSQL.saveResultSet(SGBD.TypeSGBD.MySQL, rs, cheminTableEntSuiviLiens, "Indice Suivi", "[IdRoutageASP]");
					
					listeFichiersTmp.add(cheminSchemaTableEntSuiviLiens);
					listeFichiersASupprimer.add(cheminSchemaTableEntSuiviLiens);
					listeFichiersTmp.add(cheminTableEntSuiviLiens);
					listeFichiersASupprimer.add(cheminTableEntSuiviLiens);
					}
				    } finally {
				    stockage.fermeQuery(rs);
				    }
            	}
                
            	if(routage.isMsgTxt.get())
            	{
            		listeFichiersTmp.add(routage.getCheminMsgTxt());
            	}
            	
                // Table Attachments
                ResultSet rs = stockage.ouvreQuery("select * from [Attachments] where [Indice Message]="+routage.idCampagne.get());
                try {
               		 	
            	if (rs.isBeforeFirst()) {

            		XML.saveToFile(stockage.getSGBD().getStructureTable("Attachments",false),cheminSchemaTableAttachments);
                // generation fichier csv
                // change id message par id message ASP
            		CSVSQL.saveResultSet(SGBD.TypeSGBD.MySQL, rs, cheminTableAttachments, "Indice Message", "[IdMessageASP]");
                
            		// Rewinds the result set so the same attachment rows can be read again for the
            		// file list.
            		rs.beforeFirst();
            		while(rs.next()){
            			final String cheminPieceJointe=rs.getString("Attachment");
						// Attachments flagged ASP keep their row in the csv, but their file is not
						// added to the zip.
						if(!rs.getBoolean("ASP")){
						listeFichiersTmp.add(cheminPieceJointe);
                		}
            		}
            		listeFichiersTmp.add(cheminSchemaTableAttachments);
					listeFichiersASupprimer.add(cheminSchemaTableAttachments);
					listeFichiersTmp.add(cheminTableAttachments);
					listeFichiersASupprimer.add(cheminTableAttachments);
            	}
            	
            	} finally {
            	stockage.fermeQuery(rs);
            	}

            }
            
                // Transfére la Table [Détail Suivi] vers le serveur
           RefObject<Integer> nbEnrDestinataireStat= new RefObject<>(0); 
           if (!stockage.databaseASP.get())
           {
        	   // Email campaigns export the id, email and domain columns; other campaigns export
        	   // the id and mobile phone. Message fields are added when the list lacks them,
        	   // compared in lower case with brackets. Example: "Email" matches "[email]" and is
        	   // skipped, while "Prenom" appends ",[Prenom]".
        	   String listChampsDestinatairesStat=routage.isCampagneEmail()? "[Indice Email],[Email],[Domaine]":"[Indice Email],[MobilePhone]";
        	   String listChampsDestinatairesStatLower=listChampsDestinatairesStat.toLowerCase();

        	   // ajoute les champs du message absents de la liste
        	   Datas_2 listChampMessage=routage.getListeChampsDetStatCampagne(stockage.getSGBD(),routage.isCampagneTest(),routage.replyEmail.get());
        	   if (listChampMessage!=null)
        		   for (Data<?> champ:listChampMessage)            
        			   if(!listChampsDestinatairesStatLower.contains("["+champ.nom().toLowerCase()+"]"))
        				   listChampsDestinatairesStat+=",["+champ.nom()+"]";

        	   				final String requete=String.format("select %s from [%s] %s",listChampsDestinatairesStat,routage.getNomTableDetStatCampagne(),routage.getFiltreIdSuiviWhereSQL());
        	   				
        	   				final String cheminDataInfileTableDetStat=tempDir+"recipientsStat.data";
        	   				final String cheminStructureTableDestinatairesStat=tempDir+"recipientsStat-schema.xml";

        	   				// The row count comes back through the RefObject. The schema and data
        	   				// files are packaged only when at least one row was exported.
        	   				Datas_2 structureTableDestinataireStat = DataInfileSQL.saveBigResultSet(stockage.getSGBD(), requete, SGBD.TypeSGBD.MySQL, cheminDataInfileTableDetStat, nbEnrDestinataireStat);

        	   				if (nbEnrDestinataireStat.argvalue>0) {
        	   					XML.saveToFile(structureTableDestinataireStat, cheminStructureTableDestinatairesStat);
        	   					listeFichiersTmp.add(cheminStructureTableDestinatairesStat);
        	   					listeFichiersASupprimer.add(cheminStructureTableDestinatairesStat);
        	   					listeFichiersTmp.add(cheminDataInfileTableDetStat);
        	   					listeFichiersASupprimer.add(cheminDataInfileTableDetStat);
        	   				}
           }

            listeFichiersTmp.add(cheminCampagneXML);
            listeFichiersASupprimer.add(cheminCampagneXML);
            // On compresse les fichiers et on transfére vers le serveur ASP
            final String cheminFichiersTmpZip=FileFct.getTempDir()+String.valueOf(routage.idRoutage.get())+"message.zip";
            
            // The final else pairs with the outer if. Without recipient rows on a non-ASP
            // database, nothing is zipped or sent. On the ASP database, the count stays 0 but the
            // package is still sent.
            if  (nbEnrDestinataireStat.argvalue > 0 || stockage.databaseASP.get())
            if (Compress.FichiersToZipSansSousRepertoire(listeFichiersTmp, cheminFichiersTmpZip)){
            	FileFct.deleteFiles(listeFichiersASupprimer);
            	// The temporary files are deleted before the upload, since the zip now holds them.
            	// The zip and the folder are removed after the server reply.
            	idCampagneASP=comAPISrvASP.envoyerCampagne(routage, cheminFichiersTmpZip);
            	FileFct.deleteFile(cheminFichiersTmpZip);	
            	FileFct.deleteDir(tempDir);
            }else {	
            	FileFct.deleteFiles(listeFichiersASupprimer);
            	FileFct.deleteDir(tempDir);
            	LoggerAppli.log("envoyerCampagneVersServeurASP() unable to compress "+cheminFichiersTmpZip);
            } else {
            	FileFct.deleteFiles(listeFichiersASupprimer);
            	FileFct.deleteDir(tempDir);
            	LoggerAppli.log("envoyerCampagneVersServeurASP() (nbEnrDestinataireStat.argvalue > 0 ");            	
            }
            return  idCampagneASP;
	}
//---------------------------------------------------------------------------
	private void supprimeDmdInterProcess(ResultSet rs) throws SQLException 	{
        	stockage.getSGBD().execSQLFormat("Delete from [DmdInterProcess] where [IdNumber] = %d and [Dmd]=%d and [Param1] = %d and [Param2]=%d",rs.getInt("IdNumber"),rs.getInt("Dmd"),rs.getInt("Param1"),rs.getInt("Param2"));
	}
//---------------------------------------------------------------------------	
}
