/*
 * Runs 640 ticks of the world for each of the three ships against one unit of every enemy class.
 * Each frame is drawn to an offscreen graphics, so any sheet region outside its image throws and
 * fails the test. Set ticks trigger the charged special, a jump, the big enemies' second phase,
 * their deaths and a particle.
 */
package com.calvora.ui;

import static org.junit.Assert.assertTrue;

import com.calvora.GameInput;
import com.calvora.GameState;
import com.calvora.Phone;
import com.calvora.UltraPhoenix;
import com.calvora.actor.Actor;
import com.calvora.game.sprite.Chopper;
import com.calvora.game.sprite.Dropper;
import com.calvora.game.sprite.Mine;
import com.calvora.game.sprite.Orbiter;
import com.calvora.game.sprite.Tank;
import com.calvora.game.sprite.Turret;
import com.calvora.sprite.Bird;
import com.calvora.sprite.Boss;
import com.calvora.sprite.Cannon;
import com.calvora.sprite.Player2;
import com.calvora.sprite.RaceCar;
import com.calvora.sprite.Spinner;
import com.calvora.sprite.Unit;
import com.calvora.utility.KeyUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Every frame of a game is drawn from the packed sheets without a region outside its image (the
 * phone throws then): each ship charging, firing its special and bombing, every enemy class alive,
 * blinking, breaking up and as a wreck, the big ones through their second phase.
 */
public class WorldDrawTest {

	@Test
	public void everySheetHoldsWhatTheWorldDraws() throws Exception {
		Phone.start();
		assertTrue(Phone.waitFor(() -> GameState.state == 1, 20000));
		// Sets a language index for the texts drawn with each frame.
		KeyUtils.getInstance(UltraPhoenix.instance).languageIndex = 1;
		Graphics g = Image.createImage(Settings.screenWidth, Settings.screenHeight).getGraphics();
		for (int s = 0; s < 3; s++) {
			Renderer.newGame(s);
			// At STAGE_COUNT no stage script runs, so only the units placed here are in the world.
			Renderer.stage = Renderer.STAGE_COUNT;
			Renderer.gameState = 2;
			int y = Renderer.cameraY();
			Unit[] all = {new Cannon(1, 3000, y + 6000, 0), new Cannon(2, 6000, y + 6000, 1), new Cannon(3, 9000, y + 6000, 2),
					new Bird(4, 12000, y + 4000), new Spinner(5, 15000, y + 4000, 1), new Chopper(6, 18000, y + 4000),
					new Dropper(7, 21000, y + 4000, 2), new Mine(8, 24000, y + 4000, 1), new Orbiter(9, 27000, y + 4000, 0),
					new Tank(10, 3000, y + 12000), new Turret(25, 6000, y + 12000), new Boss(26, 15000, y + 8000),
					new Player2(27, 15000, y + 12000), new RaceCar(28, 15000, y + 16000)};
			// Fills slots 0 to 13 of the world's unit array.
			System.arraycopy(all, 0, Renderer.units, 0, all.length);
			Actor ship = Renderer.player();
			for (int t = 0; t < 640; t++) {
				if (t == 50) {
					ship.advanceLevel();
					ship.advanceLevel();
					ship.advanceLevel();
				}
				// Fire is held for 70 ticks, from 50 to 119, right after the three level-ups, so
				// the ship charges and then releases its special.
				GameInput.fireHeld = t >= 50 && t < 120;
				if (t == 200) ship.startJump();
				if (t == 300) {
					// Indices 11 to 13 are Boss, Player2 and RaceCar; a third of full health takes
					// them into their second phase.
					for (int i = 11; i < all.length; i++) all[i].health = all[i].maxHealth / 3;
				}
				if (t == 420) {
					for (int i = 0; i < all.length; i++) all[i].health = 0;
				}
				if (t == 600) Renderer.spawnParticle(ship.posX, ship.posY, 0, 0, 1, 1, 0, 0);
				Renderer.update();
				UltraPhoenix.gameHandler.onDraw(g);
			}
		}
	}
}
