import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * Minigame 71 (BounceScene): heading. FIRE while the falling ball passes the target height heads
 * it back up for 50 points; a ball that reaches the ground costs one of three lives.
 */
public class BounceTest {
    static final int FIRE = 0x20;

    GameCanvas game;
    BounceScene scene;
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
        game.startMinigame((short) 71, false, 0);
        scene = (BounceScene) game.scene;
        while (!GameCanvas.strings[13].equals(game.loadLabel)) {
            game.updateState();
        }
        now = GameCanvas.simClock + 1000;
        frame(FIRE);
        assertEquals(3, game.state);
        // the three tutorial pages (outside career), then the start prompt
        assertEquals(-10, scene.state);
        startPlay();
    }

    void frame(int keys) {
        now += 62;
        game.handleInput(keys, keys, now);
        game.renderFrame(g);
    }

    void startPlay() {
        for (int i = 0; i < 40 && scene.state != 1; i++) {
            frame(i % 2 == 0 ? FIRE : 0);
        }
        assertEquals(1, scene.state);
    }

    /** True while the falling ball is strictly inside the heading window. */
    boolean inWindow() {
        int y = GameCanvas.toInt(scene.ball.pos.y);
        return scene.ball.pos.velY < 0 && !scene.bouncePending
                && y < scene.targetY + scene.tolerance && y > scene.targetY - scene.tolerance;
    }

    /** Heads the ball `hits` times, then lets it drop to the ground. */
    int playLife(int hits) {
        int headed = 0;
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
        assertEquals(2, scene.bounceIndex);
        startPlay();
        headed += playLife(3);
        startPlay();
        headed += playLife(0);
        assertEquals(5, headed);
        assertEquals(2, scene.state);
        assertEquals(0, scene.bounceIndex);
        assertEquals(250, scene.bounceCount);
        for (int i = 0; i < 20 && game.state == 3; i++) {
            frame(i % 2 == 0 ? FIRE : 0);
        }
        assertEquals(2, game.state);
        assertEquals(250, game.prefs.scoreList[6][0]);
    }

    @Test
    public void aHeaderOutsideTheWindowScoresNothingAndTheBallComesBackLower() {
        for (int i = 0; i < 500 && !(scene.ball.pos.velY < 0
                && GameCanvas.toInt(scene.ball.pos.y) >= scene.targetY + scene.tolerance); i++) {
            frame(0);
        }
        int lowered = scene.bounceHeight - 17;
        frame(FIRE);
        assertEquals(0, scene.bounceCount);
        assertEquals(2, scene.markColor);
        assertEquals(lowered, scene.bounceHeight);
        assertTrue(scene.bouncePending);
    }
}
