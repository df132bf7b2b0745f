/*
 * Runs a two-phase boss enemy, first a body riding on a shell with guns, then the bare body after
 * the shell drops away. onTick is a state machine keyed on pose and tick: pose 1 counts power
 * down, poses 2–4 sway and fire, and tryRetreat moves to pose 5 once health is low. Pose 5 sinks
 * the shell and then hands over to the pose 6/7 loop. drawFrame reads the flags that onTick sets
 * (gunsOut, shellDropped, shellSunk) and the health thresholds to decide which cells to draw and
 * where. tryRetreat must record savedX and savedY before pose 5 runs, because both the sinking
 * shell and the explosion parts are placed from them.
 */
package com.calvora.sprite;

import com.calvora.ui.Renderer;
import com.calvora.ui.Settings;
import com.calvora.utility.GeometryUtil;
import javax.microedition.lcdui.Graphics;

public class Boss extends Unit {
    /**
     * baseOffset is subtracted from the second value of every attackTable row, so changing it
     * shifts all of those values together; at 0 the rows hold their literal numbers.
     */
    private static final int baseOffset = 0;
    /**
     * Pairs of x,y offsets passed to Unit as the first hitbox set; they are replaced by bodyHitbox
     * at tick 0 of pose 5.
     */
    private static final int[][] shellHitbox = {{-1,-26},{-28,-19},{-66,-25},{-69,-13},{-58,2},{0,30},{54,4},{69,-13},{66,-25},{31,-20}};
    private static final int[][] pointsB = {{0,-20},{-5,-24},{-21,-17},{-53,-21},{-55,-7},{0,24},{52,-4},{53,-20},{18,-18},{5,-24}};
    /**
     * Installed as hitboxes when the shell drops, together with massY 104 and massX 51, which
     * match the 104x51 body cell drawn in drawFrame.
     */
    private static final int[][] bodyHitbox = {{0,-28},{-23,-22},{-52,-24},{-51,-12},{-40,1},{-12,7},{0,18},{15,7},{38,1},{49,-9},{51,-23},{23,-22}};
    private static final int[][] pointsD = {{0,-24},{-5,-27},{-19,-19},{-42,-21},{-41,-11},{-27,0},{-10,4},{1,12},{12,2},{26,0},{41,-11},{41,-21},{18,-20},{5,-27}};
    /**
     * There are 18 rows and onTick passes indices 0 through 17 to tryAcquire. Rows come in
     * mirrored pairs: rows 0–11 flip the sign of the first value, rows 12–15 also flip the third
     * value, and rows 12/13 mirror their second list (50,25 against 130,155). Rows 16 and 17
     * differ only by a 15 shift in their second list.
     */
    private static final int[][][] attackTable = {
        {{3800,-800-baseOffset,0,450,0,0,3,2,1},{30,0,-30}},
        {{-3800,-800-baseOffset,0,450,0,0,3,2,1},{30,0,-30}},
        {{5700,-1600-baseOffset,0,470,0,0,3,3,1},{30,0,-30}},
        {{-5700,-1600-baseOffset,0,470,0,0,3,3,1},{30,0,-30}},
        {{5600,-2200-baseOffset,30,430,0,0,1,1,1},{0,30,60,90,120,150,180,210,240,270,300,330}},
        {{-5600,-2200-baseOffset,30,430,0,0,1,1,1},{0,30,60,90,120,150,180,210,240,270,300,330}},
        {{3900,-1400-baseOffset,30,450,0,0,1,1,0},{0,30,60,90,120,150,180,210,240,270,300,330}},
        {{-3900,-1400-baseOffset,30,450,0,0,1,1,0},{0,30,60,90,120,150,180,210,240,270,300,330}},
        {{5600,-1600-baseOffset,30,470,0,0,1,1,1},{0,30,60,90,120,150,180,210,240,270,300,330}},
        {{-5600,-1600-baseOffset,30,470,0,0,1,1,1},{0,30,60,90,120,150,180,210,240,270,300,330}},
        {{3900,-800-baseOffset,30,490,0,0,1,1,0},{0,30,60,90,120,150,180,210,240,270,300,330}},
        {{-3900,-800-baseOffset,30,490,0,0,1,1,0},{0,30,60,90,120,150,180,210,240,270,300,330}},
        {{2400,900-baseOffset,25,450,0,0,3,7,0},{50,25}},
        {{-2400,900-baseOffset,-25,450,0,0,3,7,0},{130,155}},
        {{3600,300-baseOffset,15,400,0,0,12,8,0},{-30,60,120,180,240,300}},
        {{-3600,300-baseOffset,-15,400,0,0,12,8,0},{-30,60,120,180,240,300}},
        {{0,0-baseOffset,30,600,0,1,1,1,1},{0,30,60,90,120,150,180,210,240,270,300,330}},
        {{0,0-baseOffset,30,600,0,1,1,1,1},{15,45,75,105,135,165,195,225,255,285,315,345}}
    };
    /**
     * Passed to Unit as the first part list and drawn by drawParts at the saved shell position
     * during pose 5, while step advances by one each tick. Non-empty five-value entries are
     * separated by runs of empty ones.
     */
    private static final int[][][] shellExplosionParts = {
        {{-29,-15,208,300,0},{-48,-9,191,300,0},{-34,-2,184,300,0},{-37,-10,0,0,2}},
        {},{},{},{},{},{},{},{},
        {{17,-9,333,300,0},{7,7,46,300,0},{25,-1,358,300,0},{15,1,0,0,2}},
        {},{},{},{},{},{},{},{},
        {{-24,-2,185,300,0},{-34,8,167,300,0},{-17,13,143,300,0},{-22,4,0,0,2}},
        {},{},{},{},{},{},{},{},{},{},
        {{38,-15,339,300,0},{51,-9,350,300,0},{52,-22,338,300,0},{47,-18,0,0,2}},
        {},{},{},{},{},{},
        {{-5,-18,255,300,0},{-12,-7,211,300,0},{5,-5,316,300,0},{0,-12,0,0,2}},
        {},{},{},{},{},{},{},{},
        {{-46,-6,188,300,0},{-36,5,173,300,0},{-34,-4,187,300,0},{-38,-3,0,0,2}},{},{},
        {{30,0,0,300,0},{20,9,25,300,0},{14,1,5,300,0},{21,2,0,0,2}},{},{},
        {{-21,-14,214,300,0},{-34,-5,189,300,0},{-34,-16,206,300,0},{-28,-11,0,0,2}},{},{},
        {{1,-12,275,300,0},{16,-3,350,300,0},{-3,-3,226,300,0},{9,-11,0,0,2}},{},{},
        {{-9,0,180,300,0},{-23,13,151,300,0},{-22,-1,183,300,0},{-15,2,0,0,2}},{},{},
        {{30,-9,344,300,0},{38,-1,359,300,0},{44,-13,344,300,0},{36,-10,0,0,2}},{},{},
        {{-39,-14,200,300,0},{-52,-9,190,300,0},{-38,-1,182,300,0},{-44,-10,0,0,2}},{},{},
        {{18,0,0,0,0},{28,11,0,0,0},{8,10,0,0,0},{17,7,0,0,2}},{},{},{},
        {{18,3,0,0,2},{10,-3,344,300,0},{28,4,9,300,0},{18,12,34,300,0}},{},{},
        {{-15,-17,0,0,2},{-10,-17,240,300,0},{-25,-10,202,300,0}},{},{},
        {{-12,7,0,0,2},{-19,4,169,300,0},{-10,16,123,300,0}},{},{},
        {{38,-6,0,0,2},{35,-12,342,300,0},{47,-4,356,300,0}},{},{},
        {{-47,-14,0,0,2},{-44,-18,203,300,0},{-59,-8,188,300,0}}
    };
    /**
     * Replaces partFrames when pose 6 begins, and step is reset to 0 at the same moment.
     */
    private static final int[][][] bodyExplosionParts = {
        {{-34,-7,0,0,2}},{},{},{},{},{},
        {{22,2,0,0,2}},{},{},{},{},{},
        {{-13,3,0,0,2}},{},{},{},{},{},
        {{17,-6,0,0,2}},{},{},{},{},{},
        {{-23,-10,0,0,2}},{},{},{},{},{},
        {{30,-1,0,0,2}},{},{},{},{},{},
        {{-14,6,0,0,2}},{},{},{},{},{},
        {{-33,-5,0,0,2}},{},{},{},{},{},
        {{7,-9,0,0,2}},{},{},{},{},{},
        {{28,4,0,0,2}},{},{},{},{},{},
        {{-17,5,0,0,2}},{},{},{},{},{},{},{},{},{},{},{},{},{},{},{},{},{},
        {{-1,-19,267,900,0},{-13,-15,230,900,0},{-21,-9,204,900,0},{-24,-2,185,900,0},{-19,4,169,900,0},{-17,10,150,900,0},{-5,15,109,900,0},{6,14,67,900,0},{16,6,21,900,0},{22,-5,348,900,0},{16,-14,319,900,0},{6,-20,287,900,0}},{},{},
        {{4,-5,309,300,2}},{},{},
        {{-7,4,117,500,2}},{},{},
        {{7,0,53,400,2}},{},{},
        {{-4,0,180,300,2}},{},{},
        {{3,-14,283,300,2}},{},{},
        {{16,-6,351,500,2}},{},{},
        {{-16,-6,193,500,2}}
    };
    /**
     * Set when pose 3 or 4 starts and cleared at tick 70 or 124 of those poses; drawFrame draws
     * the four guns only while it is true.
     */
    private boolean gunsOut = false;
    /**
     * Sway direction read and flipped by sway(); pose 1 gives it its first value when power runs
     * out.
     */
    private boolean swayingRight;
    /**
     * Set only by tryRetreat; until then drawFrame draws body and shell together at posX, posY.
     */
    private boolean shellDropped = false;
    private boolean shellSunk = false;
    /**
     * Position where the shell was left at retreat; savedY grows by 30 per tick while the shell
     * sinks in pose 5.
     */
    private int savedX, savedY;

