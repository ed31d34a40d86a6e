/*
 * Boots to the main menu and drives the menus with press(), which passes one key value as both
 * arguments of handleInput. Screens are checked by identity against screenManager.screens entries,
 * and the dialog through hud.visible.
 */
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
public class MenuTest extends GameDriver {
    @Before
    public void start() throws Exception {
        bootToMainMenu();
    }

    @Test
    public void selectingAnItemOpensItsScreenAndBackReturns() {
        // Two DOWNs and FIRE open screens[10]; RIGHT_SOFT goes back to screens[2].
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
        // From item 0, UP wraps to the last item and DOWN wraps back to 0.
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
        // A score of 500 is stored first so that clearing shows: RIGHT_SOFT keeps it, LEFT_SOFT
        // clears it to 0.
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
        // cheatActivated is static, so it is reset before and after the test to keep other tests
        // unaffected.
        Input.cheatActivated = false;
        int[] keys = {0x80000, 0x100, 0x400, 0x4000, 0x10000};  // * 1 3 7 9
        for (int i = 0; i < keys.length; i++) {
            press(keys[i]);
        }
        // The sequence takes effect only once closed by the 0x100000 key.
        assertFalse(Input.cheatActivated);
        press(0x100000);  // #
        assertTrue(Input.cheatActivated);
        Input.cheatActivated = false;
    }
}
