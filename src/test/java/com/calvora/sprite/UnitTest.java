package com.calvora.sprite;

import static org.junit.Assert.assertEquals;

import com.calvora.game.sprite.Mine;
import com.calvora.ui.Renderer;

import org.junit.Test;

/** The enemies' own motion rules, ticked through Unit.update. */
public class UnitTest {

	@Test
	public void aPushOnBothAxesMovesYAsFarAsTheSamePushOnYAlone() {
		Renderer.newGame(0);
		Unit alone = new Mine(8, 10000, 10000, 1);
		Unit both = new Mine(8, 10000, 10000, 1);
		alone.applyPush(0, -9000000);
		both.applyPush(-9000000, -9000000);
		alone.update();
		both.update();
		assertEquals(alone.posY, both.posY);
	}

	/** A spinning turret that turns the other way sweeps its whole 67 degrees past 0. */
	@Test
	public void aMirroredSweepTurnsOnPastZero() {
		Renderer.newGame(0);
		Renderer.randomValue = 2;
		Cannon cannon = new Cannon(3, 10000, 10000, 2);
		cannon.angle = 330;
		for (int i = 0; i < 40; i++) cannon.update();
		assertEquals(39, cannon.angle);
	}
}
