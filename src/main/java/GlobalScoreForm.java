/*
 * Fetches the top-ten score list over HTTP and shows it on this form, paced by the shared timer,
 * which calls tick while timerTask.phase is 2. tick waits a few ticks, then fetchScores reads the
 * whole response and passes it to parseScores, which lists the scores and adds Back. Both exits
 * (connection error or Back) set gameScreen.screen to 2 and timerTask.phase to 0, so the timer
 * goes back to refreshing the game screen.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Retrieve and display global high scores
 * <p>
 * Fetches the top 10 scores from the server.
 * Presents a form with the top ten scores, or a connection error message
 * if it can't get to the server.
 *
 */
public final class GlobalScoreForm extends Form implements CommandListener {
	private Command backCommand;
	private String[][] scores;
	private String rawResponse;
	
	private Alert errorAlert;
	
	CrashS2 midlet;
	
	/**
	 * Zero means idle; once positive, tick advances it by one per call.
	 */
	int pollCounter;
	
    GlobalScoreForm(CrashS2 midlet) {
		super("Global Scorecard");
		this.midlet = midlet;
		
		backCommand = new Command("Back", Command.BACK, 1);
		
		errorAlert = new Alert("Connection Error");
	    errorAlert.setString("Couldn't retrieve data from the server.");
	    errorAlert.setType(AlertType.ERROR);
	    // After 3000 ms the alert gives way to the game screen passed to setCurrent in
	    // fetchScores.
	    errorAlert.setTimeout(3000);
	    
		setCommandListener(this);
	}

	/**
	 * The wait message is added when the counter is 1, and the fetch runs when it reaches 10, nine
	 * ticks (about 540 ms at the 60 ms timer period) later.
	 */
	public final void tick() {
		if (pollCounter == 10) fetchScores();
		if (pollCounter == 1) append("Please wait while retrieving online scores...");
		if (pollCounter > 0) ++pollCounter;
	}

	private void fetchScores()
	{
		HttpConnection http = null;
		InputStream inputStream = null;
		try
		{
			this.scores = new String[11][2];
			this.rawResponse = "";
			String url = "http://www.scoreserver.example/backend/globalhighscore.asp?game=CrashTestDummies&series=S1&top=10";
	        http = (HttpConnection)Connector.open(url);
	        inputStream = http.openInputStream();
	        http.getType();
	        int len = (int)http.getLength();
	        http.getResponseCode();
	        
	        int ch;
	        // With a known length, exactly that many bytes are read. Otherwise bytes are read
	        // until end of stream. Either way each byte becomes one char.
	        if (len > 0) {
	        	byte[] raw = new byte[len];
	        	new DataInputStream(inputStream).readFully(raw);
	        	for (int i = 0; i < raw.length; ++i)
	        		this.rawResponse += (char)raw[i];
	        } else {
		        while ((ch=inputStream.read())!= -1) {
		        	this.rawResponse+=(char)ch;
		        }
	        }
	        parseScores();
		} catch (Exception e) {
			// Return to the game screen and clear the form, so the next fetch starts empty.
			midlet.gameScreen.screen = 2;
			midlet.timerTask.phase = 0;
			this.midlet.display.setCurrent(errorAlert, midlet.gameScreen);
			while (this.size() > 0) this.delete(this.size()-1);
			e.printStackTrace();
		} finally {
			// release the connection, answered or not
			try {
				if (inputStream != null) inputStream.close();
				if (http != null) http.close();
			} catch (Exception e) {}
		}
	}
	
	private void parseScores()
	{
		try
		{
			// Removes the wait message, which is the form's first item.
			this.delete(0);
			int rowCounter = 0;
			int colCounter = 0;
			this.scores[0][0] = "";
			// Fields are split by "~~" and alternate name and score. For example,
			// "Ann~~120~~Bob~~90" gives scores[0] = {"Ann","120"} and scores[1] = {"Bob","90"}.
			// The i++ skips the second '~'.
			for (int i = 0; i < this.rawResponse.length(); ++i)
			{
				if (this.rawResponse.charAt(i) == '~' && this.rawResponse.charAt(i+1) == '~')
				{
					if (colCounter == 1)
					{
						rowCounter++;
						colCounter = 0;
					} else colCounter++;
					this.scores[rowCounter][colCounter] = "";
					i++;
				} else {
					this.scores[rowCounter][colCounter]+=this.rawResponse.charAt(i);
				}
			}
			try
			{
				while (this.size() > 0) this.delete(this.size()-1);
				this.append("Top 10 scores\n");
				// A row is skipped when it has no name, or when its name is empty and it has no
				// score, as after a trailing "~~".
				for (int i = 0; i < 10; ++i)
					if (this.scores[i][0] != null && !(this.scores[i][0].length() == 0 && this.scores[i][1] == null)) this.append("" + (i+1) + ". " + this.scores[i][0] + " - " + this.scores[i][1] + "\n");
			} catch (Exception e) { e.printStackTrace(); }
			this.addCommand(this.backCommand);
			// Stops tick from counting, so the fetch runs once.
			pollCounter = 0;
		}
		// Data parse error
		catch (Exception e)
		{

		}
	}
	
	public final void commandAction(final Command c, final Displayable s) {
		if (c == this.backCommand) {
			this.midlet.gameScreen.screen = 2;
			this.midlet.timerTask.phase = 0;
			this.midlet.display.setCurrent(this.midlet.gameScreen);
			while (this.size() > 0) this.delete(this.size()-1);
			// Back is added only after a successful parse, so it is removed here for the next
			// visit.
			this.removeCommand(this.backCommand);
		}
	}


}
