/*
 * Enemy run by a pose chain in onTick. Pose 1 counts power down by 3 per tick and starts aiming
 * after tick 10. Pose 2 waits until turnTowardTarget reports alignment on more than 3 consecutive
 * ticks; then mode 1 fires once from pose 3, and mode 2 fires from pose 5 up to twice. Poses 6 and
 * 7 set angle from aimAngle and then change power by 3 per tick. aimAngle is the shared state:
 * turnTowardTarget steps it, and getHitboxes and drawFrame both map it to one of 13 frames, so the
 * drawn sprite and the hit outline stay matched.
 */
package com.calvora.sprite;

import com.calvora.ui.Renderer;
import com.calvora.ui.Settings;
import com.calvora.utility.GeometryUtil;
import javax.microedition.lcdui.Graphics;

/**
 * Turret that rotates aimAngle toward its target, then depending on mode fires from pose 3 or
 * alternates aim-and-fire in pose 5, and finally drifts off in pose 6 or 7.
 */
public class Spinner extends Unit {
    private static final int[][] frameRects;
    private static final int[][][] rotationHitboxes;
    private static final int[][][] noEmitters;
    private static final int[][][] explosionParts;
    /**
     * Mode 1 attacks from pose 3 and mode 2 from pose 5; any other value stays in pose 2 after
     * aligning.
     */
    private int mode;
    /**
     * Aiming direction in degrees, starting at 90; separate from super.angle, which poses 5 to 7
     * set.
     */
    private int aimAngle;
    private int shotCount = 0;
    /**
     * Consecutive pose-2 ticks on which turnTowardTarget returned true.
     */
    private int stableCount;
    
    public Spinner(final int kind, final int posX, final int posY, final int mode) {
        super(kind, 3, 250, posX, posY, 90, 200, 26, 26, 43, 18, 11, 250, null, Spinner.noEmitters, Spinner.explosionParts, false, true);
        this.mode = mode;
        if (Settings.screenWidth < 176) {
            // maxHealth is halved on screens narrower than 176, together with the 80 percent power
            // scaling below.
            super.maxHealth /= 2;
        }
        this.aimAngle = 90;
        // abs keeps power between 180 and 379; on narrow screens it is scaled to 80 percent, e.g.
        // 300 becomes 240.
        super.power = 180 + GeometryUtil.abs(Renderer.randomValue) % 200;
        if (Settings.screenWidth < 176) {
            super.power = super.power * 80 / 100;
        }
        this.setPose(1);
    }
    
    @Override
    public int[][] getHitboxes() {
        // aimAngle is kept within -55..235 by turnTowardTarget, so (aimAngle + 56) / 22 yields 0..13;
        // clamping to 12 keeps it inside the 13-entry frame tables. For example aimAngle 90 gives
        // 146 / 22 = 6.
        int frame = (this.aimAngle + 56) / 22;
        // Java division truncates toward zero, so only aimAngle -78 or below gives a negative
        // frame; -60 gives -4 / 22 = 0.
        if (frame < 0) {
            frame = 0;
            if (GeometryUtil.earlyExitFlag == 0) {
                return Spinner.rotationHitboxes[frame];
            }
        }
        if (frame > 12) {
            frame = 12;
        }
        return Spinner.rotationHitboxes[frame];
    }
    
    @Override
    public void drawFrame(final Graphics graphics) {
        // Same frame index as getHitboxes, so the drawn frame and the hit outline agree.
        int frame = (this.aimAngle + 56) / 22;
        if (frame < 0) {
            frame = 0;
            if (GeometryUtil.earlyExitFlag == 0) {
                Renderer.drawRegion(graphics, Renderer.spinnerImage, this.posX, super.posY, Spinner.frameRects[frame][0], Spinner.frameRects[frame][1], Spinner.frameRects[frame][2], Spinner.frameRects[frame][3]);
                // The 32x32 effect overlay cycles through three cells with frameCount() % 3 and is
                // drawn over the body.
                Renderer.drawCell(graphics, Renderer.spinnerEffectImage, this.posX, super.posY, 3, Renderer.frameCount() % 3, 0, 32, 32);
                return;
            }
        }
        if (frame > 12) {
            frame = 12;
        }
        Renderer.drawRegion(graphics, Renderer.spinnerImage, this.posX, super.posY, Spinner.frameRects[frame][0], Spinner.frameRects[frame][1], Spinner.frameRects[frame][2], Spinner.frameRects[frame][3]);
        Renderer.drawCell(graphics, Renderer.spinnerEffectImage, this.posX, super.posY, 3, Renderer.frameCount() % 3, 0, 32, 32);
    }
    
