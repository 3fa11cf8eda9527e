import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Loads saved scores from the device RMS
 * 
 * <p>
 * Reads the saved high scores and the last values entered by the user.
 *
 */
public final class ScoreStore {
	RecordStore recordStore = null;		
	/**
	 * Layout:
	 * name0@score0/name1*score1~name2^score2(name3)score3!name4#score4%name::email::<last>.
	 * Parsing takes the first occurrence of each separator, which is why saveRecord strips them
	 * from names.
	 */
	String savedData;

	String[] names = {"A","B","C","D","E"};
	int[] scoreValues = {0,0,0,0,0};	

	/**
	 * When nothing is stored, ScoreEntryForm splits this into three empty fields.
	 */
	String defaultRecord = "::::::";


	/**
	 * Constructor to load last saved record.
	 */
	ScoreStore() {
		loadRecord();
		parseRecord();
	}

	/**
	 * Load the first record from the RMS
	 */
	private void loadRecord()
	{
		try 
		{		          
			recordStore = RecordStore.openRecordStore ("Crash", true );   

			if (recordStore !=null && recordStore.getNumRecords ( ) != 0)
			{		
				// Only record 1 is used; the first record added to a new store gets id 1.
				byte[] data = recordStore.getRecord ( 1 );	
				ByteArrayInputStream in = new ByteArrayInputStream ( data );	
				DataInputStream reader = new DataInputStream ( in );	
				savedData = reader.readUTF ( );

				reader.close ( );							
				in.close ( );	
				recordStore.closeRecordStore ( );
				return;				
			}
		}
		catch(Exception e)	
		{			
		}
	}

	/**
	 * Parse the scores into Strings
	 */
	private void parseRecord() {
		try	
		{		
			if (savedData != null)
			{	
				if (!savedData.equals(""))
				{
					// A parse failure partway keeps the entries already read and leaves the rest
					// at their defaults.
					names[0] = savedData.substring(0,savedData.indexOf('@'));
					scoreValues[0] = Integer.parseInt((savedData.substring(savedData.indexOf('@')+1,savedData.indexOf('/'))));

					names[1] = savedData.substring(savedData.indexOf('/')+1,savedData.indexOf('*'));
					scoreValues[1] = Integer.parseInt((savedData.substring(savedData.indexOf('*')+1,savedData.indexOf('~'))));

					names[2] = savedData.substring(savedData.indexOf('~')+1,savedData.indexOf('^'));
					scoreValues[2] = Integer.parseInt((savedData.substring(savedData.indexOf('^')+1,savedData.indexOf('('))));

					names[3] = savedData.substring(savedData.indexOf('(')+1,savedData.indexOf(')'));
					scoreValues[3] = Integer.parseInt((savedData.substring(savedData.indexOf(')')+1,savedData.indexOf('!'))));

					names[4] = savedData.substring(savedData.indexOf('!')+1,savedData.indexOf('#'));
					scoreValues[4] = Integer.parseInt((savedData.substring(savedData.indexOf('#')+1,savedData.indexOf('%'))));
					

					defaultRecord = savedData.substring(savedData.indexOf('%')+1,savedData.indexOf('<'));
					// The last score is parsed only as a check. A bad value throws after
					// defaultRecord has already been set.
					Integer.parseInt((savedData.substring(savedData.indexOf('<')+1,savedData.indexOf('>'))));
				}
			}
		} catch (Exception e) { // data parse error
		}
	}

	/**
	 * Put the player's score into the top five, keep the name and email,
	 * and save them as the first record
	 */
	void saveRecord(String name, String email, int score) {
		// the record's separators can't stand in a name, nor '<' or ':' in the email
		for (int i = 0; i < 13; i++) name = name.replace("@/*~^()!#%<>:".charAt(i), ' ');
		email = email.replace('<', ' ').replace(':', ' ');
		for (int i = 0; i < 5; i++) {
			// Strictly greater, so a tie ranks below the existing entry. A score beating none of
			// the five is not kept, though the name, email and last score are still saved.
			// Example: {50,40,30,20,10} with 35 becomes {50,40,35,30,20}.
			if (score > scoreValues[i]) {
				for (int j = 4; j > i; j--) {
					names[j] = names[j-1];
					scoreValues[j] = scoreValues[j-1];
				}
				names[i] = name;
				scoreValues[i] = score;
				break;
			}
		}
		defaultRecord = name + "::" + email + "::";
		savedData = names[0] + "@" + scoreValues[0] + "/" + names[1] + "*" + scoreValues[1] + "~" + names[2] + "^" + scoreValues[2]
				+ "(" + names[3] + ")" + scoreValues[3] + "!" + names[4] + "#" + scoreValues[4] + "%" + defaultRecord + "<" + score + ">";
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream ( );
			DataOutputStream writer = new DataOutputStream ( out );
			writer.writeUTF ( savedData );
			byte[] data = out.toByteArray ( );
			writer.close ( );

			recordStore = RecordStore.openRecordStore ("Crash", true );
			// The first save adds record 1; later saves overwrite it.
			if (recordStore.getNumRecords ( ) == 0)
				recordStore.addRecord ( data, 0, data.length );
			else
				recordStore.setRecord ( 1, data, 0, data.length );
			recordStore.closeRecordStore ( );
		}
		catch(Exception e)
		{
		}
	}

}
