package Lib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

/** The folder of a message, an attachment or an imported file is the one its path names. */
class FileFctTest {

	@Test
	void leRepertoireDUnFichierALaRacineEstLaRacine() {
		assertEquals(File.separator, FileFct.extractDir(File.separator + "m4u.html"));
	}
}
