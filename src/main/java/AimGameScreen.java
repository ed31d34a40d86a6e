/*
 * Runs an aim-and-throw minigame: a marker sweeps back and forth on a 30-pixel arc beside the
 * player, balls are lobbed from the right toward the playfield, and a fire key scores a hit when
 * the nearest unhit ball lies within the marker's radius. runLoadStep builds the sprites and then
 * calls init. updateFrame advances the clocks and, while state is 2, passes keys to
 * handleKeyAction and runs updateGame. updateGame spawns and launches balls, resolves queued shots
 * through checkShot, computeAccuracy and scoreHit, and steps the stepState machine. A hit sets
 * launchedSlot and starts a launcher pose chosen by zoneOf; checkLanding then throws the ball back
 * once that pose reaches its release frame, while paintBackdrop draws from the same shared fields
 * each frame.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Inherits from JugglingScene the scene state, the clocks clockMillis and playMillis, roundScore,
 * and the scroll and banner helpers; the inherited int state selects intro (-20), tutorial (-10),
 * play (2) and result (3) in updateFrame.
 */
public class AimGameScreen extends JugglingScene implements GameConstants{

    public final int PHASE_IDLE = 0;
    public final int PHASE_ACTIVE = 1;
    public final int PHASE_PAUSED = 2;
    public final int PHASE_OVER = 3;

    public final int HIT_MISS = 0;
    public final int HIT_INNER = 1;
    public final int HIT_MIDDLE = 2;
    public final int HIT_OUTER = 3;
    public final int MODE_SINGLE = 1;
    public final int MODE_NORMAL =0;
    /**
     * Loop bound for targets, balls and throwers; those arrays are allocated with a literal 5, so
     * this value must stay equal to their size.
     */
    public final int TARGET_COUNT = 5;
    public final int FIRST_ROW = 0;
    public final int SECOND_ROW = 1;
    /**
     * Values of rotationDirection; handleKeyAction swaps them, and rotateAim swaps them at each
     * end of the sweep.
     */
    public final int LEFT = 1;  //izquierdo
    public final int RIGHT = 2; //derecho
    /**
     * Values of stepState, the per-frame sub-state of play that updateGame switches on: AIMING
     * sweeps the marker, HIT starts a throw back, CLEARING resets the highlight, RESET waits for
     * the last throw and DONE ends the round.
     */
    public final int STATE_AIMING = 1;
    public final int STATE_CLEARING = 2;
    public final int STATE_HIT = 3;
    public final int STATE_DONE = 4;
    public final int STATE_RESET = 5;
    /**
     * scrollTarget is BAR_HEIGHT plus BAR_STEP for each zoomLevel, so every hit in a streak adds
     * 16 to it (see adjustDifficulty).
     */
    public final int BAR_HEIGHT = 64;
    public final int BAR_STEP = 16;
    /**
     * Landing bands of the playfield returned by zoneOf; computeAccuracy and scoreHit also use
     * them as hitZone values, with ZONE_NONE meaning no band or a miss.
     */
    public final int ZONE_NONE = 0;
    public final int ZONE_FIRST = 1;
    public final int ZONE_SECOND = 2;
    public final int ZONE_THIRD = 3;
    public final int LAUNCH_OFFSET = 12;
    public final int FLASH_FRAMES_MAX = 6;
    public final int AIM_RADIUS = 50;
    public final int MAX_SHOTS = 3;
    public final int SCORE_LIMIT = 200;
    public final int START_LEVEL = 1;
    public final int START_TIME = 1000;
    public final int START_ZONE = 1;
    public Creature launcher; //jugador
    /**
     * Slot i of balls, targets and throwers belong together: throwers[i] lobs balls[i], and
     * targets[i] holds its screen position, row, launch time and hit flag.
     */
    public Runner balls[]; //pelota para lanzar
    public Circle targets[]; //aro segun difucultad
    public Creature throwers[];
    public Circle aimMarker; //aro delante realidad aumentada
    public Circle impactMarker;
    public Circle impactRing;
    public Rect playfield; //campo de juego
    public Rect spawnArea; //determina la posicion en el campo del aro en el respawn
    public Rect tempArea;
    public Random random; //caclular la posicion Y del aro en respawn
    /**
     * Round length in ms of playMillis; updateGame ends the round once playMillis passes it.
     */
    public int TIME_LIMIT = 45000;
    public int speedLevel;
    /**
     * Slot respawned most recently; the next respawned slot is scheduled spacing ms after this
     * slot's time, so launches follow one another in sequence.
     */
    public int lastSlot; //ultima posiion en el respawn

    public int boardTop; //altura del tablero
    public int aimAngle; //angulo de rotacion de la puntería
    /**
     * Result of the last checkShot; adjustDifficulty reads it to decide whether to ramp up or
     * reset.
     */
    public boolean shotHit;
    public boolean flashing;
    public long flashEndTime;
    public int flashTimer;
    public int stepState;
    /**
     * Accuracy band of the latest hit, or ZONE_NONE after a miss; previousZone keeps the band
     * before it for the combo test in scoreHit.
     */
    public int hitZone;
    /**
     * Thresholds on computeAccuracy's 0-100 scale, derived in init from zoneWidth.
     */
    public int zoneOuterLimit;
    public int zoneMiddleLimit;
    public int zoneInnerLimit;
    public int rotationStep; //paso de la rotacion
    public int zoomLevel;
    public int rotationDirection; //direccion de rotacion de la puntería
    public long lastShotTime, startDelay;
    /**
     * Slot of the ball the launcher is about to throw back, or -1 when there is none; updateGame
     * calls checkLanding only while it is 0 or more.
     */
    public int launchedSlot;
    public int difficulty;
    public int zoneWidth;
    public int previousZone;
    public int comboCount;
    public boolean targetNearby; //controla si objeto está dentro del campo de Juego
    public int impactRadius;
    /**
     * True from a hit until aiming resumes; it freezes countText and makes the end of the round
     * wait in STATE_RESET.
     */
    public boolean launchInPlay;
    public long finishTime;
    public boolean finishing;
    public int flashFrames;
    public int impactMaxRadius;
    public int lastRow;
    public int tutorialPage;
    public boolean startWithTutorial;
    public int launchMode;
    /**
     * Pixels left for the launcher to slide back toward the playfield edge, 2 per checkLanding
     * call.
     */
    public int pullDistance;
    /**
     * Set by handleKeyAction and consumed once per frame by updateGame, so at most one shot is
     * resolved per frame.
     */
    public boolean tapPending;
    public int startZoneIndex;
    public int aimerOffset;
    /**
     * Reusable holder for a ball's screen position in findNearestTarget, checkShot and
     * computeAccuracy; each call overwrites it.
     */
    public Circle scratchPoint;

