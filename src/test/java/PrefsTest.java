/*
 * Checks that saved data survives a round trip through the "prefs" record store. Each test boots
 * to the main menu on an empty store, changes game.prefs directly or through the options menu,
 * then builds a fresh PrefsStore that loads the store as a restart would. The tests cover the
 * sound and language settings, the per-mode high-score lists and their order, the options menu's
 * data reset, and free-play unlocks that can be marked only once.
 */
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
public class PrefsTest extends GameDriver {
    /** Starts on an empty record store. */
    @Before
    public void start() throws Exception {
        bootToMainMenu();
    }

    /** What a restart reads back from the record store. */
    PrefsStore restart() {
        // A second PrefsStore, rather than game.prefs, is used so that the assertions see only
        // what was written to the record store; loadPrefs must report success.
        PrefsStore loaded = new PrefsStore(game);
        assertTrue(loaded.loadPrefs());
        return loaded;
    }

    @Test
    public void firstStartCreatesTheStoreAndARestartReadsItBack() throws Exception {
        // Booting alone has already written exactly one record, before any explicit save.
        assertEquals(1, RecordStore.openRecordStore("prefs", false).getNumRecords());
        game.prefs.soundOn = true;
        game.prefs.language = "fr";
        game.prefs.insertScore(120, 4, 0);
        game.prefs.markedOnce[4] = true;
        game.prefs.stateGrid[0][1] = 1;
        game.prefs.cupRound = 2;
        game.homeTeam.setAll(3, 4, 5);
        game.prefs.savePrefs();

        PrefsStore loaded = restart();
        assertTrue(loaded.soundOn);
        assertEquals("fr", loaded.language);
        assertEquals(120, loaded.scoreList[4][0]);
        assertTrue(loaded.canAccess(4));
        assertEquals(1, loaded.stateGrid[0][1]);
        assertEquals(2, loaded.cupRound);
        assertArrayEquals(new int[]{3, 4, 5}, game.homeTeam.stats);
    }

    @Test
    public void aScoreTakesItsPlaceAndATooLowOneIsLeftOut() {
        // Fills mode 2's list with 100, 200, … up to numHiScores × 100, kept highest first.
        for (int i = 1; i <= GameCanvas.numHiScores; i++) {
            game.prefs.insertScore(i * 100, 2, 0);
        }
        // 450 falls between 500 and 400, so it goes in at index 1 and insertScore returns that
        // index; 400 moves down to index 2 and the lowest entry, 100, drops off the end.
        assertEquals(1, game.prefs.insertScore(450, 2, 0));
        assertEquals(500, game.prefs.scoreList[2][0]);
        assertEquals(450, game.prefs.scoreList[2][1]);
        assertEquals(400, game.prefs.scoreList[2][2]);
        // With 100 gone, the lowest entry is now 200, so 150 is refused (-1) and the last slot
        // still holds 200.
        assertEquals(-1, game.prefs.insertScore(150, 2, 0));
        assertEquals(200, game.prefs.scoreList[2][GameCanvas.numHiScores - 1]);
    }

    @Test
    public void resetDataInOptionsClearsTheProgressButKeepsTheSound() {
        game.prefs.soundOn = true;
        game.prefs.insertScore(300, 1, 0);
        game.prefs.markAndSave(1);
        // Screen index 4 is the options menu that holds "reset data".
        game.screenManager.showScreenIndex(4);
        game.handleInput(UP, UP, 0);  // up wraps to the last item, "reset data"
        game.handleInput(FIRE, FIRE, 0);
        game.handleInput(LEFT_SOFT, LEFT_SOFT, 0);  // the first key only ends the slide-in
        game.handleInput(LEFT_SOFT, LEFT_SOFT, 0);

        PrefsStore loaded = restart();
        assertEquals(0, loaded.scoreList[1][0]);
        assertFalse(loaded.canAccess(1));
        assertTrue(loaded.soundOn);
        // After the reset, the game is back on screen 2.
        assertEquals(game.screenManager.screens[2], game.screenManager.currentScreen);
    }

    @Test
    public void aMinigameUnlocksOnceForFreePlay() {
        assertFalse(game.prefs.canAccess(6));
        // markAndSave returns true only when it newly marks a minigame; a second call on the same
        // id returns false, and the mark persists across a restart.
        assertTrue(game.prefs.markAndSave(6));
        assertFalse(game.prefs.markAndSave(6));
        assertTrue(restart().canAccess(6));
    }
}
