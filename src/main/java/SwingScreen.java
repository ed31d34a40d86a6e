/*
 * Runs a shot-on-goal scene as a state machine driven by updateFrame: state 0 waits at a start
 * prompt, -10 shows two intro pages, 1 is play, and 2 shows the result until fire is pressed.
 * During play the player moves swingPointer around batZone, and pressing fire while hitBox
 * overlaps the target launches the pitcher's ball at the pointer. When the ball arrives,
 * updateGame relaunches it from the batter toward goalZone, or toward rightZone for a weak hit.
 * The overlap percentage from intersects grades the hit and drives scoring, streak bonuses and the
 * keeper's dive. The target shrinks over time and is replaced when it runs out, and play ends
 * after sixty seconds of play time or, in career mode, at the mode's target score.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * A penalty-kick style scene: the player steers a swing pointer inside batZone, presses fire over
 * the target ellipse, and the overlap percentage decides whether the shot is strong (keeper sent diving
 * toward a side) or weak (shot ends and the round resets).
 */
public class SwingScreen extends JugglingScene implements GameConstants {
    public final int SHOT_NONE = 0;
    public final int SHOT_WEAK = 1;
    public final int SHOT_MID = 2;
    public final int SHOT_STRONG = 3;
    public final int HIT_PERFECT_PCT = 75;
    public final int HIT_GOOD_PCT = 50;
    public final int HIT_OK_PCT = 50;
    public final int HIT_MISS_PCT = 25;
    public final int RESULT_NONE = 0;
    public final int RESULT_GOOD = 1;
    public final int RESULT_BAD = 2;
    public final int PHASE_IDLE = 0;
    public final int PHASE_AIM = 1;
    public final int PHASE_SWING = 2;
    public final int PHASE_DONE = 3;
    public final int LEVEL_EASY = 1;
    public final int LEVEL_MEDIUM = 2;
    public final int LEVEL_HARD = 3;
    public final int LEVEL_EXPERT = 4;
    public final int ANIM_STEP_MS = 1000;
    public final int ROUND_LIMIT_MS = 60000;
    public final int TICK_MS = 1000;
    public final int TICK_STEP = 1;
    public final int MAX_LIVES = 5;
    public final int SCREEN_CENTER_X = 109;
    public final int SCREEN_CENTER_Y = 55;
    public Creature batter;
    public Creature pitcher;
    public Creature keeper;
    public Runner shot;
    public Rect batZone;
    public Rect goalZone;
    public Rect rightZone;
    public Rect pitcherZone;
    public Circle target;
    public Rect swingPointer;
    public Rect hitBox;
    public Rect startZone;
    /**
     * Copied from careerTier in init; tiers 0 to 3 select targetLife, thresholds and pointer
     * speed.
     */
    public int difficulty;
    /**
     * 0 while aiming, 1 while the pitched ball travels to the batter, and 2 once it has been
     * struck; resetRound returns it to 0.
     */
    public int swingState;
    /**
     * Set by intersects when fire is pressed and later read by decideHitType when the pitched ball
     * arrives.
     */
    public int hitPercent;
    public int perfectThreshold;
    public int goodThreshold;
    public int okThreshold;
    /**
     * Grades 1 to 3 by threshold, 4 below okThreshold, and 0 for none. lastResult keeps the
     * previous round's grade for the streak bonus in scoreHit.
     */
    public int hitResult;
    public int lastResult;
    public int bonusStep;
    /**
     * Horizontal offset of the play area; the camera animates to it before play, and scrollX holds
     * the camera's x in whole units.
     */
    public int zoneOffset;
    public int scrollX;
    /**
     * Scene-clock time at which a career end was queued while a shot was still in flight.
     */
    public long gameOverQueuedAt;
    public boolean shotInFlight;
    public boolean gameOverQueued;
    public boolean keeperDived;
    public boolean aimLeft;
    public boolean strongHit;
    public boolean weakHit;
    public boolean hideTarget;
    /**
     * -1 means stopped, 0 moves right, 2 up, 4 left and 6 down, as applied in moveHitBox.
     */
    public int moveDirection;
    public int pointerSpeed;
    public int targetLife;
    public int shrinkLevel;
    /**
     * Offsets from the batZone origin. randomizeTarget picks the x and y indices independently, so
     * any x can pair with any y.
     */
    public int[] targetXOffsets;
    public int[] targetYOffsets;
    public boolean scorePending;
    public boolean swingEnabled;
    public int comboTimer;
    public int pointsTimer;
    /**
     * Consecutive graded rounds, capped at 5 in scoreHit and cleared on a weak hit.
     */
    public int streak;
    public int shrinkCounter;
    public int shrinkStep;
    public int pointerStartX;
    public int introPage;
    public boolean showIntro;
    public Random rng;
    public int[] hitColors;
    public int[] outlineColors;
    public int ballStartX;
    public int ballStartY;
    /**
     * Time after a strong strike before the camera returns and the round resets.
     */
    public long swingWindowMs;
    public long lastHitTime;
    public long shotTime;
    public long fadeMs;

