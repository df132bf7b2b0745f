/*
 * Abstract base for the top-level states; the static state number drives key and paint routing in
 * GameInput, and playStage runs a stage through the current handler.
 */
package com.calvora;

import javax.microedition.lcdui.Graphics;

public abstract class GameState {

	public static int state = 0;

	protected final void playStage() {
		try {
			UltraPhoenix.paused = false;
			UltraPhoenix.stageOver = false;
			UltraPhoenix.inputLocked = false;
			// onResume runs with all three flags cleared; once it returns the stage is marked over
			// and input locked, but an exception skips those last assignments.
			UltraPhoenix.gameHandler.onResume();
			UltraPhoenix.paused = false;
			UltraPhoenix.stageOver = true;
			UltraPhoenix.inputLocked = true;
		} catch (Exception ignored) { /* reset failed */ }
	}

	public abstract void openCamera();

	public abstract void pause();

	public abstract void tick();

	public abstract void closeCamera();

	public abstract void onKeyPress(int nativeKey, int action);

	public abstract void onPauseMenuKey(int nativeKey, int action);

	public abstract void update();

	public abstract void paintOverlay(Graphics g);

	public abstract void paintPauseMenu(Graphics g);

	public abstract void unload();

	public abstract void setHandler(GameEvents handler);
}
