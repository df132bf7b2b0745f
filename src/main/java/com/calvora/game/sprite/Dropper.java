package com.calvora.game.sprite;

import com.calvora.ui.Renderer;
import com.calvora.ui.Settings;
import com.calvora.sprite.Unit;
import javax.microedition.lcdui.Graphics;

/**
 * A flying enemy that slows down on entry, turns toward the angle given
 *     by <code>bearingToPlayer()</code> and then speeds up.
 */
public class Dropper extends Unit {

  /**
   * Expanded hitbox dimensions.
   */
  private static final int HITBOX[][] = new int[][] {
    {0, -9},
    {-10, -7},
    {0, 9},
    {10, -7},
  };

  /**
   * Empty set passed to <code>Unit</code> as the emitter configurations.
   */
  private static final int NO_EMITTERS[][][] = new int[0][][];

  /**
   * Single placeholder part passed to <code>Unit</code>.
   */
  private static final int DUMMY_PARTS[][][] = new int[][][] {
    {{0, 0, 0, 0, 0},},
  };

  /**
   * Variant: <code>1</code> and <code>2</code> select the sprite;
   *     <code>2</code> also sets <code>dropItemType</code> to <code>1</code>.
   */
  private int carrierKind;

  /**
   * Initialise the flying enemy with default parameters.
   *   @param _kind Unit kind
   *   @param _posX X position
   *   @param _posY Y position
   *   @param _carrierKind Variant, see <code>carrierKind</code>
   */
  public Dropper(int _kind, int _posX, int _posY, int _carrierKind) {
    super(_kind, 3, 100,
        _posX, _posY,
        90, 300,
        21, 20,
        29, 27,
        11, 10,
        HITBOX, NO_EMITTERS,
        DUMMY_PARTS, false, true);

    carrierKind = _carrierKind;
    setPose(1);

    if (carrierKind == 2) {
      dropItemType = 1;
    }
  }

  /**
   * Draw the sprite for this variant.
   *   @param graphics graphics object
   */
  public void drawFrame(Graphics graphics) {
    if (carrierKind == 1) {
      Renderer.drawRegion(graphics, Renderer.imgTurret, posX, posY,
          21, 0, massY, massX);

      if (Orbiter.guard == 0) {
        return;
      }
    }

    if (carrierKind == 2) {
      Renderer.drawRegion(graphics, Renderer.imgTurret, posX, posY,
          0, 0, massY, massX);
    }
  }

  /**
   * Execute trajectory logic.
   */
  public void onTick() {
    int interm = Orbiter.guard;
    int targetAngle;

    switch (pose) {
      case 1:
        // On entry, power falls by 2 per tick. Pose 3 gains 5 per tick and pose 4 gains 10 per
        // tick.
        power -= 2;

        // The entry stage ends a sixth of the screen below the camera top.
        if (posY > Renderer.cameraY() + Settings.screenHeight
            / 6 * 100) {
          setPose(3);

          if (interm == 0) {
            return;
          }
        } else {
          return;
        }

        //Fall through.
      case 3:
        power += 5;

        //Turn one step toward the target angle.
        targetAngle = bearingToPlayer();

        // Angle moves one degree per tick toward the target. Pose 4 is reached only once the angle
        // equals it exactly.
        if (angle > targetAngle) {
          --angle;

          if (interm == 0) {
            return;
          }
        }

        if (angle < targetAngle) {
          ++angle;

          if (interm == 0) {
            return;
          }
        }

        setPose(4);

        if (interm == 0) {
          return;
        }

        break;
      case 4:
        break;
      default:
        return;
    }

    power += 10;
  }
}