    /**
     * Allocates the per-slot objects; throwers and launcher are created separately by
     * createSprites.
     */
    public AimGameScreen(GameCanvas game, boolean isCareer) {

        super(game, isCareer);

        this.targets = new Circle[5];
        this.balls = new Runner[5];
        this.playfield = new Rect();
        for(int i = 0; i < TARGET_COUNT; i++) {
            this.targets[i] = new Circle();
            this.balls[i] = new Runner(game, 0, 0, 0, Runner.LOW_BOUNCE);
            // Gives each ball a target from the start, so zoneOf has a target to read.
            this.balls[i].target = this.balls[i].pos.copy();
        }

        this.aimMarker = new Circle();
        this.impactMarker = new Circle();
        this.impactRing = new Circle();
        this.spawnArea = new Rect();
        this.random = new Random();
        this.tempArea = new Rect();
        this.scratchPoint = new Circle();
    }


    /**
     * Needs throwers and launcher to exist already; runLoadStep calls createSprites before init for
     * this reason. State -20 holds the game on the intro prompt until a key is pressed.
     */
    public void init() {
        this.roundScore = 0;
        this.state = -20;
        countText = "";
        this.difficulty = careerTier;
        this.startWithTutorial = false;
        // -1 means no throw back is pending.
        this.launchedSlot = -1;
        this.aimAngle = 0;
        this.boardTop = 110;
        // defines the area for the aros where to catch them
        this.playfield.setBounds(30, boardTop, 24, 48);
        // defines the area for respawn the objetives
        this.spawnArea.setBounds(176 + 50, playfield.y, 10, playfield.height);

        // Parks every target 50 px right of the spawn area with launched set, so spawnTargets
        // flags each one for respawn as soon as its ball is not moving.
        for(int i = 0; i < TARGET_COUNT; i++) {
            this.targets[i].setCircle(this.spawnArea.x + 50, 0, 8, false);
            this.targets[i].launched = true;
            this.throwers[i].pos.x = GameCanvas.toFixed(this.targets[i].x);
            this.throwers[i].pos.y = 0;
            this.throwers[i].pos.z = fromScreenY(this.targets[i].y);
        }
        // game scenario
        this.rotationStep = 6;
        this.speedLevel = 1;
        this.rotationDirection = RIGHT;
        this.stepState = STATE_AIMING;
        // The first respawned slot takes its launch time from slot 4's time.
        this.lastSlot = 4;

        // Tiers 0-3 narrow the accuracy bands, speed up launches, shrink the marker and shorten
        // the flash; any other tier leaves these fields as they were, with speedLevel at 1.
        switch (difficulty) {
            case 0:
                this.zoneWidth = 50;
                this.speedLevel = 1;
                this.impactRadius = 18;
                this.startZoneIndex = 0;
                this.flashFrames = 4;
                break;
            case 1:
                this.zoneWidth = 40;
                this.speedLevel = 4;
                this.impactRadius = 16;
                this.startZoneIndex = 1;
                this.flashFrames = 4;
                break;
            case 2:
                this.zoneWidth = 30;
                this.speedLevel = 7;
                this.impactRadius = 14;
                this.startZoneIndex = 2;
                this.flashFrames = 3;
                break;
            case 3:
                this.zoneWidth = 20;
                this.speedLevel = 10;
                this.impactRadius = 12;
                this.startZoneIndex = 3;
                this.flashFrames = 3;
                break;
        }

        this.impactMaxRadius = this.impactRadius;
        this.impactRing.setCircle(0, 0, this.impactRadius, false);
        // Example: tier 0 (zoneWidth 50) gives a middle limit of 75 and an inner limit of 50; tier
        // 3 (zoneWidth 20) gives 90 and 80.
        this.zoneOuterLimit = 100;
        this.zoneMiddleLimit = this.zoneOuterLimit - (this.zoneWidth >> 1);
        this.zoneInnerLimit = this.zoneMiddleLimit - (this.zoneWidth >> 1);
        // Places the launcher at the bottom-left corner of the playfield.
        this.launcher.pos.x = GameCanvas.toFixed(this.playfield.x);
        this.launcher.pos.z = fromScreenY(this.playfield.y + this.playfield.height);

        // The marker starts at x = 30 + 24 + 35 = 89 on boardTop; rotateAim moves it onto its arc
        // from the first aiming frame.
        this.aimerOffset = 35;
        int centerOfAim = this.playfield.x + this.playfield.width + this.aimerOffset;
        this.aimMarker.setCircle(centerOfAim, this.boardTop, this.impactRadius, false);
        this.lastRow = 0;
        this.impactMarker.color = 0xFFFFFF;
        this.launchMode = 0;
        this.tapPending = false;
        this.startDelay = 500;
    }

    /**
     * Called with steps 0 to 3 in turn; each step ticks the loading bar, and step 3 ends loading.
     */
    public void runLoadStep(final int step) {
        switch (step) {
            case 0:
                enter(false, 8);
                game.loadingTick();
                setupHud(false);
                this.scrollTarget = BAR_HEIGHT;
                this.applyScroll();
                game.loadingTick();
                game.loadingTick();
                break;
            case 1:
                game.loadingTick();
                break;
            case 2:

                preloadSprites();
                createSprites();
                game.loadingTick();
                init();

                game.loadingTick();

                // The && binds first: the tutorial is always shown outside career, and in career
                // only when both findMarked calls return 0.
                if (game.prefs.findMarked(true) == 0 && game.prefs.findMarked(false) == 0 || !isCareer) {
                    startWithTutorial = true;
                }
                break;
            case 3:
                game.finishLoading();
                break;
        }
    }

