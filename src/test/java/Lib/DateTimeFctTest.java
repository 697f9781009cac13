package Lib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/** The purge cut-off of the enterprise client counts calendar months back from today. */
class DateTimeFctTest {

	@Test
	void ajouteMoisGardeLeDernierJourDuMoisCourt() {
		Calendar debut = new GregorianCalendar(2024, Calendar.MARCH, 31, 10, 0);
		Calendar fin = Calendar.getInstance();
		fin.setTime(DateTimeFct.ajouteMois(debut.getTime(), -1));
		assertEquals(new GregorianCalendar(2024, Calendar.FEBRUARY, 29, 10, 0).getTime(), fin.getTime());
	}
}
