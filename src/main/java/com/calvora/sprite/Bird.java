/*
 * Enemy unit that waits in pose 1 while power counts down by 5 per tick, then makes two timed
 * passes in pose 2, then switches to pose 3, where power climbs by 5 per tick. onTick picks its
 * work by the pose, tick, power and angle fields shared with Unit. The heading of each pass
 * depends on which half of the scaled screen posX is in at that moment. tryAcquire is called at
 * fixed ticks of each pass and of pose 3, and drawFrame draws from birdImage.
 */
package com.calvora.sprite;

import com.calvora.ui.Renderer;
import com.calvora.ui.Settings;
import com.calvora.utility.GeometryUtil;
import javax.microedition.lcdui.Graphics;

public class Bird extends Unit {
    private static final int pace;
    private static final int[][] hitBoxes;
    private static final int[][][] phases;
    private static final int[][][] frames;
    /**
     * True with angle 0 when the unit started the current pass in the left half; false goes with
     * angle 180.
     */
    private boolean headingRight;
    private int cycles;
    
    public Bird(final int kind, final int posX, final int posY) {
        super(kind, 2, 2000, posX, posY, 90, 200, 68, 34, 50, 66, 45, 6000, Bird.hitBoxes, Bird.phases, Bird.frames, true, true);
        this.cycles = 0;
        // abs keeps the remainder non-negative, so power starts between 300 and 349.
        super.power = 300 + GeometryUtil.abs(Renderer.randomValue) % 50;
        this.setPose(1);
        // Integer scaling for narrow screens, e.g. 340 * 160 / 220 = 247.
        if (Settings.screenWidth < 176) {
            super.power = super.power * 160 / 220;
        }
        // A remainder of 0 (one value in five) gives drop type 2 and returns when earlyExitFlag is
        // 0; every other path ends with drop type 3.
        if (GeometryUtil.abs(Renderer.randomValue) % 5 == 0) {
            super.dropItemType = 2;
            if (GeometryUtil.earlyExitFlag == 0) {
                return;
            }
        }
        super.dropItemType = 3;
    }
    
    @Override
    public void drawFrame(final Graphics graphics) {
        this.drawSprite(graphics, Renderer.birdImage);
    }
    
    @Override
    public void onTick() {
        final int branch = GeometryUtil.earlyExitFlag;
        switch (super.pose) {
            case 1: {
                // Starting from 300..349 and losing 5 per tick, power goes below zero after about
                // 61 to 70 ticks; it is then clamped to 0 before pose 2 begins.
                super.power -= 5;
                if (super.power >= 0) {
                    return;
                }
                super.power = 0;
                this.setPose(2);
                // posX is compared with half the scaled width times 100, e.g. scaledWidth 176
                // gives 8800; a unit right of that heads left at angle 180, otherwise right at
                // angle 0.
                if (super.posX > Settings.scaledWidth / 2 * 100) {
                    super.angle = 180;
                    this.headingRight = false;
                    if (branch == 0) {
                        return;
                    }
                }
                super.angle = 0;
                this.headingRight = true;
                if (branch == 0) {
                    return;
                }
                // falls through into the next phase
            }
            case 2: {
                // With earlyExitFlag 0, power rises by one per tick before tick 65 and falls by
                // one after it, so each pass rises and then falls.
                if (super.tick < 65) {
                    super.power++;
                    if (branch != 0) {
                        super.power--;
                    }
                }
                else {
                    super.power--;
                }
                // The first two tryAcquire indices fire at the start of a pass and the other two
                // at its midpoint, tick 65.
                if (super.tick == 0) {
                    this.tryAcquire(0);
                    this.tryAcquire(1);
                    if (branch == 0) {
                        return;
                    }
                }
                if (super.tick == 65) {
                    this.tryAcquire(2);
                    this.tryAcquire(3);
                    if (branch == 0) {
                        return;
                    }
                }
                if (super.tick != 130) {
                    return;
                }
                // A pass ends at tick 130; cycles counts finished cycles so that the second one
                // sends the unit into pose 3.
                ++this.cycles;
                // The heading is recomputed from the current position, so a unit that ended in the
                // right half starts the next pass heading left.
                if (super.posX > Settings.scaledWidth / 2 * 100) {
                    this.headingRight = false;
                    if (branch != 0) {
                        this.headingRight = true;
                    }
                }
                else {
                    this.headingRight = true;
                }
                if (this.headingRight) {
                    super.angle = 0;
                    if (branch != 0) {
                        super.angle = 180;
                    }
                }
                else {
                    super.angle = 180;
                }
                if (this.cycles > 1) {
                    this.setPose(3);
                    if (branch == 0) {
                        return;
                    }
                }
                // setPose(2) is called again while already in pose 2 to start the second pass.
                this.setPose(2);
                if (branch == 0) {
                    return;
                }
                // falls through into the next phase
            }
            case 3: {
                // Power grows by 5 per tick with no upper limit here; the second pair of
                // tryAcquire calls fires once at tick 30.
                super.power += 5;
                if (super.tick == 30) {
                    this.tryAcquire(2);
                    this.tryAcquire(3);
                }
                break;
            }
            default: {
                break;
            }
        }
    }
    
    static {
        // Six x,y points of the hit outline, mirrored about x 0.
        hitBoxes = new int[][] { { -33, -14 }, { -33, -2 }, { 0, 16 }, { 33, -2 }, { 33, -14 }, { 0, -4 } };
        // 15 on screens 128 or fewer pixels tall, else 10; used as the last row of every phases
        // entry.
        pace = ((Settings.screenHeight <= 128) ? 15 : 10);
        // The four entries differ only in their first two numbers, in mirrored pairs (1600 and
        // -1600, 2200 and -2200).
        phases = new int[][][] { { { 1600, 1300, 0, 500, 0, 0, 3, 2, 1 }, { Bird.pace, -Bird.pace } }, { { -1600, 1300, 0, 500, 0, 0, 3, 2, 1 }, { Bird.pace, -Bird.pace } }, { { 2200, 1000, 0, 500, 0, 0, 3, 2, 1 }, { Bird.pace, -Bird.pace } }, { { -2200, 1000, 0, 500, 0, 0, 3, 2, 1 }, { Bird.pace, -Bird.pace } } };
        frames = new int[][][] { { { -16, -5, 0, 0, 2 } }, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], { { 17, -2, 0, 0, 2 } }, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], { { -11, 3, 0, 0, 2 } }, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], { { 11, -8, 0, 0, 2 } }, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], { { -21, -5, 0, 0, 2 } }, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], { { 8, -1, 0, 0, 2 } }, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], { { -12, -11, 223, 300, 0 }, { -2, -2, 226, 300, 0 }, { 11, -9, 321, 300, 0 }, { -19, -6, 198, 300, 0 }, { 21, -10, 335, 300, 0 } }, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], { { -8, -1, 207, 300, 1 } }, new int[0][], new int[0][], { { 14, -7, 334, 300, 1 }, { -1, -4, 256, 300, 1 } } };
    }
}