    /**
     * Replaces launcher and throwers, so init, which positions them, must run after this.
     */
    public void createSprites() {
        this.launcher = new Creature(game, new Particle(0, 0, 0), true, 1, 1, 0, 0);
        this.throwers = new Creature[5];
        for(int i = 0; i < 5; i++) {
            this.throwers[i] = new Creature(game, new Particle(0, 0, 0), true, 1, 0, 4, 0);
        }
    }

    /**
     * The draw order sets the layering: world, then HUD (hidden on the intro prompt), hit flash,
     * aim marker, and finally player and balls.
     */
    public void paintBackdrop(Graphics gfx) {
        paintWorld(gfx);
        if (state > -20) {
            paintHud(gfx);
        }

        if (this.flashing) {
            drawPreview(gfx);
        }

        drawAimer(gfx);

        // While a ball is inside the player's catching band, the player is drawn first so that the
        // ball appears in front of it.
        if (this.targetNearby) {
            drawPlayer(gfx);
            drawTargets(gfx);
        } else {
            drawTargets(gfx);
            drawPlayer(gfx);
        }

        switch (state) {
            case -10:
                drawMessage(gfx, tutorialPage);
                break;
            // There is no break here, so the intro prompt also runs the ring drawing of state 2.
            case -20:
                paintCareerLabel(gfx);
            case 2:
                if (impactMarker.visible) {
                    drawRing(gfx);
                }
                break;
            case 3:
                // Clears showHint whenever the result screen shows a score below the mode's goal
                // in MODE_TARGETS.
                if(roundScore<MODE_TARGETS[game.mode][1]) showHint=false;
                paintSlideBanner(gfx);
                break;
        }

    }

    /**
     * Drives one frame. Every bit test on pressed here uses the mask values as they stand, and the time
     * bookkeeping runs before the state switch, so the handlers below always see clocks already
     * advanced to now.
     */
    public void updateFrame(final int pressed, final int held, final long now) {
        // Exact match, not a bit test: this value pauses only when it is pressed on its own.
        if (pressed == 131072) {
            game.pauseScene();
            return;
        }
        // The skip-level key forces roundScore past any goal and jumps straight to the result
        // state; it is ignored once state is 3 or more.
        if (pressed == 1048576&&Input.cheatActivated&&state<3) {
            roundScore=1000;
            showResultPrompt();
            state=3;
            return;
        }

        // The first frame only records lastTickMillis, so no time jump is added on entry.
        // playMillis, which the round timer and the target schedule both read, advances only
        // after the intro prompt (state -20) is left.
        if (lastTickMillis > 0) {
            clockMillis += now - lastTickMillis;
            if (state > -20) {
                playMillis += (now - lastTickMillis);
            }
        }

        lastTickMillis = now;
        updateBanners(clockMillis);

        switch (state) {
            case -20:
                // checkPrompt decides whether the intro prompt was dismissed; game.hud.reset runs
                // on both the tutorial path and the direct-play path.
                if (checkPrompt(pressed)) {
                    if (startWithTutorial) {
                        state = -10;
                    } else {
                        state = 2;
                    }
                    game.hud.reset();
                }
                break;

            case -10:
                // press key to start and show tutorial

                if ((pressed & 0x1020) != 0
                        || pressed == 131072) {
                    // Any page index of 1 or more wraps to 0 and starts play, so only page 0 is
                    // ever shown.
                    tutorialPage++;
                    if (tutorialPage >= 1) {
                        tutorialPage = 0;
                        state = 2;
                    }
                }
                break;
            case 2:
                
                // Keys are read before updateGame, so a tap queued in this frame is resolved in
                // the same frame.
                handleKeyAction(pressed);
                updateGame();
                break;

            case 3:

                // A fire key on the result screen calls finishRound.
                if ((pressed & 0x1020) != 0) {
                    finishRound();
                }
                break;
        }
    }
    /**
     * Pausing is allowed during the intro, tutorial and play, but not on the result screen.
     */
    public boolean canPause() {
        if (state < 3) {
            return true;
        } else {
            return false;
        }
    }        

    /**
     * Returns the impact marker to white and clears shotHit; STATE_CLEARING calls this one frame
     * after a hit has been scored.
     */
    public void resetHighlight() {
        this.impactMarker.color = 0xFFFFFF;
        this.shotHit = false;
    }

