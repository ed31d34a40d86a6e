/*
 * Checks how TileSprite's animate steps through frames. Each sheet is one row of frames with a 100
 * ms delay, and run advances the time by 101 ms per call, so each call moves exactly one frame and
 * its frameX is appended as a digit. The tests cover a looping range, ping-pong mode 3, a counted
 * mode 1 run that comes to a stop, and the boundary of the delay.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Frame stepping of the project's Sprite (through TileSprite, the sheet sprite the scenes use).
 */
public class SpriteTest {

    private static TileSprite sheet(int cols) {
        TileSprite s = new TileSprite();
        s.frameCols = cols;
        s.frameRows = 1;
        s.reset();
        s.delay = 100;
        return s;
    }

    private static String run(Sprite s, int steps) {
        StringBuffer sb = new StringBuffer();
        long t = 0;
        for (int i = 0; i < steps; i++) {
            // 101 is just over the 100 ms delay, so every call takes exactly one step.
            t += 101;
            s.animate(t);
            sb.append(s.frameX);
        }
        return sb.toString();
    }

    @Test
    public void loopingRangeRestartsAtItsStart() {
        TileSprite s = sheet(4);
        s.setRangeX(0, 3);
        assertEquals("12301230", run(s, 8));
    }

    @Test
    public void aResetSheetLoopsThroughAllItsColumns() {
        assertEquals("12301230", run(sheet(4), 8));
    }

    @Test
    public void pingPongTurnsWithoutRepeatingTheEndFrame() {
        TileSprite s = sheet(4);
        s.setRangeX(0, 3);
        s.playMode = 3;
        assertEquals("1232101", run(s, 7));
    }

    @Test
    public void lastLoopStopsOnTheRestartFrame() {
        TileSprite s = sheet(3);
        s.setRangeX(0, 2);
        s.playMode = 1;
        s.loopsLeft = 1;
        // Example: with one loop left the frames go 1, 2, then wrap to 0 and stay there, and
        // playMode drops back to 0.
        assertEquals("12000", run(s, 5));
        assertEquals(0, s.playMode);
    }

    @Test
    public void noStepWithinTheDelay() {
        TileSprite s = sheet(4);
        s.setRangeX(0, 3);
        s.lastTime = 1000;
        // Exactly 100 ms after lastTime is not enough to step; 101 ms is, so a step needs strictly
        // more time than the delay.
        s.animate(1100);
        assertEquals(0, s.frameX);
        s.animate(1101);
        assertEquals(1, s.frameX);
    }
}
