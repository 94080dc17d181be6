import java.util.TimerTask;

/**
 * The frame timer's task. Every screen advances in its paint, so each run repaints the canvas
 * that GameScreen.nextScreen names (0 GameScreen, 2 BattleCanvas), or, while the online list is
 * showing (state 12), lets HighScoreCanvas fetch and repaint it.
 */
final class FrameTask extends TimerTask{
	private GameMIDlet midlet;

	FrameTask(GameMIDlet midlet){
		this.midlet = midlet;
	}

	public final void run(){
		// destroyApp drops the canvases when the MIDlet ends, and the frames end with them.
		if (midlet.gameCanvas == null){
			cancel();
		}
		else if (GameMIDlet.screenState == 12){
			midlet.highScoreCanvas.update();
		}
		else if (midlet.gameCanvas.nextScreen == 2){
			midlet.battleCanvas.repaint();
		}
		else{
			midlet.gameCanvas.repaint();
		}
	}
}
