/*
 * Runs an actor that fires homing projectiles and, during a jump sequence, sweeps a tiled band up
 * the screen that drains health from units inside it while timed blast rings flash. Projectiles
 * live in a fixed pool of 36 slots in units, each moving from idle (1) to flying (2) to exploding
 * (3) and back to idle. spawnUnit claims a slot, updateEffects steers, moves and retires
 * projectiles, drawFrame paints them, and spawnBullet tests them against a unit's hit box.
 * onJumpStep advances jumpTime on every other frame, lifting topY one 32-pixel tile per step and
 * starting blasts, which drawEffects draws along with the band. initState must run before any
 * spawning, because new arrays hold state 0 and spawnUnit only claims slots in state 1.
 */
package com.calvora.actor;

import com.calvora.ui.Renderer;
import com.calvora.ui.Settings;
import com.calvora.sprite.Unit;
import com.calvora.utility.GeometryUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TowerDefenseScreen extends Actor {

 /**
  * Passed with enemyPaths and enemyLanes to the Actor constructor; each row holds 13 values.
  */
 private static final int[][] enemyStats = {
     { 0, -1652, 3, 8, 0, -1202, 5, 2038464384, 60, 3, 17, 1, 0 },
     { 506, -865, 3, 8, 0, -1202, 5, 2038464384, 60, 3, 17, 1, 0 },
     { -404, -865, 3, 8, 0, -1202, 5, 2038464384, 60, 3, 17, 1, 0 },
     { 1000, -1270, 3, 6, 11, -888, 5, 1367375744, 50, 3, 14, 1, 1 },
     { -910, -1270, 3, 6, -11, -888, 5, 1367375744, 50, 3, 14, 1, 1 }
 };
 private static final int[][] enemyLanes = {
     { 0 },
     { 1, 2 },
     { 0, 1, 2 },
     { 0, 1, 2, 3, 4 },
     { 0, 1, 2, 3, 4 }
 };
 private static final int[][][] enemyPaths = {
     {
         { 0, -8 }, { 1, 2 }, { -1, -2 }, { 1, -6 }, { -1, 2 }, { 1, -2 }, { -1, -6 }, { 0, 0 }, { 0, -4 }
     },
     {
         { 0, -6 }, { 1, 2 }, { -1, -3 }, { 1, -3 }, { -1, 2 }, { 0, -1 }
     }
 };
 private static final int[][] bossStats = {
     { 0, -1652, 3, 8, 0, -1202, 5, 2038464384, 120, 3, 17, 1, 0 },
     { 0, -1652, 3, 8, 0, -1202, 5, 2038464384, 180, 3, 17, 1, 1 },
     { 0, -1270, 3, 6, 11, -888, 5, 1367375744, 100, 3, 14, 1, 2 }
 };
 private static final int[][] bossLanes = {
     { 0 },
     { 0 },
     { 1 },
     { 1, 2 },
     { 1, 2 }
 };
 private static final int[][][] pathPoints = {
     {
         { -6, -8 }, { -6, 8 }, { 6, 8 }, { 6, -8 }, { -3, -2 }, { 3, 2 }
     },
     {
         { 0, -12 }, { -6, 12 }, { -6, -3 }, { 6, -3 }, { 6, 12 }, { -3, 2 }, { 2, 7 }
     },
     {
         { -12, -7 }, { -12, 7 }, { -12, 0 }, { 12, -7 }, { 12, 7 }, { -8, -3 }, { -1, 4 }, { 6, -3 }
     }
 };
 /**
  * Tiles above the band: -1 leaves a cell empty, and any other value v picks sheet cell column v %
  * 3 and row v / 3.
  */
 private static final int[][] gridLayout = {
     { -1, -1, -1, 0, 2, -1, -1, -1 },
     { -1, -1, 0, 1, 1, 2, -1, -1 },
     { -1, 0, 1, 1, 1, 1, 2, -1 },
     { 0, 1, 1, 1, 1, 1, 1, 2 }
 };
 /**
  * Sheet cell index for each of the 25 band rows below gridLayout; every row repeats its one cell
  * across 8 columns.
  */
 private static final int[] waveSteps = {
     3, 4, 5, 6, 7, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 7, 6, 5, 4, 3
 };
 /**
  * Rings drawn for blast frames 0 to 5, each as {0 fill or 1 outline, red, green, blue, diameter}.
  * Diameters scale from a 176-pixel-wide base, so on a 240-pixel screen 12 becomes 2880 / 176 =
  * 16.
  */
 private static final int[][][] blastRings = {
     {
         { 0, 249, 255, 251, (12 * Settings.screenWidth) / 176 }, { 1, 255, 210, 0, (14 * Settings.screenWidth) / 176 }
     },
     {
         { 0, 249, 255, 251, (18 * Settings.screenWidth) / 176 }, { 1, 255, 241, 173, (20 * Settings.screenWidth) / 176 }, { 1, 255, 210, 0, (22 * Settings.screenWidth) / 176 }
     },
     {
         { 0, 249, 255, 251, (24 * Settings.screenWidth) / 176 }, { 1, 255, 241, 173, (26 * Settings.screenWidth) / 176 }, { 1, 255, 210, 0, (28 * Settings.screenWidth) / 176 }
     },
     {
         { 1, 255, 241, 173, (26 * Settings.screenWidth) / 176 }, { 1, 255, 210, 0, (28 * Settings.screenWidth) / 176 }, { 1, 255, 210, 0, (30 * Settings.screenWidth) / 176 }, { 1, 255, 210, 0, (32 * Settings.screenWidth) / 176 }
     },
     {
         { 1, 255, 210, 0, (32 * Settings.screenWidth) / 176 }, { 1, 255, 168, 0, (34 * Settings.screenWidth) / 176 }, { 1, 255, 168, 0, (36 * Settings.screenWidth) / 176 }, { 1, 255, 168, 0, (38 * Settings.screenWidth) / 176 }
     },
     {
         { 1, 255, 136, 0, (40 * Settings.screenWidth) / 176 }, { 1, 255, 136, 0, (42 * Settings.screenWidth) / 176 }, { 1, 255, 136, 0, (44 * Settings.screenWidth) / 176 }
     }
 };
 /**
  * Value of jumpTime at which the blast with the same index starts at frame 0.
  */
 private static final int[] blastStarts = {
     14, 16, 17, 18, 20, 22, 24, 26, 26, 28
 };
 /**
  * Regions {x, y, width, height} in iconSheet for explosion frames 0 to 4.
  */
 private static final int[][] sourceRects = {
     { 0, 0, 11, 11 }, { 11, 0, 13, 13 }, { 24, 0, 15, 15 }, { 39, 0, 15, 15 }, { 54, 0, 17, 17 }
 };
 /**
  * Launch heading in degrees for each pool slot; the pattern repeats every 6 slots, so slot 6i + k
  * always uses the same angle for a given k.
  */
 private static final int[] spawnAngles = {
     -30, 210, 0, 180, -60, 240, -30, 210, 0, 180, -60, 240,
     -30, 210, 0, 180, -60, 240, -30, 210, 0, 180, -60, 240,
     -30, 210, 0, 180, -60, 240, -30, 210, 0, 180, -60, 240
 };
 /**
  * Rows are picked by level - 2; column 8 is passed to hitEnemy and column 11 scales the push when
  * exploded is false.
  */
 private static final int[][] shotStats = {
     { 0, 0, 40, 24, 0, -1319, 1, 1602256768, 850, 31, 15, 5000, 0 },
     { 0, 0, 40, 24, 0, -1319, 1, 1602256768, 1000, 31, 15, 5000, 0 },
     { 0, 0, 40, 24, 0, -1319, 1, 1602256768, 1000, 31, 15, 5000, 0 }
 };
 /**
  * Same layout as shotStats, used instead when exploded is true.
  */
 private static final int[][] cannonStats = {
     { 0, 0, 40, 24, 0, -1319, 1, 1602256768, 800, 31, 15, 5000, 0 },
     { 0, 0, 40, 24, 0, -1319, 1, 1602256768, 1100, 31, 15, 5000, 0 },
     { 0, 0, 40, 24, 0, -1319, 1, 1602256768, 1730, 31, 15, 5000, 0 }
 };
 /**
  * Row 0 colours the projectile head; rows 1 to 5 colour the five trail points in order.
  */
 private static final int[][] palette = {
     { 255, 255, 255 }, { 255, 255, 181 }, { 255, 248, 70 }, { 255, 180, 0 }, { 255, 150, 0 }, { 224, 121, 0 }
 };
 /**
  * Probe points in pixels around a projectile: up, down, left, right and centre.
  */
 private static final int[][] offsets = {
     { 0, -5 }, { 0, 5 }, { -5, 0 }, { 5, 0 }, { 0, 0 }
 };
 /**
  * Next pool slot tried by the periodic spawn in updateEffects; wraps around after the last slot.
  */
 private int spawnIndex = 0;
 /**
  * Top edge of the band in screen pixels; it starts one tile below the bottom of the screen.
  */
 private int topY = Settings.screenHeight + 32;
 /**
  * Each blast is {x, y, frame}, scaled from a 176 x 220 layout, with frame -1 meaning inactive.
  */
 private int[][] blasts = {
     { (125 * Settings.screenWidth) / 176, (123 * Settings.screenHeight) / 220, -1 }, { (74 * Settings.screenWidth) / 176, (116 * Settings.screenHeight) / 220, -1 }, { (46 * Settings.screenWidth) / 176, (140 * Settings.screenHeight) / 220, -1 }, { (113 * Settings.screenWidth) / 176, (94 * Settings.screenHeight) / 220, -1 }, { (92 * Settings.screenWidth) / 176, (147 * Settings.screenHeight) / 220, -1 }, { (126 * Settings.screenWidth) / 176, (150 * Settings.screenHeight) / 220, -1 }, { (35 * Settings.screenWidth) / 176, (96 * Settings.screenHeight) / 220, -1 }, { (53 * Settings.screenWidth) / 176, (66 * Settings.screenHeight) / 220, -1 }, { (112 * Settings.screenWidth) / 176, (94 * Settings.screenHeight) / 220, -1 }, { (45 * Settings.screenWidth) / 176, (141 * Settings.screenHeight) / 220, -1 }, { (113 * Settings.screenWidth) / 176, (94 * Settings.screenHeight) / 220, -1 }
 };
 // per projectile: x, y, angle, turn rate, speed, target id, level, state (1 idle, 2 flying, 3 exploding), explosion frame
 private int[][] units = new int[spawnAngles.length][9];
 /**
  * Five trail points per slot in hundredths of a pixel, one for each trail colour in palette.
  */
 private int[][] trailX = new int[spawnAngles.length][palette.length - 1];
 private int[][] trailY = new int[spawnAngles.length][palette.length - 1];

 /**
  * Tests every flying projectile against the box given by hitTop, hitBottom, hitLeft and hitRight,
  * in the same hundredths-of-a-pixel units as the projectile positions. A hit switches the
  * projectile to exploding and pushes the unit along the projectile's heading.
  */
 public void spawnBullet(Unit unit, int hitTop, int hitBottom, int hitLeft, int hitRight) {
  // Only flying projectiles are tested; idle and exploding slots are skipped.
  for (int i = 0; i < this.units.length; i++) {
   if (this.units[i][7] == 2) {
    int x = this.units[i][0];
    int y = this.units[i][1];
    // Cheap rejection first: the box must overlap the square reaching 5 pixels (500 hundredths)
    // out from the projectile centre on each side.
    if (y + this.offsets[0][1] * 100 <= hitBottom && x + this.offsets[2][0] * 100 <= hitRight && x + this.offsets[3][0] * 100 >= hitLeft && y + this.offsets[1][1] * 100 >= hitTop) {
     // Probes all five offset points, so a glancing contact at an edge still counts.
     for (int j = 0; j < this.offsets.length; j++) {
      if (this.exploded) {
       // Level 2 maps to row 0, so the value passed to hitEnemy grows with level.
       if (hitEnemy(x + this.offsets[j][0] * 100, y + this.offsets[j][1] * 100, unit, this.cannonStats[this.units[i][6] - 2][8])) {
        this.units[i][7] = 3;
        this.units[i][8] = 0;
        // The push is the projectile's velocity scaled by column 11; a projectile heading at 0
        // degrees with speed 690 pushes along x by 5000 times 690 times the cosine value over
        // 10000.
        unit.applyPush(this.cannonStats[this.units[i][6] - 2][11] * ((this.units[i][4] * GeometryUtil.cosine(this.units[i][2])) / 10000), this.cannonStats[this.units[i][6] - 2][11] * ((this.units[i][4] * GeometryUtil.sine(this.units[i][2])) / 10000));
        // Once the unit's health value reaches zero or below, the remaining projectiles are not
        // tested.
        if (unit.health <= 0) {
         return;
        }
        // Leaves the probe loop after the first hit, so one projectile strikes at most once per
        // call.
        break;
       }
      } else if (hitEnemy(x + this.offsets[j][0] * 100, y + this.offsets[j][1] * 100, unit, this.shotStats[this.units[i][6] - 2][8])) {
       this.units[i][7] = 3;
       this.units[i][8] = 0;
       unit.applyPush(this.shotStats[this.units[i][6] - 2][11] * ((this.units[i][4] * GeometryUtil.cosine(this.units[i][2])) / 10000), this.shotStats[this.units[i][6] - 2][11] * ((this.units[i][4] * GeometryUtil.sine(this.units[i][2])) / 10000));
       if (unit.health <= 0) {
        return;
       }
       break;
      }
     }
    }
   }
  }
 }

 /**
  * Draws the band, the active blast rings and the shadow, all placed from topY in screen pixels
  * and converted to camera-relative hundredths.
  */
 public void drawEffects(Graphics g) {
  // Nothing in the band can be drawn without the sprite sheet, so the whole method is skipped.
  if (Renderer.spriteSheet == null) {
   return;
  }
  for (int y = 0; y < this.gridLayout.length; y++) {
   for (int x = 0; x < this.gridLayout[y].length; x++) {
    if (this.gridLayout[y][x] != -1) {
     // The 8 columns span 256 pixels centred on the screen; column 0 starts 128 pixels left of the
     // middle.
     int drawX = -128 + x * 32 + Settings.screenWidth / 2;
     int drawY = y * 32 + this.topY;
     if (drawX < Settings.screenWidth && drawX + 32 > 0 && drawY < Settings.screenHeight && drawY + 32 > 0) {
      // The vertical offset jumpTime % 2 - 1 alternates between -1 and 0 pixels for non-negative
      // jumpTime, which shakes the band.
      Renderer.drawCell(g, Renderer.spriteSheet, Renderer.cameraX() + drawX * 100, Renderer.cameraY() + (drawY + (this.jumpTime % 2 - 1)) * 100, 20, this.gridLayout[y][x] % 3, this.gridLayout[y][x] / 3, 32, 32);
     }
    }
   }
  }
  for (int y = 0; y < this.waveSteps.length; y++) {
   for (int x = 0; x < 8; x++) {
    int drawX = -128 + x * 32 + Settings.screenWidth / 2;
    // The waveSteps rows start 4 tiles down, directly under the 4 gridLayout rows.
    int drawY = (y + 4) * 32 + this.topY;
    if (drawX < Settings.screenWidth && drawX + 32 > 0 && drawY < Settings.screenHeight && drawY + 32 > 0) {
     Renderer.drawCell(g, Renderer.spriteSheet, Renderer.cameraX() + drawX * 100, Renderer.cameraY() + (drawY + (this.jumpTime % 2 - 1)) * 100, 20, this.waveSteps[y] % 3, this.waveSteps[y] / 3, 32, 32);
    }
   }
  }
  for (int i = 0; i < this.blasts.length; i++) {
   // Frame 6 is still counted by onJumpStep but draws nothing, and -1 means inactive. Only frames
   // 0 to 5 have rows in blastRings.
   if (this.blasts[i][2] < 0 || this.blasts[i][2] > 5) {
    continue;
   }
   // Every ring for the blast's current frame is drawn at the same centre; type 0 is filled and
   // any other type is outlined.
   for (int j = 0; j < this.blastRings[this.blasts[i][2]].length; j++) {
    g.setColor(this.blastRings[this.blasts[i][2]][j][1], this.blastRings[this.blasts[i][2]][j][2], this.blastRings[this.blasts[i][2]][j][3]);
    if (this.blastRings[this.blasts[i][2]][j][0] == 0) {
     Renderer.fillArc(g, Renderer.cameraX() + this.blasts[i][0] * 100, Renderer.cameraY() + this.blasts[i][1] * 100, this.blastRings[this.blasts[i][2]][j][4], this.blastRings[this.blasts[i][2]][j][4], 0, 360);
    } else {
     Renderer.drawArc(g, Renderer.cameraX() + this.blasts[i][0] * 100, Renderer.cameraY() + this.blasts[i][1] * 100, this.blastRings[this.blasts[i][2]][j][4], this.blastRings[this.blasts[i][2]][j][4], 0, 360);
    }
   }
  }
  // The shadow is drawn only while a 35-pixel margin around topY overlaps the screen.
  if (this.topY - 35 < Settings.screenHeight && this.topY + 35 > 0) Renderer.drawImage(g, Renderer.shadowImage, Renderer.cameraX() + (Settings.screenWidth / 2) * 100, Renderer.cameraY() + (this.topY + 18) * 100, 3);
 }

 /**
  * Paints flying projectiles as a head circle with a fading trail, and exploding ones as the
  * current explosion sprite.
  */
 public void drawFrame(Graphics g) {
  for (int i = 0; i < this.units.length; i++) {
   if (this.units[i][7] == 2) {
    if (Renderer.isInView(this.units[i][0], this.units[i][1], 30, 30)) {
     g.setColor(this.palette[0][0], this.palette[0][1], this.palette[0][2]);
     // Head diameter is 5 + level, so a level 3 projectile has an 8-wide head.
     Renderer.fillArc(g, this.units[i][0], this.units[i][1], 5 + this.units[i][6], 5 + this.units[i][6], 0, 360);
     for (int j = 0; j < this.trailX[i].length; j++) {
      g.setColor(this.palette[j + 1][0], this.palette[j + 1][1], this.palette[j + 1][2]);
      // Trail point j shrinks by j from 4 + level, so at level 3 the sizes run 7, 6, 5, 4, 3.
      Renderer.fillArc(g, this.trailX[i][j], this.trailY[i][j], 4 + this.units[i][6] - j, 4 + this.units[i][6] - j, 0, 360);
     }

    }
   }
   if (this.units[i][7] == 3 && Renderer.isInView(this.units[i][0], this.units[i][1], 18, 18)) {
    // updateEffects retires a projectile as soon as its frame reaches 5, so the frame here stays
    // within sourceRects.
    Renderer.drawRegion(g, Renderer.iconSheet, this.units[i][0], this.units[i][1], this.sourceRects[this.units[i][8]][0], this.sourceRects[this.units[i][8]][1], this.sourceRects[this.units[i][8]][2], this.sourceRects[this.units[i][8]][3]);
   }
  }
 }

 /**
  * On levels 2 to 4, fires a volley every 45 frames, one projectile per launch angle used.
  */
 public void onAnimationEnd() {
  switch (this.level) {
   case 2:
   case 3:
   case 4:
    if (Renderer.frameCount() % 45 == 0) {
     int i = 0;
     // Scans slots k, 6 + k, 12 + k and so on and stops at the first one spawnUnit could claim; if
     // all six are busy, that angle fires nothing.
     while (i < this.spawnAngles.length / 6) {
      if (!spawnUnit(6 * i + 0)) {
        i++;
        continue;
       }
      break;
     }
     i = 0;
     while (i < this.spawnAngles.length / 6) {
      if (!spawnUnit(6 * i + 1)) {
        i++;
        continue;
       }
      break;
     }
     // only level 4 also fires from lanes 2 and 3
     if (this.level >= 4) {
      i = 0;
      while (i < this.spawnAngles.length / 6) {
       if (!spawnUnit(6 * i + 2)) {
         i++;
        } else {
         break;
        }
      }
     }
     if (this.level >= 4) {
      i = 0;
      while (i < this.spawnAngles.length / 6) {
       if (!spawnUnit(6 * i + 3)) {
         i++;
        } else {
         break;
        }
      }
     }
    }
    break;
  }
 }

 /**
  * Applies band damage, then, on even frames, advances jumpTime, the band position and the blast
  * frames.
  */
 public void onJumpStep() {
  // A jumpTime of 0 puts the band back below the screen before it starts rising.
  if (this.jumpTime == 0) this.topY = Settings.screenHeight + 32;
  // Units inside the band's vertical span lose 150 health every call, not just on even ticks.
  for (int i = 0; i < Renderer.units.length; i++) {
   if (Renderer.units[i] != null && Renderer.units[i].isActive() && Renderer.isInView(Renderer.units[i].posX, Renderer.units[i].posY, Renderer.units[i].massY, Renderer.units[i].massX))
    if (Renderer.units[i].posY > Renderer.cameraY() + this.topY * 100) if (Renderer.units[i].posY < Renderer.cameraY() + (this.topY + this.waveSteps.length * 32) * 100) {
     Renderer.units[i].health -= 150;
    }
  }
  // Everything below advances only on even frames, at half the frame rate.
  if (Renderer.frameCount() % 2 == 0) {
   this.jumpTime++;
   for (int i = 0; i < this.blasts.length; i++) {
    if (this.blasts[i][2] > -1) {
     // Each active blast advances one frame per step.
     this.blasts[i][2]++;
     // Blast flashes run frames 0 through 6, then return to -1.
     if (this.blasts[i][2] > 6) this.blasts[i][2] = -1;
    }
   }
   // After step 39, jumpTime becomes -1, which also allows the periodic spawn in updateEffects.
   if (this.jumpTime > 39) this.jumpTime = -1;

   // At step n the band sits n tiles above its start; at step 1 topY equals the screen height, and
   // at step 39 it is 38 tiles higher still.
   if (this.jumpTime > 0) this.topY -= 32;
   // Only blasts 0 to 9 are started here, one at each jumpTime listed in blastStarts.
   for (int i = 0; i < this.blastStarts.length; i++)
    if (this.jumpTime == this.blastStarts[i]) this.blasts[i][2] = 0;
  }
 }

 /**
  * Supplies the terrain sheet as this actor's image.
  */
 protected Image getImage() {
  return Renderer.terrainSheet;
 }

 protected void drawBody(Graphics g, int posX, int posY, int kind) {
  Renderer.drawImage(g, Renderer.bodyImages[kind], posX, posY, 3);
 }

 /**
  * Kind 0 draws a 9 x 10 icon 500 hundredths above the position and kind 1 a 7 x 14 icon 700
  * above; other kinds draw nothing.
  */
 protected void drawPart(Graphics g, int posX, int posY, int kind) {
  if (kind == 0) {
   Renderer.drawRegion(g, Renderer.iconSheet, posX, posY - 500, 84, 0, 9, 10);

  }
  if (kind == 1) Renderer.drawRegion(g, Renderer.iconSheet, posX, posY - 700, 77, 0, 7, 14);
 }

 /**
  * Marks every slot idle; without this the slots stay at state 0 and spawnUnit never claims them.
  */
 protected void initState() {
  for (int i = 0; i < this.units.length; i++) {
   this.units[i][7] = 1;
  }
 }

 /**
  * Steps every projectile once, then runs the periodic spawn when exploded is set.
  */
 protected void updateEffects() {
  for (int i = 0; i < this.units.length; i++) {
   if (this.units[i][7] == 2) {
    Unit targetUnit = Renderer.unitById(this.units[i][5]);
    // A retarget is tried only while speed % 15 is 0. Speed starts at 690 and grows by 15, so it
    // stays a multiple of 15; the ++ makes it 691, and after that the remainder is always 1, so a
    // lost target is replaced at most once.
    if (targetUnit == null && this.units[i][4] % 15 < 1) {
     targetUnit = Renderer.unitForSlot(i);
     this.units[i][4]++;
     if (targetUnit != null) this.units[i][5] = targetUnit.instanceId;

    }
    if (targetUnit != null) {
     int targetAngle = GeometryUtil.bearing(this.units[i][0], this.units[i][1], targetUnit.posX, targetUnit.posY);
     // delta is how far the heading lies past the target bearing; with heading 30, bearing 10 and
     // turn rate 4, delta is 20 and the heading becomes 26, while heading 10 toward 30 gives delta
     // 340 and becomes 14.
     int delta = (this.units[i][2] + 360 - targetAngle) % 360;
     if (delta >= this.units[i][3])
      if (delta < 180) {
       this.units[i][2] = (this.units[i][2] + 360 - this.units[i][3]) % 360;
      } else {
       this.units[i][2] = (this.units[i][2] + this.units[i][3]) % 360;
      }

    }
    // Without a retarget, 690 plus 15 per step ends at exactly 1200; after a retarget, 691 ends at
    // 1201.
    if (this.units[i][4] < 1200) this.units[i][4] += 15;
    // Turn rate grows from 4 toward 90, every 2, 3 or 4 frames depending on screen height, so
    // homing tightens faster on smaller screens.
    if (Settings.screenHeight <= 128) {
     if (this.units[i][3] < 90 && Renderer.frameCount() % 2 == 0) {
      this.units[i][3]++;
     }
    } else if (Settings.screenHeight <= 160) {
     if (this.units[i][3] < 90 && Renderer.frameCount() % 3 == 0) {
      this.units[i][3]++;
     }
    } else if (this.units[i][3] < 90 && Renderer.frameCount() % 4 == 0) {
     this.units[i][3]++;

    }

    int prevX = this.units[i][0];
    int prevY = this.units[i][1];

    this.units[i][0] += this.units[i][4] * GeometryUtil.cosine(this.units[i][2]) / 10000;
    // The extra -100 lifts every projectile by one pixel per update on top of its velocity.
    this.units[i][1] += this.units[i][4] * GeometryUtil.sine(this.units[i][2]) / 10000 - 100;

    // Slots 4 and 3 take the old values of slots 2 and 1, so the older trail points move two
    // places per update; each point also rises 100 along with the head.
    this.trailX[i][4] = this.trailX[i][2];
    this.trailY[i][4] = this.trailY[i][2] - 100;

    this.trailX[i][3] = this.trailX[i][1];
    this.trailY[i][3] = this.trailY[i][1] - 100;

    this.trailX[i][2] = this.trailX[i][0];
    this.trailY[i][2] = this.trailY[i][0] - 100;

    this.trailX[i][1] = prevX;
    this.trailY[i][1] = prevY - 100;

    // The newest trail point is the midpoint between the new head and its previous position.
    this.trailX[i][0] = (this.units[i][0] + this.trailX[i][1]) / 2;
    this.trailY[i][0] = (this.units[i][1] + this.trailY[i][1]) / 2;
    // A projectile is retired once it is more than 100 pixels above the camera, 130 pixels below
    // the screen, or 100 pixels outside the scaled width.
    if (this.units[i][1] + 10000 < Renderer.cameraY() || this.units[i][1] - 13000 > Renderer.cameraY() + Settings.screenHeight * 100 || this.units[i][0] - 10000 > Settings.scaledWidth * 100 || this.units[i][0] + 10000 < 0) this.units[i][7] = 1;

   }
   if (this.units[i][7] == 3) {
    this.units[i][8]++;


    // Frames 0 to 4 are shown; reaching 5 returns the slot to idle.
    if (this.units[i][8] >= this.sourceRects.length) this.units[i][7] = 1;

   }
  }
  if (this.exploded && this.level >= 2) {
   // No periodic spawning while a jump is running or while gameState is not 2.
   if (this.jumpTime > -1 || Renderer.gameState != 2) {
    return;
   }
   if (Renderer.frameCount() % 2 == 0) {
    // The index advances even when the slot is busy, so a busy slot is simply skipped until the
    // next cycle.
    spawnUnit(this.spawnIndex);
    this.spawnIndex = (this.spawnIndex + 1) % this.spawnAngles.length;
   }
  } else {

   // Restarts the cycle at slot 0 the next time periodic spawning begins.
   this.spawnIndex = 0;
  }
 }

 /**
  * Starts a projectile in the given slot if it is idle, returning true; returns false and changes
  * nothing if the slot is in use.
  */
 private boolean spawnUnit(int laneIndex) {
  if (this.units[laneIndex][7] == 1) {
   this.units[laneIndex][0] = this.posX;
   // Launches 700 hundredths (7 pixels) below the actor, while the trail starts at the actor's own
   // position.
   this.units[laneIndex][1] = this.posY + 700;
   this.units[laneIndex][2] = this.spawnAngles[laneIndex];
   this.units[laneIndex][3] = 4;
   this.units[laneIndex][4] = 690;
   this.units[laneIndex][6] = this.level;
   this.units[laneIndex][7] = 2;
   Unit targetUnit = Renderer.unitForSlot(laneIndex);
   // If no unit is found for the slot, the slot keeps its previous target id.
   if (targetUnit != null) this.units[laneIndex][5] = targetUnit.instanceId;
   for (int j = 0; j < this.trailX[laneIndex].length; j++) {
    this.trailX[laneIndex][j] = this.posX;
    this.trailY[laneIndex][j] = this.posY;
   }
   return true;
  }
  return false;
 }

 /**
  * Passes the enemy tables to Actor, then restart() sets up the initial state.
  */
 public TowerDefenseScreen() {
  super(0, 21, 22, 420, 17, 25, 0, 10, 10, 10, (int[][]) enemyStats, (int[][][]) enemyPaths, (int[][]) enemyLanes);
  restart();
 }
}
