/**
 * Keeps the high-score string that ScoreSubmitForm.saveScore builds in an RMS record store, and
 * hands it back on the next start.
 */
final class ScoreService{
	/** Returns the saved score string, or null before the first save. */
	static String loadScore(){
		return DataLoader.readRecord("Scores");
	}

	static void submitScore(String scoreString){
		DataLoader.writeRecord("Scores", scoreString);
	}
}