    public SwingScreen(GameCanvas game, boolean isCareer) {
        super(game, isCareer);
        this.hitPercent = 0;
        // The play area sits 80 units right of the screen origin, and the camera scrolls there
        // before play counts.
        this.zoneOffset = 80;
        this.scrollX = 0;
        this.keeperDived = false;
        this.strongHit = false;
        this.weakHit = false;
        this.hideTarget = false;
        // The pointer starts still until a direction is pressed.
        this.moveDirection = -1;
        this.targetXOffsets = new int[]{1, 3, 5, 7, 11, 34, 34, 35, 35, 37, 73, 71, 70, 70, 99, 106, 107, 107, 109, 45, 14, 41, 6, 81,
                85, 109, 7, 87, 98, 69};
        this.targetYOffsets = new int[]{19, 31, 23, 36, 48, 19, 31, 23, 34, 48, 19, 30, 25, 37, 19, 30, 24, 36, 49, 48, 47, 47, 29, 36,
                41, 30, 45, 41, 28, 39};
        this.scorePending = false;
        this.swingEnabled = true;
        this.shrinkStep = 1;
        // One colour per shrinkLevel 0..5; drawTarget indexes these by shrinkLevel, so both arrays
        // need at least six entries while shrinkLevel stays below 6.
        this.hitColors = new int[]{6880768, 11009536, 15531520, 16699392, 16680704, 16659968};
        this.outlineColors = new int[]{6881024, 11075328, 15597312, 16764928, 16746240, 16725760};
    }

    public void init() {
        this.showIntro = false;
        this.hitResult = 0;
        this.comboTimer = 0;
        this.shrinkCounter = 0;
        this.shrinkLevel = 0;
        this.swingState = 0;
        this.aimLeft = false;
        this.strongHit = false;
        this.weakHit = false;
        this.hideTarget = false;
        this.scorePending = false;
        // shrinkStep is the fixed-point step count the shrink counter must reach before the target
        // shrinks a level; it is recomputed below once targetLife is set for the difficulty.
        this.shrinkStep = GameCanvas.fixedDiv(this.targetLife, 6);
        // State 0 shows the start prompt; checkPrompt in updateFrame leaves it.
        this.state = 0;
        this.introPage = 0;
        this.roundScore = 0;
        this.streak = 0;
        this.pointsTimer = 0;
        this.keeperDived = false;
        // Matches the sixty-second limit shown by the countdown in updateGame.
        this.countText = "60";
        this.target = new Circle();
        this.target.setShape(0, 0, 26, 8, true);
        this.swingPointer = new Rect();
        this.swingPointer.setBounds(88 + this.zoneOffset, 110, 24, 48);
        this.hitBox = new Rect();
        // hitBox is 26 by 8, the same as the target shape, centred on the pointer's x and
        // straddling its bottom edge.
        this.hitBox.setBounds(this.swingPointer.x - 13, this.swingPointer.y + this.swingPointer.height - 4, 26, 8);
        this.batZone = new Rect();
        this.batZone.setBounds(14 + this.zoneOffset, 132, 109, 55);
        this.startZone = new Rect();
        this.startZone.setBounds(88, this.MID_LINE - 48, 23, 48);
        this.goalZone = new Rect();
        int pct = 15;
        // Shift binds looser than minus, so this is (176 - width) >> 1, which centres the goal
        // image on a 176-wide screen.
        int baseX = 176 - this.goalImage.getWidth() >> 1;
        // goalZone spans the middle 70 percent of the goal: it starts 15 percent in and is 30
        // percent narrower than the image.
        this.goalZone.x = baseX + this.goalImage.getWidth() * pct / 100;
        this.goalZone.width = this.goalImage.getWidth() - this.goalImage.getWidth() * 30 / 100;
        this.pointerStartX = this.goalZone.x;
        this.goalZone.height = 4;
        this.goalZone.y = 88 - this.goalImage.getHeight() * 15 / 100;
        this.rightZone = new Rect();
        // rightZone starts past the goal's right edge and is half the goal's width; weak shots are
        // sent there.
        this.rightZone.x = baseX + this.goalImage.getWidth() + this.goalImage.getWidth() * pct / 100;
        this.rightZone.y = this.goalZone.y;
        this.rightZone.width = this.goalImage.getWidth() >> 1;
        this.rightZone.height = this.goalZone.height;
        this.pitcherZone = new Rect();
        this.pitcherZone.x = this.zoneOffset + 166;
        this.pitcherZone.width = 23;
        this.pitcherZone.height = 48;
        // The pitcher stands on the goal line at y 88 that drawField draws.
        this.pitcherZone.y = 88 - this.pitcherZone.height;
        this.pointerSpeed = 4;
        this.difficulty = careerTier;
        // Higher tiers give a shorter targetLife per shrink level (the target shrinks sooner) and
        // stricter overlap thresholds.
        switch (this.difficulty) {
            case 0:
                this.targetLife = 5;
                this.perfectThreshold = 75;
                this.goodThreshold = 50;
                this.okThreshold = 25;
                break;
            case 1:
                this.targetLife = 4;
                this.perfectThreshold = 85;
                this.goodThreshold = 60;
                this.okThreshold = 35;
                break;
            case 2:
                this.targetLife = 3;
                this.perfectThreshold = 85;
                this.goodThreshold = 60;
                this.okThreshold = 35;
                break;
            // Tier 3 falls through into the empty default. Any tier outside 0 to 3 leaves
            // targetLife and the thresholds as they already were.
            case 3:
                this.targetLife = 3;
                this.perfectThreshold = 90;
                this.goodThreshold = 70;
                this.okThreshold = 50;
                this.pointerSpeed = 6;
            default:
        }
        // Recomputed here because the earlier computation used targetLife from before the
        // tier switch.
        this.shrinkStep = GameCanvas.fixedDiv(this.targetLife, 6);
        this.rng = new Random();
        this.randomizeTarget();
        // A strong strike holds for two seconds before the round resets.
        this.swingWindowMs = 2000L;
        this.shotTime = 0L;
        this.fadeMs = 400L;
        this.bonusStep = 50;
    }

