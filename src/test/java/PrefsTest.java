import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/**
 * The saved data: the "prefs" record store, the high-score tables and the free-play unlocks.
 */
public class PrefsTest {
    static final int UP = 0x2, FIRE = 0x20, LEFT_SOFT = 0x20000, RIGHT_SOFT = 0x40000;

    GameCanvas game;

    /** Starts the game as the MIDlet and a player do (start-up event, loading, language, sound, splash, title) on an empty record store. */
    @Before
    public void start() throws Exception {
        MicroEmuTestEnv.setUp();
        ScreenManager.destroy();  // a fresh MIDlet: no screens and no font bound yet
        TextRenderer.currentFrameSet = 0;
        game = new GameCanvas(new FrameWork());
        game.onStateEvent(0);
        game.createOffscreen();
        for (int i = 0; i < 5; i++) {
            game.updateState();
        }
        game.handleInput(FIRE, FIRE, 0);  // the first language
        game.handleInput(RIGHT_SOFT, RIGHT_SOFT, 0);  // no sound
        game.handleInput(0, 0, 5000);  // the two splash images
        game.handleInput(0, 0, 10000);
        game.handleInput(FIRE, FIRE, 10000);  // title screen -> main menu
    }

    /** What a restart reads back from the record store. */
    PrefsStore restart() {
        PrefsStore loaded = new PrefsStore(game);
        assertTrue(loaded.loadPrefs());
        return loaded;
    }

    @Test
    public void firstStartCreatesTheStoreAndARestartReadsItBack() throws Exception {
        assertEquals(1, RecordStore.openRecordStore("prefs", false).getNumRecords());
        game.prefs.flagA = true;
        game.prefs.language = "fr";
        game.prefs.insertScore(120, 4, 0);
        game.prefs.markedOnce[4] = true;
        game.prefs.stateGrid[0][1] = 1;
        game.prefs.cupRound = 2;
        game.homeTeam.setAll(3, 4, 5);
        game.prefs.savePrefs();

        PrefsStore loaded = restart();
        assertTrue(loaded.flagA);
        assertEquals("fr", loaded.language);
        assertEquals(120, loaded.scoreList[4][0]);
        assertTrue(loaded.canAccess(4));
        assertEquals(1, loaded.stateGrid[0][1]);
        assertEquals(2, loaded.cupRound);
        assertArrayEquals(new int[]{3, 4, 5}, game.homeTeam.stats);
    }

    @Test
    public void aScoreTakesItsPlaceAndATooLowOneIsLeftOut() {
        for (int i = 1; i <= GameCanvas.numHiScores; i++) {
            game.prefs.insertScore(i * 100, 2, 0);
        }
        assertEquals(1, game.prefs.insertScore(450, 2, 0));
        assertEquals(500, game.prefs.scoreList[2][0]);
        assertEquals(450, game.prefs.scoreList[2][1]);
        assertEquals(400, game.prefs.scoreList[2][2]);
        assertEquals(-1, game.prefs.insertScore(150, 2, 0));
        assertEquals(200, game.prefs.scoreList[2][GameCanvas.numHiScores - 1]);
    }

    @Test
    public void resetDataInOptionsClearsTheProgressButKeepsTheSound() {
        game.prefs.flagA = true;
        game.prefs.insertScore(300, 1, 0);
        game.prefs.markAndSave(1);
        game.screenManager.showScreenIndex(4);
        game.handleInput(UP, UP, 0);  // up wraps to the last item, "reset data"
        game.handleInput(FIRE, FIRE, 0);
        game.handleInput(LEFT_SOFT, LEFT_SOFT, 0);  // the first key only ends the slide-in
        game.handleInput(LEFT_SOFT, LEFT_SOFT, 0);

        PrefsStore loaded = restart();
        assertEquals(0, loaded.scoreList[1][0]);
        assertFalse(loaded.canAccess(1));
        assertTrue(loaded.flagA);
        assertEquals(game.screenManager.screens[2], game.screenManager.currentScreen);
    }

    @Test
    public void aMinigameUnlocksOnceForFreePlay() {
        assertFalse(game.prefs.canAccess(6));
        assertTrue(game.prefs.markAndSave(6));
        assertFalse(game.prefs.markAndSave(6));
        assertTrue(restart().canAccess(6));
    }
}
