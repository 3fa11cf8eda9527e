/*
 * Checks the online scoreboard forms against a local HttpServer that records each request URI and
 * replies with whatever answer holds. The http.proxyHost and http.proxyPort properties send the
 * game's HTTP requests to that server, so the URIs it records are absolute URLs. answerOnce puts a
 * bare socket in its place for one request, to control how the body arrives and to see whether the
 * game closes the connection; stopping the server makes a request fail.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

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
		// Port 0 takes any free port, read back below for the proxy setting.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			byte[] body = answer.getBytes("UTF-8");
			// For HttpServer a length of -1 means no body, so an empty answer goes out as an empty
			// response rather than a chunked one.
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
		// FIVE leaves the intro and three DOWNs reach the fourth main menu entry.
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
		// The reply alternates names and scores split on "~~", so the pairs with 300 and 120
		// become rows 1 and 2 under the heading.
		answer = "Bob~~300~~Ann~~120";
		openGlobalScorecard();
		assertTrue(requests.get(0).startsWith("http://www.scoreserver.example/backend/globalhighscore.asp?game=CrashTestDummies"));
		assertEquals(Arrays.asList("Top 10 scores\n", "1. Bob - 300\n", "2. Ann - 120\n"), lines());
		choose("Back");
		assertSame(game, current());
		assertEquals(2, game.screen);

		answer = "";
		openGlobalScorecard();
		// An empty answer leaves only the heading.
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
		// The failure shows an Alert over the main menu, and the timer task's phase drops back to
		// 0.
		assertEquals("Connection Error", ((Alert) current()).getTitle());
		assertEquals(2, game.screen);
		assertEquals(0, midlet.timerTask.phase);
	}

	/**
	 * Answers the game's next request itself, on a bare socket, its body in parts a moment apart;
	 * completes with whether the game then closed the connection.
	 */
	CompletableFuture<Boolean> answerOnce(String... parts) throws Exception {
		// Backlog 1 on the server's own address; repointing proxyPort sends the game's next
		// request here instead.
		ServerSocket proxy = new ServerSocket(0, 1, server.getAddress().getAddress());
		System.setProperty("http.proxyPort", "" + proxy.getLocalPort());
		return CompletableFuture.supplyAsync(() -> {
			try (ServerSocket listening = proxy; Socket socket = proxy.accept()) {
				InputStream in = socket.getInputStream();
				OutputStream out = socket.getOutputStream();
				// Skips the request up to its blank line: ends counts how many characters of
				// \r\n\r\n have matched in a row and falls to 0 on a mismatch.
				for (int ends = 0; ends < 4; ) ends = in.read() == "\r\n\r\n".charAt(ends) ? ends + 1 : 0;
				// Content-Length covers all parts, e.g. 10 + 8 = 18 for "Bob~~300~~" and
				// "Ann~~120", while the head goes out only with the first part.
				String head = "HTTP/1.1 200 OK\r\nContent-Length: " + String.join("", parts).length() + "\r\n\r\n";
				for (String part : parts) {
					out.write((head + part).getBytes("UTF-8"));
					out.flush();
					head = "";
					// The pause makes each part arrive separately.
					Thread.sleep(300);
				}
				socket.setSoTimeout(3000);
				// A read of -1 within three seconds means the game closed its end; a timeout
				// throws and the catch yields false.
				return in.read() == -1;
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void aScoreListArrivingInPartsIsReadWhole() throws Exception {
		answerOnce("Bob~~300~~", "Ann~~120");
		openGlobalScorecard();
		assertEquals(Arrays.asList("Top 10 scores\n", "1. Bob - 300\n", "2. Ann - 120\n"), lines());
	}

	String name = "Ann", email = "ann@example.org";

	/** A score of 250 entered on the name form with that name and email, which opens the submission form. */
	void submissionForm() throws Exception {
		game.score = 250;
		game.screen = 29;
		press(STAR);
		((TextField) midlet.nameForm.get(0)).setString(name);
		((TextField) midlet.nameForm.get(1)).setString(email);
		choose("OK");
		assertSame(midlet.pointsForm, current());
	}

	@Test
	public void submittingSendsTheScoreToTheServerAndReturnsToTheMenu() throws Exception {
		submissionForm();
		choose("OK");
		// The status goes to the form's second item while the request runs.
		assertEquals("Submiting your score please wait...", ((StringItem) midlet.pointsForm.get(1)).getText());
		tick(9);
		assertEquals(1, requests.size());
		assertTrue(requests.get(0).startsWith("http://www.scoreserver.example/backend/scoresubmission.asp?game=CrashTestDummies&name=Ann&score=250&"));
		assertSame(game, current());
		assertEquals(2, game.screen);

		submissionForm();
		// On the second visit only one item is left, so the earlier status line is gone.
		assertEquals(1, midlet.pointsForm.size());
		choose("OK");
		tick(9);
		assertEquals(2, requests.size());
	}

	@Test
	public void aSubmissionSendsReservedCharactersEncodedAndClosesItsConnection() throws Exception {
		name = "Al & Bo";
		email = "a+b@example.org";
		submissionForm();
		choose("OK");
		tick(9);
		// Spaces become _ in name but %20 in country, and &, + and @ are percent-encoded.
		assertTrue(requests.get(0).endsWith("&name=Al_%26_Bo&score=250&series=S2&email=a%2Bb%40example.org&country=Al%20%26%20Bo"));

		CompletableFuture<Boolean> closed = answerOnce("OK");
		submissionForm();
		choose("OK");
		tick(9);
		// The game must close the connection after reading the one-part reply.
		assertTrue(closed.get(5, TimeUnit.SECONDS));
	}

	@Test
	public void aFailedSubmissionOffersTryAgainWhichTriesAgainAndCancelReturnsToTheMenu() throws Exception {
		server.stop(0);
		submissionForm();
		choose("OK");
		tick(9);
		assertEquals("Connection Failed\n", ((StringItem) midlet.pointsForm.get(0)).getText());
		assertEquals(Arrays.asList("Cancel", "Try Again"), labels(midlet.pointsForm));

		// A new server on a new port, with the proxy properties reset to it; requests keeps its
		// count, to which the failed attempt added nothing.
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
		// Cancel also clears the form's items.
		assertEquals(0, midlet.pointsForm.size());
	}
}