    public void updateGame() {
        
        // Countdown text in whole seconds. For example, playMillis 12500 with TIME_LIMIT 45000
        // gives |−32500/1000| = 32. It is frozen while a launch is in play (launchInPlay).
        if(playMillis<=TIME_LIMIT&&!launchInPlay){
            countText=(Math.abs((playMillis-TIME_LIMIT)/1000L))+"";
        }
        // The round ends on time or, in career, when roundScore reaches the mode goal. If a
        // launch is still in play, it goes through STATE_RESET, which waits 1000 ms past
        // finishTime before STATE_DONE, so the last throw can finish; finishing makes that
        // capture happen once.
        if (playMillis > TIME_LIMIT||(isCareer&&roundScore>=MODE_TARGETS[game.mode][1])) {
            if (launchInPlay) {
                if (!finishing) {
                    finishTime = Math.abs(playMillis);
                    finishing = true;
                    stepState = STATE_RESET;
                }
            } else {
                stepState = STATE_DONE;
            }
        }

        // The scroll and the spawns move the balls before checkLanding and checkShot read their
        // positions in this frame.
        onExit();
        updateScroll();
        spawnTargets();
        if (this.launchedSlot >= 0) {
            checkLanding();
        }

        // The flash ends at whichever comes first: 200 ms of clockMillis after the hit, or
        // flashFrames frames. Example: at tier 2, with flashFrames 3, it ends after three frames
        // if those take under 200 ms.
        if (this.clockMillis > this.flashEndTime) {
            this.flashing = false;
        }

        if (this.flashing) {
            this.flashTimer++;
            if (this.flashTimer >= this.flashFrames) {
                this.flashing = false;
                this.flashTimer = 0;
            }
        }

        // A tap recorded by handleKeyAction is resolved here, once per frame, then cleared.
        // checkShot may set stepState to STATE_HIT, which the switch below handles in the same
        // frame.
        if (this.tapPending) {
            checkShot();
            this.tapPending = false;
        }
        
        switch (stepState) {
            case STATE_AIMING:
                launchInPlay = false;
                rotateAim();
                break;
            case STATE_CLEARING:
                resetHighlight();
                stepState = STATE_AIMING;
                break;
            // A hit: the launcher pose is chosen from the struck ball's landing zone, points and
            // combo are added, and the zoom and speed are stepped. Then it falls back to
            // STATE_CLEARING, which clears the highlight and returns to aiming on the next frame.
            case STATE_HIT:
                if (launchedSlot >= 0) {
                    // Large negative lastTick, set before the new pose is queued, so the
                    // sprite's next update steps a frame at once.
                    this.launcher.sprite.lastTick = -150000;
                    prepareLaunch(this.balls[launchedSlot], this.launcher, launchedSlot, playfield);
                    int launchPoints = scoreHit();
                    launchInPlay = true;
                    if (launchPoints > 0) {
                        String bonusText = (new StringBuffer()).append(GameCanvas.strings[58]).append(" +").append(launchPoints).toString();
                        addBanner(bonusText, this.clockMillis);
                    }
                    adjustDifficulty();
                }
                stepState = STATE_CLEARING;
                break;
            // Setting state to 3 stops updateFrame from calling updateGame again, so this branch
            // runs only once.
            case STATE_DONE:
                state = 3;
                showResultPrompt();
                break;
            case STATE_RESET:
                // Example: a finishTime of 45020 waits until playMillis passes 46020.
                if (playMillis > finishTime + 1000) {
                    stepState = STATE_DONE;
                }
                break;
        }

        // A miss makes impactMarker visible; animateHit grows it around the aim marker each frame
        // until it is hidden again.
        if (this.impactMarker.visible) {
            animateHit(this.aimMarker);
        }

        // Camera, launcher and balls all advance on clockMillis.
        cameraOffset.updateAnimation(this.clockMillis);
        this.launcher.update(this.clockMillis);
        for(int i = 0; i < 5; i++) {
            this.balls[i].tick(this.clockMillis);
        }
    }

    /**
     * Hands the ball from the launcher back into flight. It starts 24 px right of the launcher on
     * the same screen row, and launchMode sets its height. Example: with a region height of 48,
     * ZONE_FIRST starts at height 48, ZONE_SECOND at 48 minus the DELTAS entry for the target's
     * row, and ZONE_THIRD on the ground.
     */
    public void placeShot(Runner ball, Creature actor, int slot, Rect region) {
        actor.release(ball);
        int xPos = GameCanvas.toInt(actor.pos.x) + 24;
        int yScreen = JugglingScene.invertY(actor.pos.z);
        ball.pos.x = GameCanvas.toFixed(xPos);
        ball.pos.y = 0;

        // With launchMode ZONE_NONE the ball keeps its depth and stays at height 0.
        switch (this.launchMode) {
            case ZONE_FIRST:
                ball.pos.z = JugglingScene.fromScreenY(yScreen);
                ball.pos.y = GameCanvas.toFixed(region.height);
                break;
            case ZONE_SECOND:
                ball.pos.z = JugglingScene.fromScreenY(yScreen);
                // Reads targets[launchedSlot], so checkLanding must call this before it clears
                // launchedSlot.
                ball.pos.y = GameCanvas.toFixed(region.height - GameConstants.DELTAS[this.targets[launchedSlot].row]);
                break;
            case ZONE_THIRD:
                ball.pos.z = JugglingScene.fromScreenY(yScreen);
                ball.pos.y = 0;
                break;
        }
    }

    /**
     * Picks the launcher pose from the band where the struck ball was heading and starts it.
     * checkLanding watches launcher.state for these same numbers (5, 18, 15) to find the release
     * frame; ZONE_NONE leaves pose 0.
     */
    public void prepareLaunch(Runner ball, Creature actor, int slot, Rect region) {
        this.launchMode = zoneOf(slot, this.playfield);
        int pose = 0;
        int subPose = 0;

        switch (this.launchMode) {
               case ZONE_FIRST:
                pose = 5;
                subPose = 0;
                break;
            case ZONE_SECOND:
                pose = 18;
                subPose = 0;
                break;
            case ZONE_THIRD:
                pose = 15;
                subPose = 1;
                break;
        }

        this.launcher.setPose(pose, subPose);
        this.launcher.queueAction(1, 0);
        this.launcher.sprite.playMode = 1;
    }

    /**
     * Runs each frame while launchedSlot is set. It waits for the launcher's release frame, then
     * throws the ball toward a landing point chosen by band, and slides the launcher back.
     */
    public void checkLanding() {
        
        int zone = zoneOf(this.launchedSlot, playfield);
        int targetX = 0;
        int targetY = 0;
        int maxX = 0;
        boolean launchReady = false;
        int launchPosX = 0;
        int launchPosY = 0;

        // Each band fixes a landing point relative to the playfield and a maxX cap that is passed
        // to chase. For example, ZONE_FIRST aims at (135, 143) with the playfield at (30, 110);
        // ZONE_NONE leaves (0, 0) and maxX 0.
        switch (zone) {
            case ZONE_FIRST:
                maxX = 160;
                targetX = playfield.x + 105;
                targetY = playfield.y + 33;
                break;
            case ZONE_SECOND:
                maxX = 130;
                targetX = playfield.x + 52;
                targetY = playfield.y + 33;
                break;
            case ZONE_THIRD: {
                int zoneOffset = 30;
                maxX = 30;
                targetX = playfield.x + 176;
                targetY = playfield.y + 33;
                break;
            }
        }

        // Release happens on frame 3 of poses 5 and 18 and on frame 2 of pose 15; the first two
        // also record the launcher's current position as goalPos.
        if ((launcher.state == 5)
                && launcher.sprite.frameIndex == 3
                && launchedSlot >= 0) {

            launcher.goalPos = new Particle(GameCanvas.toInt(this.launcher.pos.x) + launchPosX,
                    GameCanvas.toInt(this.launcher.pos.y),
                    GameCanvas.toInt(this.launcher.pos.z));
            launchReady = true;

        }
        if ((launcher.state == 18)
                && launcher.sprite.frameIndex == 3
                && launchedSlot >= 0) {

            launcher.goalPos = new Particle(GameCanvas.toInt(this.launcher.pos.x) + launchPosX,
                    GameCanvas.toInt(this.launcher.pos.y),
                    GameCanvas.toInt(this.launcher.pos.z));
            launchReady = true;

        }
        if ((launcher.state == 15)
                && launcher.sprite.frameIndex == 2
                && launchedSlot >= 0) {
            
            launchReady = true;
        }

        if (launchReady) {
            placeShot(this.balls[launchedSlot], this.launcher, launchedSlot, this.playfield);
            this.balls[launchedSlot].setGravity(98);
            launchBall(this.balls[launchedSlot], targetX, targetY, maxX);
           
            // Clearing launchedSlot makes the release happen only once and stops updateGame from
            // calling this method.
            launchedSlot = -1;
        }

        // Once the pose animation reaches its last frame, pullDistance becomes the gap between
        // goalPos.x and the playfield's left edge. The launcher then moves left 2 px per call
        // until it reaches 0 or below; for example, a gap of 10 takes five calls.
        if (this.launcher.goalPos != null
                && this.launcher.sprite.frameIndex == this.launcher.sprite.lastFrame) {
            this.pullDistance = Math.abs(GameCanvas.toInt(this.launcher.goalPos.x) - this.playfield.x);

        }

        if (this.pullDistance > 0) {
            this.launcher.pos.x -= GameCanvas.toFixed(2);
            this.pullDistance -= 2;
        }
    }

