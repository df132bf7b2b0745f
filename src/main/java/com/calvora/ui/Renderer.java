package com.calvora.ui;

import com.calvora.GameEvents;
import com.calvora.GameInput;
import com.calvora.UltraPhoenix;
import com.calvora.actor.Actor;
import com.calvora.actor.BattleScreen;
import com.calvora.actor.GameScene;
import com.calvora.actor.TowerDefenseScreen;
import com.calvora.game.sprite.Chopper;
import com.calvora.game.sprite.Dropper;
import com.calvora.game.sprite.Mine;
import com.calvora.game.sprite.Orbiter;
import com.calvora.game.sprite.Tank;
import com.calvora.game.sprite.Turret;
import com.calvora.sprite.Bird;
import com.calvora.sprite.Boss;
import com.calvora.sprite.Cannon;
import com.calvora.sprite.Player2;
import com.calvora.sprite.RaceCar;
import com.calvora.sprite.Spinner;
import com.calvora.sprite.Unit;
import com.calvora.utility.GeometryUtil;
import com.calvora.utility.KeyUtils;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The in-game world: one level per onResume. Positions are W, 1/100 px, y downward; the camera
 * rises 1 px a tick, so everything in the air drifts -100 W a tick with it and the ground stays.
 * gameState is 1 while a stage shows READY, 2 while the player has control, 3 while a lost or won
 * game shows its message, 0 outside a level.
 */
public class Renderer extends GameEvents {
	public static Image spriteSheet, sheet, coreImage, bodyImage, partImage, armorImage, shellImage, imgTurret,
			gunImage, bombImage, backdrop, backImage, sprites, imgFlyer, iconSheet, spinnerImage,
			spinnerEffectImage, effectSheet, turretImage, terrainSheet, smokeImage, shadowImage, imgTiles, imgTank,
			imgHeavy, explosionSheet, chargeImage, birdImage, background;
	public static Image[] bodyImages, partImages, icons;
	public static Unit[] units = new Unit[24];
	public static int randomValue, gameState, shakeOffset;
	/** The stage to play next; the world advances it when a stage's big enemy is done. */
	public static int stage;
	public static final int STAGE_COUNT = 3;

	/** One file per sheet, in the order loadImages assigns them. */
	private static final String[] IMAGE_NAMES = {"spriteSheet.png", "sheet.png", "coreImage.png", "bodyImage.png",
			"partImage.png", "armorImage.png", "shellImage.png", "imgTurret.png", "gunImage.png", "bombImage.png",
			"backdrop.png", "backImage.png", "sprites.png", "imgFlyer.png", "iconSheet.png", "spinnerImage.png",
			"spinnerEffectImage.png", "effectSheet.png", "turretImage.png", "terrainSheet.png", "smokeImage.png",
			"shadowImage.png", "imgTiles.png", "imgTank.png", "imgHeavy.png", "explosionSheet.png", "chargeImage.png",
			"birdImage.png", "background.png", "bodyImages0.png", "bodyImages1.png", "partImages0.png",
			"partImages1.png", "icons0.png", "icons1.png", "icons2.png"};

