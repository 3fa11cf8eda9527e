/*
 * Drives the MIDlet's menus by key presses through press and tick, then checks screen numbers,
 * menu, page and car indices, and what painted() records. Each test starts where startMidlet
 * leaves it, past screen 0, so a first FIVE reaches the main menu, screen 2, and menu entries are
 * counted from there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The jobs a player does from the menus, through the real MIDlet.
 */
public class GameFlowTest extends HeadlessGame {

	@Test
	public void splashFillsItsBarThenIntroThenMainMenuWhoseSelectionWraps() throws Exception {
		// Forcing screen 0 and progress 0 replays the splash from its start; a single paint is
		// expected to draw the logo and raise progress from 0 to 5.
		game.screen = 0;
		game.progress = 0;
		assertTrue(painted().contains(game.logoImage));
		assertEquals(5, game.progress);
		while (game.screen == 0) tick(1);
		assertEquals(1, game.screen);
		assertTrue(painted().contains(game.introImage));
		press(FIVE);
		assertEquals(2, game.screen);
		assertEquals(6, game.mainMenu.length);
		// With six entries, UP from index 0 wraps to 5 and DOWN from 5 wraps back to 0.
		press(UP);
		assertEquals(5, game.menuIndex);
		press(DOWN);
		assertEquals(0, game.menuIndex);
		press(56, 56, 50); // 8, 8, 2
		// Index 1 results if 8 steps down and 2 up: 0, 1, 2, then 1.
		assertEquals(1, game.menuIndex);
	}

	@Test
	public void thePhonePausingAndResumingTheMidletCarriesOnTheGame() throws Exception {
		// Calls the lifecycle methods as the phone would; the game canvas must then still be shown
		// and still take keys.
		org.microemu.MIDletAccess phone = org.microemu.MIDletBridge.getMIDletAccess(midlet);
		phone.pauseApp();
		phone.startApp();
		assertSame(game, current());
		press(FIVE);
		assertEquals(2, game.screen);
	}

	@Test
	public void instructionsTurnTwoPagesAndAboutReturnsToTheMenu() throws Exception {
		press(FIVE, DOWN, FIVE);
		assertEquals(11, game.screen);
		// Two DOWN presses leave pageIndex at 1, so the second goes no further; painted() runs
		// that page's paint.
		press(DOWN, DOWN);
		assertEquals(1, game.pageIndex);
		painted();
		press(UP);
		assertEquals(0, game.pageIndex);
		press(FIVE);
		assertEquals(2, game.screen);
		press(DOWN, DOWN, DOWN, FIVE);
		assertEquals(14, game.screen);
		painted();
		press(FIVE);
		assertEquals(2, game.screen);
	}

	@Test
	public void topScoreShowsTheFiveNamesAndScoresOfTheStore() throws Exception {
		// Only the third row is set, so the other rows are expected to draw their initial names
		// and a score of 0.
		midlet.scoreStore.names[2] = "Kim";
		midlet.scoreStore.scoreValues[2] = 345;
		press(FIVE, DOWN, DOWN, FIVE);
		assertEquals(12, game.screen);
		List<Object> drawn = painted();
		assertTrue(drawn.containsAll(Arrays.asList("A", "B", "Kim", "D", "E", "0")));
		// Each score must be drawn straight after its name.
		assertEquals(drawn.indexOf("Kim") + 1, drawn.indexOf("345"));
		press(FIVE);
		assertEquals(2, game.screen);
	}

	@Test
	public void startGameGoesThroughDescriptionCarAndModeToTheRace() throws Exception {
		press(FIVE, FIVE);
		assertEquals(10, game.screen);
		press(DOWN);
		assertEquals(1, game.pageIndex);
		painted();
		press(FIVE);
		assertEquals(19, game.screen);
		// Four RIGHT presses from car 0 stop at index 3, and index 2 is expected to paint
		// car3Image.
		press(RIGHT, RIGHT, RIGHT, RIGHT);
		assertEquals(3, game.carIndex);
		press(LEFT);
		assertEquals(2, game.carIndex);
		assertTrue(painted().contains(game.car3Image));
		press(FIVE);
		assertEquals(20, game.screen);
		press(DOWN);
		assertEquals(1, game.raceIndex);
		// From mode 1 a DOWN wraps to mode 0, which then starts; phase 1 of the timer task marks
		// the race.
		press(DOWN, FIVE);
		while (current() != race) tick(1);
		assertEquals(0, game.raceIndex);
		assertEquals(1, midlet.timerTask.phase);
		assertTrue(race.rivalCar != game.carIndex);
		assertTrue(race.playerCarImage != null && race.goImage != null);
	}

	@Test
	public void poundPausesAndResumesTheRace() throws Exception {
		press(FIVE);
		startRace(0, 0);
		// Seventy beats get the car moving; once # is pressed, ten beats must leave playerX
		// unchanged.
		tick(70);
		press(POUND);
		int x = race.playerX;
		tick(10);
		assertEquals(x, race.playerX);
		press(POUND);
		assertTrue(race.playerX > x);
	}

	@Test
	public void starOpensThePauseMenuWhoseEntriesContinueRestartOrLeave() throws Exception {
		press(FIVE);
		startRace(0, 0);
		tick(70);
		press(STAR);
		assertSame(game, current());
		assertEquals(3, game.screen);
		int x = race.playerX;
		press(FIVE); // Continue Game
		while (current() != race) tick(1);
		assertEquals(x, race.playerX);
		tick(1);
		assertTrue(race.playerX > x);

		press(STAR, DOWN, FIVE); // New Game
		tick(1);
		assertEquals(10, game.screen);
		press(FIVE);
		assertEquals(19, game.screen);

		startMidlet();
		press(FIVE);
		startRace(0, 0);
		press(STAR, DOWN, DOWN, FIVE); // Main menu
		tick(1);
		assertEquals(2, game.screen);
		assertEquals(0, game.menuIndex);
	}

	@Test
	public void exitFromTheMainMenuOrThePauseMenuEndsTheMidlet() throws Exception {
		// UP from entry 0 wraps to the last entry, which ends the MIDlet.
		press(FIVE, UP, FIVE);
		assertNotSame(midlet, org.microemu.MIDletBridge.getCurrentMIDlet());

		startMidlet();
		press(FIVE);
		startRace(0, 0);
		press(STAR, UP, FIVE);
		tick(1);
		assertNotSame(midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void scoreSubmitQuestionOpensTheNameFormOnStarOrOnPoundForAScoreThatBeatsTheTopFive() throws Exception {
		// Screen 29 is set directly; with score 0 the # key goes to the menu, but a score of 10
		// beats the zero scores of the initial table, so # opens the name form as * does.
		game.screen = 29;
		press(POUND);
		assertEquals(2, game.screen);
		game.screen = 29;
		press(STAR);
		assertSame(midlet.nameForm, current());
		choose("Cancel");
		assertSame(game, current());
		game.score = 10;
		game.screen = 29;
		press(POUND);
		assertSame(midlet.nameForm, current());
	}
}