    /**
     * Restarts the ball from rest toward a point at ground height, whose depth comes from the
     * screen y, with maxX as chase's limit. The stored target is what zoneOf later reads for this
     * ball.
     */
    public void launchBall(Runner ball, int targetX, int targetY, int maxX) {
        ball.stop();
        ball.setGravity(98);

                         //conversion
        Particle endPoint = new Particle(targetX, 0, GameCanvas.toInt(JugglingScene.fromScreenY(targetY)));

        ball.chase(endPoint, maxX); //velocidad
        ball.target = endPoint;
        ball.pos.isMoving();
    }

   

    /**
     * On a hit, while rotationStep is 12 or less, the sweep speeds up by one degree and the view
     * zooms one step; the step therefore tops out at 13. Example: the first hit from 6 gives step
     * 7, zoom 1 and scroll 80; seven hits in a row give step 13 and scroll 64 + 16 * 7 = 176. A
     * miss restores step 6, zoom 0 and scroll 64.
     */
    public void adjustDifficulty() {
        if (this.shotHit) {
            if (this.rotationStep <= 12) {
                this.rotationStep++;
                this.zoomLevel++;  //for zoom
                this.scrollTarget = BAR_HEIGHT + BAR_STEP * this.zoomLevel;
                this.applyScroll();
            }
        } else {
            this.zoomLevel = 0;
            this.scrollTarget = BAR_HEIGHT;
            this.applyScroll();
            this.rotationStep = 6;
        }
    }

    /**
     * Grows the miss marker by 5 px per frame around the given centre, then parks it off-screen
     * and hides it once it reaches impactMaxRadius. Example: starting from the parked radius 1 at
     * tier 0 (max 18), it goes 6, 11, 16 and 21, and is hidden on the fourth frame.
     */
    public void animateHit(Circle center) {
        if (this.impactMarker.radius < this.impactMaxRadius) {
            this.impactMarker.radius += 5;
            this.impactMarker.setCircle(center.x, center.y, this.impactMarker.radius, false);

            this.impactRing.setCircle(this.impactMarker.x, this.impactMarker.y, this.impactRing.radius, false);
        }

        if (this.impactMarker.radius >= this.impactMaxRadius) {
            this.impactMarker.setCircle(-100, -100, 1, false);
            this.impactMarker.visible = false;
            this.impactMarker.color = 0xFFFFFF;
        }
    }

    /**
     * Blinks a disc of impactRing's size and hit colour over the marker, drawn only on even
     * flashTimer counts. The switch has only a default case, so every zone is drawn the same way.
     */
    public void drawPreview(Graphics gfx) {
        int centerX = this.aimMarker.x;
        int centerY = this.aimMarker.y;

        switch (this.hitZone) {
            default:
                gfx.setColor(this.impactRing.color);
                if (this.flashTimer % 2 == 0) {
                    gfx.fillArc(centerX - (this.impactRing.width >> 1),
                            centerY - (this.impactRing.height >> 1),
                            this.impactRing.width,
                            this.impactRing.height,
                            0,
                            360);
                }
                break;
        }
    }

    /**
     * Outline of the miss marker that animateHit grows, centred on its position.
     */
    public void drawRing(Graphics gfx) {
        int left = this.impactMarker.x - (this.impactMarker.width >> 1);  //'/2'
        int top = this.impactMarker.y - (this.impactMarker.height >> 1);  //'/2'

        gfx.setColor(this.impactMarker.color);
        gfx.drawArc(left, top, this.impactMarker.width, this.impactMarker.height, 0, 360);
    }

    public void drawPlayer(Graphics gfx) {
        this.launcher.draw(gfx, this.cameraOffset);
    }

    /**
     * Two red outlines, the outer one 2 px larger on each side, mark the aim circle at its current
     * radius.
     */
    public void drawAimer(Graphics gfx) {
        int spawnX = 0;
        int spawnY = 0;
        int left = this.aimMarker.x - (this.aimMarker.width >> 1);
        int top = this.aimMarker.y - (this.aimMarker.height >> 1);

        gfx.setColor(0xFF0000);
        gfx.drawArc(left, top, this.aimMarker.width, this.aimMarker.height, 0, 360);
        gfx.drawArc(left - 2, top - 2, this.aimMarker.width + 4, this.aimMarker.height + 4, 0, 360);
    }

    /**
     * Throwers are always drawn; a ball is drawn only while its target x lies between 0 and 175.
     */
    public void drawTargets(Graphics gfx) {
        for(int i = 0; i < TARGET_COUNT; i++) {
            this.throwers[i].draw(gfx, this.cameraOffset);

            boolean isVisible = (this.targets[i].x >= 0 && this.targets[i].x < 176);
            if (isVisible) {
                this.balls[i].showShadow = false;
                this.balls[i].draw(gfx, this.cameraOffset);
            }
        }
    }

