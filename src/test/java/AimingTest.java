import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/**
 * Minigame 65 (AimingScreen): five shots, each at a zone of the goal and some with a power rule.
 * FIRE, aim with the arrows, FIRE, bend, FIRE, power, FIRE kicks; a goal in the zone scores 300,
 * and 100 more for each goal before it in a row; the right soft key steps back a stage.
 */
public class AimingTest extends GameDriver {
    /** Per shot type of the first tier: {side steps, lift steps, power}. */
    static final int[][] PLAN = { { 0, 0, 2 }, { 0, 0, 2 }, { 0, -2, 2 }, { 0, 0, 5 }, { 0, 0, 1 } };

    AimingScreen scene;

    @Before
    public void startFromFreePlay() throws Exception {
        bootToFreePlay();
        // a fixed order of the five shots
        game.random = new Random(1);
        scene = (AimingScreen) startMinigame(65);
        // the three intro captions (outside career), then the start prompt
        assertEquals(0, scene.state);
    }

    void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            frame(key);
            frame(0);
        }
    }

    /** Takes the next shot: aim (side, lift steps), bend none, kick at the given power. */
    void shoot(int side, int lift, int power) {
        // bounceIndex counts the shots left; a taken shot lowers it by one.
        int left = scene.bounceIndex;
        tapFireUntil(4);
        // the zone of shot type 0 leaves out the middle column, in line with the middle ball
        if (side == 0 && scene.shotType == 0
                && GameCanvas.toInt(scene.balls[scene.ballIndex].pos.x) == scene.screenWidth >> 1) {
            side = -4;
        }
        press(side < 0 ? LEFT : RIGHT, Math.abs(side));
        press(lift < 0 ? DOWN : UP, Math.abs(lift));
        // Two FIREs confirm the aim, then the bend (none), which leads to the power stage.
        press(FIRE, 2);
        assertEquals(6, scene.state);
        // Waits, for up to 100 frames, until the rising power meter shows the planned value.
        for (int i = 0; i < 100 && scene.power != power; i++) {
            frame(0);
        }
        frame(FIRE);
        for (int i = 0; i < 400 && scene.bounceIndex == left; i++) {
            frame(0);
        }
        assertEquals(left - 1, scene.bounceIndex);
    }

    @Test
    public void fiveGoalsInARowScoreThreeHundredRisingByAHundredAndAreStored() {
        for (int k = 0; k < 5; k++) {
            // shotOrder is read by shots left minus one, so the first lookup reads its last entry.
            int[] p = PLAN[scene.shotOrder[scene.bounceIndex - 1]];
            shoot(p[0], p[1], p[2]);
        }
        for (int i = 0; i < 400 && scene.state < 12; i++) {
            frame(0);
        }
        assertEquals(12, scene.state);
        // Each goal scores 300 plus 100 per earlier goal in the run: 300 + 400 + 500 + 600 + 700 =
        // 2500.
        assertEquals(300 + 400 + 500 + 600 + 700, scene.roundScore);
        assertRoundStored(2500);
    }

    @Test
    public void theBackKeyStepsBackFromPowerToBendToAimAndTheLeftSoftKeyStillPauses() {
        tapFireUntil(4);
        press(FIRE, 1);
        press(LEFT, 2);
        // LEFT at the bend stage gives the ball a sideways acceleration.
        assertTrue(scene.balls[scene.ballIndex].accelX != 0);
        press(FIRE, 1);
        for (int i = 0; i < 100 && scene.power == 0; i++) {
            frame(0);
        }
        assertEquals(6, scene.state);
        press(RIGHT_SOFT, 1);
        assertEquals(5, scene.state);
        assertEquals(0, scene.power);
        press(RIGHT_SOFT, 1);
        assertEquals(4, scene.state);
        assertEquals(0, scene.balls[scene.ballIndex].accelX);
        press(RIGHT_SOFT, 1);
        assertEquals(3, scene.state);
        assertEquals(3, game.state);
        // the shot is aimed again from the start, and the left soft key pauses as before
        tapFireUntil(4);
        press(LEFT_SOFT, 1);
        assertEquals(8, game.screenManager.currentScreen.menuId);
    }

    @Test
    public void aShotWideOfThePostsScoresNothing() {
        // Ten steps left take the aim wide of the posts.
        shoot(-10, 0, 2);
        assertEquals(0, scene.roundScore);
        assertFalse(scene.shotDone[4]);
    }
}
