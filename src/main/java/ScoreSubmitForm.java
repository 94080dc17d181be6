import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class ScoreSubmitForm extends Form implements CommandListener{
	private String tempName;
	
	private int tempScore;
	
	private int swapCount;
	
	private Command okCommand;
	
	private Command cancelCommand;
	
	private TextField nameField;
	
	private TextField emailField;
	
	private String playerName;
	
	String playerEmail;
	
	private String infoEntries[] = new String[4];
	
	private String remainingInfo;
	
	String scoreString;
	
	/** Local reference to GameMIDlet */
	private GameMIDlet midlet;
	
	ScoreSubmitForm(GameMIDlet midlet){
		super("Submit Your Score");
		
		this.midlet=midlet;
		
		//Create Form fields and commands
		okCommand = new Command("OK", Command.SCREEN, 1);
		cancelCommand = new Command("Cancel", Command.CANCEL, 1);
		nameField = new TextField("*Your name:", "", 15, TextField.ANY);
		emailField = new TextField("*Email:", "", 30, TextField.ANY);
		
		//Parse email and screen name if returned from player info 
		if(midlet.playerInfo != null && midlet.playerInfo != ""){
			remainingInfo = midlet.playerInfo;
			int count = 0;
			// playerInfo is a "::"-separated list; each piece before a separator fills the next
			// slot, and the text after the last separator is not stored.
			while (remainingInfo.indexOf("::") != -1){
				infoEntries[count] =
					remainingInfo.substring(0, remainingInfo.indexOf("::"));
				remainingInfo =
					remainingInfo.substring(
					remainingInfo.indexOf("::") + 2);
				count++;
			}
			// With the default "::::::" both fields start empty; more than four separators would
			// overflow infoEntries.
			nameField.setString(infoEntries[0]);
			emailField.setString(infoEntries[1]);
		}

		//Add ok and cancel commands
		addCommand(okCommand);
		addCommand(cancelCommand);

		//Append form fields
		append(nameField);
		append(emailField);

		//Add Submit Score screenListener
		setCommandListener(this);
	}
	
	/**
	 * Handles the OK and Cancel commands of the form
	 * 
	 * @param command Command
	 * @param screen Displayable
	 */
	public final void commandAction(Command command, Displayable screen){
		//Handle events of Command Options.ok
		if (command == okCommand){
			// All fields require values
			if ((nameField.getString().length() == 0)
				|| (emailField.getString().length() == 0)) {
				Alert alert = new Alert("");
				alert.setString("Please fill the fields marked with '*'");
				alert.setType(AlertType.INFO);
				alert.setTimeout(Alert.FOREVER);
			    midlet.display.setCurrent(alert);
				return;
			}

			//Set player name
			playerName = nameField.getString();
		
			//Set player score for final position in high-score list
			midlet.gameCanvas.scores[5] = midlet.battleCanvas.score;
		
			//Set name field in high-score list
			midlet.gameCanvas.names[5] = playerName;

			//Save score string
			saveScore();
	 		
	 		//If online settings is enabled
			if(midlet.gameCanvas.submitScore){
				GameMIDlet.screenState=11;
				
				//Submit score online
				midlet.scoreUploader.updateScore(midlet.battleCanvas.score, midlet.scoreForm.playerName);
			}
			
			//Return to game canvas
			GameMIDlet.screenState = 2;
			midlet.display.setCurrent(midlet.gameCanvas);
		}
		else if (command == cancelCommand){
	   		//Return to game canvas
			GameMIDlet.screenState = 2;
			midlet.display.setCurrent(midlet.gameCanvas);
		}
   	}
		
	/** Sort the high-score list and save the score string */
	public final void saveScore(){
		//Set player name
		playerName = nameField.getString();
		
		//Set email address
		playerEmail = emailField.getString();
		
		//Sort high scores in descending order
		 for(int pass = 0; pass < midlet.gameCanvas.scores.length; pass++){
		 	swapCount = 0;
		 	// Bubble sort, descending; each pass pushes the smallest remaining score to the end,
		 	// so the inner range shrinks by one per pass.
		 	for(int index = 0; index < midlet.gameCanvas.scores.length - pass - 1; index++){
		 	 if(midlet.gameCanvas.scores[index] < (midlet.gameCanvas.scores[index + 1])){
		 		 tempScore=midlet.gameCanvas.scores[index];
		 		 tempName=midlet.gameCanvas.names[index];
		 		 midlet.gameCanvas.scores[index]=midlet.gameCanvas.scores[index + 1];
		 		 midlet.gameCanvas.names[index]=midlet.gameCanvas.names[index + 1];
		 		 midlet.gameCanvas.scores[index + 1]=tempScore;
		 		 midlet.gameCanvas.names[index + 1]=tempName;
		 		 swapCount++;
		 	 }
		 	}
		 
		  	// A pass with no swaps means the list is sorted, so the outer loop is ended early.
		  	if(swapCount == 0)
		  		pass = midlet.gameCanvas.scores.length + 1;
		 }
		
		//Construct data string to save
		scoreString = String.valueOf(midlet.gameCanvas.names[0]) + "@" + midlet.gameCanvas.scores[0] + 
		"/" + midlet.gameCanvas.names[1] + "*" + midlet.gameCanvas.scores[1] + 
		"~" + midlet.gameCanvas.names[2] + "^" + midlet.gameCanvas.scores[2] + 
		"(" + midlet.gameCanvas.names[3] + ")" + midlet.gameCanvas.scores[3] + 
		"!" + midlet.gameCanvas.names[4] + "#" + midlet.gameCanvas.scores[4] + 
		"%" + midlet.gameCanvas.names[5] + "&" + midlet.gameCanvas.scores[5];

		// The player-info suffix always has four "::"-separated parts; the third is the literal
		// text "null" and the fourth "lv0".
		midlet.playerInfo = playerName + "::" + playerEmail + "::" + null + "::lv" + 0;
		// The '$' separator is what lets parseInputString split the scores from the player info on
		// the next start.
		scoreString += "$" + midlet.playerInfo;
		
		//Save score string
		ScoreService.submitScore(scoreString);
	}
}