    /**
     * Steps run in increasing order. Step 2 calls init before createSprites because the sprites
     * are placed from swingPointer and pitcherZone, which init builds.
     */
    public void runLoadStep(int step) {
        switch (step) {
            case 0:
                this.enter(true, 16);
                this.setupHud(false);
                this.game.loadingTick();
                this.game.loadingTick();
                break;
            case 1:
                this.game.loadingTick();
                break;
            case 2:
                this.init();
                this.preloadSprites();
                this.createSprites();
                this.syncBatter();
                this.game.loadingTick();
                this.resetRound();
                this.game.loadingTick();
                // Evaluates as (no marked entries in either list) or not career, so outside career
                // mode the intro is always shown.
                if (this.game.prefs.findMarked(true) == 0 && this.game.prefs.findMarked(false) == 0 || !this.isCareer) {
                    this.showIntro = true;
                }
                break;
            case 3:
                this.game.finishLoading();
            default:
        }
    }

    public void createSprites() {
        // The batter starts at the pointer's horizontal centre minus zoneOffset, with depth taken
        // from the pointer's bottom edge.
        this.batter = new Creature(this.game, new Particle(this.swingPointer.x - this.zoneOffset + (this.swingPointer.width >> 1), 0,
                GameCanvas.toInt(JugglingScene.fromScreenY(this.swingPointer.y + this.swingPointer.height))), true, 1, 0, 2, 0);
        this.pitcher = new Creature(this.game, new Particle(this.pitcherZone.x, 0,
                GameCanvas.toInt(JugglingScene.fromScreenY(this.pitcherZone.y + this.pitcherZone.height))), true, 0, 0, 5, 0);
        this.shot = new Runner(this.game, 0, 0, 0);
        // This needs shot to exist already, so it must follow the Runner construction.
        this.resetBallPosition();
        Particle startPos = new Particle(this.startZone.x, 0, this.startZone.y + this.startZone.height);
        this.keeper = new Creature(this.game, startPos, true, 0, 0, 6, 2);
        // The keeper's start position is kept as target so resetKeeper can put the keeper back
        // there after each strong shot.
        this.keeper.target = startPos.copy();
        this.ballStartX = GameCanvas.toInt(this.batter.pos.x) - this.zoneOffset;
        this.ballStartY = 88;
    }

    public void resetBallPosition() {
        this.shot.pos.x = GameCanvas.toFixed(this.pitcherZone.x);
        this.shot.pos.y = 0;
        this.shot.pos.z = JugglingScene.fromScreenY(this.pitcherZone.y + this.pitcherZone.height);
        this.shot.stop();
    }

