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

    /** The nearest ring in screen space. */
    Circle nearestRing() {
        int slot = scene.findNearestTarget();
        Circle ring = new Circle();
        // Screen x is the ring's world x minus the camera's x offset.
        ring.x = GameCanvas.toInt(scene.balls[slot].pos.x) - GameCanvas.toInt(scene.cameraOffset.x);
        // Screen y is the inverted depth, raised by the ring's height, minus the camera's y
        // offset.
        ring.y = JugglingScene.invertY(scene.balls[slot].pos.z) - GameCanvas.toInt(scene.balls[slot].pos.y)
                - GameCanvas.toInt(scene.cameraOffset.y);
        ring.hit = scene.targets[slot].hit;
        return ring;
    }

    /** True when the nearest ring lies inside the aim now (the rings move once more before the shot is judged). */
    boolean ringInAim() {
        Circle ring = nearestRing();
        // A ring counts only while aiming and only if it has not been struck yet.
        return scene.stepState == scene.STATE_AIMING && !ring.hit
                && scene.distanceBetween(scene.aimMarker, ring) <= scene.aimMarker.radius;
    }

    /** Puts the aim `offset` px right of the nearest ring if that ring is on screen and can be struck. */
    boolean aimAtRing(int offset) {
        Circle ring = nearestRing();
        // The aim is placed only on rings inside the 176 px wide screen that can still be struck.
        if (scene.stepState != scene.STATE_AIMING || ring.hit || ring.x <= 0 || ring.x >= 176) {
            return false;
        }
        scene.aimMarker.x = ring.x + offset;
        scene.aimMarker.y = ring.y;
        return true;
    }

    @Test
    public void ringsStruckInARowScoreByAccuracyPlusComboUntilTheTimeIsUp() {
        int[] zonePoints = { 0, 20, 40, 50 };
        int[] offsets = { 0, 8, 14 };
        int hits = 0;
        int struck = 0;
        int expected = 0;
        // State 2 is play; the 2000-frame cap ends the loop if the round never finishes.
        for (int i = 0; i < 2000 && scene.state == 2; i++) {
            // FIRE goes only on even frames, so it is released between shots. The offsets cycle 0,
            // 14, 8 over the three accuracy zones.
            if (i % 2 == 0 && aimAtRing(offsets[i % 3])) {
                frame(FIRE);
                if (scene.impactMarker.visible) {
                    hits = 0;  // the ring left the aim in that frame: a miss ends the run
                    continue;
                }
                // The combo bonus stops growing at six hits before this one. An eighth hit in a
                // row in zone 3 scores 50 + 6 * 50 = 350.
                expected += zonePoints[scene.hitZone] + 50 * Math.min(hits, 6);
                hits++;
                struck++;
            } else {
                frame(0);
            }
        }
        // the round ends after 45 s
        assertEquals(3, scene.state);
        assertTrue(scene.playMillis > 45000);
        assertTrue(struck > 7);
        assertEquals(expected, scene.roundScore);
        assertRoundStored(expected);
    }

    @Test
    public void fireWithNoRingInTheAimScoresNothingAndEndsTheRun() {
        for (int i = 0; i < 2000 && scene.comboCount == 0; i++) {
            frame(i % 2 == 0 && aimAtRing(0) ? FIRE : 0);
        }
        assertEquals(1, scene.comboCount);
        // Waits, for at most 200 frames, until aiming resumes with the nearest ring outside the
        // aim.
        for (int i = 0; i < 200 && (ringInAim() || scene.stepState != scene.STATE_AIMING); i++) {
            frame(0);
        }
        int score = scene.roundScore;
        frame(FIRE);
        assertEquals(score, scene.roundScore);
        assertEquals(0, scene.comboCount);
        assertTrue(scene.impactMarker.visible);
    }

    @Test
    public void starReversesTheSweep() {
        int direction = scene.rotationDirection;
        frame(STAR);
        assertTrue(direction != scene.rotationDirection);
    }
}
