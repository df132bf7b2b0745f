package com.calvora.ui;

import static org.junit.Assert.assertTrue;

import com.calvora.GameState;
import com.calvora.Phone;
import com.calvora.UltraPhoenix;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** A language file whose texts do not match its checksum is refused: the program shuts down. */
public class MenuLanguageChecksumTest {

	@Test
	public void aChangedLanguageFileShutsTheProgramDown() throws Exception {
		// Shadows /de.lang.dat with a copy whose title has one letter changed.
		File packed = new File(MenuLanguageChecksumTest.class.getResource("/de.lang.dat").toURI());
		File shadow = new File(MenuLanguageChecksumTest.class.getResource("/").toURI().resolve("de.lang.dat"));
		byte[] data = Files.readAllBytes(packed.toPath());
		data[4]++;
		Files.write(shadow.toPath(), data);
		shadow.deleteOnExit();
		try {
			Phone.start();
			assertTrue(Phone.waitFor(() -> UltraPhoenix.exiting, 20000));
			Thread.sleep(500);
			assertTrue(GameState.state == 0);
		} finally {
			shadow.delete();
		}
	}
}
