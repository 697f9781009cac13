/*
 * Data holder with public fields, annotated as a JAXB root element, and two package-private
 * constructors.
 */
package Com;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class RestSetStatusRoutageSGBDNonASP {
	public int status;
	public int idRoutage;
	public String noSerie;
	
	/**
	 * No-argument constructor, as JAXB requires to create instances.
	 */
	RestSetStatusRoutageSGBDNonASP() {}
	
	/**
	 * idCampagneASP_ is unboxed into the int idRoutage, so passing null throws
	 * NullPointerException.
	 */
	RestSetStatusRoutageSGBDNonASP(String noSerie_, Integer idCampagneASP_, int status_)
	{
		noSerie = noSerie_;
		idRoutage = idCampagneASP_;
		status = status_;		
	}
}
