import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Minigame 66 (SwingScreen): steer the pointer onto the target ellipse and strike with FIRE;
 * the round lasts 60 seconds.
 */
public class SwingTest extends GameDriver {
    SwingScreen swing;

    @Before
    public void startFromFreePlay() throws Exception {
        bootToFreePlay();
        swing = (SwingScreen) startMinigame(66);
        // the start prompt and the two intro pages (shown outside career)
        tapFireUntil(1);
    }

    /**
     * One frame of steering toward (x, y), the hit box offset wanted from the target; FIRE
     * once the box sits there.
     */
    boolean steer(int offX, int offY) {
        // hitBox.x + 13 is the middle of the 26 px box, and hitBox.y + 4 is the point compared
        // vertically.
        int dx = swing.target.x + offX - (swing.hitBox.x + 13);
        int dy = swing.target.y + offY - (swing.hitBox.y + 4);
        int key = 0;
        // The vertical offset is fixed before the horizontal one, each to within 2 px. No key is
        // sent while moveDirection already runs the wanted way: 2 up, 6 down, 4 left, 0 right.
        if (Math.abs(dy) > 2) {
            key = dy < 0 ? (swing.moveDirection == 2 ? 0 : UP) : (swing.moveDirection == 6 ? 0 : DOWN);
        } else if (Math.abs(dx) > 2) {
            key = dx < 0 ? (swing.moveDirection == 4 ? 0 : LEFT) : (swing.moveDirection == 0 ? 0 : RIGHT);
        } else {
            key = FIRE;
        }
        frame(key);
        // This is true only on the frame that sends FIRE.
        return key == FIRE;
    }

    void strike(int offX, int offY) {
        // Steering goes on until swingState leaves 0, within 200 frames.
        for (int i = 0; i < 200 && swing.swingState == 0; i++) {
            steer(offX, offY);
        }
        assertTrue(swing.swingState != 0);
    }

    @Test
    public void roundWithAHitEndsWithItsScoreInTheTable() {
        strike(0, 0);
        // a close overlap is a strong shot: the keeper dives and the hit scores 50 (good) or 25
        for (int i = 0; i < 200 && swing.roundScore == 0; i++) {
            frame(0);
        }
        assertTrue(swing.strongHit);
        int score = swing.roundScore;
        assertTrue(score == 50 || score == 25);
        // the 60 s clock runs out: result banner, then FIRE closes the round
        for (int i = 0; i < 1200 && swing.state != 2; i++) {
            frame(0);
        }
        assertEquals(2, swing.state);
        assertRoundStored(score);
        assertEquals(13, game.screenManager.currentScreen.menuId);
    }

    /** An offset across the target's side that stays inside the zone the pointer may roam. */
    int awayFromTarget(int distance) {
        // The offset goes left when the target sits more than 55 px into batZone and right
        // otherwise, so the pointer stays inside the zone.
        return swing.target.x - swing.batZone.x > 55 ? -distance : distance;
    }

    @Test
    public void fireOffTheTargetOnlyStopsThePointer() {
        // the boxes are 26 px wide: 40 px apart they cannot overlap
        int off = awayFromTarget(40);
        // The body is empty because steer does the work, and the loop ends on the frame that sends
        // FIRE.
        for (int i = 0; i < 200 && !steer(off, 0); i++) {
        }
        // FIRE off the target only stops the pointer (moveDirection -1), and no swing starts.
        assertEquals(-1, swing.moveDirection);
        assertEquals(0, swing.swingState);
        assertEquals(0, swing.roundScore);
    }

    @Test
    public void aBareOverlapIsAWeakShotThatScoresNothing() {
        // the boxes overlap by 2 to 6 px of their 26: under the 25 % a tier 0 shot needs
        strike(awayFromTarget(22), 0);
        for (int i = 0; i < 200 && swing.swingState != 2; i++) {
            frame(0);
        }
        assertTrue(swing.weakHit);
        assertEquals(4, swing.hitResult);
        // the shot flies wide, then a new target comes up
        for (int i = 0; i < 300 && swing.swingState != 0; i++) {
            frame(0);
        }
        assertEquals(0, swing.swingState);
        assertEquals(0, swing.roundScore);
    }

    /**
     * The offset beside the target (distance either way) at which a strike leaves the batter
     * in line with a spot of the zone wide of the goal that weak shots go to; 0 if neither.
     */
    int besideTargetInLineWithWideZone(int distance) {
        // This tries -distance, then +distance; the 2 * distance step gives just those two.
        for (int off = -distance; off <= distance; off += 2 * distance) {
            int x = swing.target.x + off;
            // The spot and 2 px on either side of it must lie inside rightZone.
            if (x - 2 >= swing.rightZone.x && x + 2 < swing.rightZone.x + swing.rightZone.width) {
                return off;
            }
        }
        return 0;
    }

    @Test
    public void aWeakShotStraightAheadOfTheBatterFliesBeforeTheNextTarget() {
        // a bare overlap on a target that leaves the batter in line with the wide zone
        for (int i = 0; i < 900 && swing.swingState == 0; i++) {
            int off = besideTargetInLineWithWideZone(22);
            if (off == 0) {
                frame(0);
            } else {
                steer(off, 0);
            }
        }
        assertEquals(1, swing.swingState);
        // the shot's random spot in the wide zone is the one straight ahead of the batter
        final int spot = swing.swingPointer.x - swing.rightZone.x;
        // From here on rng.nextInt always yields that spot, so the shot's wide spot is the one in
        // line with the batter.
        swing.rng = new java.util.Random() {
            public int nextInt() {
                return spot;
            }
        };
        for (int i = 0; i < 200 && swing.swingState == 1; i++) {
            frame(0);
        }
        assertEquals(2, swing.swingState);
        assertTrue(swing.weakHit);
        // Straight ahead means the shot's target x equals the batter's x.
        assertEquals(swing.batter.pos.x, swing.shot.target.x);
        // it flies on to the wide spot's depth before a new target comes up
        int from = GameCanvas.toInt(swing.shot.pos.z);
        int to = GameCanvas.toInt(swing.shot.target.z);
        int reached = from;
        // reached is read before each frame, so it holds the last depth seen while swingState was
        // still 2.
        for (int i = 0; i < 300 && swing.swingState == 2; i++) {
            reached = GameCanvas.toInt(swing.shot.pos.z);
            frame(0);
        }
        assertEquals(0, swing.swingState);
        // The shot must cover more than half its depth before the next target comes up.
        assertTrue(reached - from > (to - from) / 2);
        assertEquals(0, swing.roundScore);
    }
}
