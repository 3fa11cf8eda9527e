import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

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
	String savedData;

	String[] names = {"A","B","C","D","E"};
	int[] scoreValues = {0,0,0,0,0};	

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
					Integer.parseInt((savedData.substring(savedData.indexOf('<')+1,savedData.indexOf('>'))));
				}
			}
		} catch (Exception e) { // data parse error
		}
	}

}
