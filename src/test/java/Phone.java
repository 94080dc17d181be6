import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * GameMIDlet started by a headless MicroEmulator whose display never paints by itself: a test
 * paints the showing screen into an off-screen image, one frame a call, and presses keys on it,
 * as the frame timer and the keypad would.
 */
class Phone {
    private static Common emulator;

    final GameMIDlet midlet;

    private final Graphics screen;

    /** Starts the game with empty record stores. */
    Phone() {
        this(true);
    }

    private Phone(boolean emptyStores) {
        if (emulator == null) {
            emulator = new Common(new EmulatorContext() {
                final InputMethod input = new J2SEInputMethod();
                final DeviceDisplay display = new J2SEDeviceDisplay(this);
                final FontManager fonts = new J2SEFontManager();
                final DisplayComponent quiet = new DisplayComponent() {
                    public void addDisplayRepaintListener(DisplayRepaintListener l) {}
                    public void removeDisplayRepaintListener(DisplayRepaintListener l) {}
                    public MutableImage getDisplayImage() { return null; }
                    public void repaintRequest(int x, int y, int width, int height) {}
                };
                public DisplayComponent getDisplayComponent() { return quiet; }
                public InputMethod getDeviceInputMethod() { return input; }
                public DeviceDisplay getDeviceDisplay() { return display; }
                public FontManager getDeviceFontManager() { return fonts; }
                public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
                public boolean platformRequest(String url) { return false; }
            });
            List<String> args = new ArrayList<>();
            for (String arg : new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet"}) {
                args.add(arg);
            }
            emulator.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                    J2SEDevice.class);
        }
        if (emptyStores) {
            emulator.getRecordStoreManager().deleteStores();
        }
        emulator.initMIDlet(true);
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        screen = Image.createImage(360, 360).getGraphics();
    }

    /** Ends this run of the game, as the phone does, and starts it again on the same stores. */
    Phone restart() {
        end();
        return new Phone(false);
    }

    /** Ends the MIDlet; its frame timer stops with it. */
    void end() {
        midlet.destroyApp(true);
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Lets the display finish any switch of screens, then returns what it shows. */
    Displayable showing() {
        final boolean[] done = new boolean[1];
        midlet.display.callSerially(new Runnable() {
            public void run() {
                synchronized (done) {
                    done[0] = true;
                    done.notify();
                }
            }
        });
        synchronized (done) {
            try {
                if (!done[0]) {
                    done.wait(2000);
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return display().getCurrent();
    }

    /** Paints the showing canvas n times; unlike the emulator's own painting, a throw fails the test. */
    void frames(int n) {
        for (int i = 0; i < n; i++) {
            Displayable showing = showing();
            if (showing == midlet.gameCanvas) {
                midlet.gameCanvas.paint(screen);
            } else if (showing == midlet.battleCanvas) {
                midlet.battleCanvas.paint(screen);
            } else if (showing == midlet.highScoreCanvas) {
                midlet.highScoreCanvas.paint(screen);
            }
        }
    }

    /** Presses and releases keys on the showing screen, one frame after each. */
    void keys(int... codes) {
        for (int code : codes) {
            press(code);
            release(code);
            frames(1);
        }
    }

    void press(int code) {
        showing();
        display().keyPressed(code);
        showing();
    }

    void release(int code) {
        display().keyReleased(code);
        showing();
    }

    /** From the start, answers the sound prompt with # (sound off) and goes on to the main menu. */
    Phone mainMenu() {
        frames(24);
        keys(35, -5, -5);
        frames(1);
        return this;
    }

    /**
     * From the main menu: Start Game, the difficulty that many rows down, the story and the three
     * instruction pages, then the battle's loading bar, to play.
     */
    Phone battle(int difficulty) {
        keys(-5);
        for (int i = 0; i < difficulty; i++) {
            keys(-2);
        }
        keys(-5, -5, -5, -5, -5);
        frames(51);
        return this;
    }

    /** Stops every enemy where it stands (state 0), so that only what a test sets up moves. */
    void freeze() {
        java.util.Arrays.fill((int[]) get(midlet.battleCanvas, "enemyState"), 0);
    }

    /** In battle: fills the rage meter with this score, to the scorecard, then the submit prompt. */
    void gameOver(int score) {
        midlet.battleCanvas.score = score;
        set(midlet.battleCanvas, "rageMeter", 100);
        for (int i = 0; i < 40 && showing() != midlet.gameCanvas; i++) {
            frames(1);
        }
        frames(1);
        keys(-5);
    }

    /** Types the name and email into the score form. */
    void fill(String name, String email) {
        ((TextField) midlet.scoreForm.get(0)).setString(name);
        ((TextField) midlet.scoreForm.get(1)).setString(email);
    }

    /** Chooses the form's OK or Cancel command. */
    void form(String command) {
        midlet.scoreForm.commandAction((Command) get(midlet.scoreForm, command), midlet.scoreForm);
    }

    static Object get(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
