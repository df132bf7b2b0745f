/*
 * Tests the world by calling Renderer.update directly, tick by tick, after a fresh newGame. Real
 * enemies are placed in the unit slots, and the checks cover ship and enemy states, lives, level
 * and score. The world's fields are static, so each test starts its own game and resets stageOver
 * where it asserts on it.
 */
package com.calvora.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvora.GameEvents;
import com.calvora.GameInput;
import com.calvora.UltraPhoenix;
import com.calvora.actor.Actor;
import com.calvora.game.sprite.Mine;
import com.calvora.game.sprite.Orbiter;
import com.calvora.sprite.Boss;
import com.calvora.sprite.Unit;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The world's rules, driven tick by tick through the real ship and enemy classes. */
public class WorldTest {

	/** A new game with the given ship in a quiet world (no stage script), the ship in play and no longer blinking. */
	private static Actor playing(int shipType) {
		// At STAGE_COUNT no stage script spawns enemies; gameState 2 lets updates run the ship
		// until it is in play (state 1), then 51 more ticks pass its blinking.
		Renderer.newGame(shipType);
		Renderer.stage = Renderer.STAGE_COUNT;
		Renderer.gameState = 2;
		while (Renderer.player().state != 1) Renderer.update();
		for (int i = 0; i <= 50; i++) Renderer.update();
		return Renderer.player();
	}

	@Test
	public void aShotDestroysAnEnemyForItsScore() {
		Actor ship = playing(0);
		Unit enemy = new Orbiter(9, ship.posX, Renderer.cameraY() + 8000, 0);
		Renderer.units[0] = enemy;
		// The enemy sits 8000 above the camera at the ship's x; the shots get up to 40 ticks to
		// bring it to state 3.
		for (int i = 0; i < 40 && enemy.state < 3; i++) Renderer.update();
		Renderer.update();
		assertEquals(3, enemy.state);
		assertEquals(enemy.scoreValue, GameEvents.score);
	}

	/** Ship 2's special: a side shot whose path passes 2 px beside a target's outline hits it with its width. */
	@Test
	public void aSideShotHitsWithItsWholeWidth() {
		Actor ship = playing(2);
		ship.level = 2;
		GameInput.fireHeld = true;
		// Fire is held until power reaches 1000, at most 200 ticks, and its release fires the
		// level 2 special.
		for (int i = 0; i < 200 && ship.getPower() < 1000; i++) Renderer.update();
		GameInput.fireHeld = false;
		Unit enemy = new Mine(8, ship.posX + 900 + 1200, ship.posY - 8000, 1);
		Renderer.units[0] = enemy;
		for (int i = 0; i < 10; i++) Renderer.update();
		assertTrue(enemy.health < enemy.maxHealth);
	}

	@Test
	public void rammingAnEnemyDestroysBoth() {
		Actor ship = playing(0);
		// Placed on the ship, a single tick collides both: the ship goes to state 4 and the enemy
		// to state 3.
		Unit enemy = new Mine(8, ship.posX, ship.posY, 1);
		Renderer.units[0] = enemy;
		Renderer.update();
		assertEquals(4, ship.state);
		assertEquals(3, enemy.state);
	}

	@Test
	public void aBulletCostsALife() {
		Actor ship = playing(0);
		int lives = ship.lives;
		// A particle with zero speed at the ship's position hits it on the next tick.
		Renderer.spawnParticle(ship.posX, ship.posY, 0, 0, 0, 0, 0, 0);
		Renderer.update();
		assertEquals(4, ship.state);
		for (int i = 0; i < 200 && ship.state != 1; i++) Renderer.update();
		assertEquals(lives - 1, ship.lives);
	}

	@Test
	public void withNoLivesLeftTheGameEnds() {
		Actor ship = playing(0);
		ship.lives = 0;
		// stageOver is static and may have been left true by an earlier test.
		UltraPhoenix.stageOver = false;
		Renderer.spawnParticle(ship.posX, ship.posY, 0, 0, 0, 0, 0, 0);
		for (int i = 0; i < 40 && !UltraPhoenix.stageOver; i++) Renderer.update();
		assertEquals(6, ship.state);
		assertTrue(UltraPhoenix.stageOver);
	}

	@Test
	public void anItemRaisesTheLevel() {
		Actor ship = playing(0);
		Renderer.spawnItem(ship.posX, ship.posY, 1, 0, 0);
		Renderer.update();
		assertEquals(2, ship.level);
		assertEquals(2000, GameEvents.score);
	}

	@Test
	public void theLastBigEnemysEndWinsTheGame() {
		// Stage STAGE_COUNT - 1 is the last; a boss at zero health must end it, move the stage on
		// to STAGE_COUNT and clear its slot.
		Renderer.newGame(1);
		Renderer.stage = Renderer.STAGE_COUNT - 1;
		UltraPhoenix.stageOver = false;
		Unit boss = new Boss(26, 15000, Renderer.cameraY() + 6000);
		Renderer.units[0] = boss;
		boss.health = 0;
		for (int i = 0; i < 200 && !UltraPhoenix.stageOver; i++) Renderer.update();
		assertTrue(UltraPhoenix.stageOver);
		assertEquals(Renderer.STAGE_COUNT, Renderer.stage);
		assertEquals(null, Renderer.units[0]);
	}

	/** Each stage spawns its rows in play, every enemy class appears, and each ends with a big one. */
	@Test
	public void theStagesSpawnEveryEnemyClass() {
		Set<String> seen = new HashSet<String>();
		for (int stage = 0; stage < Renderer.STAGE_COUNT; stage++) {
			Renderer.newGame(2);
			Renderer.stage = stage;
			Renderer.gameState = 2;
			Unit last = null;
			for (int i = 0; i < 1000 && Renderer.stage == stage; i++) {
				Renderer.update();
				for (int j = 0; j < Renderer.units.length; j++) {
					Unit u = Renderer.units[j];
					// seen keeps two keys per unit: class plus instanceId marks a unit seen for
					// the first time, so last ends as the newest spawn, and the bare class name
					// records every class met.
					if (u != null && seen.add(u.getClass().getSimpleName() + u.instanceId)) last = u;
					if (u != null) seen.add(u.getClass().getSimpleName());
				}
			}
			// Kinds 26 to 28 are the kinds Boss, Player2 and RaceCar are built with in
			// WorldDrawTest.
			assertTrue(last.kind >= 26 && last.kind <= 28);
		}
		for (String name : new String[] {"Bird", "Boss", "Cannon", "Player2", "RaceCar", "Spinner", "Chopper", "Dropper",
				"Mine", "Orbiter", "Tank", "Turret"}) {
			assertTrue(name, seen.contains(name));
		}
	}
}
