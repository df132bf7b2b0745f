package com.calvora.game.sprite;

import com.calvora.ui.Renderer;
import com.calvora.ui.Settings;
import com.calvora.sprite.Unit;
import javax.microedition.lcdui.Graphics;

/**
 * An enemy that approaches along one of the trajectories described by
 *     <code>PARAMS</code>, then turns in place and fires at set angles.
 */
public class Orbiter extends Unit {

  /**
   * Parameter table for each orbiter trajectory; each entry (subarray)
   *     holds the following (indices shown in brackets):<ul>
   *       <li>Initial angle (0)</li>
   *       <li>Angle step per tick while turning (1)</li>
   *       <li>Angle at which the turn ends (2)</li>
   *       <li>Turn direction (3)<ul>
   *         <li><code>1</code> = increasing angle</li>
   *         <li>otherwise = decreasing angle</li></ul></li>
   *       <li>Approach mode (4)<ul>
   *         <li><code>0</code> = until Y passes the camera plus
   *           <code>[6]</code></li>
   *         <li><code>1</code> = until X rises past <code>[5]</code></li>
   *         <li><code>2</code> = until X drops below <code>[5]</code></li></ul></li>
   *       <li>X position where the approach ends (5)</li>
   *       <li>Y offset from the camera where the approach ends (6)</li>
   *       <li>Y offset from the camera at which the orbiter starts
   *         (7)</li></ul>
   */
  private static final int PARAMS[][] = new int[][] {
    {210, 3,  90, 0, 2, Settings.scaledWidth * 100 * 2 / 3, 0, Settings.screenHeight * 3 / 5 * 100},
    {330, 3,  90, 1, 1, Settings.scaledWidth * 100 * 1 / 3, 0, Settings.screenHeight * 3 / 5 * 100},
    {150, 3, 270, 1, 2, Settings.scaledWidth * 100,         0, Settings.screenHeight * 2 / 5 * 100},
    { 30, 3, 270, 0, 1, 0,                                  0, Settings.screenHeight * 2 / 5 * 100},
    {180, 6, 270, 0, 2, Settings.scaledWidth * 100 * 3 / 5, 0, Settings.screenHeight * 1 / 10 * 100},
    {  0, 6, 270, 1, 1, Settings.scaledWidth * 100 * 2 / 5, 0, Settings.screenHeight * 1 / 10 * 100},
    {210, 6, 150, 1, 2, Settings.scaledWidth * 100 / 2,     0, Settings.screenHeight * 3 / 5 * 100},
    {330, 6,  30, 0, 1, Settings.scaledWidth * 100 / 2,     0, Settings.screenHeight * 3 / 5 * 100},
  };

  /**
   * Cell (shape) view hitbox set. The view selector has 12 possible
   *     values.
   */
  private static final int HITBOXES[][][] = new int[][][] {
    {{-8, -8}, {-8, 8}, {2, 8}, {9, 0}, {2, -8}},
    {{0, -9}, {-9, 2}, {-5, 8}, {5, 9}, {10, 5}, {8, -5}},
    {{4, -10}, {-9, -2}, {-6, 6}, {2, 9}, {8, 5}, {9, -4}},
    {{-7, -9}, {-9, 0}, {0, 10}, {9, 0}, {7, -9}},
    {{-2, -10}, {-9, -4}, {-7, 8}, {0, 9}, {8, 3}, {8, -1}},
    {{0, -9}, {-7, -6}, {-10, 5}, {-5, 9}, {3, 9}, {9, 2}},
    {{8, -8}, {0, -9}, {-9, 0}, {0, 9}, {8, 8}},
    {{4, -9}, {-4, -9}, {-9, -5}, {-9, 0}, {-3, 8}, {1, 9}, {10, -4}},
    {{0, -10}, {-5, -10}, {-9, -5}, {-7, 7}, {-2, 9}, {9, 1}, {7, -6}},
    {{0, -9}, {-9, 0}, {-8, 8}, {8, 8}, {9, 0}},
    {{7, -9}, {0, -10}, {-9, -4}, {-8, 0}, {2, 9}, {9, 3}, {9, -5}},
    {{8, -7}, {4, -9}, {-4, -9}, {-10, -4}, {-1, 9}, {7, 4}, {9, 0}},
  };

  /**
   * Empty set passed to <code>Unit</code> as the emitter configurations.
   */
  private static final int NO_EMITTERS[][][] = new int[0][][];

  /**
   * Single placeholder part passed to <code>Unit</code>.
   */
  private static final int DUMMY_PARTS[][][] = new int[][][] {
    {{0, 0, 0, 0, 0}}
  };

  /**
   * Index of this object's trajectory in <code>PARAMS</code>.
   */
  private int variant;

  /**
   * Flag read by the sprite logic to choose between alternate branches.
   */
  public static int guard = 0;

