package com.calvora.game.sprite;

import com.calvora.ui.Renderer;
import com.calvora.ui.Settings;
import com.calvora.sprite.Unit;
import com.calvora.utility.GeometryUtil;
import javax.microedition.lcdui.Graphics;

/**
 * A heavy flying unit.
 */
public class Chopper extends Unit {

  /**
   * Expanded hitbox dimensions.
   */
  private static final int HITBOX[][] = new int[][] {
    {-31, -11},
    {-30, 0},
    {0, 15},
    {30, 0},
    {31, -11},
  };

  /**
   * Emitter configurations passed to <code>Unit</code>.
   */
  private static final int EMITTERS[][][] = new int[][][] {
    {
      {2200, 1200, 0, 450, 1, 0, 1, 2, 1},
      {25, 0, -25},
    },
    {
      {-2200, 1200, 0, 450, 1, 0, 1, 2, 1},
      {25, 0, -25},
    },
  };

  /**
   * Part definitions passed to <code>Unit</code>.
   */
  private static final int PARTS[][][] = new int[][][] {
    {
      {18, -3, 0, 0, 2},
    },
    new int[0][],
    new int[0][],
    new int[0][],
    new int[0][],
    new int[0][],
    new int[0][],
    new int[0][],
    new int[0][],
    {
      {-14, 3, 0, 0, 2},
    },
    new int[0][],
    new int[0][],
    new int[0][],
    new int[0][],
    new int[0][],
    new int[0][],
    new int[0][],
    new int[0][],
    {
      {6, 4, 0, 0, 2},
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
      {-7, -4, 0, 0, 2},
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
      {-22, -1, 183, 300, 0},
      {-13, -6, 205, 300, 0},
      { -6, -2, 199, 300, 0},
      {  6, -8, 307, 300, 0},
      { 12, -2, 351, 300, 0},
      { 26, -6, 348, 300, 0},
      {  2, -4, 297, 300, 0},
      { -3, -7, 247, 300, 0},
      {-14, -2,   0, 0, 2},
    },
    new int[0][],
    new int[0][],
    {
      {-6, -2, 0, 0, 2},
    },
    new int[0][],
    new int[0][],
    {
      {22, -4, 0, 0, 2},
    },
    new int[0][],
    new int[0][],
    {
      {4, 3, 0, 0, 2},
    },
  };

  /**
   * If <code>true</code>, the angle decreases while swaying; set when the
   *     player's x lies beyond this unit's x.
   */
  private boolean playerToRight = false;

  /**
   * Initialise the heavy enemy with default parameters.
   *   @param _kind Unit kind
   *   @param _posX X position
   *   @param _posY Y position
   */
  public Chopper(int _kind, int _posX, int _posY) {
    super(_kind, 2, 3000,
        _posX, _posY,
        90, 200,
        65, 33,
        60, 70,
        57, 6000,
        HITBOX, EMITTERS,
        PARTS, true, true);

    // power is between 180 and 229. It is a countdown toward the stop, losing one per tick in pose
    // 1.
    power = (GeometryUtil.abs(Renderer.randomValue) % 50) + 180;
    setPose(1);

    //Make adjustment for low resolutions.
    if (Settings.screenWidth < 176) {
      power = power * Settings.screenHeight / 220;
    }

    // One seed in four gives dropItemType 2 and the rest give 3, unless guard is nonzero.
    if (GeometryUtil.abs(Renderer.randomValue) % 4 == 0) {
      dropItemType = 2;

      if (Orbiter.guard == 0) {
        return;
      }
    }

    dropItemType = 3;
  }

  /**
   * Display the sprite at the next frame in the animation.
   */
  public void drawFrame(Graphics graphics) {
    drawSprite(graphics, Renderer.imgHeavy);
  }

  /**
   * Execute logic for the chopper movement.
   */
  public void onTick() {
    int interm = Orbiter.guard;

    switch (pose) {
      case 1:
        --power;

        // The chopper stops when it passes a fifth of the screen height, or when power drops below
        // 40, whichever comes first.
        if (posY <= Renderer.cameraY() + Settings.screenHeight
            / 5 * 100 && power >= 40) {
          return;
        }

        setPose(2);

        // When guard is zero, playerToRight is set only if the player is to the right. Otherwise
        // the pose changes and sway starts on the next tick.
        if (Renderer.player().posX > posX) {
          playerToRight = true;

          if (interm == 0) {
            return;
          }
        } else {
          return;
        }

        //Fall through.
      case 2:
        // The chopper sways 2 degrees every third frame.
        if (Renderer.frameCount() % 3 == 0) {
          if (playerToRight) {
            angle -= 2;

            if (interm != 0) {
              angle += 2;
            }
          } else {
            //...Swaying the other way.
            angle += 2;
          }
        }

        if (tick == 15) {
          layer = bearingToPlayer();

          // The first pair of shots, at tick 15, fires only in the upper half of the screen and
          // within 60 degrees of straight down. The last pair, at tick 90, allows only 40 degrees.
          if (posY >= Renderer.cameraY() + Settings.screenHeight * 100 / 2
              || GeometryUtil.abs(layer - 90) >= 60) {
            return;
          }

          tryAcquire(0);
          tryAcquire(1);

          if (interm == 0) {
            return;
          }
        }

        if (tick != 90) {
          return;
        }

        layer = bearingToPlayer();

        if (posY < Renderer.cameraY() + Settings.screenHeight * 100 / 2
            && GeometryUtil.abs(layer - 90) < 40) {
          tryAcquire(0);
          tryAcquire(1);
        }

        setPose(3);

        if (interm == 0) {
          return;
        }

        //Fall through.
      case 3:

        //Bring the angle back toward 90 degrees.
        if (Renderer.frameCount() % 2 == 0) {
          // The angle comes back within 15 degrees of 90, one degree every other frame.
          if (GeometryUtil.abs(angle - 90) > 15) {
            if (angle > 90) {
              --angle;

              if (interm == 0) {
                break;
              }
            }

            //...Towards counterclockwise.
            if (angle < 90) {
              ++angle;
            }
          }
        }

        break;
      default:
        return;
    }

    ++power;
  }
}
