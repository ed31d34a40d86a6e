import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * Minigame 67 (PitchGameScene): FIRE when the running fielder's shadow meets the target, then
 * FIRE again while the swing meter is in its green zone; the round lasts 45 s on tier 0.
 */
public class PitchGameTest {
    static final int FIRE = 0x20;

    GameCanvas game;
    PitchGameScene pitch;
    Graphics g;
    long now;

    @Before
    public void startFromFreePlay() throws Exception {
        MicroEmuTestEnv.setUp();
        // a fresh canvas each test gets its own screen manager (a singleton until destroy, as on exit)
        ScreenManager.destroy();
        g = Image.createImage(176, 220).getGraphics();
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
        game.startMinigame((short) 67, false, 0);
        pitch = (PitchGameScene) game.scene;
        while (!GameCanvas.strings[13].equals(game.loadLabel)) {
            game.updateState();
        }
        now = GameCanvas.simClock + 1000;
        frame(FIRE);
        assertEquals(3, game.state);
        // start prompt, then the three tutorial pages (outside career)
        for (int i = 0; i < 80 && pitch.state != 3; i++) {
            frame(i % 2 == 0 ? FIRE : 0);
        }
        assertEquals(3, pitch.state);
        // the camera pans onto the field and the first pitch is set up
        for (int i = 0; i < 60 && pitch.gameMode != 1; i++) {
            frame(0);
        }
        assertEquals(1, pitch.gameMode);
    }

    void frame(int keys) {
        now += 62;
        game.handleInput(keys, keys, now);
        game.renderFrame(g);
    }

    /** FIRE once the fielder's shadow is over the moving target: the swing meter starts. */
    void lineUp() {
        for (int i = 0; i < 400 && pitch.gameMode == 1; i++) {
            boolean over = Math.abs(pitch.ballTarget.x - pitch.shadowMarker.x) < pitch.ballTarget.radius / 2;
            frame(over ? FIRE : 0);
        }
        assertEquals(2, pitch.gameMode);
    }

    /** FIRE when the swing meter shows the wanted position range [from, to]. */
    void swingAt(int from, int to) {
        for (int i = 0; i < 200 && !pitch.swingRequested; i++) {
            frame(pitch.swingPos >= from && pitch.swingPos <= to ? FIRE : 0);
        }
        assertTrue(pitch.swingRequested);
    }

    @Test
    public void roundWithAGoodSwingEndsWithItsScoreInTheTable() {
        lineUp();
        // the green zone lies between lowZoneStart and zoneCenter percent of the 22 positions
        swingAt((pitch.lowZoneStart * 22 + 99) / 100, (pitch.zoneCenter * 22 - 1) / 100);
        for (int i = 0; i < 600 && pitch.bounceCount == 0; i++) {
            frame(0);
        }
        assertEquals(150, pitch.bounceCount);
        // the 45 s clock runs out: result banner, then FIRE closes the round
        for (int i = 0; i < 900 && pitch.state != 4; i++) {
            frame(0);
        }
        assertEquals(4, pitch.state);
        for (int i = 0; i < 20 && game.state == 3; i++) {
            frame(i % 2 == 0 ? FIRE : 0);
        }
        assertEquals(2, game.state);
        assertEquals(150, game.prefs.scoreList[2][0]);
    }

    @Test
    public void aSwingBelowTheZoneMissesAndANewPitchFollows() {
        lineUp();
        swingAt(2, 6);
        assertEquals(7, pitch.gameMode);
        assertEquals(4, pitch.hitQuality);
        for (int i = 0; i < 600 && pitch.gameMode == 7; i++) {
            frame(0);
        }
        assertEquals(1, pitch.gameMode);
        assertEquals(0, pitch.bounceCount);
    }
}
