/*
 * Turret enemy whose onTick turns angle 3 degrees per tick toward a target bearing. Once the angle
 * has stayed within 4 degrees for more than 5 ticks, onTick moves to an attack pose, and each
 * attack pose later returns to aiming. Variants 0 and 1 aim at the player in pose 1 and attack
 * from pose 2 with fireAt or from pose 3 with tryAcquire. Variant 2 alternates pose 5, a 67-degree
 * sweep, with pose 4, which fires in four directions. fireAt does nothing unless isInRange finds
 * the unit in the upper part of the screen. drawFrame draws a base plus one or four barrel sprites
 * chosen from angle.
 */
package com.calvora.sprite;

import com.calvora.ui.Renderer;
import com.calvora.ui.Settings;
import com.calvora.utility.GeometryUtil;
import javax.microedition.lcdui.Graphics;

/**
 * Static gun emplacement; variant 0 fires twin shots, variant 1 acquires a target, and variant 2 spins
 * its four barrels and fires in all four directions.
 */
public class Cannon extends Unit {
    private static final int[][] hitBox;
    private static final int[][][] attackFrames;
    private static final int[][][] bodyFrames;
    private static final int[][] ringFrames;
    /**
     * Random extra delay before returning to pose 1: 0..29 in pose 2 and 0..39 in pose 3.
     */
    private int interval;
    /**
     * Bearing taken at tick 0 of pose 2 and used for the shot at tick 30, so the shot aims where
     * the player was, not where it is.
     */
    private int fireAngle;
    /**
     * Angle the pose-5 sweep turns to, 67 degrees either side of the angle at tick 0; it can be
     * negative.
     */
    private int sweepTarget;
    /**
     * True adds 67 degrees to the angle for the sweep target; false subtracts 67.
     */
    private boolean sweepClockwise;
    private int variant;
    /**
     * Consecutive ticks with the angle within 4 degrees of its target; any tick that turns resets
     * it to 0.
     */
    private int steadyCount;
    
    public Cannon(final int kind, final int posX, final int posY, final int variant) {
        // Score value grows with variant: 500, 750 or 1000.
        super(kind, 1, (variant + 2) * 250, posX, posY, 90, 0, 22, 22, 0, 27, 10, 750, Cannon.hitBox, Cannon.attackFrames, Cannon.bodyFrames, true, false);
        final int branch = GeometryUtil.earlyExitFlag;
        this.variant = variant;
        if (variant == 2) {
            this.setPose(5);
            // Variant 2 picks a random spin direction for its sweeps, then starts in pose 5.
            if (GeometryUtil.abs(Renderer.randomValue) % 2 == 0) {
                this.sweepClockwise = true;
                if (branch == 0) {
                    return;
                }
            }
            this.sweepClockwise = false;
            if (branch == 0) {
                return;
            }
        }
        this.setPose(1);
    }
    
    @Override
    public void drawFrame(final Graphics graphics) {
        final int branch = GeometryUtil.earlyExitFlag;
        // State 5 draws only a 25x24 region from effectSheet and skips the base and the barrels.
        if (super.state == 5) {
            Renderer.drawRegion(graphics, Renderer.effectSheet, super.posX, super.posY, 0, 100, 25, 24);
            return;
        }
        // The variant 1 base is taken from x 88 of imgTurret; the other variants use x 110.
        if (this.variant == 1) {
            Renderer.drawRegion(graphics, Renderer.imgTurret, super.posX, super.posY, 88, 0, super.massX, super.massY);
            if (branch != 0) {
                Renderer.drawRegion(graphics, Renderer.imgTurret, super.posX, super.posY, 110, 0, super.massX, super.massY);
            }
        }
        else {
            Renderer.drawRegion(graphics, Renderer.imgTurret, super.posX, super.posY, 110, 0, super.massX, super.massY);
        }
        int barrels = 1;
        if (this.variant == 2) {
            barrels = 4;
        }
        int i = 0;
        // Variant 2 draws four barrels, each offset by another 90 degrees; the others draw one.
        while (i < barrels) {
            // Splits the circle into 16 sectors of 22.5 degrees, offset by half a sector so each
            // is centred on its multiple. For example, angle 90 gives (9000 + 1125) / 2250 = 4,
            // and the other three barrels get cells 8, 12 and 0.
            final int cell = (super.angle * 100 + 1125 + 9000 * i) % 36000 / 2250;
            Renderer.drawRegionOffset(graphics, Renderer.turretImage, super.posX, super.posY, Cannon.ringFrames[cell][0], Cannon.ringFrames[cell][1], Cannon.ringFrames[cell][2], Cannon.ringFrames[cell][3], Cannon.ringFrames[cell][4], Cannon.ringFrames[cell][5]);
            ++i;
            if (branch != 0) {
                break;
            }
        }
    }
    
