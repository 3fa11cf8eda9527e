import java.util.TimerTask;

/**
 * Handles the timer for all of the game objects
 * Runs every 60 milliseconds and looks at the current screen to update 
 *
 */
public final class ScoreTimerTask extends TimerTask {

	/**
	 * Picks which screen run ticks every 60 ms on the Timer thread. Values other than 0 to 3 tick
	 * nothing.
	 */
	int phase;
	
	CrashS2 midlet;
	
    public ScoreTimerTask(CrashS2 midlet) { 
    	this.midlet = midlet;
    }

    public final void run() {
        switch (phase) {

        case 0: // game screen
        	// call logic method of the drawing game screen
        	midlet.gameScreen.refresh();
            break;
        case 1: // race screen
        	// call logic method of the race screen
        	midlet.raceScreen.update();
            break;
        case 2:// high score screen
        	midlet.globalScoreForm.tick();
            break;
        case 3: // send scores
        	midlet.pointsForm.tick();
            break;
        }
    }

}
