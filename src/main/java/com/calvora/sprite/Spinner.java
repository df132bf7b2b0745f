package com.calvora.sprite;

import com.calvora.ui.Renderer;
import com.calvora.ui.Settings;
import com.calvora.utility.GeometryUtil;
import javax.microedition.lcdui.Graphics;

/**
 * Turret that rotates angle2 toward its target, then depending on mode fires from pose 3 or
 * alternates aim-and-fire in pose 5, and finally drifts off in pose 6 or 7.
 */
public class Spinner extends Unit {
    private static final int[][] frameRects;
    private static final int[][][] rotationFrames;
    private static final int[][][] noFrames;
    private static final int[][][] idleFrames;
    private int mode;
    private int angle2;
    private int turnCount = 0;
    private int stableCount;
    
    public Spinner(final int n, final int n2, final int effectId, final int mode) {
        super(n, 3, 250, n2, effectId, 90, 200, 26, 26, 43, 18, 11, 250, (int[][])null, Spinner.noFrames, Spinner.idleFrames, false, true);
        this.mode = mode;
        if (Settings.screenWidth < 176) {
            // duration is halved on screens narrower than 176, together with the 80 percent power
            // scaling below.
            super.duration /= 2;
        }
        this.angle2 = 90;
        // Power starts in 180..379 and drops by 3 per tick in pose 1 until it reaches 0.
        super.power = 180 + GeometryUtil.abs(Renderer.randomValue) % 200;
        if (Settings.screenWidth < 176) {
            super.power = super.power * 80 / 100;
        }
        this.setPose(1);
    }
    
    @Override
    public int[][] getHitboxes() {
        // angle2 is kept within -55..235 by turnTowardTarget, so (angle2 + 56) / 22 yields 0..13;
        // clamping to 12 keeps it inside the 13-entry frame tables. For example angle2 90 gives
        // 146 / 22 = 6.
        int b = (this.angle2 + 56) / 22;
        if (b < 0) {
            b = 0;
            if (GeometryUtil.earlyExitFlag == 0) {
                return Spinner.rotationFrames[b];
            }
        }
        if (b > 12) {
            b = 12;
        }
        return Spinner.rotationFrames[b];
    }
    
    @Override
    public void drawFrame(final Graphics graphics) {
        // Uses the same index formula as getHitboxes so the drawn frame and the hit shape always
        // match.
        int b = (this.angle2 + 56) / 22;
        if (b < 0) {
            b = 0;
            if (GeometryUtil.earlyExitFlag == 0) {
                Renderer.drawRegion(graphics, Renderer.spinnerImage, this.posX, super.posY, Spinner.frameRects[b][0], Spinner.frameRects[b][1], Spinner.frameRects[b][2], Spinner.frameRects[b][3]);
                Renderer.drawCell(graphics, Renderer.spinnerEffectImage, this.posX, super.posY, 3, Renderer.frameCount() % 3, 0, 32, 32);
                return;
            }
        }
        if (b > 12) {
            b = 12;
        }
        Renderer.drawRegion(graphics, Renderer.spinnerImage, this.posX, super.posY, Spinner.frameRects[b][0], Spinner.frameRects[b][1], Spinner.frameRects[b][2], Spinner.frameRects[b][3]);
        Renderer.drawCell(graphics, Renderer.spinnerEffectImage, this.posX, super.posY, 3, Renderer.frameCount() % 3, 0, 32, 32);
    }
    
