import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of the tests that run a whole GameCanvas: starts it as the MIDlet does, takes it to the
 * menus or into a minigame, and plays frames of 62 ms on a simulated clock.
 */
public abstract class GameDriver {
    /**
     * The key bits are combined into one int per frame.
     */
    static final int UP = 0x2, DOWN = 0x4, LEFT = 0x8, RIGHT = 0x10, FIRE = 0x20;
    static final int LEFT_SOFT = 0x20000, RIGHT_SOFT = 0x40000, STAR = 0x80000;

    GameCanvas game;
    Graphics g;
    long now;
    int minigame;

    /** A fresh start of the MIDlet (no screen manager or font binding left from another test) through its loading. */
    void boot() throws Exception {
        MicroEmuTestEnv.setUp();
        // Static state kept from an earlier test is cleared before the new canvas starts.
        ScreenManager.destroy();
        TextRenderer.currentFrameSet = 0;
        // Frames are painted on a 176 x 220 image.
        g = Image.createImage(176, 220).getGraphics();
        game = new GameCanvas(new FrameWork());
        game.onStateEvent(0);
        game.createOffscreen();
        // The loading runs step by step until the state leaves 0.
        while (game.state == 0) {
            game.updateState();
        }
    }

    /** Boots, then goes on as a player does: the first language, no sound, the two splash images, the title. */
    void bootToMainMenu() throws Exception {
        boot();
        game.handleInput(FIRE, FIRE, 0);
        game.handleInput(RIGHT_SOFT, RIGHT_SOFT, 0);
        // The two splash images move on at clock 5000 and 10000.
        game.handleInput(0, 0, 5000);
        game.handleInput(0, 0, 10000);
        game.handleInput(FIRE, FIRE, 10000);
    }

    /** Boots, then the title screen (FIRE loads the menu art), then Play > Free play. */
    void bootToFreePlay() throws Exception {
        boot();
        game.screenManager.resetAndShow(1);
        frame(FIRE);
        game.screenManager.showScreenIndex(3);
        game.screenManager.showScreenIndex(6);
    }

    /** Starts minigame `id` outside career and leaves its loading screen. */
    JugglingScene startMinigame(int id) {
        // Minigame ids start at 65, so id 73 uses row 8 of scoreList.
        minigame = id - 65;
        game.startMinigame((short) id, false, 0);
        leaveLoading();
        assertEquals(3, game.state);
        return game.scene;
    }

    /** The loading bar runs its steps, then FIRE leaves the load screen. */
    void leaveLoading() {
        while (!GameCanvas.strings[13].equals(game.loadLabel)) {
            game.updateState();
        }
        // The clock resumes one second after the load's simulated time.
        now = GameCanvas.simClock + 1000;
        frame(FIRE);
    }

    /** One frame: the clock moves on 62 ms, `keys` are pressed and held, the screen is painted. */
    void frame(int keys) {
        // Every frame moves the clock on by 62 ms.
        now += 62;
        GameCanvas.simClock = now;
        game.handleInput(keys, keys, now);
        game.renderFrame(g);
    }

    /** A key pressed on the menus, at the real time. */
    void press(int key) {
        game.handleInput(key, key, System.currentTimeMillis());
    }

    /** Taps FIRE every other frame (through the start prompt and tutorial pages) until the scene is in `sceneState`. */
    void tapFireUntil(int sceneState) {
        for (int i = 0; i < 200 && game.scene.state != sceneState; i++) {
            // FIRE is tapped only every other frame, so each tap is a new press. 200 frames at
            // most.
            frame(i % 2 == 0 ? FIRE : 0);
        }
        assertEquals(sceneState, game.scene.state);
    }

    /** FIRE closes the round's result: back at the menus with `score` at the top of the minigame's table. */
    void assertRoundStored(int score) {
        for (int i = 0; i < 40 && game.state == 3; i++) {
            frame(i % 2 == 0 ? FIRE : 0);
        }
        assertEquals(2, game.state);
        // Column 0 holds the top score of the minigame's table.
        assertEquals(score, game.prefs.scoreList[minigame][0]);
    }
}
