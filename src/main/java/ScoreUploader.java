import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends a finished game's name and score to the online score server, beside the script that
 * HighScoreCanvas reads the global list from.
 */
final class ScoreUploader{
	private GameMIDlet midlet;

	ScoreUploader(GameMIDlet midlet){
		this.midlet = midlet;
	}

	/** Sends the score by HTTP GET and reads the answer; a failure is printed, never thrown. */
	void updateScore(int score, String name){
		HttpConnection connection = null;
		try{
			connection = (HttpConnection) Connector.open("http://scores.example/backend/submitscore1.asp?game=CombatOutpost&name="
					+ encode(name) + "&score=" + score);
			InputStream input = connection.openInputStream();
			while (input.read() != -1){}
			input.close();
			System.out.println("Score sent: " + connection.getResponseCode());
		}
		catch (Exception e){
			e.printStackTrace();
		}
		finally{
			if (connection != null){
				try{
					connection.close();
				}
				catch (Exception e){}
			}
		}
	}

	/** Percent-encodes the UTF-8 bytes of text for a URL's query. */
	private static String encode(String text) throws UnsupportedEncodingException{
		byte[] bytes = text.getBytes("UTF-8");
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < bytes.length; i++){
			char c = (char) (bytes[i] & 0xff);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.'){
				out.append(c);
			}
			else{
				out.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
			}
		}
		return out.toString();
	}
}
