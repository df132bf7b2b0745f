/*
 * Keeps the held-direction and fire flags from key events, routes keys and paints to the handler
 * or to the current state by GameState.state, and paces the game thread. disableRepaint and
 * suspend pause the game, clear held keys and stop sound, while enableRepaint only lets
 * repaintIfEnabled redraw again.
 */
package com.calvora;

import com.calvora.sprite.Unit;
import com.calvora.utility.KeyUtils;

import javax.microedition.lcdui.Graphics;

public class GameInput {

	/**
	 * While set, every key press first clears all held flags before setting its own.
	 */
	public static boolean needsReset = false;
	public static boolean fireHeld = false;
	public static boolean downHeld = false;
	public static boolean leftHeld = false;
	public static boolean rightHeld = false;
	public static boolean upHeld = false;
	public int pointerX;
	public int pointerY;
	public int pointerDownX;
	public int pointerDownY;
	public int pressCount;
	private boolean repaintEnabled;
	private KeyUtils utils;

	public GameInput(UltraPhoenix midlet) throws SecurityException {
		boolean cached = GameEvents.debugMode;
		pointerX = 0;
		pointerY = 0;
		pointerDownX = 0;
		pointerDownY = 0;
		pressCount = 0;
		repaintEnabled = true;
		// A null midlet also fails this test and throws.
		if (!(midlet instanceof UltraPhoenix)) {
			throw new SecurityException();
		}
		utils = KeyUtils.getInstance(midlet);
		// UltraPhoenix toggles Unit.countingEnabled only after this constructor has run; when it is
		// set, debug mode flips here.
		if (Unit.countingEnabled) GameEvents.debugMode = !cached;
	}

	public final void sleepMillis(long millis) {
		// Requests under 10 ms return at once; a 15 ms request sleeps 16 ms.
		if (millis < 10) return;
		try {
			Thread.sleep(millis + 1);
		} catch (Exception ignored) { /* interrupted sleep */ }
	}

	public final void waitUntil(long deadline, long now) {
		try {
			// Waits only if more than 3 ms remain: now 100 and deadline 133 wait up to 33 ms on
			// this object's monitor, then yield only in debug mode; otherwise it just yields.
			if (now + 3 < deadline) {
				synchronized (this) {
					wait(deadline - now);
				}
				if (!GameEvents.debugMode) return;
			}
			Thread.yield();
		} catch (Exception ignored) { /* interrupted wait */ }
	}

	public final void disableRepaint() {
		repaintEnabled = false;
		suspend();
	}

	public final void onKeyPress(int nativeKey, int action) {
		boolean cached = GameEvents.debugMode;
		if (needsReset) clearKeyStates();
		// In debug mode each case falls through to the following ones.
		switch (action) {
			// A press sets its flag and clears the opposite direction, so up and down, or left and
			// right, are not both held after it.
			case 1:
				upHeld = true;
				downHeld = false;
				if (!cached) break;
			case 6:
				downHeld = true;
				upHeld = false;
				if (!cached) break;
			case 2:
				leftHeld = true;
				rightHeld = false;
				if (!cached) break;
			case 5:
				rightHeld = true;
				leftHeld = false;
				if (!cached) break;
			case 8:
				fireHeld = true;
				break;
		}
		if (GameState.state == 3) {
			// In state 3 with no handler the key is dropped after its flags are set.
			if (UltraPhoenix.gameHandler == null) return;
			UltraPhoenix.gameHandler.onKey(nativeKey, action);
			if (!cached) return;
		}
		if (UltraPhoenix.gameState != null) {
			UltraPhoenix.gameState.onKeyPress(nativeKey, action);
		}
	}

	/**
	 * Clears only the released key's flag; releases are not forwarded to the handler or the state.
	 */
	public final void onKeyRelease(int nativeKey, int action) {
		boolean cached = GameEvents.debugMode;
		// In debug mode each case falls through to the following ones.
		switch (action) {
			case 2:
				leftHeld = false;
				if (!cached) break;
			case 1:
				upHeld = false;
				if (!cached) break;
			case 5:
				rightHeld = false;
				if (!cached) break;
			case 6:
				downHeld = false;
				if (!cached) break;
			case 8:
				fireHeld = false;
				break;
		}
	}

	public final void paintGame(Graphics g) {
		if (g == null) return;
		if (GameState.state == 3) {
			if (UltraPhoenix.gameHandler == null) return;
			UltraPhoenix.gameHandler.onPaint(g);
			if (!GameEvents.debugMode) return;
		}
		if (UltraPhoenix.gameState != null) {
			UltraPhoenix.gameState.paintOverlay(g);
		}
	}

	public final void suspend() {
		UltraPhoenix.paused = true;
		clearKeyStates();
		utils.stopMusic();
		utils.releaseMidi();
	}

	public final void repaintIfEnabled() {
		if (repaintEnabled) {
			// serviceRepaints blocks until the pending paint has run, so the frame is drawn before
			// this returns.
			UltraPhoenix.canvas.repaint();
			UltraPhoenix.canvas.serviceRepaints();
		}
	}

	public final void enableRepaint() {
		repaintEnabled = true;
	}

	public static void clearKeyStates() {
		leftHeld = false;
		upHeld = false;
		rightHeld = false;
		downHeld = false;
		fireHeld = false;
	}

	public int getCanvasWidth() {
		return UltraPhoenix.canvas.getWidth();
	}
}
