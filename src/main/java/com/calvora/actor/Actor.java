/*
 * Base for a player-controlled craft that fires pooled projectile parts, collides with Unit
 * objects, picks up items, and explodes and respawns. Positions and extents in collision code are
 * in hundredths of a pixel, so a 20-pixel width becomes a ±1000 box. Each game frame update()
 * moves live parts, runs subclass effects, steps an active jump with screen shake, then runs
 * tick(), the state machine for steering, power, cooldown, explosion and respawn. render() then
 * draws the parts, the frame, the jump effects, and the ship or the explosion. restart() must run
 * before parts can fire, because new slots start at state 0 and only resetParts marks them free.
 */
package com.calvora.actor;

import com.calvora.GameInput;
import com.calvora.sprite.Unit;
import com.calvora.ui.Renderer;
import com.calvora.ui.Settings;
import com.calvora.utility.GeometryUtil;
import com.calvora.utility.KeyUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Subclasses supply the ship image, the drawing hooks, and initState, onJumpStep, onAnimationEnd
 * and updateEffects. This class calls those from restart(), update() and fireParts().
 */
public abstract class Actor {
	// 히트 박스 정의
	public static final int[][] pickShape = { {0, -7}, {-10, 9}, {10, 9} };
	// 충돌 판정에 쓰는 기체 위의 점들
	private static final int[][] hitShape = { {0, -10}, {-1, -3}, {2, 1}, {-5, 3}, {7, 5}, {-10, 8}, {10, 9}, {0, 9} };
	// 기체 종류별, 기울기 방향별 배기 불꽃 프레임 인덱스
	private static final int[][] frameMap = {
		{0, 2, 2, 1, 1},
		{2, 0, 4, 1, 3},
		{2, 0, 4, 1, 3}
	};
	// { sx, sy, sw, sh, offX, offY }
	private static final int[][][] exhaustFrames0 = {
		{ {45, 16, 3, 5, 4, 20}, {45, 16, 3, 5, 7, 21}, {45, 16, 3, 5, 11, 21}, {45, 16, 3, 5, 14, 20} },
		{ {45, 18, 3, 3, 4, 20}, {45, 18, 3, 3, 7, 21}, {45, 18, 3, 3, 11, 21}, {45, 18, 3, 3, 14, 20} },
		{ {45, 16, 3, 5, 5, 20}, {45, 16, 3, 5, 8, 21}, {45, 16, 3, 5, 10, 21}, {45, 16, 3, 5, 13, 20} },
		{ {45, 18, 3, 3, 5, 20}, {45, 18, 3, 3, 8, 21}, {45, 18, 3, 3, 10, 21}, {45, 18, 3, 3, 13, 20} },
		{ {45, 16, 3, 5, 6, 20}, {45, 16, 3, 5, 9, 21}, {45, 16, 3, 5, 12, 20} },
		{ {45, 18, 3, 3, 6, 20}, {45, 18, 3, 3, 9, 21}, {45, 18, 3, 3, 12, 20} }
	};
	// { offX, offY, sx, sy, sw, sh }
	private static final int[][][] exhaustFrames1 = {
		{ {6, 22, 48, 16, 3, 4}, {8, 21, 48, 16, 3, 4}, {11, 22, 48, 16, 3, 4} },
		{ {6, 22, 48, 18, 3, 2}, {8, 21, 48, 18, 3, 2}, {11, 22, 48, 18, 3, 2} },
		{ {6, 22, 48, 16, 3, 4}, {9, 21, 48, 16, 3, 4}, {12, 22, 48, 16, 3, 4} },
		{ {6, 22, 48, 18, 3, 2}, {9, 21, 48, 18, 3, 2}, {12, 22, 48, 18, 3, 2} },
		{ {5, 22, 48, 16, 3, 4}, {9, 21, 48, 16, 3, 4}, {13, 22, 48, 16, 3, 4} },
		{ {5, 22, 48, 18, 3, 2}, {9, 21, 48, 18, 3, 2}, {13, 22, 48, 18, 3, 2} },
		{ {6, 22, 48, 16, 3, 4}, {9, 21, 48, 16, 3, 4}, {12, 22, 48, 16, 3, 4} },
		{ {6, 22, 48, 18, 3, 2}, {9, 21, 48, 18, 3, 2}, {12, 22, 48, 18, 3, 2} },
		{ {7, 22, 48, 16, 3, 4}, {9, 21, 48, 16, 3, 4}, {12, 22, 48, 16, 3, 4} },
		{ {7, 22, 48, 18, 3, 2}, {9, 21, 48, 18, 3, 2}, {12, 22, 48, 18, 3, 2} }
	};
	// { offX, offY, sx, sy, sw, sh }
	private static final int[][][] exhaustFrames2 = {
		{ {5, 21, 45, 16, 3, 5}, {8, 20, 45, 16, 3, 5}, {9, 20, 45, 16, 3, 5}, {13, 21, 45, 16, 3, 5} },
		{ {5, 19, 45, 16, 3, 5}, {8, 18, 45, 16, 3, 5}, {9, 18, 45, 16, 3, 5}, {13, 19, 45, 16, 3, 5} },
		{ {4, 19, 45, 16, 3, 5}, {7, 18, 45, 16, 3, 5}, {10, 18, 45, 16, 3, 5}, {14, 19, 45, 16, 3, 5} },
		{ {4, 19, 45, 16, 3, 5}, {7, 18, 45, 16, 3, 5}, {10, 18, 45, 16, 3, 5}, {14, 19, 45, 16, 3, 5} },
		{ {3, 21, 45, 16, 3, 5}, {7, 20, 45, 16, 3, 5}, {11, 20, 45, 16, 3, 5}, {15, 21, 45, 16, 3, 5} },
		{ {3, 19, 45, 16, 3, 5}, {7, 18, 45, 16, 3, 5}, {11, 19, 45, 16, 3, 5}, {15, 18, 45, 16, 3, 5} },
		{ {4, 21, 45, 16, 3, 5}, {8, 20, 45, 16, 3, 5}, {11, 20, 45, 16, 3, 5}, {14, 21, 45, 16, 3, 5} },
		{ {4, 19, 45, 16, 3, 5}, {8, 18, 45, 16, 3, 5}, {11, 18, 45, 16, 3, 5}, {14, 19, 45, 16, 3, 5} },
		{ {5, 21, 45, 16, 3, 5}, {9, 20, 45, 16, 3, 5}, {10, 20, 45, 16, 3, 5}, {13, 21, 45, 16, 3, 5} },
		{ {5, 19, 45, 16, 3, 5}, {9, 18, 45, 16, 3, 5}, {10, 18, 45, 16, 3, 5}, {13, 19, 45, 16, 3, 5} }
	};
	// { offX, offY, sx, sy, sw, sh }
	private static final int[][][] overlayFrames0 = {
		{ {4, 20, 45, 21, 3, 8}, {7, 21, 45, 21, 3, 8}, {11, 21, 45, 21, 3, 8}, {14, 20, 45, 21, 3, 8} },
		{ {4, 20, 45, 23, 3, 6}, {7, 21, 45, 23, 3, 6}, {11, 21, 45, 23, 3, 6}, {14, 20, 45, 23, 3, 6} }
	};
	// { offX, offY, sx, sy, sw, sh }
	private static final int[][][] overlayFrames1 = {
		{ {5, 22, 48, 21, 3, 7}, {9, 21, 48, 21, 3, 7}, {13, 22, 48, 21, 3, 7} },
		{ {5, 22, 48, 23, 3, 5}, {9, 21, 48, 23, 3, 5}, {13, 22, 48, 23, 3, 5} }
	};
	// { offX, offY, sx, sy, sw, sh }
	private static final int[][][] overlayFrames2 = {
		{ {3, 21, 45, 22, 3, 7}, {7, 20, 45, 22, 3, 7}, {11, 20, 45, 22, 3, 7}, {15, 21, 45, 22, 3, 7} },
		{ {3, 19, 45, 22, 3, 7}, {7, 18, 45, 22, 3, 7}, {11, 19, 45, 22, 3, 7}, {15, 18, 45, 22, 3, 7} }
	};
	// 아이템 획득 시 번쩍임 색상
	private static final int[][][] colors = {
		{
			{252, 255, 212},
			{255, 251, 145},
			{255, 247, 94},
			{255, 237, 43},
			{255, 223, 13},
			{255, 204, 00}
		},
		{
			{217, 255, 252},
			{179, 255, 250},
			{122, 255, 246},
			{10,  255, 241},
			{0,   229, 255},
			{0,   200, 255}
		},
		{
			{255, 255, 255},
			{255, 242, 255},
			{255, 224, 255},
			{255, 204, 255},
			{250, 180, 250},
			{252, 159, 231}
		}
	};
	// { sx, sy, sw, sh }
	private static final int[][] spriteRects = {
		{0,   107, 23, 26},
		{23,  107, 23, 26},
		{46, 107, 23, 26},
		{ 69,  107, 21, 26},
		{ 90,  107, 21, 26},
		{ 111,  107, 21, 26},
		{ 132,  107, 19, 26},
		{ 151,  107, 19, 26},
		{ 170, 107, 19, 26}
	};
	/**
	 * Set again each time a respawn finishes, so the next pass through state 5 runs init() once,
	 * on its first tick.
	 */
	private boolean needsInit;
	/**
	 * Static, so it switches every actor's exhaust to the overlay tables at once; the overlay
	 * ignores the tilt frame.
	 */
	public static boolean showOverlay = false;

