import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * Minigame 72 (ConcentrationScreen): the strip scrolls, points come only while the tile under the
 * runner glows, and each cone hit costs one of three attempts.
 */
public class ConcentrationTest {
    static final int FIRE = 0x20;

    GameCanvas game;
    ConcentrationScreen strip;
    Graphics g;
    long now;

    @Before
    public void startFromFreePlay() throws Exception {
        MicroEmuTestEnv.setUp();
        g = Image.createImage(176, 220).getGraphics();
        // a new canvas, as after the MIDlet was destroyed
        ScreenManager.destroy();
        game = new GameCanvas(new FrameWork());
        game.onStateEvent(0);
        game.createOffscreen();
        while (game.state == 0) {
            game.updateState();
        }
        // FIRE on the title screen opens the main menu and loads the menu art
        game.screenManager.resetAndShow(1);
        game.handleInput(FIRE, FIRE, GameCanvas.simClock);
        game.screenManager.showScreenIndex(3);
        game.screenManager.showScreenIndex(6);
        game.startMinigame((short) 72, false, 0);
        strip = (ConcentrationScreen) game.scene;
        while (!GameCanvas.strings[13].equals(game.loadLabel)) {
            game.updateState();
        }
        now = GameCanvas.simClock + 1000;
        frame(FIRE);
        assertEquals(3, game.state);
        // the four tutorial pages (outside career), the camera pan back, then the start prompt
        for (int i = 0; i < 200 && strip.state != 3; i++) {
            frame(i % 2 == 0 ? FIRE : 0);
        }
        assertEquals(3, strip.state);
    }

    void frame(int keys) {
        now += 62;
        game.handleInput(keys, keys, now);
        game.renderFrame(g);
    }

    @Test
    public void roundEndsAndItsGlowPointsAreStored() {
        for (int i = 0; i < 5000 && strip.state < 7; i++) {
            int before = strip.bounceCount;
            frame(0);
            // points only come on a glowing tile
            if (!strip.glowOn && strip.state != 5) {
                assertEquals(before, strip.bounceCount);
            }
        }
        assertEquals(7, strip.state);
        assertTrue(strip.remainingAttempts == 0 || strip.finishLine != null);
        assertTrue(strip.bounceCount > 0);
        int score = strip.bounceCount;
        for (int i = 0; i < 40 && game.state == 3; i++) {
            frame(i % 2 == 0 ? FIRE : 0);
        }
        assertEquals(2, game.state);
        assertEquals(score, game.prefs.scoreList[7][0]);
    }

    @Test
    public void aConeHitCostsAnAttempt() {
        for (int i = 0; i < 3000 && strip.state != 6; i++) {
            frame(0);
        }
        assertEquals(6, strip.state);
        assertEquals(2, strip.remainingAttempts);
    }
}
