/*
 * Runs the application's life cycle: the constructor builds the shared input, state, handler and
 * canvas, checks the platform and descriptor, and sets the exit menu. startApp starts one game
 * thread that shows the canvas and stays in gameState.tick, while pauseApp and destroyApp suspend
 * or reset the shared static flags. paintLoadingBar and paintSplash draw the screen-width specific
 * loading bar and the sliding splash from backgroundImage.
 */
package com.calvora;

import com.calvora.ui.MenuState;
import com.calvora.ui.Renderer;
import com.calvora.ui.Settings;
import com.calvora.sprite.Unit;
import com.calvora.utility.KeyUtils;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class UltraPhoenix extends MIDlet implements Runnable {

	/**
	 * These four flags are read by the game thread and written from system callbacks and handlers,
	 * so they are volatile.
	 */
	public static volatile boolean exiting;
	public static volatile boolean inputLocked;
	public static volatile boolean paused;
	public static volatile boolean stageOver;

	public static boolean viewfinderPaused = false;
	public static boolean moreGamesDisabled;

	/**
	 * Set in the constructor and used by the static shutdown to reach destroyApp.
	 */
	public static UltraPhoenix instance;
	public static GameState gameState;
	public static GameEvents gameHandler;
	public static String title = "";
	public static Display display;
	public static GameInput input;
	public static GameCanvas canvas;
	public static Image backgroundImage;
	public static Image loadingImage;
	/**
	 * Below 20 the red bands and splash are drawn, from 20 to 24 only the splash, and from 25 up
	 * neither; see paintLoadingBar.
	 */
	public static int fadeStep = 20;
	/**
	 * When set, paintLoadingBar blackens the whole screen first; the bar's progress phase resets
	 * it to false.
	 */
	public static boolean clearScreen = false;
	public static boolean hasMoreGames = false;
	public static String moreGamesLink;
	/**
	 * Counts game threads started and not yet out of run(). startApp only starts a new game thread
	 * while this is zero.
	 */
	private static volatile int runDepth = 0;
	private KeyUtils utils = KeyUtils.getInstance(this);

	public UltraPhoenix() throws IllegalAccessException {
		// Read before utils.initialize() and the GameInput constructor, because GameInput can flip
		// GameEvents.debugMode.
		boolean debug = GameEvents.debugMode;
		utils.initialize();
		input = new GameInput(this);
		gameState = new MenuState(this);
		gameHandler = new Renderer(this);
		canvas = new GameCanvas();
		instance = this;
		display = Display.getDisplay(this);
		// checkPlatform reads the canvas width, so it must follow the canvas creation; a missing
		// canvas would throw inside its try and count as unsupported.
		checkPlatform();
		// Must follow checkPlatform, which sets the checkCode that this switch reads.
		setPlatformFlags();
		// Null when the descriptor has no More-Games-Link. Then hasMoreGames stays false and
		// exitMenuItems gets only two entries.
		moreGamesLink = getAppProperty("More-Games-Link");
		moreGamesDisabled = false;
		if (moreGamesDisabled) moreGamesLink = null;
		if (moreGamesLink != null) {
			hasMoreGames = true;
			// Three exit entries when a link is present; in debug mode the list is cut back to two
			// and Unit.countingEnabled is toggled.
			Settings.exitMenuItems = new int[]{
				13, 14, 38
			};
			if (debug) {
				Unit.countingEnabled = !Unit.countingEnabled;
				Settings.exitMenuItems = new int[]{
					13, 14
				};
			}
		} else {
			Settings.exitMenuItems = new int[]{
				13, 14
			};
		}
		// A failed check throws IllegalAccessException out of the constructor, so the MIDlet is
		// not created.
		verifyProperties();
	}

	/**
	 * Same reset as destroyApp, minus utils.releaseMidi(). The final destroyApp call repeats these
	 * steps once more before notifyDestroyed.
	 */
	public static void shutdown() {
		GameState.state = 0;
		paused = false;
		stageOver = true;
		inputLocked = true;
		exiting = true;
		gameState.unload();
		gameHandler.onEnter();
		instance.destroyApp(true);
	}

	/**
	 * Draws a loading bar sized for the screen width, then the splash bands while fadeStep is
	 * below 25. A width between 176 and 240 that matches no case draws no bar, and topOffset and
	 * bandBottom stay 0.
	 */
	public static void paintLoadingBar(Graphics g, int currentStep, int totalSteps) {
		int topOffset = 0;
		int bandBottom = 0;
		int barY;

		if (clearScreen) {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, Settings.screenWidth, Settings.screenHeight);
		}

		// Bar geometry depends on the screen width; in debug mode the step checks fall through.
		drawBar: {
			// Worked example for width 240 and height 320: topOffset = (320-52)/2 = 134, bandBottom =
			// 134+52 = 186, and the bar sits at y = 156.
			if (Settings.screenWidth < 176) {
				int barHeight = 31;
				// For width 160 and height 128 the band starts at (128-31)/2 = 48, ends at 79, and
				// the bar sits at y 61.
				barY = (Settings.screenHeight - barHeight) / 2;
				topOffset = barY;
				bandBottom = barY + barHeight;
				barY += 13;

				// Progress phase: currentStep 3 of 6 fills 69*3/6 = 34 pixels of the 69 pixel
				// track over a black background.
				if (currentStep <= totalSteps) {
					clearScreen = false;

					g.setColor(0, 0, 0);
					g.fillRect(26, barY, 69, 5);
					g.setColor(10, 255, 122);
					// totalSteps must not be 0, or this divides by zero. The bar is full at
					// currentStep = totalSteps.
					g.fillRect(26, barY, 69 * currentStep / totalSteps, 5);
					if (!GameEvents.debugMode) break drawBar;
				}
				// The three steps after totalSteps flash the full bar white, green, then white.
				if (currentStep == totalSteps + 1) {
					g.setColor(255, 255, 255);
					g.fillRect(26, barY, 69, 5);
					if (!GameEvents.debugMode) break drawBar;
				}
				if (currentStep == totalSteps + 2) {
					g.setColor(10, 255, 122);
					g.fillRect(26, barY, 69, 5);
					if (!GameEvents.debugMode) break drawBar;
				}
				if (currentStep != totalSteps + 3) break drawBar;
				g.setColor(255, 255, 255);
				g.fillRect(26, barY, 69, 5);
				if (!GameEvents.debugMode) break drawBar;
			}

			// 176 and 208 share the 39 pixel band and differ only in the bar's x position, 37 or
			// 53.
			if (Settings.screenWidth == 176) {
				int barHeight = 39;
				barY = (Settings.screenHeight - barHeight) / 2;
				topOffset = barY;
				bandBottom = barY + barHeight;
				barY += 16;

				if (currentStep <= totalSteps) {
					clearScreen = false;

					g.setColor(0, 0, 0);
					g.fillRect(37, barY, 73, 6);
					g.setColor(10, 255, 122);
					g.fillRect(37, barY, 73 * currentStep / totalSteps, 6);
					if (!GameEvents.debugMode) break drawBar;
				}
				if (currentStep == totalSteps + 1) {
					g.setColor(255, 255, 255);
					g.fillRect(37, barY, 73, 6);
					if (!GameEvents.debugMode) break drawBar;
				}
				if (currentStep == totalSteps + 2) {
					g.setColor(10, 255, 122);
					g.fillRect(37, barY, 73, 6);
					if (!GameEvents.debugMode) break drawBar;
				}
				if (currentStep != totalSteps + 3) break drawBar;
				g.setColor(255, 255, 255);
				g.fillRect(37, barY, 73, 6);
				if (!GameEvents.debugMode) break drawBar;
			}

			if (Settings.screenWidth == 208) {
				int barHeight = 39;
				barY = (Settings.screenHeight - barHeight) / 2;
				topOffset = barY;
				bandBottom = barY + barHeight;
				barY += 16;

				if (currentStep <= totalSteps) {
					clearScreen = false;

					g.setColor(0, 0, 0);
					g.fillRect(53, barY, 73, 6);
					g.setColor(10, 255, 122);
					g.fillRect(53, barY, 73 * currentStep / totalSteps, 6);
					if (!GameEvents.debugMode) break drawBar;
				}
				if (currentStep == totalSteps + 1) {
					g.setColor(255, 255, 255);
					g.fillRect(53, barY, 73, 6);
					if (!GameEvents.debugMode) break drawBar;
				}
				if (currentStep == totalSteps + 2) {
					g.setColor(10, 255, 122);
					g.fillRect(53, barY, 73, 6);
					if (!GameEvents.debugMode) break drawBar;
				}
				if (currentStep != totalSteps + 3) break drawBar;
				g.setColor(255, 255, 255);
				g.fillRect(53, barY, 73, 6);
				if (!GameEvents.debugMode) break drawBar;
			}

			if (Settings.screenWidth == 240) {
				int barHeight = 52;
				barY = (Settings.screenHeight - barHeight) / 2;
				topOffset = barY;
				bandBottom = barY + barHeight;
				barY += 22;

				if (currentStep <= totalSteps) {
					clearScreen = false;

					g.setColor(0, 0, 0);
					g.fillRect(51, barY, 98, 7);
					g.setColor(10, 255, 122);
					g.fillRect(51, barY, 98 * currentStep / totalSteps, 7);
					if (!GameEvents.debugMode) break drawBar;
				}
				if (currentStep == totalSteps + 1) {
					g.setColor(255, 255, 255);
					g.fillRect(51, barY, 98, 7);
					if (!GameEvents.debugMode) break drawBar;
				}
				if (currentStep == totalSteps + 2) {
					g.setColor(10, 255, 122);
					g.fillRect(51, barY, 98, 7);
					if (!GameEvents.debugMode) break drawBar;
				}
				if (currentStep == totalSteps + 3) {
					g.setColor(255, 255, 255);
					g.fillRect(51, barY, 98, 7);
				}
			}
		}

		// Worked example for topOffset 134, bandBottom 186, height 320 and fadeStep 10: the top
		// red band is 134-67 = 67 pixels high and the bottom one starts at 186+67 = 253 and is 67
		// high; at fadeStep 20 both shrink to nothing.
		if (fadeStep < 25) {
			if (fadeStep < 20) {
				g.setColor(159, 36, 36);
				g.fillRect(0, 0, Settings.screenWidth, topOffset - topOffset * fadeStep / 20);
				g.fillRect(0, bandBottom + (Settings.screenHeight - bandBottom) * fadeStep / 20, Settings.screenWidth,
					Settings.screenHeight - (bandBottom + (Settings.screenHeight - bandBottom) * fadeStep / 20));
			}
			paintSplash(g, fadeStep);
		}
	}

	/**
	 * Draws four slices of backgroundImage: a full-width top strip and a left piece that move up
	 * from topOffset to 0 as step goes from 0 to 20, and a right piece and a full-width bottom
	 * strip that move down with the bottom band's inner edge. For width 240, height 320 and step
	 * 10 the top strip sits at y 67 and the bottom strip at 253-23 = 230.
	 */
	public static void paintSplash(Graphics g, int step) {
		int barHeight;
		int bandBottom;
		int topOffset;

		if (backgroundImage == null) return;

		// Any width other than below 176, 176, 208 or 240 draws nothing.
		if (Settings.screenWidth < 176) {
			barHeight = 31;
			topOffset = (Settings.screenHeight - barHeight) / 2;
			bandBottom = topOffset + barHeight;

			Renderer.drawImageRegion(g, backgroundImage, 0, topOffset - topOffset * step / 20,
				0, 0, Settings.screenWidth, 13);
			Renderer.drawImageRegion(g, backgroundImage, 0, topOffset - topOffset * step / 20 + 13,
				0, 13, 30, 5);
			Renderer.drawImageRegion(g, backgroundImage, 91, bandBottom + (Settings.screenHeight - bandBottom) * step / 20 - 18,
				91, 13, 37, 5);
			Renderer.drawImageRegion(g, backgroundImage, 0, bandBottom + (Settings.screenHeight - bandBottom) * step / 20 - 13,
				0, 18, Settings.screenWidth, 13);
			if (!GameEvents.debugMode) return;
		}

		if (Settings.screenWidth == 176) {
			barHeight = 39;
			topOffset = (Settings.screenHeight - barHeight) / 2;
			bandBottom = topOffset + barHeight;

			Renderer.drawImageRegion(g, backgroundImage, 0, topOffset - topOffset * step / 20,
				0, 0, Settings.screenWidth, 16);
			Renderer.drawImageRegion(g, backgroundImage, 0, topOffset - topOffset * step / 20 + 16,
				0, 16, 42, 6);
			Renderer.drawImageRegion(g, backgroundImage, 105, bandBottom + (Settings.screenHeight - bandBottom) * step / 20 - 23,
				105, 16, 71, 6);
			Renderer.drawImageRegion(g, backgroundImage, 0, bandBottom + (Settings.screenHeight - bandBottom) * step / 20 - 17,
				0, 22, Settings.screenWidth, 17);
			if (!GameEvents.debugMode) return;
		}

		if (Settings.screenWidth == 208) {
			barHeight = 39;
			topOffset = (Settings.screenHeight - barHeight) / 2;
			bandBottom = topOffset + barHeight;

			Renderer.drawImageRegion(g, backgroundImage, 0, topOffset - topOffset * step / 20,
				0, 0, Settings.screenWidth, 16);
			Renderer.drawImageRegion(g, backgroundImage, 0, topOffset - topOffset * step / 20 + 16,
				0, 16, 58, 6);
			Renderer.drawImageRegion(g, backgroundImage, 121, bandBottom + (Settings.screenHeight - bandBottom) * step / 20 - 23,
				121, 16, 87, 6);
			Renderer.drawImageRegion(g, backgroundImage, 0, bandBottom + (Settings.screenHeight - bandBottom) * step / 20 - 17,
				0, 22, Settings.screenWidth, 17);
			if (!GameEvents.debugMode) return;
		}

		if (Settings.screenWidth == 240) {
			barHeight = 52;
			topOffset = (Settings.screenHeight - barHeight) / 2;
			bandBottom = topOffset + barHeight;

			Renderer.drawImageRegion(g, backgroundImage, 0, topOffset - topOffset * step / 20,
				0, 0, Settings.screenWidth, 22);
			Renderer.drawImageRegion(g, backgroundImage, 0, topOffset - topOffset * step / 20 + 22,
				0, 22, 57, 7);
			Renderer.drawImageRegion(g, backgroundImage, 143, bandBottom + (Settings.screenHeight - bandBottom) * step / 20 - 30,
				143, 22, 97, 7);
			Renderer.drawImageRegion(g, backgroundImage, 0, bandBottom + (Settings.screenHeight - bandBottom) * step / 20 - 23,
				0, 29, Settings.screenWidth, 23);
		}
	}

	/**
	 * Sets state 0 and the stage-over, input-locked and exiting flags before unloading the state
	 * and calling the handler's onEnter; notifyDestroyed comes last so this cleanup runs first.
	 */
	public void destroyApp(boolean unconditional) {
		utils.releaseMidi();
		GameState.state = 0;
		paused = false;
		stageOver = true;
		inputLocked = true;
		exiting = true;
		gameState.unload();
		gameHandler.onEnter();
		notifyDestroyed();
	}

	/**
	 * Clears held keys on every pause. Only when Settings.enabled is set and state is 10 does it
	 * also close the viewfinder's camera.
	 */
	public void pauseApp() {
		input.suspend();
		if (Settings.enabled && GameState.state == 10) {
			viewfinderPaused = true;
			gameState.closeCamera();
		}
	}

	public void showCanvas() {
		display.setCurrent(canvas);
	}

	/**
	 * Body of the single game thread: the canvas is shown, gameState.tick holds the thread, and
	 * runDepth drops only after tick returns, so a later startApp can start a fresh thread.
	 */
	public void run() {
		showCanvas();
		// Cleared before tick() so the tick loop is entered with exiting false.
		exiting = false;
		gameState.tick();
		runDepth--;
	}

	public void startApp() {
		// A resume while the game thread is still inside run starts no second thread.
		if (runDepth == 0) {
			runDepth++;
			new Thread(this).start();
		}

		// Mirrors pauseApp: in state 10 with Settings.enabled the camera is reopened on every
		// start or resume.
		if (Settings.enabled && GameState.state == 10) {
			viewfinderPaused = false;
			gameState.openCamera();
		}
	}

	// Rejects the build when the hash of the descriptor properties does not match.
	private void verifyProperties() throws IllegalAccessException {
		// A missing MIDlet-Name skips the check; a MIDlet-1 that is missing or shorter than 12
		// characters makes substring throw out of the constructor.
		if (getAppProperty("MIDlet-Name") == null) return;
		long hashResult = utils.checksumStrings(new String[]{
			getAppProperty("MIDlet-Vendor"),
			getAppProperty("MIDlet-Name"),
			getAppProperty("MIDlet-1").substring(0, 12)
		});
		if (hashResult != 4613958625625482739L) throw new IllegalAccessException();
	}

	// Only SonyEricsson devices with a 240 pixel wide canvas are accepted.
	private void checkPlatform() throws IllegalAccessException {
		boolean supported = false;
		try {
			// Any exception in these calls leaves supported false, and the method then throws.
			if (isSonyEricsson() && input.getCanvasWidth() == 240) {
				// checkCode is 120402 only when the PIM class loads and debug mode is off;
				// otherwise it is 120401.
				if (hasPimSupport()) {
					Settings.checkCode = 120402;
					if (GameEvents.debugMode) Settings.checkCode = 120401;
				} else {
					Settings.checkCode = 120401;
				}
				supported = true;
			}
		} catch (Exception ignored) { }
		if (!supported) throw new IllegalAccessException();
	}

	private boolean hasPimSupport() {
		try {
			// Class.forName succeeds only when the optional PIM API is present on the device.
			Class.forName("javax.microedition.pim.PIM");
			return true;
		} catch (Exception ignored) {
			return false;
		}
	}

	private boolean isSonyEricsson() {
		try {
			// A missing property throws inside the try and is treated as false; the first 12
			// characters must equal the fixed prefix.
			if (System.getProperty("microedition.platform").length() < 12 ||
				!System.getProperty("microedition.platform").substring(0, 12).equals("SonyEricsson"))
				return false;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * frameMillis is 66 for code 120401 outside debug mode and 33 otherwise. Any other code leaves
	 * both settings unchanged.
	 */
	private void setPlatformFlags() {
		// Both codes set fontHeight to 33.
		switch (Settings.checkCode) {
			case 120402:
				Settings.fontHeight = 33;
				Settings.frameMillis = 33;
				break;
			case 120401:
				Settings.fontHeight = 33;
				Settings.frameMillis = 66;
				if (GameEvents.debugMode) {
					Settings.fontHeight = 33;
					Settings.frameMillis = 33;
				}
				break;
		}
	}
}
