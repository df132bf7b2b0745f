/*
 * Switches music and vibration off on the options screen (state 5), leaves it with key -7 to state
 * 2, then reads the options back from the record store.
 */
package com.calvora.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvora.GameState;
import com.calvora.Phone;
import com.calvora.UltraPhoenix;
import com.calvora.utility.KeyUtils;

import org.junit.Test;

/** Music and vibration switched off in the options are saved and read back at the next start. */
public class MenuOptionsTest {

	@Test
	public void optionsAreSaved() throws Exception {
		Phone.start();
		assertTrue(Phone.waitFor(() -> GameState.state == 1, 20000));
		Phone.press(-5);
		Phone.press(-2);
		Phone.press(-5);
		assertEquals(5, GameState.state);
		Phone.press(-5);
		Phone.press(-2);
		Phone.press(-5);
		Phone.press(-7);
		assertEquals(2, GameState.state);
		KeyUtils utils = KeyUtils.getInstance(UltraPhoenix.instance);
		// Both flags are set to true first, so false after loadOptions can only come from the
		// saved record; index 1 is the language the first FIRE took without moving.
		utils.musicOn = true;
		KeyUtils.vibrationOn = true;
		utils.loadOptions();
		assertFalse(utils.musicOn);
		assertFalse(KeyUtils.vibrationOn);
		assertEquals(1, utils.languageIndex);
	}
}
