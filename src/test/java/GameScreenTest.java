import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

/**
 * Minigame 69 (GameScreen): runners cross in two lanes; UP/DOWN pass the ball to a runner in the
 * other lane, a pass with no runner to take it costs one of three lives.
 */
public class GameScreenTest extends GameDriver {
    GameScreen pass;

    @Before
    public void startFromFreePlay() throws Exception {
        bootToFreePlay();
        pass = (GameScreen) startMinigame(69);
        // the tutorial pages (outside career), then the start prompt
        tapFireUntil(2);
    }

    /** The key that passes from the ball carrier to a runner in the other lane. */
    static int passKey(Creature carrier) {
        // A carrier of size 1 passes UP; any other size passes DOWN.
        return carrier.size == 1 ? UP : DOWN;
    }

    boolean runnerToPassTo(Creature carrier) {
        for (int i = 0; i < pass.teammates.size(); i++) {
            Creature c = (Creature) pass.teammates.elementAt(i);
            // The runner must be in the other lane, not attacking or carrying, and reachable.
            if (c.size != carrier.size && !c.attacking && !c.carrying && pass.canSwitchInto(c, carrier)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void threePassesThenThreeBadPassesEndTheRoundWithItsScoreInTheTable() {
        int passes = 0;
        for (int i = 0; i < 4000 && pass.state < 3; i++) {
            // A carrier is looked for only in play with no pass in flight.
            Creature carrier = pass.state == 2 && pass.target == null ? pass.findCarrier() : null;
            // FIRE on even frames moves through the start prompt while the state is 1.
            int keys = pass.state == 1 && i % 2 == 0 ? FIRE : 0;
            if (carrier != null) {
                if (passes < 3 && runnerToPassTo(carrier)) {
                    keys = passKey(carrier);
                    passes++;
                } else if (passes >= 3) {
                    // the wrong way: no runner of that lane can take it
                    keys = passKey(carrier) == UP ? DOWN : UP;
                }
            }
            frame(keys);
        }
        assertEquals(3, pass.state);
        assertEquals(3, pass.passedCount);
        // The three bad passes used up all three lives.
        assertEquals(0, pass.bounceIndex);
        // 1000 / 10 (tier 0 target) points a pass
        assertEquals(300, pass.roundScore);
        assertRoundStored(300);
    }

    @Test
    public void aPassToTheOtherLaneSendsThePasserOffAtFourTimesItsSpeed() {
        for (int i = 0; i < 2000 && pass.state == 2; i++) {
            Creature carrier = pass.target == null ? pass.findCarrier() : null;
            if (carrier != null && runnerToPassTo(carrier)) {
                int speed = carrier.pos.velX;
                frame(passKey(carrier));
                if (pass.passedCount == 1) {
                    // The shift multiplies by four: a speed of 3 becomes 12.
                    assertEquals(speed << 2, carrier.pos.velX);
                    return;
                }
            } else {
                frame(0);
            }
        }
        fail("no pass to the other lane was made");
    }

    @Test
    public void aPassWithNoRunnerThatWayCostsALife() {
        Creature carrier = pass.findCarrier();
        assertTrue(carrier != null);
        frame(passKey(carrier) == UP ? DOWN : UP);
        // One of the three lives is lost.
        assertEquals(2, pass.bounceIndex);
        assertEquals(0, pass.roundScore);
    }
}