    public void resetRound() {
        // The finished round's grade is saved before clearing, so scoreHit can award a streak
        // bonus based on the previous round.
        this.lastResult = this.hitResult;
        this.hitResult = 0;
        this.comboTimer = 0;
        this.shrinkCounter = 0;
        this.shrinkLevel = 0;
        this.swingState = 0;
        this.aimLeft = false;
        this.strongHit = false;
        this.weakHit = false;
        this.hideTarget = false;
        this.scorePending = false;
        this.shrinkStep = GameCanvas.fixedDiv(this.targetLife, 6);
        this.shotInFlight = false;
        this.resetBallPosition();
        this.randomizeTarget();
    }

    public void randomizeTarget() {
        Random rng = new Random();
        // The remainder lies strictly between minus and plus the length, so its absolute value is
        // a valid index.
        int xIndex = Math.abs(rng.nextInt() % this.targetXOffsets.length);
        this.target.x = this.targetXOffsets[xIndex] + this.batZone.x;
        int yIndex = Math.abs(rng.nextInt() % this.targetYOffsets.length);
        this.target.y = this.targetYOffsets[yIndex] + this.batZone.y;
        rng = null;
    }

    public void paintBackdrop(Graphics g) {
        this.paintWorld(g);
        // The HUD appears only once the start prompt has been passed.
        if (this.state > 0) {
            this.paintHud(g);
        }

        // Drawing order is back to front: world, goal, field lines, target, pitcher, shot, keeper,
        // then pointer and batter on top.
        this.paintGoalImage(g, 88 - this.scrollX);
        this.drawField(g, true);
        this.drawTarget(g);
        this.pitcher.draw(g, this.cameraOffset);
        this.shot.draw(g, this.cameraOffset);
        this.keeper.draw(g, this.cameraOffset);
        this.drawPointer(g);
        switch (this.state) {
            case -10:
                // The intro text waits until the camera has finished scrolling to zoneOffset.
                if (this.scrollX >= this.zoneOffset) {
                    this.drawMessage(g, this.introPage);
                }
                break;
            case 0:
                this.paintCareerLabel(g);
                break;
            // Case 2 falls through into the empty default after painting the banner.
            case 2:
                if (this.roundScore < GameConstants.MODE_TARGETS[this.game.mode][1]) {
                    this.showHint = false;
                }

                this.paintSlideBanner(g);
            default:
        }
    }

    public void drawField(Graphics g, boolean withPitcherSpot) {
        g.setColor(16777215);
        // Field lines follow the camera: yOff shifts them vertically and centerX horizontally,
        // while the goal line at y 88 with withPitcherSpot ends at the scrolled pitcher zone.
        int yOff = -GameCanvas.toInt(this.cameraOffset.y);
        int lineY = yOff + 88;
        if (withPitcherSpot) {
            g.drawLine(0, lineY, this.pitcherZone.x - this.scrollX, lineY);
        } else {
            g.drawLine(0, lineY, 176, lineY);
        }

        // The pitch outline is a trapezoid whose top is 1.5 times the goal width and whose bottom
        // is an eighth wider. A 64-wide goal gives 96 and 108.
        int topWidth = this.goalImage.getWidth() * 3 >> 1;
        int bottomWidth = topWidth + (topWidth >> 3);
        int baseY = yOff + 117;
        int centerX = 88 - GameCanvas.toInt(this.cameraOffset.x);
        int topLeft = centerX - (topWidth >> 1);
        int bottomLeft = centerX - (bottomWidth >> 1);
        g.drawLine(topLeft, lineY, bottomLeft, baseY);
        g.drawLine(bottomLeft, baseY, bottomLeft + bottomWidth, baseY);
        g.drawLine(topLeft + topWidth, lineY, bottomLeft + bottomWidth, baseY);
        if (withPitcherSpot) {
            int fromX = topLeft + topWidth;
            int fromY = 88;
            int toX = this.pitcherZone.x - this.scrollX;
            int toY = 88;
            // The widening of the right edge is reused so the line under the pitcher spot slants
            // the same way.
            int slantX = bottomLeft + bottomWidth - (topLeft + topWidth);
            g.setColor(16777215);
            g.drawLine(fromX, fromY, toX, toY);
            g.drawLine(toX, toY, toX + slantX, baseY);
            int size = 20;
            g.drawArc(toX - (size >> 1), toY - (size >> 2), size, size >> 1, 180, 100);
        }

        int spotW = 4;
        int spotH = 2;
        JugglingScene.fromScreenY(176);
        // The penalty spot is an 8 by 4 ellipse centred at y 146, shifted by the camera.
        g.fillArc(centerX - spotW, yOff + 146 - spotH, spotW << 1, spotH << 1, 0, 360);
        g.fillRect(0, yOff + 176, 176, 2);
        int arcWidth = 52;
        int arcHeight = 10;
        // Two arcs drawn one pixel apart make a thicker line.
        g.drawArc(centerX - arcWidth, yOff + 176 - arcHeight, arcWidth << 1, arcHeight << 1, 180, 180);
        g.drawArc(centerX - arcWidth, yOff + 176 - arcHeight + 1, arcWidth << 1, arcHeight << 1, 180, 180);
    }

