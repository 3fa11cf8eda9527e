import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Handles the timers and calls the race and game screen classes.
 *
 */
public class CrashS2 extends MIDlet {

	// Stored current display
	Display display;
	
	// Add timer task
	Timer timer;
	/**
	 * A TimerTask can be scheduled only once, so startApp guards with timerStarted instead of
	 * rescheduling on each resume.
	 */
	ScoreTimerTask timerTask;
	boolean timerStarted;
	//Font
	BitmapFont myFont;
	
	ScoreStore scoreStore;
	ScoreEntryForm nameForm;
	GameCanvas gameScreen;
	RaceCanvas raceScreen;
	GlobalScoreForm globalScoreForm;
	PointsSubmitForm pointsForm;
	
	/**
	 * Create initial objects for the game
	 */
	public CrashS2() {
		display = Display.getDisplay(this);
		// Add timer task
		timer = new Timer();
		timerTask = new ScoreTimerTask(this);
		myFont = new BitmapFont();
		myFont.loadImages();
		// Must be built before nameForm, whose constructor reads scoreStore.defaultRecord.
		scoreStore = new ScoreStore();
		gameScreen = new GameCanvas(this);
		nameForm = new ScoreEntryForm(this);
		raceScreen = new RaceCanvas(this);
		globalScoreForm = new GlobalScoreForm(this);
		pointsForm = new PointsSubmitForm(this);
	}

	/**
	 * Start the timers and set the screen to the game screen
	 */
	public void startApp() {
		// Start the timer, once: it keeps running while paused
		if (!timerStarted) timer.schedule(timerTask, 0, 60);
		timerStarted = true;
		// Set running screen
		display.setCurrent(gameScreen);
		
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}
}