	public int specials;
	/**
	 * -1 when no jump runs. startJump sets it to 0, and while it is 0 or more update() calls
	 * onJumpStep and shakes the view, and collideWith ignores hits.
	 */
	public int jumpTime;
	public int bombs;
	/**
	 * Counts down from 50 after a respawn; invulnerable clears on the tick it drops below 0, which
	 * is 51 ticks later.
	 */
	private int invulnTimer;
	/**
	 * -1 when idle. applyTouch sets it to 0, and tick advances it through the glow stages 0 to 6,
	 * resetting it and lastHit at 7.
	 */
	private int flashTimer;
	/**
	 * Pickup type of the current flash; drawGlow reads row lastHit - 1 of colors while flashTimer
	 * runs.
	 */
	private int lastHit;
	public boolean exploded;
	/**
	 * 1 fires or charges, 2 drains power, 3 is cooldown, 4 is exploding, 5 is entering from below
	 * the view, and 6 is out of lives. Only states 1 to 3 count as alive.
	 */
	public int state;
	/**
	 * Kept between 0 and 1000 by tick; exactly 1000 makes drawIcon add the charge sprite.
	 */
	private int power;
	public int team;
	public int lives;
	public int posX, posY;
	public boolean charging;
	public int level;
	protected boolean invulnerable;
	protected int counter;
	private int gain;
	private int drain;
	private int earlyDecay;
	private int lateDecay;
	private int baseDecay;
	private int size, drawSize, hitSize;
	private int width;
	private int idleLimit;
	private int height;
	/**
	 * Tilt, kept a multiple of 6 and limited to about ±9000 / size; drawIcon picks the tilt sprite
	 * from it.
	 */
	protected int sway;
	/**
	 * Indexed by partSpecs[i][12]. Rows 0 to 3 of each box give the top, bottom, left and right
	 * extremes for hitParts' quick rejection, and every row is then tested as a point.
	 */
	private int[][][] partHitBoxes;
	
