package com.calvora.game.sprite;

import com.calvora.ui.Renderer;
import com.calvora.ui.Settings;
import com.calvora.sprite.Unit;
import com.calvora.utility.GeometryUtil;
import javax.microedition.lcdui.Graphics;

/**
 * A slow heavy enemy unit that fires in pairs and leaves after two
 *     firing cycles.
 */
public class Tank extends Unit {

  /**
   * Expanded hitbox dimensions.
   */
  private static final int HITBOX[][] = new int[][] {
    {-15, -15},
    {-27, -7},
    {-27,  4},
    {  0, 17},
    { 27,  4},
    { 27, -7},
    { 15, -15},
    { 0,  -10},
  };

  /**
   * Emitter configurations passed to <code>Unit</code>; some values scale
   *     with <code>Settings.screenHeight</code>.
   */
  private static final int EMITTERS[][][] = new int[][][] {
    {
      {2000, 1400, -(3080 / Settings.screenHeight), 500, 1, 0, 3, 4, 1},
      {3 * (3080 / Settings.screenHeight),},
    },
    {
      {-2000, 1400, 3080 / Settings.screenHeight, 500, 1, 0, 3, 4, 1},
      {-42,},
    },
    {
      {1400, 1400, 3080 / Settings.screenHeight, 500, 1, 0, 3, 4, 1},
      {-(3080 / Settings.screenHeight) / 2,},
    },
    {
      {-1400, 1400, -(3080 / Settings.screenHeight), 500, 1, 0, 3, 4, 1},
      {3080 / Settings.screenHeight / 2,},
    },
  };

  /**
   * Part definitions passed to <code>Unit</code>.
   */
  private static final int PARTS[][][] = new int[][][] {
    {
      {-21, -2, 0, 0, 2},
    },
    new int[0][],
    new int[0][],
    {
      {21, -5, 0, 0, 2},
    },
    new int[0][],
    new int[0][],
    new int[0][],
    new int[0][],
    new int[0][],
    {
      {-11, -10, 0, 0, 2},
    },
    new int[0][],
    new int[0][],
    {
      {8, -1, 0, 0, 2},
    },
    new int[0][],
    new int[0][],
    {
      {-18, -1, 0, 0, 2},
    },
    new int[0][],
    {
      {-7, 9, 0, 0, 2},
    },
    new int[0][],
    new int[0][],
    new int[0][],
    {
      {15, 12, 0, 0, 2},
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
    {
      {-3, 4, 0, 0, 2},
    },
    {
      {-21, -1, 183, 300, 0},
      {-12,  0, 180, 300, 0},
      {  0,-10, 270, 300, 0},
      { 10,  0,   0, 300, 0},
    },
    new int[0][],
    new int[0][],
    {
      {-18, -4, 189, 440, 0},
      {-13, -9, 215, 410, 0},
      { -1,-11, 265, 390, 0},
      {  6,-10, 316, 390, 0},
      { 12, -6, 343, 400, 0},
    },
    new int[0][],
    {
      {-21, -6, 196, 200, 2},
      { -8,-16, 244, 210, 2},
      {  3, -6, 297, 180, 2},
      { 17,-14, 321, 200, 2},
      { 21,  0,   0, 190, 2},
    },
  };

  /**
   * Number of firing cycles completed in pose <code>2</code>.
   */
  private int flights = 0;

  /**
   * If <code>true</code>, power is counting up; power swings between
   *     <code>-81</code> and <code>81</code>.
   */
  private boolean ascending;

  /**
   * Initialise the ground vehicle with default parameters.
   *   @param _kind Unit kind
   *   @param _posX X position
   *   @param _posY Y position
   */
  public Tank(int _kind, int _posX, int _posY) {
    super(_kind, 2, 5000,
        _posX, _posY,
        90, 200,
        56, 36,
        55, 63,
        37, 12000,
        HITBOX, EMITTERS,
        PARTS, true, true);

    // power is between 220 and 269. It serves as a countdown of ticks before the tank starts
    // firing, losing 3 per tick.
    power = (GeometryUtil.abs(Renderer.randomValue) % 50) + 220;
    setPose(1);

    if (Settings.screenWidth < 176) {
      // Scaling by height/220 shortens the approach on small screens. For example, 240 at height
      // 160 becomes 174.
      power = power * Settings.screenHeight / 220;
    }

    // One seed in three gives dropItemType 2 and the rest give 3, unless guard is nonzero.
    if (GeometryUtil.abs(Renderer.randomValue) % 3 == 0) {
      dropItemType = 2;

      if (Orbiter.guard == 0) {
        return;
      }
    }

    dropItemType = 3;
  }

  /**
   * Draw the next frame in the sprite animation.
   */
  public void drawFrame(Graphics graphics) {
    drawSprite(graphics, Renderer.imgTank);
  }

  /**
   * Execute trajectory logic for the ground vehicle.
   */
  public void onTick() {
    int interm = Orbiter.guard;

    switch (pose) {
      case 1:
        power -= 3;

        if (power >= 0) {
          return;
        }

        power = 0;
        setPose(2);
        angle = 0;

        // Starting from the left half counts power up first; starting from the right counts it
        // down first.
        if (posX < Settings.scaledWidth / 2 * 100) {
          //...Left half.
          ascending = true;

          if (interm == 0) {
            return;
          }
        }

        //Right half.
        ascending = false;

        if (interm == 0) {
          return;
        }

        //Fall through.
      case 2:
        swing: {
          if (ascending) {
            ++power;

            // power sways between -81 and 81 during pose 2 and flips direction at each bound.
            if (power <= 80) {
              break swing;
            }

            ascending = false;

            if (interm == 0) {
              break swing;
            }
          }

          --power;

          if (power < -80) {
            ascending = true;
          }
        }

        // Pairs of shots fire at ticks 10 and 60. Tick 140 ends a cycle.
        if (tick == 10) {
          tryAcquire(0);
          tryAcquire(1);

          if (interm == 0) {
            return;
          }
        }

        if (tick == 60) {
          tryAcquire(2);
          tryAcquire(3);

          if (interm == 0) {
            return;
          }
        }

        if (tick != 140) {
          return;
        }

        ++flights;
        // After two cycles, the tank leaves toward the nearer side: angle 0 on the right half, 180
        // on the left.
        if (flights >= 2) {
          //Pick the exit direction from the side of the screen.
          if (posX > Settings.scaledWidth / 2 * 100) {
            angle = 0;

            if (interm != 0) {
              angle = 180;
            }
          } else {
            angle = 180;
          }

          setPose(3);

          if (interm == 0) {
            return;
          }
        }

        setPose(2);

        if (interm == 0) {
          return;
        }

        break;
      case 3:
        break;
      default:
        return;
    }

    // Narrow screens add 3 per tick instead of 5.
    if (Settings.screenWidth < 176) {
      power += 3;

      if (interm == 0) {
        return;
      }
    }

    power += 5;
  }
}
