/*
 * Runs one scripted car unit. The constructor scales power for the screen width and enters pose 1.
 * onTick advances a pose state machine each tick, and drawFrame paints the car to match. At chosen
 * tick counts onTick calls tryAcquire with indices from 0 to 27, one per phaseParams entry.
 * checkCrash and pose 5 set the crash flags and crashX/crashY that drawFrame reads to draw a
 * separate falling armor piece and then smoke. When GeometryUtil.earlyExitFlag is zero most steps return;
 * when it is nonzero they run on into the following steps.
 */
package com.calvora.sprite;

import com.calvora.ui.Settings;
import com.calvora.ui.Renderer;
import com.calvora.utility.GeometryUtil;
import javax.microedition.lcdui.Graphics;

/**
 * Fields such as pose, tick, power, posX, posY, health, totalFrames and exitFrame are not
 * declared here and come from Unit or above.
 */
public class RaceCar
extends Unit {
    /**
     * Set together with armorGone once the armor has finished falling in pose 5; makes drawFrame
     * paint the smoke frames on its crashed path.
     */
    private boolean smoking = false;
    /**
     * True while updateSwerve is raising power after posX dropped below the lower turn point;
     * cleared once posX passes the upper one.
     */
    private boolean swervingRight = false;
    /**
     * Set once by checkCrash and never cleared here; sends drawFrame down the path that draws core
     * and armor apart.
     */
    private boolean crashed = false;
    /**
     * Set when the falling armor reaches totalFrames in pose 5; from then on drawFrame stops
     * drawing the armor at crashX/crashY.
     */
    private boolean armorGone = false;
    /**
     * Where the armor is drawn after the crash; seeded from posX/posY in checkCrash, after which
     * only crashY changes, by 30 per tick in pose 5.
     */
    private int crashX;
    private int crashY;
    /**
     * originBias, marginX and marginY are all zero, so the subtractions inside phaseParams leave
     * those entries at their written values.
     */
    private static final int originBias = 0;
    private static final int marginX = 0;
    private static final int marginY = 0;
    /**
     * Point list handed to the superclass as the starting hitbox shape; pose 5 swaps hitboxes to
     * coreOutline.
     */
    private static final int[][] bodyOutline = new int[][]{{-1, -17}, {-22, -24}, {-25, -33}, {-50, -33}, {-52, -27}, {-69, -12}, {-70, -1}, {-62, 7},
            {-25, 9}, {-4, 35}, {6, 35}, {23, 10}, {61, 8}, {69, 0}, {69, -10}, {54, -26}, {50, -32}, {24, -33},
            {21, -24}};
    private static final int[][] sideOutline = new int[][]{{-1, -17}, {-25, -28}, {-39, -26}, {-55, -9}, {-55, 0}, {-42, 6}, {-18, 7}, {0, 28}, {21, 6},
            {48, 5}, {53, 0}, {53, -8}, {34, -27}, {24, -28}};
    /**
     * Becomes the hitbox list on the first tick of pose 5, when the armor separates from the car.
     */
    private static final int[][] coreOutline = new int[][]{{-1, -17}, {-19, -20}, {-24, -28}, {-32, -29}, {-40, -15}, {-40, -5}, {-6, 17}, {0, 28},
            {7, 16}, {39, -4}, {40, -17}, {32, -28}, {25, -27}, {20, -22}};
    private static final int[][] wheelOutline = new int[][]{{-1, -10}, {-22, -22}, {-32, -14}, {-32, -4}, {-17, 10}, {-7, 12}, {1, 23}, {11, 11}, {18, 9},
            {32, -4}, {32, -13}, {22, -22}};
    /**
     * Each of the 28 entries pairs a parameter row with a list of values. Entries 0 to 2 match 3
     * to 5 except for the sign of the first value, as do 6 with 7 and 8 with 9. Entries 24 to 27
     * start with the same two values that pose 10 passes to bearingToPlayerFrom.
     */
    private static final int[][][] phaseParams = new int[][][]{{{3000, -1100 - originBias, 0, 370, 0, 0, 13, 12, 0}, {30, 150, 270}},
            {{3000, -1100 - originBias, 10, 370, 0, 0, 13, 12, 0}, {35, 155, 275}},
            {{3000, -1100 - originBias, -10, 370, 0, 0, 13, 12, 0}, {25, 145, 265}},
            {{-3000, -1100 - originBias, 0, 370, 0, 0, 13, 12, 0}, {30, 150, 270}},
            {{-3000, -1100 - originBias, 10, 370, 0, 0, 13, 12, 0}, {35, 155, 275}},
            {{-3000, -1100 - originBias, -10, 370, 0, 0, 13, 12, 0}, {25, 145, 265}},
            {{3000, -1100 - originBias, 0, 500, 1, 0, 4, 4, 1}, {0, 36, 72, 108, 144, 180, 216, 252, 288, 324}},
            {{-3000, -1100 - originBias, 0, 500, 1, 0, 4, 4, 1}, {0, 36, 72, 108, 144, 180, 216, 252, 288, 324}},
            {{3000, -1100 - originBias, 0, 500, 1, 0, 4, 4, 1}, {18, 54, 90, 126, 162, 198, 234, 270, 306, 342}},
            {{-3000, -1100 - originBias, 0, 500, 1, 0, 4, 4, 1}, {18, 54, 90, 126, 162, 198, 234, 270, 306, 342}},
            {{0, -1000 - originBias, 30, 210, 0, 1, 1, 1, 1, 300, 150},
            {0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}},
            {{0, -1000 - originBias, 30, 210, 0, 1, 1, 1, 1, -300, 150},
            {0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}},
            {{0, -1000 - originBias, 30, 210, 0, 1, 1, 1, 1, 100, 350},
            {0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}},
            {{0, -1000 - originBias, 30, 210, 0, 1, 1, 1, 1, -100, 350},
            {0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}},
            {{0, -1000 - originBias, 30, 210, 0, 1, 1, 1, 1, 0, 350},
            {0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}},
            {{3500 - marginX, 2200 - marginY, 0, 100, 1, 0, 3, 10, 0, 0, 600}, {0, 60, 120, 180}},
            {{-(3500 - marginX), 2200 - marginY, 0, 100, 1, 0, 3, 10, 0, 0, 600}, {0, 60, 120, 180}},
            {{0, -1000 - originBias, 0, 300, 0, 0, 1, 1, 0, 0, 450},
            {0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}},
            {{0, -1000 - originBias, 0, 350, 0, 0, 1, 1, 0, 0, 550},
            {0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}},
            {{0, -1000 - originBias, 0, 400, 0, 0, 1, 1, 0, 0, 650},
            {0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}},
            {{1200, 2000 - originBias, 0, 600, 0, 0, 2, 6, 0, 0, 0}, {87, 90, 93}},
            {{-1200, 2000 - originBias, 0, 600, 0, 0, 2, 6, 0, 0, 0}, {87, 90, 93}},
            {{0, -1000 - originBias, 30, 600, 0, 1, 1, 1, 1}, {0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}},
            {{0, -1000 - originBias, 30, 600, 0, 1, 1, 1, 1}, {15, 45, 75, 105, 135, 165, 195, 225, 255, 285, 315, 345}},
            {{-3000, -1100 - originBias, 0, 500, 0, 0, 12, 3, 1}, {30, 0, -30}},
            {{-3000, -1100 - originBias, 0, 500, 0, 0, 12, 2, 1}, {15, -15}},
            {{3000, -1100 - originBias, 0, 500, 0, 0, 12, 3, 1}, {30, 0, -30}},
            {{3000, -1100 - originBias, 0, 500, 0, 0, 12, 2, 1}, {15, -15}}};
    /**
     * Handed to the superclass with one list per index, most of them empty, each row holding five
     * ints; on entering pose 6 partFrames is set to finalBreakParts.
     */
    private static final int[][][] armorBreakParts = new int[][][]{{{-32, -8, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][],
            {{33, -3, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][],
            {{-15, 2, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][],
            {{31, -33, 314, 300, 0}, {36, -15, 338, 300, 0}, {13, -11, 320, 300, 0}, {26, -23, 0, 0, 2}},
            new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], {{-39, -15, 0, 0, 2}},
            new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], {{8, 9, 0, 0, 2}}, new int[0][],
            new int[0][], new int[0][], new int[0][], new int[0][], {{48, -13, 0, 0, 2}}, new int[0][],
            new int[0][], new int[0][], new int[0][], new int[0][],
            {{-27, -8, 197, 300, 0}, {-37, 9, 167, 300, 0}, {-12, 7, 150, 300, 0}, {-22, 2, 0, 0, 2}}, new int[0][],
            new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], {{18, -11, 0, 0, 2}},
            new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], {{-42, -13, 0, 0, 2}},
            new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], {{-7, 7, 0, 0, 2}}, new int[0][],
            new int[0][], new int[0][], new int[0][], new int[0][],
            {{36, -30, 321, 300, 0}, {53, -11, 349, 300, 0}, {31, -13, 338, 300, 0}, {43, -18, 0, 0, 2}},
            new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], {{-19, -15, 0, 0, 2}},
            new int[0][], new int[0][], new int[0][], new int[0][], new int[0][],
            {{21, -3, 352, 300, 0}, {-2, 9, 103, 300, 0}, {18, 17, 44, 300, 0}, {16, 7, 0, 0, 2}}, new int[0][],
            new int[0][], new int[0][], new int[0][], new int[0][],
            {{-50, -18, 200, 300, 0}, {-59, -1, 181, 300, 0}, {-35, 2, 177, 300, 0}, {-47, -6, 0, 0, 2}},
            new int[0][], new int[0][], new int[0][], new int[0][], new int[0][],
            {{21, -33, 303, 300, 0}, {36, -25, 326, 300, 0}, {13, -16, 310, 300, 0}, {23, -25, 0, 0, 2}},
            new int[0][], new int[0][], new int[0][], new int[0][], new int[0][],
            {{-39, 2, 178, 300, 0}, {-19, 9, 155, 300, 0}, {-21, -13, 212, 300, 0}, {-24, -5, 0, 0, 2}},
            new int[0][], new int[0][], new int[0][], new int[0][], new int[0][],
            {{41, -1, 359, 300, 0}, {23, 17, 37, 300, 0}, {16, -5, 343, 300, 0}, {30, 4, 0, 0, 2}}, new int[0][],
            new int[0][], new int[0][], new int[0][], new int[0][],
            {{-64, -20, 198, 300, 0}, {-49, -35, 216, 300, 0}, {-42, -8, 191, 300, 0}, {-44, -20, 0, 0, 2}},
            new int[0][], new int[0][], new int[0][], new int[0][], new int[0][],
            {{-16, 12, 144, 300, 0}, {9, 27, 72, 300, 0}, {9, 0, 0, 300, 0}, {1, 10, 0, 0, 2},
            {36, -35, 316, 300, 0}, {58, -13, 348, 300, 0}, {34, -3, 355, 300, 0}, {43, -20, 0, 0, 2},
            {-24, -18, 217, 300, 0}, {-49, -1, 182, 300, 0}, {-19, 7, 160, 300, 0}, {-25, 0, 0, 0, 2}},
            new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][],
            new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][],
            new int[0][], new int[0][], new int[0][],
            {{28, 14, 27, 300, 0}, {9, -6, 327, 300, 0}, {41, -13, 343, 300, 0}, {28, 0, 0, 0, 2}}, new int[0][],
            new int[0][], new int[0][], new int[0][], new int[0][],
            {{-54, -25, 205, 300, 0}, {-34, -16, 206, 300, 0}, {-59, 0, 180, 300, 0}, {-52, -10, 0, 0, 2}},
            new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], {{51, -8, 0, 0, 2}}};
    /**
     * Same five-int row shape as armorBreakParts; assigned to partFrames when pose 5 hands over to
     * pose 6, together with a totalFrames of 109 and an exitFrame of 139.
     */
    private static final int[][][] finalBreakParts = new int[][][]{{{-14, 1, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][],
            {{11, 6, 0, 0, 2}}, {{-19, -12, 0, 0, 2}}, new int[0][], {{-4, 12, 0, 0, 2}}, new int[0][],
            new int[0][],
            {{-32, -14, 204, 300, 0}, {-50, -2, 183, 300, 0}, {-47, 13, 165, 300, 0}, {-32, 28, 139, 300, 0},
            {-15, 16, 134, 300, 0}, {-7, -6, 221, 300, 0}, {-25, -4, 0, 0, 2}, {-39, 3, 0, 0, 2},
            {-30, 16, 0, 0, 2}, {-15, 4, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], {{1, -5, 0, 0, 2}},
            new int[0][], new int[0][], {{15, 4, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][],
            {{-2, -6, 252, 300, 0}, {-12, 9, 144, 300, 0}, {0, 28, 90, 300, 0}, {23, 24, 47, 300, 0},
            {30, 11, 21, 300, 0}, {21, -9, 337, 300, 0}, {18, 8, 0, 0, 2}, {1, 11, 0, 0, 2}, {13, 24, 0, 0, 2},
            {11, -2, 0, 0, 2}}, {{28, -21, 0, 0, 2}}, new int[0][], new int[0][], {{-17, 10, 0, 0, 2}},
            new int[0][], new int[0][], {{-22, -5, 0, 0, 2}}, new int[0][], new int[0][], new int[0][],
            new int[0][],
            {{-24, -39, 239, 300, 0}, {-44, -29, 214, 300, 0}, {-47, -9, 191, 300, 0}, {-32, 9, 165, 300, 0},
            {-10, -4, 202, 300, 0}, {-5, -29, 261, 300, 0}, {-14, -19, 0, 0, 2}, {-22, -29, 0, 0, 2},
            {-37, -19, 0, 0, 2}, {-27, -7, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][],
            new int[0][], {{-16, -8, 0, 0, 2}}, new int[0][], new int[0][], {{6, 1, 0, 0, 2}}, new int[0][],
            new int[0][], {{16, -5, 0, 0, 2}}, new int[0][], new int[0][], new int[0][],
            {{33, -29, 319, 300, 0}, {3, -21, 279, 300, 0}, {-5, -2, 202, 300, 0}, {16, 18, 49, 300, 0},
            {38, 4, 7, 300, 0}, {43, -16, 340, 300, 0}, {31, -14, 0, 0, 2}, {28, 1, 0, 0, 2}, {10, -4, 0, 0, 2},
            {15, -19, 0, 0, 2}}, new int[0][], new int[0][], {{-24, -15, 0, 0, 2}}, new int[0][], new int[0][],
            {{-27, -6, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][],
            {{-17, -29, 240, 300, 0}, {-44, -17, 202, 300, 0}, {-44, 6, 173, 300, 0}, {-25, 21, 140, 300, 0},
            {-2, 9, 103, 300, 0}, {0, -14, 270, 300, 0}, {-14, -16, 0, 0, 2}, {-29, -9, 0, 0, 2}, {-22, 6, 0, 0, 2},
            {-10, -1, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][],
            new int[0][], {{6, -5, 0, 0, 2}}, new int[0][], new int[0][], {{18, 0, 0, 0, 2}}, new int[0][],
            new int[0][], new int[0][], new int[0][],
            {{23, -21, 318, 400, 2}, {38, -19, 334, 450, 2}, {38, -7, 350, 400, 2}, {18, -9, 334, 300, 2},
            {28, -34, 310, 620, 2}, {43, -29, 327, 600, 2}, {53, -16, 344, 560, 2}, {-17, -56, 254, 1500, 0},
            {-29, -39, 234, 1300, 0}, {-29, -19, 214, 900, 0}, {-24, 1, 178, 800, 0}, {-12, 18, 124, 900, 0},
            {10, 33, 74, 1300, 0}, {31, 39, 52, 1500, 0}, {40, 21, 28, 1300, 0}, {40, -1, 359, 900, 0},
            {33, -24, 324, 800, 0}, {21, -44, 296, 800, 0}, {3, -56, 274, 900, 0}, {-2, 26, 95, 900, 0}},
            {{-17, -17, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][],
            {{-10, 10, 0, 0, 2}}, new int[0][], {{-32, -26, 0, 0, 2}}, new int[0][],
            {{-19, -9, 206, 300, 2}, {-22, -19, 221, 400, 2}, {-34, -9, 195, 420, 2}, {-34, -34, 226, 600, 2},
            {-49, -24, 207, 580, 2}, {-22, -36, 239, 540, 2}, {-44, -8, 195, 520, 2}, {16, -44, 290, 1500, 0},
            {23, -31, 307, 1300, 0}, {25, -12, 335, 1000, 0}, {18, 6, 19, 900, 0}, {6, 21, 75, 900, 0},
            {-7, 31, 103, 1100, 0}, {-32, 36, 132, 1500, 0}, {-39, 19, 155, 1400, 0}, {-37, -1, 182, 1100, 0},
            {-32, -19, 211, 900, 0}, {-20, -34, 240, 1000, 0}, {-2, -44, 268, 1200, 0}, {-17, 33, 118, 1300, 0},
            {23, -6, 346, 1000, 0}, {11, 13, 50, 900, 0}}, new int[0][], {{16, -14, 0, 0, 2}}, new int[0][],
            {{1, -1, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][],
            {{28, -16, 0, 0, 2}},
            {{1, -31, 272, 1500, 1}, {-19, -24, 232, 1300, 1}, {-34, -14, 203, 1100, 1}, {-44, -2, 183, 1000, 1},
            {-37, 14, 160, 1100, 1}, {-17, 24, 126, 1300, 1}, {1, 36, 89, 1500, 1}, {20, 23, 42, 1300, 1},
            {35, 11, 18, 1100, 1}, {45, -4, 355, 1000, 1}, {36, -21, 330, 1100, 1}, {16, -29, 299, 1300, 1}},
            {{18, -6, 342, 300, 2}, {8, 13, 59, 300, 2}, {-12, -16, 234, 300, 2}, {-12, 8, 147, 300, 2},
            {-29, -4, 188, 300, 2}, {33, -1, 359, 300, 2}, {8, -29, 286, 300, 2}}, new int[0][], new int[0][],
            {{23, -16, 0, 0, 2}, {26, -1, 0, 0, 2}, {8, 13, 0, 0, 2}, {-29, 4, 0, 0, 2}, {-10, -26, 0, 0, 2},
            {-12, -2, 0, 0, 2}, {53, -12, 348, 300, 2}, {-64, 1, 180, 300, 2}, {26, 29, 49, 300, 2},
            {23, -49, 296, 300, 2}, {-2, -51, 268, 2000, 0}, {-22, -44, 244, 2000, 0}, {-37, -34, 223, 2000, 0},
            {-49, -19, 202, 2000, 0}, {-54, 1, 179, 2000, 0}, {-45, 16, 161, 2000, 0}, {-32, 31, 136, 2000, 0},
            {-17, 41, 113, 2000, 0}, {0, 46, 90, 2000, 0}, {20, 36, 61, 2000, 0}, {38, 21, 29, 2000, 0},
            {48, 4, 5, 2000, 0}, {51, -11, 348, 2000, 0}, {31, -44, 306, 2000, 0}, {43, -34, 322, 2000, 0},
            {16, -48, 287, 2000, 0}}, new int[0][], {{-34, -41, 231, 300, 2}},
            {{80, -19, 347, 300, 2}, {-105, 9, 176, 300, 2}, {48, 51, 47, 300, 2}, {40, -62, 303, 300, 2}},
            new int[0][], {{-64, -71, 228, 300, 2}, {-17, 23, 127, 300, 2}},
            {{118, -19, 351, 300, 2}, {-150, 28, 170, 300, 2}, {63, 78, 52, 300, 2}, {58, -71, 310, 300, 2}},
            new int[0][], {{-107, -91, 221, 300, 2}, {-54, 51, 137, 300, 2}},
            {{156, -6, 358, 300, 2}, {71, 118, 59, 300, 2}, {83, -81, 316, 300, 2}}, new int[0][],
            {{-164, -99, 212, 300, 2}, {-102, 94, 138, 300, 2}}, {{196, 23, 7, 300, 2}}};
    /**
     * Six rows of six values, passed in order as the last six arguments of Renderer.drawRegion
     * while the crashed car is smoking.
     */
    private static final int[][] smokeFrames = new int[][]{{0, 0, 28, 20, 3, 0}, {0, 20, 21, 15, 0, 24}, {7, 32, 20, 28, 6, 35}, {28, 0, 28, 20, 95, 0},
            {35, 20, 21, 15, 104, 24}, {29, 32, 20, 28, 100, 35}};
    private static final int[][] flameFrames = new int[][]{{0, 0, 21, 16, 2, 0}, {0, 16, 16, 12, 0, 19}, {6, 25, 15, 20, 4, 29}, {21, 0, 21, 16, 75, 0},
            {26, 16, 16, 12, 82, 19}, {21, 25, 15, 20, 79, 29}};

    /**
     * Builds the unit with fixed stats plus bodyOutline, phaseParams and armorBreakParts, then
     * scales power for the screen and always ends in pose 1. Integer arithmetic truncates: on a
     * 240-wide screen 200 becomes 220, and below 176 it drops to 80 percent, so 200 becomes 160. A
     * width of exactly 176 leaves power unchanged.
     */
    public RaceCar(int kind, int x, int y) {
        super(kind, 2, 200000, x, y, 90, 200, 140, 72, 90, 167, 120, 630000, bodyOutline, phaseParams, armorBreakParts, true, false);
        if (Settings.screenWidth == 240) {
            this.power = this.power * 110 / 100;
            // With the flag nonzero this branch falls through, but 240 fails the width check
            // below, so only setPose(1) follows.
            if (GeometryUtil.earlyExitFlag == 0) {
                this.setPose(1);
                return;
            }
        }
        if (Settings.screenWidth < 176) {
            this.power = this.power * 80 / 100;
        }
        this.setPose(1);
    }

    /**
     * Uncrashed, core and armor are drawn together at posX/posY. Once crashed, the core stays at
     * posX/posY and the armor is drawn at crashX/crashY, with loose parts in pose 5. The blink
     * test is frameCount() modulo twice animRate, divided by animRate. It gives 0 for the first
     * animRate frames of each cycle and 1 for the next: with animRate 4, counters 0 to 3 give 0
     * and 4 to 7 give 1.
     */
    @Override
    public void drawFrame(Graphics g) {
        // Read once so every branch in this call sees the same value.
        int flag = GeometryUtil.earlyExitFlag;
        if (!this.crashed) {
            // health above 510000 draws the steady frame fadeTimer / 3 and, with the flag zero,
            // stops there. For example, 520000 gives 70000, which is over 60000. At or below
            // 510000 the blink below alternates that frame with frame 2.
            if (this.health - 450000 > 60000) {
                Renderer.drawCell(g, Renderer.coreImage, this.posX, this.posY, 3, 0, this.fadeTimer / 3, 84, 58);
                Renderer.drawCell(g, Renderer.armorImage, this.posX, this.posY, 3, 0, this.fadeTimer / 3, 140, 72);
                if (flag == 0) {
                    return;
                }
            }
            // blink between the normal frame and the damage frame
            if (Renderer.frameCount() % (this.animRate * 2) / this.animRate == 0) {
                Renderer.drawCell(g, Renderer.coreImage, this.posX, this.posY, 3, 0, this.fadeTimer / 3, 84, 58);
                Renderer.drawCell(g, Renderer.armorImage, this.posX, this.posY, 3, 0, this.fadeTimer / 3, 140, 72);
                if (flag == 0) {
                    return;
                }
            }
            // Frame 2 is drawn on the off half of the blink, and also right after the on-half
            // frames when GeometryUtil.earlyExitFlag is nonzero, since that path does not return.
            Renderer.drawCell(g, Renderer.coreImage, this.posX, this.posY, 3, 0, 2, 84, 58);
            Renderer.drawCell(g, Renderer.armorImage, this.posX, this.posY, 3, 0, 2, 140, 72);
            if (flag == 0) {
                return;
            }
        }
        // The labels let the smoke loop and the health test jump either to the core blink
        // (coreBlink) or past all core drawing (coreDrawn).
        coreDrawn: {
            coreBlink: {
                if (this.smoking) {
                    int i = 0;
                    do {
                        // With GeometryUtil.earlyExitFlag zero the loop draws all six smokeFrames rows, offset by
                        // -6200 and -4000 from posX/posY, and leaves here. When the flag is
                        // nonzero it draws only row 0 before jumping to the core blink.
                        if (i >= smokeFrames.length) {
                            break;
                        }
                        Renderer.drawRegionOffset(g, Renderer.smokeImage, this.posX - 6200, this.posY - 4000, smokeFrames[i][0], smokeFrames[i][1], smokeFrames[i][2],
                                smokeFrames[i][3], smokeFrames[i][4], smokeFrames[i][5]);
                        i++;
                        if (flag != 0) {
                            break coreBlink;
                        }
                    } while (flag == 0);
                }
                // Above 150000 the core is drawn steady; otherwise, or when the flag is nonzero,
                // the blink below decides.
                if (this.health > 150000) {
                    Renderer.drawCell(g, Renderer.coreImage, this.posX, this.posY, 3, 0, this.fadeTimer / 3, 84, 58);
                    if (flag == 0) {
                        break coreDrawn;
                    }
                }
            }
            // The on half draws frame fadeTimer / 3, with frame 2 over it when the flag is
            // nonzero; the off half draws frame 2.
            if (Renderer.frameCount() % (this.animRate * 2) / this.animRate == 0) {
                Renderer.drawCell(g, Renderer.coreImage, this.posX, this.posY, 3, 0, this.fadeTimer / 3, 84, 58);
                if (flag != 0) {
                    Renderer.drawCell(g, Renderer.coreImage, this.posX, this.posY, 3, 0, 2, 84, 58);
                }
            } else {
                Renderer.drawCell(g, Renderer.coreImage, this.posX, this.posY, 3, 0, 2, 84, 58);
            }
        }
        // the detached armor keeps falling from where the crash happened
        if (!this.armorGone) {
            // The armor uses frame 0 rather than fadeTimer / 3 on the on half, and it is no longer
            // drawn once armorGone is set.
            if (Renderer.frameCount() % (this.animRate * 2) / this.animRate == 0) {
                Renderer.drawCell(g, Renderer.armorImage, this.crashX, this.crashY, 3, 0, 0, 140, 72);
                if (flag != 0) {
                    Renderer.drawCell(g, Renderer.armorImage, this.crashX, this.crashY, 3, 0, 2, 140, 72);
                }
            } else {
                Renderer.drawCell(g, Renderer.armorImage, this.crashX, this.crashY, 3, 0, 2, 140, 72);
            }
        }
        // Parts are drawn only in pose 5, while the armor falls, and they are anchored at the
        // crash point.
        if (this.pose == 5) {
            this.drawParts(g, this.crashX, this.crashY);
        }
    }

    /**
     * Advances one tick of the pose state machine. Each labeled block ends just before its pose's
     * code, so break poseN in the switch jumps there; pose 4 and unknown poses return at once. The
     * sections run in the order 2, 3, 5, 6, 7, 10, 8, 9, and with GeometryUtil.earlyExitFlag nonzero a
     * section that does not return runs on into the next. Inside a pose, actions fire on exact
     * tick values, and a tick limit calls setPose, giving the repeating cycle 6, 9, 7, 8, 10.
     */
    @Override
    public void onTick() {
        int flag = GeometryUtil.earlyExitFlag;
        pose9: {
            pose8: {
                pose10: {
                    pose7: {
                        pose6: {
                            pose5: {
                                pose3: {
                                    switch (this.pose) {
                                        case 1:
                                            // Pose 1 drains power by 2 per tick and moves to pose
                                            // 2 at zero; from 220 that takes 110 ticks. The clamp
                                            // turns the -1 an odd start leaves into 0.
                                            this.power -= 2;
                                            if (this.power <= 0) {
                                                this.power = 0;
                                                this.setPose(2);
                                                this.angle = 0;
                                                // With the flag zero the return below ends the tick;
                                                // nonzero, the break leaves the switch and pose 2
                                                // runs in the same tick.
                                                if (flag != 0) {
                                                    break;
                                                }
                                            }
                                            return;
                                        case 2:
                                            break;
                                        case 3:
                                            break pose3;
                                        case 5:
                                            break pose5;
                                        case 6:
                                            break pose6;
                                        case 7:
                                            break pose7;
                                        case 8:
                                            break pose8;
                                        case 9:
                                            break pose9;
                                        case 10:
                                            break pose10;
                                        default:
                                            return;
                                    }
                                    // pose 2
                                    if (this.checkCrash()) {
                                        return;
                                    }
                                    // Reached only when checkCrash returned false, so a car that
                                    // has just crashed skips this swerve and the acquires.
                                    this.updateSwerve(10);
                                    if (this.tick == 0) {
                                        // On the pose's first tick the parity of
                                        // Renderer.randomValue picks entry 15 when even and 16
                                        // when odd; with the flag nonzero an even value acquires
                                        // both.
                                        if (GeometryUtil.abs(Renderer.randomValue) % 2 == 0) {
                                            this.tryAcquire(15);
                                            if (flag == 0) {
                                                return;
                                            }
                                        }
                                        this.tryAcquire(16);
                                        if (flag == 0) {
                                            return;
                                        }
                                    }
                                    // Pose 2 lasts until tick passes 60, then hands over to pose
                                    // 3.
                                    if (this.tick <= 60) {
                                        return;
                                    }
                                    this.setPose(3);
                                    if (flag == 0) {
                                        return;
                                    }
                                }
                                // pose 3
                                if (this.checkCrash()) {
                                    return;
                                }
                                // While settleSteering reports false, tick is forced to -1, so
                                // none of the tick checks below match and the 120 limit is not
                                // reached.
                                if (!this.settleSteering()) {
                                    this.tick = -1;
                                    if (flag == 0) {
                                        return;
                                    }
                                }
                                // Entries 22 and 23 alternate at ticks 0, 10, 20 and 30.
                                if (this.tick == 0) {
                                    this.tryAcquire(22);
                                    if (flag == 0) {
                                        return;
                                    }
                                }
                                if (this.tick == 10) {
                                    this.tryAcquire(23);
                                    if (flag == 0) {
                                        return;
                                    }
                                }
                                if (this.tick == 20) {
                                    this.tryAcquire(22);
                                    if (flag == 0) {
                                        return;
                                    }
                                }
                                if (this.tick == 30) {
                                    this.tryAcquire(23);
                                    if (flag == 0) {
                                        return;
                                    }
                                }
                                // At tick 120 the car returns to pose 2, so poses 2 and 3 repeat
                                // until checkCrash fires.
                                if (this.tick < 120) {
                                    return;
                                }
                                this.setPose(2);
                                if (flag == 0) {
                                    return;
                                }
                            }
                            // pose 5: crashed, armor falls off
                            this.updateSwerve(10);
                            // Pose 5 keeps swerving while the armor falls; step counts ticks spent
                            // here and is reset on leaving.
                            ++this.step;
                            if (this.tick == 0) {
                                // coreOutline replaces the full-body hitbox, and the mass values
                                // become 84 and 58, the same pair drawFrame passes with the core
                                // image.
                                this.hitboxes = coreOutline;
                                this.massY = 84;
                                this.massX = 58;
                                if (flag == 0) {
                                    return;
                                }
                            }
                            // Before totalFrames the armor drops 30 units per tick; a totalFrames
                            // of 40 would make it fall 1200 units.
                            if (this.tick < this.totalFrames) {
                                this.crashY += 30;
                                if (flag == 0) {
                                    return;
                                }
                            }
                            // At exactly totalFrames the armor stops being drawn and smoke starts;
                            // reaching exitFrame then ends the pose.
                            if (this.tick == this.totalFrames) {
                                this.armorGone = true;
                                this.smoking = true;
                                if (flag == 0) {
                                    return;
                                }
                            }
                            if (this.tick != this.exitFrame) {
                                return;
                            }
                            // Poses 6 to 10 never call checkCrash or lead back to poses 2 and 3,
                            // so pose 5 runs only once. Leaving it resets step and loads
                            // finalBreakParts with new frame limits.
                            this.setPose(6);
                            this.step = 0;
                            this.partFrames = finalBreakParts;
                            this.totalFrames = 109;
                            this.exitFrame = 139;
                            if (flag == 0) {
                                return;
                            }
                        }
                        // pose 6
                        if (!this.moveTowardCenter()) {
                            // Pose 6 first steers posX back to the field centre; tick stays at -1
                            // on each call until moveTowardCenter reports it is there.
                            this.tick = -1;
                            if (flag == 0) {
                                return;
                            }
                        }
                        // Entries 0 to 5 are acquired together on the first tick at the centre,
                        // and power is zeroed again.
                        if (this.tick == 0) {
                            this.tryAcquire(0);
                            this.tryAcquire(1);
                            this.tryAcquire(2);
                            this.tryAcquire(3);
                            this.tryAcquire(4);
                            this.tryAcquire(5);
                            this.power = 0;
                            if (flag == 0) {
                                return;
                            }
                        }
                        // After tick 200 the cycle moves on to pose 9.
                        if (this.tick <= 200) {
                            return;
                        }
                        this.setPose(9);
                        if (flag == 0) {
                            return;
                        }
                    }
                    // pose 7
                    this.updateSwerve(10);
                    // Pose 7 acquires the pair 6 and 7 at ticks 0 and 60, and the pair 8 and 9 at
                    // tick 30.
                    if (this.tick == 0) {
                        this.tryAcquire(6);
                        this.tryAcquire(7);
                        this.power = 0;
                        if (flag == 0) {
                            return;
                        }
                    }
                    if (this.tick == 30) {
                        this.tryAcquire(8);
                        this.tryAcquire(9);
                        if (flag == 0) {
                            return;
                        }
                    }
                    if (this.tick == 60) {
                        this.tryAcquire(6);
                        this.tryAcquire(7);
                        if (flag == 0) {
                            return;
                        }
                    }
                    // Equality, not a limit: only tick 120 leaves pose 7 for pose 8.
                    if (this.tick != 120) {
                        return;
                    }
                    this.setPose(8);
                    if (flag == 0) {
                        return;
                    }
                }
                // pose 10
                this.updateSwerve(10);
                // Pose 10 works one side, then the other. layer is taken from offset -3000, -1100
                // before entries 24 and 25, and from 3000, -1100 before 26 and 27.
                if (this.tick == 0) {
                    this.layer = this.bearingToPlayerFrom(-3000, -1100);
                    this.power = 0;
                    this.tryAcquire(24);
                    if (flag == 0) {
                        return;
                    }
                }
                if (this.tick == 6) {
                    this.tryAcquire(25);
                    if (flag == 0) {
                        return;
                    }
                }
                if (this.tick == 50) {
                    this.layer = this.bearingToPlayerFrom(3000, -1100);
                    this.tryAcquire(26);
                    if (flag == 0) {
                        return;
                    }
                }
                if (this.tick == 56) {
                    this.tryAcquire(27);
                    if (flag == 0) {
                        return;
                    }
                }
                // At tick 120 the cycle goes back to pose 6, which re-centres again before
                // acquiring.
                if (this.tick < 120) {
                    return;
                }
                this.setPose(6);
                if (flag == 0) {
                    return;
                }
            }
            // pose 8
            this.updateSwerve(15);
            // Pose 8 swerves wider, 15 units instead of 10, and acquires entries 10 to 14, one
            // every 20 ticks from tick 0 to 80.
            if (this.tick == 0) {
                this.tryAcquire(10);
                if (flag == 0) {
                    return;
                }
            }
            if (this.tick == 20) {
                this.tryAcquire(11);
                if (flag == 0) {
                    return;
                }
            }
            if (this.tick == 40) {
                this.tryAcquire(12);
                if (flag == 0) {
                    return;
                }
            }
            if (this.tick == 60) {
                this.tryAcquire(13);
                if (flag == 0) {
                    return;
                }
            }
            if (this.tick == 80) {
                this.tryAcquire(14);
                if (flag == 0) {
                    return;
                }
            }
            // Past tick 160 it moves to pose 10.
            if (this.tick <= 160) {
                return;
            }
            this.setPose(10);
            if (flag == 0) {
                return;
            }
        }
        // pose 9
        if (this.tick == 0) {
            // Pose 9 does not swerve. It zeroes power and acquires 17, 18 and 19 at ticks 0, 5 and
            // 15, then 20 and 21 together at tick 28.
            this.tryAcquire(17);
            this.power = 0;
            if (flag == 0) {
                return;
            }
        }
        if (this.tick == 5) {
            this.tryAcquire(18);
            if (flag == 0) {
                return;
            }
        }
        if (this.tick == 15) {
            this.tryAcquire(19);
            if (flag == 0) {
                return;
            }
        }
        if (this.tick == 28) {
            this.tryAcquire(20);
            this.tryAcquire(21);
            if (flag == 0) {
                return;
            }
        }
        // After tick 120 the cycle continues to pose 7.
        if (this.tick > 120) {
            this.setPose(7);
        }
    }

    /**
     * Called only from poses 2 and 3. Once health is below 450000 it moves to pose 5, sets
     * crashed, pins crashX/crashY to the current position and resets cooldowns. Returning true
     * makes the caller skip the rest of its tick. An health of 449999 crashes; 450000 does not.
     */
    private boolean checkCrash() {
        if (this.health < 450000) {
            this.setPose(5);
            this.crashed = true;
            this.crashX = this.posX;
            this.crashY = this.posY;
            this.resetCooldowns();
            return true;
        }
        return false;
    }

    /**
     * Zeroes power and nudges posX 30 units per call toward scaledWidth / 2 * 100, returning true
     * only within 30 units of it. With scaledWidth 300 the centre is 15000, and 15100 goes to 15070,
     * 15040 and 15010, each returning false; the fourth call returns true. An odd width truncates,
     * so 175 gives 8700.
     */
    private boolean moveTowardCenter() {
        this.power = 0;
        if (this.posX > Settings.scaledWidth / 2 * 100 + 30) {
            this.posX -= 30;
            return false;
        }
        if (this.posX < Settings.scaledWidth / 2 * 100 - 30) {
            this.posX += 30;
            return false;
        }
        return true;
    }

    /**
     * Steps power one unit toward zero per call and returns false; once power is between -1 and 1
     * it sets it to exactly 0 and returns true. From 3: 2 (false), 1 (false), then 0 (true).
     */
    private boolean settleSteering() {
        if (this.power > 1) {
            --this.power;
            return false;
        }
        if (this.power < -1) {
            ++this.power;
            return false;
        }
        this.power = 0;
        return true;
    }

    /**
     * Turns power around whenever posX crosses one of two turn points set offset units either side
     * of the field centre. While swervingRight, power rises by 4 if negative (5 with the flag nonzero),
     * otherwise by 1. Otherwise it falls by 4 if positive (5 with the flag), otherwise by 1.
     */
    private void updateSwerve(int turnOffset) {
        int flag = GeometryUtil.earlyExitFlag;
        // Scales turnOffset from a 176-wide screen: 10 stays 10 at width 176 and becomes 13 at
        // width 240 (2400 / 176, truncated).
        int offset = turnOffset * Settings.screenWidth / 176;
        if (this.swervingRight) {
            if (this.power < 0) {
                this.power += 4;
                if (flag != 0) {
                    ++this.power;
                }
            } else {
                ++this.power;
            }
            // Swerving stays on until posX exceeds (scaledWidth / 2 + offset) * 100; with
            // scaledWidth 300 and offset 13 that is 16300.
            if (this.posX <= (Settings.scaledWidth / 2 + offset) * 100) {
                return;
            }
            // With the flag nonzero the code continues below, so the falling branch also runs in
            // this same call.
            this.swervingRight = false;
            if (flag == 0) {
                return;
            }
        }
        if (this.power > 0) {
            this.power -= 4;
            if (flag != 0) {
                --this.power;
            }
        } else {
            --this.power;
        }
        // Below (scaledWidth / 2 - offset) * 100, 13700 in the same example, swervingRight turns on for
        // the next call.
        if (this.posX < (Settings.scaledWidth / 2 - offset) * 100) {
            this.swervingRight = true;
        }
    }
}