	/**
	 * One row per part kind: [0] and [1] spawn offset from the ship, [2] fire period in frames,
	 * [3] pool size, [4] x step, [5] y step plus 100, [6] pattern length, [7] fire bit pattern,
	 * [8] damage, [10] height, and [12] hitbox and body frame index.
	 */
	private int[][] partSpecs;
	/**
	 * sequences[level] lists the partSpecs rows that fire at that level, so it needs rows for
	 * levels 1 to 4.
	 */
	private int[][] sequences;
	
	/**
	 * Per kind and slot: [0] is the state (0 before the first reset, 1 free, 2 flying, 3 hit
	 * flash), [1] and [2] the position, and [5] the hit-flash step.
	 */
	private int[][][] partStates;
	/**
	 * Position in each kind's fire pattern, from 0 to partSpecs[i][6] - 1.
	 */
	private int[] frameCounters;
	/**
	 * Explosion stage read by drawExplosion; tick advances it every third frame.
	 */
	private int explosionFrame;
	
	/**
	 * Stores the tuning values and table references as given, then scales size when
	 * Settings.checkCode is 120401 or the screen is narrower than 176. For size 40 that gives 70
	 * or 32. The actor starts in state 5 with needsInit set, so its first tick runs init() and
	 * lowers lives from 6 to 5.
	 */
	protected Actor(int player, int width, int height, int size, int gain, int drain, int idleTimer, int earlyDecay, int lateDecay, int baseDecay, int[][] partSpecs, int[][][] partHitBoxes, int[][] sequences) {
		this.jumpTime = -1;
		this.lives = 6;
		this.needsInit = true;
		this.invulnerable = false;
		this.invulnTimer = -1;
		this.flashTimer = -1;
		this.lastHit = 0;
		this.team = player;
		this.width = width;
		this.height = height;
		this.size = size;
		this.drawSize = size;
		this.hitSize = size;
		this.gain = gain;
		this.drain = drain;
		this.idleLimit = idleTimer;
		this.earlyDecay = earlyDecay;
		this.lateDecay = lateDecay;
		this.baseDecay = baseDecay;
		this.partSpecs = partSpecs;
		this.partHitBoxes = partHitBoxes;
		this.sequences = sequences;
		this.state = 5;
		if (Settings.checkCode == 120401) {
			size = size * 175 / 100;
			this.size = size;
			this.drawSize = size;
			this.hitSize = size;
		}
		else if (Settings.screenWidth < 176) {
			size = size * 80 / 100;
			this.size = size;
			this.drawSize = size;
			this.hitSize = size;
		}
		// Slots are allocated zeroed, which is state 0; none can fire until resetParts marks them
		// 1.
		this.partStates = new int[this.partSpecs.length][][];
		this.frameCounters = new int[this.partSpecs.length];
		for (int i = 0; i < this.partStates.length; i++) {
			this.partStates[i] = new int[this.partSpecs[i][3]][6];
		}
	}
	
	/**
	 * Parts and the subclass frame are drawn before the ship. The ship is drawn in states 1, 2, 3
	 * and 5, and the explosion only in state 4, so state 6 shows neither.
	 */
	public final void render(Graphics graphics) {
		this.drawParts(graphics);
		this.drawFrame(graphics);
		if (this.jumpTime > -1) {
			this.drawEffects(graphics);
		}
		if (this.state == 1 || this.state == 2 || this.state == 5 || this.state == 3) {
			this.drawShip(graphics);
		}
		if (this.state == 4) {
			this.drawExplosion(graphics);
		}
	}
	
	public final void restart() {
		this.resetParts();
		this.initState();
	}

	/**
	 * Parts move before tick() fires new ones, so a part launched this frame first moves on the
	 * next update.
	 */
	public final void update() {
		this.movePieces();
		this.updateEffects();
		if (this.jumpTime > -1) {
			Renderer.onBombFrame();

			this.onJumpStep();

			// Team 0 shakes 1, 0, 1, 0 by jump step. Other teams hold each value for two steps:
			// jumpTime 0 to 3 gives 1, 1, 0, 0.
			if (this.team == 0) {
				Renderer.shakeOffset = 1 - this.jumpTime % 2;
			}
			else {
				Renderer.shakeOffset = 1 - this.jumpTime % 4 / 2;
			}
		}
		this.tick();
	}

	protected abstract Image getImage();

	protected abstract void drawEffects(Graphics graphics);

	protected abstract void drawBody(Graphics graphics, int x, int y, int frame);

	protected abstract void drawPart(Graphics graphics, int x, int y, int phase);

	protected abstract void drawFrame(Graphics graphics);

	public abstract void spawnBullet(Unit unit, int top, int bottom, int left, int right);

	protected abstract void initState();

	protected abstract void onAnimationEnd();

	protected abstract void onJumpStep();

	protected abstract void updateEffects();

	/**
	 * Deals damage and marks the unit as state 3 once health drops to 0 or below. The flash
	 * starts on every hit, lethal or not.
	 */
	protected boolean hitEnemy(int x, int y, Unit unit, int damage) {
		// The point is tested against the unit's hitbox polygons placed at the unit's position.
		if (GeometryUtil.pointInPolygon(x, y, unit.posX, unit.posY, unit.getHitboxes())) {
			unit.health -= damage;
			if (unit.health <= 0) {
				unit.state = 3;
			}
			unit.startFlash();
			return true;
		}
		return false;
	}