	/**
	 * Per stage, rows { tick, kind, x px, variant }, spawned just above the view. Kinds: 1-3 Cannon
	 * (variant kind - 1), 4 Bird, 5 Spinner (mode), 6 Chopper, 7 Dropper, 8 Mine (variant 2 drops a
	 * level item), 9 Orbiter (trajectory 0-7, each from its side of the field), 10 Tank, 25 Turret,
	 * and the last row the stage's big enemy: 26 Boss, 27 Player2, 28 RaceCar.
	 */
	private static final int[][][] STAGES = {
		{
			{40, 4, 70, 0}, {40, 4, 230, 0},
			{90, 7, 40, 1}, {98, 7, 80, 1}, {106, 7, 120, 2}, {114, 7, 160, 1},
			{150, 1, 80, 0}, {150, 1, 220, 0},
			{200, 8, 60, 1}, {210, 8, 150, 2}, {220, 8, 240, 1},
			{270, 5, 100, 1}, {270, 5, 200, 1},
			{330, 2, 150, 0},
			{380, 4, 150, 0},
			{420, 7, 260, 1}, {428, 7, 220, 1}, {436, 7, 180, 2}, {444, 7, 140, 1},
			{480, 3, 100, 0}, {480, 3, 200, 0},
			{540, 5, 60, 2}, {540, 5, 240, 2},
			{600, 8, 100, 2}, {600, 8, 200, 1},
			{700, 26, 150, 0}
		},
		{
			{40, 9, 250, 0}, {60, 9, 50, 1}, {80, 9, 250, 0}, {100, 9, 50, 1},
			{140, 25, 80, 0}, {140, 25, 220, 0},
			{190, 6, 150, 0},
			{250, 9, 320, 2}, {250, 9, -20, 3},
			{300, 10, 90, 0},
			{340, 25, 150, 0}, {360, 25, 60, 0}, {360, 25, 240, 0},
			{400, 9, 280, 4}, {420, 9, 20, 5},
			{470, 6, 80, 0}, {470, 6, 220, 0},
			{530, 9, 220, 6}, {530, 9, 80, 7},
			{580, 10, 210, 0},
			{640, 4, 150, 0},
			{740, 27, 150, 0}
		},
		{
			{40, 7, 60, 2}, {40, 7, 240, 2},
			{80, 4, 150, 0},
			{130, 1, 60, 0}, {130, 2, 150, 0}, {130, 3, 240, 0},
			{180, 9, 250, 0}, {180, 9, 50, 1},
			{230, 5, 150, 1},
			{270, 6, 100, 0},
			{320, 25, 200, 0}, {320, 8, 100, 1}, {330, 8, 130, 2},
			{380, 10, 150, 0},
			{440, 9, 320, 2}, {440, 9, -20, 3},
			{500, 5, 80, 2}, {500, 5, 220, 2},
			{560, 6, 200, 0},
			{620, 4, 80, 0}, {620, 4, 220, 0},
			{760, 28, 150, 0}
		}
	};

	private static KeyUtils utils;
	private static final Random random = new Random();
	private static Actor ship;
	private static int frame, camX, camY, stageTick, nextRow;
	/** Enemy bullets: x, y, vx, vy, type, strength, and 1 while flying. */
	private static final int[][] bullets = new int[96][7];
	/** Items: x, y, vx, vy, type; type 0 is a free slot. */
	private static final int[][] items = new int[16][5];
	/** Pickup numbers: x, y, value, ticks left. */
	private static final int[][] popups = new int[8][4];

	public Renderer(UltraPhoenix midlet) {
		utils = KeyUtils.getInstance(midlet);
	}

	/** Loads every sheet of the world, advancing KeyUtils.tickCount for the loading bar. */
	public static void loadImages() {
		byte[][] data = utils.loadResources(IMAGE_NAMES, true, 1, false, 0, 0, 0);
		Image[] img = new Image[data.length];
		for (int i = 0; i < data.length; i++) {
			img[i] = utils.createImageFromBytes(data[i]);
		}
		spriteSheet = img[0];
		sheet = img[1];
		coreImage = img[2];
		bodyImage = img[3];
		partImage = img[4];
		armorImage = img[5];
		shellImage = img[6];
		imgTurret = img[7];
		gunImage = img[8];
		bombImage = img[9];
		backdrop = img[10];
		backImage = img[11];
		sprites = img[12];
		imgFlyer = img[13];
		iconSheet = img[14];
		spinnerImage = img[15];
		spinnerEffectImage = img[16];
		effectSheet = img[17];
		turretImage = img[18];
		terrainSheet = img[19];
		smokeImage = img[20];
		shadowImage = img[21];
		imgTiles = img[22];
		imgTank = img[23];
		imgHeavy = img[24];
		explosionSheet = img[25];
		chargeImage = img[26];
		birdImage = img[27];
		background = img[28];
		bodyImages = new Image[] {img[29], img[30]};
		partImages = new Image[] {img[31], img[32]};
		icons = new Image[] {img[33], img[34], img[35]};
	}

	/** Starts a new game at stage 0 with ship 0 TowerDefenseScreen, 1 BattleScreen or 2 GameScene. */
	public static void newGame(int shipType) {
		score = 0;
		stage = 0;
		camX = 0;
		camY = 0;
		clear();
		if (shipType == 0) {
			ship = new TowerDefenseScreen();
		} else if (shipType == 1) {
			ship = new BattleScreen();
		} else {
			ship = new GameScene();
		}
	}

