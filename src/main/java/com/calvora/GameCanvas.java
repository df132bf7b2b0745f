/*
 * Full-screen canvas that hands every key press, release and paint to the shared
 * UltraPhoenix.input, and turns its repainting off and on as the canvas is hidden and shown.
 */
package com.calvora;

import com.calvora.utility.KeyUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas {

	public GameCanvas() {
		setFullScreenMode(true);
	}

	protected final void hideNotify() {
		UltraPhoenix.input.disableRepaint();
	}

	protected final void keyPressed(int nativeKey) {
		int gameAction;

		try {
			gameAction = getGameAction(nativeKey);
		} catch (Exception err) {
			gameAction = 0;
		}

		int k = KeyUtils.mapKey(nativeKey, gameAction);
		nativeKey = KeyUtils.buttonState(nativeKey);

		UltraPhoenix.input.onKeyPress(nativeKey, k);
	}

	protected final void keyReleased(int nativeKey) {
		int gameAction;

		try {
			gameAction = getGameAction(nativeKey);
		} catch (Exception err) {
			gameAction = 0;
		}

		int k = KeyUtils.mapKey(nativeKey, gameAction);
		nativeKey = KeyUtils.buttonState(nativeKey);

		UltraPhoenix.input.onKeyRelease(nativeKey, k);
	}

	protected final void showNotify() {
		UltraPhoenix.input.enableRepaint();
	}

	public void paint(Graphics g) {
		UltraPhoenix.input.paintGame(g);
	}
}
