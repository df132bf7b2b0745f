package com.calvora.ui;

import com.calvora.GameEvents;
import com.calvora.GameState;
import com.calvora.UltraPhoenix;
import com.calvora.utility.KeyUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * Every screen outside the world. tick() is the program's loop on the game thread: it loads,
 * paces the frames and runs the stages; keys act on the screens where they arrive.
 * States (GameState.state): 0 loading, 1 language choice, 2 main menu, 3 the world (a stage),
 * 4 ship choice, 5 options, 6 ranking, 7 help, 8 exit confirmation, 9 about, 10 the photo of a
 * ranking row, 11 the score after a game, 12 the letters of a new ranking row, 13 a new game
 * about to start. Texts are ids into Lang.menuTexts, and the Settings lists mainMenuItems,
 * optionItems, pauseMenuItems and exitMenuItems hold the ids of the menus' items.
 */
public class MenuState extends GameState {
	public boolean takingPhoto;
	public boolean fireRequested;

	/**
	 * Ticks the loading counts with the current assets: one for every part of every bank that
	 * loadResources opens (read or skipped), one a language, one a photo row. Count it anew when
	 * assets change.
	 */
	private static final int LOAD_TICKS = 180;
	private static final int MORE_GAMES = 38;

	private final KeyUtils utils;
	private int[] mainMenu;
	private int cursor;
	private int ship;
	private int page;
	/** The pause menu's choice that ends a stage: 9 main menu, 4 exit; 0 none. */
	private volatile int quit;
	private boolean pauseOpen;
	private boolean won;
	private int score;
	/** The ranking row of the last game's score, -1 when it does not rank. */
	private int rankRow;
	private final int[] letters = new int[3];
	private int letter;
	private int glyphCount;
	private Image[] snapshots = new Image[10];
	/** State 10: the viewfinder and the camera whose video it shows. */
	private GameCanvas viewfinder;
	private Player camera;

	public MenuState(UltraPhoenix midlet) {
		utils = KeyUtils.getInstance(midlet);
		for (int i = 0; i < Lang.charSets.length; i++) glyphCount += Lang.charSets[i].length();
	}

