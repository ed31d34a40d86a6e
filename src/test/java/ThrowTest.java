import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Minigame 68 (ThrowScene): eight throws; turning LEFT/RIGHT to the side the ball is thrown to
 * catches it for 200 points.
 */
public class ThrowTest extends GameDriver {
    ThrowScene scene;

    @Before
    public void startFromFreePlay() throws Exception {
        bootToFreePlay();
        scene = (ThrowScene) startMinigame(68);
        // the tip (outside career), then the start prompt
        assertEquals(-10, scene.state);
        tapFireUntil(1);
    }

    /** Plays one throw, turning to `right` (or the other side) of the one it is thrown to. */
    void playThrow(boolean right) {
        int left = scene.bounceIndex;
        // bounceIndex drops by one per finished throw; 500 frames caps the wait.
        for (int i = 0; i < 500 && scene.bounceIndex == left; i++) {
            int key = 0;
            // Keys are sent only on even frames of state 4, so the key is released between
            // presses.
            if (scene.state == 4 && i % 2 == 0) {
                // With lastSide 0 and right true this sends LEFT, turning toward the throw; right
                // false turns away.
                key = (ThrowScene.lastSide == 0) == right ? LEFT : RIGHT;
            }
            frame(key);
        }
        assertEquals(left - 1, scene.bounceIndex);
    }

    @Test
    public void eightCaughtThrowsScoreTwoHundredEachAndAreStored() {
        for (int i = 0; i < 8; i++) {
            playThrow(true);
        }
        for (int i = 0; i < 200 && scene.state == 5; i++) {
            frame(0);
        }
        assertEquals(6, scene.state);
        // Eight catches at 200 points each make 1600.
        assertEquals(1600, scene.roundScore);
        assertRoundStored(1600);
    }

    @Test
    public void aCurvedThrowAtTheBallsOwnDepthFliesStraight() {
        Runner ball = scene.ball;
        // A target at the ball's own depth leaves no depth velocity, and the curve spin then adds
        // no sideways acceleration.
        ball.pushToward(new Particle(30, 0, GameCanvas.toInt(ball.pos.z)), 158, scene.curveSpin);
        assertEquals(0, ball.pos.velZ);
        assertEquals(0, ball.accelX);
        assertTrue(ball.pos.velX < 0);
    }

    @Test
    public void turningTheWrongWayScoresNothingAndShowsTheSideHint() {
        playThrow(false);
        assertEquals(0, scene.roundScore);
        // The first throw's slot is 7.
        assertFalse(scene.caught[7]);
        for (int i = 0; i < 200 && scene.state == 5; i++) {
            frame(0);
        }
        // at the first tier a dropped throw goes back to the start prompt with a hint
        assertEquals(0, scene.state);
    }
}
