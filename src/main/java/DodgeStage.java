/*
 * Runs a dodge minigame in which the player carries a ball to the right while opponents scroll in
 * from the right, each visible one tagged with a random direction key. The state field drives
 * everything: -10 shows the intro, 0 shows the career label, 1 is play, 2 is the career early
 * finish where the world slows to a stop, 3 waits on the result prompt and 4 slides the banner out
 * before finishRound. runLoadStep must run its steps 0..3 in order, then updateFrame and
 * paintBackdrop are called each frame. opponents and arrowKeys are parallel Vectors: entry i of
 * arrowKeys is the key for opponent i, and every add or remove keeps them aligned. A matching key
 * press before the ball reaches an opponent scores and sets up a trick, while touching an opponent
 * whose key is still pending loses the ball to that opponent.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class DodgeStage extends JugglingScene implements GameConstants
{
    /**
     * Depth (z) along which the player, the balls and the opponents run, taken from screen row 146
     * through fromScreenY.
     */
    public static final int TRACK_LENGTH = GameCanvas.toInt(fromScreenY(66 + 80));
    public static final int TRACK_END = TRACK_LENGTH;
    public static final int RIGHT_LIMIT = invertY(GameCanvas.toFixed(TRACK_END)) - 50 - 2;
    /**
     * Direction mask the player must press next, copied by chooseArrow from the first unanswered
     * arrowKeys entry; -1 when none is pending.
     */
    public int expectedKey;
    /**
     * Pixels taken off the usual 132 spacing for the newest opponent; it also narrows the window
     * in which the prompt shows and moves the spawn trigger.
     */
    public int gapOffset;
    /**
     * Scroll speed for the current career tier, kept so state 2 can give the player the speed the
     * world loses.
     */
    public int baseSpeed;
    /**
     * Trick index 8..11 set by recordKey from the key that matched, handed to dropBall on a
     * successful dodge.
     */
    public int pressedIndex;
    /**
     * Bounce offset 0..3 that pushes prompt arrows away from the player; it steps once per painted
     * frame.
     */
    public int arrowFrame;
    /**
     * Correct keys in a row; it stops rising at 20, where comboCount / 5 reaches the last bonus
     * index.
     */
    public int comboCount;
    /**
     * Extra points per hit, indexed by comboCount / 5.
     */
    public final int[] comboBonuses = { 0, 10, 20, 30, 40 };
    public Creature player;
    public Vector opponents;
    public Vector arrowKeys;
    public Runner ball;
    /**
     * Second ball that starts mirrored off the track and takes the player's ball position when an
     * opponent wins it.
     */
    public Runner lostBall;
    public PackedSprite promptArrows;
    
    public DodgeStage(final GameCanvas game, final boolean isCareer) {
        super(game, isCareer);
        this.init();
    }
    
    @Override
    public void init() {
        // In career mode, if either findMarked call returns nonzero the intro is skipped and play
        // waits at the career label; otherwise the intro comes first.
        if ((this.game.prefs.findMarked(true) != 0 || this.game.prefs.findMarked(false) != 0) && this.isCareer) {
            this.state = 0;
        }
        else {
            this.state = -10;
        }
        this.expectedKey = -1;
        this.countText = "";
        this.roundScore = 0;
        this.comboCount = 0;
        this.arrowFrame = 0;
        this.gapOffset = 0;
    }
    
    @Override
    public void runLoadStep(final int index) {
        // Case 2 winds the player up on the ball made in case 1, and case 3 picks the first key
        // from the opponents of case 2, so the cases must run in this order.
        switch (index) {
            case 0: {
                this.enter(false, 8);
                this.setupHud(false);
                // The scroll speed rises by 5 with each career tier (tier 0 gives 25, tier 2 gives
                // 35); baseSpeed keeps this speed so state 2 can work out the slowdown from it.
                this.scrollTarget = (this.baseSpeed = 25 + 5 * this.careerTier);
                this.applyScroll();
                this.game.loadingTick();
                this.arrowKeys = new Vector();
                this.game.loadingTick();
                break;
            }
            case 1: {
                this.createBalls();
                this.game.loadingTick();
                break;
            }
            case 2: {
                preloadSprites();
                this.createPlayers();
                this.game.loadingTick();
                this.promptArrows = new PackedSprite("dodge_prompt_arrows");
                // The arrows stay on only for the intro, which shows all four; play turns them on
                // per frame in updateOpponents.
                if (this.state == -10) {
                    this.promptArrows.visible = true;
                }
                else {
                    this.promptArrows.visible = false;
                }
                this.game.loadingTick();
                break;
            }
            case 3: {
                this.game.loadingTick();
                this.chooseArrow();
                this.game.finishLoading();
                break;
            }
        }
    }
    
    public void createBalls() {
        // The lost ball sits at the mirrored x and z, away from the play area, until a fumble
        // copies the player's ball position into it.
        this.ball = new Runner(this.game, 59, 0, DodgeStage.TRACK_END, Runner.DEFAULT_BOUNCE);
        this.lostBall = new Runner(this.game, -59, 0, -DodgeStage.TRACK_END, Runner.DEFAULT_BOUNCE);
    }
    
    public void createPlayers() {
        (this.player = new Creature(this.game, new Particle(44, 0, DodgeStage.TRACK_LENGTH), true, 1, 1, 0, 0)).windUp(this.ball);
        this.opponents = new Vector();
        final Creature e = new Creature(this.game, new Particle(220, 0, DodgeStage.TRACK_LENGTH), false, 1, 1, 4, 1);
        // The first opponent closes in at twice the scroll speed, for example -50 at tier 0 where
        // scrollTarget is 25.
        e.pos.setVel(-(this.scrollTarget << 1), 0, 0);
        this.opponents.addElement(e);
    }
    
    @Override
    public void paintBackdrop(final Graphics g) {
        this.paintWorld(g);
        this.paintBalls(g);
        // In player states 1, 11 and 16 the player is drawn first so opponents cover him; in the
        // other states the opponents go first and the player is on top.
        if (this.player.state == 1 || this.player.state == 11 || this.player.state == 16) {
            this.player.draw(g, this.cameraOffset);
            for (int i = 0; i < this.opponents.size(); ++i) {
                ((Creature)this.opponents.elementAt(i)).draw(g, this.cameraOffset);
            }
        }
        else {
            for (int i = 0; i < this.opponents.size(); ++i) {
                ((Creature)this.opponents.elementAt(i)).draw(g, this.cameraOffset);
            }
            this.player.draw(g, this.cameraOffset);
        }
        // Overlays follow the state: intro panel in -10, career label in 0, HUD from 1 on, the key
        // prompt only in play and the slide banner from 3 on.
        if (this.state == -10) {
            this.paintIntro(g);
        }
        else if (this.state == 0) {
            this.paintCareerLabel(g);
        }
        else if (this.state > 0) {
            this.paintHud(g);
        }
        if (this.state == 1) {
            this.paintPrompt(g);
        }
        else if (this.state >= 3) {
            this.paintSlideBanner(g);
        }
    }
    
    public void paintBalls(final Graphics g) {
        this.ball.draw(g, this.cameraOffset);
        this.lostBall.draw(g, this.cameraOffset);
    }
    
    @Override
    public void paintPitch(final Graphics g, final int yOffset) {
        super.paintPitch(g, yOffset);
    }
    
    public void paintIntro(final Graphics g) {
        final TextRenderer font = this.game.mainFont;
        final int panelW = 88;
        // Text wraps to 76 px so it keeps 6 px padding inside the 88 px panel.
        final char[] lines = font.wrapText(GameCanvas.strings[27], panelW - 12);
        final int panelH = font.getTextHeight(lines);
        // The panel is centred on row 110 with 6 px above and below the text; a 20 px text block
        // gives a panel from 94 to 126.
        this.game.drawGradientPanel(g, 88, 110 - (panelH >> 1) - 6, panelW, panelH + 12);
        font.drawChars(g, lines, 88 + (panelW >> 1), 110, 3);
        // show all four direction arrows, bouncing
        for (this.promptArrows.frameX = 0; this.promptArrows.frameX < 4; ++this.promptArrows.frameX) {
            int ax = 44;
            // Screen row of the track depth, the spot under the player from which all arrows are
            // offset.
            int ay = invertY(GameCanvas.toFixed(DodgeStage.TRACK_LENGTH));
            int anchor = 0;
            switch (this.promptArrows.frameX) {
                case 0: {
                    ay -= 52 + this.arrowFrame;
                    anchor = 33;
                    break;
                }
                case 1: {
                    ax += 17 + this.arrowFrame;
                    ay -= 25;
                    anchor = 6;
                    break;
                }
                case 2: {
                    ax -= 17 + this.arrowFrame;
                    ay -= 25;
                    anchor = 10;
                    break;
                }
                case 3: {
                    ay += 2 + this.arrowFrame;
                    anchor = 17;
                    break;
                }
            }
            this.promptArrows.paint(g, ax, ay, anchor);
        }
        // The intro advances the same shared bounce counter as paintPrompt, cycling 0, 1, 2, 3, 0.
        if (this.arrowFrame < 3) {
            ++this.arrowFrame;
        }
        else {
            this.arrowFrame = 0;
        }
    }
    
    public void paintPrompt(final Graphics g) {
        int px = 44;
        int py = invertY(GameCanvas.toFixed(DodgeStage.TRACK_LENGTH));
        int anchor = 0;
        // Uses the same frame and offset as the intro for each key: 514 above, 2056 on the left,
        // 8208 on the right, 32772 below.
        switch (this.expectedKey) {
            case 514: {
                this.promptArrows.frameX = 0;
                py -= 52 + this.arrowFrame;
                anchor = 33;
                break;
            }
            case 2056: {
                this.promptArrows.frameX = 2;
                px -= 17 + this.arrowFrame;
                py -= 25;
                anchor = 10;
                break;
            }
            case 8208: {
                this.promptArrows.frameX = 1;
                px += 17 + this.arrowFrame;
                py -= 25;
                anchor = 6;
                break;
            }
            case 32772: {
                this.promptArrows.frameX = 3;
                py += 2 + this.arrowFrame;
                anchor = 17;
                break;
            }
        }
        // With no key pending nothing is drawn and the bounce counter holds still.
        if (this.expectedKey != -1) {
            if (this.arrowFrame < 3) {
                ++this.arrowFrame;
            }
            else {
                this.arrowFrame = 0;
            }
            this.promptArrows.paint(g, px, py, anchor);
        }
    }
    
    @Override
    public void updateFrame(final int keys, final int heldKeys, final long tick) {
        // Only a keys value exactly equal to this mask pauses; combined with other bits it does
        // not.
        if (keys == 131072) {
            this.game.pauseScene();
            return;
        }
        // shortcut: award 1000 points and end the round
        if (keys == 1048576 && Input.cheatActivated && this.state < 3) {
            this.roundScore = 1000;
            this.showResultPrompt();
            this.state = 3;
            return;
        }
        // The first frame only records the time, so no delta is added from a zero start.
        if (this.lastTickMillis > 0L) {
            this.clockMillis += tick - this.lastTickMillis;
            // playMillis grows only in state 1, so the 45 s countdown freezes during the state 2
            // slowdown; at 12300 ms played the text reads 32.
            if (this.state > 0 && this.state < 3) {
                if (this.state == 1) {
                    this.playMillis += tick - this.lastTickMillis;
                }
                this.countText = Long.toString((45000L - this.playMillis) / 1000L);
                this.checkTimeout();
            }
        }
        this.lastTickMillis = tick;
        if (this.state > 0 && this.state < 3) {
            this.onExit();
            this.onLeave();
        }
        // States -10, 0, 3 and 4 return here, so input handling and world updates below run only
        // in states 1 and 2.
        switch (this.state) {
            case -10: {
                if ((keys & 0x1020) != 0x0) {
                    this.state = 0;
                    this.promptArrows.visible = false;
                }
                return;
            }
            case 0: {
                if (this.checkPrompt(keys)) {
                    this.state = 1;
                    this.game.hud.reset();
                }
                return;
            }
            case 1: {
                break;
            }
            case 2: {
                // The round result shows once the player has run fully off the right edge at x
                // 176.
                if (GameCanvas.toInt(this.player.pos.x) > 176 + this.player.radius) {
                    this.state = 3;
                    this.showResultPrompt();
                    return;
                }
                // Scroll drops by 5 a frame while the player gains what the world loses: with
                // baseSpeed 25 the player moves at 5 after one frame and at 25 once scroll hits 0
                // five frames later.
                this.scrollTarget = Math.max(0, this.scrollTarget - 5);
                this.applyScroll();
                this.player.pos.setVel(this.baseSpeed - this.scrollTarget, 0, 0);
                for (int i = 0; i < this.opponents.size(); ++i) {
                    final Creature e = (Creature)this.opponents.elementAt(i);
                    // Each opponent not yet in dir 5 is posed, marked done and sent away toward
                    // lower x and z.
                    if (e.dir != 5) {
                        e.setPose(1, 5);
                        e.done = true;
                        e.pos.setVel(-this.baseSpeed - this.scrollTarget, 0, -this.baseSpeed - this.scrollTarget);
                    }
                }
                break;
            }
            case 3: {
                if ((keys & 0x1020) != 0x0) {
                    this.state = 4;
                    return;
                }
                return;
            }
            case 4: {
                // The banner slides by 30 a frame until slideStart reaches 175, then the round
                // ends.
                if (this.slideStart < 175) {
                    this.slideStart += 30;
                    return;
                }
                this.finishRound();
                return;
            }
            default: {
                return;
            }
        }
        // Input counts only in play and only when one of the four direction masks is present.
        if (((keys & 0x808) != 0x0 || (keys & 0x2010) != 0x0 || (keys & 0x202) != 0x0 || (keys & 0x8004) != 0x0) && this.state == 1) {
            // A matching key is accepted only while the prompt is visible; a matching press before
            // any opponent is in range falls through both branches and is ignored, as is any press
            // while nothing is pending.
            if ((keys & this.expectedKey) != 0x0 && this.expectedKey != -1 && this.promptArrows.visible) {
                this.recordKey(keys);
                this.expectedKey = -1;
                this.roundScore += 50;
                int index;
                // Finds the first unanswered entry, the one expectedKey came from, and marks it
                // answered so chooseArrow moves on to the next opponent's key.
                for (index = 0; ((Integer)this.arrowKeys.elementAt(index)).intValue() == -1 && index < this.arrowKeys.size() - 1; ++index) {}
                this.arrowKeys.setElementAt(new Integer(-1), index);
                // Every fifth hit shows a banner of bonus plus the base 50, for example the fifth
                // hit shows COMBO +60.
                if (this.comboCount / 5 < this.comboBonuses.length - 1) {
                    ++this.comboCount;
                    if (this.comboCount % 5 == 0) {
                        this.addBannerAt(new StringBuffer().append("COMBO +").append(this.comboBonuses[this.comboCount / 5] + 50).toString(), this.clockMillis, 44);
                        this.onEnter();
                    }
                }
                if (this.comboCount > 10) {
                    this.player.onEnd();
                }
                // With the 50 above a hit earns 50 for combo 1..4, 60 for 5..9, 70 for 10..14, 80
                // for 15..19 and 90 from 20 on.
                this.roundScore += this.comboBonuses[this.comboCount / 5];
                this.armFlash();
                System.out.println(new StringBuffer().append("COMBO +").append(this.comboBonuses[this.comboCount / 5]).toString());
                this.player.startFlash();
                this.chooseArrow();
            }
            else if ((keys & this.expectedKey) == 0x0) {
                this.comboCount = 0;
                this.showHint = false;
                this.player.onEnter();
                System.out.println("COMBO BROKEN");
                this.chooseArrow();
            }
        }
        // World updates run in this order each frame of states 1 and 2; opponents move after the
        // player and balls so collisions use this frame's ball position.
        this.updateScroll();
        this.updatePlayer();
        this.updateBalls();
        this.updateOpponents();
        this.updateBanners(this.clockMillis);
        // The ball is hidden while the player is in the air doing a trick.
        if (this.player.isInFlight()) {
            this.ball.visible = false;
        }
        else {
            this.ball.visible = true;
        }
    }
    
    public void checkTimeout() {
        if (this.state == 1) {
            // In career mode, reaching the +2 target ends play early through the state 2 slowdown,
            // with the player set to state 16; the time limit is checked first.
            if (this.playMillis > 45000L) {
                this.state = 3;
                this.showResultPrompt();
            }
            else if (this.isCareer && this.roundScore >= GameConstants.MODE_TARGETS[this.game.mode][1]) {
                this.state = 2;
                this.player.setState(16);
            }
        }
    }
    
    public void updatePlayer() {
        this.player.update(this.clockMillis);
        // The player is updated first, then follows the ball.
        this.player.followHolder(this.ball);
    }
    
    public void updateBalls() {
        this.ball.tick(this.clockMillis);
        this.lostBall.tick(this.clockMillis);
        // Once the lost ball has drifted left of the player's X of 44, the player's ball moves back
        // in at twice the base speed.
        if (GameCanvas.toInt(this.lostBall.pos.x) < 44) {
            this.ball.pos.setVel(this.baseSpeed << 1, 0, 0);
            this.ball.visible = true;
        }
    }
    
    public void updateOpponents() {
        // Prompt visibility is worked out again each frame: it is off unless some opponent with a
        // pending key is inside the window tested below.
        this.promptArrows.visible = false;
        if (!this.opponents.isEmpty()) {
            final Creature frontOpp = (Creature)this.opponents.elementAt(0);
            // The front opponent leaves once it is fully past the left edge; its key goes with it
            // so the two Vectors stay aligned, and the player winds up on the ball again.
            if (GameCanvas.toInt(frontOpp.pos.x) < -(frontOpp.sprite.pixelWidth >> 1)) {
                this.player.windUp(this.ball);
                this.opponents.removeElementAt(0);
                this.arrowKeys.removeElementAt(0);
            }
            final Creature endOpp = (Creature)this.opponents.elementAt(this.opponents.size() - 1);
            // Works out to the last opponent's x dropping below 74 + gapOffset; with gapOffset 0
            // that spawns a new one at under 206.
            if (176 - GameCanvas.toInt(endOpp.pos.x) + 30 > 132 - this.gapOffset) {
                this.spawnOpponent();
            }
        }
        else {
            this.spawnOpponent();
        }
        for (int i = 0; i < this.opponents.size(); ++i) {
            final Creature e = (Creature)this.opponents.elementAt(i);
            // An opponent the player has passed reacts once, its animation sped by tier, and is
            // marked done so it is not tested again.
            if (GameCanvas.toInt(this.player.pos.x) > GameCanvas.toInt(e.pos.x) && e.state == 1 && !e.done) {
                System.out.println("react");
                e.queueTo(4, 0, 0);
                e.sprite.speedOffset = -22 - this.careerTier * 8;
                e.done = true;
            }
            if (GameCanvas.toInt(e.pos.x) < 191 - this.gapOffset && (int)this.arrowKeys.elementAt(i) != -1) {
                this.promptArrows.visible = true;
            }
            // Opponents in state 1 or 17 keep their own velocity; the rest drift left with the
            // scroll.
            if (e.state != 1 && e.state != 17) {
                e.pos.setVel(-this.scrollTarget, 0, 0);
            }
            // Collisions are tested only during play, with the player on the ground, for opponents
            // not blinking, attacking or done; touching within twice the radius while a key is
            // still pending loses the ball.
            if (!e.blinking && !e.attacking && !e.done && !this.player.isInFlight() && this.state == 1 && this.ball.collidesWith(e.pos, e.radius << 1, false)) {
                if ((int)this.arrowKeys.elementAt(i) != -1) {
                    System.out.println("bad");
                    this.player.release(this.ball);
                    this.player.onEnter();
                    // The lost ball takes the ball's spot and the player's ball jumps just left of
                    // the screen, where updateBalls brings it back once the lost ball passes x 44.
                    this.lostBall.pos = new Particle(this.ball.pos);
                    this.ball.pos = new Particle(-this.ball.halfWidth, 0, DodgeStage.TRACK_LENGTH);
                    e.windUp(this.lostBall);
                    System.out.println(new StringBuffer().append("opp.size = ").append(this.opponents.size()).toString());
                    // Every other opponent still in state 1 stands down: attacking ones go to
                    // state 17, the rest are posed and sent toward lower z at twice the scroll
                    // speed.
                    for (int j = 0; j < this.opponents.size(); ++j) {
                        final Creature e2 = (Creature)this.opponents.elementAt(j);
                        if (e2.state == 1) {
                            if (e2.attacking) {
                                e2.setState(17);
                                e2.queueAction(1, 4);
                                e2.done = true;
                            }
                            else {
                                e2.setPose(1, 5);
                                e2.pos.setVel(GameCanvas.toInt(e2.pos.velX), 0, -(this.scrollTarget << 1));
                                e2.done = true;
                            }
                        }
                    }
                    // All pending keys are cleared, so no prompt shows until newly spawned
                    // opponents bring keys.
                    if (this.arrowKeys != null) {
                        for (int j = 0; j < this.arrowKeys.size(); ++j) {
                            this.arrowKeys.setElementAt(new Integer(-1), j);
                        }
                    }
                    this.expectedKey = -1;
                    this.comboCount = 0;
                    this.showHint = false;
                    System.out.println("COMBO BROKEN");
                }
                else if (this.ball.collidesWith(e.pos, e.radius, false)) {
                    System.out.println("good");
                    e.blinking = true;
                    this.player.dropBall(this.ball, this.pressedIndex, 0);
                    this.player.sprite.speedOffset = -22 - this.careerTier * 8;
                    this.player.queueAction(1, 0);
                }
            }
            e.update(this.clockMillis);
            // Each opponent follows the lost ball, so whichever one won it carries it.
            e.followHolder(this.lostBall);
        }
    }
    
    public void spawnOpponent() {
        final Creature lastOpp = (Creature)this.opponents.elementAt(this.opponents.size() - 1);
        if (this.careerTier > 0) {
            // Tier 1 gives 0..8, tier 2 gives 0..12 and tier 3 gives 0..25, since the random 0..25
            // is divided by 4 - careerTier.
            this.gapOffset = Math.abs(this.game.random.nextInt()) % 26 / (4 - this.careerTier);
        }
        else {
            this.gapOffset = 0;
        }
        final int spawnX = GameCanvas.toInt(lastOpp.pos.x) + 132 - this.gapOffset;
        int zOffset = 0;
        if (this.careerTier > 1) {
            // From tier 2 on, opponents also come in nearer by up to a quarter of the track depth.
            zOffset = Math.abs(this.game.random.nextInt() % (DodgeStage.TRACK_LENGTH >> 2));
        }
        final int spawnZ = DodgeStage.TRACK_LENGTH - zOffset;
        final Creature newOpp = new Creature(this.game, new Particle(spawnX, 0, spawnZ), false, 1, 1, 4, 1);
        newOpp.visible = true;
        newOpp.pos.nudge(44, 0, DodgeStage.TRACK_LENGTH, this.scrollTarget << 1);
        newOpp.sprite.speedOffset = -22 - this.careerTier * 8;
        newOpp.done = false;
        this.opponents.addElement(newOpp);
        // Gives the new opponent a key and refreshes expectedKey.
        this.chooseArrow();
    }
    
    public void chooseArrow() {
        // queue a direction key for each new opponent; -1 marks an opponent without one
        for (int i = 0; i < this.opponents.size(); ++i) {
            if (i >= this.arrowKeys.size()) {
                if (!((Creature)this.opponents.elementAt(i)).visible) {
                    this.arrowKeys.addElement(new Integer(-1));
                }
                else {
                    // Random 0..3; at tier 0 it is folded onto 1 or 3, so only 8208 and 32772, the
                    // right and down arrows, appear.
                    int rnd = Math.abs(this.game.random.nextInt() % 4);
                    if (this.careerTier == 0) {
                        rnd = (rnd % 2 << 1) + 1;
                    }
                    switch (rnd) {
                        case 0: {
                            this.arrowKeys.addElement(new Integer(514));
                            break;
                        }
                        case 1: {
                            this.arrowKeys.addElement(new Integer(8208));
                            break;
                        }
                        case 2: {
                            this.arrowKeys.addElement(new Integer(2056));
                            break;
                        }
                        case 3: {
                            this.arrowKeys.addElement(new Integer(32772));
                            break;
                        }
                    }
                }
            }
        }
        if (!this.arrowKeys.isEmpty()) {
            int index;
            // Stops at the last entry if all before it are answered, so expectedKey becomes -1
            // when every entry is -1.
            for (index = 0; index < this.arrowKeys.size() - 1 && (int)this.arrowKeys.elementAt(index) == -1; ++index) {}
            this.expectedKey = (int)this.arrowKeys.elementAt(index);
        }
    }
    
    public void recordKey(final int keyStates) {
        // The first matching mask wins when several are pressed together.
        if ((keyStates & 0x808) != 0x0) {
            this.pressedIndex = 8;
        }
        else if ((keyStates & 0x2010) != 0x0) {
            this.pressedIndex = 9;
        }
        else if ((keyStates & 0x202) != 0x0) {
            this.pressedIndex = 10;
        }
        else if ((keyStates & 0x8004) != 0x0) {
            this.pressedIndex = 11;
        }
    }
    
    @Override
    public boolean canPause() {
        // Pausing is allowed through intro, label, play and slowdown, but not once the result is
        // showing.
        if (this.state < 3) {
            return true;
        }
        return false;
    }
}