    @Override
    public void onTick() {
        final int branch = GeometryUtil.earlyExitFlag;
        // the phases are ordered so that each one can fall through into the next
        switch (super.pose) {
            case 1: {
                // From 180..379, power goes below zero after about 61 to 127 ticks; setPose(2)
                // does not return, so the tick check below still runs in the same call.
                super.power -= 3;
                if (super.power < 0) {
                    super.power = 0;
                    this.setPose(2);
                }
                // No turning during the first 10 ticks of pose 1.
                if (super.tick <= 10) {
                    return;
                }
                this.turnTowardTarget();
                if (branch == 0) {
                    return;
                }
            }
            case 2: {
                if (super.tick == 0) {
                    this.stableCount = 0;
                }
                // A false result from turnTowardTarget resets the count, so alignment must hold
                // without a break.
                if (this.turnTowardTarget()) {
                    ++this.stableCount;
                    if (branch != 0) {
                        this.stableCount = 0;
                    }
                }
                else {
                    this.stableCount = 0;
                }
                // Four consecutive aligned ticks are needed before the mode decides the attack
                // pose.
                if (this.stableCount <= 3) {
                    return;
                }
                if (this.mode == 2) {
                    this.setPose(5);
                    if (branch == 0) {
                        return;
                    }
                }
                if (this.mode != 1) {
                    return;
                }
                this.setPose(3);
                if (branch == 0) {
                    return;
                }
            }
            case 5: {
                // Power climbs by 5 per tick until it reaches 100 or more, while aiming continues.
                if (super.power < 100) {
                    super.power += 5;
                }
                this.turnTowardTarget();
                if (super.tick == 0) {
                    // The shot is emitted only while posX lies within the visible width, from
                    // cameraX to cameraX + screenWidth * 100; shotCount still counts when it does
                    // not.
                    if (super.posX > Renderer.cameraX() && super.posX < Renderer.cameraX() + Settings.screenWidth * 100) {
                        Unit.addParticle(super.posX, super.posY, this.bearingToPlayer(), 500, 1, 0);
                    }
                    final int targetAngle = this.bearingToPlayer();
                    // angle is set perpendicular to the bearing, e.g. bearing 120 gives 30 and
                    // bearing 60 gives 150.
                    if (targetAngle > 90) {
                        super.angle = targetAngle - 90;
                        if (branch != 0) {
                            super.angle = targetAngle + 90;
                        }
                    }
                    else {
                        super.angle = targetAngle + 90;
                    }
                    // shotCount counts the shots from pose 5; after the first the unit returns to
                    // pose 1 to aim again, and after the second it leaves through pose 6.
                    ++this.shotCount;
                    if (branch == 0) {
                        return;
                    }
                }
                if (super.tick != 50) {
                    return;
                }
                if (this.shotCount == 1) {
                    this.setPose(1);
                    if (branch == 0) {
                        return;
                    }
                }
                if (this.shotCount < 2) {
                    return;
                }
                this.setPose(6);
                if (branch == 0) {
                    return;
                }
            }
            case 3: {
                // Pose 3 fires once at tick 25 and hands over to pose 4 at tick 55.
                if (super.tick == 25) {
                    Unit.addParticle(super.posX, super.posY, this.bearingToPlayer(), 500, 1, 0);
                    if (branch == 0) {
                        return;
                    }
                }
                if (super.tick != 55) {
                    return;
                }
                this.setPose(4);
                if (branch == 0) {
                    return;
                }
            }
            case 4: {
                // One random draw picks the exit: a remainder of 0 goes to pose 7 and 1 goes to
                // pose 6.
                switch (GeometryUtil.abs(Renderer.randomValue) % 2) {
                    case 0: {
                        this.setPose(7);
                        if (branch != 0) {
                            this.setPose(6);
                        }
                        break;
                    }
                    case 1: {
                        this.setPose(6);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                if (branch == 0) {
                    return;
                }
            }
            case 6: {
                // Power grows by 3 per tick. angle is set once at tick 0, perpendicular to
                // aimAngle, e.g. aimAngle 60 gives 150 and aimAngle 120 gives 30.
                super.power += 3;
                if (super.tick != 0) {
                    return;
                }
                if (this.aimAngle < 90) {
                    super.angle = this.aimAngle + 90;
                    if (branch == 0) {
                        return;
                    }
                }
                super.angle = this.aimAngle - 90;
                if (branch == 0) {
                    return;
                }
            }
            case 7: {
                if (super.tick == 0) {
                    // Pose 7 restarts from power 0 along the aim direction; power then goes
                    // negative, which moves the unit backwards along aimAngle.
                    super.angle = this.aimAngle;
                    super.power = 0;
                }
                super.power -= 3;
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Turns aimAngle by 2 degrees toward bearingToPlayer() and returns true once within 3 degrees.
     * Crossing -55 or 235 breaks the attack off into pose 4, which also keeps the frame index in
     * range.
     */
    private boolean turnTowardTarget() {
        final int targetAngle = this.bearingToPlayer();
        // Adding 360 before % keeps the difference non-negative: aimAngle 10 with target 350 gives
        // 20, so the unit turns down.
        final int diff = (this.aimAngle + 360 - targetAngle) % 360;
        // Returns before moving, so an aligned call leaves aimAngle unchanged.
        if (diff < 3) {
            return true;
        }
        if (diff < 180) {
            this.aimAngle -= 2;
            // The limit is checked after the step, and the call still returns false after
            // switching to pose 4.
            if (this.aimAngle < -55) {
                this.setPose(4);
            }
        }
        else {
            this.aimAngle += 2;
            if (this.aimAngle > 235) {
                this.setPose(4);
            }
        }
        return false;
    }
    
    static {
        // 13 outlines of four x,y points each, indexed like frameRects by the rotation frame.
        rotationHitboxes = new int[][][] { { { 9, -9 }, { 1, -8 }, { -7, 7 }, { 8, 0 } }, { { 11, -5 }, { 4, -7 }, { -12, 5 }, { 7, 5 } }, { { 12, 0 }, { 4, -6 }, { -13, 0 }, { 4, 6 } }, { { 12, 5 }, { 3, -5 }, { -11, -5 }, { 1, 6 } }, { { 9, 9 }, { 8, 0 }, { -8, -7 }, { 0, 7 } }, { { 5, 12 }, { 5, -2 }, { -6, -10 }, { -5, 6 } }, { { 0, 13 }, { 6, 3 }, { 0, -12 }, { -6, 3 } }, { { -5, 12 }, { 5, 7 }, { 5, -10 }, { -6, -1 } }, { { -9, 9 }, { 1, 7 }, { 8, -8 }, { -7, -1 } }, { { -12, 5 }, { -1, 7 }, { 11, -6 }, { -6, -5 } }, { { -13, 0 }, { -3, 6 }, { 13, 0 }, { -3, -6 } }, { { -12, -5 }, { -7, 4 }, { 11, 6 }, { 1, -6 } }, { { -9, -9 }, { -7, 1 }, { 8, 8 }, { 0, -9 } } };
        // Empty table passed to the Unit constructor.
        noEmitters = new int[0][][];
        // 13 source rectangles (x, y, width, height) in spinnerImage, one per rotation frame.
        frameRects = new int[][] { { 21, 0, 21, 21 }, { 42, 16, 27, 16 }, { 0, 69, 27, 14 }, { 46, 49, 26, 17 }, { 21, 21, 21, 21 }, { 0, 42, 16, 26 }, { 16, 42, 14, 27 }, { 30, 42, 16, 26 }, { 0, 21, 21, 21 }, { 46, 32, 26, 17 }, { 27, 69, 27, 14 }, { 42, 0, 27, 16 }, { 0, 0, 21, 21 } };
        explosionParts = new int[][][] { { { 0, 0, 0, 0, 1 } } };
    }
}
