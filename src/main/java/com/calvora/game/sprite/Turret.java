/*
 * Drives a turret through two poses. Pose 2 turns aimAngle two degrees at a time toward
 * bearingToPlayer(), kept between 34 and 146. Once the aim has held for more than ten ticks, pose
 * 3 fires the four emitters in a burst and then returns to pose 2. drawFrame reads aimAngle to
 * pick a barrel cell from SPRITE_CELLS, and reads the inherited state to pick which image rows to
 * draw. power counts down while the turret is below the camera line and is cleared once the turret
 * has moved range below startY.
 */
package com.calvora.game.sprite;

import com.calvora.ui.Renderer;
import com.calvora.ui.Settings;
import com.calvora.sprite.Unit;
import com.calvora.utility.GeometryUtil;
import javax.microedition.lcdui.Graphics;

/**
 * A turret that turns its barrel toward its target and fires in bursts.
 */
public class Turret extends Unit {

  /**
   * Expanded hitbox dimensions.
   */
  private static final int HITBOX[][] = new int[][] {
    {-11, -11},
    {-11,  10},
    { 11,  10},
    { 11, -11},
  };

  /**
   * Emitter configurations passed to <code>Unit</code>.
   */
  private static final int EMITTERS[][][] = new int[][][] {
    {
      {   0, 0, 0, 500, 1, 1, 1, 1, 1},
      {2, -2},
    },
    {
      {   0, 0, 0, 500, 1, 1, 1, 1, 1},
      {0},
    },
    {
      {   0, 0, 0, 500, 1, 1, 1, 1, 1},
      {2, -2},
    },
    {
      {   0, 0, 0, 500, 1, 1, 1, 1, 1},
      {0},
    },
  };

  /**
   * Part definitions passed to <code>Unit</code>.
   */
  private static final int PARTS[][][] = new int[][][] {
    {
      {0, -2, 0, 0, 2},
    },
    new int[0][],
    new int[0][],
    new int[0][],
    new int[0][],
    new int[0][],
    new int[0][],
    new int[0][],
    new int[0][],
    new int[0][],
    new int[0][],
    new int[0][],
    {
      {   0, -8, 270, 150, 0},
      {  -7, -5, 216, 150, 0},
      {   6, -7, 311, 150, 0},
      {   8,  1,   8, 150, 0},
      { -10,  0, 180, 150, 0},
      {   2,  4,  64, 150, 0},
      {  -4,  4, 136, 150, 0},
    },
    new int[0][],
    new int[0][],
    {
      {1, 3, 144, 110, 1},
      {2, -8, 280, 90, 1},
      {5, 1, 37, 90, 1},
    },
  };

  /**
   * Barrel cells, one per aim step: source region and draw offsets.
   */
  private static final int SPRITE_CELLS[][] = new int[][] {
    {51, 0, 16, 16, -5, -8},
    {38, 0, 13, 19, -5, -9},
    {29, 0, 9, 20, -4, -8},
    {16, 0, 13, 19, -7, -9},
    { 0, 0, 16, 16, -10, -8},
  };

  /**
   * Number of consecutive ticks the aim has stayed on target.
   */
  private int aimTimer = 0;

  /**
   * Angle of the turret currently.
   */
  private int aimAngle = 90;

  /**
   * Distance travelled from <code>startY</code> after which power is
   *     cleared.
   */
  private int range;

  /**
   * Starting Y position.
   */
  private int startY;

  /**
   * Initialise the object with default parameters.
   *   @param _kind Unit kind
   *   @param _posX X position
   *   @param _posY Y position
   */
  public Turret(int _kind, int _posX, int _posY) {
    super(_kind, 1, 1500,
        _posX, _posY,
        90, 0,
        25, 25,
        0, 39,
        30, 3000,
        HITBOX, EMITTERS,
        PARTS, true, false);

    // Gives a power from 15 to 29.
    power = (GeometryUtil.abs(Renderer.randomValue) % 15) + 15;
    // randomValue is not passed through abs here, and Java's remainder keeps the sign of the
    // dividend. For example, -7 gives 18 and then 1800, while 7 gives 32 and then 3200.
    range = (Renderer.randomValue % 25) + 25;
    range *= 100;

    //Store the Y position.
    startY = _posY;

    // Pose 2 is the aiming pose, so a new turret aims before it can fire.
    setPose(2);
  }

