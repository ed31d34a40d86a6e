import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * Minigame 69 (GameScreen): runners cross in two lanes; UP/DOWN pass the ball to a runner in the
 * other lane, a pass with no runner to take it costs one of three lives.
 */
public class GameScreenTest {
    static final int UP = 0x2, DOWN = 0x4, FIRE = 0x20;

    GameCanvas game;
    GameScreen pass;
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
        game.startMinigame((short) 69, false, 0);
        pass = (GameScreen) game.scene;
        while (!GameCanvas.strings[13].equals(game.loadLabel)) {
            game.updateState();
        }
        now = GameCanvas.simClock + 1000;
        frame(FIRE);
        assertEquals(3, game.state);
        // the tutorial pages (outside career), then the start prompt
        for (int i = 0; i < 40 && pass.state != 2; i++) {
            frame(i % 2 == 0 ? FIRE : 0);
        }
        assertEquals(2, pass.state);
    }

    void frame(int keys) {
        now += 62;
        GameCanvas.simClock = now;
        game.handleInput(keys, keys, now);
        game.renderFrame(g);
    }

    /** The key that passes from the ball carrier to a runner in the other lane. */
    static int passKey(Creature carrier) {
        return carrier.size == 1 ? UP : DOWN;
    }

    boolean runnerToPassTo(Creature carrier) {
        for (int i = 0; i < pass.cars.size(); i++) {
            Creature c = (Creature) pass.cars.elementAt(i);
            if (c.size != carrier.size && !c.attacking && !c.carrying && pass.canSwitchInto(c, carrier)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void threePassesThenThreeBadPassesEndTheRoundWithItsScoreInTheTable() {
        int passes = 0;
        for (int i = 0; i < 4000 && pass.state < 3; i++) {
            Creature carrier = pass.state == 2 && pass.target == null ? pass.findActiveCar() : null;
            int keys = pass.state == 1 && i % 2 == 0 ? FIRE : 0;
            if (carrier != null) {
                if (passes < 3 && runnerToPassTo(carrier)) {
                    keys = passKey(carrier);
                    passes++;
                } else if (passes >= 3) {
                    // the wrong way: no runner of that lane can take it
                    keys = passKey(carrier) == UP ? DOWN : UP;
                }
            }
            frame(keys);
        }
        assertEquals(3, pass.state);
        assertEquals(3, pass.passedCount);
        assertEquals(0, pass.bounceIndex);
        // 1000 / 10 (tier 0 target) points a pass
        assertEquals(300, pass.bounceCount);
        for (int i = 0; i < 40 && game.state == 3; i++) {
            frame(i % 2 == 0 ? FIRE : 0);
        }
        assertEquals(2, game.state);
        assertEquals(300, game.prefs.scoreList[4][0]);
    }

    @Test
    public void aPassWithNoRunnerThatWayCostsALife() {
        Creature carrier = pass.findActiveCar();
        assertTrue(carrier != null);
        frame(passKey(carrier) == UP ? DOWN : UP);
        assertEquals(2, pass.bounceIndex);
        assertEquals(0, pass.bounceCount);
    }
}
