import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The online scoreboard's two jobs, through the real forms, with this test serving the score server's answers
 * as the game's HTTP proxy.
 */
public class OnlineScoreTest extends HeadlessGame {
	HttpServer server;
	List<String> requests = new ArrayList<String>();
	String answer = "";

	@Before
	public void serveScores() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			byte[] body = answer.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	@After
	public void stopServing() {
		server.stop(0);
	}

	/** Main menu, Global Scorecard, then * on its first screen; ticks until the server has answered. */
	void openGlobalScorecard() throws Exception {
		press(FIVE, DOWN, DOWN, DOWN, FIVE);
		assertEquals(13, game.screen);
		press(STAR);
		assertSame(midlet.globalScoreForm, current());
		tick(1);
		assertTrue(((StringItem) midlet.globalScoreForm.get(0)).getText().startsWith("Please wait"));
		tick(9);
	}

	List<String> lines() {
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < midlet.globalScoreForm.size(); i++) lines.add(((StringItem) midlet.globalScoreForm.get(i)).getText());
		return lines;
	}

	@Test
	public void globalScorecardListsTheServersScoresAndBackReturnsToTheMenu() throws Exception {
		answer = "Bob~~300~~Ann~~120";
		openGlobalScorecard();
		assertTrue(requests.get(0).startsWith("http://www.scoreserver.example/backend/globalhighscore.asp?game=CrashTestDummies"));
		assertEquals(Arrays.asList("Top 10 scores\n", "1. Bob - 300\n", "2. Ann - 120\n"), lines());
		choose("Back");
		assertSame(game, current());
		assertEquals(2, game.screen);

		answer = "";
		openGlobalScorecard();
		assertEquals(Arrays.asList("Top 10 scores\n"), lines());
		choose("Back");
		press(FIVE);
		press(POUND);
		assertEquals(2, game.screen);
	}

	@Test
	public void globalScorecardWithoutTheServerShowsTheConnectionErrorThenTheMenu() throws Exception {
		server.stop(0);
		openGlobalScorecard();
		assertEquals("Connection Error", ((Alert) current()).getTitle());
		assertEquals(2, game.screen);
		assertEquals(0, midlet.timerTask.phase);
	}

	/** A score of 250 entered on the name form as Ann, which opens the submission form. */
	void submissionForm() throws Exception {
		game.score = 250;
		game.screen = 29;
		press(STAR);
		((TextField) midlet.nameForm.get(0)).setString("Ann");
		((TextField) midlet.nameForm.get(1)).setString("ann@example.org");
		choose("OK");
		assertSame(midlet.pointsForm, current());
	}

	@Test
	public void submittingSendsTheScoreToTheServerAndReturnsToTheMenu() throws Exception {
		submissionForm();
		choose("OK");
		assertEquals("Submiting your score please wait...", ((StringItem) midlet.pointsForm.get(1)).getText());
		tick(9);
		assertEquals(1, requests.size());
		assertTrue(requests.get(0).startsWith("http://www.scoreserver.example/backend/scoresubmission.asp?game=CrashTestDummies&name=Ann&score=250&"));
		assertSame(game, current());
		assertEquals(2, game.screen);

		submissionForm();
		assertEquals(1, midlet.pointsForm.size());
		choose("OK");
		tick(9);
		assertEquals(2, requests.size());
	}

	@Test
	public void aFailedSubmissionOffersTryAgainWhichTriesAgainAndCancelReturnsToTheMenu() throws Exception {
		server.stop(0);
		submissionForm();
		choose("OK");
		tick(9);
		assertEquals("Connection Failed\n", ((StringItem) midlet.pointsForm.get(0)).getText());
		assertEquals(Arrays.asList("Cancel", "Try Again"), labels(midlet.pointsForm));

		serveScores();
		choose("Try Again");
		tick(9);
		assertEquals(1, requests.size());
		assertSame(game, current());

		server.stop(0);
		submissionForm();
		choose("OK");
		tick(9);
		choose("Cancel");
		assertSame(game, current());
		assertEquals(2, game.screen);
		assertEquals(0, midlet.pointsForm.size());
	}
}
