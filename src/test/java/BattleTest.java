/*
 * Drives the battle through Phone, starting every test at the main menu. Most tests reach play
 * with battle(0), call freeze so that no enemy moves, then write BattleCanvas's private arrays and
 * fields by reflection through the ints and value helpers, and check the result after painted
 * frames. Keys go in as codes: -5 fires or selects, -1 to -4 move or step through rows, 35 is #
 * and 42 is *. The After method ends the MIDlet, so each test's frame timer stops before the next
 * Phone starts on empty stores.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

/** A new game, the battle, pickups and weapons, pause and quit, game over. */
public class BattleTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own Phone, already at the
     * main menu.
     */
    private final Phone phone = new Phone().mainMenu();

    private final BattleCanvas battle = phone.midlet.battleCanvas;

    @After
    public void end() {
        phone.end();
    }

    /**
     * Phone.get hands back the array itself, not a copy, so writing into it changes the running
     * game.
     */
    private int[] ints(String name) {
        return (int[]) Phone.get(battle, name);
    }

    /**
     * A misspelt field name fails the test through the AssertionError that Phone.get throws.
     */
    private int value(String name) {
        return (Integer) Phone.get(battle, name);
    }

    /** Puts enemy i, standing, at x, y. */
    private void enemy(int i, int x, int y) {
        ints("enemyX")[i] = x;
        ints("enemyY")[i] = y;
        // State 0 is the standing state that freeze sets, so the enemy stays at the point given.
        ints("enemyState")[i] = 0;
    }

    /**
     * The press lasts one painted frame, which the hit test expects to count as a single shot.
     */
    private void fire() {
        phone.press(-5);
        phone.frames(1);
        phone.release(-5);
    }

    @Test
    public void newGameRunsTheStoryAndInstructionsThenLoadsTheBattle() {
        phone.keys(-5);
        assertEquals(20, GameMIDlet.screenState);
        // Two rows down picks the third difficulty, which should bring three bosses and 15
        // enemies.
        phone.keys(-2, -2, -5);
        assertEquals("Suicidal: three bosses", 3, battle.bossCount);
        assertEquals(15, ints("enemyState").length);
        assertEquals(3, GameMIDlet.screenState);
        phone.keys(-2, -5);
        assertEquals(211, GameMIDlet.screenState);
        phone.keys(-5, -5, -5);
        assertSame(battle, phone.showing());
        // Loading takes 51 painted frames: after 50 the stage is still 0 and the 51st makes it 1,
        // which is why Phone.battle paints 51.
        phone.frames(50);
        assertEquals("still loading", 0, battle.stage);
        phone.frames(1);
        assertEquals(1, battle.stage);
    }

    @Test
    public void thePlayerWalksScrollsTheViewAndIsStoppedByATomb() {
        phone.battle(0);
        phone.freeze();
        // Up is held for 10 frames, but the expected playerY of 156 is where the tomb stops the
        // walk.
        phone.press(-1);
        phone.frames(10);
        assertEquals("the tomb at 225,134 blocks the way up", 156, value("playerY"));
        phone.release(-1);
        phone.press(-4);
        phone.frames(10);
        assertEquals(280, value("playerX"));
        assertEquals(100, value("cameraX"));
    }

    @Test
    public void fireHitsTheFirstEnemyInLineWithin80Pixels() {
        phone.battle(0);
        phone.freeze();
        enemy(1, 240, 300);
        fire();
        assertEquals("90 px below is out of reach", 0, ints("enemyHits")[1]);
        // Enemies 2 and 3 share the line of fire; only the first in line, at y 220, takes the hit
        // and goes to state 3.
        enemy(2, 240, 220);
        enemy(3, 240, 240);
        fire();
        assertEquals(1, ints("enemyHits")[2]);
        assertEquals(3, ints("enemyState")[2]);
        assertEquals(0, ints("enemyHits")[3]);
    }

    @Test
    public void aKillScoresTwoABossFiveAndANewGameCountsOnlyItsOwnKills() {
        phone.battle(0);
        phone.freeze();
        // These hit counts sit exactly on the limits, 10 for an enemy and 20 for enemy 0, the
        // boss, so one frame must score nothing.
        ints("enemyHits")[1] = 10;
        ints("enemyHits")[0] = 20;
        phone.frames(1);
        assertEquals("not yet: an enemy needs more than 10 hits, a boss more than 20", 0, battle.score);
        ints("enemyHits")[1] = 11;
        phone.frames(1);
        assertEquals(2, battle.score);
        ints("enemyHits")[0] = 21;
        phone.frames(1);
        // 2 for the first kill plus 5 for the boss gives 7.
        assertEquals(7, battle.score);

        // * and one frame open the pause menu; one row down and two selects start a new game,
        // which must reset the score to 0.
        phone.keys(42);
        phone.frames(1);
        phone.keys(-2, -5, -5);
        assertEquals(0, battle.score);
        phone.keys(-5, -5, -5, -5);
        phone.frames(51);
        phone.freeze();
        // In the new battle the same kill scores 2 from 0, not on top of the old 7.
        ints("enemyHits")[1] = 11;
        phone.frames(1);
        assertEquals(2, battle.score);
    }

    @Test
    public void aPickupIsLaidOnTheFieldAndWalkingOverItAddsAmmunitionAndArmsItsWeapon() {
        phone.battle(0);
        phone.freeze();
        ShotManager shots = (ShotManager) Phone.get(battle, "shotManager");
        // Setting frame to 60 lets the next paint lay entry 0, whose turn in ShotManager is i *
        // PACE / length, which is 0 for i 0.
        Phone.set(battle, "frame", 60);
        phone.frames(1);
        assertEquals(1, shots.states[0]);
        assertTrue(shots.types[0] >= 1 && shots.types[0] <= 4);
        // The random offsets run 0 to 400 and 0 to 210, so x is 40 to 440 and y is 70 to 280.
        assertTrue(shots.xs[0] >= 40 && shots.xs[0] <= 440 && shots.ys[0] >= 70 && shots.ys[0] <= 280);

        battle.slotCounts[1] = 90;
        shots.xs[0] = 240;
        shots.ys[0] = 180;
        shots.types[0] = 2;
        // With the pickup moved under the player, the AK adds 20 to 90, and Math.min cuts the 110
        // to 98.
        phone.frames(1);
        assertEquals(0, shots.states[0]);
        assertEquals(2, battle.weaponIndex);
        assertEquals("kept under 99", 98, battle.slotCounts[1]);
    }

    @Test
    public void theAk47FiresWhileHeldAndAnEmptyWeaponStepsDown() {
        phone.battle(0);
        phone.freeze();
        battle.weaponIndex = 2;
        battle.slotCounts[0] = 5;
        battle.slotCounts[1] = 10;
        // The machine-gun Player's state is checked below, so the mode is set to 0 first.
        phone.midlet.mode = 0;
        phone.press(-5);
        phone.frames(6);
        assertEquals(Player.STARTED, phone.midlet.machinegunPlayer.getState());
        phone.release(-5);
        // Ten rounds held for six frames should end at 7, one shot every other frame.
        assertEquals("one shot every other frame", 7, battle.slotCounts[1]);
        assertNotEquals("the machine-gun sound stops on release", Player.STARTED, phone.midlet.machinegunPlayer.getState());
        battle.weaponIndex = 3;
        // The shotgun slot was never filled, so the first shot finds it empty and the AK, which
        // still has 7 rounds, is armed.
        fire();
        assertEquals("the shotgun is empty: down to the best loaded weapon", 2, battle.weaponIndex);
    }

    @Test
    public void aGrenadeBlastHurtsEveryEnemyItCovers() {
        phone.battle(0);
        phone.freeze();
        battle.weaponIndex = 4;
        battle.slotCounts[3] = 1;
        // Enemies 0 and 1 stand together inside the blast; enemy 2 at 40, 40 stands outside it.
        enemy(0, 260, 246);
        enemy(1, 260, 246);
        enemy(2, 40, 40);
        fire();
        assertEquals("the last grenade is thrown: no loaded weapon is left", 0, battle.weaponIndex);
        // Twenty frames let the blast run out, after which specialPhase is back to 0.
        phone.frames(20);
        assertEquals(0, value("specialPhase"));
        assertTrue(ints("enemyState")[1] >= 4);
        assertEquals("one blast is 15 hits: a boss needs two", 15, ints("enemyHits")[0]);
        assertEquals(2, battle.score);
        assertEquals(0, ints("enemyHits")[2]);
    }

    @Test
    public void hashPausesAndStarGoesToThePauseMenuWhoseContinueResumesTheSameBattle() {
        phone.battle(0);
        phone.freeze();
        phone.keys(35);
        assertTrue(battle.paused);
        // Read while paused, so that five painted frames can be shown to leave it unchanged.
        int frame = value("frame");
        phone.frames(5);
        assertEquals("nothing moves while paused", frame, value("frame"));
        phone.keys(42);
        assertEquals("* is ignored while paused", 1, battle.stage);
        phone.keys(35);
        assertFalse(battle.paused);

        // A score set before the pause menu must still be there after Continue.
        battle.score = 4;
        phone.keys(42);
        phone.frames(1);
        assertEquals(100, GameMIDlet.screenState);
        phone.keys(-5);
        phone.frames(52);
        assertSame(battle, phone.showing());
        assertEquals(1, battle.stage);
        assertEquals(4, battle.score);
    }

    @Test
    public void thePauseMenuOpensNewGameAndTheMainMenuWithContinueAndExits() {
        phone.battle(0);
        phone.keys(42);
        phone.frames(1);
        phone.keys(-2, -5);
        assertEquals("New Game", 20, GameMIDlet.screenState);
        phone.keys(-5, -5, -5, -5, -5);
        phone.frames(51);
        phone.keys(42);
        phone.frames(1);
        // Two rows down from the pause menu opens the main menu, whose first row now reads
        // Continue.
        phone.keys(-2, -2, -5);
        assertEquals(2, GameMIDlet.screenState);
        assertEquals("Continue", ((String[]) Phone.get(phone.midlet.gameCanvas, "mainMenuItems"))[0]);
        phone.keys(-5);
        assertEquals(999, GameMIDlet.screenState);
        phone.frames(52);
        assertEquals(1, battle.stage);

        phone.keys(42);
        phone.frames(1);
        // Set just before Exit, which is one row up in the pause menu, so the restart can show
        // that Exit stored it.
        phone.midlet.dataLoader.shotCount = 3;
        phone.keys(-1, -5);
        assertNull("Exit ends the MIDlet", phone.midlet.gameCanvas);
        // restart keeps the record stores, so the new run reads the count back.
        assertEquals(3, phone.restart().midlet.dataLoader.shotCount);
    }

    @Test
    public void aFullRageMeterPlaysTheDeathAndShowsTheScorecard() {
        phone.battle(0);
        // gameOver fills the rage meter with a score of 37 and should stop at the submit prompt,
        // state 13.
        phone.gameOver(37);
        assertEquals(13, GameMIDlet.screenState);
        assertEquals("Play Again", ((String[]) Phone.get(phone.midlet.gameCanvas, "mainMenuItems"))[0]);
    }
}