    public Boss(int kind, int posX, int posY) {
        // The shell hitboxes, attack table and shell part list are handed to Unit here; onTick
        // later swaps the hitboxes and part list for the body phase.
        super(kind, 2, 100000, posX, posY, 90, 200, 140, 57, 90, 109, 80, 405000, shellHitbox, attackTable, shellExplosionParts, true, false);
        // A 240-wide screen gets 10% more starting power and, with GeometryUtil.earlyExitFlag zero, skips the
        // small-screen cut below; screens under 176 wide get 80%.
        if (Settings.screenWidth == 240) {
            power = (power * 110) / 100;
            if (GeometryUtil.earlyExitFlag == 0) {
                setPose(1);
                return;
            }
        }
        if (Settings.screenWidth < 176)
            power = (power * 80) / 100;
        setPose(1);
    }

    @Override
    public void drawFrame(Graphics g) {
        // When this flag is nonzero, the early returns below are skipped, so later drawCell calls
        // paint over earlier ones in the same frame.
        int b = GeometryUtil.earlyExitFlag;
        if (!shellDropped) {
            // While health is more than 60000 above the 225000 retreat point, the fade frame is
            // drawn; after that the sprite blinks using the tick.
            if (health - 225000 > 60000) {
                // Body cells are drawn 700 units above the shell in the same coordinate units as
                // posY, using column 0 and frame fadeTimer / 3 of each image.
                Renderer.drawCell(g, Renderer.bodyImage, posX, posY - 700, 3, 0, fadeTimer / 3, 104, 51);
                Renderer.drawCell(g, Renderer.shellImage, posX, posY, 3, 0, fadeTimer / 3, 140, 57);
                if (!gunsOut) {
                    return;
                }
                drawGuns(g, posX, posY, fadeTimer / 3);
                if (b == 0) {
                    return;
                }
            }
            // This expression alternates between 0 and 1 every animRate frames. With animRate 4,
            // frames 0–3 give 0 (the fade frame) and frames 4–7 give 1, which falls through to the
            // frame 2 cells below.
            if (Renderer.frameCount() % (animRate * 2) / animRate == 0) {
                Renderer.drawCell(g, Renderer.bodyImage, posX, posY - 700, 3, 0, fadeTimer / 3, 104, 51);
                Renderer.drawCell(g, Renderer.shellImage, posX, posY, 3, 0, fadeTimer / 3, 140, 57);
                if (!gunsOut) {
                    return;
                }
                drawGuns(g, posX, posY, fadeTimer / 3);
                if (b == 0) {
                    return;
                }
            }
            Renderer.drawCell(g, Renderer.bodyImage, posX, posY - 700, 3, 0, 2, 104, 51);
            Renderer.drawCell(g, Renderer.shellImage, posX, posY, 3, 0, 2, 140, 57);
            if (!gunsOut) {
                return;
            }
            // Guns follow the same frame as the body and shell, so they blink along with them.
            drawGuns(g, posX, posY, 2);
            if (b == 0) {
                return;
            }
        }
        body:
        {
            // After the drop the body alone is drawn at posX, posY. Above 75000 health it shows
            // the fade frame steadily, and below that it blinks between the fade frame and frame
            // 2.
            if (health > 75000) {
                Renderer.drawCell(g, Renderer.bodyImage, posX, posY - 700, 3, 0, fadeTimer / 3, 104, 51);
                if (b == 0) {
                    break body;
                }
            }
            if (Renderer.frameCount() % (animRate * 2) / animRate == 0) {
                Renderer.drawCell(g, Renderer.bodyImage, posX, posY - 700, 3, 0, fadeTimer / 3, 104, 51);
                if (b != 0)
                    Renderer.drawCell(g, Renderer.bodyImage, posX, posY - 700, 3, 0, 2, 104, 51);
            } else {
                Renderer.drawCell(g, Renderer.bodyImage, posX, posY - 700, 3, 0, 2, 104, 51);
            }
        }
        // the dropped shell stays behind at the position where the body broke free
        shell:
        {
            // The shell is drawn only until the drop completes; the shellSunk flag set in pose 5
            // hides it.
            if (!shellSunk) {
                if (Renderer.frameCount() % (animRate * 2) / animRate == 0) {
                    // The left-behind shell uses frame 0 instead of the fade frame and blinks
                    // against frame 2 on the same animRate cycle.
                    Renderer.drawCell(g, Renderer.shellImage, savedX, savedY, 3, 0, 0, 140, 57);
                    if (!gunsOut) {
                        break shell;
                    }
                    drawGuns(g, savedX, savedY, 0);
                    if (b == 0) {
                        break shell;
                    }
                }
                Renderer.drawCell(g, Renderer.shellImage, savedX, savedY, 3, 0, 2, 140, 57);
                if (gunsOut)
                    drawGuns(g, savedX, savedY, 2);
            }
        }
        // Explosion parts are anchored to the saved shell position, not the moving body.
        if (pose == 5)
            drawParts(g, savedX, savedY);
    }

