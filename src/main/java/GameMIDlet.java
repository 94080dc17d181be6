import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
	Display display;

	GameScreen gameCanvas;

	BattleCanvas battleCanvas;
	
	ScoreSubmitForm scoreForm;

	HighScoreCanvas highScoreCanvas;

	ScoreUploader scoreUploader;

	BitmapFont blackFont;

	BitmapFont redFont;
	
	private FrameTask frameTask;
	  
	private Timer timer;

	Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);
	
	//DataLoader instance
	DataLoader dataLoader;
	
	// Current screen state
	public static int screenState;

	// Game mode
	byte mode = 0;

	// Volume level, multiplied by 20 for the player volume controls
	int volumeLevel = 5;

	//returned string from player info
	String playerInfo = "::::::";
	
	//Input streams for the bundled sound resources
	private InputStream introStream, shotgunStream, machinegunStream, grenadeStream;
	
	//Player for sounds
	public Player introPlayer, shotgunPlayer, machinegunPlayer, grenadePlayer;
	
	//Volume controls for different sounds
	VolumeControl introVolume, shotgunVolume;

	private VolumeControl machinegunVolume, grenadeVolume;

	public int screenWidth = 360;

	public int screenHeight = 360;

	/** Creates the screens, fonts and sound players. */
	public GameMIDlet(){
		// The returned fonts are not stored.
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_UNDERLINED,
				Font.SIZE_MEDIUM);
		
		// Create a new instance of the score submission form
		scoreForm = new ScoreSubmitForm(this);
		
		//Create instance of display class so we can add items later
		display = Display.getDisplay(this);

		//Create instance of GameCanvas
		gameCanvas = new GameScreen(this);
		gameCanvas.setFullScreenMode(true);

		//Create instance of BattleCanvas
		battleCanvas = new BattleCanvas(this);
		battleCanvas.setFullScreenMode(true);
		
		//Create instance of HighScoreCanvas
		highScoreCanvas = new HighScoreCanvas(this);
		
		scoreUploader = new ScoreUploader(this);
		
		//Create instance of FrameTask
		frameTask = new FrameTask(this);

		// Create dataLoader object
		dataLoader = new DataLoader(this);

		try{
			// If either font fails to load, that field stays null and later drawText calls on it
			// will throw.
			blackFont	=	BitmapFont.load("/17_black.fnt", 16);
			redFont		=	BitmapFont.load("/17_Red.fnt", 16);
		}catch(IOException e){
			e.printStackTrace();
		}
		
	/*** Load sound files ***/
		try{
			introStream = getClass().getResourceAsStream("/sound/intro.mid");
			introPlayer = Manager.createPlayer(introStream, "audio/midi");
			introPlayer.realize();
			introVolume = (VolumeControl)introPlayer.getControl("VolumeControl");
			// Levels run 1 to 5 in this class, so 5 x 20 gives the maximum control level of 100.
			introVolume.setLevel(volumeLevel*20);
			// The player keeps the stream it was created from; only this field reference is
			// dropped.
			introStream = null;
		}
		catch (IOException e){
			System.out.println("" + e);
		}
		catch (MediaException m){
			m.printStackTrace();
		}
		
		try{
			shotgunStream = getClass().getResourceAsStream("/sound/shotgun.mid");
			shotgunPlayer = Manager.createPlayer(shotgunStream, "audio/midi");
			shotgunPlayer.realize();
			shotgunVolume = (VolumeControl)shotgunPlayer.getControl("VolumeControl");
			shotgunVolume.setLevel(volumeLevel*20);
			shotgunStream = null;
		}
		catch (IOException e){
			System.out.println("" + e);
		}
		catch (MediaException m){
			m.printStackTrace();
		}
		
		try{
			machinegunStream = getClass().getResourceAsStream("/sound/machinegun.mid");
			machinegunPlayer = Manager.createPlayer(machinegunStream, "audio/midi");
			machinegunPlayer.realize();
			machinegunVolume = (VolumeControl)machinegunPlayer.getControl("VolumeControl");
			machinegunVolume.setLevel(volumeLevel*20);
			machinegunStream = null;
		}
		catch (IOException e){
			System.out.println("" + e);
		}
		catch (MediaException m){
			m.printStackTrace();
		}
		
		try{
			grenadeStream = getClass().getResourceAsStream("/sound/grenade.mid");
			grenadePlayer = Manager.createPlayer(grenadeStream, "audio/midi");
			grenadePlayer.realize();
			grenadeVolume = (VolumeControl)grenadePlayer.getControl("VolumeControl");
			grenadeVolume.setLevel(volumeLevel*20);
			grenadeStream = null;
		}
		catch (IOException e){
			System.out.println("" + e);
		}
		catch (MediaException m){
			m.printStackTrace();
		}
	}

	/** Called by the application manager when the application starts. */
	protected void startApp(){		
		try {
			
			// Each startApp begins at screen state 0 before the stored scores and layout data are
			// read.
			screenState=0;
			//load front-end options/high scores
			scoreForm.scoreString = ScoreService.loadScore();
			parseInputString(gameCanvas, scoreForm.scoreString);
			
			// Load object layout data from dataLoader object
			dataLoader.data = DataLoader.readData();
			dataLoader.parseData(dataLoader.data);	
			
			// Create instance of ScoreForm class to populate player info fields
			scoreForm = new ScoreSubmitForm(this);
			
			timer = new Timer();
		    // Runs the frame task every 60 ms from the start, about 16 frames per second.
		    timer.schedule(frameTask, 0, 60);
		    
			display.setCurrent(gameCanvas);
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Called by the application manager to enter paused state
	 */
	protected void pauseApp(){
		// Pausing ends the application instead of suspending it, so no game state survives an
		// interruption.
		notifyDestroyed(); 
	}

	/** 
	 * Called by the application manager to exit this app
	 * 
	 * @param unconditional A flag set by the AMS as to whether to destroy 
	 * the MIDlet
	 */
	protected void destroyApp(boolean unconditional){
		if (gameCanvas != null)
			gameCanvas = null;
		if (battleCanvas != null)
			battleCanvas = null;
	}
	
		/** Parse the stored high-score string into the canvas name and score lists. */
		 private void parseInputString(GameScreen canvas, String data){
		 	try{
		   		// The stored string is
		   		// name0@score0/name1*score1~name2^score2(name3)score3!name4#score4%name5&score5,
		   		// optionally followed by $playerInfo, as built by ScoreSubmitForm.saveScore.
		   		canvas.names[0] = data.substring(0,data.indexOf('@'));
		   		canvas.scores[0] = Integer.parseInt(data.substring(data.indexOf('@') + 1, data.indexOf('/')));

		   		canvas.names[1] = data.substring(data.indexOf('/') + 1, data.indexOf('*'));
		   		canvas.scores[1] = Integer.parseInt(data.substring(data.indexOf('*') + 1, data.indexOf('~')));

		   		canvas.names[2]=data.substring(data.indexOf('~') + 1, data.indexOf('^'));
		   		canvas.scores[2]=Integer.parseInt(data.substring(data.indexOf('^') + 1, data.indexOf('(')));

		   		canvas.names[3]=data.substring(data.indexOf('(') + 1, data.indexOf(')'));
		   		canvas.scores[3]=Integer.parseInt(data.substring(data.indexOf(')') + 1, data.indexOf('!')));

		 		canvas.names[4]=data.substring(data.indexOf('!') + 1, data.indexOf('#'));
		   		canvas.scores[4]=Integer.parseInt(data.substring(data.indexOf('#') + 1, data.indexOf('%')));

		   		canvas.names[5]=data.substring(data.indexOf('%') + 1, data.indexOf('&'));
		   		
		 		// With a '$' suffix the last score ends at the '$' and the rest is player info;
		 		// without one the last score runs to the end of the string.
		 		if(data.indexOf("$") != -1){
		 			canvas.scores[5]=Integer.parseInt(data.substring(data.indexOf('&') + 1, data.indexOf('$')));  
					canvas.midlet.playerInfo=data.substring(data.indexOf('$') + 1, data.length());
		 		}
		 		else{
		   			canvas.scores[5] = Integer.parseInt(data.substring(data.indexOf('&') + 1, data.length()));
		   		}
			}
			catch(Exception e){
				e.printStackTrace();
			}
	 	}
}
