package com.calvora;

import com.calvora.ui.Settings;

import javax.microedition.lcdui.Graphics;

/**
 * Base for handlers active in state 3. Key and paint routing depend on UltraPhoenix.paused and
 * inputLocked.
 */
public abstract class GameEvents {

	public static int score;
	public static int debugLevel;
	public static boolean debugMode;

	public final void onKey(int nativeKey, int action) {
		boolean cached = debugMode;

		// While paused, keys go to gameState as releases instead of to the handler.
		if (UltraPhoenix.paused) {
			UltraPhoenix.gameState.onPauseMenuKey(nativeKey, action);
			if (!cached) return;
		}

		// No key reaches the handler while input is locked.
		if (UltraPhoenix.inputLocked) return;

		if (nativeKey == Settings.leftSoftKey) {
			if (isMenuKey()) {
				UltraPhoenix.paused = true;
				if (!cached) return;
			}
		}

		UltraPhoenix.gameHandler.onKeyPressed(nativeKey, action);
	}

	public final void onPaint(Graphics g) {
		// Drawing errors are swallowed so one bad frame does not stop painting.
		try {
			onDraw(g);
			if (UltraPhoenix.paused) {
				UltraPhoenix.gameState.paintPauseMenu(g);
			}
		} catch (Exception ignored) { /* draw failed */ }
	}

	public abstract void onEnter();

	public abstract void onLeave();

	public abstract boolean isMenuKey();

	public abstract void onKeyPressed(int nativeKey, int action);

	public abstract void onUpdate();

	public abstract void onDraw(Graphics g);

	public abstract void onPause();

	public abstract void onResume();
}