    @Override
    public void onTick() {
        // Same flag as in drawFrame, read once per tick.
        int b = GeometryUtil.earlyExitFlag;
        // The cases fall through when GeometryUtil.earlyExitFlag is nonzero, so one call can run several poses in
        // sequence; with it at zero each step returns after its first action.
        switch (pose) {
            case 1:
                // In pose 1 power acts as a countdown; for example, 1100 power lasts 550 ticks
                // before the boss starts swaying.
                power -= 2;
                if (power <= 0) {
                    power = 0;
                    setPose(2);
                    angle = 0;
                    // swayingRight starts true only when the seed is exactly zero, so the first sway
                    // direction depends on it.
                    if (GeometryUtil.abs(Renderer.randomValue) == 0) {
                        swayingRight = true;
                        if (b == 0) {
                            return;
                        }
                    }
                    swayingRight = false;
                    if (b == 0) {
                        return;
                    }
                } else {
                    return;
                }
            case 2:
                // Every attacking pose checks for retreat first, so a low-health tick never fires.
                if (tryRetreat()) {
                    return;
                }
                sway(50);
                // This fires at ticks 0, 20, …, 120, which is seven volleys of four particles.
                // Each particle is aimed using the same offset it spawns at, so it heads toward
                // the player from its own muzzle point.
                if (tick % 20 == 0 && tick <= 120) {
                    Unit.addParticle(posX + 3700, posY + 1600, bearingToPlayerFrom(3700, 1600), 600, 0, 1);
                    Unit.addParticle(posX - 3700, posY + 1600, bearingToPlayerFrom(-3700, 1600), 600, 0, 1);
                    Unit.addParticle(posX + 4300, posY + 1500, bearingToPlayerFrom(4300, 1500), 600, 0, 1);
                    Unit.addParticle(posX - 4300, posY + 1500, bearingToPlayerFrom(-4300, 1500), 600, 0, 1);
                    if (b == 0)
                        return;
                }
                if (tick <= 160) {
                    return;
                }
                // An even seed picks pose 3, an odd one pose 4; when GeometryUtil.earlyExitFlag is nonzero pose 4
                // always wins because it overrides the pose 3 just set.
                if (GeometryUtil.abs(Renderer.randomValue) % 2 == 0) {
                    setPose(3);
                    if (b != 0)
                        setPose(4);
                } else {
                    setPose(4);
                }
                // Guns are shown from the start of either attack pose until that pose clears them.
                gunsOut = true;
                if (b == 0) {
                    return;
                }
            case 3:
                if (tryRetreat()) {
                    return;
                }
                sway(10);
                // Pose 3 fires rows 0/1 at tick 10 and rows 2/3 at tick 35, puts the guns away at
                // tick 70 and returns to pose 2 at tick 100.
                if (tick == 10) {
                    tryAcquire(0);
                    tryAcquire(1);
                    if (b == 0)
                        return;
                }
                if (tick == 35) {
                    tryAcquire(2);
                    tryAcquire(3);
                    if (b == 0)
                        return;
                }
                if (tick == 70) {
                    gunsOut = false;
                    if (b == 0)
                        return;
                }
                if (tick != 100) {
                    return;
                }
                setPose(2);
                if (b == 0) {
                    return;
                }
            case 4:
                if (tryRetreat()) {
                    return;
                }
                sway(10);
                if (tick == 0) {
                    tryAcquire(4);
                    if (b == 0)
                        return;
                }
                // With the flag nonzero, tick 0 also passes this test, and 0 / 13 + 4 requests row
                // 4 a second time.
                if (tick < 104 && tick % 13 == 0) {
                    // For ticks 13 to 91 this gives rows 5 to 11; for example, tick 52 gives 52 /
                    // 13 + 4 = 8.
                    tryAcquire(tick / 13 + 4);
                    if (b == 0)
                        return;
                }
                if (tick == 124) {
                    gunsOut = false;
                    if (b == 0)
                        return;
                }
                if (tick != 144) {
                    return;
                }
                setPose(2);
                if (b == 0) {
                    return;
                }
            case 5:
                // the shell sinks until totalFrames, then the second phase begins
                sway(30);
                // step counts ticks in pose 5 and is reset to 0 at the move to pose 6.
                step++;
                if (tick == 0) {
                    // After the shell drops, the hitboxes and cell size shrink to the bare body
                    // (bodyHitbox, 104x51).
                    hitboxes = bodyHitbox;
                    massY = 104;
                    massX = 51;
                    if (b == 0)
                        return;
                }
                // Each tick before totalFrames the shell sinks 30 units; at totalFrames it is
                // marked shellSunk and no longer drawn.
                if (tick < totalFrames) {
                    savedY += 30;
                    if (b == 0)
                        return;
                }
                if (tick == totalFrames) {
                    shellSunk = true;
                    if (b == 0)
                        return;
                }
                // Pose 6 starts only when tick equals exitFrame exactly; the switch also
                // installs bodyExplosionParts and new durations for the second phase.
                if (tick != exitFrame) {
                    return;
                }
                // step is reset so the new bodyExplosionParts is walked from its first entry.
                setPose(6);
                step = 0;
                partFrames = bodyExplosionParts;
                // These values are set after setPose(6), so anything setPose does with totalFrames
                // or exitFrame still sees the old ones.
                totalFrames = 84;
                exitFrame = 120;
                if (b == 0) {
                    return;
                }
            case 6:
                // Poses 6 and 7 alternate without calling tryRetreat, so after the shell drops no
                // further pose change comes from health in this method.
                sway(60);
                if (tick == 20) {
                    tryAcquire(14);
                    tryAcquire(15);
                    if (b == 0)
                        return;
                }
                // Pose 6 fires rows 14/15 at tick 20 and then waits until tick 150 before moving
                // to pose 7.
                if (tick < 150) {
                    return;
                }
                setPose(7);
                if (b == 0) {
                    return;
                }
            case 7:
                sway(60);
                // Pose 7 fires rows 12/13 at tick 0, row 16 at tick 40 and row 17 at tick 55, then
                // returns to pose 6 at tick 120.
                if (tick == 0) {
                    tryAcquire(12);
                    tryAcquire(13);
                    if (b == 0)
                        return;
                }
                if (tick == 40) {
                    tryAcquire(16);
                    if (b == 0)
                        return;
                }
                if (tick == 55) {
                    tryAcquire(17);
                    if (b == 0)
                        return;
                }
                if (tick == 120)
                    setPose(6);
                break;
            // Any pose outside 1–7 does nothing on a tick.
            default:
                return;
        }
    }