    public void drawMessage(Graphics g, int index) {
        TextRenderer mainFont = this.game.mainFont;
        // Intro messages are consecutive string entries starting at 223, selected by
        // introPage, so only indices 0 and 1 are ever shown.
        char[] lines = mainFont.wrapText(GameCanvas.strings[223 + index], 164);
        int height = mainFont.getTextHeight(lines);
        // The panel is 1.5 times the text height and ends at 220 minus half its own height. For a
        // text height of 20, the panel spans 175 to 205 and the text y of 190 is its midpoint.
        int y = 220 - (height + (height >> 1) + (height + (height >> 1) >> 1));
        this.game.drawGradientPanel(g, 1, y, 176, height + (height >> 1));
        mainFont.drawChars(g, lines, 89, 220 - (height + (height >> 1)), 3);
    }

    public void drawTarget(Graphics g) {
        int x = this.target.x - this.scrollX;
        int y = this.target.y;
        int w;
        if (!this.hideTarget) {
            // The target ellipse narrows by 6 pixels per shrink level, from 62 at level 0 to 32 at
            // level 5, keeping the 26:8 aspect ratio of the target circle.
            w = 26 + 6 * (6 - this.shrinkLevel);
            // The ratio is 26/8 in the toFixed scale, so the height becomes w divided by 3.25. For
            // w 62, that is about 19.
            int ratio = GameCanvas.fixedDiv(26, 8);
            int targetHeight = GameCanvas.toInt(GameCanvas.fixedDiv(GameCanvas.toFixed(w), ratio));
            g.setColor(this.hitColors[this.shrinkLevel]);
            g.fillArc(x - (w >> 1), y - (targetHeight >> 1), w, targetHeight, 0, 360);
            g.setColor(this.outlineColors[this.shrinkLevel]);
            g.drawArc(x - (w >> 1), y - (targetHeight >> 1), w, targetHeight, 0, 360);
        }

        // This white 26 by 8 ring marks the target's base size and is drawn even while hideTarget
        // hides the fill.
        w = 13;
        int height = 4;
        g.setColor(16777215);
        g.drawArc(x - w, y - height, w << 1, height << 1, 0, 360);
    }

    public void drawPointer(Graphics g) {
        int px = 0;
        int py = 0;
        // The green ring at the pointer's foot is drawn only during play, at the same 26 by 8 size
        // as hitBox.
        if (this.state == 1) {
            px = this.swingPointer.x - this.scrollX;
            py = this.swingPointer.y + this.swingPointer.height;
            g.setColor(65280);
            g.drawArc(px - 13, py - 4, 26, 8, 0, 360);
        }

        this.batter.draw(g, this.cameraOffset);
    }

    public void updateFrame(int pad, int held, long time) {
        if (pad == 131072) {
            this.game.pauseScene();
        } else if (pad == 1048576 && Input.cheatActivated && this.state < 2) {
            this.roundScore = 1000;
            this.showResultPrompt();
            this.state = 2;
        } else {
            // The first frame only records the time. playMillis advances only in positive states
            // after the camera reaches zoneOffset, so scrolling does not use up the sixty seconds.
            if (this.lastTickMillis > 0L) {
                this.clockMillis += time - this.lastTickMillis;
                if (this.state > 0 && this.scrollX >= this.zoneOffset) {
                    this.playMillis += time - this.lastTickMillis;
                }
            }

            this.lastTickMillis = time;
            this.updateBanners(this.clockMillis);
            if (this.state != 0 && this.state != -10 && this.state != 2) {
                this.onExit();
                this.onLeave();
            }

            switch (this.state) {
                case -10:
                    this.cameraOffset.updateAnimation(this.clockMillis);
                    this.scrollX = GameCanvas.toInt(this.cameraOffset.x);
                    // Pages advance only after the scroll completes, and the second press starts
                    // play.
                    if (this.scrollX >= this.zoneOffset && (pad & 4128) != 0) {
                        ++this.introPage;
                        if (this.introPage >= 2) {
                            this.introPage = 0;
                            this.state = 1;
                        }
                    }
                    break;
                case 0:
                    if (this.checkPrompt(pad)) {
                        // The camera animates to zoneOffset over 1000 ms; states -10 and 1 step it
                        // each frame.
                        this.cameraOffset.animateTo(this.zoneOffset, 0, 1000L, this.clockMillis);
                        this.game.hud.reset();
                        if (this.showIntro) {
                            this.state = -10;
                        } else {
                            this.state = 1;
                        }
                    }
                    break;
                case 1:
                    // The return value is ignored, so updateGame still runs this frame even when
                    // the round has just ended.
                    this.checkGameOver();
                    this.cameraOffset.updateAnimation(this.clockMillis);
                    this.scrollX = GameCanvas.toInt(this.cameraOffset.x);
                    this.updateGame(pad);
                    break;
                case 2:
                    if ((pad & 4128) != 0) {
                        this.finishRound();
                    }
            }
        }
    }

