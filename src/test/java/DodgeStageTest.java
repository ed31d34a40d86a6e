import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Minigame 70 (DodgeStage): a 45 s round; press the arrow the prompt shows as each opponent
 * arrives: 50 points a hit, plus a bonus for each full five hits in a row.
 */
public class DodgeStageTest extends GameDriver {
    DodgeStage dodge;

    @Before
    public void startFromFreePlay() throws Exception {
        bootToFreePlay();
        dodge = (DodgeStage) startMinigame(70);
        // the intro page (outside career), then the start prompt
        tapFireUntil(1);
    }

    /** The arrow key the prompt asks for. */
    int shownArrow() {
        if (!dodge.promptArrows.visible) {
            return 0;
        }
        // Turns the scene's expected key code into the driver's arrow bit.
        switch (dodge.expectedKey) {
            case 514: return UP;
            case 32772: return DOWN;
            case 2056: return LEFT;
            case 8208: return RIGHT;
        }
        return 0;
    }

    @Test
    public void roundOfRightArrowsScoresHitsAndCombosAndIsStored() {
        int hits = 0;
        int expected = 0;
        int[] bonus = { 0, 10, 20, 30, 40 };
        for (int i = 0; i < 2000 && dodge.state == 1; i++) {
            // Keys go only on even frames, so each arrow is a new press.
            int key = i % 2 == 0 ? shownArrow() : 0;
            frame(key);
            if (key != 0) {
                hits++;
                // The bonus grows by 10 per full five hits and stops at 40 from the 20th hit. The
                // 7th hit gives 50 + 10.
                expected += 50 + bonus[Math.min(hits, 20) / 5];
            }
        }
        assertEquals(3, dodge.state);
        assertTrue(hits > 5);
        assertEquals(expected, dodge.roundScore);
        assertRoundStored(expected);
    }

    @Test
    public void aWrongArrowBreaksTheCombo() {
        for (int i = 0; i < 400 && dodge.comboCount < 2; i++) {
            frame(i % 2 == 0 ? shownArrow() : 0);
        }
        assertEquals(2, dodge.comboCount);
        int score = dodge.roundScore;
        while (shownArrow() == 0) {
            frame(0);
        }
        // Always an arrow other than the one shown.
        frame(shownArrow() == UP ? DOWN : UP);
        assertEquals(0, dodge.comboCount);
        assertEquals(score, dodge.roundScore);
    }
}
