/*
 * Drives the cup career of a whole GameCanvas through GameDriver: each test starts in the first
 * cup, then checks the bracket, match results, abandoning and the final, mostly by reading
 * game.prefs. The bracket lives in prefs.teamSlots, sixteen rows with a team id in column 0 and,
 * in column 1, the value teamsLeft adds up. Matches start with game.startMatch and are either
 * ended at once through SimulationScreen.checkMatchEnd or played frame by frame on the shared
 * `now` clock.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The cup career: entering a cup, the match and its result, abandoning a cup, winning the final.
 */
public class CupTest extends GameDriver {
    /** From the main menu, enters the first cup: Play, career, first round, first cup. */
    @Before
    public void enterTheFirstCup() throws Exception {
        bootToMainMenu();
        // press uses System.currentTimeMillis, so these menu steps leave the test's `now` clock
        // untouched.
        for (int i = 0; i < 4; i++) {
            press(FIRE);
        }
    }

    /**
     * A freshly filled bracket gives 16 and a won first match gives 8, as the tests below check.
     */
    int teamsLeft() {
        int n = 0;
        for (int i = 0; i < 16; i++) {
            n += game.prefs.teamSlots[i][1];
        }
        return n;
    }

    @Test
    public void enteringACupFillsTheBracket() {
        assertSame(game.screenManager.screens[14], game.screenManager.currentScreen);
        assertEquals(2, game.prefs.stateGrid[0][0]);
        assertTrue(game.prefs.sweepPending);
        assertEquals(16, teamsLeft());
        assertEquals(0, game.prefs.teamSlots[0][0]);
        // Sized 32, so every team id in the bracket must lie in 0..31; a repeated id fails the
        // assertFalse below.
        boolean[] seen = new boolean[32];
        for (int i = 0; i < 16; i++) {
            assertFalse(seen[game.prefs.teamSlots[i][0]]);
            seen[game.prefs.teamSlots[i][0]] = true;
        }
        // Slot 0 holds team 0, and the away side waits with slot 1's team, the first pairing.
        assertEquals(game.prefs.teamSlots[1][0], game.awayTeam.pending);
    }

    @Test
    public void aWonMatchAdvancesTheBracket() {
        // With home at 10s, startMatch marks homeTeam dirty, and checkMatchEnd is then called
        // without playing a frame.
        game.homeTeam.setAll(10, 10, 10);
        game.startMatch(game.homeTeam, game.awayTeam);
        assertTrue(game.homeTeam.dirty);
        ((SimulationScreen) game.scene).checkMatchEnd();
        assertEquals(1, game.prefs.cupRound);
        assertEquals(8, teamsLeft());
        assertEquals(1, game.prefs.teamSlots[0][1]);
        assertSame(game.screenManager.screens[14], game.screenManager.currentScreen);
    }

    @Test
    public void aLostMatchRestoresTheStats() {
        // The added stat must not survive the loss: afterwards stats read {1, 1, 1}, and the cup
        // stays at round 0 with all 16 teams.
        game.homeTeam.addStat(0, 2);
        game.awayTeam.setAll(10, 10, 10);
        game.startMatch(game.homeTeam, game.awayTeam);
        assertFalse(game.homeTeam.dirty);
        ((SimulationScreen) game.scene).checkMatchEnd();
        assertArrayEquals(new int[]{1, 1, 1}, game.homeTeam.stats);
        assertEquals(0, game.prefs.cupRound);
        assertEquals(16, teamsLeft());
    }

    @Test
    public void abandoningResetsTheCup() {
        // From screens[2], two FIREs reach screens[17]; DOWN and FIRE open the dialog, and
        // LEFT_SOFT answers it.
        game.screenManager.resetAndShow(2);
        press(FIRE);
        press(FIRE);
        assertSame(game.screenManager.screens[17], game.screenManager.currentScreen);
        press(DOWN);
        press(FIRE);
        press(LEFT_SOFT);  // the first key only ends the slide-in
        press(LEFT_SOFT);
        assertFalse(game.prefs.sweepPending);
        assertEquals(1, game.prefs.stateGrid[0][0]);
        assertSame(game.screenManager.screens[15], game.screenManager.currentScreen);
    }