	public static int frameCount() {
		return frame;
	}

	public static int cameraX() {
		return camX;
	}

	public static int cameraY() {
		return camY;
	}

	public static Actor player() {
		return ship;
	}

	/** The live unit with this instanceId, or null once it is hit down or gone. */
	public static Unit unitById(int id) {
		for (int i = 0; i < units.length; i++) {
			if (isTarget(units[i]) && units[i].instanceId == id) return units[i];
		}
		return null;
	}

	/** A homing target for projectile slot: the live units in view are shared out by slot. */
	public static Unit unitForSlot(int slot) {
		int count = 0;
		for (int i = 0; i < units.length; i++) {
			if (isTarget(units[i])) count++;
		}
		if (count == 0) return null;
		slot %= count;
		for (int i = 0; i < units.length; i++) {
			if (isTarget(units[i]) && slot-- == 0) return units[i];
		}
		return null;
	}

	/** Whether a box of w x h px centred on (x, y) overlaps the view. */
	public static boolean isInView(int x, int y, int w, int h) {
		return x + w * 50 > camX && x - w * 50 < camX + Settings.screenWidth * 100
				&& y + h * 50 > camY && y - h * 50 < camY + Settings.screenHeight * 100;
	}

	/** An enemy bullet; offX, offY are added to its velocity. */
	public static void spawnParticle(int x, int y, int vx, int vy, int type, int strength, int offX, int offY) {
		for (int i = 0; i < bullets.length; i++) {
			if (bullets[i][6] == 0) {
				int[] b = bullets[i];
				b[0] = x;
				b[1] = y;
				b[2] = vx + offX;
				b[3] = vy + offY;
				b[4] = type;
				b[5] = strength;
				b[6] = 1;
				return;
			}
		}
	}

	/** An item of type 1 level, 2 bomb or 3 special, drifting at speed / 10 px a tick along dir degrees. */
	public static void spawnItem(int x, int y, int type, int speed, int dir) {
		for (int i = 0; i < items.length; i++) {
			if (items[i][4] == 0) {
				int[] it = items[i];
				it[0] = x;
				it[1] = y;
				it[2] = speed * GeometryUtil.cosine(dir) / 1000;
				it[3] = speed * GeometryUtil.sine(dir) / 1000;
				it[4] = type;
				return;
			}
		}
	}

	/** Shows the value v where an item was picked up and adds it to the score. */
	public static void spawnPickupEffect(int x, int y, int v) {
		score += v;
		for (int i = 0; i < popups.length; i++) {
			if (popups[i][3] == 0) {
				popups[i][0] = x;
				popups[i][1] = y;
				popups[i][2] = v;
				popups[i][3] = 20;
				return;
			}
		}
	}

	/** A bomb clears the enemy bullets on every frame it runs. */
	public static void onBombFrame() {
		for (int i = 0; i < bullets.length; i++) {
			bullets[i][6] = 0;
		}
	}

	/** Region sx, sy, w, h centred on (x, y). */
	public static void drawRegion(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h) {
		g.drawRegion(img, sx, sy, w, h, 0, screenX(x), screenY(y), Graphics.HCENTER | Graphics.VCENTER);
	}

	/** Region sx, sy, w, h with its top-left offX, offY px from (x, y). */
	public static void drawRegionOffset(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h, int offX,
			int offY) {
		g.drawRegion(img, sx, sy, w, h, 0, screenX(x) + offX, screenY(y) + offY, Graphics.TOP | Graphics.LEFT);
	}

	/** Cell col, row of cw x ch px cells, placed at (x, y) by the anchor. */
	public static void drawCell(Graphics g, Image img, int x, int y, int anchor, int col, int row, int cw, int ch) {
		g.drawRegion(img, col * cw, row * ch, cw, ch, 0, screenX(x), screenY(y), anchor);
	}

