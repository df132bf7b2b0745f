package com.calvora.game.sprite;

import com.calvora.ui.Renderer;
import com.calvora.ui.Settings;
import com.calvora.sprite.Unit;
import com.calvora.utility.GeometryUtil;
import javax.microedition.lcdui.Graphics;

/**
 * A floating mine. About half of the mines fire a single shot once they
 *     pass a fifth of the screen height below the camera; the rest never
 *     fire.
 */
public class Mine extends Unit {

  /**
   * Hitbox outline.
   */
  private static final int HITBOX[][] = new int[][] {
    {-10, -4},
    {-7, 4},
    {0, 9},
    {7, 4},
    {10, -4},
    {7, -9},
    {0, -6},
    {-7, -9},
  };

  /**
   * Empty set passed to <code>Unit</code> as the emitter configurations.
   */
  private static final int NO_EMITTERS[][][] = new int[0][][];

  /**
   * Single placeholder part passed to <code>Unit</code>.
   */
  private static final int DUMMY_PARTS[][][] = new int[][][] {
    {{0, 0, 0, 0, 0}},
  };

  /**
   * Variant: <code>1</code> and <code>2</code> select the sprite;
   *     <code>2</code> also sets <code>dropItemType</code> to <code>1</code>.
   */
  private int carrierKind;

  /**
   * <code>true</code> once the shot has been fired, or from the start if
   *     this mine never fires.
   */
  private boolean fired;

  /**
   * Initialise the object with default parameters.
   *   @param _kind Unit kind
   *   @param _posX X position
   *   @param _posY Y position
   *   @param _carrierKind Variant, see <code>carrierKind</code>
   */
  public Mine(int _kind, int _posX, int _posY, int _carrierKind) {
    super(_kind, 3, 350,
        _posX, _posY,
        90, 200,
        23, 21,
        40, 27,
        11, 300,
        HITBOX, NO_EMITTERS,
        DUMMY_PARTS, false, true);

    carrierKind = _carrierKind;

    //Halve the maxHealth on narrow screens.
    if (Settings.screenWidth < 176) {
      // Halving uses integer division, so an odd maxHealth rounds down.
      maxHealth /= 2;
    }

    // The seed's parity decides whether this mine ever fires. A nonzero guard disables firing for
    // the even case too.
    if (GeometryUtil.abs(Renderer.randomValue) % 2 == 0) {
      //...Even.
      fired = false;

      if (Orbiter.guard != 0) {
        fired = true;
      }
    } else {
      //...Odd.
      fired = true;
    }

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
          42, 0, massY, massX);

      if (Orbiter.guard == 0) {
        return;
      }
    }

    if (carrierKind == 2) {
      Renderer.drawRegion(graphics, Renderer.imgTurret, posX, posY,
          65, 0, massY, massX);
    }
  }

  /**
   * Execute mine logic.
   */
  public void onTick() {
    //Only activate the mine one-shot style if it is
    //    not currently activated.
    if (fired) {
      return;
    }

    // The shot is fired once, when the mine passes a fifth of the screen height below the camera
    // top. fired keeps it from firing again.
    if (posY > Renderer.cameraY() + Settings.screenHeight / 5 * 100) {
      Unit.addParticle(posX, posY, bearingToPlayer(), 500, 1, 0);
      fired = true;
    }
  }
}
