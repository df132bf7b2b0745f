/*
 * Runs the shots and the jump effect of an Actor subclass. Shots sit in fixed slot pools, one per
 * unitConfigs row, and each slot moves through free, moving, hit and waiting states. The private
 * spawnBullet claims a free slot, updateEffects moves shots and fires new volleys, the public
 * spawnBullet tests moving shots against a Unit and splits a shot that destroys it, and drawFrame
 * paints each slot by its state. The jump effect is driven by the inherited jumpTime: onJumpStep
 * advances it from 0 to 28, pulling, pushing and damaging visible units on the way, then sets it
 * to -1, while drawEffects paints the flashes, rings and decorations for the current step.
 * Positions are kept in hundredths of a pixel, which is why every pixel offset is multiplied by
 * 100.
 */
package com.calvora.actor;

import com.calvora.ui.Renderer;
import com.calvora.ui.Settings;
import com.calvora.sprite.Unit;
import com.calvora.utility.GeometryUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Player ship whose shots live in fixed per-type slot pools (one pool per unitConfigs row) and
 * whose jump effect is driven by jumpTime stepping 0..28, then resetting to -1.
 */
public class BattleScreen extends Actor {
    /**
     * Center of the jump effect, with centerY below, in hundredths of a pixel. The constructor
     * sets it to the screen's horizontal middle and 2/5 of its height; onJumpStep re-anchors it to
     * the camera at step 0 and moves it up 100, one pixel, on every call.
     */
    private int centerX;
    private int centerY;
    // Per type and slot: [0] state (1 free, 2 moving, 3 hit, 4 waiting), [1] x, [2] y, [5] timer, [6] power
    private int[][][] unitStates;

    /**
     * Volley power indexed by level, so level must stay within 0 to 4. No entry equals the 3000 in
     * unitConfigs column 8, so volley shots always enter the waiting state, and the two zeros make
     * the private spawnBullet return at once.
     */
    private static final int[] volleyPowers = new int[] { 0, 0, 1500, 2000, 1800 };

    /**
     * One row per shot type. Columns read here: 0 and 1 spawn offset, 2 the frame period of
     * onAnimationEnd (row 0 only), 3 the slot count, 4 and 5 the per-tick velocity, 8 the power
     * that launches at once, 9 and 10 the width and height for the off-screen test, 11 the
     * multiplier on the push a hit gives, 12 the shape index. Every velocity has length about 1319
     * (659² + 1142² ≈ 1318²) and points up at 0, 15, 30 or 60 degrees from vertical.
     */
    private static final int[][] unitConfigs = new int[][] {{ 0, 0, 40, 10, 0, -1319, 1, 1602256768, 3000, 31, 15, 6000, 0 }, { 0, 0, 40, 8, -659, -1142, 1, 1602256768, 3000, 30, 29, 6000, 1 }, { 0, 0, 40, 8, 659, -1142, 1, 1602256768, 3000, 30, 29, 6000, 2 }, { 0, 0, 40, 8, -1142, -659, 1, 1602256768, 3000, 23, 29, 6000, 3 }, { 0, 0, 40, 8, 1142, -659, 1, 1602256768, 3000, 23, 29, 6000, 4 }, { 0, 0, 40, 10, 341, -1274, 1, 1602256768, 3000, 31, 15, 6000, 0 }, { 0, 0, 40, 10, -341, -1274, 1, 1602256768, 3000, 31, 15, 6000, 0 }};

    private static final int[][] partSpecs = new int[][] {{ 0, -539, 3, 8, 0, -1000, 3, 1870692224, 120, 5, 12, 1, 0 }, { -506, -494, 3, 8, 0, -1000, 3, 1870692224, 60, 4, 11, 1, 1 }, { 708, -494, 3, 8, 0, -1000, 3, 1870692224, 60, 4, 11, 1, 1 }, { -404, -135, 3, 8, -45, -1000, 3, 1870692224, 60, 4, 11, 1, 1 }, { 607, -135, 3, 8, 45, -1000, 3, 1870692224, 60, 4, 11, 1, 1 }};

    private static final int[][] bulletTemplates = new int[][] {{ 0, -494, 3, 8, 0, -1202, 3, 1870692224, 120, 5, 12, 1, 0 }, { 0, -494, 3, 8, 0, -1202, 3, 1870692224, 180, 5, 12, 1, 1 }, { 0, -494, 3, 8, 0, -888, 3, 1870692224, 120, 5, 12, 1, 2 }};