    @Override
    public void onTick() {
        final int branch = GeometryUtil.earlyExitFlag;
        // each phase can fall through into the next one
        switch (super.pose) {
            case 1: {
                if (super.tick == 0) {
                    this.steadyCount = 0;
                }
                final int targetAngle = this.bearingToPlayer();
                // Adding 360 keeps diff non-negative. Angle 10 with target 100 gives 270, which is
                // 180 or more, so the angle grows by 3. Angle 100 with target 10 gives 80, so it
                // shrinks by 3.
                final int diff = (super.angle + 360 - targetAngle) % 360;
                turn: {
                    // A diff of 0 to 3 counts as steady and skips turning when earlyExitFlag is 0.
                    if (diff < 4) {
                        ++this.steadyCount;
                        if (branch == 0) {
                            break turn;
                        }
                    }
                    if (diff < 180) {
                        super.angle = (super.angle + 360 - 3) % 360;
                        this.steadyCount = 0;
                        if (branch != 0) {
                            super.angle = (super.angle + 3) % 360;
                            this.steadyCount = 0;
                        }
                    }
                    else {
                        super.angle = (super.angle + 3) % 360;
                        this.steadyCount = 0;
                    }
                }
                // Six steady ticks are needed. Then variant 0 goes to pose 2 and variant 1 to pose
                // 3, while variant 2 keeps aiming here.
                if (this.steadyCount <= 5) {
                    return;
                }
                if (this.variant == 0) {
                    this.setPose(2);
                    if (branch == 0) {
                        return;
                    }
                }
                if (this.variant != 1) {
                    return;
                }
                this.setPose(3);
                if (branch == 0) {
                    return;
                }
            }
            case 2: {
                if (super.tick == 0) {
                    this.fireAngle = this.bearingToPlayer();
                    if (branch == 0) {
                        return;
                    }
                }
                if (super.tick == 30) {
                    // randomValue is used without abs, so only a remainder of 1 or 2 fires. A
                    // remainder of 0 or below, or a unit out of range, sends it back to pose 1 at
                    // once.
                    if (this.isInRange() && Renderer.randomValue % 3 > 0) {
                        this.fireAt(this.fireAngle);
                        if (branch != 0) {
                            this.setPose(1);
                        }
                    }
                    else {
                        this.setPose(1);
                    }
                    // With interval 0..29, pose 2 ends at some tick from 65 to 94.
                    this.interval = GeometryUtil.abs(Renderer.randomValue) % 30;
                    if (branch == 0) {
                        return;
                    }
                }
                if (super.tick < 65 + this.interval) {
                    return;
                }
                this.setPose(1);
                if (branch == 0) {
                    return;
                }
            }
            case 3: {
                if (super.tick == 0) {
                    super.layer = this.bearingToPlayer();
                    if (branch == 0) {
                        return;
                    }
                }
                if (super.tick == 30) {
                    if (this.isInRange() && Renderer.randomValue % 3 > 0) {
                        // Pose 3 attacks through tryAcquire(0) instead of fireAt, under the same
                        // chance and range test as pose 2.
                        this.tryAcquire(0);
                        if (branch != 0) {
                            this.setPose(1);
                        }
                    }
                    else {
                        this.setPose(1);
                    }
                    this.interval = GeometryUtil.abs(Renderer.randomValue) % 40;
                    if (branch == 0) {
                        return;
                    }
                }
                // Pose 3 ends only when tick equals 70 + interval exactly, somewhere from 70 to
                // 109.
                if (super.tick != 70 + this.interval) {
                    return;
                }
                this.setPose(1);
                if (branch == 0) {
                    return;
                }
            }
            case 4: {
                // Four fireAt calls 90 degrees apart, each emitting two particles, so up to eight
                // in all; each call checks isInRange on its own.
                if (super.tick == 10) {
                    this.fireAt(super.angle);
                    this.fireAt(super.angle + 90);
                    this.fireAt(super.angle + 180);
                    this.fireAt(super.angle + 270);
                    if (branch == 0) {
                        return;
                    }
                }
                if (super.tick != 80) {
                    return;
                }
                // After the volley, pose 5 starts a new sweep, so variant 2 keeps alternating
                // between poses 4 and 5.
                this.setPose(5);
                if (branch == 0) {
                    return;
                }
            }
            case 5: {
                if (super.tick == 0) {
                    this.steadyCount = 0;
                    if (this.sweepClockwise) {
                        // The clockwise target is wrapped to 0..359. The other target can be
                        // negative, e.g. angle 30 gives -37, and diff still works: (30 + 360 + 37)
                        // % 360 = 67, so the angle turns down by 3.
                        this.sweepTarget = (super.angle + 67) % 360;
                        if (branch != 0) {
                            this.sweepTarget = super.angle - 67;
                        }
                    }
                    else {
                        this.sweepTarget = super.angle - 67;
                    }
                }
                // Example: angle 90 and target 157 give diff 293, so the angle rises by 3 per
                // tick. It reaches 159, where diff is 2, so the sweep settles 0 to 3 degrees past
                // its target.
                final int diff = (super.angle + 360 - this.sweepTarget) % 360;
                turn: {
                    if (diff < 4) {
                        ++this.steadyCount;
                        if (branch == 0) {
                            break turn;
                        }
                    }
                    if (diff < 180) {
                        super.angle = (super.angle + 360 - 3) % 360;
                        this.steadyCount = 0;
                        if (branch != 0) {
                            super.angle = (super.angle + 3) % 360;
                            this.steadyCount = 0;
                        }
                    }
                    else {
                        super.angle = (super.angle + 3) % 360;
                        this.steadyCount = 0;
                    }
                }
                // Six steady ticks at the sweep target start the four-way volley.
                if (this.steadyCount > 5) {
                    this.setPose(4);
                }
                break;
            }
            default: {
                break;
            }
        }
    }
    