  /**
   * Initialise the orbiter with default parameters.
   *   @param _kind Unit kind
   *   @param _posX X position
   *   @param _posY Y position
   *   @param _variant Index of trajectory parameters in the array
   *     <code>PARAMS</code>
   */
  public Orbiter(int _kind, int _posX, int _posY, int _variant) {
    // Arguments pass straight through to Unit; their meaning is fixed by the Unit constructor, so
    // keep their order when editing.
    super(_kind, 3, 100,
        _posX, _posY,
        90, 0,
        23, 23,
        30, 27,
        11, 10,
        null, NO_EMITTERS,
        DUMMY_PARTS, false, false);

    variant = _variant;
    setPose(0);
    // The trajectory's initial angle comes from PARAMS[variant][0]; variant must be 0 to 7 or this
    // throws.
    angle = PARAMS[variant][0];
  }

  /**
   * Return the hitbox set of the cell that will be drawn centered at the
   *     location of this object.
   * @return Hitbox set for the current angle, in 30-degree steps
   */
  public int[][] getHitboxes() {
    // Adding 15 before dividing by 30 centres each view on its angle, so 345 to 14 maps to view 0
    // and 15 to 44 to view 1. For example, angle 100 gives 115 / 30 = 3. The % 360 keeps the
    // result within the twelve entries, as long as angle stays between 0 and 359.
    return HITBOXES[
        (((angle + 15) % 360) / 30)
    ];
  }

  /**
   * Draw the current cell view centered at the location of this object.
   * @param graphics <code>graphics</code> object
   */
  public void drawFrame(Graphics graphics) {
    // Same view index as getHitboxes, so the drawn cell and the hitbox always match. The grid is
    // six cells wide: index 7 is column 1, row 1.
    int gridIndex = (((angle + 15) % 360) / 30);
    Renderer.drawCell(graphics, Renderer.imgTiles, posX, posY,
        3, gridIndex % 6, gridIndex / 6,
        massY, massX);
  }

  /**
   * Execute trajectory logic.
   */
  public void onTick() {
    // guard is read once per tick; every "interm == 0" test below ends the tick where a
    // nonzero guard would fall through into the next pose.
    int interm = guard;

    switch (pose) {
      case 0:
        // Pose 0 waits until the orbiter is PARAMS[variant][7] below the camera top; before that
        // the tick does nothing.
        if (posY > Renderer.cameraY() + PARAMS[variant][7]) {
          pushable = true;
          setPose(1);
          power = 300;

          if (interm == 0) {
            return;
          }
        } else {
          return;
        }

        //Fall through.
      case 1:
        // The approach test depends on mode [4]. When guard is nonzero, each mode falls into the
        // next one, so more than one end test can run in a single tick.
        switch (PARAMS[variant][4]) {
          case 0:
            if (posY > Renderer.cameraY() + PARAMS[variant][6]) {
              // Clamping to the end line keeps the turn from starting past the point given in the
              // table.
              posY = Renderer.cameraY() + PARAMS[variant][6];

              if (PARAMS[variant][3] == 1) {
                setPose(2);

                if (interm == 0) {
                  break;
                }
              }

              setPose(3);

              if (interm == 0) {
                break;
              }
            } else {
              break;
            }

            //Fall through.
          case 1:
            // Mode 1 ends only once X has risen past [5]; until then, nothing changes.
            if (posX <= PARAMS[variant][5]) {
              break;
            }

            posX = PARAMS[variant][5];

            if (PARAMS[variant][3] == 1) {
              setPose(2);

              if (interm == 0) {
                break;
              }
            }

            setPose(3);

            if (interm == 0) {
              break;
            }

            //Fall through.
          case 2:
            // Mode 2 is the mirror case, ending once X has dropped below [5].
            if (posX < PARAMS[variant][5]) {
              posX = PARAMS[variant][5];

              if (PARAMS[variant][3] == 1) {
                setPose(2);

                if (interm != 0) {
                  setPose(3);
                }
              } else {
                setPose(3);
              }
            }

            break;
          default:
            break;
        }

        // With guard zero, the tick that ends the approach does not also turn; the turn begins on
        // the next tick.
        if (interm == 0) {
          return;
        }

        //Fall through.
      case 2:
        // The turn end is found by exact equality, so the start angle minus the end angle must be
        // a multiple of the step. Otherwise the orbiter spins forever. For example, 210 turning to
        // 90 by steps of 3: +3 reaches 90 after 240 steps, passing through 359 and 0.
        angle = (angle + PARAMS[variant][1]) % 360;

        if (angle == PARAMS[variant][2]) {
          setPose(4);
        }

        // Only one instance in five fires, and then only when the angle hits exactly 60 or 120.
        // The step must land on those values for the orbiter to fire at all.
        if ((angle == 60 || angle == 120) && instanceId % 5 == 0) {
          Unit.addParticle(posX, posY, bearingToPlayer(), 450, 0, 0);

          if (interm == 0) {
            return;
          }
        } else {
          return;
        }

        //Fall through.
      case 3:
        // Adding 360 before the modulo keeps the angle from going negative when it decreases past
        // 0.
        angle = (angle - PARAMS[variant][1] + 360) % 360;

        if (angle == PARAMS[variant][2]) {
          setPose(4);
        }

        if ((angle == 60 || angle == 120) && instanceId % 5 == 0) {
          Unit.addParticle(posX, posY, bearingToPlayer(), 450, 0, 0);
        }

        break;
      default:
        break;
    }
  }
}