    private static final int[][] weaponSlots = new int[][] {{ 0 }, { 1, 2 }, { 0, 1, 2 }, { 0, 1, 2, 3, 4 }, { 0, 1, 2, 3, 4 }};

    private static final int[][] stateFrames = new int[][] {{ 0 }, { 0 }, { 1 }, { 1, 2 }, { 1, 2 }};

    private static final int[][][] extraOutlines = new int[][][] {{{ 0, -5 }, { 0, 5 }, { -8, -3 }, { 8, -3 }, { -4, 2 }, { 5, 2 }}, {{ 0, -6 }, { 0, 6 }, { -8, -2 }, { 8, -2 }, { -5, -4 }, { 4, -4 }, { -7, 5 }, { 6, 5 }}, {{ 0, -5 }, { 0, 5 }, { -13, -3 }, { 13, -3 }, { -6, 0 }, { 6, 0 }}};

    /**
     * Draw parts per shape for a moving shot. Columns 6 and 7 give the whole frame's width and
     * height, whose halves center the frame on the shot; the other six columns go straight to
     * drawRegionOffset.
     */
    private static final int[][][] spriteFramesA = new int[][][] {{{ 0, 0, 8, 92, 31, 15, 31, 15 }}, {{ 0, 0, 0, 0, 30, 23, 30, 23 }}, {{ 0, 0, 18, 74, 30, 18, 30, 23 }, { 25, 18, 43, 92, 4, 5, 30, 23 }}, {{ 2, 0, 2, 68, 21, 9, 23, 29 }, { 0, 9, 0, 77, 10, 20, 23, 29 }}, {{ 0, 0, 52, 31, 23, 29, 23, 29 }}};

    private static final int[][][] spriteFramesB = new int[][][] {{{ 0, 0, 28, 14, 31, 15, 31, 15 }}, {{ 3, 0, 17, 6, 27, 8, 30, 23 }, { 0, 8, 14, 14, 14, 15, 30, 23 }}, {{ 0, 0, 44, 6, 27, 8, 30, 23 }, { 16, 8, 60, 14, 14, 15, 30, 23 }}, {{ 0, 0, 0, 0, 23, 9, 23, 29 }, { 0, 9, 0, 9, 10, 20, 23, 29 }}, {{ 0, 0, 65, 0, 21, 9, 23, 29 }, { 13, 9, 78, 9, 10, 20, 23, 29 }}};

    /**
     * Hit-test points per shape, in pixels relative to the shot, scaled by 100 in the public
     * spawnBullet. Points 0 to 3 must stay the topmost, bottommost, leftmost and rightmost, since
     * the quick box test reads only their y, y, x and x before every point is tested.
     */
    private static final int[][][] shapeOutlines = new int[][][] {{{ 0, -7 }, { 15, 7 }, { -15, 6 }, { 15, 3 }, { -10, -3 }, { -11, 2 }, { -5, 0 }, { 5, 0 }, { 11, 2 }, { 10, -3 }}, {{ 0, -11 }, { -11, 11 }, { -15, 6 }, { 15, -4 }, { -9, -7 }, { -13, -1 }, { -9, 5 }, { -7, 0 }, { -2, -3 }, { 7, -5 }, { 8, -10 }}, {{ 0, -11 }, { 12, 11 }, { -15, -4 }, { 15, 6 }, { 9, -7 }, { 13, -1 }, { 10, 5 }, { 7, 0 }, { 2, -4 }, { -7, -6 }, { -7, -10 }}, {{ 0, -14 }, { -4, 14 }, { -11, -3 }, { 10, -13 }, { -6, -10 }, { -11, 6 }, { -6, 9 }, { -6, 3 }, { -4, -4 }, { 1, -8 }}, {{ 0, -14 }, { 4, 14 }, { -11, -12 }, { 11, -3 }, { 7, -9 }, { 11, 6 }, { 6, 10 }, { 6, 2 }, { 4, -4 }, { -1, -8 }}};

    private static final int[][][] partHitBoxes = new int[][][] {{{ 0, -5 }, { 2, 3 }, { -2, -2 }, { 2, -2 }, { -2, 3 }, { 0, 0 }, { -1, -1 }, { 1, 2 }}, {{ 0, -5 }, { 2, 3 }, { -2, -2 }, { 2, -2 }, { -2, 2 }, { 0, 0 }, { -1, -1 }, { 1, 0 }}};

