import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;

/**
 * Runs the real MIDlet in MicroEmulator's headless host, with the game's clock in the test's hands.
 */
public abstract class HeadlessGame {
	/**
	 * The digit, * and # codes are their characters' values, as MIDP defines them: 53 is '5', 42
	 * '*' and 35 '#'.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIVE = 53, STAR = 42, POUND = 35;
	/**
	 * An x that no race reaches, so drive() neither brakes nor stops on that bound.
	 */
	static final int NEVER = Integer.MAX_VALUE;

	CrashS2 midlet;
	GameCanvas game;
	RaceCanvas race;

	@Before
	public void startMidlet() throws Exception {
		// The record stores live in memory, so saved scores come only from what this run wrote.
		org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "CrashS2"});
		midlet = (CrashS2) org.microemu.MIDletBridge.getCurrentMIDlet();
		// Stops the game's own timer, so only tick() runs the timer task and beats cannot
		// interleave with the test's checks.
		midlet.timer.cancel();
		game = midlet.gameScreen;
		race = midlet.raceScreen;
		while (current() == null) Thread.sleep(5);
		while (game.screen == 0) tick(1);
	}

	Displayable current() {
		return midlet.display.getCurrent();
	}

	/** Beats of the game's timer; the canvas on screen paints after each. */
	void tick(int beats) throws InterruptedException {
		for (int i = 0; i < beats; i++) {
			// Runs on the test thread. settle() then lets screen changes the beat asked for take
			// effect before the repaint.
			midlet.timerTask.run();
			settle();
			// Forces the pending paint now instead of whenever the emulator gets to it.
			if (current() instanceof Canvas) ((Canvas) current()).serviceRepaints();
			settle();
		}
	}

	/** Waits until the phone has handled all it was asked to do so far: new screens, paints. */
	void settle() throws InterruptedException {
		CountDownLatch handled = new CountDownLatch(1);
		// callSerially runs only after the events queued before it. The 2-second cap lets a stuck
		// display fail an assertion instead of hanging.
		midlet.display.callSerially(handled::countDown);
		handled.await(2, TimeUnit.SECONDS);
	}

	/** Presses keys on the canvas on screen, a beat of the timer after each. */
	void press(int... keys) throws InterruptedException {
		for (int key : keys) {
			// Forms and alerts have no keys here, so anything but the race goes to the game
			// canvas.
			if (current() == race) race.keyPressed(key);
			else game.keyPressed(key);
			tick(1);
		}
	}

	/** The labels of the commands that a screen offers on its soft keys. */
	static List<String> labels(Displayable screen) throws Exception {
		List<String> labels = new ArrayList<String>();
		for (Command command : commands(screen)) labels.add(command.getLabel());
		return labels;
	}

	@SuppressWarnings("unchecked")
	static List<Command> commands(Displayable screen) throws Exception {
		// getCommands is not public in MicroEmulator's Displayable, so reflection reaches it.
		Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
		getCommands.setAccessible(true);
		// Copied, so choose() can loop while commandAction adds or removes commands.
		return new ArrayList<Command>((List<Command>) getCommands.invoke(screen));
	}

	/** Chooses the command with that label on the screen shown, as its soft key does. */
	void choose(String label) throws Exception {
		Displayable screen = current();
		for (Command command : commands(screen))
			if (command.getLabel().equals(label)) ((CommandListener) screen).commandAction(command, screen);
		tick(1);
	}

	/** From the main menu's first entry: the description, the car, the mode, then the race. */
	void startRace(int car, int mode) throws InterruptedException {
		press(FIVE, FIVE);
		for (int i = 0; i < car; i++) press(RIGHT);
		press(FIVE);
		for (int i = 0; i < mode; i++) press(DOWN);
		press(FIVE);
		while (current() != race) tick(1);
	}

	/** Races until the results or past untilX: shifts up when the revs pass 100 (if shifting), brakes once past brakeAt. */
	void drive(int brakeAt, boolean shifting, int untilX) throws InterruptedException {
		// Ends when the timer leaves phase 1 (the results), past untilX, or after 3000 beats at
		// most.
		for (int i = 0; i < 3000 && midlet.timerTask.phase == 1 && race.playerX <= untilX; i++) {
			// Shifts only while no shift is already in progress.
			boolean revving = shifting && race.rpmGaugeAngle > 100 && !race.gearShifting;
			// FIVE both shifts and brakes. It is never pressed before the race runs or while
			// already braking.
			if (race.raceRunning && !race.decelerating && (race.playerX > brakeAt || revving)) press(FIVE);
			else tick(1);
		}
	}

	/** Paints the game screen and returns what it drew: the strings in the system font and the images. */
	List<Object> painted() {
		final List<Object> drawn = new ArrayList<Object>();
		// Records only drawString and drawImage. Colour, font, clip, rectangles and lines are
		// ignored.
		game.paint(new Graphics() {
			public void drawString(String text, int x, int y, int anchor) {
				drawn.add(text);
			}
			public void drawImage(Image image, int x, int y, int anchor) {
				drawn.add(image);
			}
			public void setColor(int red, int green, int blue) {
			}
			public void setFont(Font font) {
			}
			public void setClip(int x, int y, int width, int height) {
			}
			public void fillRect(int x, int y, int width, int height) {
			}
			public void drawLine(int x1, int y1, int x2, int y2) {
			}
		});
		return drawn;
	}
}
