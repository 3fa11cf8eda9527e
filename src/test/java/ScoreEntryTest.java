/*
 * Fills the name form from screen 29 and checks what OK and Cancel do: both fields are required,
 * the score lands in ScoreStore's five ranked rows, and pointsForm shows it. Building a new
 * ScoreStore or ScoreEntryForm rereads the record store, which checks what was saved.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/**
 * The name form after a race: it records the local top five and hands the score to the submission form.
 */
public class ScoreEntryTest extends HeadlessGame {

	/** After a race that scored this much, the question's * opens the name form; the fields get these. */
	void enter(int score, String name, String email) throws Exception {
		game.score = score;
		game.screen = 29;
		// * opens the name form even for a score that enters no row, as the 100 case below shows.
		press(STAR);
		assertSame(midlet.nameForm, current());
		((TextField) midlet.nameForm.get(0)).setString(name);
		((TextField) midlet.nameForm.get(1)).setString(email);
	}

	@Test
	public void okNeedsBothNameAndEmailAndCancelReturnsToTheMainMenu() throws Exception {
		enter(120, "Ann", "");
		choose("OK");
		assertSame(midlet.nameForm, current());
		enter(120, "", "ann@example.org");
		choose("OK");
		assertSame(midlet.nameForm, current());
		choose("Cancel");
		assertSame(game, current());
		assertEquals(2, game.screen);
		// Nothing was recorded: the top row's score is still 0.
		assertEquals(0, midlet.scoreStore.scoreValues[0]);
	}

	@Test
	public void okRecordsTheScoreAndOpensTheSubmissionFormWithNameAndScore() throws Exception {
		enter(120, "Ann", "ann@example.org");
		choose("OK");
		assertSame(midlet.pointsForm, current());
		// OK moves the timer task to phase 3 and resets game.score to 0.
		assertEquals(3, midlet.timerTask.phase);
		assertTrue(((StringItem) midlet.pointsForm.get(0)).getText().startsWith("Ann - 120"));
		assertEquals(Arrays.asList("Cancel", "OK"), labels(midlet.pointsForm));
		assertEquals(0, game.score);

		choose("Cancel");
		// Screen 12 is the top-score table; its painted list must show 120 straight after the
		// name.
		game.screen = 12;
		assertEquals(painted().indexOf("Ann") + 1, painted().indexOf("120"));

		// the next start reads the table and the last name and email back from the record store
		midlet.scoreStore = new ScoreStore();
		assertEquals("Ann", midlet.scoreStore.names[0]);
		assertEquals(120, midlet.scoreStore.scoreValues[0]);
		ScoreEntryForm nameForm = new ScoreEntryForm(midlet);
		assertEquals("Ann", ((TextField) nameForm.get(0)).getString());
		assertEquals("ann@example.org", ((TextField) nameForm.get(1)).getString());
	}

	@Test
	public void separatorsOfTheSavedRecordInTheNameOrEmailDoNotSpoilIt() throws Exception {
		enter(300, "Al/x(1)", "al<x@example.org");
		choose("OK");
		midlet.scoreStore = new ScoreStore();
		assertEquals(300, midlet.scoreStore.scoreValues[0]);
		// /, ( and ) each become a space, as < does in the email; 300 takes the first row, so A
		// and B move to rows 1 and 2.
		assertEquals("Al x 1 ", midlet.scoreStore.names[0]);
		assertEquals("B", midlet.scoreStore.names[2]);
		assertEquals("al x@example.org", ((TextField) new ScoreEntryForm(midlet).get(1)).getString());
	}

	@Test
	public void aScoreTakesItsRankAndMovesTheLowerOnesDownWhileOneThatBeatsNoneLeavesTheTable() throws Exception {
		int[] table = {500, 400, 300, 200, 100};
		System.arraycopy(table, 0, midlet.scoreStore.scoreValues, 0, 5);
		enter(100, "Low", "low@example.org");
		choose("OK");
		// A score of 100 only equals the lowest row and does not enter: values and the names A to
		// E stay as they were.
		assertArrayEquals(table, midlet.scoreStore.scoreValues);
		assertArrayEquals(new String[] {"A", "B", "C", "D", "E"}, midlet.scoreStore.names);
		choose("Cancel");

		enter(350, "Mid", "mid@example.org");
		choose("OK");
		// 350 ranks third: C and D move down a row and E, with 100, drops out; a new ScoreStore
		// reads the same values back.
		assertArrayEquals(new int[] {500, 400, 350, 300, 200}, midlet.scoreStore.scoreValues);
		assertArrayEquals(new String[] {"A", "B", "Mid", "C", "D"}, midlet.scoreStore.names);
		assertArrayEquals(midlet.scoreStore.scoreValues, new ScoreStore().scoreValues);
	}
}