  /**
   * Draw a fixed tile when the state is <code>5</code>; otherwise draw
   *     the body and a barrel cell chosen from the aim angle.
   */
  public void drawFrame(Graphics graphics) {
    int interm = Orbiter.guard;
    int spriteInfoIndex;

    if (state == 5) {
      Renderer.drawCell(graphics, Renderer.effectSheet, posX, posY,
          3, 0, 3,
          massY, massX);
    } else {
      drawSprite(graphics, Renderer.effectSheet);

      //Pick the barrel cell from the aim angle.
      spriteInfoIndex = (aimAngle - 34) / 22;

      if (spriteInfoIndex < 0) {
        spriteInfoIndex = 0;
      }

      // aimAngle 146 gives 112 / 22 = 5, one past the last cell, so it is clamped to 4. aimAngle
      // 90 gives 56 / 22 = 2.
      if (spriteInfoIndex > SPRITE_CELLS.length - 1) {
        spriteInfoIndex = SPRITE_CELLS.length - 1;
      }

      switch (state) {
        case 1:
          Renderer.drawRegionOffset(graphics, Renderer.imgFlyer, posX, posY,
              SPRITE_CELLS[spriteInfoIndex][0], 20 * (fadeTimer / 3)
                  + SPRITE_CELLS[spriteInfoIndex][1],
              SPRITE_CELLS[spriteInfoIndex][2],
              SPRITE_CELLS[spriteInfoIndex][3],
              SPRITE_CELLS[spriteInfoIndex][4],
              SPRITE_CELLS[spriteInfoIndex][5]);

          if (interm == 0) {
            break;
          }

          //Fall through.
        case 3: case 2:
          // Blinks the barrel row. With animRate 4, frames 0 to 3 give 0 and draw the fadeTimer
          // row, and frames 4 to 7 give 1 and draw row 40.
          if (Renderer.frameCount() % (animRate * 2) / animRate == 0) {
            Renderer.drawRegionOffset(graphics, Renderer.imgFlyer, posX, posY,
                SPRITE_CELLS[spriteInfoIndex][0], 20 * (fadeTimer / 3)
                    + SPRITE_CELLS[spriteInfoIndex][1],
                SPRITE_CELLS[spriteInfoIndex][2],
                SPRITE_CELLS[spriteInfoIndex][3],
                SPRITE_CELLS[spriteInfoIndex][4],
                SPRITE_CELLS[spriteInfoIndex][5]);

            if (interm == 0) {
              break;
            }
          }

          Renderer.drawRegionOffset(graphics, Renderer.imgFlyer, posX, posY,
              SPRITE_CELLS[spriteInfoIndex][0], 40
                  + SPRITE_CELLS[spriteInfoIndex][1],
              SPRITE_CELLS[spriteInfoIndex][2],
              SPRITE_CELLS[spriteInfoIndex][3],
              SPRITE_CELLS[spriteInfoIndex][4],
              SPRITE_CELLS[spriteInfoIndex][5]);

          break;
        default:
          break;
      }
    }
  }

  /**
   * Execute enemy trajectory logic for this object.
   */
  public void onTick() {
    int interm = Orbiter.guard;
    int aimDelta;

    switch (pose) {
      case 2:
        // Positions are in hundredths, so power only drains once posY is past the camera's Y.
        if (posY > Renderer.cameraY()) {
          --power;
        }

        // Movement is measured downward from startY, so a turret that has not moved down never
        // clears power through the range test.
        if (power <= 0 || posY - startY > range) {
          power = 0;
        }

        if (tick == 0) {
          aimTimer = 0;
        }

        aimDelta = bearingToPlayer();
        // Signed difference wrapped into 0..359. aimAngle 90 with bearing 100 gives 350, and with
        // bearing 80 gives 10.
        aimDelta = (aimAngle + 360 - aimDelta) % 360;

        aim: {
          // Only differences of 0, 1 and 2 count as on target. A bearing just above aimAngle wraps
          // near 360 and keeps the barrel turning.
          if (aimDelta < 3) {
            ++aimTimer;

            if (interm == 0) {
              break aim;
            }
          }

          // A difference below 180 means the bearing is at a smaller angle, so aimAngle steps
          // down, but never below 34.
          if (aimDelta < 180) {
            if (aimAngle > 34) {
              aimAngle = (aimAngle + 360 - 2) % 360;
            }

            aimTimer = 0;

            if (interm == 0) {
              break aim;
            }
          }

          // Otherwise aimAngle steps up, but never above 146. Any step resets the on-target count.
          if (aimAngle < 146) {
            aimAngle = (aimAngle + 2) % 360;
          }

          aimTimer = 0;
        }

        // Needs eleven consecutive on-target ticks before firing.
        if (aimTimer > 10) {
          setPose(3);

          if (interm == 0) {
            return;
          }
        } else {
          return;
        }

        //Fall through.
      case 3:
        // Captures the bearing into layer once, at the start of the burst.
        if (tick == 0) {
          layer = bearingToPlayer();

          if (interm == 0) {
            return;
          }
        }

        if (tick < 50) {
          // Shots are only fired while the turret is above three quarters of the screen height.
          // Lower down, the ticks before 50 do nothing.
          if (posY >= Renderer.cameraY() + Settings.screenHeight
              * 3 / 4 * 100) {
            return;
          }

          // Fires the four emitters three ticks apart, at ticks 10, 13, 16 and 19.
          if (tick == 10) {
            tryAcquire(0);

            if (interm == 0) {
              return;
            }
          }

          if (tick == 13) {
            tryAcquire(1);

            if (interm == 0) {
              return;
            }
          }

          if (tick == 16) {
            tryAcquire(2);

            if (interm == 0) {
              return;
            }
          }

          if (tick != 19) {
            return;
          }

          tryAcquire(3);

          if (interm == 0) {
            return;
          }
        }

        // Tick 50 itself does nothing. From tick 51 the turret goes back to aiming.
        if (tick > 50) {
          setPose(2);
        }

        break;
      default:
        break;
    }
  }
}