    private boolean isInRange() {
        // posY must be at least half of massY (in hundredths) below cameraY and no lower than 3/5
        // of the screen height. For example, screenHeight 208 gives 208 * 3 / 5 * 100 = 12400
        // below cameraY.
        return super.posY >= Renderer.cameraY() + super.massY * 50 && super.posY <= Renderer.cameraY() + Settings.screenHeight * 3 / 5 * 100;
    }
    
    private void fireAt(final int direction) {
        if (!this.isInRange()) {
            return;
        }
        // The two muzzle points lie 500 units to either side of the firing direction, at direction
        // minus and plus 90 degrees; dividing by 10000 undoes the scale of the cosine and sine
        // results.
        final int firstX = super.posX + 500 * GeometryUtil.cosine(direction - 90) / 10000;
        final int firstY = super.posY + 500 * GeometryUtil.sine(direction - 90) / 10000;
        final int secondX = super.posX + 500 * GeometryUtil.cosine(direction + 90) / 10000;
        final int secondY = super.posY + 500 * GeometryUtil.sine(direction + 90) / 10000;
        // Both particles travel along direction itself, so the twin shots run parallel.
        Unit.addParticle(firstX, firstY, direction, 500, 3, 1);
        Unit.addParticle(secondX, secondY, direction, 500, 3, 1);
    }
    
    static {
        // Eight x,y points of the hit outline, symmetric on both axes.
        hitBox = new int[][] { { -6, -9 }, { -10, -3 }, { -10, 3 }, { -6, 9 }, { 6, 9 }, { 10, 3 }, { 10, -3 }, { 6, -9 } };
        attackFrames = new int[][][] { { { 0, 0, 0, 500, 3, 1, 3, 1, 1 }, { 20, 0, -20 } } };
        bodyFrames = new int[][][] { { { -6, -2, 237, 100, 0 }, { -5, -3, 136, 100, 0 }, { 4, -3, 316, 100, 0 }, { 3, 2, 39, 100, 0 }, { 0, 0, 0, 0, 1 } }, new int[0][], new int[0][], new int[0][] };
        // 16 rows, one per 22.5-degree sector picked in drawFrame, each holding the six numbers
        // passed to drawRegionOffset.
        ringFrames = new int[][] { { 37, 37, 12, 12, 2, -6 }, { 0, 37, 13, 12, 1, -3 }, { 13, 37, 12, 13, 0, -1 }, { 25, 37, 12, 13, -3, 1 }, { 38, 0, 12, 12, -6, 2 }, { 26, 0, 12, 13, -9, 1 }, { 13, 0, 13, 12, -12, 0 }, { 0, 0, 13, 12, -14, -3 }, { 0, 12, 12, 12, -14, -6 }, { 24, 13, 13, 12, -14, -9 }, { 12, 12, 12, 13, -12, -12 }, { 38, 12, 12, 13, -9, -14 }, { 12, 25, 12, 12, -6, -14 }, { 0, 24, 12, 13, -3, -14 }, { 24, 25, 13, 12, -1, -12 }, { 37, 25, 13, 12, 1, -10 } };
    }
}
