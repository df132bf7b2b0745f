package com.calvora.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvora.GameState;
import com.calvora.Phone;
import com.calvora.UltraPhoenix;

import org.junit.Test;

/** The left soft key pauses a stage; the pause menu resumes it, or quits to the main menu. */
public class MenuPauseTest {

	@Test
	public void pauseResumesAndQuits() throws Exception {
		Phone.start();
		assertTrue(Phone.waitFor(() -> GameState.state == 1, 20000));
		Phone.press(-5);
		Phone.press(-5);
		Phone.press(-5);
		// The pause menu opens once the player has the ship.
		assertTrue(Phone.waitFor(() -> GameState.state == 3 && Renderer.gameState == 2, 10000));
		Phone.press(-6);
		assertTrue(UltraPhoenix.paused);
		// The world stands still while the pause menu is open.
		int frame = Renderer.frameCount();
		Thread.sleep(300);
		assertEquals(frame, Renderer.frameCount());
		Phone.press(-5);
		assertFalse(UltraPhoenix.paused);
		assertTrue(Phone.waitFor(() -> Renderer.frameCount() > frame, 1000));
		assertTrue(GameState.state == 3);
		Phone.press(-6);
		Phone.press(-1);
		Phone.press(-1);
		Phone.press(-5);
		assertTrue(Phone.waitFor(() -> GameState.state == 2, 5000));
	}
}
