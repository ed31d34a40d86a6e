import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Minigame 67 (PitchGameScene): FIRE when the running fielder's shadow meets the target, then
 * FIRE again while the swing meter is in its green zone; the round lasts 45 s on tier 0.
 */
public class PitchGameTest extends GameDriver {
    PitchGameScene pitch;

    @Before
    public void startFromFreePlay() throws Exception {
        bootToFreePlay();
        pitch = (PitchGameScene) startMinigame(67);
        // start prompt, then the three tutorial pages (outside career)
        tapFireUntil(3);
        // the camera pans onto the field and the first pitch is set up
        for (int i = 0; i < 60 && pitch.gameMode != 1; i++) {
            frame(0);
        }
        assertEquals(1, pitch.gameMode);
    }

    /** FIRE once the fielder's shadow is over the moving target: the swing meter starts. */
    void lineUp() {
        for (int i = 0; i < 400 && pitch.gameMode == 1; i++) {
            // The fielder counts as over the target when the two centres are closer than half the
            // target's radius.
            boolean over = Math.abs(pitch.ballTarget.x - pitch.shadowMarker.x) < pitch.ballTarget.radius / 2;
            frame(over ? FIRE : 0);
        }
        assertEquals(2, pitch.gameMode);
    }

    /** FIRE when the swing meter shows the wanted position range [from, to]. */
    void swingAt(int from, int to) {
        // FIRE is sent only on frames where swingPos is in range, and the loop stops once the
        // scene takes the swing.
        for (int i = 0; i < 200 && !pitch.swingRequested; i++) {
            frame(pitch.swingPos >= from && pitch.swingPos <= to ? FIRE : 0);
        }
        assertTrue(pitch.swingRequested);
    }

    @Test
    public void roundWithAGoodSwingEndsWithItsScoreInTheTable() {
        lineUp();
        // the green zone lies between lowZoneStart and zoneCenter percent of the 22 positions
        swingAt((pitch.lowZoneStart * 22 + 99) / 100, (pitch.zoneCenter * 22 - 1) / 100);
        for (int i = 0; i < 600 && pitch.roundScore == 0; i++) {
            frame(0);
        }
        assertEquals(150, pitch.roundScore);
        // the 45 s clock runs out: result banner, then FIRE closes the round
        for (int i = 0; i < 900 && pitch.state != 4; i++) {
            frame(0);
        }
        assertEquals(4, pitch.state);
        assertRoundStored(150);
    }

    @Test
    public void aSwingBelowTheZoneMissesAndANewPitchFollows() {
        lineUp();
        // Positions 2 to 6 lie below the green zone. The scene must answer with gameMode 7 and
        // hitQuality 4.
        swingAt(2, 6);
        assertEquals(7, pitch.gameMode);
        assertEquals(4, pitch.hitQuality);
        // After the miss the scene returns to gameMode 1 for the next pitch, and the score stays
        // 0.
        for (int i = 0; i < 600 && pitch.gameMode == 7; i++) {
            frame(0);
        }
        assertEquals(1, pitch.gameMode);
        assertEquals(0, pitch.roundScore);
    }
}
