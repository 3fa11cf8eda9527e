/*
 * Races through startRace and drive and checks the RaceCanvas fields, the result screen and the
 * score. Setting race.random to a seeded Random once the race is shown makes the rival behave the
 * same on every run, which the braking points and the exact crash position depend on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/**
 * The race's rules, raced through the real MIDlet: gears, overheating, braking, the finish, the wall, the championship.
 */
public class RaceTest extends HeadlessGame {

	@Test
	public void fiveShiftsUpThroughTheGearsOnlyOnceTheRaceRuns() throws Exception {
		press(FIVE);
		startRace(0, 0);
		// A press during the countdown must not change gear.
		press(FIVE); // during the countdown
		assertEquals(0, race.gearPosition);
		while (!race.raceRunning) tick(1);
		tick(10);
		assertTrue(race.speed > 5);
		for (int gear = 1; gear <= 5; gear++) {
			while (race.rpmGaugeAngle <= 100) tick(1);
			int revs = race.rpmGaugeAngle;
			press(FIVE);
			assertTrue(race.rpmGaugeAngle < revs - 50);
			tick(3);
			assertEquals(gear, race.gearPosition);
		}
		// Gear 5 is the top: a sixth press leaves it there.
		press(FIVE);
		tick(3);
		assertEquals(5, race.gearPosition);
	}

	@Test
	public void anEngineLeftInFirstGearOverheatsThenBlowsAndTheCrowdSceneLoses() throws Exception {
		press(FIVE);
		startRace(0, 0);
		while (race.overheatTimer == 0) tick(1);
		assertFalse(race.crowdScene);
		while (!race.crowdScene) tick(1);
		assertEquals(0, race.speed);
		drive(NEVER, false, NEVER);
		assertSame(game, current());
		assertEquals(21, game.screen);
		assertTrue(painted().contains(game.lostImage));
		assertEquals(0, game.score);
	}

	@Test
	public void brakingNearTheFinishAndStoppingPastTheLineWinsTheTopSpeed() throws Exception {
		press(FIVE);
		startRace(0, 0);
		race.random = new Random(1);
		drive(NEVER, true, 5610);
		while (race.brakeWarnTimer == 0) tick(1);
		// After the brake warning, braking past 5850 stops beyond the line: overLimit is set and
		// the score equals topSpeed.
		drive(5850, true, NEVER);
		assertTrue(race.overLimit);
		assertEquals(21, game.screen);
		assertTrue(painted().contains(game.wonImage));
		assertTrue(game.score > 0);
		assertEquals(race.topSpeed, game.score);
		press(FIVE);
		assertEquals(29, game.screen);
	}

	@Test
	public void brakingSlowsTheCarEvenOnceTheEngineHasFlashed() throws Exception {
		press(FIVE);
		startRace(0, 0);
		race.random = new Random(1);
		drive(NEVER, true, 2600);
		assertEquals(4, race.gearPosition);
		// Shifting stopped at gear 4; holding it up to 5800 sets flashTimer.
		drive(NEVER, false, 5800);
		assertTrue(race.flashTimer > 0);
		int speed = race.speed;
		press(FIVE);
		tick(2);
		assertTrue(race.speed < speed);
	}

	@Test
	public void stoppingShortOrTheRivalArrivingFirstLoses() throws Exception {
		press(FIVE);
		startRace(0, 0);
		race.random = new Random(0);
		drive(5600, true, NEVER);
		assertTrue(race.stoppedSlow);
		assertEquals(21, game.screen);
		assertTrue(painted().contains(game.lostImage));

		// FIVE leaves the result for screen 29, and # with score 0 returns to the main menu.
		press(FIVE, POUND);
		startRace(0, 0);
		race.random = new Random(0);
		// Never braking under seed 0, the rival ends ahead and there is no wall crash.
		drive(NEVER, true, NEVER);
		assertTrue(race.rivalX > race.playerX);
		assertFalse(race.wallCrash);
		assertTrue(painted().contains(game.lostImage));
		assertEquals(0, game.score);
	}

	@Test
	public void notBrakingHitsTheWallAndPlaysTheCrashScene() throws Exception {
		press(FIVE);
		startRace(0, 0);
		race.random = new Random(1);
		drive(NEVER, true, NEVER);
		assertTrue(race.wallCrash);
		// The crash leaves playerX at exactly 6124.
		assertEquals(6124, race.playerX);
		assertEquals(21, game.screen);
		assertTrue(painted().contains(game.lostImage));
	}

	@Test
	public void twoWinsInEachOfThreeRoundsMakeTheChampion() throws Exception {
		press(FIVE);
		startRace(0, 1);
		for (int round = 0; round < 3; round++) {
			for (int raceInRound = 0; raceInRound < 3; raceInRound++) {
				assertEquals(round, race.roundIndex);
				assertEquals(raceInRound, race.raceInRound);
				race.random = new Random(1);
				drive(5850, true, NEVER);
				assertEquals(22, game.screen);
				assertTrue(painted().contains(game.wonImage));
				// Every race but the last of round 2 needs FIVE to start the next.
				if (round < 2 || raceInRound < 2) {
					press(FIVE);
					while (current() != race) tick(1);
				}
			}
		}
		assertTrue(painted().contains(game.championImage));
		// For example, a topSpeed of 100 with bestSeconds 2 would give 100 * 3 = 300.
		assertEquals(race.topSpeed * (5 - race.bestSeconds), game.score);
		press(FIVE);
		assertEquals(29, game.screen);
	}

	@Test
	public void aRoundWithoutTwoWinsEndsTheChampionship() throws Exception {
		press(FIVE);
		startRace(0, 1);
		for (int raceInRound = 0; raceInRound < 3; raceInRound++) {
			race.random = new Random(0);
			drive(5600, true, NEVER);
			assertTrue(painted().contains(game.lostImage));
			if (raceInRound < 2) {
				press(FIVE);
				while (current() != race) tick(1);
			}
		}
		assertEquals(0, game.score);
		press(FIVE);
		assertEquals(29, game.screen);
		// Losing round 0 leaves roundIndex at 0 and score 0.
		assertEquals(0, race.roundIndex);
	}
}
