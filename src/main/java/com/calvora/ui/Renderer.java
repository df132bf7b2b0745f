package com.calvora.ui;

import com.calvora.GameEvents;
import com.calvora.UltraPhoenix;
import com.calvora.actor.Actor;
import com.calvora.sprite.Unit;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Compile skeleton of the in-game world; replaced by the real world. */
public class Renderer extends GameEvents {
	public static Image spriteSheet, sheet, coreImage, bodyImage, partImage, armorImage, shellImage, imgTurret,
			gunImage, bombImage, backdrop, backImage, sprites, imgFlyer, iconSheet, cannonImage, spinnerImage,
			spinnerEffectImage, imgEnemies, effectSheet, wreckImage, uiSheet, turretImage, terrainSheet, smokeImage,
			shadowImage, imgTiles, imgTank, imgHeavy, explosionSheet, chargeImage, birdImage, background;
	public static Image[] bodyImages, partImages, icons;
	public static Unit[] units = new Unit[0];
	public static int randomValue, gameState, shakeOffset;

	public Renderer(UltraPhoenix midlet) {
	}

	public static int frameCount() { return 0; }
	public static int cameraX() { return 0; }
	public static int cameraY() { return 0; }
	public static Actor player() { return null; }
	public static Unit unitById(int id) { return null; }
	public static Unit unitForSlot(int slot) { return null; }
	public static boolean isInView(int x, int y, int w, int h) { return false; }
	public static void spawnParticle(int x, int y, int vx, int vy, int type, int strength, int offX, int offY) { }
	public static void spawnParticle(int x, int y, int type, int speed, int dir) { }
	public static void spawnPickupEffect(int x, int y, int v) { }
	public static void onBombFrame() { }
	public static void drawRegion(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h) { }
	public static void drawRegionOffset(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h, int offX, int offY) { }
	public static void drawCell(Graphics g, Image img, int x, int y, int anchor, int col, int row, int cw, int ch) { }
	public static void drawImage(Graphics g, Image img, int x, int y, int anchor) { }
	public static void drawArc(Graphics g, int x, int y, int w, int h, int start, int arc) { }
	public static void fillArc(Graphics g, int x, int y, int w, int h, int start, int arc) { }
	public static void drawLine(Graphics g, int x1, int y1, int x2, int y2) { }
	public static void drawImageRegion(Graphics g, Image img, int dx, int dy, int sx, int sy, int w, int h) { }

	public void onEnter() { }
	public void onLeave() { }
	public boolean isMenuKey() { return true; }
	public void onKeyPressed(int nativeKey, int mode) { }
	public void onUpdate() { }
	public void onDraw(Graphics g) { }
	public void onPause() { }
	public void onResume() { }
}
