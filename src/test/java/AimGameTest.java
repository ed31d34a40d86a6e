import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Minigame 73 (AimGameScreen): a 45 s round; the aim ring sweeps round the player and FIRE
 * strikes the nearest ring if it lies inside the aim: 20, 40 or 50 points by accuracy, plus 50
 * for each hit in a row; '*' reverses the sweep.
 */
public class AimGameTest extends GameDriver {
    AimGameScreen scene;

    @Before
    public void startFromFreePlay() throws Exception {
        bootToFreePlay();
        scene = (AimGameScreen) startMinigame(73);
        // the start prompt, then the tutorial page (outside career)
        assertEquals(-20, scene.state);
        tapFireUntil(2);
    }

    /** True when FIRE now would strike the nearest ring. */
    boolean ringInAim() {
        int slot = scene.findNearestTarget();
        Circle ring = new Circle();
        ring.x = GameCanvas.toInt(scene.balls[slot].pos.x) - GameCanvas.toInt(scene.cameraOffset.x);
        ring.y = JugglingScene.invertY(scene.balls[slot].pos.z) - GameCanvas.toInt(scene.balls[slot].pos.y)
                - GameCanvas.toInt(scene.cameraOffset.y);
        return scene.stepState == scene.STATE_LAUNCHED && !scene.targets[slot].hit
                && scene.distanceBetween(scene.aimMarker, ring) <= scene.aimMarker.radius;
    }

    @Test
    public void ringsStruckInARowScoreByAccuracyPlusComboUntilTheTimeIsUp() {
        int[] zonePoints = { 0, 20, 40, 50 };
        int hits = 0;
        int expected = 0;
        for (int i = 0; i < 2000 && scene.state == 2; i++) {
            if (i % 2 == 0 && ringInAim()) {
                frame(FIRE);
                expected += zonePoints[scene.hitZone] + 50 * Math.min(hits, 6);
                hits++;
            } else {
                frame(0);
            }
        }
        // the round ends after 45 s
        assertEquals(3, scene.state);
        assertTrue(scene.startMillis > 45000);
        assertTrue(hits > 1);
        assertEquals(expected, scene.bounceCount);
        assertRoundStored(expected);
    }

    @Test
    public void fireWithNoRingInTheAimScoresNothingAndEndsTheRun() {
        for (int i = 0; i < 2000 && scene.comboCount == 0; i++) {
            frame(i % 2 == 0 && ringInAim() ? FIRE : 0);
        }
        assertEquals(1, scene.comboCount);
        for (int i = 0; i < 200 && (ringInAim() || scene.stepState != scene.STATE_LAUNCHED); i++) {
            frame(0);
        }
        int score = scene.bounceCount;
        frame(FIRE);
        assertEquals(score, scene.bounceCount);
        assertEquals(0, scene.comboCount);
        assertTrue(scene.borrarImpactMarker.visible);
    }

    @Test
    public void starReversesTheSweep() {
        int direction = scene.rotationDirection;
        frame(STAR);
        assertTrue(direction != scene.rotationDirection);
    }
}
