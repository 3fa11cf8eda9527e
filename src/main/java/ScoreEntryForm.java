/*
 * Collects a name and an email, pre-filled from the last saved entry. OK saves both with the
 * current score in ScoreStore, passes them to the points form, and sends the game screen to its
 * submission state. Cancel returns to the game screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form to capture a player's name and email for score submission.
 * 
 */
public final class ScoreEntryForm extends Form implements CommandListener {
	private Command okCommand, cancelCommand;
    private TextField name, email;
    private String savedRecord;
    
    private String[] savedFields = new String[4];
    
    String emailString, nameString;
    
    CrashS2 midlet;
    
    /**
     * Create initial objects
     */
    ScoreEntryForm(CrashS2 midlet) {
        super("Submit your score");
        this.midlet=midlet;
        
        okCommand = new Command("OK", Command.SCREEN, 1);
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        name = new TextField("Your name:", "", 15, TextField.ANY);
        email = new TextField("Email:", "", 30, TextField.ANY);
        // The saved entry has the form "name::email::". Reading it requires scoreStore to exist
        // before this form, which CrashS2 ensures by creating it first.
        if (midlet.scoreStore.defaultRecord != null && midlet.scoreStore.defaultRecord != "") {
        	savedRecord = midlet.scoreStore.defaultRecord;
        	int cr = 0;
        	// Each pass cuts off the text before the next "::". For example, "Ann::a@b::" gives
        	// savedFields {"Ann","a@b"}, and the default "::::::" gives three empty strings.
        	while (savedRecord.indexOf("::") != -1) {
        		savedFields[cr] = savedRecord.substring(0, savedRecord.indexOf("::"));
        		savedRecord = savedRecord.substring(savedRecord.indexOf("::")+2);
        		++cr;
        	}
        	name.setString(savedFields[0]);
        	email.setString(savedFields[1]);
        	// Only emailString is filled here. nameString stays null until OK is accepted.
        	emailString = savedFields[1];
        }
        this.addCommand(okCommand);
        this.addCommand(cancelCommand);
        this.append(name);
        this.append(email);
        this.setCommandListener(this);
    }

    /**
     * Handle the commands
     */
    public final void commandAction(final Command c, final Displayable s) {
        // if the "OK" is selected
        if (c == okCommand) {
            // do nothing if the textfields are empty
            if (name.getString().length() != 0 && email.getString().length() != 0) {
            	// read the name and get the email
            	nameString = name.getString();
            	emailString = email.getString();
            	// Both calls read gameScreen.score before it is reset below.
            	midlet.scoreStore.saveRecord(nameString, emailString, midlet.gameScreen.score);
            	midlet.pointsForm.setPlayerScore(nameString, midlet.gameScreen.score);
            	// Reset score
		        midlet.gameScreen.score = 0;
		        midlet.gameScreen.screen = 60;
		        midlet.timerTask.phase = 0;
            }
			else return;
        } else if (c == cancelCommand) {
        	// Either accepted branch falls through to show the game screen. An empty field or an
        	// unknown command returns early and leaves the form displayed.
        	midlet.gameScreen.screen = 2;
        } else return;
        midlet.display.setCurrent(midlet.gameScreen);
    }
}
