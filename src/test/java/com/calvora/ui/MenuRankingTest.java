package com.calvora.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvora.GameEvents;
import com.calvora.GameState;
import com.calvora.Phone;
import com.calvora.UltraPhoenix;
import com.calvora.utility.KeyUtils;

import org.junit.Test;

/** A game's score that ranks is entered with three letters and saved with its date. */
public class MenuRankingTest {

	@Test
	public void aHighScoreIsEnteredAndSaved() throws Exception {
		Phone.start();
		assertTrue(Phone.waitFor(() -> GameState.state == 1, 20000));
		Phone.press(-5);
		Phone.press(-5);
		Phone.press(-5);
		assertTrue(Phone.waitFor(() -> GameState.state == 3 && Renderer.player() != null, 5000));
		// The game ends: no lives left.
		GameEvents.idleFrames = 1234;
		Renderer.player().state = 6;
		UltraPhoenix.resumable = true;
		assertTrue(Phone.waitFor(() -> GameState.state == 11, 5000));
		Phone.press(-5);
		assertEquals(12, GameState.state);
		Phone.press(-2);
		Phone.press(-5);
		Phone.press(-5);
		Phone.press(-5);
		assertTrue(GameState.state != 12);
		KeyUtils utils = KeyUtils.getInstance(UltraPhoenix.instance);
		utils.snapshotTable[0][0] = 0;
		utils.rankTimestamps[0] = 0;
		utils.loadRanking();
		assertArrayEquals(new int[]{1, 0, 0}, utils.rankingTable[0]);
		assertEquals(1234, utils.snapshotTable[0][0]);
		assertTrue(System.currentTimeMillis() - utils.rankTimestamps[0] < 60000);
		assertEquals(utils.formatDate(System.currentTimeMillis()), utils.rankDateLabels[0]);
	}
}
