package com.calvora.sprite;

import com.calvora.UltraPhoenix;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base class for on-screen game entities. Subclasses implement specific
 * behaviors by overriding {@link #drawFrame} and {@link #onTick}.
 */
public abstract class Unit {

	public int posX;
	public int posY;
	public int speed;
	public int kind;
	public int state;
	public int scoreValue; // score added once the unit starts breaking up
	public int massY;
	public int massX;
	public int maxHealth; // starting value of health
	public int health; // remaining value; at zero the unit breaks up

	public static int instanceCount = 0;
	public static boolean countingEnabled;

	protected int angle;
	protected int pose; // current animation/pose index
	protected int tick; // tick counter within current pose
	protected int totalFrames;
	protected int step;
	protected int exitFrame; // step at which the unit leaves play
	protected int fadeTimer; // flash timer
	protected int animRate; // blink period
	protected int layer;
	protected int power; // motion magnitude

	protected boolean pushable;

	protected int[][] hitboxes; // collision boxes
	protected int[][][] animFrames; // particle emitter configurations
	protected int[][][] partFrames; // explosion piece frames

	public int instanceId;

	private boolean flashing;
	private int friction;
	private int[] emitterProgress; // per-emitter progress, -1 when idle
	private int[] emitterAngles; // per-emitter aim angle
	private int pushX;
	private int pushY;

	public Unit(int kind, int speed, int scoreValue, int posX, int posY, int angle, int power, int massY, int massX,
			int friction, int exitFrame, int totalFrames, int maxHealth, int[][] hitboxes, int[][][] animFrames,
			int[][][] partFrames, boolean flashing, boolean pushable) {

		dropItemType = 0;
		step = 0;
		this.fadeTimer = 0;
		animRate = 3;
		this.pushX = 0;
		this.pushY = 0;

		this.kind = kind;
		this.speed = speed;
		this.scoreValue = scoreValue;
		this.posX = posX;
		this.posY = posY;
		this.angle = angle;
		this.power = power;
		this.massY = massY;
		this.massX = massX;
		this.friction = friction;
		this.exitFrame = exitFrame;
		this.totalFrames = totalFrames;
		this.maxHealth = maxHealth;
		this.health = this.maxHealth;

		this.hitboxes = hitboxes;
		this.animFrames = animFrames;
		this.partFrames = partFrames;
		this.flashing = flashing;
		this.pushable = pushable;

		// Ids are taken from a static counter that is shared by every Unit and never reset here.
		this.instanceId = instanceCount++;
		this.state = 1;

		// Emitter arrays exist only when configs are given. tryAcquire and resetCooldowns need
		// them to be non-null.
		if (this.animFrames != null) {
			emitterAngles = new int[this.animFrames.length];
			emitterProgress = new int[this.animFrames.length];
			// All emitters start idle. -1 is the idle marker checked by tryAcquire and
			// updateEmitters.
			for (int n = 0; n < this.animFrames.length; n++)
				emitterProgress[n] = -1;
		}
	}

	public final void startFlash() {
		// A flash that is already running is not restarted.
		if (this.fadeTimer == 0)
			this.fadeTimer = 5;
	}

	/** Draws the entity according to its current state. */
	public final void draw(Graphics g) {
		if (state == 1 || state == 2 || state == 5) {
			drawFrame(g);
			return;
		}
		if (state == 3) {
			if (step < totalFrames) {
				drawFrame(g);
			} else if (kind == 1 || kind == 2 || kind == 3) {
				com.calvora.ui.Renderer.drawRegion(g, com.calvora.ui.Renderer.effectSheet, posX, posY, 0, 100, 25, 24);
			} else if (kind == 25) {
				com.calvora.ui.Renderer.drawCell(g, com.calvora.ui.Renderer.effectSheet, posX, posY, 3, 0, 3, massY,
						massX);
			}
			if (state == 3) {
				drawParts(g, posX, posY);
			}
		}
	}

	protected final void setPose(int pose) {
		this.pose = pose;
		// -1 makes the first tick after a pose change read as 0, because update() increments tick
		// before calling onTick.
		this.tick = -1;
	}

	/** Draw the explosion pieces owned by this entity. */
	protected void drawParts(Graphics g, int x, int y) {
		// Each entry i of partFrames starts at step i and is drawn for up to 28 steps afterward.
		// Its animation frame advances once every 3 steps, so frame = (step - i) / 3.
		int first = this.step - 28;

		for (int i = first; i <= this.step; ++i) {
			if (i > -1 && i < partFrames.length) {

				int frame = (step - i) / 3;
				for (int k = 0; k < partFrames[i].length; ++k) {

					int[] rect = null;

					// A piece stops drawing once its frame runs past the end of its table. Field 4
					// chooses the table.
					if (partFrames[i][k][4] == 0 && frame < SHRINKING_EXPLOSION_FRAMES.length)
						rect = SHRINKING_EXPLOSION_FRAMES[frame];
					if (partFrames[i][k][4] == 1 && frame < SMALL_EXPLOSION_FRAMES.length)
						rect = SMALL_EXPLOSION_FRAMES[frame];
					if (partFrames[i][k][4] == 2 && frame < LARGE_EXPLOSION_FRAMES.length)
						rect = LARGE_EXPLOSION_FRAMES[frame];

					if (rect != null) {

						// Piece offsets are stored divided by 100, and speed is scaled through a
						// 10000-based trig table. A piece drifts outward along its angle as the
						// frame grows.
						int dx = x
								+ partFrames[i][k][0]
										* 100
								+ (frame * partFrames[i][k][3] * com.calvora.utility.GeometryUtil
										.cosine(partFrames[i][k][2]) / 10000);
						int dy = y
								+ partFrames[i][k][1]
										* 100
								+ (frame * partFrames[i][k][3] * com.calvora.utility.GeometryUtil
										.sine(partFrames[i][k][2]) / 10000);

						if (com.calvora.ui.Renderer.isInView(dx, dy,
								rect[2], rect[3]))

							com.calvora.ui.Renderer.drawRegion(g,
									com.calvora.ui.Renderer.explosionSheet, dx, dy,
									rect[0], rect[1], rect[2], rect[3]);
					}
				}
			}
		}
	}

	/** Starts the given emitter if it is idle. */
	protected boolean tryAcquire(int i) {
		if (emitterProgress[i] != -1) {
			return false;
		}
		emitterProgress[i] = 0;
		emitterAngles[i] = 0;
		return true;
	}

	/** Advances all active emitters and spawns their particles. */
	private void updateEmitters(int x, int y, int fixedAngle, int[] progress, int[] aimAngles, int[][][] config) {
		if (config == null)
			return;

		int offX = 0;
		int offY = 0;

		for (int i = 0; i < config.length; ++i) {

			if (progress[i] <= -1) {
				continue;
			}
			progress[i]++;

			// Field 6 is the firing interval in ticks. Field 7 is the number of bursts, and the
			// emitter returns to idle after field 7 * field 6 ticks.
			if (progress[i] % config[i][0][6] != 0)
				continue;

			if (config[i][0][8] == 1) {

				// Aimed emitters lock onto the player bearing at their first burst. A counter of 0
				// means no bearing has been taken yet, so a real bearing of 0 is taken again on
				// the next burst.
				if (fixedAngle != 0)
					aimAngles[i] = fixedAngle;
				else if (aimAngles[i] == 0)
					aimAngles[i] = com.calvora.utility.GeometryUtil.bearing(
							x + config[i][0][0],
							y + config[i][0][1],
							com.calvora.ui.Renderer.player().posX,
							com.calvora.ui.Renderer.player().posY);
			} else {
				aimAngles[i] = 0;
			}

			// The particle offset is read only when the config has 11 fields. Otherwise there is none.
			if (config[i][0].length == 11) {
				offX = config[i][0][9];
				offY = config[i][0][10];
			} else {
				offX = 0;
				offY = 0;
			}

			for (int j = 0; j < config[i][1].length; ++j) {
				addParticle(x + config[i][0][0], y
						+ config[i][0][1], aimAngles[i]
						+ config[i][1][j]
						+ ((progress[i] / config[i][0][6]) * config[i][0][2]),
						config[i][0][3], config[i][0][4], config[i][0][5],
						offX, offY);
			}

			if (progress[i] >= (config[i][0][7] * config[i][0][6])) {
				progress[i] = -1;
			}
		}
	}

	protected int bearingToPlayerFrom(int x, int y) {
		return com.calvora.utility.GeometryUtil.bearing(x + posX, y + posY,
				com.calvora.ui.Renderer.player().posX, com.calvora.ui.Renderer.player().posY);
	}

	protected int bearingToPlayer() {
		return com.calvora.utility.GeometryUtil.bearing(posX, posY,
				com.calvora.ui.Renderer.player().posX, com.calvora.ui.Renderer.player().posY);
	}

	/**
	 * Add a particle at the given position with the given velocity.
	 */
	protected static void addParticle(int x, int y, int angle, int speed, int type, int strength) {
		com.calvora.ui.Renderer.spawnParticle(x, y, speed * com.calvora.utility.GeometryUtil.cosine(angle) / 10000,
				speed * com.calvora.utility.GeometryUtil.sine(angle) / 10000, type, strength, 0, 0);
	}

	/**
	 * Add a particle whose velocity is shifted by offX, offY.
	 */
	protected static void addParticle(int x, int y, int angle, int speed, int type, int strength, int offX,
			int offY) {
		com.calvora.ui.Renderer.spawnParticle(x, y, speed * com.calvora.utility.GeometryUtil.cosine(angle) / 10000,
				speed * com.calvora.utility.GeometryUtil.sine(angle) / 10000, type, strength, offX, offY);
	}

	/** Stops all emitters. */
	protected void resetCooldowns() {
		for (int i = 0; i < animFrames.length; ++i) {
			emitterProgress[i] = -1;
		}
	}

	/** Draw a single frame of this entity. */
	public abstract void drawFrame(Graphics g);

	/** Called every game tick to update entity state. */
	public abstract void onTick();

	/** Apply a world-space impulse to the entity. */
	public void applyPush(int dx, int dy) {
		if (pushable) {
			pushX += dx;
			pushY += dy;
		}
	}

	public int[][] getHitboxes() {
		return hitboxes;
	}

	public boolean isActive() {

		if (kind == 29 || kind == 30
				|| kind == 31 || kind == 32)
			return false;
		return true;
	}

	public void drawSprite(Graphics g, Image image) {
		if (this.flashing) {

			switch (state) {
			case 1:
				com.calvora.ui.Renderer.drawCell(g, image, posX, posY, 3, 0, fadeTimer / 3, massY, massX);
				break;

			case 2:
			case 3:

				// Alternates every animRate frames between the flash frame and frame 2, so a
				// smaller animRate blinks faster.
				if (com.calvora.ui.Renderer.frameCount() % (animRate * 2) / animRate == 0) {
					com.calvora.ui.Renderer.drawCell(g, image, posX, posY, 3, 0, fadeTimer / 3, massY, massX);
				} else {
					com.calvora.ui.Renderer.drawCell(g, image, posX, posY, 3, 0, 2, massY, massX);
				}
				break;
			}
		} else {
			com.calvora.ui.Renderer.drawImage(g, image, posX, posY, 3);
		}
	}

	public final void update() {

		// shared by both axes; each pass starts from zero
		int totalForce = 0;

		if (this.pushX != 0) {

			// Base motion counts toward the push only while the flash timer is running in states 1
			// and 2. Otherwise totalForce stays 0, so the push is applied on its own.
			if ((state == 1 || state == 2) && this.fadeTimer > 0) {
				totalForce = (power * com.calvora.utility.GeometryUtil.cosine(angle))
						/ 10000;
			}

			// Horizontal pass: the current velocity is turned into energy 0.5 * v * v * massX *
			// friction, the push is added, and the square root below turns it back into a
			// velocity. With v = 3, massX = 2, friction = 1 and pushX = 7, the total is 7 + 9 =
			// 16, and isqrt(2 * 16 / 2 / 1) = 4.
			totalForce = this.pushX + (totalForce * totalForce * massX * friction) / 2;

			if (totalForce > 0) {
				totalForce = com.calvora.utility.GeometryUtil.isqrt(2 * totalForce / massX
						/ friction);
			} else if (totalForce < 0) {
				// The sign is taken off before isqrt and put back after, so a net negative energy
				// gives an equal backward velocity.
				totalForce = -com.calvora.utility.GeometryUtil.isqrt(-2 * totalForce / massX / friction);
			} else {
				totalForce = 0;
			}

			posX += totalForce;
		} else {
			posX += (power * com.calvora.utility.GeometryUtil.cosine(angle))
					/ 10000;
		}

		if (this.pushY != 0) {

			// As in the horizontal pass, base motion counts only while the flash timer runs.
			totalForce = 0;
			if ((state == 1 || state == 2) && this.fadeTimer > 0) {
				totalForce = (power * com.calvora.utility.GeometryUtil.sine(angle))
						/ 10000;
			}

			totalForce = this.pushY + (totalForce * totalForce * massY * friction) / 2;

			if (totalForce > 0) {
				totalForce = com.calvora.utility.GeometryUtil.isqrt(2 * totalForce / massY
						/ friction);
			} else if (totalForce < 0) {
				totalForce = -com.calvora.utility.GeometryUtil.isqrt(-2 * totalForce / massY / friction);
			} else {
				totalForce = 0;
			}

			posY += totalForce;
		} else {
			posY += (power * com.calvora.utility.GeometryUtil.sine(angle))
					/ 10000;
		}

		// A constant upward drift of 100 per tick is applied to pushable units and to kinds 26 to
		// 28, on top of any motion.
		if (pushable || kind == 26
				|| kind == 27 || kind == 28)
			posY -= 100;

		if (this.fadeTimer > 0)
			--fadeTimer;

		if (state == 1 || state == 2) {
			tick++;
			onTick();
			// Pushes are cleared only in states 1 and 2. In later states any accumulated push
			// keeps applying on every tick.
			this.pushX = 0;
			this.pushY = 0;
		}

		// Emitters run only while the unit is alive and no breakup step has started. The layer
		// value acts as a fixed aim angle when it is not zero.
		if ((state == 1 || state == 2) && step == 0) {
			updateEmitters(posX, posY, layer, emitterProgress, emitterAngles, animFrames);
		}
		switch (state) {
			case 1: // Active → Blinking when health drops below a third
				if (health < maxHealth / 3) {
					state = 2;
					animRate = 3;
				}
				break;

			case 2: // Blinking → breaking up at zero, faster blinking when low
				if (health <= 0) {
					state = 3;
					break;
				}

				// Faster blinking starts below one sixth of the maxHealth.
				if (health < maxHealth / 6) {
					animRate = 2;
				}
				break;

			case 3: // Breaking up → step-based explosion until the exit step
				if (step == 0) {
					// Score is added once, on the first breakup tick, before step moves past 0.
					com.calvora.GameEvents.score = com.calvora.GameEvents.score + this.scoreValue;
				}

				step++;
				if (kind == 26
						|| kind == 27 || kind == 28) {
					// Kinds 26 to 28 slow down by 3 per breakup tick but never reach 0 or below.
					// For example, a power of 3 stays at 3.
					if (power > 0) {
						if (power - 3 > 0) {
							power -= 3;
						}
					}
				}
				// The follow-up effect fires once, on the tick where the step reaches totalFrames,
				// and only if an effect id was set.
				if (step == this.totalFrames && dropItemType != 0) {
			        com.calvora.ui.Renderer.spawnItem(this.posX, this.posY, this.dropItemType, com.calvora.utility.GeometryUtil.abs((com.calvora.ui.Renderer.randomValue
			                * com.calvora.utility.GeometryUtil.cyclicLookup(this.power) % 5) + 10), com.calvora.utility.GeometryUtil.cyclicLookup(this.power));
			    }
				// Kinds 1, 2, 3 and 25 go to state 5, which keeps being drawn and stops moving.
				// All other kinds go to state 4, which draw() skips.
				if (step == this.exitFrame) {
					if (kind != 1
							&& kind != 2 && kind != 3
							&& kind != 25) {
						state = 4;
					} else {
						state = 5;
					}

					if (kind == 26
							|| kind == 27 || kind == 28) {
						UltraPhoenix.stageOver = true;
					}
				}
				break;

			case 5:
				power = 0;
				break;

			default:
		}

	}
	public int dropItemType;

	/** Explosion frame rectangles (x, y, width, height) for piece type 2. */
	private static final int[][] LARGE_EXPLOSION_FRAMES = { { 196, 55, 26, 25 }, { 0, 68, 36, 36 }, { 36, 66, 40, 38 }, { 76, 69, 38, 38 }, { 114, 68, 37, 37 }, { 150, 64, 37, 36 }, { 187, 80, 35, 33 } };

	/** Explosion frame rectangles (x, y, width, height) for piece type 1. */
	private static final int[][] SMALL_EXPLOSION_FRAMES = { { 0, 0, 29, 30 }, { 29, 0, 38, 34 }, { 67, 0, 39, 35 }, { 105, 0, 36, 37 }, { 141, 0, 31, 35 }, { 172, 0, 28, 31 } };

	/** Explosion frame rectangles (x, y, width, height) for piece type 0. */
	private static final int[][] SHRINKING_EXPLOSION_FRAMES = { { 0, 34, 38, 34 }, { 38, 34, 33, 32 }, { 71, 36, 31, 33 }, { 102, 37, 29, 31 }, { 131, 35, 27, 30 }, { 158, 35, 26, 28 }, { 184, 31, 23, 24 }, { 200, 0, 21, 18 } };

	/** Alternative explosion frame rectangles (6). */
	private static final int[][] ALT_EXPLOSION_FRAMES = { { 133, 49, 26, 25 }, { 0, 0, 36, 36 }, { 0, 37, 40, 38 }, { 40, 36, 38, 38 }, { 105, 0, 31, 35 }, { 136, 0, 29, 31 } };

	/** Explosion frame rectangles with each frame doubled (8). */
	private static final int[][] SLOW_LARGE_EXPLOSION_FRAMES = { { 78, 44, 29, 30 }, { 78, 44, 29, 30 }, { 36, 0, 38, 36 }, { 36, 0, 38, 36 }, { 105, 0, 31, 35 }, { 105, 0, 31, 35 }, { 136, 0, 29, 31 }, { 136, 0, 29, 31 } };

	/** Explosion frame rectangles with each frame doubled (6). */
	private static final int[][] SLOW_SMALL_EXPLOSION_FRAMES = { { 74, 0, 31, 33 }, { 74, 0, 31, 33 }, { 107, 46, 26, 28 }, { 107, 46, 26, 28 }, { 135, 31, 21, 18 }, { 135, 31, 21, 18 } };

}
