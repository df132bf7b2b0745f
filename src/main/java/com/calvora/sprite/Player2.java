/*
 * Drives a Unit through a tick-based pose state machine and draws it. onTick moves between poses 1
 * to 9: it drains or steers the power value, fires sweeping waves through addParticle, and calls
 * tryAcquire with indices 0 to 19, as many as spawnTable has rows. Once health drops below 375000 in
 * pose 2 or 3, startFalling switches to pose 4 and records the position in savedX and savedY.
 * drawFrame uses the shared falling, finished, savedX, savedY and step state to choose how to
 * draw. Branches between poses use the parity of Renderer.randomValue as a coin flip.
 */
package com.calvora.sprite;

import com.calvora.ui.Renderer;
import com.calvora.ui.Settings;
import com.calvora.utility.GeometryUtil;
import javax.microedition.lcdui.Graphics;

public class Player2 extends Unit {
   /**
    * Zero, so every subtraction of it below, including those folded into spawnTable when the class
    * initialises, leaves the value unchanged.
    */
   private static final int groundOffset = 0;
   /**
    * Zero, so the 650 in spawnTable rows 14 to 19 stays 650.
    */
   private static final int heightBonus = 0;
   /**
    * Set from seed parity at tick 0 of pose 2. It decides whether the right or left wave fires on
    * ticks 0 and 70, with the other side firing on ticks 35 and 105.
    */
   private boolean rightWaveFirst;
   /**
    * Direction latch for steer. While it is true, power is pushed upward; while it is false, power
    * is pushed downward.
    */
   private boolean pushingRight = false;
   /**
    * Set only by startFalling and never cleared here. It moves drawFrame from the normal branch to
    * the falling branch for good.
    */
   private boolean falling = false;
   /**
    * Set when pose 4 reaches totalFrames. From then on drawFrame stops drawing the side pieces at
    * the saved position.
    */
   private boolean finished = false;
   /**
    * Position captured when falling starts. savedY then grows by 30 each tick of pose 4 until
    * totalFrames.
    */
   private int savedX;
   private int savedY;
   /**
    * Paired index by index with sweepSpeeds, so both arrays must keep the same length, because
    * the wave loops only check sweepAngles.length. Index 0, for example, fires at angle 90 + 80 = 170
    * with speed 200.
    */
   private static final int[] sweepAngles = new int[]{80, 60, 20, 0, -20, -60, -80, 7, -7, 14, -14, 5, -5};
   private static final int[] sweepSpeeds = new int[]{200, 200, 200, 200, 200, 200, 200, 400, 400, 400, 400, 600, 600};
   /**
    * Handed to the superclass constructor as the initial hitbox table.
    */
   private static final int[][] fullOutline = new int[][]{{0, -24}, {-15, -30}, {-28, -20}, {-50, -40}, {-71, -7}, {-55, 28}, {-26, 18}, {0, 39}, {28, 18}, {55, 28}, {71, -8}, {50, -40}, {29, -21}, {16, -30}};
   private static final int[][] unusedOutline1 = new int[][]{{-1, -12}, {-10, -22}, {-23, -15}, {-41, -29}, {-57, -4}, {-47, 23}, {-21, 17}, {0, 31}, {21, 16}, {48, 22}, {57, -4}, {39, -29}, {24, -15}, {9, -21}};
   /**
    * Replaces hitboxes at tick 0 of pose 4, together with new massX and massY values.
    */
   private static final int[][] bodyOutline = new int[][]{{-49, -21}, {-54, -8}, {-50, 5}, {-36, 21}, {-9, 26}, {0, 41}, {8, 26}, {35, 22}, {50, 5}, {54, -9}, {48, -22}, {0, -11}};
   private static final int[][] unusedOutline2 = new int[][]{{-1, -9}, {-11, -20}, {-18, -9}, {-37, -10}, {-39, -15}, {-43, -11}, {-44, -4}, {-29, 18}, {-7, 21}, {0, 32}, {8, 21}, {28, 18}, {43, -4}, {43, -11}, {39, -15}, {37, -10}, {17, -10}, {10, -20}};
   /**
    * Each row pairs a parameter array of 9 or 11 ints with a second array of varying length. Rows
    * come in mirrored pairs: rows 0 and 1 differ only in the sign of their first and third values.
    * Rows 2 to 5 and rows 6 to 9 likewise differ only in the sign of the first value. onTick picks
    * rows by calling tryAcquire with fixed indices.
    */
   private static final int[][][] spawnTable = new int[][][]{{{4700, -1300 - groundOffset, 20, 420, 0, 0, 7, 10, 1}, {0, 60, 120, 180, 240, 300}}, {{-4700, -1300 - groundOffset, -20, 420, 0, 0, 7, 10, 1}, {0, 60, 120, 180, 240, 300}}, {{2300, 900 - groundOffset, 20, 250, 1, 0, 2, 6, 0}, {60}}, {{2300, 900 - groundOffset, -20, 300, 1, 0, 2, 7, 0}, {140}}, {{2300, 900 - groundOffset, 20, 350, 1, 0, 2, 8, 0}, {40}}, {{2300, 900 - groundOffset, -20, 400, 1, 0, 2, 8, 0}, {160}}, {{-2300, 900 - groundOffset, 20, 250, 1, 0, 2, 6, 0}, {60}}, {{-2300, 900 - groundOffset, -20, 300, 1, 0, 2, 7, 0}, {140}}, {{-2300, 900 - groundOffset, 20, 350, 1, 0, 2, 8, 0}, {40}}, {{-2300, 900 - groundOffset, -20, 400, 1, 0, 2, 8, 0}, {160}}, {{0, 2200 - groundOffset * 2, 30, 320, 2, 0, 4, 6, 0, 0, 200}, {-30, 0, 30}}, {{0, 2200 - groundOffset * 2, -30, 320, 2, 0, 4, 7, 0, 0, 200}, {165, 195, 225}}, {{0, -groundOffset, 60, 450, 0, 0, 3, 6, 0}, {-20, -10, 10, 20, 40, 50, 70, 80}}, {{0, -groundOffset, -60, 450, 0, 0, 3, 6, 0}, {215, 205, 185, 175, 155, 145, 125, 115}}, {{1300, 3200 - groundOffset, 0, 650 + heightBonus, 0, 0, 1, 1, 0, 0, -450}, {70, 80, 90, 100, 110}}, {{1300, 3200 - groundOffset, 0, 650 + heightBonus, 0, 0, 1, 1, 0, 0, -450}, {75, 85, 95, 105}}, {{1300, 3200 - groundOffset, 0, 650 + heightBonus, 0, 0, 1, 1, 0, 0, -450}, {80, 90, 100}}, {{-1300, 3200 - groundOffset, 0, 650 + heightBonus, 0, 0, 1, 1, 0, 0, -450}, {70, 80, 90, 100, 110}}, {{-1300, 3200 - groundOffset, 0, 650 + heightBonus, 0, 0, 1, 1, 0, 0, -450}, {75, 85, 95, 105}}, {{-1300, 3200 - groundOffset, 0, 650 + heightBonus, 0, 0, 1, 1, 0, 0, -450}, {80, 90, 100}}};
   /**
    * Passed to the superclass at construction. It is replaced by finalBreakParts when pose 4
    * reaches exitFrame. Every record has five ints, and most slots are empty arrays.
    */
   private static final int[][][] sideBreakParts = new int[][][]{{{-54, -5, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], {{33, 7, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], {{-31, 12, 0, 0, 2}, {-31, -15, 206, 300, 0}, {-49, 0, 180, 300, 0}, {-26, 17, 147, 300, 0}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], {{48, -11, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], {{-34, -11, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], {{46, 10, 0, 0, 2}, {46, -13, 345, 300, 0}, {24, 5, 12, 300, 0}, {54, 15, 16, 300, 0}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], {{-66, -10, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], {{61, -1, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], {{-34, 2, 0, 0, 2}, {-51, -13, 195, 300, 0}, {-36, 14, 159, 300, 0}, {-17, -8, 206, 300, 0}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], {{21, -1, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], {{-51, 14, 0, 0, 2}, {26, -6, 348, 300, 0}, {49, -13, 346, 300, 0}, {63, 9, 9, 300, 0}, {41, 19, 25, 300, 0}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], {{41, 9, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], {{-41, -10, 0, 0, 2}, {-42, -15, 200, 300, 0}, {-54, -3, 184, 300, 0}, {-31, 7, 168, 300, 0}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], {{26, -11, 0, 0, 2}, {44, -13, 344, 300, 0}, {14, -18, 308, 300, 0}, {31, 7, 13, 300, 0}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], {{-27, 10, 0, 0, 2}, {-21, -8, 201, 300, 0}, {-41, 9, 168, 300, 0}, {-24, 24, 136, 300, 0}}, new int[0][], new int[0][], {{14, 7, 27, 300, 0}, {61, 19, 18, 300, 0}, {39, -20, 333, 300, 0}}, new int[0][], new int[0][], {{56, 7, 0, 0, 2}, {39, -15, 339, 300, 0}, {68, -1, 360, 300, 0}, {49, 17, 20, 300, 0}}, new int[0][], new int[0][], {{-49, -15, 198, 300, 0}, {-59, 19, 163, 300, 0}, {-19, -5, 195, 300, 0}}, new int[0][], new int[0][], {{-49, 4, 0, 0, 2}, {-46, -13, 196, 300, 0}, {-69, -1, 181, 300, 0}, {-44, 29, 147, 300, 0}}, new int[0][], new int[0][], {{24, -10, 338, 300, 0}, {41, 19, 25, 300, 0}, {49, 0, 0, 0, 2}}, new int[0][], new int[0][], {{26, -8, 0, 0, 2}, {16, -13, 321, 300, 0}, {51, -6, 354, 300, 0}, {31, 9, 17, 300, 0}}, new int[0][], new int[0][], {{-22, -8, 200, 300, 0}, {-59, -8, 188, 300, 0}, {-29, 12, 158, 300, 0}, {-39, 0, 0, 0, 2}}, new int[0][], new int[0][], {{-29, -8, 0, 0, 2}, {-29, -23, 219, 300, 0}, {-44, 5, 174, 300, 0}, {-12, 19, 123, 300, 0}}, new int[0][], new int[0][], {{-49, -18, 201, 300, 0}, {-19, -3, 189, 300, 0}, {-51, 20, 159, 300, 0}, {-37, -1, 0, 0, 2}}, new int[0][], new int[0][], {{31, 5, 0, 0, 2}, {16, 2, 8, 300, 0}, {51, 17, 19, 300, 0}, {41, -20, 335, 300, 0}}, new int[0][], new int[0][], {{21, -23, 313, 300, 0}, {56, -8, 352, 300, 0}, {31, 19, 32, 300, 0}, {41, -1, 0, 0, 2}}, new int[0][], new int[0][], {{-51, -23, 205, 720, 0}, {-71, -6, 185, 660, 0}, {-42, 17, 158, 700, 0}, {-24, -13, 209, 700, 0}, {-64, 15, 167, 650, 0}, {-22, 17, 143, 700, 0}, {39, -23, 330, 700, 0}, {71, -6, 356, 700, 0}, {44, 17, 22, 700, 0}, {24, -20, 321, 650, 0}, {21, 2, 6, 700, 0}, {68, 17, 15, 650, 0}, {56, -25, 336, 700, 0}, {21, 17, 39, 650, 0}, {11, -11, 316, 700, 0}, {-19, -3, 189, 700, 0}, {-59, -8, 0, 0, 2}, {54, -8, 0, 0, 2}, {-42, -15, 200, 600, 2}, {-34, 10, 164, 600, 2}, {34, -18, 333, 600, 2}, {29, 12, 23, 600, 2}, {58, 7, 7, 600, 2}}, new int[0][], new int[0][], {{-61, -3, 183, 300, 2}, {24, -10, 338, 300, 2}, {44, 4, 6, 300, 2}, {-49, -20, 203, 300, 2}}, new int[0][], new int[0][], {{-51, 12, 167, 300, 2}, {46, -25, 332, 300, 2}, {58, 0, 0, 300, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][]};
   /**
    * Installed as partFrames at the end of pose 4, together with totalFrames 83 and exitFrame 99.
    */
   private static final int[][][] finalBreakParts = new int[][][]{{{-19, -3, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], {{23, 4, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], {{-34, 2, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], {{21, -15, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], {{-24, 10, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], {{-7, -15, 0, 0, 2}}, new int[0][], new int[0][], {{23, 5, 0, 0, 2}}, new int[0][], new int[0][], {{28, 0, 0, 0, 2}}, new int[0][], new int[0][], {{-27, -8, 0, 0, 2}}, new int[0][], new int[0][], {{-27, -3, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], {{-4, 5, 0, 0, 2}}, new int[0][], new int[0][], {{25, -10, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], {{-27, -23, 221, 300, 0}, {-47, -5, 187, 300, 0}, {-20, -12, 211, 300, 0}, {-29, -13, 0, 0, 2}}, new int[0][], new int[0][], {{5, 0, 0, 300, 0}, {-12, 10, 141, 300, 0}, {15, 27, 61, 300, 0}, {3, 10, 0, 0, 2}}, {{0, -23, 270, 300, 1}, {-19, -13, 215, 300, 1}, {-22, 5, 168, 300, 1}, {-2, 15, 98, 300, 1}, {18, -20, 312, 300, 1}, {18, 2, 7, 300, 1}, {1, -5, 282, 300, 1}}, new int[0][], {{-2, -30, 267, 900, 0}, {-28, -18, 210, 880, 0}, {-34, 0, 174, 850, 0}, {-24, 15, 134, 870, 0}, {2, 24, 75, 860, 0}, {26, 12, 25, 900, 0}, {33, -5, 352, 890, 0}, {23, -25, 313, 900, 0}, {16, -17, 314, 300, 0}, {50, -15, 344, 300, 0}, {31, -5, 351, 300, 0}, {31, -15, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], {{1, -22, 273, 300, 2}, {-19, -13, 215, 300, 2}, {-12, 3, 166, 300, 2}, {5, 13, 69, 300, 2}, {20, -7, 341, 300, 2}, {0, -3, 270, 300, 2}}, new int[0][], new int[0][], new int[0][], new int[0][]};

   /**
    * Scales power by screen width, then enters pose 1. When GeometryUtil.earlyExitFlag is 0, the early returns
    * mean at most one scale factor is applied.
    */
   public Player2(int kind, int x, int y) {
      super(kind, 2, 150000, x, y, 90, 180, 144, 79, 90, 147, 125, 525000, fullOutline, spawnTable, sideBreakParts, true, false);
      int flag = GeometryUtil.earlyExitFlag;
      // A 240-wide screen raises power by a fifth; a power of 1000 becomes 1200.
      if(Settings.screenWidth == 240) {
         super.power = super.power * 120 / 100;
         if(flag == 0) {
            super.setPose(1);
            return;
         }
      }

      // Narrow screens up to 116 wide drop power to 80 percent. If flag is set, the 90 percent
      // rule below applies as well, giving 72 percent in total.
      if(Settings.screenWidth <= 116) {
         super.power = super.power * 80 / 100;
         if(flag == 0) {
            super.setPose(1);
            return;
         }
      }

      // Widths from 117 to 175 give 90 percent; a power of 1000 at width 128 becomes 900.
      if(Settings.screenWidth < 176) {
         super.power = super.power * 90 / 100;
      }

      // Every path through the constructor starts the unit in pose 1.
      super.setPose(1);
   }

   /**
    * Draws the body cell and the two side pieces. In the falling branch it also uses the saved
    * position, the step-based spread and pose 4's parts.
    */
   public void drawFrame(Graphics graphics) {
      int flag = GeometryUtil.earlyExitFlag;
      // Before falling, the body and side pieces are drawn together at the current position with a
      // shared frame.
      if(!this.falling) {
         // True when health is above 425000. The fade frame fadeTimer / 3 is then drawn steadily
         // instead of blinking.
         if(super.health - 375000 > 50000) {
            Renderer.drawCell(graphics, Renderer.sheet, super.posX, super.posY + 700, 3, 0, super.fadeTimer / 3, 110, 69);
            this.drawSides(graphics, super.posX, super.posY, super.fadeTimer / 3, 0);
            if(flag == 0) {
               return;
            }
         }

         // alternates between the two frames every animRate frames
         if(Renderer.frameCount() % (super.animRate * 2) / super.animRate == 0) {
            Renderer.drawCell(graphics, Renderer.sheet, super.posX, super.posY + 700, 3, 0, super.fadeTimer / 3, 110, 69);
            this.drawSides(graphics, super.posX, super.posY, super.fadeTimer / 3, 0);
            if(flag == 0) {
               return;
            }
         }

         // The other half of the blink uses fixed frame 2.
         Renderer.drawCell(graphics, Renderer.sheet, super.posX, super.posY + 700, 3, 0, 2, 110, 69);
         this.drawSides(graphics, super.posX, super.posY, 2, 0);
         if(flag == 0) {
            return;
         }
      }

      // After falling, only the body is drawn at the live position. It is steady once health
      // exceeds 125000 and blinks otherwise.
      drawBody: {
         if(super.health > 125000) {
            Renderer.drawCell(graphics, Renderer.sheet, super.posX, super.posY + 700, 3, 0, super.fadeTimer / 3, 110, 69);
            if(flag == 0) {
               break drawBody;
            }
         }

         // With animRate 4, frame counts 0 to 3 take the fade frame and 4 to 7 take frame 2, then
         // the pattern repeats.
         if(Renderer.frameCount() % (super.animRate * 2) / super.animRate == 0) {
            Renderer.drawCell(graphics, Renderer.sheet, super.posX, super.posY + 700, 3, 0, super.fadeTimer / 3, 110, 69);
            if(flag != 0) {
               Renderer.drawCell(graphics, Renderer.sheet, super.posX, super.posY + 700, 3, 0, 2, 110, 69);
            }
         } else {
            Renderer.drawCell(graphics, Renderer.sheet, super.posX, super.posY + 700, 3, 0, 2, 110, 69);
         }
      }

      // Side pieces stay at the saved position and move apart by step * 20 on each side; step
      // rises once per pose 4 tick. They vanish once finished is set.
      if(!this.finished) {
         if(Renderer.frameCount() % (super.animRate * 2) / super.animRate == 0) {
            this.drawSides(graphics, this.savedX, this.savedY, 0, super.step * 20);
            if(flag != 0) {
               this.drawSides(graphics, this.savedX, this.savedY, 2, super.step * 20);
            }
         } else {
            this.drawSides(graphics, this.savedX, this.savedY, 2, super.step * 20);
         }
      }

      // Parts are drawn only while the pose is 4, anchored at the saved position.
      if(super.pose == 4) {
         this.drawParts(graphics, this.savedX, this.savedY);
      }

   }

   /**
    * Runs one step of the pose machine. Poses 2 and 3 alternate until startFalling moves to pose
    * 4. Pose 4 leads to 5 or 6, and from then on poses 5 to 9 hand off among themselves.
    */
   public void onTick() {
      int flag = GeometryUtil.earlyExitFlag;
      // each state's code continues into the next one below when flag is set
      switch(super.pose) {
      // Pose 1 drains power by 2 per tick; a power of 10 takes 5 ticks. It then clamps power to 0
      // and enters pose 3 with angle 0.
      case 1:
         super.power -= 2;
         if(super.power > 0) {
            return;
         }

         super.power = 0;
         super.setPose(3);
         super.angle = 0;
         if(flag == 0) {
            return;
         }
      case 3:
         // The fall check comes first, so a tick that enters pose 4 does nothing else in this
         // pose.
         if(this.startFalling()) {
            return;
         }

         this.steer(10);
         // Acquires row 0 at tick 0 and row 1 at tick 100, then moves to pose 2 at tick 230.
         if(super.tick == 0) {
            super.tryAcquire(0);
            if(flag == 0) {
               return;
            }
         }

         if(super.tick == 100) {
            super.tryAcquire(1);
            if(flag == 0) {
               return;
            }
         }

         if(super.tick != 230) {
            return;
         }

         super.setPose(2);
         if(flag == 0) {
            return;
         }
      case 2:
         if(this.startFalling()) {
            return;
         }

         // Steers with half of pose 3's offset, so the sway in pose 2 is narrower.
         this.steer(5);
         if(super.tick == 0) {
            // Coin flip on seed parity; abs keeps the remainder at 0 or 1.
            this.rightWaveFirst = GeometryUtil.abs(Renderer.randomValue) % 2 == 0;
            // When flag is 0, only one side fires per listed tick. If rightWaveFirst is true, the
            // right wave fires at 0 and 70 and the left at 35 and 105; if false, the order is
            // mirrored.
            if(this.rightWaveFirst) {
               this.spawnRightWave();
               if(flag == 0) {
                  return;
               }
            }

            this.spawnLeftWave();
            if(flag == 0) {
               return;
            }
         }

         if(super.tick == 35) {
            if(this.rightWaveFirst) {
               this.spawnLeftWave();
               if(flag == 0) {
                  return;
               }
            }

            this.spawnRightWave();
            if(flag == 0) {
               return;
            }
         }

         if(super.tick == 70) {
            if(this.rightWaveFirst) {
               this.spawnRightWave();
               if(flag == 0) {
                  return;
               }
            }

            this.spawnLeftWave();
            if(flag == 0) {
               return;
            }
         }

         if(super.tick == 105) {
            if(this.rightWaveFirst) {
               this.spawnLeftWave();
               if(flag == 0) {
                  return;
               }
            }

            this.spawnRightWave();
            if(flag == 0) {
               return;
            }
         }

         // Tick 140 is the only tick that fires both sides.
         if(super.tick == 140) {
            this.spawnRightWave();
            this.spawnLeftWave();
            if(flag == 0) {
               return;
            }
         }

         // After tick 220 the unit returns to pose 3, which later re-enters pose 2.
         if(super.tick <= 220) {
            return;
         }

         super.setPose(3);
         if(flag == 0) {
            return;
         }
      case 4:
         // Pose 4 slides toward the centre and advances step, which drives the side-piece spread
         // in drawFrame.
         this.moveTowardCenter();
         ++super.step;
         if(super.tick == 0) {
            super.hitboxes = bodyOutline;
            super.massY = 110;
            super.massX = 69;
            if(flag == 0) {
               return;
            }
         }

         // The saved position sinks 30 per tick until totalFrames. At exactly totalFrames,
         // finished stops the side pieces from being drawn.
         if(super.tick < super.totalFrames) {
            this.savedY += 30;
            if(flag == 0) {
               return;
            }
         }

         if(super.tick == super.totalFrames) {
            this.finished = true;
            if(flag == 0) {
               return;
            }
         }

         // At exitFrame the coin flip picks pose 5 or 6. step is reset, and the final break-up
         // table is installed with new frame limits.
         if(super.tick != super.exitFrame) {
            return;
         }

         if(GeometryUtil.abs(Renderer.randomValue) % 2 == 0) {
            super.setPose(5);
            if(flag != 0) {
               super.setPose(6);
            }
         } else {
            super.setPose(6);
         }

         super.step = 0;
         super.partFrames = finalBreakParts;
         super.totalFrames = 83;
         super.exitFrame = 99;
         if(flag == 0) {
            return;
         }
      case 5:
         // Pose 5 zeroes power and acquires rows 2 to 5 at ticks 0, 4, 12 and 20.
         if(super.tick == 0) {
            super.power = 0;
            super.tryAcquire(2);
            if(flag == 0) {
               return;
            }
         }

         if(super.tick == 4) {
            super.tryAcquire(3);
            if(flag == 0) {
               return;
            }
         }

         if(super.tick == 12) {
            super.tryAcquire(4);
            if(flag == 0) {
               return;
            }
         }

         if(super.tick == 20) {
            super.tryAcquire(5);
            if(flag == 0) {
               return;
            }
         }

         if(super.tick < 120) {
            return;
         }

         // Below 125000 health, the machine always goes to pose 8. Pose 8 only leads back to 5 or
         // 6, so the unit then cycles between those poses.
         if(super.health < 125000) {
            super.setPose(8);
            if(flag == 0) {
               return;
            }
         }

         // Otherwise the coin flip chooses between pose 7 and pose 9.
         if(GeometryUtil.abs(Renderer.randomValue) % 2 == 0) {
            super.setPose(7);
            if(flag == 0) {
               return;
            }
         }

         super.setPose(9);
         if(flag == 0) {
            return;
         }
      case 6:
         // Same timing as pose 5, using rows 6 to 9; they differ from rows 2 to 5 only in the sign
         // of their first value.
         if(super.tick == 0) {
            super.power = 0;
            super.tryAcquire(6);
            if(flag == 0) {
               return;
            }
         }

         if(super.tick == 4) {
            super.tryAcquire(7);
            if(flag == 0) {
               return;
            }
         }

         if(super.tick == 12) {
            super.tryAcquire(8);
            if(flag == 0) {
               return;
            }
         }

         if(super.tick == 20) {
            super.tryAcquire(9);
            if(flag == 0) {
               return;
            }
         }

         if(super.tick < 120) {
            return;
         }

         if(super.health < 125000) {
            super.setPose(8);
            if(flag == 0) {
               return;
            }
         }

         if(GeometryUtil.abs(Renderer.randomValue) % 2 == 0) {
            super.setPose(7);
            if(flag == 0) {
               return;
            }
         }

         super.setPose(9);
         if(flag == 0) {
            return;
         }
      case 7:
         // Pose 7 holds near the centre and alternates rows 10 and 11 at ticks 0, 28, 60 and 88,
         // then leaves at tick 140.
         this.moveTowardCenter();
         if(super.tick == 0) {
            super.tryAcquire(10);
            if(flag == 0) {
               return;
            }
         }

         if(super.tick == 28) {
            super.tryAcquire(11);
            if(flag == 0) {
               return;
            }
         }

         if(super.tick == 60) {
            super.tryAcquire(10);
            if(flag == 0) {
               return;
            }
         }

         if(super.tick == 88) {
            super.tryAcquire(11);
            if(flag == 0) {
               return;
            }
         }

         if(super.tick < 140) {
            return;
         }

         if(super.health < 125000) {
            super.setPose(8);
            if(flag == 0) {
               return;
            }
         }

         // Unlike poses 5 and 6, pose 7 exits to 5 or 6, never to 7 or 9.
         if(GeometryUtil.abs(Renderer.randomValue) % 2 == 0) {
            super.setPose(5);
            if(flag == 0) {
               return;
            }
         }

         super.setPose(6);
         if(flag == 0) {
            return;
         }
      case 8:
         // Pose 8 alternates rows 12 and 13 every 18 ticks and hands back to 5 or 6 at tick 100.
         this.moveTowardCenter();
         if(super.tick == 0) {
            super.tryAcquire(12);
            if(flag == 0) {
               return;
            }
         }

         if(super.tick == 18) {
            super.tryAcquire(13);
            if(flag == 0) {
               return;
            }
         }

         if(super.tick == 36) {
            super.tryAcquire(12);
            if(flag == 0) {
               return;
            }
         }

         if(super.tick == 54) {
            super.tryAcquire(13);
            if(flag == 0) {
               return;
            }
         }

         if(super.tick < 100) {
            return;
         }

         if(GeometryUtil.abs(Renderer.randomValue) % 2 == 0) {
            super.setPose(5);
            if(flag == 0) {
               return;
            }
         }

         super.setPose(6);
         if(flag == 0) {
            return;
         }
      case 9:
         // Pose 9 steers while acquiring rows 14 to 19 at ticks 0, 15, 30, 50, 65 and 80. It
         // leaves at tick 130 by the same rule as pose 7.
         this.steer(10);
         if(super.tick == 0) {
            super.tryAcquire(14);
            if(flag == 0) {
               return;
            }
         }

         if(super.tick == 15) {
            super.tryAcquire(15);
            if(flag == 0) {
               return;
            }
         }

         if(super.tick == 30) {
            super.tryAcquire(16);
            if(flag == 0) {
               return;
            }
         }

         if(super.tick == 50) {
            super.tryAcquire(17);
            if(flag == 0) {
               return;
            }
         }

         if(super.tick == 65) {
            super.tryAcquire(18);
            if(flag == 0) {
               return;
            }
         }

         if(super.tick == 80) {
            super.tryAcquire(19);
            if(flag == 0) {
               return;
            }
         }

         if(super.tick >= 130) {
            if(super.health < 125000) {
               super.setPose(8);
               if(flag == 0) {
                  return;
               }
            }

            if(GeometryUtil.abs(Renderer.randomValue) % 2 == 0) {
               super.setPose(5);
               if(flag == 0) {
                  return;
               }
            }

            super.setPose(6);
         }
      }

   }

   /**
    * Returns true and enters pose 4 when health is below 375000. It snapshots the position that
    * drawFrame and pose 4 use afterward and resets cooldowns.
    */
   private boolean startFalling() {
      if(super.health >= 375000) {
         return false;
      } else {
         super.setPose(4);
         this.falling = true;
         this.savedX = super.posX;
         this.savedY = super.posY;
         super.resetCooldowns();
         return true;
      }
   }

   /**
    * Zeroes power, then moves posX 30 per tick toward the centre in units of 100. A dead band of
    * ±30 stops it from jittering. For example, scaledWidth 177 gives a centre of 8800 because the
    * division truncates first, so posX 9000 becomes 8970. Callers ignore the return value.
    */
   private boolean moveTowardCenter() {
      super.power = 0;
      if(super.posX > Settings.scaledWidth / 2 * 100 + 30) {
         super.posX -= 30;
         return false;
      } else if(super.posX < Settings.scaledWidth / 2 * 100 - 30) {
         super.posX += 30;
         return false;
      } else {
         return true;
      }
   }

   /**
    * Draws the same frame twice, mirrored 4000 plus spread to the left and right of x. Column 0 of
    * the sprite sheet is used for the left piece and column 1 for the right.
    */
   private void drawSides(Graphics graphics, int x, int y, int frame, int spread) {
      Renderer.drawCell(graphics, Renderer.sprites, x - 800 - 3200 - spread, y, 3, 0, frame, 64, 76);
      Renderer.drawCell(graphics, Renderer.sprites, x + 800 + 3200 + spread, y, 3, 1, frame, 64, 76);
   }

   /**
    * Fires the sweep from 4700 left of posX and 3600 below posY. With flag set, the loop stops
    * after the first shot.
    */
   private void spawnLeftWave() {
      int flag = GeometryUtil.earlyExitFlag;

      for(int index = 0; index < sweepAngles.length; ++index) {
         addParticle(super.posX - 4700, super.posY + 3600 - groundOffset, 90 + sweepAngles[index], sweepSpeeds[index], 0, 1);
         if(flag != 0) {
            break;
         }
      }

   }

   /**
    * Mirror of spawnLeftWave, fired from 4700 right of posX.
    */
   private void spawnRightWave() {
      int flag = GeometryUtil.earlyExitFlag;

      for(int index = 0; index < sweepAngles.length; ++index) {
         addParticle(super.posX + 4700, super.posY + 3600 - groundOffset, 90 + sweepAngles[index], sweepSpeeds[index], 0, 1);
         if(flag != 0) {
            break;
         }
      }

   }

   // sways back and forth around the screen centre, reversing once past the offset
   private void steer(int offset) {
      int flag = GeometryUtil.earlyExitFlag;
      // Scales the offset from a 176-wide baseline. Offset 10 at width 240 becomes 2400 / 176 =
      // 13, truncated.
      offset = offset * Settings.screenWidth / 176;
      // While pushingRight, power climbs by 4 per tick while negative and by 1 once it is zero or
      // above. The latch clears once posX passes centre plus offset.
      if(this.pushingRight) {
         if(super.power < 0) {
            super.power += 4;
            if(flag != 0) {
               ++super.power;
            }
         } else {
            ++super.power;
         }

         if(super.posX <= (Settings.scaledWidth / 2 + offset) * 100) {
            return;
         }

         this.pushingRight = false;
         if(flag == 0) {
            return;
         }
      }

      // Otherwise power falls by 4 while positive and by 1 otherwise. At scaledWidth 176 with
      // offset 10, the turn points are 7800 and 9800.
      if(super.power > 0) {
         super.power -= 4;
         if(flag != 0) {
            --super.power;
         }
      } else {
         --super.power;
      }

      if(super.posX < (Settings.scaledWidth / 2 - offset) * 100) {
         this.pushingRight = true;
      }

   }
}
