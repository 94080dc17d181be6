/*
 * Checks the main menu's Sound, Instructions and About rows, starting from the menu that Phone
 * reaches after answering the sound prompt with #. The sound test puts Level objects in place of
 * the MIDlet's volume controls, then reads back the levels that the menu set on them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.media.control.VolumeControl;

import org.junit.After;
import org.junit.Test;

/** Sound and volume, the instructions and About, from the main menu. */
public class MenuTest {
    private final Phone phone = new Phone().mainMenu();

    @After
    public void end() {
        phone.end();
    }

    /** Keeps the level set, which MicroEmulator's MIDI volume control does not. */
    static class Level implements VolumeControl {
        /**
         * -1 marks a level that was never set.
         */
        int level = -1;
        public int setLevel(int level) { return this.level = level; }
        public int getLevel() { return level; }
        public void setMute(boolean mute) {}
        public boolean isMuted() { return false; }
    }

    @Test
    public void soundRowTogglesTheSoundAndMovesTheVolumeOfBothControls() {
        Level intro = new Level();
        Level shotgun = new Level();
        // The controls are swapped before any key, so each later volume change lands in these
        // objects.
        phone.midlet.introVolume = intro;
        phone.midlet.shotgunVolume = shotgun;
        // Read once; the later asserts see its entries change in place, so the canvas must rewrite
        // this same array.
        String[] rows = (String[]) Phone.get(phone.midlet.gameCanvas, "mainMenuItems");
        phone.keys(-2, -2, -5);
        assertEquals("Sound On", rows[2]);
        assertEquals(0, phone.midlet.mode);
        // Two presses of -3 should bring the level to 3 and both controls to 60, so each step is
        // worth 20 on the control.
        phone.keys(-3, -3);
        assertEquals(3, phone.midlet.volumeLevel);
        assertEquals(60, intro.level);
        assertEquals(60, shotgun.level);
        // Three steps up from 3 would reach 6, but the level stops at 5, which is 100 on the
        // control.
        phone.keys(-4, -4, -4);
        assertEquals("the level stops at 5", 5, phone.midlet.volumeLevel);
        assertEquals(100, intro.level);
        phone.keys(-5);
        assertEquals("Sound Off", rows[2]);
        assertEquals(1, phone.midlet.mode);
    }

    @Test
    public void instructionsTurnThroughThreePagesAndSelectReturns() {
        phone.keys(-2, -5);
        assertEquals(21, GameMIDlet.screenState);
        // Three presses of down from page 0 stop at page 2, the last of three.
        phone.keys(-2, -2, -2);
        assertEquals("down stops at the last page", 2, Phone.get(phone.midlet.gameCanvas, "helpPage"));
        phone.keys(-1);
        assertEquals(1, Phone.get(phone.midlet.gameCanvas, "helpPage"));
        phone.keys(-5);
        assertEquals(2, GameMIDlet.screenState);
        assertEquals("the main menu turns the pages back", 0, Phone.get(phone.midlet.gameCanvas, "helpPage"));
    }

    @Test
    public void aboutShowsItsTenLinesAndSelectReturns() {
        // Two rows up from the first row reach About, state 25.
        phone.keys(-1, -1, -5);
        assertEquals(25, GameMIDlet.screenState);
        assertEquals(10, ((String[]) Phone.get(phone.midlet.gameCanvas, "textLines")).length);
        phone.keys(-5);
        assertEquals(2, GameMIDlet.screenState);
        assertSame(phone.midlet.gameCanvas, phone.showing());
    }
}
