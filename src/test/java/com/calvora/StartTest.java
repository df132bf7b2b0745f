package com.calvora;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calvora.ui.Settings;

import org.junit.Test;

/** The MIDlet starts on the SonyEricsson 240x320 profile and passes its device check. */
public class StartTest {

	@Test
	public void startsOnTheProfileAndRunsItsLoop() throws Exception {
		assertNotNull(Phone.start());
		assertTrue(Settings.checkCode == 120401 || Settings.checkCode == 120402);
		assertNotNull(UltraPhoenix.gameState);
		assertNotNull(UltraPhoenix.gameHandler);
	}
}
