package com.calvora.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvora.GameState;
import com.calvora.Phone;
import com.calvora.UltraPhoenix;
import com.calvora.utility.KeyUtils;

import org.junit.Test;

/** On the first start the player chooses a language; it is saved and in force at the next start. */
public class MenuLanguageTest {

	@Test
	public void theChosenLanguageIsSavedAndShown() throws Exception {
		Phone.start();
		assertTrue(Phone.waitFor(() -> GameState.state == 1, 20000));
		Phone.press(-2);
		Phone.press(-5);
		assertEquals(2, GameState.state);
		KeyUtils utils = KeyUtils.getInstance(UltraPhoenix.instance);
		utils.languageIndex = -1;
		utils.loadOptions();
		assertEquals(2, utils.languageIndex);
		assertEquals("Nueva partida", Lang.menuTexts[utils.languageIndex][Settings.mainMenuItems[0]]);
	}
}
