package com.calvora;

import com.calvora.ui.Settings;

import javax.microedition.lcdui.Graphics;

/**
 * Base for handlers active in state 3. Key and paint routing depend on UltraPhoenix.gameActive and
 * inputLocked.
 */
public abstract class GameEvents {

	public static int idleFrames;
	public static int debugLevel;
	public static boolean debugMode;

	public final void onKey(int nativeKey, int action) {
		boolean cached = debugMode;

		// While gameActive, keys go to gameState as releases instead of to the handler.
		if (UltraPhoenix.gameActive) {
			UltraPhoenix.gameState.onKeyRelease(nativeKey, action);
			if (!cached) return;
		}

		// No key reaches the handler while input is locked.
		if (UltraPhoenix.inputLocked) return;

		if (nativeKey == Settings.leftSoftKey) {
			if (isMenuKey()) {
				UltraPhoenix.gameActive = true;
				if (!cached) return;
			}
		}

		UltraPhoenix.gameHandler.onKeyPressed(nativeKey, action);
	}

	public final void onPaint(Graphics g) {
		// Drawing errors are swallowed so one bad frame does not stop painting.
		try {
			onDraw(g);
			if (UltraPhoenix.gameActive) {
				UltraPhoenix.gameState.paintScreen(g);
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