    /**
     * Each frame, per slot, this method recycles stopped balls, places respawned targets in a row
     * of the spawn area, launches those whose time has come, tracks launched balls, and sets
     * targetNearby if any ball is in the player's catching band.
     */
    public void spawnTargets() {
        int rowGap = 40;
        int offsetY = 0;
        this.targetNearby = false;

        // Delay between successive launches in ms: speedLevel 1 gives 2400 and speedLevel 10 gives
        // 1500.
        int spacing = (25 - this.speedLevel) * 100;

        for(int i = 0; i < TARGET_COUNT; i++) {
            // A launched ball that has stopped moving is flagged for respawn, and its hit flag is
            // cleared so it can be scored again.
            if (!this.balls[i].pos.isMoving()) {
                if (this.targets[i].launched) {
                    this.targets[i].respawn = true;
                    this.targets[i].hit = false;
                    this.balls[i].stop();
                }
            }

            if (this.targets[i].respawn) {
                this.targets[i].x = this.spawnArea.x;
                this.balls[i].pos.x = GameCanvas.toFixed(this.spawnArea.x);
                // Chains off the last respawned slot's time, so this launch comes spacing ms after
                // that one.
                this.targets[i].time = this.targets[this.lastSlot].time + spacing;
                this.targets[i].respawn = false;
                this.targets[i].launched = false;

                int currentZone = 0;
                int otherRow = 0;
                // Row 0-2; abs keeps the remainder non-negative.
                int row = Math.abs(random.nextInt() % 3);

                // avoid repeating the previous row
                if (this.lastRow == row) {
                    // A repeat of row 0 becomes 1, and a repeat of 1 or 2 becomes 0, because the
                    // row > 0 test runs last and overrides the row 2 case.
                    if (row == 0) {
                        otherRow = row + 1;
                    }
                    if (row == 2) {
                        otherRow = row - 1;

                    }
                    if (row > 0) {
                        otherRow = 0;
                    }
                    row = otherRow;
                }

                this.lastRow = row;
                this.targets[i].row = row;
                // Places the target in its row's band of the spawn area: a height of 48 gives
                // bands of 16, so row 2 lands 32-47 px below the top.
                offsetY = randomOffset(this.spawnArea.height, this.targets[i].row);
                int rowOffset = this.spawnArea.height;
                this.targets[i].y = this.spawnArea.y + offsetY;

                this.lastSlot = i;
            }

            // When playMillis passes the scheduled time, the thrower moves to the target and lobs
            // the ball toward the playfield's right edge, at the row's DELTAS height.
            if (this.playMillis > this.targets[i].time) {
                if (!this.targets[i].launched) {
                    // jitter is 10 * row plus 0-9, so the throw arc argument rowGap + jitter
                    // ranges from 40 to 69.
                    int jitter = randomOffset(30, this.targets[i].row);
                    randomOffset(this.playfield.height, this.targets[i].row);
                    this.balls[i].stop();
                    this.throwers[i].pos.x = GameCanvas.toFixed(this.targets[i].x);
                    this.throwers[i].pos.y = 0;
                    this.throwers[i].pos.z = JugglingScene.fromScreenY(this.targets[i].y);

                    int startX = this.playfield.x + this.playfield.width;
                    int startY = this.playfield.y + GameConstants.DELTAS[this.targets[i].row];

                    this.balls[i].setGravity(73);

                    int launchHeight = 3;
                    this.launchActor(this.balls[i], this.throwers[i], startX, startY, 0, 0, 4, 4, rowGap + jitter, launchHeight, 0, false);

                    this.targets[i].launched = true;
                }
            }

            // Launched targets follow their ball, so drawing uses its current position.
            if (this.targets[i].launched) {
                this.targets[i].x = GameCanvas.toInt(this.balls[i].pos.x);
                this.targets[i].y = JugglingScene.invertY(this.balls[i].pos.z);
            }

            int ballY = JugglingScene.invertY(this.balls[i].pos.z);
            int ballX = GameCanvas.toInt(this.balls[i].pos.x);
            // The catching band is the lower quarter of the playfield: with y 110 and height 48,
            // that is screen y 147-157 between x 31 and 53.
            int fieldTop = this.playfield.y + (this.playfield.height - (this.playfield.height >> 2));  //altura general de lanzamiento
            int fieldBottom = this.playfield.y + this.playfield.height;  //altura real de caida
            boolean isVerticallyAligned = (ballY > fieldTop && ballY < fieldBottom);
            boolean isHorizontallyAligned = (ballX > this.playfield.x && ballX < this.playfield.x + this.playfield.width);

            if (isVerticallyAligned && isHorizontallyAligned) {
                this.targetNearby = true;
            }
        }
    }

    /**
     * Returns a random value inside band row of baseRange split into three. Example: baseRange 48
     * and row 1 give a value from 16 to 31.
     */
    public int randomOffset(int baseRange, int row) {
        int scaledRange = baseRange / 3;  //calcula el ancho de cada zona
        return Math.abs(this.random.nextInt() % scaledRange) + scaledRange * row;
    }

    //devuelve la zona o linea donde cae cada uno de los aros
    public int zoneOf(int slot, Rect region) {
        // Classifies the landing screen height of the slot's ball target as upper quarter, second
        // quarter or lower half of the region. An edge shared by two bands goes to the earlier
        // one, and anything outside gives ZONE_NONE; with the playfield the bands are 110-122,
        // 123-134 and 135-158.
        int lowerLimit = region.y;
        int topGap = region.y + (region.height >> 2);
        int midline = region.y + (region.height >> 1);
        int upperLimit = region.y + region.height;
        int currentZone = 0;

        int targetHeight = JugglingScene.invertY(this.balls[slot].target.z);


        boolean isUpperZone = (targetHeight >= lowerLimit && targetHeight <= topGap);
        boolean isMidZone = (targetHeight >= topGap && targetHeight <= midline);
        boolean isLowerZone = (targetHeight >= midline && targetHeight <= upperLimit);

        if (isUpperZone) {
            currentZone = ZONE_FIRST;
        } else if (isMidZone) {
            currentZone = ZONE_SECOND;
        } else if (isLowerZone) {
            currentZone = ZONE_THIRD;
        }

        return currentZone;
    }

