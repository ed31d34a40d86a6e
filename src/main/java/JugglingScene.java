/*
 * Runs one juggling round: it converts between world depth and screen rows, draws the stadium
 * backdrop, striped pitch, goal and HUD, moves scroll layers and banners, and turns the final
 * score into prompts, stat bonuses and a result dialog. Loading runs through enter, setupHud and
 * preloadSprites, and enter must run first because it creates the stadium, advert, fan-sign and
 * scroll objects that painting and banners read. The paint calls share cameraOffset, clockMillis
 * and the HUD fields, and bannerList is filled by addBannerAt, advanced by updateBanners and drawn
 * by paintBanners. Mode 9 is the stadium mode, which uses letter-sprite banners and skips result
 * saving.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class JugglingScene implements GameConstants {
    /**
     * World depth that maps to screen row 0, the top edge of the visible play area.
     */
    public static final int PLAY_TOP = GameCanvas.toInt(fromScreenY(0));
    /**
     * World depth of screen row 88, the row where paintGoal draws the goal line; clampActor treats
     * depths past it as inside the goal.
     */
    public final int MID_LINE;
    public final int BOUNCE_LIMIT = 20;
    public final int STATE_IDLE = 0;
    public final int STATE_ACTIVE = 1;
    public final int STATE_PAUSED = 5;
    public final int STATE_OVER = 3;
    public final int STATE_RESULT = 6;
    public final int TIMER_PERIOD = 1000;
    public final int MAX_COMBO = 5;
    public final int BONUS_DELAY = 5000;
    public GameCanvas game;
    public MovingPoint cameraOffset;
    public int state;
    public int roundScore;
    public int bounceIndex;
    public int hudSlots;
    public int hudCursor;
    public byte savedLeftSoftkey;
    public byte savedRightSoftkey;
    /**
     * Scene clock that the prompt deadline, the count blink and the score flash all compare
     * against.
     */
    public long clockMillis;
    public long playMillis;
    /**
     * Starts at -1 in the constructor.
     */
    public long lastTickMillis;
    /**
     * Zero or less means no idle prompt has been scheduled yet; checkPrompt then sets it 3500 ms
     * ahead of clockMillis.
     */
    public long nextPromptMillis;
    public boolean countHighlight;
    /**
     * Score digits alternate fonts while clockMillis is below this; armFlash sets it.
     */
    public long flashUntilMillis;
    public boolean flashOn;
    public boolean isCareer;
    public boolean hudEnabled;
    public boolean showHint;
    public boolean promptShown;
    public boolean savedInput;
    public char[] savedText;
    public int savedTextState;
    public int bonusLevel;
    /**
     * slideStart and slideEnd bound the clip of the sliding result panel; resetSlide sets both to
     * 1, which gives zero width.
     */
    public int slideStart;
    public int slideEnd;
    public Image goalImage;
    public TileSprite stadiumSprite;
    public TileSprite advertSprite;
    public PackedSprite fanSignSprite;
    public Image hudImage;
    public Image hudHighlightImage;
    public Image hudBallImage;
    public PackedSprite hudBallAnim;
    public PackedSprite hudBallAnimAlt;
    public int hudFrame;
    public String countText;
    public int hudHeight;
    public int hudBallWidth;
    public int careerTier;
    /**
     * applyScroll does work only when scrollTarget differs from scrollApplied, so changing
     * scrollTarget is how a new scroll speed is requested.
     */
    public int scrollTarget;
    public int scrollApplied;
    public Vector actorList;
    public Particle scrollOrigin;
    public Particle[] scrollLayers;
    public Vector bannerList;
    public TextRenderer hudFont;
    public TextRenderer hudFontAlt;
    public TextRenderer hudFontBright;
    public boolean musicStarted;
    public int[] tutorialPages;
    public int tutorialStep;

    /**
     * Projects a world depth onto a screen row: the depth is scaled by cosLookup(16) and measured
     * up from row 220, the bottom of the screen.
     */
    public static int invertY(int y) {
        return 220 - GameCanvas.toInt(GameCanvas.fixedMul(GameCanvas.cosLookup(16), y));
    }

    /**
     * Inverse of invertY, so fromScreenY(invertY(z)) returns z up to rounding.
     */
    public static int fromScreenY(int y) {
        return GameCanvas.fixedDiv(GameCanvas.toFixed(220 - y), GameCanvas.cosLookup(16));
    }

    /**
     * Equal to toFixed(y) divided by cosLookup(16), so y is measured down from the top of the
     * screen instead of up from row 220.
     */
    public static int mirrorY(int y) {
        return fromScreenY(220 - y);
    }

    public JugglingScene(GameCanvas game, boolean isCareer) {
        this.actorList = new Vector();
        this.scrollLayers = new Particle[5];
        this.bannerList = new Vector();
        MID_LINE = GameCanvas.toInt(fromScreenY(88));
        this.game = game;
        this.isCareer = isCareer;
        this.clockMillis = 0;
        // -1 marks that no tick has been recorded yet.
        this.lastTickMillis = -1;
        this.cameraOffset = new MovingPoint(0, 0);
        this.savedLeftSoftkey = 2;
        this.savedRightSoftkey = 7;
        // Starts the result panel at zero width so it slides in from the left edge.
        resetSlide();
        this.hudEnabled = false;
        this.showHint = true;
        game.modeJustCompleted = false;
        this.promptShown = false;
        countHighlight = false;
        // Clearing the shared balloon means a balloon left from an earlier scene is not drawn or
        // updated here.
        game.balloon = null;
    }

    /**
     * Draws nothing in this class.
     */
    public void paintBackdrop(Graphics g) {
    }

    /**
     * Does nothing in this class.
     */
    public void updateFrame(int pressed, int held, long time) {
    }

    /**
     * Returns true only once the player has confirmed the prompt. Trace: with clockMillis 0 the
     * first call schedules 3500 and returns false. A matching key press while hud.slideX is 100
     * snaps the slide to 175 and returns false. The next press sets promptShown and returns true.
     * The deadline branch also needs promptShown, so time alone never sets it the first time.
     */
    public boolean checkPrompt(int pressed) {
        if (this.nextPromptMillis <= 0) {
            this.nextPromptMillis = this.clockMillis + 3500;
            showIdlePrompt();
        } else if ((this.nextPromptMillis < this.clockMillis && this.promptShown) || (pressed & 4128) != 0) {
            if (this.game.hud.slideX < 175) {
                this.game.hud.slideX = 175;
                return false;
            }
            this.promptShown = true;
            return true;
        }
        return false;
    }

    public void pauseGame() {
        // The state and HUD text saved here are restored by resumeGame, so the two calls must come
        // in pairs.
        if (canPause()) {
            this.game.needsSceneUpdate = true;
            this.game.previousState = this.game.state;
            if (this.game.prefs.soundOn)
                this.game.stop();
            if (this.game.hud.visible) {
                savedInput = true;
                // The HUD's current text and state are kept so that resumeGame can put back a
                // message hidden mid-display.
                savedText = this.game.hud.textChars;
                savedTextState = this.game.hud.state;
                this.game.hud.hide();
            }
            this.game.screenManager.currentScreen.pause();
            this.game.screenManager.showScreenIndex(8);
        }
    }

    public void resumeGame() {
        this.game.needsSceneUpdate = false;
        this.game.screenManager.closeAll();
        this.game.state = this.game.previousState;
        this.game.previousState = -1;
        if (savedInput) {
            // show() runs before the saved text and state are assigned, so the saved values
            // overwrite anything show() sets.
            this.game.hud.show();
            this.game.hud.textChars = savedText;
            this.game.hud.state = savedTextState;
            savedInput = false;
        }
        this.game.screenManager.currentScreen.resume();
    }

    public void finishRound() {
        this.game.unloadResources();
        this.game.screenManager.currentScreen.pause();
        this.game.hud.hide();

        this.game.stop();
        // Mode 9, the stadium mode, ends without a score entry, dialog or preference save.
        if (this.game.mode != 9) {
            if (this.isCareer) {
                // The finished mode is written at slot lastWinner, and the counter then moves on
                // to the next slot.
                this.game.prefs.winnerSlots[this.game.prefs.lastWinner] = this.game.mode;
                this.game.prefs.lastWinner++;
                int index = 81;
                // insertScore returning -1 keeps message 81; any other return switches to message
                // 82. Either message is followed by the score and wrapped to 151 px.
                if (this.game.prefs.insertScore(roundScore, this.game.mode, careerTier) != -1) {
                    index = 82;
                }

                // Meeting the first target of the mode marks it complete. The flag returned by
                // markAndSave is kept in modeJustCompleted.
                if (roundScore >= GameConstants.MODE_TARGETS[this.game.mode][0]) {
                    game.modeJustCompleted = this.game.prefs.markAndSave(this.game.mode);
                }
                Input input = new Input(this.game, (short) 48, 13, new short[]{44}, (byte) 1, (byte) 7, 3, 0);
                input.textLines = input.font.wrapText(new StringBuffer(String.valueOf(GameCanvas.strings[index])).append(roundScore).toString(), 151);
                // bonusLevel was set by computeBonus during showResultPrompt, so the dialog shows
                // the stat gain already granted.
                input.bonusLevel = this.bonusLevel;
                this.game.screenManager.showScreen(input, true);
                this.game.screenManager.currentScreen.difficulty = this.careerTier;
            } else {
                int index = 81;
                if (this.game.prefs.insertScore(roundScore, this.game.mode, careerTier) != -1) {
                    index = 82;
                }
                // Outside career mode the current screen is closed and screen 6 is opened again
                // before the dialog is pushed, so the dialog sits on top of it.
                this.game.screenManager.closeAll();
                this.game.screenManager.showScreenIndex(6);
                this.game.screenManager.currentScreen.itemIndex = this.game.mode;
                this.game.screenManager.currentScreen.difficulty = this.careerTier;
                Input input = new Input(this.game, (short) 48, 13, new short[]{44}, (byte) 1, (byte) 7, 3, 0);
                input.textLines = input.font.wrapText(new StringBuffer(String.valueOf(GameCanvas.strings[index])).append(roundScore).toString(), 151);
                input.bonusLevel = 0;
                this.game.screenManager.showScreen(input, true);
                this.game.screenManager.currentScreen.difficulty = this.careerTier;
            }
            this.game.prefs.savePrefs();
        }
    }

    public void showIdlePrompt() {
        // random.nextInt() % 3 lies between -2 and 2, and abs folds it into 0 to 2. One of
        // messages 263 to 265 is picked, and its index is also passed as the message id.
        int i = Math.abs(this.game.random.nextInt() % 3);
        this.game.hud.showMessage(GameCanvas.strings[263 + i], 263 + i);
    }

    public void showResultPrompt() {
        int i = Math.abs(this.game.random.nextInt() % 3);
        // Meeting the mode's first target picks one of messages 257 to 259; falling short picks
        // one of 260 to 262.
        if (this.roundScore >= GameConstants.MODE_TARGETS[this.game.mode][0])
            this.game.hud.showMessage(GameCanvas.strings[257 + i], 257 + i);
        else
            this.game.hud.showMessage(GameCanvas.strings[260 + i], 260 + i);
        computeBonus();
        setActions((byte) 1, (byte) 7);
    }

    /**
     * MODE_TARGETS[mode] holds the first target at [0], the higher target at [1] and the rewarded
     * stat index at [2].
     */
    public void computeBonus() {
        int stat = GameConstants.MODE_TARGETS[this.game.mode][2];
        this.bonusLevel = 0;
        if (this.isCareer) {
            // The higher target is tested first, so a score that meets both targets earns 2, not
            // 1.
            if (this.roundScore >= GameConstants.MODE_TARGETS[this.game.mode][1]) {
                this.bonusLevel = 2;
            } else if (this.roundScore >= GameConstants.MODE_TARGETS[this.game.mode][0]) {
                this.bonusLevel = 1;
            }
            // a stat is capped at 10
            this.bonusLevel = Math.min(this.bonusLevel, 10 - this.game.homeTeam.stats[stat]);
            this.game.homeTeam.addStat(stat, this.bonusLevel);
        }
    }

    public void resetSlide() {
        this.slideEnd = 1;
        this.slideStart = 1;
    }

    public void paintSlideBanner(Graphics g) {
        this.game.leftSoftkey = 8;
        // slideEnd grows by 30 each paint: 31, 61, 91, 121, 151, then it is capped at 175, so the
        // panel is fully open on the sixth paint.
        if (this.slideEnd < 175) {
            this.slideEnd += 30;
            this.slideEnd = Math.min(this.slideEnd, 175);
        }
        int width = this.slideEnd - this.slideStart;
        g.setClip(this.slideStart, 0, width, 220);

        String promptText = new StringBuffer(String.valueOf(GameCanvas.strings[83])).append("|").toString();
        if (this.showHint)
            promptText = new StringBuffer(String.valueOf(promptText)).append(GameCanvas.strings[61]).append("|").toString();
        String bonusText = "";
        // The bonus line names the same stat that computeBonus raised, taken from strings[78 +
        // stat index].
        if (this.bonusLevel == 2)
            bonusText = new StringBuffer("|+2 ").append(GameCanvas.strings[78 + GameConstants.MODE_TARGETS[this.game.mode][2]]).append("!").toString();
        else if (this.bonusLevel == 1)
            bonusText = new StringBuffer("|+1 ").append(GameCanvas.strings[78 + GameConstants.MODE_TARGETS[this.game.mode][2]]).append("!").toString();
        char[] text = this.game.mainFont.wrapText(new StringBuffer(String.valueOf(promptText)).append(GameCanvas.strings[85]).append(": ").append(this.roundScore).append(bonusText).toString(), 166);

        // Text height plus 4 px of padding above and 4 below.
        int panelHeight = this.game.mainFont.getTextHeight(text) + 4 + 4;

        // The shift binds after the subtraction, so this is (203 - hud.panelHeight + hudHeight) / 2,
        // the middle of the space between the HUD bars.
        int panelY = 203 - this.game.hud.panelHeight + this.hudHeight >> 1;

        this.game.drawGradientPanel(g, this.slideStart, panelY - (panelHeight >> 1), width, panelHeight);
        // x 88 is the middle of the 176 px screen; the text sits 4 px below the panel's top edge.
        this.game.mainFont.drawChars(g, text, 88, panelY - (panelHeight >> 1) + 2 + 2, 17);

        // Puts back the full-screen clip so that later drawing is not cut to the slide width.
        g.setClip(0, 0, 176, 220);
        // musicStarted makes the music start on the first paint only, even though this runs every
        // frame.
        if (!this.musicStarted) {
            this.game.play(7);
            this.musicStarted = true;
        }
    }

    /**
     * Ignores step and finishes loading in a single call.
     */
    public void runLoadStep(int step) {
        this.game.finishLoading();
    }

    public void setupHud(boolean enabled) {
        this.hudBallAnim = new PackedSprite("hudballbounce");
        // The second copy of the bounce animation is built with palette 0 from readPalette.
        this.hudBallAnimAlt = new PackedSprite("hudballbounce", this.game.readPalette(0));

        this.hudBallImage = GameCanvas.createImage("hud_ball_outline");
        this.hudBallWidth = this.hudBallImage.getWidth();
        this.game.loadingTick();
        this.hudFont = this.game.mainFont;
        this.game.loadingTick();

        this.hudImage = GameCanvas.createImage("hud");
        // The highlight image and both extra fonts are the same objects as the plain ones, so a
        // highlight differs only by the red border drawn in paintHud.
        this.hudHighlightImage = this.hudImage;
        // hudHeight feeds the vertical midpoint used by paintSlideBanner and paintCareerLabel.
        this.hudHeight = this.hudImage.getHeight();
        this.hudFontAlt = this.hudFontBright = this.hudFont;
        this.hudEnabled = enabled;
    }

    public void enter(boolean hasGoal, int difficulty) {
        // goalImage is set only here, so paintGoal, paintGoalImage and clampActor need a scene
        // entered with hasGoal true.
        if (hasGoal)
            this.goalImage = GameCanvas.createImage("goal");
        this.game.loadingTick();
        this.game.loadingTick();
        this.stadiumSprite = new TileSprite("stadium", 1, 1);
        this.stadiumSprite.playMode = 3;
        this.stadiumSprite.delay = 750;
        this.game.loadingTick();
        this.advertSprite = new TileSprite("wallAdverts", 1, 1);
        this.game.loadingTick();
        // The fan-sign template exists only in stadium mode, where addBannerAt copies it for each
        // letter.
        if (isStadiumMode()) {
            this.fanSignSprite = new PackedSprite("fan_sign");
            this.fanSignSprite.delay = 30;
            this.fanSignSprite.playMode = 3;
            this.fanSignSprite.loopsLeft = 2;
            this.game.loadingTick();
        }
        enterExtras(difficulty);
        // Runs last, so the scroll particles that paintGround and addBannerAt read are fresh for
        // every entry.
        initScrollLayers();
    }

    public void enterExtras(int difficulty) {
    }

    public void preloadSprites() {
        // Each row of MODE_SPRITES[mode] holds six ints: size, role, animation, direction, palette
        // and frame count.
        int len = GameConstants.MODE_SPRITES[this.game.mode].length;
        System.out.println(new StringBuffer("len=").append(len).toString());
        for (int i = 0; i < len; i++) {
            int size = GameConstants.MODE_SPRITES[this.game.mode][i][0];
            int role = GameConstants.MODE_SPRITES[this.game.mode][i][1];
            int anim = GameConstants.MODE_SPRITES[this.game.mode][i][2];
            int dir = GameConstants.MODE_SPRITES[this.game.mode][i][3];
            int palette = GameConstants.MODE_SPRITES[this.game.mode][i][4];
            int frames = GameConstants.MODE_SPRITES[this.game.mode][i][5];

            // Cache slots are keyed by size, animation * 8 + direction and palette, so eight
            // direction slots belong to each animation. Only empty slots are loaded, and only
            // those advance the loading bar.
            if (this.game.spriteCache[size][anim * 8 + dir][palette] == null) {
                System.out.println(new StringBuffer("i=").append(i).append(",size=").append(size).append(" ,anim=").append(anim).append(" ,dir=").append(dir).append(" ,pal=").append(palette).toString());
                this.game.loadAnimation(size, role, anim, dir, frames, palette);
                this.game.loadingTick();
            }
        }
        loadExtras();

        int arrowIdx = 0;
        // Chooses the player strip for the mode; a mode not listed, such as 9, keeps index 0.
        switch (this.game.mode) {
            case 0:
            case 5:
                arrowIdx = 0;
                break;
            case 3:
                arrowIdx = 1;
                break;
            case 4:
            case 6:
                arrowIdx = 2;
                break;
            case 1:
            case 2:
            case 8:
                arrowIdx = 3;
                break;
            case 7:
                arrowIdx = 4;
                break;
        }

        this.game.hud.loadPlayerStrip(arrowIdx);
    }

    public void loadExtras() {
    }

    public void paintBounceCount(Graphics g) {
        // Width of one digit plus a 1 px gap, used only by the text layout.
        int glyphWidth = this.hudFont.measureWidth("0") + 1;
        if (this.hudEnabled) {
            for (int i = 0; i < this.hudSlots; i++) {

                // Centre of slot i. Example: with hudBallWidth 12, slot 0 is at 5 + 0 + 1 + 6 = 12
                // and slot 1 at 24.
                int slotX = 5 + this.hudBallWidth * i + 1 + (this.hudBallWidth >> 1);
                // A separate copy is painted for each slot, so painting is done on the copy and
                // not on hudBallAnim itself.
                PackedSprite ballSprite = (PackedSprite) this.hudBallAnim.copy();
                if (i < this.bounceIndex) {
                    g.drawImage(this.hudBallImage, slotX, 10, 3);
                }
                // Slots before bounceIndex show the outline image, the current slot plays the
                // bounce one frame per paint until its last frame, and later slots hold that last
                // frame. resetHudFrame restarts the bounce.
                if (i == this.bounceIndex) {
                    ballSprite.paint(g, slotX, 10, this.hudFrame, 3);
                    if (this.hudFrame < ballSprite.frameCols - 1)
                        this.hudFrame++;
                } else if (i > this.bounceIndex) {
                    ballSprite.paint(g, slotX, 10, ballSprite.frameCols - 1, 3);
                }
            }
        } else {
            if (this.countText.length() < 2) {
                // Pads single digits, so "7" becomes "07"; two or more digits are left as they
                // are.
                this.countText = new StringBuffer("0").append(this.countText).toString();
            }
            int textX = 5;
            int textY = 9;

            this.hudFont.drawText(g, GameCanvas.strings[84], textX, textY, 6);
            textX += this.hudFont.measureWidth(GameCanvas.strings[84]) + glyphWidth;
            char[] digits = this.countText.toCharArray();
            int cycle = 0;
            this.countHighlight = false;
            // low counts blink every 250 ms
            if (Integer.parseInt(this.countText) != 0 && Integer.parseInt(this.countText) <= 5) {
                // A 1000 ms cycle split into four 250 ms quarters: 0 to 249 gives 0, 250 to 499
                // gives 1, 500 to 749 gives 0 and 750 to 999 gives 1.
                cycle = ((int) this.clockMillis) % 1000 / 250 % 2;
                if (cycle != 0) {
                    this.countHighlight = true;
                }
            }
            for (int i = 0; i < digits.length; i++) {
                // For counts 1 to 5 the digits are drawn on cycle 0 only and hidden on cycle 1. A
                // count of 0 never blinks but still uses the bright font, and counts above 5 use
                // the plain font.
                if (Integer.parseInt(this.countText) <= 5) {
                    if (cycle == 0)
                        this.hudFontBright.drawChar(g, digits[i], textX + (i + 1) * glyphWidth, textY, 10);
                } else {
                    this.hudFont.drawChar(g, digits[i], textX + (i + 1) * glyphWidth, textY, 10);
                }
            }
        }
    }

    public void paintHud(Graphics g) {
        // countHighlight is read before paintBounceCount recomputes it below, so the border
        // follows the blink state of the previous frame.
        if (this.countHighlight) {
            g.drawImage(this.hudHighlightImage, 0, 0, 20);
            g.setColor(11864065);
            g.drawRect(0, 0, 175, 202);
            g.drawRect(1, 1, 173, 200);
        } else {
            g.drawImage(this.hudImage, 0, 0, 20);
        }
        paintBounceCount(g);
        paintScore(g);
        // Outside stadium mode banners are balloons drawn over the HUD; in stadium mode
        // paintGround draws them behind the adverts.
        if (!isStadiumMode()) {
            paintBanners(g);
        }
    }

    public void paintScore(Graphics g) {
        int glyphWidth = this.hudFont.measureWidth("0");
        int panelRight = 168;
        int textY = 9;
        char[] digits = Integer.toString(this.roundScore).toCharArray();
        int numDigits = digits.length;
        // The digits are right-aligned so the last one sits at x 168. Example: score 123 with 6 px
        // glyphs gives 150 + 6, 162 and 168.
        for (int i = 0; i < numDigits; i++) {
            if (this.flashUntilMillis > this.clockMillis && this.flashOn) {
                this.hudFontAlt.drawChar(g, digits[i], panelRight - numDigits * glyphWidth + (i + 1) * glyphWidth, textY, 10);
            } else {
                this.hudFont.drawChar(g, digits[i], panelRight - numDigits * glyphWidth + (i + 1) * glyphWidth, textY, 10);
            }
        }
        // flashOn flips once per call, so during the 1000 ms window set by armFlash the digits
        // switch fonts on every other paint.
        if (this.flashUntilMillis > this.clockMillis)
            this.flashOn = !this.flashOn;
    }

    public void armFlash() {
        this.flashUntilMillis = this.clockMillis + 1000;
    }

    public void resetHudFrame() {
        this.hudFrame = 0;
    }

    public void paintSky(Graphics g) {
        paintPitch(g, 0);
    }

    public void paintWorld(Graphics g) {
        // The pitch starts just below the row returned by paintGround.
        int groundBottom = paintGround(g);
        paintPitch(g, groundBottom);
    }

    public int paintGround(Graphics g) {
        // Whole-pixel y shift for the camera.
        int offsetY = -GameCanvas.toInt(this.cameraOffset.y);
        // Kept in the raw units of the particles; tileRowSimple converts it with toInt.
        int offsetX = this.scrollOrigin.x - this.cameraOffset.x;
        tileRowDefault(g, this.stadiumSprite, offsetX, offsetY);
        offsetY += this.stadiumSprite.getHeight();

        paintOverlay(g);

        if (isStadiumMode()) {
            paintBanners(g);
        }
        paintAdverts(g, offsetX, offsetY);
        // The returned row is the first one below the advert strip.
        offsetY += this.advertSprite.height;

        return offsetY;
    }

    public void paintOverlay(Graphics g) {
    }

    public void onEnter() {
    }

    public void onExit() {
    }

    public void init() {
    }

    public void paintPitch(Graphics g, int startY) {
        int stripe = 0;
        // Draws alternating green stripes down to row 220. Each stripe is 4 px times the
        // STRIPE_HEIGHTS entry for its index, and the last entry is reused once the index passes
        // the end of the table.
        while (startY < 220) {
            g.setColor((stripe & 1) == 0 ? 6655819 : 7443787);
            // Example: with an entry of 3, a stripe is 3 fills of 4 px, which is 12 rows.
            int rows = GameConstants.STRIPE_HEIGHTS[Math.min(GameConstants.STRIPE_HEIGHTS.length - 1, stripe)];
            for (int i = 0; i < rows; i++) {
                g.fillRect(0, startY, 176, 4);
                startY += 4;
            }
            stripe++;
        }
    }

    public void paintGoal(Graphics g) {
        g.setColor(16777215);

        int offsetY = -GameCanvas.toInt(this.cameraOffset.y);
        // Row 88 is the goal line, matching the world depth in MID_LINE.
        int screenY = offsetY + 88;
        g.drawLine(0, screenY, 176, screenY);
        // The goal outline is a trapezoid from row 88 down to row 117: its top is 1.5 times the
        // image width and its base a further 1/8 wider. Example: a 40 px image gives a 60 px top
        // and a 67 px base.
        int topWidth = this.goalImage.getWidth() * 3 >> 1;
        int baseWidth = topWidth + (topWidth >> 3);
        int baseY = offsetY + 117;
        int goalCenter = 88 - GameCanvas.toInt(this.cameraOffset.x);
        int leftEdge = goalCenter - (topWidth >> 1);
        int baseLeft = goalCenter - (baseWidth >> 1);
        g.drawLine(leftEdge, screenY, baseLeft, baseY);
        g.drawLine(baseLeft, baseY, baseLeft + baseWidth, baseY);
        g.drawLine(leftEdge + topWidth, screenY, baseLeft + baseWidth, baseY);

        int ellipseW = 4;
        int ellipseH = 2;
        // Its return value is discarded.
        fromScreenY(176);
        // An 8 by 4 filled ellipse centred on row 146.
        g.fillArc(goalCenter - ellipseW, offsetY + 146 - ellipseH, ellipseW << 1, ellipseH << 1, 0, 360);
        g.fillRect(0, offsetY + 176, 176, 2);
        int arcW = 52;
        int arcH = 10;
        // Two lower half-arcs, from 180 to 360 degrees, drawn 1 px apart to make a 2 px curve
        // below the row-176 line.
        g.drawArc(goalCenter - arcW, offsetY + 176 - arcH, arcW << 1, arcH << 1, 180, 180);
        g.drawArc(goalCenter - arcW, offsetY + 176 - arcH + 1, arcW << 1, arcH << 1, 180, 180);
    }

    public void paintGoalImage(Graphics g, int x) {
        // Anchor 33 puts the image's bottom centre at x and the goal line, so the image stands on
        // row 88.
        g.drawImage(this.goalImage, x, 88 - GameCanvas.toInt(this.cameraOffset.y), 33);
    }

    public void tileRow(Graphics g, Sprite tile, int baseX, int baseY, int col, int row, int anchor) {
        int tileW = tile.width;
        // Java's % keeps the sign of the left side, so a negative offset already lands between
        // -tileW and 0. A positive one is moved back one tile, so the first tile always starts at
        // or left of x 0. Example: a 32 px tile at offset 40 starts at 8 - 32 = -24.
        int startX = GameCanvas.toInt(baseX) % tileW;
        if (startX > 0)
            startX -= tileW;
        // Tiles continue until one starts past x 176, so the 176 px width is always covered.
        for (int tx = startX; tx <= 176; tx += tileW) {
            tile.paint(g, tx, baseY, col, row, anchor);
        }
    }

    public void tileRowSimple(Graphics g, Sprite tile, int baseX, int baseY, int anchor) {
        int tileW = tile.width;
        int startX = GameCanvas.toInt(baseX) % tileW;
        if (startX > 0)
            startX -= tileW;
        for (int tx = startX; tx <= 176; tx += tileW) {
            tile.paint(g, tx, baseY, anchor);
        }
    }

    public void tileRowDefault(Graphics g, Sprite tile, int baseX, int baseY) {
        // Anchor 20 places each tile by its top-left corner.
        tileRowSimple(g, tile, baseX, baseY, 20);
    }

    public void addBanner(String text, long now) {
        addBannerAt(text, now, 88);
    }

    public void addBannerAt(String text, long now, int centerX) {
        if (isStadiumMode()) {
            if (!this.bannerList.isEmpty()) {
                Banner first = (Banner) this.bannerList.firstElement();
                // While the oldest banner is still moving and its right edge is past x 88, a new
                // banner is dropped, not queued.
                if (first.position.isMoving() && GameCanvas.toInt(first.position.x) + first.width > 88) {
                    return;
                }
            }

            int count = text.length();
            PackedSprite[] sprites = new PackedSprite[count];
            for (int i = 0; i < count; i++) {
                sprites[i] = (PackedSprite) this.fanSignSprite.copy();
                // Each letter starts 30 ms after the one before it, so the sign flips letter by
                // letter from left to right.
                sprites[i].lastTime = now + i * 30;
            }
            Banner banner = new Banner(this, this.game, text, sprites);
            int charW = this.fanSignSprite.width;
            int baseY = 0 + this.stadiumSprite.getHeight();

            // While scrolling, the banner's left edge starts at centerX and moves with the scroll
            // speed; when still, it is centred. Example: 5 letters of 16 px around 88 start at 88
            // - 40 = 48.
            if (this.scrollOrigin.isMoving()) {
                banner.position = new Particle(centerX, baseY, 0);
                banner.position.setVel(GameCanvas.toInt(this.scrollOrigin.velX), 0, 0);
            } else {
                banner.position = new Particle(centerX - (count * charW >> 1), baseY, 0);
            }
            this.bannerList.addElement(banner);
        } else {
            // Outside stadium mode no sprites are passed; the Banner constructor makes a balloon.
            Banner banner = new Banner(this, this.game, text, null);
            this.bannerList.addElement(banner);
        }
    }

    public void dismissBanner() {
        // Only the oldest banner is flagged; Banner.update then stops animating it once its last
        // letter has finished.
        if (!this.bannerList.isEmpty())
            ((Banner) this.bannerList.firstElement()).dismissRequested = true;
    }

    public void updateBanners(long now) {
        if (!this.bannerList.isEmpty()) {
            // Walks backwards so that removing index i does not shift banners that are still to be
            // visited.
            for (int i = this.bannerList.size() - 1; i >= 0; i--) {
                Banner banner = (Banner) this.bannerList.elementAt(i);
                banner.update(now);
                if (!banner.alive)
                    this.bannerList.removeElementAt(i);
            }
        }
    }

    public void paintBanners(Graphics g) {
        if (!this.bannerList.isEmpty()) {
            int n = this.bannerList.size();
            for (int i = 0; i < n; i++) {
                ((Banner) this.bannerList.elementAt(i)).paint(g);
            }
        }
    }

    public boolean isStadiumMode() {
        boolean stadium = false;
        // Mode 9 is the only stadium mode.
        if (this.game.mode == 9) {
            stadium = true;
        }
        return stadium;
    }

    public void onLeave() {
    }

    public void paintAdverts(Graphics g, int startX, int topY) {
        // Always frame column 0, while the row and the anchor come from the advert sprite's own
        // frameY and tag.
        tileRow(g, this.advertSprite, startX, topY, 0, this.advertSprite.frameY, this.advertSprite.tag);
    }

    /**
     * Keeps the given actor inside the goal once it has passed the goal line.
     * Dampens velocity and pulls the actor back when it leaves the goal bounds.
     *
     * @param actor The runner actor to constrain.
     */
    public void clampActor(Runner actor) {
        // Only acts once the actor's front edge (pz + halfWidth) is past MID_LINE. The actor is
        // then held inside the goal: height at most goalH, depth at most MID_LINE + 20, and sides
        // kept 4 px inside the mouth.
        int px = GameCanvas.toInt(actor.pos.x);
        int py = GameCanvas.toInt(actor.pos.y);
        int pz = GameCanvas.toInt(actor.pos.z);
        // Example: goalW 60 gives leftBorder 58, so an actor with halfWidth 5 is held between x 67
        // and x 109.
        int goalW = this.goalImage.getWidth();
        int goalH = this.goalImage.getHeight();
        // The shift binds after the subtraction, so this is (176 - goalW) / 2, the left edge of a
        // centred goal.
        int leftBorder = 176 - goalW >> 1;
        if (pz + actor.halfWidth > this.MID_LINE) {
            // Every limit that is broken calls dampen again, so an actor past several limits in
            // one frame is slowed several times.
            actor.pos.dampen();
            if (py > goalH) {
                actor.pos.dampen();
                actor.kick(1, Runner.MIN_STEP);
                actor.pos.y = Math.min(GameCanvas.toFixed(goalH), actor.pos.y);
            }
            if (pz > this.MID_LINE + 20) {
                actor.pos.dampen();
                actor.pos.velZ = 0;
                // Depth speed is zeroed as well as clamped, so the actor stops at the back of the
                // goal.
                actor.pos.z = Math.min(GameCanvas.toFixed(this.MID_LINE + 20), actor.pos.z);
            }
            if (px - actor.halfWidth < leftBorder + 4 || px + actor.halfWidth > leftBorder + goalW - 4) {
                actor.pos.dampen();
                actor.kick(0, Runner.MIN_STEP);
                actor.pos.x = GameCanvas.clamp(actor.pos.x,
                        GameCanvas.toFixed(leftBorder + 4 + actor.halfWidth),
                        GameCanvas.toFixed(leftBorder + goalW - 4 - actor.halfWidth));
            }
        }
    }

    /**
     * Launch an actor from the creature toward a 3-D target position.
     * Places the runner at a height chosen by launchStyle, sets the creature's
     * direction, state and queued actions, then moves or chases toward the target.
     */
    public void launchActor(Runner actor, Creature creature, int targetX, int tScreenY, int tCreatureState, int actionA, int dir, int actionB, int speed, int launchStyle, int targetRange, boolean isRecall) {
        actor.stop();
        creature.release(actor);
        // invertY and then fromScreenY snap the creature's depth to a whole screen row before
        // styles 1 to 3 use it.
        int creatureRow = invertY(creature.pos.z);
        int curX = GameCanvas.toInt(creature.pos.x);
        // Styles 1, 2 and 3 set heights 50, 38 and 0 at the creature's depth; any other style
        // keeps the actor's current y and z.
        switch (launchStyle) {
            case 1:
                actor.pos.z = fromScreenY(creatureRow);
                actor.pos.y = GameCanvas.toFixed(50);
                break;
            case 2:
                actor.pos.z = fromScreenY(creatureRow);
                actor.pos.y = GameCanvas.toFixed(38);
                break;
            case 3:
                actor.pos.z = fromScreenY(creatureRow);
                actor.pos.y = 0;
                break;
            default:
                break;
        }
        // x is rounded to a whole pixel at the creature's position.
        actor.pos.x = GameCanvas.toFixed(curX);
        creature.setDir(dir);
        creature.setState(tCreatureState);
        creature.queueAction(actionA, actionB);
        creature.sprite.playMode = 1;
        // The target's screen row is turned into a world depth; its height is 0.
        Particle targetPos = new Particle(targetX, 0, GameCanvas.toInt(fromScreenY(tScreenY)));
        if (isRecall) {
            actor.pos.moveToward(targetPos, targetRange);
            // The upward speed is set after moveToward, so speed * 10 is the vertical speed that
            // remains.
            actor.pos.velY = GameCanvas.toFixed(speed * 10);
        } else {
            // In the non-recall case speed goes to chase and is not used as a vertical speed.
            actor.chase(targetPos, speed);
        }
        actor.target = targetPos;
    }

    /**
     * Draw the career-mode objective label.
     * Uses a gradient panel with the mode name above and the target text below,
     * anchored to the vertical midpoint of the playable area.
     */
    public void paintCareerLabel(Graphics g) {
        // Shown in career mode only until checkPrompt has set promptShown.
        if (!this.promptShown && this.isCareer) {
            TextRenderer font = this.game.mainFont;
            char[] modeName = font.wrapText(GameCanvas.strings[188 + this.game.mode], 164);
            // 12 px covers 6 px of padding above the mode name and 6 px below the target text.
            int labelHeight = font.getTextHeight(modeName) + 12;
            // The rewarded stat's name is substituted twice into template 198.
            char[] targetLabel = font.wrapText(GameCanvas.replacePlaceholder(GameCanvas.replacePlaceholder(GameCanvas.strings[198], GameCanvas.strings[78 + GameConstants.MODE_TARGETS[this.game.mode][2]]), GameCanvas.strings[78 + GameConstants.MODE_TARGETS[this.game.mode][2]]), 164);
            labelHeight += font.getTextHeight(targetLabel);
            // Same midpoint as the slide banner: (203 - hud.panelHeight + hudHeight) / 2.
            int centerY = 203 - this.game.hud.panelHeight + this.hudHeight >> 1;
            this.game.drawGradientPanel(g, 1, centerY - (labelHeight >> 1), 174, labelHeight);
            font.drawChars(g, modeName, 88, centerY - (labelHeight >> 1) + 6, 17);
            font.drawChars(g, targetLabel, 88, centerY + (labelHeight >> 1) - 6, 33);
        }
    }

    /** Set the soft-key bindings for the scene and keep a copy of them. */
    public void setActions(byte left, byte right) {
        this.game.leftSoftkey = left;
        // The saved copies keep the bindings the scene last set.
        this.savedLeftSoftkey = left;
        this.game.rightSoftkey = right;
        this.savedRightSoftkey = right;
    }

    /** @return true if the scene permits pausing (default: always). */
    public boolean canPause() {
        // pauseGame consults this before it saves any state.
        return true;
    }

    /** Advance all scrolling layers and actors that participate in horizontal scroll. */
    public void updateScroll() {
        this.scrollOrigin.move();
        // Each entry is cast to PackedSprite and its owner is the particle that moves; banners are
        // not moved here because Banner.update moves its own position.
        for (int i = 0; i < this.actorList.size(); i++) {
            ((PackedSprite) this.actorList.elementAt(i)).owner.move();
        }
        int n = this.scrollLayers.length;
        for (int i = 0; i < n; i++) {
            this.scrollLayers[i].move();
        }
    }

    /**
     * Push new scroll velocities to all layers and banners when the scroll target changes.
     * Each layer receives the target velocity reduced by a step that grows with its distance
     * from the last layer.
     */
    public void applyScroll() {
        if (this.scrollTarget == this.scrollApplied) return;
        this.scrollApplied = this.scrollTarget;
        int n = this.scrollLayers.length;
        // Example: target 40 with 5 layers gives a step of 30 / 5 = 6, so layers 0 to 4 get -16,
        // -22, -28, -34 and -40. The last layer moves at the full target and layer 0 is slowest.
        int velStep = (this.scrollTarget * 3 >> 2) / n;
        for (int i = 0; i < n; i++) {
            this.scrollLayers[i].setVel(-(this.scrollTarget - (n - i - 1) * velStep), 0, 0);
        }
        // The origin follows layer 0, the slowest layer, and that speed is passed on to stadium
        // banners below.
        this.scrollOrigin.setVel(GameCanvas.toInt(this.scrollLayers[0].velX), 0, 0);
        if (isStadiumMode() && !this.bannerList.isEmpty()) {
            int count = this.bannerList.size();
            for (int i = 0; i < count; i++) {
                ((Banner) this.bannerList.elementAt(i)).position.setVel(GameCanvas.toInt(this.scrollOrigin.velX), 0, 0);
            }
        }
    }

    public void initScrollLayers() {
        this.scrollOrigin = new Particle(0, 0, 0);
        // Every layer restarts at the origin with no speed.
        for (int i = this.scrollLayers.length - 1; i >= 0; i--) {
            this.scrollLayers[i] = new Particle(0, 0, 0);
        }
    }
}
