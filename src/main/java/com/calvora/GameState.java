package com.calvora;

import javax.microedition.lcdui.Graphics;

/**
 * Base for screen states. The static state value selects routing in GameInput and UltraPhoenix.
 */
public abstract class GameState {

	public static int state = 0;

	/**
	 * Clears the three flags around onResume, then restores them to the locked values. If onResume
	 * throws, they are left cleared.
	 */
	protected final void resetFlags() {
		try {
			UltraPhoenix.gameActive = false;
			UltraPhoenix.resumable = false;
			UltraPhoenix.inputLocked = false;
			UltraPhoenix.gameHandler.onResume();
			UltraPhoenix.gameActive = false;
			UltraPhoenix.resumable = true;
			UltraPhoenix.inputLocked = true;
		} catch (Exception ignored) { /* reset failed */ }
	}

	public abstract void show();

	public abstract void pause();

	public abstract void tick();

	public abstract void load();

	public abstract void onKeyPress(int nativeKey, int action);

	public abstract void onKeyRelease(int nativeKey, int action);

	public abstract void update();

	public abstract void paintOverlay(Graphics g);

	public abstract void paintScreen(Graphics g);

	public abstract void unload();

	public abstract void setHandler(GameEvents handler);
}
