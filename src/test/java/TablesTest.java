import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The computed tables of GameConstants as their callers read them (24.8 fixed point, 256 steps a
 * turn), and the design tables' rules: the secret code and the training count before a match.
 */
public class TablesTest extends GameDriver {
    /**
     * 1.0 in 24.8 fixed point.
     */
    static final int ONE = 256;

    @Before
    public void device() throws Exception {
        MicroEmuTestEnv.setUp();
    }

    @Test
    public void cosAndSinLookupsGiveTheQuarterTurns() {
        // A turn is 256 steps, so 64 is a quarter and 128 a half. Negative angles wrap, so
        // sin(-64) is -1.
        assertEquals(ONE, GameCanvas.cosLookup(0));
        assertEquals(0, GameCanvas.cosLookup(64));
        assertEquals(-ONE, GameCanvas.cosLookup(128));
        assertEquals(ONE, GameCanvas.sinLookup(64));
        assertEquals(-ONE, GameCanvas.sinLookup(-64));
        // cos(16) is the perspective factor: screen row 88 (the goal line) is world depth 142
        assertEquals(142, GameCanvas.toInt(JugglingScene.fromScreenY(88)));
    }

    @Test
    public void atanTableRisesSoAngleIndexFindsTheNearestStep() {
        // The table must rise strictly, since angleIndex searches it for the nearest step.
        for (int i = 1; i < GameConstants.ATAN_TABLE.length; i++) {
            assertTrue(GameConstants.ATAN_TABLE[i] > GameConstants.ATAN_TABLE[i - 1]);
        }
        assertEquals(0, GameCanvas.angleIndex(0));
        // A ratio of 1.0 gives 32, an eighth turn, and its sign is ignored. 1 << 20 is a ratio of
        // 4096.0 and gives the last step, 63.
        assertEquals(32, GameCanvas.angleIndex(ONE));
        assertEquals(32, GameCanvas.angleIndex(-ONE));
        assertEquals(63, GameCanvas.angleIndex(1 << 20));
        // the four diagonals through the quadrant mapping of angleOfVector
        assertEquals(32, GameCanvas.angleOfVector(ONE, ONE));
        assertEquals(96, GameCanvas.angleOfVector(-ONE, ONE));
        assertEquals(160, GameCanvas.angleOfVector(-ONE, -ONE));
        assertEquals(224, GameCanvas.angleOfVector(ONE, -ONE));
    }

    @Test
    public void secretCodeTypedAtTheSoundQuestionUnlocks() throws Exception {
        boot();
        game.state = 1;
        // state 1 with loadPhase 1 is where the sound question is asked.
        game.loadPhase = 1;
        int[] code = GameConstants.SECRET_CODE;
        for (int i = 0; i < code.length; i++) {
            assertFalse(game.isSecretUnlocked());
            game.handleInput(code[i], code[i], GameCanvas.simClock);
            // a wrong key in between is ignored
            game.handleInput(FIRE, FIRE, GameCanvas.simClock);
        }
        assertTrue(game.isSecretUnlocked());
        // Unlocking leaves loadPhase where it was.
        assertEquals(1, game.loadPhase);
    }

    @Test
    public void matchOpensAfterTheCupsTrainingCountWithinTheWinnerSlots() throws Exception {
        boot();
        for (int cup = 0; cup < 4; cup++) {
            game.prefs.initState();
            // Setting stateGrid[0][cup] to 2 makes getLevel report that cup.
            game.prefs.stateGrid[0][cup] = 2;
            assertEquals(cup, game.getLevel());
            int needed = GameConstants.LEVEL_THRESHOLD[cup];
            assertTrue(needed >= 1 && needed <= game.prefs.winnerSlots.length);
            // One winner short of LEVEL_THRESHOLD[cup] keeps the match closed, and reaching
            // exactly the threshold opens it.
            game.prefs.lastWinner = needed - 1;
            assertFalse(game.canAffordLevel());
            game.prefs.lastWinner = needed;
            assertTrue(game.canAffordLevel());
        }
    }
}
