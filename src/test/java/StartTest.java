/*
 * Drives a simulated phone through the game's start-up screens and its exit, by advancing frames
 * and pressing keys on a fresh Phone for each test. Each step is checked against the static
 * GameMIDlet.screenState, the MIDlet's mode and the canvas's menu rows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

/** Start to the main menu, and Exit. */
public class StartTest {
    private Phone phone = new Phone();

    /**
     * Runs after every test, failed ones included, so each phone is ended.
     */
    @After
    public void end() {
        phone.end();
    }

    @Test
    public void soundOnAtThePromptGoesOnToTheWarningAndTheMainMenu() {
        // Exactly 23 frames keep the loading screen at state 0, and the 24th moves it to -1, so
        // this pins the loading length.
        phone.frames(23);
        assertEquals("the loading bar is still filling", 0, GameMIDlet.screenState);
        phone.frames(1);
        assertEquals(-1, GameMIDlet.screenState);
        phone.keys(42);
        assertEquals(0, phone.midlet.mode);
        assertEquals(1111, GameMIDlet.screenState);
        phone.keys(-5);
        phone.frames(1);
        assertEquals(2, GameMIDlet.screenState);
        assertSame(phone.midlet.gameCanvas, phone.showing());
        // Row 2 of the main menu holds the sound label.
        assertEquals("Sound On", ((String[]) Phone.get(phone.midlet.gameCanvas, "mainMenuItems"))[2]);
    }

    @Test
    public void soundOffAtThePromptShowsTheIntroPictureAndTheMenuReadsSoundOff() {
        phone.frames(24);
        phone.keys(35);
        assertEquals(1, phone.midlet.mode);
        assertEquals(1, GameMIDlet.screenState);
        phone.keys(-5);
        assertEquals(1111, GameMIDlet.screenState);
        phone.keys(-5);
        phone.frames(1);
        assertEquals(2, GameMIDlet.screenState);
        String[] rows = (String[]) Phone.get(phone.midlet.gameCanvas, "mainMenuItems");
        assertEquals(7, rows.length);
        assertEquals("Sound Off", rows[2]);
    }

    @Test
    public void exitSavesTheDataAndTheNextStartReadsItBack() {
        phone.mainMenu();
        assertNull("nothing is stored on a first start", phone.midlet.dataLoader.data);
        phone.midlet.dataLoader.shotCount = 7;
        phone.keys(-1, -5);
        assertEquals(26, GameMIDlet.screenState);
        assertNull("the MIDlet has ended", phone.midlet.gameCanvas);

        // The field is replaced so @After ends the restarted phone, not the exited one.
        phone = phone.restart();
        assertEquals("7", phone.midlet.dataLoader.data);
        assertEquals(7, phone.midlet.dataLoader.shotCount);
    }
}
