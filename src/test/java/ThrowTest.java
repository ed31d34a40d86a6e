import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * Minigame 68 (ThrowScene): eight throws; turning LEFT/RIGHT to the side the ball is thrown to
 * catches it for 200 points.
 */
public class ThrowTest {
    static final int LEFT = 0x8, RIGHT = 0x10, FIRE = 0x20;

    GameCanvas game;
    ThrowScene scene;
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
        game.startMinigame((short) 68, false, 0);
        scene = (ThrowScene) game.scene;
        while (!GameCanvas.strings[13].equals(game.loadLabel)) {
            game.updateState();
        }
        now = GameCanvas.simClock + 1000;
        frame(FIRE);
        assertEquals(3, game.state);
        // the tip (outside career), then the start prompt
        assertEquals(-10, scene.state);
        startThrows();
    }

    void frame(int keys) {
        now += 62;
        game.handleInput(keys, keys, now);
        game.renderFrame(g);
    }

    void startThrows() {
        for (int i = 0; i < 200 && scene.state <= 0; i++) {
            frame(i % 2 == 0 ? FIRE : 0);
        }
        assertEquals(1, scene.state);
    }

    /** Plays one throw, turning to `right` (or the other side) of the one it is thrown to. */
    void playThrow(boolean right) {
        int left = scene.bounceIndex;
        for (int i = 0; i < 500 && scene.bounceIndex == left; i++) {
            int key = 0;
            if (scene.state == 4 && i % 2 == 0) {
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
        assertEquals(1600, scene.bounceCount);
        for (int i = 0; i < 20 && game.state == 3; i++) {
            frame(i % 2 == 0 ? FIRE : 0);
        }
        assertEquals(2, game.state);
        assertEquals(1600, game.prefs.scoreList[3][0]);
    }

    @Test
    public void turningTheWrongWayScoresNothingAndShowsTheSideHint() {
        playThrow(false);
        assertEquals(0, scene.bounceCount);
        assertFalse(scene.missed[7]);
        for (int i = 0; i < 200 && scene.state == 5; i++) {
            frame(0);
        }
        // at the first tier a dropped throw goes back to the start prompt with a hint
        assertEquals(0, scene.state);
    }
}