	/**
	 * idx cycles 0, 1, 2 every three frames; a partial tilt adds 3 and a full tilt adds 6, picking
	 * one of the nine charge sprites. The tilt also picks the frameMap column and drawCell index:
	 * level uses column 0 and index 2, full left column 1 and index 0, full right column 2 and
	 * index 4, partial left column 3 and index 1, partial right column 4 and index 3. For size 30
	 * the full limit is 300, so sway -300 is full left and -294 is partial.
	 */
	public static void drawIcon(Graphics g, Image img, int team, int x, int y, int width, int height, int size, int power, int sway) {
		int idx = Renderer.frameCount() % 9 / 3;
		if (sway == 0) {
			drawExhaust(g, x, y, width, height, frameMap[team][0], team);
			Renderer.drawCell(g, img, x, y, 3, 2, 0, width, height);
		}
		else if (sway <= -(9000 / size)) {
			drawExhaust(g, x, y, width, height, frameMap[team][1], team);
			idx += 6;
			Renderer.drawCell(g, img, x, y, 3, 0, 0, width, height);
		}
		else if (sway >= 9000 / size) {
			drawExhaust(g, x, y, width, height, frameMap[team][2], team);
			idx += 6;
			Renderer.drawCell(g, img, x, y, 3, 4, 0, width, height);
		}
		else if (sway < 0) {
			drawExhaust(g, x, y, width, height, frameMap[team][3], team);
			idx += 3;
			Renderer.drawCell(g, img, x, y, 3, 1, 0, width, height);
		}
		else if (sway > 0) {
			drawExhaust(g, x, y, width, height, frameMap[team][4], team);
			idx += 3;
			Renderer.drawCell(g, img, x, y, 3, 3, 0, width, height);
		}
		if (power == 1000) {
			Renderer.drawRegion(g, Renderer.chargeImage, x, y, spriteRects[idx][0], spriteRects[idx][1], spriteRects[idx][2], spriteRects[idx][3]);
		}
	}

	/**
	 * Skipped while invulnerable or jumping. The box test uses height for the vertical extent and
	 * width for the horizontal one, in pixels ×100. Any hitShape point inside the unit deals
	 * 10000 damage and destroys this actor.
	 */
	public void collideWith(Unit unit, int top, int bottom, int left, int right) {
		if (this.invulnerable || this.jumpTime > -1) {
			return;
		}
		// Quick box rejection comes first. With height 25 the half extent is 12 * 100 = 1200,
		// because integer division drops the half pixel.
		if (bottom < this.posY - this.height/2*100) {
			return;
		}
		if (left > this.posX + this.width/2*100) {
			return;
		}
		if (right < this.posX - this.width/2*100) {
			return;
		}
		if (top > this.posY + this.height/2*100) {
			return;
		}
		// Each hitShape point, scaled to hundredths, is tested against the unit only after the
		// boxes overlap; the first hit ends the check.
		for (int i = 0; i < hitShape.length; i++) {
			if (this.hitEnemy(this.posX + hitShape[i][0] * 100, this.posY + hitShape[i][1] * 100, unit, 10000)) {
				this.explode();
				return;
			}
		}
	}

