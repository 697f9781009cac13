package Com;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Body of PUT v1/batch/{idRoutage}: the new status of the campaign on the sending engine.
 */
@XmlRootElement
public class RestStatutRoutageSet {
	public int status;

	RestStatutRoutageSet() {}

	RestStatutRoutageSet(int status_)
	{
		status = status_;
	}
}
