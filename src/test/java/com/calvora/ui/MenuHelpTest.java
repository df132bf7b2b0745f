/*
 * Opens the help pages from the menus and compares offscreen renders of the overlay, to check that
 * right shows a different page and left restores the first one pixel for pixel.
 */
package com.calvora.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvora.GameState;
import com.calvora.Phone;
import com.calvora.UltraPhoenix;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The help pages turn with right and left. */
public class MenuHelpTest {

	/**
	 * Paints only the overlay layer into an image of the profile's screen size and returns its
	 * pixels row by row, with the scanline equal to the width.
	 */
	static int[] screen() {
		Image image = Image.createImage(Settings.screenWidth, Settings.screenHeight);
		UltraPhoenix.gameState.paintOverlay(image.getGraphics());
		int[] pixels = new int[Settings.screenWidth * Settings.screenHeight];
		image.getRGB(pixels, 0, Settings.screenWidth, 0, 0, Settings.screenWidth, Settings.screenHeight);
		return pixels;
	}

	@Test
	public void helpPagesTurn() throws Exception {
		Phone.start();
		assertTrue(Phone.waitFor(() -> GameState.state == 1, 20000));
		Phone.press(-5);
		Phone.press(-2);
		Phone.press(-2);
		Phone.press(-2);
		Phone.press(-5);
		assertEquals(7, GameState.state);
		// The splash has opened.
		assertTrue(Phone.waitFor(() -> UltraPhoenix.fadeStep == 20, 5000));
		int[] first = screen();
		Phone.press(-4);
		assertFalse(Arrays.equals(first, screen()));
		Phone.press(-3);
		assertArrayEquals(first, screen());
	}
}