    @Test
    public void aWonFinalUnlocksTheNextCup() {
        // Round 3 with a dirty home team stands for a won final; a new PrefsStore then reads back
        // what endMatchSimulation saved.
        game.prefs.cupRound = 3;
        game.homeTeam.dirty = true;
        game.endMatchSimulation();
        PrefsStore restarted = new PrefsStore(game);
        assertTrue(restarted.loadPrefs());
        assertEquals(1, restarted.stateGrid[0][0]);
        assertEquals(1, restarted.stateGrid[0][1]);
        assertTrue(restarted.roundDone[0]);
        assertFalse(restarted.sweepPending);
    }

    @Test
    public void theMatchPlaysItsCloseUpsToTheEnd() {
        game.awayTeam.setAll(10, 10, 10);  // the away side scores
        game.startMatch(game.homeTeam, game.awayTeam);
        SimulationScreen sim = (SimulationScreen) game.scene;
        leaveLoading();
        int closeUps = 0;
        // Each pass moves 62 ms, handles no keys and paints the backdrop, bounded at 20000 frames
        // or until matchPhase reaches 4.
        for (int i = 0; i < 20000 && sim.matchPhase < 4; i++) {
            int[] before = {sim.goalsScored[0], sim.goalsScored[1]};
            int mode = sim.simMode;
            now += 62;
            game.handleInput(0, 0, now);
            sim.paintBackdrop(g);
            // A close-up is counted when simMode leaves -1 for 0, 1 or 2.
            if (mode == -1 && sim.simMode >= 0 && sim.simMode <= 2) {
                closeUps++;
            }
            for (int side = 0; side < 2; side++) {
                if (sim.matchPhase == 3 && sim.goalsScored[side] > before[side]) {
                    assertEquals(sim.pathSetDetails[2], side);  // the goal goes to the attacking side
                }
            }
        }
        assertTrue(closeUps > 1);
        assertEquals(4, sim.matchPhase);
        assertEquals(game.homeTeam.level, sim.goalsScored[0]);
        assertEquals(game.awayTeam.level, sim.goalsScored[1]);
    }

    /**
     * Unlike frame(), step leaves GameCanvas.simClock alone and paints nothing.
     */
    void step(int keys) {
        now += 62;
        game.handleInput(keys, keys, now);
    }

    @Test
    public void eachWonFinalPlaysItsEndingFromTheWalkOn() {
        // Two finals in a row, so the ending is checked again after the game has returned to the
        // menus.
        for (int cup = 0; cup < 2; cup++) {
            game.prefs.cupRound = 3;
            game.homeTeam.setAll(10, 10, 10);
            game.startMatch(game.homeTeam, game.awayTeam);
            SimulationScreen sim = (SimulationScreen) game.scene;
            leaveLoading();
            // frames without painting: the hud has no caption before the match's first one
            for (int i = 0; i < 400 && sim.type == 0; i++) {  // the match, skipped to its end
                // Odd frames send no keys, so every FIRE or RIGHT_SOFT arrives as a fresh press;
                // RIGHT_SOFT is used while matchPhase is 3 or 4.
                step(i % 2 == 1 ? 0 : sim.matchPhase == 3 || sim.matchPhase == 4 ? RIGHT_SOFT : FIRE);
            }
            assertEquals(1, sim.type);
            // endPhase is static on SimulationScreen and is read without a scene reference.
            for (int i = 0; i < 200 && SimulationScreen.endPhase == 0; i++) {
                step(0);
            }
            assertEquals(10, sim.sprites.size());  // the players walked on, then the camera pans
            // game.state stays 3 while the ending shows, and it must be back at 2 before the next
            // cup starts.
            for (int i = 0; i < 400 && game.state == 3; i++) {
                step(i % 2 == 0 ? FIRE : 0);  // the ending's text, closed by FIRE
            }
            assertEquals(2, game.state);
        }
    }
}
