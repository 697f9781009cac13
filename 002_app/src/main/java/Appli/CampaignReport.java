/*
 * Builds a campaign follow-up PDF with JasperReports. exportReport puts section flags, label maps
 * and five SQL queries into a parameter map, fills the campaign.jasper template over the open
 * database connection, writes the PDF to the temp directory and opens it with the associated
 * application. The queries are written with bracket-quoted names and converted for the active
 * database, and the delimiters are also passed as DC and FC for the template's own SQL. Any
 * exception is only logged, so the caller gets no failure signal.
 */
package Appli;

import syslog.LoggerAppli;

import Datas.HashMapM4U;
import Datas.Routage;

import Stockage.Stockage_2;
import Stockage.SGBD;

import Langues.Trd;

import Lib.DateTimeFct;
import Lib.FileFct;
import Lib.OS;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

public class CampaignReport {
    
    /**
     * The four booleans are passed to the template as section switches. followUp supplies the
     * route id, the contact list name, the statistics table and the IdSuivi filters used by every
     * query.
     */
    public void exportReport(Stockage_2 connectionHolder, Routage followUp, 
            boolean syntheseCampagne, boolean analyseClics, boolean delivrabilite, boolean listeEmails) 
    {
        try {
            // Report parameters
            Map params = new HashMap();
            
            // Report locale
            params.put("REPORT_LOCALE" , Trd.trdDesktopApp().locale());
            
            // IdSuivi identifies which route's rows the template reads.
            params.put("IdSuivi" , followUp.idRoutage.get());     
            
            params.put("SyntheseCampagne", syntheseCampagne);            
            
            params.put("ListeContacts", followUp.nomListContact.get());            
            
            params.put("AnalyseClics", analyseClics);                        
            
            params.put("Delivrabilite", delivrabilite);  
            
            params.put("ListeEmails", listeEmails);  
             
            // Label lists used by the report
            params.put("ListeStatutCampagne", HashMapM4U.dicoListeStatusCampagne);
            
            params.put("ListeComputerType", HashMapM4U.listeTypeComputer);                         
            
            params.put("ListeClientSoftware", HashMapM4U.listeClientSoftware);  
            
            params.put("ListeStatutEmail", HashMapM4U.dicoListeEmailStatus);            

            
            String sqlFAIGCampaign;
            // On SQL Server, PostgreSQL and Oracle a comparison cannot be summed, so each status
            // test is wrapped in CASE ... THEN 1 ELSE 0. The other branch sums the comparisons
            // directly and relies on the database counting a true comparison as one. Both produce
            // per-domain totals of statuses 2, 3 and 12 as NPAI and of statuses 0 and 13 as
            // STATUTOK.
            if (connectionHolder.getSGBD().typeSGBD == SGBD.TypeSGBD.SQLServer ||
                    connectionHolder.getSGBD().typeSGBD == SGBD.TypeSGBD.PostgreSQL ||
                    connectionHolder.getSGBD().typeSGBD == SGBD.TypeSGBD.Oracle ) 
            {
                sqlFAIGCampaign = String.format(
                        "SELECT [Domaine], count(*) as NBEMAILS, SUM( CASE WHEN [Status]=2 OR [Status]=3  OR"
                                + " [Status]=12 THEN 1 ELSE 0 END) as NPAI ,"
                                + "SUM(CASE WHEN [Status]=0 OR [Status]=13 THEN 1 ELSE 0 END ) as STATUTOK "
                                + "from  [%s] %s GROUP BY [Domaine] order by count(*) desc"
                        , followUp.getNomTableDetStatCampagne()
                        , followUp.getFiltreIdSuiviWhereSQL());
            } else {                
                sqlFAIGCampaign = String.format(
                        "SELECT [Domaine], count(*) as NBEMAILS, SUM([Status]=2 OR [Status]=3  OR"
                                + " [Status]=12) as NPAI ,SUM([Status]=0 OR [Status]=13 ) as STATUTOK "
                                + "from  [%s] %s GROUP BY [Domaine] order by count(*) desc"
                        , followUp.getNomTableDetStatCampagne()
                        , followUp.getFiltreIdSuiviWhereSQL());

            }
            
            // The remaining queries already contain a WHERE, so they take the "And" form of the
            // IdSuivi filter. The first query has no WHERE and uses the "Where" form.
            String sqlDelivrabilite = String.format(
                    "SELECT [Status], COUNT([Status]) as [NombreStatus] "
                            + "FROM [%s] ds "
                            + "WHERE ds.[Status] > 0 %s "
                            + "GROUP BY [Status] order by COUNT([Status]) desc"
                    , followUp.getNomTableDetStatCampagne()
                    , followUp.getFiltreIdSuiviAndSQL());
            
            String sqlTypeComputer = String.format(
                    "SELECT [ComputerType], count(*) as NB"
                            + " from  [%s]"
                            + " where [ComputerType] > 0 %s "
                            + "GROUP BY [ComputerType]"
                    , followUp.getNomTableDetStatCampagne()
                    , followUp.getFiltreIdSuiviAndSQL());
            
            String sqlClientSoftware = String.format(
                    "SELECT [ClientSoftware], count(*) as NB"
                            + " from  [%s]"
                            + " where  [ClientSoftware] > 0 %s "
                            + "GROUP BY [ClientSoftware]"
                    , followUp.getNomTableDetStatCampagne()
                    , followUp.getFiltreIdSuiviAndSQL());
             
            String sqlEmailsBounces = String.format(
                    "SELECT [Email], [Status] "
                                + "FROM [%s] ds "
                                + "WHERE ds.[Status] > 0 %s "
                                + "ORDER BY [Status], [Email]"
                        , followUp.getNomTableDetStatCampagne()
                        , followUp.getFiltreIdSuiviAndSQL());
            
            // Each query is converted from the bracket-quoted form to the active database's syntax
            // before the template receives it.
            params.put("dsFAIQuery", connectionHolder.getSGBD().convertSQLRequete(sqlFAIGCampaign));
            params.put("dsDelivrabiliteQuery", connectionHolder.getSGBD().convertSQLRequete(sqlDelivrabilite));
            params.put("dsTypeComputerQuery", connectionHolder.getSGBD().convertSQLRequete(sqlTypeComputer));            
            params.put("dsClientSoftwareQuery", connectionHolder.getSGBD().convertSQLRequete(sqlClientSoftware));
            params.put("dsSubreportEmailsBouncesQuery", connectionHolder.getSGBD().convertSQLRequete(sqlEmailsBounces));
            // Quotes DBs
            String sDC;
            String sFC;
            
            // Opening and closing identifier delimiters of the active database, passed as DC and
            // FC.
            sDC = Character.toString(connectionHolder.getSGBD().getDelimiterBegin());
            sFC = Character.toString(connectionHolder.getSGBD().getDelimiterEnd());
         
            params.put("DC" , sDC);
            params.put("FC" , sFC);
                                  
            // Relative path, so subreports resolve against the process working directory.
            params.put("SUBREPORT_DIR", "Ressources/reports/");
            
            JasperPrint print;
            // The compiled template is read from the classpath. try-with-resources closes the
            // stream once filling ends.
            try (InputStream template = this.getClass().getResourceAsStream(
                    "/Ressources/reports/campaign.jasper")) {
                print = JasperFillManager.fillReport(template, params, connectionHolder.getSGBD().getConnection());
            }
            
            
            // The PDF name combines the message name and the route's date-time, passed through
            // secureFileName, under the temp directory.
            String tmpPath = FileFct.getTempDir() + FileFct.secureFileName(followUp.nomMessage.get() + " " + DateTimeFct.formateDateTimeMedium(followUp.getDateHeure()) + ".pdf");
            
            JasperExportManager.exportReportToPdfFile(print, tmpPath);
            
            OS.ouvrirApplicationAssociee(tmpPath);

        }
        catch (Exception ex) {
            // Every failure, from SQL to export, ends here and is only logged.
            LoggerAppli.log(ex);
        }
    }
    
}
