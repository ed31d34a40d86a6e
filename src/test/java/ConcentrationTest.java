import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Minigame 72 (ConcentrationScreen): the strip scrolls, points come only while the tile under the
 * runner glows, and each cone hit costs one of three attempts.
 */
public class ConcentrationTest extends GameDriver {
    ConcentrationScreen strip;

    @Before
    public void startFromFreePlay() throws Exception {
        bootToFreePlay();
        strip = (ConcentrationScreen) startMinigame(72);
        // the four tutorial pages (outside career), the camera pan back, then the start prompt
        tapFireUntil(3);
    }

    @Test
    public void roundEndsAndItsGlowPointsAreStored() {
        for (int i = 0; i < 5000 && strip.state < 7; i++) {
            int before = strip.roundScore;
            frame(0);
            // points only come on a glowing tile
            if (!strip.glowOn && strip.state != 5) {
                assertEquals(before, strip.roundScore);
            }
        }
        assertEquals(7, strip.state);
        // A round ends either with every attempt used or with the finish line reached.
        assertTrue(strip.remainingAttempts == 0 || strip.finishLine != null);
        assertTrue(strip.roundScore > 0);
        int score = strip.roundScore;
        assertRoundStored(score);
    }

    @Test
    public void aConeHitCostsAnAttempt() {
        for (int i = 0; i < 3000 && strip.state != 6; i++) {
            frame(0);
        }
        assertEquals(6, strip.state);
        // The round starts with three attempts, so one cone hit leaves two.
        assertEquals(2, strip.remainingAttempts);
    }
}
