import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * Minigame 70 (DodgeStage): a 45 s round; press the arrow the prompt shows as each opponent
 * arrives: 50 points a hit, plus a bonus for each full five hits in a row.
 */
public class DodgeStageTest {
    static final int UP = 0x2, DOWN = 0x4, LEFT = 0x8, RIGHT = 0x10, FIRE = 0x20;

    GameCanvas game;
    DodgeStage dodge;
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
        game.startMinigame((short) 70, false, 0);
        dodge = (DodgeStage) game.scene;
        while (!GameCanvas.strings[13].equals(game.loadLabel)) {
            game.updateState();
        }
        now = GameCanvas.simClock + 1000;
        frame(FIRE);
        assertEquals(3, game.state);
        // the intro page (outside career), then the start prompt
        for (int i = 0; i < 40 && dodge.state != 1; i++) {
            frame(i % 2 == 0 ? FIRE : 0);
        }
        assertEquals(1, dodge.state);
    }

    void frame(int keys) {
        now += 62;
        game.handleInput(keys, keys, now);
        game.renderFrame(g);
    }

    /** The arrow key the prompt asks for. */
    int shownArrow() {
        if (!dodge.promptArrows.visible) {
            return 0;
        }
        switch (dodge.expectedKey) {
            case 514: return UP;
            case 32772: return DOWN;
            case 2056: return LEFT;
            case 8208: return RIGHT;
        }
        return 0;
    }

    @Test
    public void roundOfRightArrowsScoresHitsAndCombosAndIsStored() {
        int hits = 0;
        int expected = 0;
        int[] bonus = { 0, 10, 20, 30, 40 };
        for (int i = 0; i < 2000 && dodge.state == 1; i++) {
            int key = i % 2 == 0 ? shownArrow() : 0;
            frame(key);
            if (key != 0) {
                hits++;
                expected += 50 + bonus[Math.min(hits, 20) / 5];
            }
        }
        assertEquals(3, dodge.state);
        assertTrue(hits > 5);
        assertEquals(expected, dodge.bounceCount);
        for (int i = 0; i < 40 && game.state == 3; i++) {
            frame(i % 2 == 0 ? FIRE : 0);
        }
        assertEquals(2, game.state);
        assertEquals(expected, game.prefs.scoreList[5][0]);
    }

    @Test
    public void aWrongArrowBreaksTheCombo() {
        for (int i = 0; i < 400 && dodge.comboCount < 2; i++) {
            frame(i % 2 == 0 ? shownArrow() : 0);
        }
        assertEquals(2, dodge.comboCount);
        int score = dodge.bounceCount;
        while (shownArrow() == 0) {
            frame(0);
        }
        frame(shownArrow() == UP ? DOWN : UP);
        assertEquals(0, dodge.comboCount);
        assertEquals(score, dodge.bounceCount);
    }
}
