/*
 * Launches shots from up to four emitter points around the actor's position into four 24-slot ring
 * buffers, moves them upward each update, tests them point by point against a target unit and
 * draws them. A separate timed sequence, counted by jumpTime, flashes the screen white, shakes a
 * tiled backdrop, damages on-screen units and starts expanding rings at five fixed screen points.
 * updateEffects, spawnBullet and drawFrame share the slots together with cursor, visibleSlot and
 * slotCursor, while onJumpStep and drawEffects share callbackField and jumpTime. Slots start in
 * state 0 and can launch only after initState has marked them free, and updateEffects, when it
 * reaches its end, stores the owner position so the next call can carry flying shots along with
 * the owner's movement.
 */
package com.calvora.actor;

import com.calvora.ui.Renderer;
import com.calvora.ui.Settings;
import com.calvora.sprite.Unit;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScene extends Actor {
  private static final int[][] frameData;
  private static final int[][] groups;
  private static final int[][][] offsets;

  private static final int[][] styles;
  private static final int[][] mapping;
  private static final int[][][] styleOffsets;

  private static final int[][][] fadeMatrix;
  /**
   * Third argument to hitEnemy, picked by the level stored in a slot at launch: level 2 gives
   * index 0 (160), level 3 gives 220 and level 4 gives 170.
   */
  private static final int[] geometry;
  // per emitter: x/y offset from the owner, [5] vertical step, [10] height, [11] push factor
  private static final int[][] timingTable;
  /**
   * Fifteen x/y offsets in pixels, multiplied by 100 when added to a slot position; spawnBullet
   * tests each resulting point, and rows 0 to 3 also bound the coarse box.
   */
  private static final int[][] valueGrid;

  static {
    {
      frameData = new int[][]{
          {0, -1404, 2, 8, 0, -1000, 2, 1602256768, 90, 5, 13, 1, 0},
          {-607, -573, 2, 8, 0, -1000, 2, 1602256768, 90, 5, 13, 1, 0},
          {708, -573, 2, 8, 0, -1000, 2, 1602256768, 90, 5, 13, 1, 0},
          {-607, -573, 2, 8, -202, -1000, 2, 1602256768, 90, 5, 13, 1, 1},
          {708, -573, 2, 8, 202, -1000, 2, 1602256768, 90, 5, 13, 1, 2},
          {-607, -573, 2, 8, -404, -1000, 2, 1602256768, 90, 5, 13, 1, 1},
          {708, -573, 2, 8, 404, -1000, 2, 1602256768, 90, 5, 13, 1, 2},
      };

      groups = new int[][]{
          {0},
          {1, 2},
          {0, 3, 4},
          {1, 2, 3, 4},
          {1, 2, 3, 4, 5, 6},
      };

      offsets = new int[][][]{
          {
              {0, -6}, {2, 5}, {-2, -1}, {2, -1},
              {-2, 3}, {0, 1}, {-1, -2}, {1, 3}
          },
          {
              {-2, -6}, {2, 6}, {-2, -1}, {1, -1},
              {-1, 3}, {-1, -3}, {0, 2}
          },
          {
              {2, -6}, {-2, 6}, {-1, -1}, {2, -1},
              {1, 3}, {1, -2}, {0, 2}
          },
      };

      styles = new int[][]{
          {0, -1404, 3, 8, 0, -1202, 5, 2038464384, 90, 5, 13, 1, 0},
          {-607, -573, 3, 8, -202, -1202, 5, 2038464384, 90, 5, 13, 1, 1},
          {708, -573, 3, 8, 202, -1202, 5, 2038464384, 90, 5, 13, 1, 2},
          {0, -573, 3, 8, 0, -1202, 5, 2038464384, 180, 5, 13, 1, 3},
          {-607, -573, 3, 8, -304, -888, 5, 2038464384, 180, 5, 13, 1, 4},
          {708, -573, 3, 8, 304, -888, 5, 2038464384, 180, 5, 13, 1, 5},
      };

      mapping = new int[][]{{3}, {3}, {0, 1, 2}, {1, 2, 3}, {3, 4, 5}};

      styleOffsets = new int[][][]{
          {{0, -6}, {0, 6}, {-2, -1}, {2, -1}},
          {{-1, -6}, {-1, 6}, {-2, 0}, {2, 6}, {1, -1}},
          {{1, -6}, {1, 6}, {-2, 3}, {2, -1}, {-1, -1}},
          {{0, -6}, {0, 6}, {-9, -1}, {9, -1}, {-5, -4}, {6, -4}, {-8, 5}},
          {{-12, -11}, {10, 11}, {-13, -4}, {13, 8}, {-7, -7}, {-2, 0}, {5, 7}},
          {{12, -11}, {-10, 11}, {-13, 7}, {13, -2}, {8, -5}, {0, 1}, {-7, 6}},
      };

      timingTable = new int[][]{
          {-900, -2600, 1, 24, 0, -1800, 0, 0, 24 * 5, 14, 18, 5000, 0},
          {900, -2600, 1, 24, 0, -1800, 0, 0, 24 * 5, 14, 18, 5000, 0},
          {-2500, -1600, 1, 24, 0, -1800, 0, 0, 24 * 5, 14, 18, 5000, 0},
          {2500, -1600, 1, 24, 0, -1800, 0, 0, 24 * 5, 14, 18, 5000, 0},
      };

      // flash rings per phase: type (0 filled, 1 outline), r, g, b, size
      fadeMatrix = new int[][][]{
          {},
          {
              {0, 255, 255, 255, 122 * Settings.screenWidth / 176},
          },
          {
              {0, 255, 255, 255, 32 * Settings.screenWidth / 176},
              {1, 0, 156, 255, 34 * Settings.screenWidth / 176},
              {1, 0, 156, 255, 36 * Settings.screenWidth / 176},
              {1, 110, 229, 255, 44 * Settings.screenWidth / 176},
              {1, 110, 229, 255, 46 * Settings.screenWidth / 176},
          },
          {
              {0, 255, 255, 255, 36 * Settings.screenWidth / 176},
              {1, 0, 156, 255, 38 * Settings.screenWidth / 176},
              {1, 0, 156, 255, 40 * Settings.screenWidth / 176},
              {1, 110, 229, 255, 52 * Settings.screenWidth / 176},
              {1, 110, 229, 255, 54 * Settings.screenWidth / 176},
              {1, 110, 229, 255, 60 * Settings.screenWidth / 176},
              {1, 110, 229, 255, 62 * Settings.screenWidth / 176},
          },
          {
              {0, 255, 255, 255, 28 * Settings.screenWidth / 176},
              {1, 0, 156, 255, 30 * Settings.screenWidth / 176},
              {1, 0, 156, 255, 32 * Settings.screenWidth / 176},
              {1, 110, 229, 255, 60 * Settings.screenWidth / 176},
              {1, 110, 229, 255, 62 * Settings.screenWidth / 176},
              {1, 110, 229, 255, 68 * Settings.screenWidth / 176},
              {1, 110, 229, 255, 70 * Settings.screenWidth / 176},
          },
          {
              {0, 255, 255, 255, 20 * Settings.screenWidth / 176},
              {1, 0, 156, 255, 22 * Settings.screenWidth / 176},
              {1, 0, 156, 255, 24 * Settings.screenWidth / 176},
              {1, 110, 229, 255, 68 * Settings.screenWidth / 176},
              {1, 110, 229, 255, 70 * Settings.screenWidth / 176},
              {1, 110, 229, 255, 76 * Settings.screenWidth / 176},
              {1, 110, 229, 255, 78 * Settings.screenWidth / 176},
          },
          {
              {1, 110, 229, 255, 76 * Settings.screenWidth / 176},
              {1, 110, 229, 255, 78 * Settings.screenWidth / 176},
              {1, 110, 229, 255, 84 * Settings.screenWidth / 176},
              {1, 110, 229, 255, 86 * Settings.screenWidth / 176},
          },
          {
              {1, 110, 229, 255, 84 * Settings.screenWidth / 176},
              {1, 110, 229, 255, 86 * Settings.screenWidth / 176},
              {1, 110, 229, 255, 92 * Settings.screenWidth / 176},
              {1, 110, 229, 255, 94 * Settings.screenWidth / 176},
          },
          {
              {1, 110, 229, 255, 92 * Settings.screenWidth / 176},
              {1, 110, 229, 255, 94 * Settings.screenWidth / 176},
              {1, 110, 229, 255, 100 * Settings.screenWidth / 176},
              {1, 110, 229, 255, 102 * Settings.screenWidth / 176},
          },
          {
              {1, 110, 229, 255, 100 * Settings.screenWidth / 176},
              {1, 110, 229, 255, 102 * Settings.screenWidth / 176},
              {1, 110, 229, 255, 110 * Settings.screenWidth / 176},
              {1, 110, 229, 255, 112 * Settings.screenWidth / 176},
          },
          {
              {1, 110, 229, 255, 110 * Settings.screenWidth / 176},
              {1, 110, 229, 255, 112 * Settings.screenWidth / 176},
          },
      };

      geometry = new int[]{160, 220, 170};

      valueGrid = new int[][]{
          {-3, -9}, {0, 6}, {-6, 0}, {6, 0}, {0, 0},
          {-6, -6}, {-6, 6}, {6, 6}, {6, -6}, {0, -6},
          {3, -9}, {-3, -3}, {3, -3}, {-3, 3}, {3, 3},
      };
    }
  }

  /**
   * Ring position shared by all four emitters: drawFrame and spawnBullet start their scans here,
   * launches search backward from one below it, and only an emitter-3 launch moves it.
   */
  private int cursor = 0;
  /**
   * Owner position at the end of the last full updateEffects call; its difference to the current
   * posX/posY is the movement that flying shots take on.
   */
  private int lastX, lastY;
  /**
   * Per emitter, a 0..3 counter copied into a slot's [5] on each hit; drawFrame picks the smaller
   * hit sprite for 0 and 1 and the larger one for 2 and 3.
   */
  private int[] slotCursor = new int[4];
  /**
   * Per emitter, the newest flying slot found behind the cursor; drawFrame gives it, and slot 0,
   * the tall 16x30 region instead of the animated one.
   */
  private int[] visibleSlot = new int[4];
  // flash positions: x, y, phase (-1 when idle)
  private int[][] callbackField = new int[][]{
      {74 * Settings.screenWidth / 176, 119 * Settings.screenHeight / 220, -1},
      {36 * Settings.screenWidth / 176, 65 * Settings.screenHeight / 220, -1},
      {121 * Settings.screenWidth / 176, 86 * Settings.screenHeight / 220, -1},
      {27 * Settings.screenWidth / 176, 125 * Settings.screenHeight / 220, -1},
      {100 * Settings.screenWidth / 176, 150 * Settings.screenHeight / 220, -1}
  };

  // slot state at [0]: 1 free, 2 flying, 3 hit
  private int[][][] slots = new int[4][24][7];

  public GameScene() {
    // Hands the frame, offset and group tables to Actor; restart runs after super returns, by
    // which point the instance fields above are initialised.
    super(2, 21, 22, 20 * 19, 17, 5 * 5, 0,
        9, 9,
        9, frameData, offsets, groups);
    restart();
    if (Unit.countingEnabled) counter++;
  }

  /**
   * Compares each flying slot of the four emitters against unit, whose span comes in as top,
   * bottom, left and right; a slot that touches it is marked hit and the unit is pushed, and the
   * scan ends early once the unit's health is used up.
   */
  public void spawnBullet(Unit unit, int top, int bottom, int left, int right) {
    for (int i = 0; i < 4; i++) {
      // k covers all 24 slots once, starting at cursor and wrapping through the modulo, e.g.
      // cursor 20 visits 20..23 and then 0..19.
      for (int k = cursor; k < cursor + slots[i].length; k++) {
        if (slots[i][k % slots[i].length][0] == 2) {
          int x = slots[i][k % slots[i].length][1];
          int y = slots[i][k % slots[i].length][2];
          // Coarse reject before the per-point tests: the slot's box is valueGrid offsets scaled
          // by 100 (rows 0..3 give -9, 6, -6, 6), compared against the target span top..bottom on
          // y and left..right on x. A slot wholly outside is skipped.
          if (y + valueGrid[0][1] * 100 > bottom || x + valueGrid[2][0] * 100 > right || x + valueGrid[3][0] * 100 < left || y + valueGrid[1][1] * 100 < top)
            continue;
          // The first grid point that hitEnemy accepts ends this loop through the break below, so
          // a slot counts as at most one hit per call.
          for (int j = 0; j < valueGrid.length; j++) {
            if (
                hitEnemy(slots[i][k % slots[i].length][1] + valueGrid[j][0] * 100,
                    slots[i][k % slots[i].length][2] + valueGrid[j][1] * 100,
                    unit, geometry[slots[i][k % slots[i].length][6] - 2])
            ) {
              // drawFrame shows state 3 as a hit sprite, and the next updateEffects turns it back
              // to free.
              slots[i][k % slots[i].length][0] = 3;
              slots[i][k % slots[i].length][5] = slotCursor[i];
              // The counter wraps 0, 1, 2, 3, 0, so successive hits on an emitter take the two hit
              // sprites in pairs.
              slotCursor[i] = (slotCursor[i] + 1) % 4;
              // With the table values 5000 and -1800 the second push argument is 5000 * -1800 =
              // -9,000,000, the same for every emitter.
              unit.applyPush(0, timingTable[i][11] * timingTable[i][5]);
              // Stops the whole scan once the target's health value is at or below zero, so later
              // slots in this and the remaining emitters are left flying.
              if (unit.health <= 0) return;
              break;
            }
          }
        }
      }
    }
  }

  public void drawEffects(Graphics g) {
    if (Renderer.backdrop == null) return;
    // Ticks 2, 7, 12, 17 and 22 paint the screen white, the same ticks that start a ring in
    // onJumpStep; 27 and 32 fail the < 23 test and show the backdrop, while jumpTime -1 to 2 draws
    // neither.
    if (jumpTime % 5 == 2 && jumpTime < 23) {
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, Settings.screenWidth, Settings.screenHeight);
    } else if (jumpTime > 2) {
      // One more column and row than screenWidth / 30 and screenHeight / 30 are drawn, e.g. 176 by
      // 220 gives 6 by 8 tiles placed at multiples of the image size.
      for (int i = 0; i <= Settings.screenWidth / 30; i++) {
        for (int j = 0; j <= Settings.screenHeight / 30; j++) {
          // The tiles shift vertically by -1 or 0 as jumpTime cycles in fours, which makes the
          // backdrop shake.
          g.drawImage(Renderer.backdrop, i * Renderer.backdrop.getWidth(), j * Renderer.backdrop.getHeight() + (jumpTime % 4 / 2 - 1), Graphics.TOP | Graphics.LEFT);
        }
      }
    }
    // Only phases 1..10 draw; phase 0, set when a ring starts, and -1 for idle draw nothing.
    for (int i = 0; i < callbackField.length; i++) {
      if (callbackField[i][2] >= 1 && callbackField[i][2] <= 10) {
        for (int j = 0; j < fadeMatrix[callbackField[i][2]].length; j++) {
          g.setColor(fadeMatrix[callbackField[i][2]][j][1],
              fadeMatrix[callbackField[i][2]][j][2],
              fadeMatrix[callbackField[i][2]][j][3]);
          if (fadeMatrix[callbackField[i][2]][j][0] == 0) {
            // Positions are pixels scaled by 100 and offset by the camera; the ring size is passed
            // as both width and height with angles 0 to 360.
            Renderer.fillArc(g, Renderer.cameraX() + callbackField[i][0] * 100, Renderer.cameraY() + callbackField[i][1] * 100,
                fadeMatrix[callbackField[i][2]][j][4], fadeMatrix[callbackField[i][2]][j][4], 0, 360);
          } else {
            Renderer.drawArc(g, Renderer.cameraX() + callbackField[i][0] * 100, Renderer.cameraY() + callbackField[i][1] * 100,
                fadeMatrix[callbackField[i][2]][j][4], fadeMatrix[callbackField[i][2]][j][4], 0, 360);
          }
        }
      }
    }
  }

  public void drawFrame(Graphics g) {
    for (int i = 0; i < 4; i++) {
      // animFrame cycles 0, 1, 2 every two frames and i * 2 staggers the emitters; for frameCount
      // 7 and emitter 1, (7 + 2) % 6 / 2 = 1.
      int animFrame = (Renderer.frameCount() + i * 2) % 6 / 2;
      for (int k = cursor; k < cursor + slots[i].length; k++) {
        switch (slots[i][k % slots[i].length][0]) {
          case 3:
            // [5] holds the slotCursor value from the hit, so 0 or 1 picks the 16x17 region and 2
            // or 3 the 23x20 region, both drawn 300 below the slot.
            if (slots[i][k % slots[i].length][5] / 2 == 0) {
              Renderer.drawRegion(g, Renderer.spriteSheet,
                  slots[i][k % slots[i].length][1],
                  slots[i][k % slots[i].length][2] + 300,
                  0, 36, 16, 17);
            } else {
              Renderer.drawRegion(g, Renderer.spriteSheet,
                  slots[i][k % slots[i].length][1],
                  slots[i][k % slots[i].length][2] + 300,
                  16, 36, 23, 20);
            }
            break;
          case 2:
            if (Renderer.isInView(slots[i][k % slots[i].length][1], slots[i][k % slots[i].length][2], 16, 30)) {
              // Index 0 and the newest flying slot get the tall 16x30 region; the others step
              // through three 14x18 frames at x 0, 14 and 28.
              if (k % slots[i].length == 0 || k % slots[i].length == visibleSlot[i])
                Renderer.drawRegion(g, Renderer.spriteSheet, slots[i][k % slots[i].length][1],
                    slots[i][k % slots[i].length][2], 42, 18, 16, 30);
              else Renderer.drawRegion(g, Renderer.spriteSheet, slots[i][k % slots[i].length][1],
                  slots[i][k % slots[i].length][2], 14 * animFrame, 18, 14, 18);
            }
            break;
          default:
            break;
        }
      }
    }
    // The emitters show only at jumpTime -1, each at the owner position plus its table offset and
    // 900 lower, for the same levels that launch from them in updateEffects.
    if (exploded && jumpTime <= -1) {
      if (level >= 2) {
        for (int i = 0; i < 2; i++) {
          int animFrame = (Renderer.frameCount() + i * 2) % 6 / 2;
          Renderer.drawRegion(g, Renderer.spriteSheet, posX + timingTable[i][0],
              posY + timingTable[i][1] + 900,
              18 * animFrame, 0, 18, 18);
        }
      }
      if (level == 4) {
        for (int i = 2; i < 4; i++) {
          int animFrame = (Renderer.frameCount() + i * 2) % 6 / 2;
          Renderer.drawRegion(g, Renderer.spriteSheet, posX + timingTable[i][0],
              posY + timingTable[i][1] + 900,
              18 * animFrame, 0, 18, 18);
        }
      }
    }
  }

  public void onAnimationEnd() {

  }

  /**
   * Applies the damage on every call, then on calls where frameCount is even advances each active
   * ring one phase and jumpTime one tick.
   */
  public void onJumpStep() {
    for (int i = 0; i < Renderer.units.length; i++) {
      if (Renderer.units[i] != null && Renderer.units[i].isActive()) {
        if (Renderer.isInView(Renderer.units[i].posX, Renderer.units[i].posY, Renderer.units[i].massY, Renderer.units[i].massX)) {
          // Damages each active unit on screen by 800 on ticks 4, 9, 14, 19 and 24. This runs
          // every call, before the half-rate gate.
          if (jumpTime % 5 == 4 && jumpTime <= 24) Renderer.units[i].health -= 32 * 25;
        }
      }
    }
    if (Renderer.frameCount() % 2 != 0) return;
    for (int i = 0; i < callbackField.length; i++) {
      if (callbackField[i][2] > -1) {
        // A ring runs phases 0 to 10 and goes back to -1 after 10; a ring started below sits at 0
        // and first reaches a drawn phase on the next even-frame call.
        callbackField[i][2]++;
        if (callbackField[i][2] > 10) callbackField[i][2] = -1;
      }
    }
    jumpTime++;
    // After 32 the counter drops to -1, the value at which updateEffects launches shots and
    // drawFrame shows the emitters.
    if (jumpTime > 32) jumpTime = -1;
    // Ticks 2, 7, 12, 17 and 22 start rings at positions 0 to 4 in turn (jumpTime / 5).
    if (jumpTime % 5 == 2 && jumpTime < 23) callbackField[jumpTime / 5][2] = 0;
  }

  protected Image getImage() {
    return Renderer.sprites;
  }

  protected void drawBody(Graphics g, int x, int y, int frame) {
    Renderer.drawImage(g, Renderer.icons[frame], x, y, 3);
  }

  /**
   * Frame 0 draws a 9x10 region 500 above the given point and frame 1 a 7x14 region 700 above; any
   * other frame draws nothing.
   */
  protected void drawPart(Graphics g, int x, int y, int frame) {

    if (frame == 0) {
      Renderer.drawRegion(g, Renderer.spriteSheet, x, y - 5 * 100,
          47, 52, 9, 10);
    }

    if (frame == 1) {
      Renderer.drawRegion(g, Renderer.spriteSheet, x, y - 7 * 100,
          40, 52, 7, 14);
    }
  }

  /**
   * Before this runs the slots hold state 0, which no launch, draw or hit test acts on.
   */
  protected void initState() {
    for (int i = 0; i < 4; i++) {
      for (int k = 0; k < slots[i].length; k++) {
        slots[i][k][0] = 1;
      }
    }
  }

  /**
   * Works in order: records each emitter's newest flying slot, frees hit slots, moves or retires
   * flying ones, then launches new shots and stores the owner position.
   */
  protected void updateEffects() {
    for (int i = 0; i < 4; i++) {
      // Scans 23 slots backward from one below cursor, e.g. cursor 0 visits 23 down to 1, so the
      // slot at cursor itself is never chosen; if none is flying, visibleSlot keeps its previous
      // value.
      for (int k = cursor-1; k > cursor-slots[i].length; k--) {
        if (slots[i][(k + slots[i].length) % slots[i].length][0]==2){
          visibleSlot[i] = (k + slots[i].length) % slots[i].length;
          break;
        }
      }
    }
    for (int i = 0; i < 4; i++) {
      for (int k = 0; k < slots[i].length; k++) {
        switch (slots[i][k][0]) {
          case 3:
            slots[i][k][0] = 1;
            break;
          case 2:
            // Shots rise by timingTable[i][5], -1800 per update, plus the owner's vertical
            // movement, so they keep pace with the owner on y.
            slots[i][k][2] += timingTable[i][5] + (posY - lastY);
            // Horizontal owner movement carries over scaled by (size - 200) / size; a draw size of
            // 1000 and a move of 500 give 500 * 800 / 1000 = 400.
            slots[i][k][1] += (posX - lastX) * (getDrawSize() - 200) / getDrawSize();
            // Frees the slot once its bottom, half the height (18 / 2 * 100 = 900) below the
            // position, passes the top of the view.
            if (slots[i][k][2] + timingTable[i][10] / 2 * 100 < Renderer.cameraY()){
              slots[i][k][0] = 1;
            }
            break;
          default:
            break;
        }
      }
    }
    if (exploded) {
      // New shots launch only while no flash sequence runs (jumpTime is -1) and the world's
      // gameState is 2.
      if (jumpTime > -1 || Renderer.gameState != 2) return;
      if (level >= 2) {
        for (int i = 0; i < 2; i++) {
          // Takes the first free slot found going backward from one below cursor, so each emitter
          // launches at most one shot per update.
          for (int k = cursor-1; k > cursor-slots[i].length; k--) {
            if (slots[i][(k + slots[i].length) % slots[i].length][0]==1){
              slots[i][(k + slots[i].length) % slots[i].length][1] = posX + timingTable[i][0];
              slots[i][(k + slots[i].length) % slots[i].length][2] = posY + timingTable[i][1];
              slots[i][(k + slots[i].length) % slots[i].length][0] = 2;
              // The stored level later selects geometry[level - 2] for this shot's hit tests.
              slots[i][(k + slots[i].length) % slots[i].length][6] = level;
              // Only emitter 3 moves the shared cursor, so with level 2 the cursor stays where it
              // was.
              if (i == 3){
                cursor = (k + slots[i].length) % slots[i].length;
                break;
              }else break;
            }
          }
        }
      }
      // Level 4 adds emitters 2 and 3, and emitter 3's launch moves cursor to the slot it just
      // filled.
      if (level == 4) {
        for (int i = 2; i < 4; i++) {
          for (int k = cursor-1; k > cursor-slots[i].length; k--) {
            if (slots[i][(k + slots[i].length) % slots[i].length][0]==1){
              slots[i][(k + slots[i].length) % slots[i].length][1] = posX + timingTable[i][0];
              slots[i][(k + slots[i].length) % slots[i].length][2] = posY + timingTable[i][1];
              slots[i][(k + slots[i].length) % slots[i].length][0] = 2;
              slots[i][(k + slots[i].length) % slots[i].length][6] = level;
              if (i == 3){
                cursor = (k + slots[i].length) % slots[i].length;
                break;
              }else break;
            }
          }
        }
      }
    }
    // Stored last so the next call measures the owner's movement since this one.
    lastX = posX;
    lastY = posY;
  }
}
