import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * Minigame 73 (AimGameScreen): a 45 s round; the aim ring sweeps round the player and FIRE
 * strikes the nearest ring if it lies inside the aim: 20, 40 or 50 points by accuracy, plus 50
 * for each hit in a row; '*' reverses the sweep.
 */
public class AimGameTest {
    static final int FIRE = 0x20, STAR = 0x80000;

    GameCanvas game;
    AimGameScreen scene;
    Graphics g;
    long now;

    @Before
    public void startFromFreePlay() throws Exception {
        MicroEmuTestEnv.setUp();
        g = Image.createImage(176, 220).getGraphics();
        // a fresh start of the MIDlet: no screen manager or font binding left from another test
        ScreenManager.destroy();
        TextRenderer.currentFrameSet = 0;
        game = new GameCanvas(new FrameWork());
        game.onStateEvent(0);
        game.createOffscreen();
        while (game.state == 0) {
            game.updateState();
        }
        // the title screen (FIRE loads the menu images), then Play > Free play
        game.screenManager.resetAndShow(1);
        frame(FIRE);
        game.screenManager.showScreenIndex(3);
        game.screenManager.showScreenIndex(6);
        game.startMinigame((short) 73, false, 0);
        scene = (AimGameScreen) game.scene;
        while (!GameCanvas.strings[13].equals(game.loadLabel)) {
            game.updateState();
        }
        now = GameCanvas.simClock + 1000;
        frame(FIRE);
        assertEquals(3, game.state);
        // the start prompt, then the tutorial page (outside career)
        assertEquals(-20, scene.state);
        for (int i = 0; i < 40 && scene.state != 2; i++) {
            frame(i % 2 == 0 ? FIRE : 0);
        }
        assertEquals(2, scene.state);
    }

    void frame(int keys) {
        now += 62;
        game.handleInput(keys, keys, now);
        game.renderFrame(g);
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
        for (int i = 0; i < 20 && game.state == 3; i++) {
            frame(i % 2 == 0 ? FIRE : 0);
        }
        assertEquals(2, game.state);
        assertEquals(expected, game.prefs.scoreList[8][0]);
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
