/*
 * Sends a player's name and score to a score server. setPlayerScore prepares the form, OK or Try
 * Again starts a countdown, and tick, called by the timer while timerTask.phase is 3, sends the
 * request when the countdown ends. On success the form is cleared and control returns to the game
 * screen. On failure, OK is swapped for Try Again. Cancel resets everything at any point.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Score submission form.
 * <p>
 * Shows a wait message while the score is sent to the server. On success it
 * returns to the game screen; on failure it shows "Connection Failed" and
 * offers a "Try Again" command.
 * 
 */
public final class PointsSubmitForm extends Form implements CommandListener {
	private Command okCommand, tryAgainCommand, cancelCommand;
    private int score;
    private String playerName;
    /**
     * Counts OK/Try Again presses since the last reset. Only the press that makes it 1 starts a
     * submission, so repeated presses don't queue extra requests.
     */
    private int submitState;
	/**
	 * Countdown to submission: 0 is idle, and a command sets it to 1.
	 */
	public int counter;
    
    CrashS2 midlet;
    
    PointsSubmitForm(CrashS2 midlet) {
        super("Submit Points");
        this.midlet=midlet;
        
        okCommand = new Command("OK", Command.SCREEN, 1);
        tryAgainCommand = new Command("Try Again", Command.SCREEN, 1);
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);

        this.addCommand(cancelCommand);        
        this.setCommandListener(this);
    }

    /**
     * Take the player's name and score, ready to be submitted
     */
    final void setPlayerScore(String playerName, int score) {
        this.playerName = playerName;
        this.score = score;
        this.append(playerName + " - " + score + "\n");
        this.addCommand(okCommand);
        submitState = 0;
        // Clears any countdown left from an earlier submission.
        counter = 0;
    }

    /**
     * The counter goes up before the check, so starting from 1 the submit runs on the ninth tick.
     * Afterwards it keeps climbing past 10, so nothing is resent until a command sets it back to
     * 1.
     */
    final void tick() {
    	if (counter > 0) ++counter;
    	if (counter == 10) submitScore();
    }

    private void submitScore()
    {
        HttpConnection hc = null;
        // Spaces in the name become underscores before encoding. The email and country parameters
        // come from nameForm's emailString and nameString. A null value makes encode throw, which
        // lands in the failure branch.
        try {
            // Submit the score to the server
            hc = (HttpConnection)Connector.open("http://www.scoreserver.example/backend/scoresubmission.asp?game=CrashTestDummies&name="+encode(playerName.replace(' ', '_'))+"&score="+score+"&series=S2"+"&email="+encode(midlet.nameForm.emailString)+"&country="+encode(midlet.nameForm.nameString));
            // Ignore response
            hc.getResponseCode();
            // Reset score form and return to the game screen
            while (this.size() > 0) this.delete(this.size()-1);
            this.removeCommand(okCommand);
            this.removeCommand(tryAgainCommand);
            midlet.gameScreen.screen = 2;
            midlet.timerTask.phase = 0;
            midlet.display.setCurrent(midlet.gameScreen);
        } catch (Exception e) {
        	// Resetting submitState lets the next Try Again press start a new countdown.
        	e.printStackTrace();
            this.removeCommand(okCommand);
            this.addCommand(tryAgainCommand);
            while (this.size() >= 1) this.delete(this.size()-1);
            this.submitState = 0;
            this.append("Connection Failed\n");
        } finally {
            // release the connection, sent or not
            try {
                if (hc != null) hc.close();
            } catch (Exception e) {}
        }
    }

    /**
     * Percent-encode a value for the query string, as UTF-8
     */
    private static String encode(String value) throws java.io.IOException {
        StringBuffer encoded = new StringBuffer();
        // Non-ASCII characters become several bytes, and each byte is escaped separately.
        byte[] bytes = value.getBytes("UTF-8");
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            // Letters, digits, '-', '_' and '.' pass through. Any other byte becomes %XX: 0x100|b
            // always yields three hex digits, and dropping the first keeps a leading zero. For
            // example, a space (0x20) becomes "120", then "20", then "%20".
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || b == '-' || b == '_' || b == '.') encoded.append((char) b);
            else encoded.append('%').append(Integer.toHexString(0x100 | b).substring(1).toUpperCase());
        }
        return encoded.toString();
    }
    

    public final void commandAction(final Command c, final Displayable s) {
        // Cancel stays on the form permanently, added once in the constructor.
        if (c == cancelCommand) {
            while (this.size() > 0) this.delete(this.size()-1);
            this.removeCommand(okCommand);
            this.removeCommand(tryAgainCommand);
            submitState = 0;
            midlet.gameScreen.screen = 2;
            midlet.timerTask.phase = 0;
            midlet.display.setCurrent(midlet.gameScreen);
        }
        else if (c == okCommand) {
        	++submitState;
        	if (submitState == 1) {
        		counter = 1;
        		this.append("Submiting your score please wait...");
        	}
        } else if (c == tryAgainCommand) {
        	++submitState;
        	if (submitState == 1) {
        		// Keeps only the first item, the name and score line, and replaces the "Connection
        		// Failed" text.
        		counter = 1;
        		while (this.size() > 1) this.delete(this.size()-1);
        		this.append("Submiting your score please wait...");
        	}
        }
    }


}