    public boolean checkGameOver() {
        // Once time is up, the end waits for any shot in flight; resetRound clears shotInFlight.
        if (this.playMillis > this.ROUND_LIMIT_MS) {
            if (!this.shotInFlight) {
                this.state = 2;
                this.showResultPrompt();
                System.out.println("Game End without wait");
                return true;
            }
        } else if (this.isCareer && this.roundScore >= GameConstants.MODE_TARGETS[this.game.mode][1]) {
            // In career mode, reaching the target score while a shot is travelling queues the end
            // and records the time; the round ends one second later. The scene clock is used
            // because the round timer stops while the camera follows a strong shot.
            if (this.shotInFlight) {
                if (!this.gameOverQueued) {
                    this.gameOverQueuedAt = this.clockMillis;
                    this.gameOverQueued = true;
                }
                if (this.clockMillis > this.gameOverQueuedAt + 1000L) {
                    this.state = 2;
                    this.showResultPrompt();
                    System.out.println("With Wait Game End");
                    return true;
                }
            } else {
                System.out.println("Game End without waiting and mDelayedGameOver=" + this.shotInFlight);
                this.state = 2;
                this.showResultPrompt();
                return true;
            }
        }

        return false;
    }

    public void updateGame(int pad) {
        // Seconds left are truncated, so a playMillis of 12500 shows 47.
        long seconds = (this.ROUND_LIMIT_MS - this.playMillis) / 1000L;
        this.countText = "" + seconds;
        this.handleInput(pad);
        this.shrinkTarget(pad);
        this.moveHitBox();
        this.shot.tick(this.clockMillis);
        this.pitcher.update(this.clockMillis);
        this.updateKeeper(this.clockMillis);
        // The strike happens only once per pitch, because swingState moves to 2 here.
        if (this.swingState == 1 && this.isShotFinished()) {
            this.swingState = 2;
            // The same random offset both places the shot in goalZone and chooses the keeper's
            // dive side: past the zone midpoint the keeper dives toward 0, otherwise toward 4.
            int targetX = Math.abs(this.rng.nextInt() % this.goalZone.width);
            if (targetX > this.goalZone.width >> 1) {
                this.aimLeft = true;
            } else {
                this.aimLeft = false;
            }

            // Sets exactly one of strongHit or weakHit, so the branches below depend on it.
            this.decideHitType(this.hitPercent);
            if (this.strongHit) {
                this.diveKeeper();
            }

            this.shot.setGravity(98);
            int wideOffset;
            int targetY;
            // Weak hits land at a random point across rightZone instead of inside the goal.
            if (this.weakHit) {
                wideOffset = Math.abs(this.rng.nextInt() % this.rightZone.width);
                targetX = this.rightZone.x + wideOffset;
                targetY = this.rightZone.y;
            } else {
                targetX = this.goalZone.x + targetX;
                targetY = this.goalZone.y;
            }

            // The shot is relaunched from the batter's position toward the chosen point.
            launchActor(this.shot, this.batter, targetX, targetY, 2, 0, 2, 1, 30, 3, 0, false);
            this.shotInFlight = true;
            this.shotTime = this.clockMillis;
            this.lastHitTime = this.clockMillis;
            this.keeperDived = false;
            if (this.strongHit) {
                this.scorePending = true;
                this.batter.startFlash();
            }

            if (this.weakHit) {
                this.batter.onEnter();
            }
        }

        if (this.strongHit) {
            clampActor(this.shot);
        }

        // Scoring waits until the batter's state returns to 0 after startFlash. The banner shows
        // the bonus from scoreHit, or string 57 when it is zero.
        if (this.scorePending && this.batter.state == 0) {
            int score = this.scoreHit();
            if (score > 0) {
                this.addBanner(GameCanvas.strings[58] + " +" + score, this.clockMillis);
            } else {
                this.addBanner(GameCanvas.strings[57], this.clockMillis);
            }
        }

        // A weak hit resets the round as soon as the struck ball finishes.
        if (this.weakHit && this.isShotFinished()) {
            this.resetRound();
        }

        // A strong hit resets swingWindowMs after the strike: the camera pans back and the keeper
        // returns to its start.
        if (this.strongHit && this.clockMillis > this.lastHitTime + this.swingWindowMs) {
            this.cameraOffset.animateTo(this.zoneOffset, 0, 1000L, this.clockMillis);
            this.resetKeeper();
            this.resetRound();
        }

        if (this.weakHit) {
        }

    }