    /**
     * Sweeps aimAngle by rotationStep degrees across the arc from 280 through 0 to 60, reversing
     * at each end. It then places the marker 30 px from the midpoint of the playfield's right
     * edge, at (54, 134).
     */
    public void rotateAim() {
        int leftLimit = 280;
        int rightLimit = 60;
        int fullTurn = 360;

        // A value of 360 or more arises only when sweeping right near 360: for example 358 + 6 =
        // 364, which wraps to 364 - 360 + 6 = 10.
        if (this.aimAngle >= 360) {
            if (this.rotationDirection == LEFT) {
                this.aimAngle = this.aimAngle - fullTurn - this.rotationStep;
            } else {
                this.aimAngle = this.aimAngle - fullTurn + this.rotationStep;
            }
        } else {
            if (this.rotationDirection == LEFT) {
                if (this.aimAngle > 0 && this.aimAngle <= rightLimit) {
                    this.aimAngle -= this.rotationStep;
                }
                if (this.aimAngle >= leftLimit && this.aimAngle < fullTurn) {
                    this.aimAngle -= this.rotationStep;
                    // Overshooting 280 reverses the sweep and clamps the angle to 280.
                    if (this.aimAngle <= leftLimit) {
                        this.rotationDirection = RIGHT;  //cambio de direccion de rotacion hacia derecha
                        this.aimAngle = 280; //establece el angulo de rotacion
                    }
                }
            } else //rotation change to the right 
            {
                if (this.aimAngle >= leftLimit && this.aimAngle < fullTurn) {
                    this.aimAngle += this.rotationStep;
                }
                if (this.aimAngle >= 0 && this.aimAngle <= rightLimit) {
                    this.aimAngle += this.rotationStep;
                    // Overshooting 60 reverses the sweep and clamps the angle to 60.
                    if (this.aimAngle >= rightLimit) {
                        this.rotationDirection = LEFT;  //cambio de direccion de rotacion hacia izquierda
                        this.aimAngle = 60; //establece el angulo de rotacion
                    }
                }
            }

            // Reaching 0 while sweeping left jumps to 359, so the left branch carries on in the
            // 280-360 range.
            if (this.aimAngle <= 0) {
                this.aimAngle = fullTurn - 1;
            }
        }

        int origX = playfield.x + playfield.width;
        int origY = playfield.y + (playfield.height >> 1);

        int radiusX = 0;
        int radiusY = 0;
        // Converts degrees to a 256-step table index: 90 becomes 64 and 280 becomes 199.
        int tableAngle = (this.aimAngle << 8) / 360;
        radiusX = GameCanvas.toInt(GameCanvas.fixedMul(GameCanvas.toFixed(30), GameCanvas.sinLookup(tableAngle)));
        radiusY = GameCanvas.toInt(GameCanvas.fixedMul(GameCanvas.toFixed(30), GameCanvas.cosLookup(tableAngle)));

        this.aimMarker.x = origX + radiusX;
        this.aimMarker.y = origY + radiusY;

    }

    /**
     * Adds 20, 40 or 50 points for the hit band, plus a combo bonus when the previous shot was
     * also a hit. Example: three hits in ZONE_THIRD after a miss score 50, then 50 + 50, then 50 +
     * 100. comboCount stops at 6, which triggers launcher.onEnd, and only the bonus is returned
     * for the banner.
     */
    public int scoreHit() {
        switch (hitZone) {
            case ZONE_FIRST:
                roundScore+=20;
                break;
            case ZONE_SECOND:
                roundScore+=40;
                break;
            case ZONE_THIRD:
                roundScore+=50;
                break;
        }
        int bonusPoints = 0;

        if (previousZone == ZONE_SECOND || previousZone == ZONE_THIRD || previousZone == ZONE_FIRST) {
            if (comboCount < 6) {
                comboCount++;
            }

            if (comboCount == 6) {
                this.launcher.onEnd();
            }

            bonusPoints = comboCount * 50;
            roundScore += bonusPoints;
        }
        armFlash();
        return bonusPoints;
    }

     
    /**
     * Walks the unhit targets in adjacent pairs and keeps the closer one in screen space, with
     * camera offset removed. With one unhit target that one is returned; with none, slot 0 (a hit
     * target, which checkShot counts as a miss).
     */
    public int findNearestTarget() { 
        int nearestDist = 99999;
        int bestSlot = 0;
        int dist1 = 0;
        int dist2 = 0;
        int slot1 = -1;
        int slot2 = -1;
        int index = 0;
        int[] validSlots = new int[TARGET_COUNT];
        int validCount = 0;

        for (int i = 0; i < TARGET_COUNT; i++) {
            if (!this.targets[i].hit) {
                validSlots[validCount] = i;
                validCount++;
            }
        }
        if (validCount > 0) {
            bestSlot = validSlots[0];
        }

        // Each unhit slot appears in at least one pair, so the minimum is found over all of them;
        // a tie within a pair goes to the later slot.
        for (int i = 0; i < validCount - 1; i++) {
            slot1 = validSlots[i];
            slot2 = validSlots[i + 1];

            // Screen position of the ball: x minus the camera, and y as the inverted depth minus
            // the height minus the camera, the same form used in checkShot and computeAccuracy.
            this.scratchPoint.x = GameCanvas.toInt(this.balls[slot1].pos.x) - GameCanvas.toInt(this.cameraOffset.x);
            this.scratchPoint.y = JugglingScene.invertY(this.balls[slot1].pos.z) - GameCanvas.toInt(this.balls[slot1].pos.y) - GameCanvas.toInt(this.cameraOffset.y);

            dist1 = distanceBetween(this.aimMarker, this.scratchPoint);

            this.scratchPoint.x = GameCanvas.toInt(this.balls[slot2].pos.x) - GameCanvas.toInt(this.cameraOffset.x);
            this.scratchPoint.y = JugglingScene.invertY(this.balls[slot2].pos.z) - GameCanvas.toInt(this.balls[slot2].pos.y) - GameCanvas.toInt(this.cameraOffset.y);

            dist2 = distanceBetween(this.aimMarker, this.scratchPoint);

            int candidateDist = 0;
            int candidateSlot = 0;

            if (dist1 < dist2) {
                candidateDist = dist1;
                candidateSlot = slot1;
            } else {
                candidateDist = dist2;
                candidateSlot = slot2;
            }

            if (candidateDist < nearestDist) {
                nearestDist = candidateDist;
                bestSlot = candidateSlot;
            }
        }

        return bestSlot;
    }
    /**
     * Straight-line distance between the two centres, computed from dx*dx + dy*dy through
     * GameCanvas.fixedSqrt and toInt.
     */
    public int distanceBetween(Circle a, Circle b) { 
        int dx = 0;
        int dy = 0;
        int x1 = a.x;
        int y1 = a.y;
        int x2 = b.x;
        int y2 = b.y;

        dx = x2 - x1;
        dy = y2 - y1;

        return GameCanvas.toInt(GameCanvas.fixedSqrt(dx * dx + dy * dy));
    }

