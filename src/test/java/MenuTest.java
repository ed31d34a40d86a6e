import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The menus (Input screens on the ScreenManager stack) and the dialog panel, driven with the key
 * flags GameCanvas hands to them.
 */
public class MenuTest {
    static final int UP = 0x2, DOWN = 0x4, LEFT = 0x8, RIGHT = 0x10, FIRE = 0x20;
    static final int LEFT_SOFT = 0x20000, RIGHT_SOFT = 0x40000;

    GameCanvas game;

    /** Starts the game as the MIDlet and a player do (start-up event, loading, language, sound, splash, title) up to the main menu. */
    @Before
    public void start() throws Exception {
        MicroEmuTestEnv.setUp();
        ScreenManager.destroy();  // a fresh MIDlet: no screens and no font bound yet
        TextRenderer.currentFrameSet = 0;
        game = new GameCanvas(new FrameWork());
        game.onStateEvent(0);
        game.createOffscreen();
        for (int i = 0; i < 5; i++) {
            game.updateState();
        }
        game.handleInput(FIRE, FIRE, 0);  // the first language
        game.handleInput(RIGHT_SOFT, RIGHT_SOFT, 0);  // no sound
        game.handleInput(0, 0, 5000);  // the two splash images
        game.handleInput(0, 0, 10000);
        game.handleInput(FIRE, FIRE, 10000);  // title screen -> main menu
    }

    void press(int key) {
        game.handleInput(key, key, System.currentTimeMillis());
    }

    @Test
    public void selectingAnItemOpensItsScreenAndBackReturns() {
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertSame(game.screenManager.screens[10], game.screenManager.currentScreen);
        press(RIGHT_SOFT);
        assertSame(game.screenManager.screens[2], game.screenManager.currentScreen);
    }

    @Test
    public void listWrapsAtBothEnds() {
        Input list = game.screenManager.currentScreen;
        press(UP);
        assertEquals(list.itemStrings.length - 1, list.itemIndex);
        press(DOWN);
        assertEquals(0, list.itemIndex);
    }

    @Test
    public void carouselWrapsAtBothEnds() {
        game.screenManager.showScreenIndex(10);
        Input help = game.screenManager.currentScreen;
        press(LEFT);
        assertEquals(help.itemStrings.length - 1, help.itemIndex);
        press(RIGHT);
        assertEquals(0, help.itemIndex);
    }

    @Test
    public void dialogNoKeepsAndYesClearsTheScores() {
        game.prefs.insertScore(500, 0, 0);
        game.screenManager.showScreenIndex(11);
        press(FIRE);
        assertTrue(game.hud.visible);
        press(RIGHT_SOFT);  // the first key only ends the slide-in
        press(RIGHT_SOFT);
        assertFalse(game.hud.visible);
        assertEquals(500, game.prefs.scoreList[0][0]);
        press(FIRE);
        press(LEFT_SOFT);
        press(LEFT_SOFT);
        assertFalse(game.hud.visible);
        assertEquals(0, game.prefs.scoreList[0][0]);
    }

    @Test
    public void cheatCodeOnTheMainMenuSetsTheCheatFlag() {
        Input.cheatActivated = false;
        int[] keys = {0x80000, 0x100, 0x400, 0x4000, 0x10000};  // * 1 3 7 9
        for (int i = 0; i < keys.length; i++) {
            press(keys[i]);
        }
        assertFalse(Input.cheatActivated);
        press(0x100000);  // #
        assertTrue(Input.cheatActivated);
        Input.cheatActivated = false;
    }
}