	/**
	 * Only flying parts are checked, each first against the target box using its hitbox's extreme
	 * rows. A part that hits switches to state 3 at step 0, so it cannot hit again.
	 */
	public void hitParts(Unit unit, int top, int bottom, int left, int right) {
		for (int i = 0; i < this.partSpecs.length; i++) {
			for (int j = 0; j < this.partSpecs[i][3]; j++) {
				if (this.partStates[i][j][0] != 2) {
					continue;
				}
				int hitboxIndex = this.partSpecs[i][12];
				int x = this.partStates[i][j][1];
				int y = this.partStates[i][j][2];
				if (y + partHitBoxes[hitboxIndex][0][1] * 100 > bottom) {
					continue;
				}
				if (x + partHitBoxes[hitboxIndex][2][0] * 100 > right) {
					continue;
				}
				if (x + partHitBoxes[hitboxIndex][3][0] * 100 < left) {
					continue;
				}
				if (y + partHitBoxes[hitboxIndex][1][1] * 100 < top) {
					continue;
				}
				// The first hitbox point inside the target deals partSpecs[i][8] damage and turns
				// the part into an explosion. Scanning stops entirely once the target's health
				// drops to 0 or below, so a dead target takes no more hits.
				for (int k = 0; k < partHitBoxes[hitboxIndex].length; k++) {
					if (this.hitEnemy(x + partHitBoxes[hitboxIndex][k][0] * 100, y + partHitBoxes[hitboxIndex][k][1] * 100, unit, this.partSpecs[i][8])) {
						this.partStates[i][j][0] = 3;
						this.partStates[i][j][5] = 0;
						if (unit.health <= 0) {
							return;
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Draws the flames relative to the ship's top-left corner, x - width / 2 * 100. frameCount % 4
	 * / 2 gives a 0/1 phase that alternates every two frames. A team other than 0, 1 or 2 draws
	 * nothing.
	 */
	private static void drawExhaust(Graphics g, int x, int y, int width, int height, int frame, int team) {
		int[][] d = null;
		switch (team) {
			case 0:
				if (showOverlay) {
					d = overlayFrames0[Renderer.frameCount() % 4 / 2];
					for (int i = 0; i < d.length; i++) {
						Renderer.drawRegionOffset(g, Renderer.partImage, x - width / 2 * 100, y - height / 2 * 100, d[i][2], d[i][3], d[i][4], d[i][5], d[i][0], d[i][1]);
					}
					break;
				}
				// The row is 2*frame plus a 0/1 animation phase. frameMap gives up to 2 for ship type
				// 0 and up to 4 for the others, so exhaustFrames0 uses rows 0 to 5 and
				// exhaustFrames1/2 rows 0 to 9. exhaustFrames0 puts the source rect first, while the
				// other tables put the offset first, which is why the column order differs.
				d = exhaustFrames0[2 * frame + Renderer.frameCount() % 4 / 2];
				for (int i = 0; i < d.length; i++) {
					Renderer.drawRegionOffset(g, Renderer.partImage, x - width / 2 * 100, y - height / 2 * 100, d[i][0], d[i][1], d[i][2], d[i][3], d[i][4], d[i][5]);
				}
				break;
			case 1:
				if (showOverlay) {
					d = overlayFrames1[Renderer.frameCount() % 4 / 2];
					for (int i = 0; i < d.length; i++) {
						Renderer.drawRegionOffset(g, Renderer.partImage, x - width / 2 * 100, y - height / 2 * 100, d[i][2], d[i][3], d[i][4], d[i][5], d[i][0], d[i][1]);
					}
					break;
				}
				d = exhaustFrames1[2 * frame + Renderer.frameCount() % 4 / 2];
				for (int i = 0; i < d.length; i++) {
					Renderer.drawRegionOffset(g, Renderer.partImage, x - width / 2 * 100, y - height / 2 * 100, d[i][2], d[i][3], d[i][4], d[i][5], d[i][0], d[i][1]);
				}
				break;
			case 2:
				if (showOverlay) {
					d = overlayFrames2[Renderer.frameCount() % 4 / 2];
					for (int i = 0; i < d.length; i++) {
						Renderer.drawRegionOffset(g, Renderer.partImage, x - width / 2 * 100, y - height / 2 * 100, d[i][2], d[i][3], d[i][4], d[i][5], d[i][0], d[i][1]);
					}
					break;
				}
				d = exhaustFrames2[2 * frame + Renderer.frameCount() % 4 / 2];
				for (int i = 0; i < d.length; i++) {
					Renderer.drawRegionOffset(g, Renderer.partImage, x - width / 2 * 100, y - height / 2 * 100, d[i][2], d[i][3], d[i][4], d[i][5], d[i][0], d[i][1]);
				}
				break;
		}
	}

	/**
	 * Drops three level items (type 1). Their directions come from cyclicLookup of multiples of
	 * size, so they are the same each time for a given size; their speeds also use randomValue.
	 */
	private void explode() {
		// State 4 with explosionFrame 0 starts the six-stage sequence that tick and drawExplosion
		// step through.
		this.state = 4;
		this.power = 0;
		this.exploded = false;
		this.explosionFrame = 0;
		KeyUtils.vibrate2();
		for (int i = 0; i < 3; i++) {
			Renderer.spawnItem(this.posX, this.posY, 1, GeometryUtil.abs(Renderer.randomValue * GeometryUtil.cyclicLookup((i + 1) * this.size) % 5 + 10), GeometryUtil.cyclicLookup((i + 1) * this.size));
		}
	}

	/**
	 * Flying parts are drawn only when Renderer.isInView accepts them. Hit parts are drawn
	 * wherever they are, with their hit step as the phase.
	 */
	private void drawParts(Graphics graphics) {
		for (int i = 0; i < this.partSpecs.length; i++) {
			for (int j = 0; j < this.partSpecs[i][3]; j++) {
				if (this.partStates[i][j][0] == 2 && Renderer.isInView(this.partStates[i][j][1], this.partStates[i][j][2], 6, 18)) {
					this.drawBody(graphics, this.partStates[i][j][1], this.partStates[i][j][2], this.partSpecs[i][12]);
				}
				if (this.partStates[i][j][0] == 3) {
					this.drawPart(graphics, this.partStates[i][j][1], this.partStates[i][j][2], this.partStates[i][j][5]);
				}
			}
		}
	}

	/**
	 * During respawn or invulnerability the ship is hidden whenever frameCount % 8 / 4 is 0,
	 * giving four frames off and four on. The glow still draws on the hidden frames.
	 */
	private void drawShip(Graphics graphics) {
		this.drawGlow(graphics);
		if (this.state == 5 || this.invulnerable) {
			int phase = Renderer.frameCount() % 8 / 4;
			if (phase == 0) {
				return;
			}
		}
		drawIcon(graphics, this.getImage(), this.team, this.posX, this.posY, this.width, this.height, this.size, this.power, this.sway);
	}

	/**
	 * explosionFrame 0 to 5 selects the explosion frame. Any other value draws nothing.
	 */
	private void drawExplosion(Graphics graphics) {
		switch (this.explosionFrame) {
			case 0:
				Renderer.drawCell(graphics, this.getImage(), this.posX, this.posY, 3, 2, 0, this.width, this.height);
				graphics.setColor(249, 255, 251);
				Renderer.fillArc(graphics, this.posX, this.posY, 13, 13, 0, 360);
				graphics.setColor(255, 210, 0);
				Renderer.drawArc(graphics, this.posX, this.posY, 15, 15, 0, 360);
				break;
			case 1:
				graphics.setColor(249, 255, 251);
				Renderer.fillArc(graphics, this.posX, this.posY, 19, 19, 0, 360);
				graphics.setColor(255, 241, 173);
				Renderer.drawArc(graphics, this.posX, this.posY, 21, 21, 0, 360);
				graphics.setColor(255, 210, 0);
				Renderer.drawArc(graphics, this.posX, this.posY, 23, 23, 0, 360);
				Renderer.drawRegion(graphics, Renderer.bombImage, this.posX, this.posY, 22, 0, 41, 11);
				break;
			case 2:
				graphics.setColor(249, 255, 251);
				Renderer.fillArc(graphics, this.posX, this.posY, 25, 25, 0, 360);
				graphics.setColor(255, 241, 173);
				Renderer.drawArc(graphics, this.posX, this.posY, 27, 27, 0, 360);
				graphics.setColor(255, 210, 0);
				Renderer.drawArc(graphics, this.posX, this.posY, 29, 29, 0, 360);
				Renderer.drawArc(graphics, this.posX, this.posY, 31, 31, 0, 360);
				Renderer.drawArc(graphics, this.posX, this.posY, 33, 33, 0, 360);
				Renderer.drawRegion(graphics, Renderer.bombImage, this.posX, this.posY, 0, 10, 89, 15);
				break;
			case 3:
				graphics.setColor(255, 210, 0);
				Renderer.drawArc(graphics, this.posX, this.posY, 35, 35, 0, 360);
				Renderer.drawArc(graphics, this.posX, this.posY, 37, 37, 0, 360);
				Renderer.drawArc(graphics, this.posX, this.posY, 39, 39, 0, 360);
				Renderer.drawRegion(graphics, Renderer.bombImage, this.posX, this.posY, 0, 24, 89, 13);
				break;
			case 4:
				graphics.setColor(255, 210, 0);
				Renderer.drawArc(graphics, this.posX, this.posY, 35, 35, 0, 360);
				Renderer.drawArc(graphics, this.posX, this.posY, 37, 37, 0, 360);
				Renderer.drawArc(graphics, this.posX, this.posY, 39, 39, 0, 360);
				graphics.setColor(255, 136, 0);
				Renderer.drawArc(graphics, this.posX, this.posY, 41, 41, 0, 360);
				Renderer.drawArc(graphics, this.posX, this.posY, 43, 43, 0, 360);
				Renderer.drawRegion(graphics, Renderer.bombImage, this.posX, this.posY, 0, 37, 89, 3);
				break;
			case 5:
				graphics.setColor(255, 136, 0);
				Renderer.drawArc(graphics, this.posX, this.posY, 41, 41, 0, 360);
				Renderer.drawArc(graphics, this.posX, this.posY, 43, 43, 0, 360);
				graphics.setColor(206, 156, 0);
				// The last stage adds a horizontal line reaching 44 pixels either side of the
				// centre.
				Renderer.drawLine(graphics, this.posX - 44 * 100, this.posY, this.posX + 44 * 100, this.posY);
				break;
			default:
				break;
		}
	}

	/**
	 * Each flashTimer stage draws wider rings in colors row lastHit - 1. Stages 1 to 3 replace the
	 * table colour with fixed ones for types 1 and 2, so among types 1 to 3 only type 3 uses those
	 * table entries. Stage 4 draws three rings; stage 5 draws the same and falls into case 6, so
	 * flashTimer 5 draws five rings using rows 4 and 5.
	 */
	private void drawGlow(Graphics graphics) {
		if (this.flashTimer == -1) {
			return;
		}
		switch (this.flashTimer) {
			case 0:
				graphics.setColor(colors[lastHit - 1][0][0], colors[lastHit - 1][0][1], colors[lastHit - 1][0][2]);
				Renderer.drawArc(graphics, this.posX, this.posY, 17, 17, 0, 360);
				Renderer.drawArc(graphics, this.posX, this.posY, 19, 19, 0, 360);
				break;
			case 1:
				graphics.setColor(colors[lastHit - 1][1][0], colors[lastHit - 1][1][1], colors[lastHit - 1][1][2]);
				if (lastHit == 1) {
					graphics.setColor(242, 252, 93);
				}
				else if (lastHit == 2) {
					graphics.setColor(176, 255, 250);
				}
				Renderer.drawArc(graphics, this.posX, this.posY, 21, 21, 0, 360);
				Renderer.drawArc(graphics, this.posX, this.posY, 23, 23, 0, 360);
				break;
			case 2:
				graphics.setColor(colors[lastHit - 1][2][0], colors[lastHit - 1][2][1], colors[lastHit - 1][2][2]);
				if (lastHit == 1) {
					graphics.setColor(223, 247, 40);
				}
				else if (lastHit == 2) {
					graphics.setColor(122, 255, 246);
				}
				Renderer.drawArc(graphics, this.posX, this.posY, 27, 27, 0, 360);
				Renderer.drawArc(graphics, this.posX, this.posY, 29, 29, 0, 360);
				break;
			case 3:
				graphics.setColor(colors[lastHit - 1][3][0], colors[lastHit - 1][3][1], colors[lastHit - 1][3][2]);
				if (lastHit == 1) {
					graphics.setColor(196, 240, 19);
				}
				else if (lastHit == 2) {
					graphics.setColor(10, 255, 241);
				}
				Renderer.drawArc(graphics, this.posX, this.posY, 31, 31, 0, 360);
				Renderer.drawArc(graphics, this.posX, this.posY, 33, 33, 0, 360);
				break;
			case 4:
			case 5:
				graphics.setColor(colors[lastHit - 1][4][0], colors[lastHit - 1][4][1], colors[lastHit - 1][4][2]);
				Renderer.drawArc(graphics, this.posX, this.posY, 35, 35, 0, 360);
				Renderer.drawArc(graphics, this.posX, this.posY, 37, 37, 0, 360);
				Renderer.drawArc(graphics, this.posX, this.posY, 39, 39, 0, 360);
				if (this.flashTimer == 4) {
					break;
				}
			case 6:
				graphics.setColor(colors[lastHit - 1][5][0], colors[lastHit - 1][5][1], colors[lastHit - 1][5][2]);
				Renderer.drawArc(graphics, this.posX, this.posY, 41, 41, 0, 360);
				Renderer.drawArc(graphics, this.posX, this.posY, 43, 43, 0, 360);
				break;
		}
	}

	/**
	 * Called once per respawn from state 5. It resets the loadout to level 1, three bombs, no
	 * power and no specials, and centres the ship horizontally in the view.
	 */
	private void init() {
		this.lives--;
		this.posX = Renderer.cameraX() + Settings.screenWidth / 2 * 100;
		// Starts height pixels below the bottom edge of the camera view.
		this.posY = Renderer.cameraY() + (Settings.screenHeight + this.height) * 100;
		this.sway = 0;
		this.charging = false;
		this.level = 1;
		this.power = 0;
		this.specials = 0;
		this.counter = 0;
		this.bombs = 3;
	}

	/**
	 * Marks every slot free and rewinds every fire pattern, so parts still in flight vanish.
	 */
	private void resetParts() {
		for (int i = 0; i < this.partSpecs.length; i++) {
			this.frameCounters[i] = 0;
			for (int j = 0; j < this.partSpecs[i][3]; j++) {
				this.partStates[i][j][0] = 1;
			}
		}
	}

	/**
	 * Fires only in game state 2 outside a jump. For each kind listed for the current level, on
	 * frames that are multiples of its period, only the first free slot is considered. Bit 30 -
	 * counter of the pattern decides whether it launches at the ship plus the spawn offset. The
	 * counter advances either way and wraps at the pattern length: with length 3 and bits 30 and
	 * 28 set, the kind fires, skips, fires, then repeats. With no free slot the counter stays put.
	 */
	private void fireParts() {
		if (this.jumpTime > -1 || Renderer.gameState != 2) {
			return;
		}
		for (int i = 0; i < this.sequences[this.level].length; i++) {
			int seq = this.sequences[this.level][i];
			if (Renderer.frameCount() % this.partSpecs[seq][2] != 0) {
				continue;
			}
			for (int j = 0; j < this.partSpecs[seq][3]; j++) {
				if (this.partStates[seq][j][0] != 1) {
					continue;
				}
				if ((this.partSpecs[seq][7] >> 30 - this.frameCounters[seq] & 1) != 0) {
					this.partStates[seq][j][0] = 2;
					this.partStates[seq][j][1] = this.posX + this.partSpecs[seq][0];
					this.partStates[seq][j][2] = this.posY + this.partSpecs[seq][1];
				}
				this.frameCounters[seq] = (this.frameCounters[seq] + 1) % this.partSpecs[seq][6];
				break;
			}
		}
		// Runs on every call that passes the guard, whether or not anything launched.
		this.onAnimationEnd();
	}

	/**
	 * Flying parts step by [4] and by [5] - 100 each frame, so with [5] at -500 a part rises 600,
	 * six pixels. A slot is freed once y plus half of [10] pixels is above the camera top. A hit
	 * part stays in state 3 for two updates, at step 0 then 1, and is then freed.
	 */
	private void movePieces() {
		for (int i = 0; i < this.partSpecs.length; i++) {
			for (int j = 0; j < this.partSpecs[i][3]; j++) {
				if (this.partStates[i][j][0] == 2) {
					this.partStates[i][j][1] = this.partStates[i][j][1] + this.partSpecs[i][4];
					this.partStates[i][j][2] = this.partStates[i][j][2] + (this.partSpecs[i][5] - 100);
					if (this.partStates[i][j][2] + this.partSpecs[i][10] / 2 * 100 >= Renderer.cameraY()) {
						continue;
					}
					this.partStates[i][j][0] = 1;
				}
				if (this.partStates[i][j][0] == 3) {
					++this.partStates[i][j][5];
					if (this.partStates[i][j][5] >= 2) {
						this.partStates[i][j][0] = 1;
					}
				}
			}
		}
	}

	/**
	 * The flash lasts seven ticks after being set to 0.
	 */
	private void tick() {
		if (this.flashTimer != -1) {
			this.flashTimer++;
			if (this.flashTimer == 7) {
				this.flashTimer = -1;
				this.lastHit = 0;
			}
		}
		if (this.invulnTimer > -1) {
			this.invulnTimer--;
			if (this.invulnTimer < 0) {
				this.invulnerable = false;
			}
		}
		// Steering runs only in alive states and moves toward a held direction only in game state
		// 2; otherwise sway returns to 0 by 6 per tick. Sway always moves in steps of 6 from 0, so
		// it reaches 0 exactly. The limit check allows one overshoot: for size 40 the limit is
		// 225, and sway goes from 222 to 228.
		if (this.state == 1 || this.state == 2 || this.state == 3) {
			if (GameInput.leftHeld && Renderer.gameState == 2) {
				if (this.sway > -(9000 / this.size)) {
					this.sway -= 6;
				}
			}
			else if (GameInput.rightHeld && Renderer.gameState == 2) {
				if (this.sway < 9000 / this.size) {
					this.sway += 6;
				}
			}
			else if (this.sway > 0) {
				this.sway -= 6;
			}
			else if (this.sway < 0) {
				this.sway += 6;
			}
		}
		switch (this.state) {
			// Power drains at earlyDecay on level 2, lateDecay on level 3 and baseDecay otherwise;
			// falling below 0 starts the cooldown.
			case 2:
				if (this.level == 2) {
					this.power -= this.earlyDecay;
				}
				else if (this.level == 3) {
					this.power -= this.lateDecay;
				} else {
					this.power -= this.baseDecay;
				}
				if (this.power < 0) {
					this.power = 0;
					this.exploded = false;
					this.state = 3;
					this.counter = 0;
				}
				break;
			case 3:
				// With idleLimit 20 the counter reaches 21 on the 21st tick, and the actor returns
				// to state 1.
				this.counter++;
				if (this.counter <= this.idleLimit) break;
				this.state = 1;
				break;
			case 1:
				// Charging builds power only from level 2. Otherwise power drains and parts fire,
				// so charging and firing never happen on the same tick.
				if (this.charging && this.level >= 2) {
					this.power += this.gain;
					if (this.power > 1000) {
						this.power = 1000;
					}
				} else {
					this.power -= this.drain;
					if (this.power < 0) {
						this.power = 0;
					}
					this.fireParts();
				}
				break;
			case 4:
				// The explosion advances one explosionFrame step every third frame. After step 5
				// the actor respawns if lives remain, or goes to state 6.
				if (Renderer.frameCount() % 3 != 0) {
					return;
				}
				++this.explosionFrame;
				if (this.explosionFrame <= 5) {
					return;
				}
				if (this.lives > 0) {
					this.state = 5;
					this.posY = Renderer.cameraY() + (Settings.screenHeight + this.height) * 100;
				}
				else {
					this.state = 6;
				}
				break;
			case 5:
				// Rises one pixel per tick from below the view. If the camera stays put, height 26
				// takes 53 ticks before posY + height * 100 is above the view bottom. The actor
				// then becomes controllable, with 50 ticks of invulnerability and cleared key
				// states.
				if (this.needsInit) {
					this.init();
					this.needsInit = false;
				}
				this.posY -= 100;
				if (this.posY + this.height * 100 >= Renderer.cameraY() + Settings.screenHeight * 100) return;
				this.state = 1;
				this.needsInit = true;
				this.invulnerable = true;
				this.invulnTimer = 50;
				GameInput.clearKeyStates();
		}
	}

	/**
	 * Caps level at 4, the highest row fireParts reads from sequences.
	 */
	public final void advanceLevel() {
		if (this.level == 4) {
			return;
		}
		++this.level;
	}

	public int getPower() {
		return this.power;
	}

	public int getWidth() {
		return this.width;
	}

	public int getDrawSize() {
		return this.drawSize;
	}

	public int getHitSize() {
		return this.hitSize;
	}

	public int getHeight() {
		return this.height;
	}

	/**
	 * State 5 is drawn but does not count as alive.
	 */
	public boolean isAlive() {
		return this.state == 1 || this.state == 2 || this.state == 3;
	}

	/**
	 * A point inside pickShape destroys the actor unless it is invulnerable; unlike collideWith, a
	 * running jump does not shield it.
	 */
	public boolean touches(int x, int y) {
		if (GeometryUtil.pointInPolygon(x, y, this.posX, this.posY, pickShape)) {
			if (this.invulnerable) return false;
			this.explode();
			return true;
		}
		return false;
	}

	/**
	 * Any point inside pickShape is consumed and starts the flash. Type 1 raises the level, type 2
	 * adds a bomb and type 3 adds a special, and those three also spawn the pickup effect. Any
	 * other type only sets the flash, with lastHit equal to the type.
	 */
	public boolean applyTouch(int x, int y, int type) {
		if (GeometryUtil.pointInPolygon(x, y, this.posX, this.posY, pickShape)) {
			if (type == 1) {
				this.advanceLevel();
				Renderer.spawnPickupEffect(x, y, 2000);
				this.flashTimer = 0;
				this.lastHit = type;
				return true;
			}
			if (type == 2) {
				this.bombs++;
				Renderer.spawnPickupEffect(x, y, 2000);
				this.flashTimer = 0;
				this.lastHit = type;
				return true;
			}
			if (type == 3) {
				this.specials++;
				Renderer.spawnPickupEffect(x, y, 2000);
			}
			this.flashTimer = 0;
			this.lastHit = type;
			return true;
		}
		return false;
	}

	/**
	 * Holding up or down together with left or right during game state 2 scales both sizes by
	 * 100/141, so size 40 gives 28; any other input restores them to size.
	 */
	public void updateSize() {
		if ((GameInput.upHeld && (GameInput.leftHeld || GameInput.rightHeld)) || (GameInput.downHeld && (GameInput.leftHeld || GameInput.rightHeld))) {
			if (Renderer.gameState == 2) {
				this.drawSize = this.size * 100 / 141;
				this.hitSize = this.size * 100 / 141;
			}
			else {
				this.drawSize = this.size;
				this.hitSize = this.size;
			}
		}
		else {
			this.drawSize = this.size;
			this.hitSize = this.size;
		}
	}

	/**
	 * Allowed only in states 1 and 2, with a bomb left and no jump running. It spends one bomb and
	 * sets jumpTime to 0 for update() to act on.
	 */
	public void startJump() {
		if ((this.state != 1 && this.state != 2) || this.bombs <= 0 || this.jumpTime != -1) return;
		this.bombs--;
		this.jumpTime = 0;
	}
}