    public void shrinkTarget(int pad) {
        // Shrinking starts only once the camera is in place during play.
        if (this.scrollX >= this.zoneOffset && this.state > 0) {
            // The shrink counter advances by one tenth in fixed point each frame; the level rises
            // when it reaches targetLife / 6.
            this.shrinkCounter += GameCanvas.fixedDiv(1, 10);
            // The counter keeps growing, but levels rise only while aiming. On tier 0, targetLife
            // 5 gives a step of 5/6, so a level takes about 9 frames; on tier 3, it takes about 5.
            if (this.swingState == 0) {
                if (this.shrinkLevel < 6 && this.shrinkCounter >= this.shrinkStep) {
                    this.shrinkCounter = 0;
                    ++this.shrinkLevel;
                }

                // At level 6 the target has expired, so a new round and target begin.
                if (this.shrinkLevel == 6) {
                    this.resetRound();
                }
            }
        }

    }

    public void moveHitBox() {
        int pose = 0;
        int facing = 2;
        switch (this.moveDirection) {
            case 0:
                // The edge check comes before the step, so the pointer can end up to pointerSpeed
                // beyond batZone. The direction persists each frame until fire sets it to -1.
                if (this.swingPointer.x <= this.batZone.x + this.batZone.width) {
                    this.swingPointer.x += this.pointerSpeed;
                    pose = 1;
                    facing = 0;
                }
                break;
            case 2:
                if (this.swingPointer.y + this.swingPointer.height >= this.batZone.y) {
                    this.swingPointer.y -= this.pointerSpeed;
                    pose = 1;
                    facing = 2;
                }
                break;
            case 4:
                if (this.swingPointer.x >= this.batZone.x) {
                    this.swingPointer.x -= this.pointerSpeed;
                    pose = 1;
                    facing = 4;
                }
                break;
            case 6:
                if (this.swingPointer.y + this.swingPointer.height <= this.batZone.y + this.batZone.height) {
                    this.swingPointer.y += this.pointerSpeed;
                    pose = 1;
                    facing = 6;
                }
        }

        // The batter faces the way the pointer moves, defaulting to 2 when the pointer is stopped.
        this.batter.setPose(pose, facing);
        this.batter.setDir(facing);
        this.syncBatter();
    }

    public void syncBatter() {
        // The batter and hitBox are re-derived from the pointer on every call, so all three stay
        // aligned.
        this.batter.pos.x = GameCanvas.toFixed(this.swingPointer.x);
        this.batter.pos.z = JugglingScene.fromScreenY(this.swingPointer.y + this.swingPointer.height);
        this.hitBox.x = this.swingPointer.x - 13;
        this.hitBox.y = this.swingPointer.y + this.swingPointer.height - 4;
        this.batter.update(this.clockMillis);
    }

    public void updateKeeper(long time) {
        this.keeper.update(this.clockMillis);
    }

    public boolean diveKeeper() {
        // After a strike the keeper dives only once, since keeperDived is cleared just after each
        // launch from the batter.
        if (!this.keeperDived) {
            if (this.aimLeft) {
                this.keeper.passTo(0);
            } else {
                this.keeper.passTo(4);
            }
        }

        this.keeperDived = true;
        return this.keeperDived;
    }

    public void resetKeeper() {
        // A copy is used so later moves of the keeper do not alter the stored start position.
        this.keeper.pos = this.keeper.target.copy();
        this.keeper.setPose(0, 6);
    }

    public int scoreHit() {
        this.scorePending = false;
        int points = 0;
        int bonus = 0;
        // Grade 1 gives 25 points and grades 2 and 3 give 50; grade 4 or 0 gives none.
        switch (this.hitResult) {
            case 1:
                points = 25;
                break;
            case 2:
                points = 50;
                break;
            case 3:
                points = 50;
        }

        this.roundScore += points;
        // For example, the second graded round in a row raises streak to 1 for a bonus of 50, and
        // streak tops out at 250. Only the bonus is returned to the banner.
        if (this.lastResult == 1 || this.lastResult == 2 || this.lastResult == 3) {
            if (this.streak < 5) {
                ++this.streak;
            }

            bonus = this.streak * this.bonusStep;
            this.roundScore += bonus;
        }

        this.armFlash();
        return bonus;
    }