	public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
		g.drawImage(img, screenX(x), screenY(y), anchor);
	}

	/** Outline of a w x h px ellipse centred on (x, y). */
	public static void drawArc(Graphics g, int x, int y, int w, int h, int start, int arc) {
		g.drawArc(screenX(x) - w / 2, screenY(y) - h / 2, w, h, start, arc);
	}

	public static void fillArc(Graphics g, int x, int y, int w, int h, int start, int arc) {
		g.fillArc(screenX(x) - w / 2, screenY(y) - h / 2, w, h, start, arc);
	}

	public static void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
		g.drawLine(screenX(x1), screenY(y1), screenX(x2), screenY(y2));
	}

	/** Region sx, sy, w, h with its top-left at dx, dy in screen px. */
	public static void drawImageRegion(Graphics g, Image img, int dx, int dy, int sx, int sy, int w, int h) {
		g.drawRegion(img, sx, sy, w, h, 0, dx, dy, Graphics.TOP | Graphics.LEFT);
	}

	/** Releases the world at shutdown. */
	public void onEnter() {
		ship = null;
		clear();
		spriteSheet = sheet = coreImage = bodyImage = partImage = armorImage = shellImage = imgTurret = gunImage = bombImage
				= backdrop = backImage = sprites = imgFlyer = iconSheet = spinnerImage = spinnerEffectImage = effectSheet
				= turretImage = terrainSheet = smokeImage = shadowImage = imgTiles = imgTank = imgHeavy = explosionSheet
				= chargeImage = birdImage = background = null;
		bodyImages = partImages = icons = null;
	}

	public void onLeave() {
	}

	/** The left soft key opens the pause menu while the player has control. */
	public boolean isMenuKey() {
		return gameState == 2;
	}

	/** The right soft key, 7, 9, * and # drop a bomb. */
	public void onKeyPressed(int nativeKey, int action) {
		if (gameState == 2 && (nativeKey == Settings.rightSoftKey || action >= 9)) {
			ship.startJump();
		}
	}

	public void onUpdate() {
	}

	public void onPause() {
	}

	/**
	 * Plays stage `stage` until a big enemy finishes, the menus quit, or the game is lost; a lost or
	 * won game keeps running a while under its message. No update while the pause menu is open.
	 */
	public void onResume() {
		clear();
		gameState = 1;
		while (!UltraPhoenix.stageOver) {
			step();
		}
		if (ship.state == 6 || stage >= STAGE_COUNT) {
			gameState = 3;
			for (int i = 0; i < 45; i++) {
				step();
			}
		}
		gameState = 0;
	}

	/** Empties the world for a new stage. */
	private static void clear() {
		for (int i = 0; i < units.length; i++) {
			units[i] = null;
		}
		onBombFrame();
		for (int i = 0; i < items.length; i++) {
			items[i][4] = 0;
		}
		stageTick = 0;
		nextRow = 0;
	}

	private static void step() {
		long start = System.currentTimeMillis();
		if (!UltraPhoenix.paused) update();
		UltraPhoenix.input.repaintIfEnabled();
		UltraPhoenix.input.waitUntil(start + Settings.frameMillis, System.currentTimeMillis());
	}

	/** One tick of the world. */
	static void update() {
		frame++;
		randomValue = random.nextInt();
		camY -= 100;
		if (gameState == 1 && stageTick == 40) gameState = 2;
		while (stage < STAGE_COUNT && nextRow < STAGES[stage].length && STAGES[stage][nextRow][0] == stageTick) {
			spawn(STAGES[stage][nextRow++]);
		}
		stageTick++;

		if (gameState == 2 && ship.isAlive()) {
			boolean fire = GameInput.fireHeld;
			// Letting go of a full charge starts the special attack.
			if (ship.state == 1 && ship.charging && !fire && ship.getPower() == 1000) {
				ship.state = 2;
				ship.exploded = true;
			}
			ship.charging = fire;
			ship.updateSize();
			int move = ship.getDrawSize();
			if (GameInput.upHeld) ship.posY -= move;
			if (GameInput.downHeld) ship.posY += move;
			if (GameInput.leftHeld) ship.posX -= move;
			if (GameInput.rightHeld) ship.posX += move;
			ship.posX = GeometryUtil.max(ship.getWidth() * 50, GeometryUtil.min(ship.posX, Settings.scaledWidth * 100 - ship.getWidth() * 50));
			ship.posY = GeometryUtil.max(camY + ship.getHeight() * 50, GeometryUtil.min(ship.posY, camY + Settings.screenHeight * 100 - ship.getHeight() * 50));
		}
		ship.posY -= 100;
		shakeOffset = 0;
		ship.update();
		camX = ship.posX * (Settings.scaledWidth - Settings.screenWidth) / Settings.scaledWidth;
		if (ship.state == 6) UltraPhoenix.stageOver = true;

		for (int i = 0; i < units.length; i++) {
			Unit u = units[i];
			if (u == null) continue;
			u.update();
			int top = u.posY - u.massX * 50, bottom = u.posY + u.massX * 50;
			int left = u.posX - u.massY * 50, right = u.posX + u.massY * 50;
			if ((u.state == 1 || u.state == 2) && u.isActive()) {
				ship.hitParts(u, top, bottom, left, right);
				if (u.state == 1 || u.state == 2) ship.spawnBullet(u, top, bottom, left, right);
				if ((u.state == 1 || u.state == 2) && ship.isAlive()) ship.collideWith(u, top, bottom, left, right);
			}
			if (u.state == 4) {
				if (u.kind >= 26 && u.kind <= 28) stage++;
				units[i] = null;
			} else if (bottom < camY - 6400 || top > camY + (Settings.screenHeight + 64) * 100 || right < -6400
					|| left > (Settings.scaledWidth + 64) * 100) {
				units[i] = null;
			}
		}

		for (int i = 0; i < bullets.length; i++) {
			int[] b = bullets[i];
			if (b[6] == 0) continue;
			b[0] += b[2];
			b[1] += b[3] - 100;
			if (!isInView(b[0], b[1], 48, 48) || ship.isAlive() && ship.touches(b[0], b[1])) b[6] = 0;
		}

		for (int i = 0; i < items.length; i++) {
			int[] it = items[i];
			if (it[4] == 0) continue;
			it[0] += it[2];
			it[1] += it[3] - 100;
			// Items bounce off the field's sides and the view's top, and leave at the bottom.
			if (it[0] < 0 && it[2] < 0 || it[0] > Settings.scaledWidth * 100 && it[2] > 0) it[2] = -it[2];
			if (it[1] < camY && it[3] < 0) it[3] = -it[3];
			if (it[1] > camY + (Settings.screenHeight + 8) * 100 || ship.isAlive() && ship.applyTouch(it[0], it[1], it[4])) it[4] = 0;
		}

		for (int i = 0; i < popups.length; i++) {
			if (popups[i][3] > 0) {
				popups[i][3]--;
				popups[i][1] -= 150;
			}
		}
	}

	private static void spawn(int[] row) {
		int kind = row[1], x = row[2] * 100, y = camY - 4000, v = row[3];
		Unit u;
		switch (kind) {
			case 1:
			case 2:
			case 3:
				u = new Cannon(kind, x, y, kind - 1);
				break;
			case 4:
				u = new Bird(kind, x, y);
				break;
			case 5:
				u = new Spinner(kind, x, y, v);
				break;
			case 6:
				u = new Chopper(kind, x, y);
				break;
			case 7:
				u = new Dropper(kind, x, y, v);
				break;
			case 8:
				u = new Mine(kind, x, y, v);
				break;
			case 9:
				u = new Orbiter(kind, x, y, v);
				break;
			case 10:
				u = new Tank(kind, x, y);
				break;
			case 25:
				u = new Turret(kind, x, y);
				break;
			case 26:
				u = new Boss(kind, x, y);
				break;
			case 27:
				u = new Player2(kind, x, y);
				break;
			default:
				u = new RaceCar(kind, x, y);
		}
		for (int i = 0; i < units.length; i++) {
			if (units[i] == null) {
				units[i] = u;
				return;
			}
		}
	}

	private static boolean isTarget(Unit u) {
		return u != null && (u.state == 1 || u.state == 2) && u.isActive() && isInView(u.posX, u.posY, u.massY, u.massX);
	}

	private static int screenX(int x) {
		return (x - camX) / 100;
	}

	private static int screenY(int y) {
		return (y - camY) / 100 + shakeOffset;
	}

	public void onDraw(Graphics g) {
		g.setColor(24, 40, 64);
		g.fillRect(0, 0, Settings.screenWidth, Settings.screenHeight);
		// A 40 px grid fixed to the ground shows the scrolling.
		g.setColor(40, 64, 96);
		for (int x = (40 - camX / 100 % 40) % 40; x < Settings.screenWidth; x += 40) {
			g.drawLine(x, 0, x, Settings.screenHeight);
		}
		for (int y = ((-camY / 100) % 40 + 40) % 40 + shakeOffset; y < Settings.screenHeight; y += 40) {
			g.drawLine(0, y, Settings.screenWidth, y);
		}
		for (int i = 0; i < units.length; i++) {
			if (units[i] != null) units[i].draw(g);
		}
		for (int i = 0; i < items.length; i++) {
			int[] it = items[i];
			if (it[4] == 0) continue;
			g.setColor(it[4] == 1 ? 0xFFDF0D : it[4] == 2 ? 0x00E5FF : 0xFA9FE7);
			fillArc(g, it[0], it[1], 13, 13, 0, 360);
			g.setColor(0xFFFFFF);
			drawArc(g, it[0], it[1], 13, 13, 0, 360);
		}
		for (int i = 0; i < bullets.length; i++) {
			int[] b = bullets[i];
			if (b[6] == 0) continue;
			g.setColor(b[4] == 0 ? 0xFF6000 : b[4] == 1 ? 0xFF40C0 : b[4] == 2 ? 0x60FF40 : 0xFFE000);
			fillArc(g, b[0], b[1], 6 + 2 * b[5], 6 + 2 * b[5], 0, 360);
			g.setColor(0xFFFFFF);
			fillArc(g, b[0], b[1], 2, 2, 0, 360);
		}
		ship.render(g);
		for (int i = 0; i < popups.length; i++) {
			if (popups[i][3] > 0) {
				utils.drawNumber(g, popups[i][2], String.valueOf(popups[i][2]).length(), screenX(popups[i][0]) - 14,
						screenY(popups[i][1]));
			}
		}

		String[] m = Lang.messages[utils.languageIndex];
		utils.drawText(g, m[0], 2, 2);
		utils.drawNumber(g, score, 8, 6 + utils.textWidth(m[0]), 2);
		int lives = GeometryUtil.max(ship.lives, 0);
		utils.drawNumber(g, lives, 1, Settings.screenWidth - 9, 2);
		utils.drawText(g, m[1], Settings.screenWidth - 13 - utils.textWidth(m[1]), 2);
		int y = Settings.screenHeight - 13;
		utils.drawText(g, m[2], 2, y);
		utils.drawNumber(g, ship.bombs, 1, 6 + utils.textWidth(m[2]), y);
		g.setColor(0xFA9FE7);
		for (int i = 0; i < ship.specials && i < 5; i++) {
			g.fillArc(18 + utils.textWidth(m[2]) + 8 * i, y + 2, 6, 6, 0, 360);
		}
		utils.drawText(g, m[3], Settings.screenWidth - 64 - utils.textWidth(m[3]), y);
		utils.drawNumber(g, ship.level, 1, Settings.screenWidth - 59, y);
		g.setColor(0xFFFFFF);
		g.drawRect(Settings.screenWidth - 47, y + 1, 43, 8);
		g.setColor(ship.getPower() == 1000 ? 0xFFDF0D : 0x00C8FF);
		g.fillRect(Settings.screenWidth - 45, y + 3, ship.getPower() * 40 / 1000, 5);

		String text = null;
		if (gameState == 1) {
			int x = (Settings.screenWidth - utils.textWidth(m[4]) - 12) / 2;
			utils.drawText(g, m[4], x, 130);
			utils.drawNumber(g, stage + 1, 1, x + utils.textWidth(m[4]) + 5, 130);
			text = m[7];
		} else if (ship.state == 6) {
			text = m[5];
		} else if (stage >= STAGE_COUNT) {
			text = m[6];
		}
		if (text != null) utils.drawText(g, text, (Settings.screenWidth - utils.textWidth(text)) / 2, 150);
	}
}
