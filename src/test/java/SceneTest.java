/*
 * Exercises the round rules shared by every minigame scene, starting from free play. One test
 * loads each minigame id from 65 to 73 by ticking updateState until the loading label shows
 * strings[13], then starts it with FIRE, pauses it with the left soft key, resumes it from the
 * pause menu and returns to the menus before the next id. The other tests build a JugglingScene
 * directly to check the start prompt, the career stat bonus measured against MODE_TARGETS, and
 * what finishRound writes into prefs and shows on the result screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The scene base (JugglingScene): how GameCanvas loads a minigame, and the round rules every
 * minigame shares (start prompt, result bonus, finishRound).
 */
public class SceneTest extends GameDriver {
    @Before
    public void start() throws Exception {
        bootToFreePlay();
    }

    @Test
    public void everyMinigameLoadsRunsPausesAndResumes() {
        // Nine ids, 65 to 73; id − 65 is the mode number printed in failure messages.
        for (short id = 65; id <= 73; id++) {
            game.startMinigame(id, false, 0);
            assertEquals(0, game.state);
            // Loading advances one step per updateState call and is capped at 50 steps; it is
            // finished when the label reads strings[13], and loadTick must then have reached
            // loadMax.
            for (int step = 0; step < 50 && !GameCanvas.strings[13].equals(game.loadLabel); step++) {
                game.updateState();
            }
            assertEquals("mode " + (id - 65), GameCanvas.strings[13], game.loadLabel);
            assertEquals(game.loadMax, game.loadTick);
            // Every input carries an explicit time, starting a second past simClock and spaced in
            // 62 ms steps, so the key timing does not depend on the real clock.
            long now = GameCanvas.simClock + 1000;
            game.handleInput(FIRE, FIRE, now);
            // FIRE on the loaded scene moves the game from state 0 (loading) to state 3 (playing).
            assertEquals("mode " + (id - 65), 3, game.state);
            game.handleInput(0, 0, now + 62);
            game.renderFrame(g);
            // the left soft key pauses (after it has dismissed any message panel)
            for (int i = 0; i < 4 && game.state == 3; i++) {
                // Up to four presses are allowed because earlier ones may only close a message
                // panel; the loop stops as soon as the game leaves state 3, and menu 8 is the
                // pause menu.
                game.handleInput(LEFT_SOFT, LEFT_SOFT, now + 124 + i * 62);
            }
            assertEquals("mode " + (id - 65), 8, game.screenManager.currentScreen.menuId);
            game.renderFrame(g);
            // FIRE on the first item of the pause menu resumes the minigame
            game.handleInput(FIRE, FIRE, now + 500);
            assertEquals("mode " + (id - 65), 3, game.state);
            game.handleInput(0, 0, now + 562);
            game.renderFrame(g);
            // quit to the menus, as the pause menu does
            game.hud.hide();
            // Walks back through screens 2, 3 and 6 before the next id is started.
            game.screenManager.resetAndShow(2);
            game.screenManager.showScreenIndex(3);
            game.screenManager.showScreenIndex(6);
        }
    }

    @Test
    public void startPromptNeedsAPressAfterItHasSlidIn() {
        JugglingScene scene = new JugglingScene(game, true);
        // With no key pressed, checkPrompt returns false, but it already makes the hud panel
        // visible.
        assertFalse(scene.checkPrompt(0));
        assertTrue(game.hud.visible);
        // a press while the panel still slides in only completes the slide
        assertFalse(scene.checkPrompt(FIRE));
        // 175 is where the panel rests once its slide has finished.
        assertEquals(175, game.hud.slideX);
        assertTrue(scene.checkPrompt(FIRE));
        assertTrue(scene.promptShown);
    }

    @Test
    public void careerResultRaisesTheTrainedStatByOneOrTwo() {
        // Each MODE_TARGETS row holds the +1 score threshold at [0], the +2 threshold at [1] and
        // the index of the trained stat at [2].
        game.mode = 1;
        int[] target = GameConstants.MODE_TARGETS[1];
        int stat = target[2];
        game.homeTeam.stats[stat] = 5;
        JugglingScene scene = new JugglingScene(game, true);
        scene.roundScore = target[1];
        scene.showResultPrompt();
        assertEquals(2, scene.bonusLevel);
        // Example: the stat starts at 5, and a score at the +2 threshold gives bonusLevel 2, so
        // the stat becomes 7.
        assertEquals(7, game.homeTeam.stats[stat]);
        scene.roundScore = target[0];
        scene.showResultPrompt();
        assertEquals(1, scene.bonusLevel);
        scene.roundScore = target[0] - 1;
        scene.showResultPrompt();
        assertEquals(0, scene.bonusLevel);
        // a stat never passes 10
        game.homeTeam.stats[stat] = 9;
        scene.roundScore = target[1];
        scene.showResultPrompt();
        // Starting from 9, the +2 threshold is capped at the limit of 10, so only one level is
        // reported.
        assertEquals(1, scene.bonusLevel);
        assertEquals(10, game.homeTeam.stats[stat]);
        // outside career there is no bonus
        JugglingScene free = new JugglingScene(game, false);
        free.roundScore = target[1];
        free.showResultPrompt();
        assertEquals(0, free.bonusLevel);
    }

    @Test
    public void finishRoundStoresTheScoreAndShowsTheResultScreen() {
        game.mode = 2;
        JugglingScene scene = new JugglingScene(game, false);
        scene.careerTier = 1;
        scene.roundScore = 300;
        // The mode 2 table is empty here, so the score becomes its first entry.
        scene.finishRound();
        assertEquals(300, game.prefs.scoreList[2][0]);
        assertEquals(2, game.state);
        Input result = game.screenManager.currentScreen;
        assertEquals(13, result.menuId);
        assertTrue(new String(result.textLines).endsWith("300"));
        // The result screen (menu 13) ends its text with the score and takes its difficulty from
        // careerTier.
        assertEquals(1, result.difficulty);
    }

    @Test
    public void careerFinishRoundRecordsThePlayedMinigame() {
        game.mode = 3;
        JugglingScene scene = new JugglingScene(game, true);
        scene.roundScore = GameConstants.MODE_TARGETS[3][0];
        // lastWinner points to the next free entry of winnerSlots; finishRound writes the mode
        // number there and then advances it by one.
        int slot = game.prefs.lastWinner;
        scene.finishRound();
        assertEquals(3, game.prefs.winnerSlots[slot]);
        assertEquals(slot + 1, game.prefs.lastWinner);
        // reaching the +1 target unlocks the minigame in free play
        assertTrue(game.prefs.markedOnce[3]);
        assertEquals(scene.roundScore, game.prefs.scoreList[3][0]);
    }
}
