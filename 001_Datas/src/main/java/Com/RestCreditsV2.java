/*
 * Data holder with public fields and the JAXB XmlRootElement annotation. nbCreditsSMS is a float
 * while the other counts are ints.
 */
package Com;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class RestCreditsV2 {
	public String noSerie;
	public int nbCreditsMail;
	public int toSendMail;
	public float nbCreditsSMS;
	public int toSendSMS;
	public int idRoutageASP;
	public Date dateEnvoiGmt;
	public String titreCampagne;
	public String utilisateur;			 
}