    /**
     * Resolves a queued tap against the nearest unhit ball. It is a hit if that ball is inside the
     * marker's radius; otherwise, or when no unhit ball remains, it is a miss.
     */
    public void checkShot() {
        int closestSlot = 0;
        int distance = -1;
        int allowed = 0;

        closestSlot = findNearestTarget();
        
        this.scratchPoint.x = GameCanvas.toInt(this.balls[closestSlot].pos.x) - GameCanvas.toInt(this.cameraOffset.x);
        this.scratchPoint.y = JugglingScene.invertY(this.balls[closestSlot].pos.z) - GameCanvas.toInt(this.balls[closestSlot].pos.y) - GameCanvas.toInt(this.cameraOffset.y);

        distance = distanceBetween(this.aimMarker, this.scratchPoint);

        allowed = this.aimMarker.radius;

        // A miss breaks the combo, shows the expanding miss ring and resets speed and zoom at
        // once.
        if (distance > allowed || this.targets[closestSlot].hit) {
            this.shotHit = false;
            this.showHint = false;
            this.comboCount = 0;
            this.launcher.onEnter();
            this.impactMarker.visible = true;
            hitZone = ZONE_NONE;
            adjustDifficulty();
        } else if (distance <= allowed) {
            this.shotHit = true;

            launcher.startFlash();

            // The flash lasts at most 200 ms; STATE_HIT is handled later in this same updateGame
            // call.
            this.flashEndTime = this.clockMillis + 200;
            this.flashTimer = 0;
            this.flashing = true;

            this.stepState = STATE_HIT;
            this.impactMarker.visible = false;
            // Marking the target as hit keeps findNearestTarget from picking it until it respawns.
            this.targets[closestSlot].hit = true;
            this.launchedSlot = closestSlot;
            // Sets hitZone, previousZone and the colours before scoreHit reads them in STATE_HIT.
            computeAccuracy(closestSlot);

            this.lastShotTime = this.clockMillis;
        }
    }

    /**
     * Maps distance to a score that stays positive for any hit, since distance never exceeds the
     * radius. Example: radius 18 and distance 18 give 100 - 1800/26 = 31, while distance 0 gives
     * 100. The tier 0 bands then make 31-49 ZONE_FIRST (red), 50-74 ZONE_SECOND (yellow) and
     * 75-100 ZONE_THIRD (green), so closer shots score more.
     */
    public int computeAccuracy(int slot) { 
        this.scratchPoint.x = GameCanvas.toInt(this.balls[slot].pos.x) - GameCanvas.toInt(this.cameraOffset.x);
        this.scratchPoint.y = JugglingScene.invertY(this.balls[slot].pos.z) - GameCanvas.toInt(this.balls[slot].pos.y) - GameCanvas.toInt(this.cameraOffset.y);
        int offset = 8;
        int accuracy = 100 - distanceBetween(this.aimMarker, this.scratchPoint) * 100 / (this.aimMarker.radius + offset); //100 at the centre, falling with distance

        // Saved before hitZone changes, so scoreHit can detect a streak; after a miss it holds
        // ZONE_NONE, and the next hit earns no bonus.
        this.previousZone = this.hitZone;

        if (accuracy >= 0 && accuracy < this.zoneInnerLimit) {
            this.impactMarker.color = 0xFF0000;
            this.hitZone = ZONE_FIRST;
        } else if (accuracy >= this.zoneInnerLimit && accuracy < this.zoneMiddleLimit) {
            this.impactMarker.color = 0xFFFF00;
            this.hitZone = ZONE_SECOND;
        } else if (accuracy >= this.zoneMiddleLimit && accuracy <= this.zoneOuterLimit) {
            this.hitZone = ZONE_THIRD;
            this.impactMarker.color = 0x00FF00;
        }

        this.impactRing.color = this.impactMarker.color;
        return accuracy;
    }
    public void paintPitch(Graphics gfx, int tick) {
        super.paintPitch(gfx, tick);
    }

    /**
     * Shows tutorial page text from string 225 + page, wrapped to 164 px and centred in a
     * full-width gradient panel 12 px taller than the text.
     */
    public void drawMessage(Graphics gfx, int page)		
    {        
        char[] text = game.mainFont.wrapText(GameCanvas.strings[225 + page], 164);

        int textHeight = game.mainFont.getTextHeight(text);
        int panelX = 0;
        int panelY = 0;
        int panelW = 176;
        int panelH = textHeight + 12;

        game.drawGradientPanel(gfx, panelX, panelY, panelW, panelH);
        game.mainFont.drawChars(gfx, text, panelW >> 1, panelY + (panelH >> 1), 3);
    }

    /**
     * Fire keys only queue a shot while aiming (STATE_AIMING), so presses during a launch are
     * dropped. The other bit toggles the sweep direction at any time.
     */
    public void handleKeyAction(int action) {

        if ((((action & 0x1020) != 0)
            || ((action & 0x1000) != 0))
            && stepState == STATE_AIMING) {
            
            tapPending = true;

        }


        // Bit 0x80000 flips the sweep direction, and rotateAim then turns the marker the other way
        // from its current angle.
        if ((action & 0x80000) != 0) {
            if (rotationDirection == RIGHT) {
                rotationDirection = LEFT;
            } else {
                rotationDirection = RIGHT;
            }
        }
    }
}
