/*
 * Starts a stage with three FIRE presses from state 1 and checks that key code 35, the '#'
 * character, takes one bomb from the ship.
 */
package com.calvora.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvora.GameState;
import com.calvora.Phone;

import org.junit.Test;

/** In a stage started from the menus, # drops a bomb. */
public class WorldKeysTest {

	@Test
	public void poundDropsABomb() throws Exception {
		Phone.start();
		assertTrue(Phone.waitFor(() -> GameState.state == 1, 20000));
		Phone.press(-5);
		Phone.press(-5);
		Phone.press(-5);
		// Waits until the ship is in play (state 1).
		assertTrue(Phone.waitFor(() -> Renderer.gameState == 2 && Renderer.player().state == 1, 10000));
		int bombs = Renderer.player().bombs;
		Phone.press(35);
		assertEquals(bombs - 1, Renderer.player().bombs);
	}
}
