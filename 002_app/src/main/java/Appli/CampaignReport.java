package Appli;

import syslog.LoggerAppli;

import Datas.FollowUpRecord;
import Datas.LookupTables;
import Datas.Parameters;

import Stockage.ConnectionHolder;
import Stockage.SGBD;

import Langues.Trd;

import app.util.DateUtils;
import app.util.DesktopUtil;
import app.util.FileUtils;

import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

/**
 * Fills the campaign.jasper template from the follow-up record and the open database, writes the
 * result as a PDF in the temporary folder and opens it.
 */
public class CampaignReport {
    
    public void exportReport(ConnectionHolder connectionHolder, FollowUpRecord followUp, 
            boolean syntheseCampagne, boolean analyseClics, boolean delivrabilite, boolean listeEmails) 
    {
        // Any failure, including a template missing from the classpath, is only logged: the caller
        // gets no result and no exception.
        try {
            // Report parameters
            Map params = new HashMap();
            
            // Report locale
            params.put("REPORT_LOCALE" , Trd.trdDesktopApp().locale());
            
            // The keys put into params must match the parameter names declared in the template.
            params.put("IdSuivi" , followUp.trackingIndex.get());     
            
            params.put("SyntheseCampagne", syntheseCampagne);            
            
            params.put("ListeContacts", followUp.contactListLabel.get());            
            
            params.put("AnalyseClics", analyseClics);                        
            
            params.put("Delivrabilite", delivrabilite);  
            
            params.put("ListeEmails", listeEmails);  
             
            // Label lists used by the report
            params.put("ListeStatutCampagne", LookupTables.statusLabels);
            
            params.put("ListeComputerType", LookupTables.limitPeriodNames);                         
            
            params.put("ListeClientSoftware", LookupTables.contactListNames);  
            
            params.put("ListeStatutEmail", LookupTables.statusLabelsFull);            

            
            String sqlFAIGCampaign;
            // SQL Server, PostgreSQL and Oracle cannot add up a comparison result, so CASE turns
            // each test into 0 or 1. NPAI counts status 2, 3 or 12 and STATUTOK counts status 0 or
            // 13.
            if (connectionHolder.getSgbd().type == SGBD.TypeSGBD.SQLServer ||
                    connectionHolder.getSgbd().type == SGBD.TypeSGBD.PostgreSQL ||
                    connectionHolder.getSgbd().type == SGBD.TypeSGBD.Oracle ) 
            {
                sqlFAIGCampaign = String.format(
                        "SELECT [Domaine], count(*) as NBEMAILS, SUM( CASE WHEN [Status]=2 OR [Status]=3  OR"
                                + " [Status]=12 THEN 1 ELSE 0 END) as NPAI ,"
                                + "SUM(CASE WHEN [Status]=0 OR [Status]=13 THEN 1 ELSE 0 END ) as STATUTOK "
                                + "from  [%s] %s GROUP BY [Domaine] order by count(*) desc"
                        , followUp.getStatsTableNameCurrent()
                        , followUp.getWhereSuiviClause());
            } else {                
                // Other engines are expected to sum a comparison directly as 0 or 1.
                sqlFAIGCampaign = String.format(
                        "SELECT [Domaine], count(*) as NBEMAILS, SUM([Status]=2 OR [Status]=3  OR"
                                + " [Status]=12) as NPAI ,SUM([Status]=0 OR [Status]=13 ) as STATUTOK "
                                + "from  [%s] %s GROUP BY [Domaine] order by count(*) desc"
                        , followUp.getStatsTableNameCurrent()
                        , followUp.getWhereSuiviClause());

            }
            
            // Status 0 rows are left out. The follow-up clause comes right after a condition, so
            // it must be empty or start with a connective.
            String sqlDelivrabilite = String.format(
                    "SELECT [Status], COUNT([Status]) as [NombreStatus] "
                            + "FROM [%s] ds "
                            + "WHERE ds.[Status] > 0 %s "
                            + "GROUP BY [Status] order by COUNT([Status]) desc"
                    , followUp.getStatsTableNameCurrent()
                    , followUp.getAndSuiviClause());
            
            String sqlTypeComputer = String.format(
                    "SELECT [ComputerType], count(*) as NB"
                            + " from  [%s]"
                            + " where [ComputerType] > 0 %s "
                            + "GROUP BY [ComputerType]"
                    , followUp.getStatsTableNameCurrent()
                    , followUp.getAndSuiviClause());
            
            String sqlClientSoftware = String.format(
                    "SELECT [ClientSoftware], count(*) as NB"
                            + " from  [%s]"
                            + " where  [ClientSoftware] > 0 %s "
                            + "GROUP BY [ClientSoftware]"
                    , followUp.getStatsTableNameCurrent()
                    , followUp.getAndSuiviClause());
             
            String sqlEmailsBounces = String.format(
                    "SELECT [Email], [Status] "
                                + "FROM [%s] ds "
                                + "WHERE ds.[Status] > 0 %s "
                                + "ORDER BY [Status], [Email]"
                        , followUp.getStatsTableNameCurrent()
                        , followUp.getAndSuiviClause());
            
            // The queries are written with [ ] around identifiers and converted to the engine's
            // own quoting just before the template receives them.
            params.put("dsFAIQuery", connectionHolder.getSgbd().convertBrackets(sqlFAIGCampaign));
            params.put("dsDelivrabiliteQuery", connectionHolder.getSgbd().convertBrackets(sqlDelivrabilite));
            params.put("dsTypeComputerQuery", connectionHolder.getSgbd().convertBrackets(sqlTypeComputer));            
            params.put("dsClientSoftwareQuery", connectionHolder.getSgbd().convertBrackets(sqlClientSoftware));
            params.put("dsSubreportEmailsBouncesQuery", connectionHolder.getSgbd().convertBrackets(sqlEmailsBounces));
            // Quotes DBs
            String sDC;
            String sFC;
            
            sDC = Character.toString(connectionHolder.getSgbd().getOpenQuote());
            sFC = Character.toString(connectionHolder.getSgbd().getCloseQuote());
         
            // The open and close quote characters let the template quote identifiers in its own
            // SQL the way the current engine expects.
            params.put("DC" , sDC);
            params.put("FC" , sFC);
                                  
            // This is a relative path, unlike the classpath location used to load the main
            // template.
            params.put("SUBREPORT_DIR", "Ressources/reports/");
            
            // The report runs its queries on the shared connection of connectionHolder.
            JasperPrint print = JasperFillManager.fillReport(this.getClass().getResourceAsStream(
                    "/Ressources/reports/campaign.jasper"), params, connectionHolder.getSgbd().getConnection());
            
            
            // The name is the message label plus the formatted schedule date. Exporting again for
            // the same message and date reuses the same path.
            String tmpPath = Parameters.getTmpFolder() + FileUtils.sanitizeName(followUp.message.get() + " " + DateUtils.formatDefault(followUp.getScheduleDate()) + ".pdf");
            
            JasperExportManager.exportReportToPdfFile(print, tmpPath);
            
            DesktopUtil.openFile(tmpPath);

        }
        catch (Exception ex) {
            LoggerAppli.log(ex);
        }
    }
    
}