    /**
     * Ring list per jumpTime, 29 rows for steps 0 to 28; each row is [0 fill or 1 outline, red,
     * green, blue, size]. Sizes are written for a 176-pixel-wide screen and scaled by multiplying
     * first, e.g. 62 on a 240-wide screen gives 14880 / 176 = 84. The scaling runs once in the
     * static initializer, so Settings.screenWidth must hold its final value before this class is
     * initialized.
     */
    private static final int[][][] effectDrawList = new int[][][] {new int[][] {}, new int[][] {}, new int[][] {}, new int[][] {}, new int[][] {{ 0, 0, 0, 0, 62 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 200 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 202 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 204 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 206 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 208 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 210 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 212 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 214 * Settings.screenWidth / 176 }}, {{ 0, 0, 0, 0, 64 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 152 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 154 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 156 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 158 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 160 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 162 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 164 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 166 * Settings.screenWidth / 176 }}, {{ 0, 0, 0, 0, 68 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 118 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 120 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 124 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 126 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 128 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 130 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 132 * Settings.screenWidth / 176 }}, {{ 0, 0, 0, 0, 72 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 92 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 94 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 96 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 98 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 100 * Settings.screenWidth / 176 }}, {{ 0, 0, 0, 0, 76 * Settings.screenWidth / 176 }}, {{ 0, 0, 0, 0, 80 * Settings.screenWidth / 176 }}, {{ 0, 0, 0, 0, 84 * Settings.screenWidth / 176 }}, {{ 0, 0, 0, 0, 88 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 200 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 202 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 204 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 206 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 208 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 210 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 212 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 214 * Settings.screenWidth / 176 }}, {{ 0, 0, 0, 0, 92 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 152 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 154 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 156 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 158 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 160 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 162 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 164 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 166 * Settings.screenWidth / 176 }}, {{ 0, 0, 0, 0, 96 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 118 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 120 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 122 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 124 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 126 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 128 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 130 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 132 * Settings.screenWidth / 176 }}, {{ 0, 0, 0, 0, 100 * Settings.screenWidth / 176 }}, {{ 0, 0, 0, 0, 104 * Settings.screenWidth / 176 }}, {{ 0, 0, 0, 0, 100 * Settings.screenWidth / 176 }}, {{ 0, 0, 0, 0, 104 * Settings.screenWidth / 176 }}, {{ 0, 0, 0, 0, 96 * Settings.screenWidth / 176 }}, {{ 0, 0, 0, 0, 100 * Settings.screenWidth / 176 }}, {{ 0, 0, 0, 0, 92 * Settings.screenWidth / 176 }}, {{ 0, 0, 0, 0, 96 * Settings.screenWidth / 176 }}, {{ 0, 0, 0, 0, 68 * Settings.screenWidth / 176 }}, {{ 0, 0, 0, 0, 52 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 68 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 70 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 72 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 74 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 76 * Settings.screenWidth / 176 }}, {{ 0, 0, 0, 0, 32 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 118 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 120 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 124 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 126 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 128 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 130 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 132 * Settings.screenWidth / 176 }}, new int[][] {}, {{ 0, 255, 255, 255, 166 * Settings.screenWidth / 176 }, { 0, 0, 0, 0, 14 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 200 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 202 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 204 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 206 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 208 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 210 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 212 * Settings.screenWidth / 176 }, { 1, 0, 0, 0, 214 * Settings.screenWidth / 176 }}, {{ 0, 255, 255, 255, 68 * Settings.screenWidth / 176 }}, {{ 0, 255, 255, 255, 24 * Settings.screenWidth / 176 }}};

    /**
     * Region per shape index, drawn from the sprite sheet on the second frame of a hit (hit timer
     * 1); the four values go to drawRegion in order.
     */
    private static final int[][] iconRects = new int[][] {{ 34, 112, 21, 11 }, { 14, 110, 19, 14 }, { 57, 110, 19, 14 }, { 0, 107, 12, 19 }, { 80, 107, 12, 19 }};