    @Override
    public void onTick() {
        final int branch = GeometryUtil.earlyExitFlag;
        // the phases are ordered so that each one can fall through into the next
        switch (super.pose) {
            case 1: {
                super.power -= 3;
                if (super.power < 0) {
                    super.power = 0;
                    this.setPose(2);
                }
                // Aiming begins only after the first 10 ticks of pose 1.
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
                // stableCount counts consecutive ticks on target; it must pass 3 before the unit
                // commits to an attack.
                if (this.turnTowardTarget()) {
                    ++this.stableCount;
                    if (branch != 0) {
                        this.stableCount = 0;
                    }
                }
                else {
                    this.stableCount = 0;
                }
                if (this.stableCount <= 3) {
                    return;
                }
                // Mode 2 takes the aim-and-fire path of pose 5 and mode 1 takes pose 3; any other
                // mode keeps tracking without firing.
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
                if (super.power < 100) {
                    super.power += 5;
                }
                this.turnTowardTarget();
                if (super.tick == 0) {
                    // The shot is only spawned while posX lies within the camera's horizontal
                    // view, both values being in hundredths of a pixel.
                    if (super.posX > Renderer.cameraX() && super.posX < Renderer.cameraX() + Settings.screenWidth * 100) {
                        Unit.addParticle(super.posX, super.posY, this.getCellIndex(), 500, 1, 0);
                    }
                    final int cellIndex = this.getCellIndex();
                    // After a shot the unit's movement angle is set at right angles to the aim.
                    if (cellIndex > 90) {
                        super.angle = cellIndex - 90;
                        if (branch != 0) {
                            super.angle = cellIndex + 90;
                        }
                    }
                    else {
                        super.angle = cellIndex + 90;
                    }
                    // turnCount counts the shots from pose 5; after the first the unit returns to
                    // pose 1 to aim again, and after the second it leaves through pose 6.
                    ++this.turnCount;
                    if (branch == 0) {
                        return;
                    }
                }
                if (super.tick != 50) {
                    return;
                }
                if (this.turnCount == 1) {
                    this.setPose(1);
                    if (branch == 0) {
                        return;
                    }
                }
                if (this.turnCount < 2) {
                    return;
                }
                this.setPose(6);
                if (branch == 0) {
                    return;
                }
            }
            case 3: {
                if (super.tick == 25) {
                    Unit.addParticle(super.posX, super.posY, this.getCellIndex(), 500, 1, 0);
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
                // Once the attack ends, pose 7 or pose 6 is picked with equal odds.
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
                super.power += 3;
                if (super.tick != 0) {
                    return;
                }
                // On leaving, the unit moves off perpendicular to its current aim, and accelerates
                // by 3 per tick.
                if (this.angle2 < 90) {
                    super.angle = this.angle2 + 90;
                    if (branch == 0) {
                        return;
                    }
                }
                super.angle = this.angle2 - 90;
                if (branch == 0) {
                    return;
                }
            }
            case 7: {
                if (super.tick == 0) {
                    // Pose 7 restarts from power 0 along the aim direction; power then goes
                    // negative, which moves the unit backwards along angle2.
                    super.angle = this.angle2;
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
     * Turns angle2 by 2 degrees toward getCellIndex() and returns true once within 3 degrees.
     * Crossing -55 or 235 breaks the attack off into pose 4, which also keeps the frame index in
     * range.
     */
    private boolean turnTowardTarget() {
        final int cellIndex = this.getCellIndex();
        // Adding 360 before % keeps the difference non-negative: angle2 10 with target 350 gives
        // 20, so the unit turns down.
        final int n = (this.angle2 + 360 - cellIndex) % 360;
        if (n < 3) {
            return true;
        }
        if (n < 180) {
            this.angle2 -= 2;
            if (this.angle2 < -55) {
                this.setPose(4);
            }
        }
        else {
            this.angle2 += 2;
            if (this.angle2 > 235) {
                this.setPose(4);
            }
        }
        return false;
    }
    
    static {
        rotationFrames = new int[][][] { { { 9, -9 }, { 1, -8 }, { -7, 7 }, { 8, 0 } }, { { 11, -5 }, { 4, -7 }, { -12, 5 }, { 7, 5 } }, { { 12, 0 }, { 4, -6 }, { -13, 0 }, { 4, 6 } }, { { 12, 5 }, { 3, -5 }, { -11, -5 }, { 1, 6 } }, { { 9, 9 }, { 8, 0 }, { -8, -7 }, { 0, 7 } }, { { 5, 12 }, { 5, -2 }, { -6, -10 }, { -5, 6 } }, { { 0, 13 }, { 6, 3 }, { 0, -12 }, { -6, 3 } }, { { -5, 12 }, { 5, 7 }, { 5, -10 }, { -6, -1 } }, { { -9, 9 }, { 1, 7 }, { 8, -8 }, { -7, -1 } }, { { -12, 5 }, { -1, 7 }, { 11, -6 }, { -6, -5 } }, { { -13, 0 }, { -3, 6 }, { 13, 0 }, { -3, -6 } }, { { -12, -5 }, { -7, 4 }, { 11, 6 }, { 1, -6 } }, { { -9, -9 }, { -7, 1 }, { 8, 8 }, { 0, -9 } } };
        noFrames = new int[0][][];
        frameRects = new int[][] { { 21, 0, 21, 21 }, { 42, 16, 27, 16 }, { 0, 69, 27, 14 }, { 46, 49, 26, 17 }, { 21, 21, 21, 21 }, { 0, 42, 16, 26 }, { 16, 42, 14, 27 }, { 30, 42, 16, 26 }, { 0, 21, 21, 21 }, { 46, 32, 26, 17 }, { 27, 69, 27, 14 }, { 42, 0, 27, 16 }, { 0, 0, 21, 21 } };
        idleFrames = new int[][][] { { { 0, 0, 0, 0, 1 } } };
    }
}