    /**
     * Reachable only from poses 2–4, so damage taken during pose 1 is acted on only after pose 2
     * begins. The 225000 threshold sits below the 285000 point at which drawFrame starts blinking
     * the intact boss.
     */
    private boolean tryRetreat() {
        // Retreat triggers once health falls below 225000: the boss switches to pose 5, remembers
        // where the shell is left and clears cooldowns; callers return immediately so no attack
        // runs on that tick.
        if (health < 225000) {
            // The shell position is saved after setPose, from the posX and posY of this tick.
            setPose(5);
            shellDropped = true;
            savedX = posX;
            savedY = posY;
            resetCooldowns();
            return true;
        }
        return false;
    }

    private void drawGuns(Graphics g, int x, int y, int frame) {
        // Four gun cells sit at fixed offsets from the given point, in the same units as posX,
        // using columns 0–3 of gunImage and a shared frame.
        Renderer.drawCell(g, Renderer.gunImage, x - 6100, y - 3100, 20, 0, frame, 11, 20);
        Renderer.drawCell(g, Renderer.gunImage, x - 4500, y - 2600, 20, 1, frame, 11, 20);
        Renderer.drawCell(g, Renderer.gunImage, x + 3400, y - 2600, 20, 2, frame, 11, 20);
        Renderer.drawCell(g, Renderer.gunImage, x + 5000, y - 3100, 20, 3, frame, 11, 20);
    }