    public boolean checkTargetHit() {
        boolean result = false;
        Rect targetRect = new Rect();
        // Builds a rectangle of the target's size, which init set to 26 by 8, centred on the
        // target point.
        targetRect.x = this.target.x - (this.target.width >> 1);
        targetRect.y = this.target.y - (this.target.height >> 1);
        targetRect.width = this.target.width;
        targetRect.height = this.target.height;
        if (this.intersects(this.hitBox, targetRect)) {
            result = true;
        }

        targetRect = null;
        return result;
    }

    public boolean intersects(Rect rect1, Rect rect2) {
        boolean isOverlap = false;
        int r1Area = 0;
        int distX = 0;
        int distY = 0;
        // The y test accepts edges that only touch, while the x test needs a real overlap.
        if (rect1.x + rect1.width > rect2.x && rect1.x < rect2.x + rect2.width && rect1.y + rect1.height >= rect2.y
                && rect1.y < rect2.y + rect2.height) {
            isOverlap = true;
            r1Area = rect1.width * rect1.height;
            // For rectangles of equal size, this gives the overlap width and height. With both at
            // 26 by 8 and offsets of 13 and 2, the result is 13 times 6 times 100 over 208, which
            // is 37; centred boxes give 100.
            distX = Math.abs(rect2.x - rect1.x) - rect1.width;
            distY = Math.abs(rect2.y - rect1.y) - rect1.height;
            this.hitPercent = Math.abs(distX) * Math.abs(distY) * 100 / r1Area;
            // A touching overlap reads 0, so it is lifted to 1 to stay distinct from no hit.
            if (this.hitPercent == 0) {
                this.hitPercent = 1;
            }

            if (this.hitPercent >= this.perfectThreshold) {
                this.hitResult = 3;
            } else if (this.hitPercent >= this.goodThreshold && this.hitPercent < this.perfectThreshold) {
                this.hitResult = 2;
            } else if (this.hitPercent >= this.okThreshold && this.hitPercent < this.goodThreshold) {
                this.hitResult = 1;
            } else if (this.hitPercent < this.okThreshold) {
                this.hitResult = 4;
            }
        } else {
            isOverlap = false;
        }

        return isOverlap;
    }

    public void decideHitType(int percentage) {
        // On tier 0, a percentage of 37 meets okThreshold 25 and counts as strong. The camera then
        // pans to minus a quarter of zoneOffset, which is -20, over one second.
        if (percentage >= this.okThreshold) {
            this.strongHit = true;
            this.cameraOffset.animateTo(-(this.zoneOffset >> 2), 0, 1000L, this.clockMillis);
        } else if (percentage < this.okThreshold) {
            this.weakHit = true;
            this.showHint = false;
            this.streak = 0;
        }

    }

    public boolean isShotFinished() {
        boolean reached = false;
        // The shot counts as finished if its state is nonzero, in which case its position is also
        // stopped, if its position has stopped moving, or if it lines up with its target.
        if (this.shot.state == 0) {
            if (this.shot.pos.isMoving()) {
                if (this.shot.isAlignedWithTarget()) {
                    reached = true;
                }
            } else {
                reached = true;
            }
        } else {
            this.shot.pos.stop();
            reached = true;
        }

        System.out.println("Reached=" + reached);
        return reached;
    }

    public boolean canPause() {
        // Pausing is allowed only before the result state.
        if (this.state < 2) {
            return true;
        }
        return false;
    }

    public void handleInput(int pad) {
        int targetX;
        if (this.swingState == 0) {
            // Each check overrides the previous one, so if several directions are held, right
            // wins, then left, then down.
            if ((pad & 514) != 0) {
                this.moveDirection = 2;
            }

            if ((pad & 32772) != 0) {
                this.moveDirection = 6;
            }

            if ((pad & 2056) != 0) {
                this.moveDirection = 4;
            }

            if ((pad & 8208) != 0) {
                this.moveDirection = 0;
            }

            // Fire always halts the pointer, but only an overlap with the target starts the pitch;
            // on a miss the player keeps aiming.
            if ((pad & 4128) != 0) {
                this.batter.setPose(0, 2);
                this.moveDirection = -1;
                if (this.checkTargetHit()) {
                    this.swingState = 1;
                    this.hideTarget = true;
                    targetX = this.swingPointer.x;
                    int targetY = this.swingPointer.y + this.swingPointer.height;
                    this.shot.setGravity(98);
                    // The pitch is aimed at the pointer's foot, and updateGame strikes it once it
                    // arrives.
                    launchActor(this.shot, this.pitcher, targetX, targetY, 2, 0, 5, 5, 40, 3, 0, false);
                    this.shotInFlight = true;
                }
            }
        }

    }
}
