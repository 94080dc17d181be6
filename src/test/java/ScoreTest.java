/*
 * Covers saving scores. Each test seeds GameCanvas's kept scores, plays a battle to game over, and
 * answers the submit prompt with * to open the form or # to save without it. It then reads the
 * saved string back through ScoreService. The expected strings hold six name and score pairs
 * between separator characters, then $ and the player info, whose fields are joined by ::.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;

/** The submit prompt, the score form, the kept scores and the Top Score list. */
public class ScoreTest {
    /**
     * Not final, because one test swaps in a new Phone partway through and the After method must
     * end that one.
     */
    private Phone phone = new Phone().mainMenu();

    @After
    public void end() {
        phone.end();
    }

    /** Keeps these five scores, named A to E, then plays a game that ends with score. */
    private void gameOver(int score, int[] kept) {
        // Only the first five kept scores are overwritten, before the battle, so the new score is
        // ranked against them.
        System.arraycopy(kept, 0, phone.midlet.gameCanvas.scores, 0, 5);
        phone.battle(0);
        phone.gameOver(score);
    }

    @Test
    public void okSortsTheScoreIntoTheKeptScoresAndSavesThemWithTheNameAndEmail() {
        gameOver(35, new int[] {50, 40, 30, 20, 10});
        phone.keys(42);
        assertSame(phone.midlet.scoreForm, phone.showing());
        phone.fill("Ann", "a@x");
        phone.form("okCommand");
        // 35 goes in after 40 under the typed name, and E's 10 moves to the sixth place.
        assertEquals("A@50/B*40~Ann^35(C)30!D#20%E&10$Ann::a@x::null::lv0", ScoreService.loadScore());
        assertEquals(2, GameMIDlet.screenState);
        assertSame(phone.midlet.gameCanvas, phone.showing());
    }

    @Test
    public void okWithAnEmptyFieldShowsTheAlertAndSavesNothing() {
        gameOver(12, new int[5]);
        phone.keys(42);
        phone.fill("Ann", "");
        phone.form("okCommand");
        // An empty email field brings up the alert instead of saving, so the store stays empty.
        assertEquals("Please fill the fields marked with '*'", ((Alert) phone.showing()).getString());
        assertNull(ScoreService.loadScore());
    }

    @Test
    public void cancelReturnsToTheMainMenuWithoutSaving() {
        gameOver(12, new int[5]);
        phone.keys(42);
        phone.form("cancelCommand");
        assertEquals(2, GameMIDlet.screenState);
        assertSame(phone.midlet.gameCanvas, phone.showing());
        assertNull(ScoreService.loadScore());
    }

    @Test
    public void hashSavesOnlyAScoreThatReachesTheTopFive() {
        // 5 is below the fifth kept score of 10, so # saves nothing and submitScore ends false.
        gameOver(5, new int[] {50, 40, 30, 20, 10});
        phone.keys(35);
        assertFalse(phone.midlet.gameCanvas.submitScore);
        assertEquals(2, GameMIDlet.screenState);
        assertNull(ScoreService.loadScore());

        phone.end();
        // A new Phone starts again on empty stores.
        phone = new Phone().mainMenu();
        gameOver(15, new int[] {50, 40, 30, 20, 10});
        phone.keys(35);
        // 15 beats 10, so it is saved fifth under the name F, and E's 10 moves down to sixth.
        assertTrue(ScoreService.loadScore().startsWith("A@50/B*40~C^30(D)20!F#15%E&10$"));
    }

    @Test
    public void theSavedScoresSurviveARestartAndTheFormKeepsTheLastNameAndEmail() {
        gameOver(120, new int[5]);
        phone.keys(42);
        phone.fill("Ann", "a@x");
        phone.form("okCommand");

        // restart keeps the stores, so the new run reads the scores and player info back; three
        // rows down opens Top Score, state 23.
        phone = phone.restart().mainMenu();
        phone.keys(-2, -2, -2, -5);
        assertEquals(23, GameMIDlet.screenState);
        assertEquals(120, phone.midlet.gameCanvas.scores[0]);
        assertEquals("Ann", phone.midlet.gameCanvas.names[0]);
        assertEquals("Ann::a@x::null::lv0", phone.midlet.playerInfo);
        assertEquals("Ann", ((TextField) phone.midlet.scoreForm.get(0)).getString());
        assertEquals("a@x", ((TextField) phone.midlet.scoreForm.get(1)).getString());
        phone.keys(-5);
        assertEquals(2, GameMIDlet.screenState);
    }

    @Test
    public void scoresSavedWithoutPlayerInfoAreReadBackToo() {
        // Six pairs with no $ part: the new run should still read the scores, L's 4 at index 5,
        // and leave playerInfo as four empty fields joined by ::.
        ScoreService.submitScore("G@9/H*8~I^7(J)6!K#5%L&4");
        phone = phone.restart();
        assertEquals(4, phone.midlet.gameCanvas.scores[5]);
        assertEquals("K", phone.midlet.gameCanvas.names[4]);
        assertEquals("::::::", phone.midlet.playerInfo);
    }
}