	/** Starts the camera's video on the viewfinder; if it cannot start, the row stays without a photo. */
	public void openCamera() {
		try {
			camera = Manager.createPlayer("capture://video");
			camera.realize();
			VideoControl video = (VideoControl) camera.getControl("VideoControl");
			video.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, viewfinder);
			video.setVisible(true);
			camera.start();
		} catch (Exception e) {
			closeViewfinder();
		}
	}

	public void pause() { }

	public void tick() {
		while (!UltraPhoenix.exiting) {
			long start = System.currentTimeMillis();
			if (GameState.state == 0) startUp();
			if (GameState.state == 13) play();
			if (GameState.state == 10 && fireRequested) takePhoto();
			UltraPhoenix.input.repaintIfEnabled();
			UltraPhoenix.input.waitUntil(start + 50, System.currentTimeMillis());
		}
	}

	/** Loads everything while the bar advances, then opens the splash over the first screen. */
	private void startUp() {
		utils.loadOptions();
		byte[][] data = utils.loadResources(new String[]{
			"font0.png", "font1.png", "font2.png", "font3.png", "font4.png", "splash.png", "music.mid"
		}, true, 1, false, 0, 0, 0);
		for (int i = 0; i < 5; i++) utils.fontSheets[i] = utils.createImageFromBytes(data[i]);
		UltraPhoenix.backgroundImage = utils.createImageFromBytes(data[5]);
		UltraPhoenix.fadeStep = 0;
		UltraPhoenix.clearScreen = true;
		Renderer.loadImages();
		for (int i = 0; i < Lang.languageCodes.length && !UltraPhoenix.exiting; i++) utils.loadLanguage(i);
		// A language file that loadLanguage refuses has shut the program down.
		if (UltraPhoenix.exiting) return;
		utils.loadRanking();
		utils.restoreSnapshots(snapshots);
		utils.prepareMidi(data[6], -1);
		// The full bar flashes white, green, white.
		for (int i = 1; i <= 3; i++) {
			utils.tickCount = LOAD_TICKS + i;
			UltraPhoenix.input.repaintIfEnabled();
			UltraPhoenix.input.sleepMillis(120);
		}
		mainMenu = new int[Settings.mainMenuItems.length + (UltraPhoenix.hasMoreGames ? 1 : 0)];
		for (int i = 0, j = 0; i < Settings.mainMenuItems.length; i++) {
			if (Settings.mainMenuItems[i] == 4 && UltraPhoenix.hasMoreGames) mainMenu[j++] = MORE_GAMES;
			mainMenu[j++] = Settings.mainMenuItems[i];
		}
		utils.playMusic(-1);
		open(utils.languageIndex == -1 ? 1 : 2);
		if (GameState.state == 1) cursor = 1;
		// The splash opens over the first screen.
		while (UltraPhoenix.fadeStep < 20) {
			UltraPhoenix.fadeStep++;
			UltraPhoenix.input.repaintIfEnabled();
			UltraPhoenix.input.sleepMillis(50);
		}
	}

	/** Runs the stages of a new game until it is quit, lost or won. */
	private void play() {
		Renderer.newGame(ship);
		quit = 0;
		do {
			GameState.state = 3;
			playStage();
		} while (quit == 0 && Renderer.player().state != 6 && Renderer.stage < Renderer.STAGE_COUNT);
		pauseOpen = false;
		utils.resumeMusic(-1);
		if (quit != 0) {
			open(quit == 4 ? 8 : 2);
			cursor = quit == 4 ? 1 : 0;
			return;
		}
		won = Renderer.player().state != 6;
		score = GameEvents.score;
		rankRow = -1;
		for (int i = 9; i >= 0 && score > utils.snapshotTable[i][0]; i--) rankRow = i;
		GameState.state = 11;
	}

	/** Stops the camera: the phone pauses the MIDlet in state 10, or the photo is done. */
	public void closeCamera() {
		if (camera != null) camera.close();
		camera = null;
	}

	/** FIRE on the viewfinder: the photo of row rankRow is saved with the ranking. */
	private void takePhoto() {
		takingPhoto = true;
		try {
			utils.saveSnapshot(((VideoControl) camera.getControl("VideoControl")).getSnapshot(null), rankRow);
			utils.saveRanking();
		} catch (Exception ignored) { }
		closeViewfinder();
		takingPhoto = false;
	}

	/** Back to the program's canvas and the ranking, with the rows' photos read anew. */
	private void closeViewfinder() {
		closeCamera();
		fireRequested = false;
		// Showing the viewfinder paused the program's canvas and its music.
		UltraPhoenix.paused = false;
		utils.resumeMusic(-1);
		utils.restoreSnapshots(snapshots);
		GameState.state = 6;
		UltraPhoenix.instance.showCanvas();
	}

	private int lang() {
		return GameState.state == 1 ? cursor : utils.languageIndex;
	}

	private String text(int id) {
		return Lang.menuTexts[lang()][id];
	}

	private int[] list() {
		switch (GameState.state) {
			case 1: return new int[Lang.languageCodes.length];
			case 2: return mainMenu;
			case 4: return new int[]{15, 16, 17};
			case 5: return Settings.optionItems;
			case 6: return new int[10];
			case 8: return Settings.exitMenuItems;
		}
		return null;
	}

	public void onKeyPress(int nativeKey, int action) {
		// Back from a pause of the phone: the music it stopped plays again.
		if (UltraPhoenix.paused && GameState.state != 10) {
			UltraPhoenix.paused = false;
			utils.resumeMusic(-1);
		}
		int state = GameState.state;
		if (state == 0 || state == 3 || state == 10 || state == 13) return;
		boolean select = action == 8 || nativeKey == Settings.leftSoftKey;
		boolean back = nativeKey == Settings.rightSoftKey;
		int[] items = list();
		if (items != null && (action == 1 || action == 6)) {
			cursor = (cursor + (action == 1 ? items.length - 1 : 1)) % items.length;
			return;
		}
		switch (state) {
			case 1:
				if (!select) return;
				utils.languageIndex = (byte) cursor;
				utils.saveOptionsIfChanged();
				open(2);
				return;
			case 2:
				if (select) choose(items[cursor]);
				return;
			case 4:
				if (select) {
					ship = cursor;
					GameState.state = 13;
				} else if (back) {
					open(2);
				}
				return;
			case 5:
				if (select || action == 2 || action == 5) {
					setOption(items[cursor], action == 2 ? -1 : 1);
				} else if (back) {
					setOption(7, 0);
				}
				return;
			case 7:
				if (action == 2 && page > 0) page--;
				if ((action == 5 || select) && page < Lang.helpTexts[lang()].length - 1) page++;
				if (back) open(2);
				return;
			case 8:
				if (select && items[cursor] == 13) {
					UltraPhoenix.shutdown();
				} else if (select && items[cursor] == MORE_GAMES) {
					moreGames();
				} else if (select || back) {
					open(2);
				}
				return;
			case 11:
				if (select || back) {
					if (rankRow < 0) {
						open(2);
					} else {
						letter = 0;
						letters[0] = letters[1] = letters[2] = 0;
						GameState.state = 12;
					}
				}
				return;
			case 12:
				enterLetter(nativeKey, action, select);
				return;
			default:
				// Ranking and about: any of the select or back keys returns.
				if (select || back) open(2);
		}
	}

	private void open(int state) {
		cursor = 0;
		page = 0;
		GameState.state = state;
	}

	private void choose(int id) {
		switch (id) {
			case 0: open(4); break;
			case 1: open(6); break;
			case 2: open(5); break;
			case 3: open(7); break;
			case 4: open(8); cursor = 1; break;
			case 32: open(9); break;
			case MORE_GAMES: moreGames(); break;
		}
	}

	private void moreGames() {
		try {
			if (UltraPhoenix.instance.platformRequest(UltraPhoenix.moreGamesLink)) UltraPhoenix.shutdown();
		} catch (Exception ignored) { }
	}

	/** Changes the option of text id `id` (options and pause menu); id 7 leaves the options. */
	private void setOption(int id, int step) {
		switch (id) {
			case 5:
				utils.musicOn = !utils.musicOn;
				if (GameState.state == 3) break;
				if (utils.musicOn) utils.playMusic(-1);
				else utils.stopMusic();
				break;
			case 6:
				KeyUtils.vibrationOn = !KeyUtils.vibrationOn;
				break;
			case 42:
				utils.languageIndex = (byte) ((utils.languageIndex + step + Lang.languageCodes.length) % Lang.languageCodes.length);
				break;
			case 7:
				open(2);
				break;
		}
		utils.saveOptionsIfChanged();
	}

	/** Up and down change the letter, fire and right move on, left and the right soft key go back. */
	private void enterLetter(int nativeKey, int action, boolean select) {
		if (action == 1 || action == 6) {
			letters[letter] = (letters[letter] + (action == 6 ? 1 : glyphCount - 1)) % glyphCount;
		} else if ((action == 2 || nativeKey == Settings.rightSoftKey) && letter > 0) {
			letter--;
		} else if ((select || action == 5) && letter < 2) {
			letter++;
		} else if (select) {
			saveRow();
		}
	}

	/** Puts the new row in at rankRow; the last row falls out with its photo. */
	private void saveRow() {
		utils.deleteLastSnapshot();
		for (int i = 9; i > rankRow; i--) {
			utils.rankingTable[i] = utils.rankingTable[i - 1];
			utils.snapshotTable[i] = utils.snapshotTable[i - 1];
			utils.rankTimestamps[i] = utils.rankTimestamps[i - 1];
			utils.rankDateLabels[i] = utils.rankDateLabels[i - 1];
			snapshots[i] = snapshots[i - 1];
		}
		utils.rankingTable[rankRow] = new int[]{letters[0], letters[1], letters[2]};
		// Column 0 of a snapshot row is the score; 1 and 2 belong to the row's photo.
		utils.snapshotTable[rankRow] = new int[]{score, -1, 0, 0, 0};
		utils.rankTimestamps[rankRow] = System.currentTimeMillis();
		utils.rankDateLabels[rankRow] = utils.formatDate(utils.rankTimestamps[rankRow]);
		snapshots[rankRow] = null;
		utils.saveRanking();
		GameState.state = 6;
		cursor = rankRow;
		if (!Settings.enabled) return;
		// State 10: the row's photo, taken with FIRE on the viewfinder.
		viewfinder = new GameCanvas(this);
		fireRequested = false;
		GameState.state = 10;
		UltraPhoenix.display.setCurrent(viewfinder);
		openCamera();
	}

	/** The pause menu over the world (Settings.pauseMenuItems); keys come here while paused. */
	public void onPauseMenuKey(int nativeKey, int action) {
		openPause();
		int[] items = Settings.pauseMenuItems;
		if (action == 1 || action == 6) {
			cursor = (cursor + (action == 1 ? items.length - 1 : 1)) % items.length;
		} else if (nativeKey == Settings.rightSoftKey || (action == 8 || nativeKey == Settings.leftSoftKey) && items[cursor] == 8) {
			pauseOpen = false;
			UltraPhoenix.paused = false;
			utils.resumeMusic(-1);
		} else if (action == 8 || nativeKey == Settings.leftSoftKey) {
			if (items[cursor] == 9 || items[cursor] == 4) {
				quit = items[cursor];
				UltraPhoenix.stageOver = true;
			} else {
				setOption(items[cursor], 1);
			}
		}
	}

	private void openPause() {
		if (pauseOpen) return;
		pauseOpen = true;
		cursor = 0;
		utils.stopMusic();
	}

	public void update() { }

	public void paintOverlay(Graphics g) {
		int state = GameState.state;
		if (state == 0) {
			if (UltraPhoenix.backgroundImage == null) {
				utils.drawProgressBar(g, LOAD_TICKS);
			} else {
				UltraPhoenix.paintLoadingBar(g, Math.min(utils.tickCount, LOAD_TICKS + 3), LOAD_TICKS);
			}
			return;
		}
		if (state == 3 || state == 10 || state == 13) return;
		g.setColor(0, 0, 48);
		g.fillRect(0, 0, Settings.screenWidth, Settings.screenHeight);
		int lang = lang();
		int[] items = list();
		switch (state) {
			case 1:
				center(g, text(42), 40);
				for (int i = 0; i < items.length; i++) item(g, Lang.menuTexts[i][19], 70 + i * 24, i == cursor);
				break;
			case 2:
			case 4:
			case 5:
			case 8:
				if (state == 4) center(g, Lang.dialogs[lang][0], 40);
				if (state == 8) center(g, Lang.dialogs[lang][1], 40);
				for (int i = 0; i < items.length; i++) item(g, label(items[i]), 70 + i * 24, i == cursor);
				break;
			case 6:
				paintRanking(g);
				break;
			case 7:
				paintHelp(g, Lang.helpTexts[lang][page]);
				utils.drawNumber(g, page + 1, 1, 104, 272);
				center(g, "/", 272);
				utils.drawNumber(g, Lang.helpTexts[lang].length, 1, 129, 272);
				break;
			case 9:
				center(g, Lang.titles[lang], 110);
				center(g, Lang.dialogs[lang][3], 150);
				break;
			case 11:
				center(g, Lang.messages[lang][won ? 6 : 5], 110);
				center(g, Lang.messages[lang][0], 150);
				utils.drawNumber(g, score, 7, 96, 170);
				break;
			case 12:
				center(g, Lang.dialogs[lang][2], 110);
				for (int i = 0; i < 3; i++) {
					if (i == letter) {
						g.setColor(96, 96, 160);
						g.fillRect(94 + i * 18, 156, 16, 20);
					}
					utils.drawText(g, String.valueOf(utils.glyphAt(letters[i])), 98 + i * 18, 160);
				}
				break;
		}
		UltraPhoenix.paintLoadingBar(g, LOAD_TICKS + 4, LOAD_TICKS);
		center(g, Lang.titles[lang], 5);
		utils.drawText(g, text(12), 4, 304);
		if (state != 1 && state != 2) utils.drawText(g, text(7), Settings.screenWidth - 4 - utils.textWidth(text(7)), 304);
	}

	/** A menu text with the option's value after it. */
	private String label(int id) {
		if (id == 5) return text(id) + ": " + text(utils.musicOn ? 10 : 11);
		if (id == 6) return text(id) + ": " + text(KeyUtils.vibrationOn ? 10 : 11);
		if (id == 42) return text(id) + ": " + text(19);
		return text(id);
	}

	private void center(Graphics g, String s, int y) {
		utils.drawText(g, s, (Settings.screenWidth - utils.textWidth(s)) / 2, y);
	}

	private void item(Graphics g, String s, int y, boolean selected) {
		if (selected) {
			g.setColor(96, 96, 160);
			g.fillRect(20, y - 4, Settings.screenWidth - 40, 20);
		}
		center(g, s, y);
	}

	/** Ten rows of rank, letters, score and date; the selected row's photo below them. */
	private void paintRanking(Graphics g) {
		center(g, text(1), 32);
		for (int i = 0; i < 10; i++) {
			int y = 52 + i * 15;
			if (i == cursor) {
				g.setColor(96, 96, 160);
				g.fillRect(4, y - 2, Settings.screenWidth - 8, 15);
			}
			utils.drawNumber(g, i + 1, 2, 8, y);
			for (int c = 0; c < 3; c++) utils.drawText(g, String.valueOf(utils.glyphAt(utils.rankingTable[i][c])), 32 + c * 8, y);
			utils.drawNumber(g, utils.snapshotTable[i][0], 7, 64, y);
			utils.drawText(g, utils.rankDateLabels[i], 150, y);
		}
		if (snapshots[cursor] != null) g.drawImage(snapshots[cursor], Settings.screenWidth / 2, 206, Graphics.TOP | Graphics.HCENTER);
	}

	/** A help page, wrapped at the screen width. */
	private void paintHelp(Graphics g, String s) {
		center(g, text(3), 32);
		int y = 56;
		String line = "";
		int from = 0;
		while (from < s.length()) {
			int to = s.indexOf(' ', from);
			if (to < 0) to = s.length();
			String word = s.substring(from, to);
			if (line.length() > 0 && utils.textWidth(line + " " + word) > Settings.screenWidth - 16) {
				center(g, line, y);
				y += 18;
				line = word;
			} else {
				line = line.length() > 0 ? line + " " + word : word;
			}
			from = to + 1;
		}
		center(g, line, y);
	}

	public void paintPauseMenu(Graphics g) {
		openPause();
		int[] items = Settings.pauseMenuItems;
		g.setColor(0, 0, 48);
		g.fillRect(16, 60, Settings.screenWidth - 32, 48 + items.length * 24);
		center(g, text(18), 70);
		for (int i = 0; i < items.length; i++) item(g, label(items[i]), 100 + i * 24, i == cursor);
	}

	public void unload() {
		for (int i = 0; i < snapshots.length; i++) snapshots[i] = null;
		UltraPhoenix.backgroundImage = null;
	}

	public void setHandler(GameEvents handler) { }
}
