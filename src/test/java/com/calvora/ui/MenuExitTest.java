/*
 * Walks the menus by key presses from state 1: FIRE on the exit question's preselected answer
 * returns to state 2, and the other answer ends the MIDlet.
 */
package com.calvora.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvora.GameState;
import com.calvora.Phone;
import com.calvora.UltraPhoenix;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit asks first; its "no" returns to the menu, its "yes" ends the MIDlet. */
public class MenuExitTest {

	@Test
	public void exitEndsTheMidlet() throws Exception {
		Phone.start();
		assertTrue(Phone.waitFor(() -> GameState.state == 1, 20000));
		Phone.press(-5);
		Phone.press(-1);
		Phone.press(-5);
		assertEquals(8, GameState.state);
		Phone.press(-5);
		assertEquals(2, GameState.state);
		Phone.press(-1);
		Phone.press(-5);
		Phone.press(-1);
		Phone.press(-5);
		// Ending means the flag is set and the bridge no longer holds this instance.
		assertTrue(Phone.waitFor(() -> UltraPhoenix.exiting && MIDletBridge.getCurrentMIDlet() != UltraPhoenix.instance, 5000));
	}
}