    private void sway(int range) {
        int v = GeometryUtil.earlyExitFlag;
        // margin scales the sway range by screen width relative to 176; e.g. range 50 on a 240-wide
        // screen gives 50/3*240/176 = 16*240/176 = 21.
        int margin = range / 3 * Settings.screenWidth / 176;
        // While moving right, power climbs by 4 (5 with the flag) while negative and by 1
        // otherwise, so a leftward drive reverses faster than a rightward one builds.
        if (swayingRight) {
            if (power < 0) {
                power += 4;
                if (v != 0)
                    power++;
            } else {
                power++;
            }
            // While swayingRight, power climbs back toward positive until posX passes the centre plus margin
            // (in hundredths of a pixel), so the sway reverses only outside a band of 2n around
            // the centre.
            if (posX <= (Settings.scaledWidth / 2 + margin) * 100) {
                return;
            }
            swayingRight = false;
            if (v == 0) {
                return;
            }
        }
        // This mirrors the rightward case: power drops by 4 (5 with the flag) while positive,
        // otherwise by 1. With the flag nonzero and the right threshold just crossed, the leftward
        // step runs on the same call.
        if (power > 0) {
            power -= 4;
            if (v != 0)
                power--;
        } else {
            power--;
        }
        // Once posX drops below the centre minus margin the direction flips again; the two thresholds
        // keep the boss oscillating between them.
        if (posX < (Settings.scaledWidth / 2 - margin) * 100) {
            swayingRight = true;
        }
    }
}
