import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Minigame 71 (BounceScene): heading. FIRE while the falling ball passes the target height heads
 * it back up for 50 points; a ball that reaches the ground costs one of three lives.
 */
public class BounceTest extends GameDriver {
    BounceScene scene;

    @Before
    public void startFromFreePlay() throws Exception {
        bootToFreePlay();
        scene = (BounceScene) startMinigame(71);
        // the three tutorial pages (outside career), then the start prompt
        assertEquals(-10, scene.state);
        tapFireUntil(1);
    }

    /** True while the falling ball is strictly inside the heading window. */
    boolean inWindow() {
        int y = GameCanvas.toInt(scene.ball.pos.y);
        // The ball must be falling, with no header pending, and strictly within tolerance of
        // targetY.
        return scene.ball.pos.velY < 0 && !scene.bouncePending
                && y < scene.targetY + scene.tolerance && y > scene.targetY - scene.tolerance;
    }

    /** Heads the ball `hits` times, then lets it drop to the ground. */
    int playLife(int hits) {
        int headed = 0;
        // State 1 is play. The loop ends when the ball reaches the ground and the life ends.
        for (int i = 0; i < 3000 && scene.state == 1; i++) {
            if (headed < hits && inWindow()) {
                frame(FIRE);
                headed++;
            } else {
                frame(0);
            }
        }
        return headed;
    }

    @Test
    public void roundOfHeadersScoresFiftyEachAndEndsAfterThreeLives() {
        int headed = playLife(2);
        // One of the three lives is gone.
        assertEquals(2, scene.bounceIndex);
        tapFireUntil(1);
        headed += playLife(3);
        tapFireUntil(1);
        headed += playLife(0);
        assertEquals(5, headed);
        assertEquals(2, scene.state);
        assertEquals(0, scene.bounceIndex);
        // Five headers at 50 points each give 250.
        assertEquals(250, scene.roundScore);
        assertRoundStored(250);
    }

    @Test
    public void aHeaderOutsideTheWindowScoresNothingAndTheBallComesBackLower() {
        // Waits until the falling ball is still at or above the top edge of the window.
        for (int i = 0; i < 500 && !(scene.ball.pos.velY < 0
                && GameCanvas.toInt(scene.ball.pos.y) >= scene.targetY + scene.tolerance); i++) {
            frame(0);
        }
        // A mistimed header lowers the next bounce by 17.
        int lowered = scene.bounceHeight - 17;
        frame(FIRE);
        assertEquals(0, scene.roundScore);
        assertEquals(2, scene.markColor);
        assertEquals(lowered, scene.bounceHeight);
        assertTrue(scene.bouncePending);
    }
}