    /**
     * One entry per jumpTime from 0 to 29; nonzero only at steps 8, 9, 10, 14, 15, 18, 19, 23 and
     * 24.
     */
    private static final int[] stepDecorations = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 3, 1, 5, 0, 0, 0, 1, 2, 0, 0, 4, 5, 0, 0, 0, 2, 1, 0, 0, 0, 0, 0 };

    /**
     * Five sets of six pieces. drawEffects passes columns 4 and 5, then 2 and 3, then 0 and 1 to
     * drawRegionOffset, the same argument places that drawFrame fills from spriteFramesA columns
     * 2-3, 4-5 and 0-1.
     */
    private static final int[][][] decorationLayout = new int[][][] {{{ -2, -18, 45, 22, 0, 27 }, { 40, -45, 33, 27, 42, 0 }, { -70, -56, 48, 19, 3, 49 }, { -25, -37, 25, 39, 48, 68 }, { -4, 4, 9, 42, 90, 0 }, { -19, 46, 18, 50, 75, 42 }}, {{ -72, 27, 45, 22, 0, 27 }, { -30, 0, 33, 27, 42, 0 }, { 0, 0, 48, 19, 3, 49 }, { 45, 19, 25, 39, 48, 68 }, { 0, -91, 9, 42, 90, 0 }, { -15, -49, 18, 50, 75, 42 }}, {{ -20, 44, 45, 22, 0, 27 }, { -1, -24, 33, 27, 42, 0 }, { -45, -14, 48, 19, 3, 49 }, { 0, 5, 25, 39, 48, 68 }, { 29, -66, 9, 42, 90, 0 }, { -61, -62, 18, 50, 75, 42 }}, {{ -1, -69, 45, 22, 0, 27 }, { -31, 2, 33, 27, 42, 0 }, { 1, 1, 48, 19, 3, 49 }, { 46, 20, 25, 39, 48, 68 }, { -33, 29, 9, 42, 90, 0 }, { -16, -47, 18, 50, 75, 42 }}, {{ -1, -18, 45, 22, 0, 27 }, { -78, -14, 33, 27, 42, 0 }, { -46, -13, 48, 19, 3, 49 }, { -2, 5, 25, 39, 48, 68 }, { 18, 44, 9, 42, 90, 0 }, { 26, -67, 18, 50, 75, 42 }}};

    /**
     * Tests every moving shot against unit inside the bounds top, bottom, left and right, which
     * share the shots' hundredths-of-a-pixel scale. A shot first passes a box test, then each
     * outline point goes to hitEnemy with the shot's power. The first point that hits marks the
     * shot as hit, pushes the unit and stops testing that shot; a shot that leaves the unit with
     * no health splits and ends the whole scan, so later shots are not tested in that call.
     */
    public void spawnBullet(Unit unit, int top, int bottom, int left, int right) {
        int defIdx = 0;

        while (defIdx < this.unitStates.length) {
            for(int i = 0; i < unitConfigs[defIdx][3]; ++i) {
                if (this.unitStates[defIdx][i][0] == 2) {
                    int stamp = unit.health;
                    int x = this.unitStates[defIdx][i][1];
                    int y = this.unitStates[defIdx][i][2];
                    int curShape = unitConfigs[defIdx][12];
                    // Box test: point 0's y is the shot's top, point 1's its bottom, points 2 and
                    // 3 give its left and right x; the shot is skipped unless that box overlaps
                    // the bounds. E.g. shape 0 at x = 5000 spans 3500 to 6500.
                    if (y + shapeOutlines[curShape][0][1] * 100 <= bottom && x + shapeOutlines[curShape][2][0] * 100 <= right && x + shapeOutlines[curShape][3][0] * 100 >= left && y + shapeOutlines[curShape][1][1] * 100 >= top) {

                        for(int hi = 0; hi < shapeOutlines[curShape].length; ++hi) {
                            if (this.hitEnemy(x + shapeOutlines[curShape][hi][0] * 100, y + shapeOutlines[curShape][hi][1] * 100, unit, this.unitStates[defIdx][i][6])) {
                                // Timer 0 makes drawFrame show the bombImage region first;
                                // updateEffects then counts the timer to 2 and frees the slot.
                                this.unitStates[defIdx][i][5] = 0;
                                this.unitStates[defIdx][i][0] = 3;
                                // Push is column 11 times the shot's velocity, e.g. 6000 × -1319
                                // upward for type 0, so it points the way the shot was travelling.
                                unit.applyPush(unitConfigs[defIdx][11] * unitConfigs[defIdx][4], unitConfigs[defIdx][11] * unitConfigs[defIdx][5]);
                                // stamp holds the unit's health value from before the hit, so
                                // subtracting it below removes what the unit had left from the
                                // shot's power.
                                if (unit.health <= 0) {
                                    // The remaining power splits into two smaller pieces
                                    this.unitStates[defIdx][i][6] -= stamp;
                                    // Straight shots (0, 5, 6) become the 30-degree types 1 and 2;
                                    // type 1 becomes 0 and the 60-degree type 3, type 2 becomes 0
                                    // and 4; types 3 and 4 do not split. E.g. power 3000 against a
                                    // unit with 1000 health leaves 2000, two pieces of 1000 that
                                    // start waiting because 1000 is not 3000; if the unit had 3000
                                    // or more, the halves are 0 or less and nothing spawns.
                                    switch(defIdx) {
                                    case 0:
                                    case 5:
                                    case 6:
                                        // Pieces spawn at the hit shot's position; a piece whose
                                        // type has no free slot is dropped.
                                        this.spawnBullet(x, y, 1, this.unitStates[defIdx][i][6] / 2);
                                        this.spawnBullet(x, y, 2, this.unitStates[defIdx][i][6] / 2);
                                        return;
                                    case 1:
                                        this.spawnBullet(x, y, 0, this.unitStates[defIdx][i][6] / 2);
                                        this.spawnBullet(x, y, 3, this.unitStates[defIdx][i][6] / 2);
                                        return;
                                    case 2:
                                        this.spawnBullet(x, y, 0, this.unitStates[defIdx][i][6] / 2);
                                        this.spawnBullet(x, y, 4, this.unitStates[defIdx][i][6] / 2);
                                        return;
                                    default:
                                        return;
                                    }
                                }
                                // A surviving unit ends only this shot's point loop; the scan goes
                                // on with the next slot, so several shots can hit the same unit in
                                // one call.
                                break;
                            }
                        }
                    }
                }
            }

            ++defIdx;
        }

    }

    /**
     * Allocates one pool per unitConfigs row with column 3 slots of 7 ints each (10, 8, 8, 8, 8,
     * 10 and 10, 62 slots in all). New slots hold state 0, which nothing here moves, draws or
     * claims, so they stay unusable until initState sets them to 1. All fields are set before
     * restart() is called.
     */
    public BattleScreen() {
        super(1, 21, 22, 480, 20, 30, 0, 12, 12, 12, partSpecs, partHitBoxes, weaponSlots);
        // Division happens before scaling, e.g. a 176 by 208 screen gives 8800 and 2 * 208 / 5 *
        // 100 = 8300.
        this.centerX = Settings.screenWidth / 2 * 100;
        this.centerY = 2 * Settings.screenHeight / 5 * 100;
        this.unitStates = new int[unitConfigs.length][][];

        for(int typeIdx = 0; typeIdx < this.unitStates.length; ++typeIdx) {
            this.unitStates[typeIdx] = new int[unitConfigs[typeIdx][3]][7];
        }

        this.restart();
    }

    /**
     * Paints the jump effect for the current jumpTime in three layers: a full-screen flash or a
     * shaking background tiling, then the rings of effectDrawList, then the decoration pieces.
     * With no background image nothing at all is drawn.
     */
    public void drawEffects(Graphics canvas) {
        if (Renderer.backImage == null) {
            return;
        } else {
            // Step 3 blacks out the screen and step 25 whitens it; steps 2 and 4 to 24 tile the
            // background instead.
            if (this.jumpTime == 3) {
                canvas.setColor(0, 0, 0);
                canvas.fillRect(0, 0, Settings.screenWidth, Settings.screenHeight);
            } else if (this.jumpTime == 25) {
                canvas.setColor(255, 255, 255);
                canvas.fillRect(0, 0, Settings.screenWidth, Settings.screenHeight);
            } else if (1 < this.jumpTime && this.jumpTime < 25) {
                // Tile the background with a slight vertical shake
                for(int i = 0; i <= Settings.screenWidth / 30; ++i) {
                    for(int s = 0; s <= Settings.screenHeight / 30; ++s) {
                        // Anchor 20 is Graphics.TOP | Graphics.LEFT. jumpTime % 4 / 2 - 1 gives -1
                        // for steps with remainder 0 or 1 and 0 for remainder 2 or 3, so the tiles
                        // bob by one pixel every two steps.
                        canvas.drawImage(Renderer.backImage, i * Renderer.backImage.getWidth(), s * Renderer.backImage.getHeight() + (this.jumpTime % 4 / 2 - 1), 20);
                    }
                }
            }

            // Bounds keep the index inside effectDrawList's 29 rows; rows 0 to 3 and 25 are empty,
            // so those steps draw no rings.
            if (4 <= this.jumpTime && this.jumpTime <= 28) {
                for(int i = 0; i < effectDrawList[this.jumpTime].length; ++i) {
                    canvas.setColor(effectDrawList[this.jumpTime][i][1], effectDrawList[this.jumpTime][i][2], effectDrawList[this.jumpTime][i][3]);
                    if (effectDrawList[this.jumpTime][i][0] == 0) {
                        // Width and height are the same size, so each ring is a circle around the
                        // jump center.
                        Renderer.fillArc(canvas, this.centerX, this.centerY, effectDrawList[this.jumpTime][i][4], effectDrawList[this.jumpTime][i][4], 0, 360);
                    } else {
                        Renderer.drawArc(canvas, this.centerX, this.centerY, effectDrawList[this.jumpTime][i][4], effectDrawList[this.jumpTime][i][4], 0, 360);
                    }
                }
            }

            // stepDecorations also has one entry per jumpTime; 0 means no decoration, otherwise value
            // - 1 picks a decorationLayout set. This line runs for any jumpTime, so it must stay
            // between 0 and 29; drawEffects is expected only while a jump runs, since jumpTime -1
            // would be out of range.
            int layout = stepDecorations[this.jumpTime] - 1;
            if (-1 < layout) {
                for(int s = 0; s < decorationLayout[layout].length; ++s) {
                    // Every piece is placed relative to the jump center; the five sets share
                    // columns 2 to 5 piece by piece and differ only in the offsets in columns 0
                    // and 1.
                    Renderer.drawRegionOffset(canvas, Renderer.spriteSheet, this.centerX, this.centerY, decorationLayout[layout][s][4], decorationLayout[layout][s][5], decorationLayout[layout][s][2], decorationLayout[layout][s][3], decorationLayout[layout][s][0], decorationLayout[layout][s][1]);
                }
            }

        }
    }

    /**
     * Draws every slot by its state: a moving shot as its spriteFramesA parts, only while
     * Renderer.isInView accepts its position with 32 by 32, and a hit shot as one of two images
     * picked by its timer. Free, waiting and unset slots draw nothing.
     */
    public void drawFrame(Graphics canvas) {
        int prog = 0;

        while (prog < this.unitStates.length) {
            int shape = unitConfigs[prog][12];

            for(int slot = 0; slot < unitConfigs[prog][3]; ++slot) {
                switch(this.unitStates[prog][slot][0]) {
                case 2:
                    if (Renderer.isInView(this.unitStates[prog][slot][1], this.unitStates[prog][slot][2], 32, 32)) {
                        for(int part = 0; part < spriteFramesA[shape].length; ++part) {
                            // Halving happens before scaling, so a 31-wide frame shifts left by 15
                            // * 100 = 1500, not 1550.
                            Renderer.drawRegionOffset(canvas, Renderer.spriteSheet, this.unitStates[prog][slot][1] - spriteFramesA[shape][part][6] / 2 * 100, this.unitStates[prog][slot][2] - spriteFramesA[shape][part][7] / 2 * 100, spriteFramesA[shape][part][2], spriteFramesA[shape][part][3], spriteFramesA[shape][part][4], spriteFramesA[shape][part][5], spriteFramesA[shape][part][0], spriteFramesA[shape][part][1]);
                        }
                    }
                    break;
                case 3:
                    // Timer 0 is set by the hit itself; one updateEffects later it is 1 and the
                    // shape's iconRects region shows instead, and at 2 the slot is freed.
                    if (this.unitStates[prog][slot][5] == 0) {
                        Renderer.drawRegion(canvas, Renderer.bombImage, this.unitStates[prog][slot][1], this.unitStates[prog][slot][2], 22, 0, 41, 11);
                    }

                    if (this.unitStates[prog][slot][5] == 1) {
                        Renderer.drawRegion(canvas, Renderer.spriteSheet, this.unitStates[prog][slot][1], this.unitStates[prog][slot][2], iconRects[shape][0], iconRects[shape][1], iconRects[shape][2], iconRects[shape][3]);
                    }
                    break;
                default:
                }
            }

            ++prog;
        }

    }

    /**
     * At level 4, every frame whose count is a multiple of row 0's column 2 (40) launches a
     * straight shot with row 0's full power of 3000, which therefore moves at once instead of
     * waiting.
     */
    public void onAnimationEnd() {
        if (this.level == 4 && Renderer.frameCount() % unitConfigs[0][2] == 0) {
            this.spawnBullet(this.posX, this.posY, 0, unitConfigs[0][8]);
        }

    }

    /**
     * Runs one call of the jump: re-anchors the center at step 0, drifts it up, pulls or pushes
     * and damages the active units in view, then advances jumpTime on some frames only. Since a
     * step can span several calls, the per-call pushes and damage repeat for each of them.
     */
    public void onJumpStep() {
        if (this.jumpTime == 0) {
            // Adds the camera position to the same screen point the constructor uses, so the
            // effect starts there in world coordinates.
            this.centerX = Renderer.cameraX() + Settings.screenWidth / 2 * 100;
            this.centerY = Renderer.cameraY() + 2 * Settings.screenHeight / 5 * 100;
        }

        // Runs on every call, including the step-0 call that has just set the center.
        this.centerY -= 100;

        for(int defIdx = 0; defIdx < Renderer.units.length; ++defIdx) {
            if (Renderer.units[defIdx] != null && Renderer.units[defIdx].isActive() && Renderer.isInView(Renderer.units[defIdx].posX, Renderer.units[defIdx].posY, Renderer.units[defIdx].massY, Renderer.units[defIdx].massX)) {
                // During steps 23..26 every visible active unit loses 900 health per call.
                if (23 <= this.jumpTime && this.jumpTime <= 26) {
                    // If called once per frame, steps 23 to 26 last two frames each, eight calls,
                    // 7200 health in all.
                    Renderer.units[defIdx].health -= 900;
                }

                int ang = 0;
                if (4 <= this.jumpTime && this.jumpTime <= 22) {
                    // Pull units towards the center
                    ang = GeometryUtil.bearing(Renderer.units[defIdx].posX, Renderer.units[defIdx].posY, this.centerX, this.centerY);
                    Renderer.units[defIdx].applyPush(GeometryUtil.cosine(ang) * 300, GeometryUtil.sine(ang) * 300);
                } else if (23 <= this.jumpTime && this.jumpTime <= 26) {
                    // Push units away from the center
                    ang = GeometryUtil.bearing(this.centerX, this.centerY, Renderer.units[defIdx].posX, Renderer.units[defIdx].posY);
                    Renderer.units[defIdx].applyPush(GeometryUtil.cosine(ang) * 300, GeometryUtil.sine(ang) * 300);
                }
            }
        }

        // Steps below 21 advance every fourth frame, later steps every second frame, so if called
        // once per frame the jump runs roughly 21 × 4 + 8 × 2 = 100 frames and the center drifts
        // up about 100 pixels.
        if (this.jumpTime < 21) {
            if (Renderer.frameCount() % 4 != 0) {
                return;
            }
        } else if (Renderer.frameCount() % 2 != 0) {
            return;
        }

        this.jumpTime = this.jumpTime + 1;
        // -1 is the value updateEffects checks with jumpTime < 0 before it lets the ship fire.
        if (28 < this.jumpTime) {
            this.jumpTime = -1;
        }

    }

    protected Image getImage() {
        return Renderer.background;
    }

    protected void drawBody(Graphics canvas, int anchorX, int anchorY, int shape) {
        Renderer.drawImage(canvas, Renderer.partImages[shape], anchorX, anchorY, 3);
    }

    /**
     * Frame 0 draws region (81, 93, 9, 10) and frame 1 region (74, 93, 7, 14), each lifted by half
     * of its last value in hundredths (500 and 700); any other frame draws nothing.
     */
    protected void drawPart(Graphics canvas, int anchorX, int anchorY, int frame) {
        if (frame == 0) {
            Renderer.drawRegion(canvas, Renderer.spriteSheet, anchorX, anchorY - 500, 81, 93, 9, 10);
        } else if (frame == 1) {
            Renderer.drawRegion(canvas, Renderer.spriteSheet, anchorX, anchorY - 700, 74, 93, 7, 14);
        }

    }

    /**
     * Marks every slot of every pool free, the only state the private spawnBullet will claim;
     * positions, timers and powers keep their old values until the next spawn overwrites them.
     */
    protected void initState() {
        int defIdx = 0;

        while (defIdx < this.unitStates.length) {
            for(int i = 0; i < unitConfigs[defIdx][3]; ++i) {
                this.unitStates[defIdx][i][0] = 1;
            }

            ++defIdx;
        }

    }

    /**
     * Advances every slot one tick, then, under the conditions below, fires new shots. Moving
     * shots add their type's velocity and are freed once their bottom edge is above cameraY or
     * they lie wholly beyond either side of the scaledWidth area; no test is made against the
     * bottom of the screen.
     */
    protected void updateEffects() {
        for(int itr = 0; itr < this.unitStates.length; ++itr) {
            for(int stratCount = 0; stratCount < unitConfigs[itr][3]; ++stratCount) {
                switch(this.unitStates[itr][stratCount][0]) {
                case 0:
                case 1:
                default:
                    break;
                case 2:
                    this.unitStates[itr][stratCount][1] += unitConfigs[itr][4];
                    this.unitStates[itr][stratCount][2] += unitConfigs[itr][5];
                    // E.g. a type 0 shot, height 15, is freed once y + 700 < cameraY, since 15 / 2
                    // = 7.
                    if (this.unitStates[itr][stratCount][2] + unitConfigs[itr][10] / 2 * 100 < Renderer.cameraY() || Settings.scaledWidth * 100 < this.unitStates[itr][stratCount][1] - unitConfigs[itr][9] / 2 * 100 || this.unitStates[itr][stratCount][1] + unitConfigs[itr][9] / 2 * 100 < 0) {
                        this.unitStates[itr][stratCount][0] = 1;
                    }
                    break;
                case 3:
                    this.unitStates[itr][stratCount][5] = this.unitStates[itr][stratCount][5] + 1;
                    // The hit timer runs 0 then 1, so the slot is freed on the second tick after
                    // the hit.
                    if (this.unitStates[itr][stratCount][5] >= 2) {
                        this.unitStates[itr][stratCount][0] = 1;
                    }
                    break;
                case 4:
                    this.unitStates[itr][stratCount][5] = this.unitStates[itr][stratCount][5] + 1;
                    // From -4 the timer reads -3, -2, -1, 0 and then 1, so the shot switches to
                    // moving on the fifth tick and first moves on the sixth.
                    if (this.unitStates[itr][stratCount][5] > 0) {
                        this.unitStates[itr][stratCount][0] = 2;
                    }
                }
            }
        }

        // The ship fires only after it has exploded, outside a jump, and while gameState is 2. Every 10th
        // tick it fires the side pair and returns, so the % 5 volley below runs only on ticks that
        // are odd multiples of 5.
        if (this.exploded) {
            if (this.jumpTime < 0) {
                if (Renderer.gameState == 2) {
                    if (Renderer.frameCount() % 10 == 0) {
                        // Power comes from volleyPowers[level]; levels 0 and 1 give 0, so
                        // spawnBullet spawns nothing at those levels.
                        this.spawnBullet(this.posX, this.posY, 1, volleyPowers[this.level]);
                        // Both side shots share the volley power; at levels 2 to 4 they wait
                        // before moving, since that power is not 3000.
                        this.spawnBullet(this.posX, this.posY, 2, volleyPowers[this.level]);
                        return;
                    }

                    // E.g. at level 4, frame 15 fires types 0, 5 and 6 with 1800 each, while frame
                    // 20 fires only the side pair.
                    if (Renderer.frameCount() % 5 == 0) {
                        this.spawnBullet(this.posX, this.posY, 0, volleyPowers[this.level]);
                        if (3 < this.level) {
                            this.spawnBullet(this.posX, this.posY, 5, volleyPowers[this.level]);
                            this.spawnBullet(this.posX, this.posY, 6, volleyPowers[this.level]);
                        }
                    }
                }

            }
        }
    }

    /**
     * Claims the first free slot of typeIdx and places the shot at the given point plus the type's
     * offset, with the given power. When power is zero or less, or every slot of the type is in
     * use, nothing happens and the caller is not told.
     */
    private void spawnBullet(int x, int y, int typeIdx, int power) {
        if (power <= 0) {
            return;
        } else {
            for(int shotCount = 0; shotCount < unitConfigs[typeIdx][3]; ++shotCount) {
                if (this.unitStates[typeIdx][shotCount][0] == 1) {
                    this.unitStates[typeIdx][shotCount][1] = x + unitConfigs[typeIdx][0];
                    this.unitStates[typeIdx][shotCount][2] = y + unitConfigs[typeIdx][1];
                    this.unitStates[typeIdx][shotCount][6] = power;
                    // Only power equal to the type's column 8 (3000 here) starts moving at once.
                    // Any other power, such as a split half or a volleyPowers value, waits 4
                    // ticks first.
                    if (power == unitConfigs[typeIdx][8]) {
                        this.unitStates[typeIdx][shotCount][0] = 2;
                        return;
                    }

                    // Split pieces wait a few ticks before moving
                    this.unitStates[typeIdx][shotCount][0] = 4;
                    this.unitStates[typeIdx][shotCount][5] = -4;
                    return;
                }
            }

        }
    }
}
