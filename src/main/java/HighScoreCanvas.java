import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class HighScoreCanvas extends Canvas{

	private GameMIDlet midlet;
	
	private int lineHeight = 18;
	
	private HttpConnection connection;
	
	private String responseText;

	private String[] lines;

	int state = 0;
	
	private int lineCount = 0;
	
	public HighScoreCanvas(GameMIDlet midlet){
		super.setFullScreenMode(true);
		this.midlet=midlet;
	}

	/**
	 * Fetches the online high-score list when requested and advances
	 * the state counter.
	 */
	public final void update(){
		// State 1 triggers one fetch; parseLines resets the state to 0 afterwards, so the
		// increment below does not advance past it.
		if (state == 1){
			DataInputStream input = null;
			try{
				lines = new String[11];

				responseText = "";
				connection = (HttpConnection) Connector
						.open("http://scores.example/backend/globalhighscore1.asp?game=CombatOutpost&top=10");
				
				input = connection.openDataInputStream();
				// getLength returns -1 when the server sends no length; the byte-by-byte branch
				// then reads until end of stream.
				int len = (int) connection.getLength();
				connection.getResponseCode();
				
				if (len > 0){
					byte[] data = new byte[len];
					// The body may arrive in pieces, so reading goes on until all len bytes are in.
					input.readFully( data );
					for(int i=0; i<data.length; i++){
						// Each byte becomes one char directly, so only single-byte text comes
						// through correctly.
						responseText+=(char)data[i];
					}
				}
				else{
					int ch;
					while ((ch = input.read()) != -1){
						responseText+=(char)ch;
					}
				}
				
				//Parse high score lines	
				parseLines();
			}
			catch (Exception e){
				GameMIDlet.screenState = 2;
				midlet.display.setCurrent(midlet.gameCanvas);
				e.printStackTrace();
			}
			finally{
				if (input != null){
					try	{
						input.close();
					}
					catch (Exception e){}
				}
				if (connection != null){
					try	{
						connection.close();
					}
					catch (Exception e){}
				}
			}
		}
		
		if (state > 0){
			state++;
		}
		repaint();
	}

	//Splits the server response into lines separated by "~~"
	private void parseLines(){
		try{
			//First line
			lineCount = 0;
			lines[lineCount] = "";
			while (responseText.indexOf("~~") != -1){
				lines[lineCount] = responseText.substring(0,
						responseText.indexOf("~~"));
				responseText = responseText.substring(
						responseText.indexOf("~~") + 2);
				System.out.println(responseText);
				
				//Keep the index inside the line array
				if(lineCount < lines.length - 1)
					lineCount++;
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		state = 0;
	}

	/**
	 * Renders the background and the high-score lines.
	 * 
	 * @param g Graphics - the <code>Graphics</code> object where this is 
	 * rendered.
	 */
	public final void paint(Graphics g){	
		g.setClip(0, 0, midlet.screenWidth, midlet.screenHeight);
	    
		g.setColor(0x000000);
		g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
	
		//Load background image
		if(midlet.gameCanvas.bgImage == null){
			try{
				midlet.gameCanvas.bgImage = Image.createImage("/mbg.png");
			}
			catch(IOException e){
				e.printStackTrace();
			}
		}
		g.drawImage(midlet.gameCanvas.bgImage, 0, 0, Graphics.TOP | Graphics.LEFT); 
		g.setColor(0x00000000);
		
		// Draws lineCount + 1 lines, including the slot after the last separator, which may be
		// null if it was never filled.
		for(int i = 0; i < lineCount + 1; i++){
			g.drawLine(20, 125 + i * lineHeight, midlet.screenWidth - 20, 125 + i * lineHeight);
			midlet.redFont.drawText(g, lines[i], midlet.screenWidth / 2, 125 + i * lineHeight, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	* Handle a <code>Canvas</code> key press event.
	*
	* @param keyCode the key's code
	*/
	public final void keyPressed(int keyCode){
		//Handle key events
		switch (keyCode)
		{
			case -6:
			case -5:
			case KEY_STAR:
			case KEY_NUM5:
				try{
					// If no fetch has happened, connection is null; the exception is swallowed and
					// the screen does not change.
					connection.close();
					System.gc();
					GameMIDlet.screenState = 2;
					midlet.display.setCurrent(midlet.gameCanvas);
				}
				catch(Exception e){}
				break;
		}
	}
}
