/*
 * Runs a goal-aiming round. The player sets a shot's direction, bend and power, then a ball flies
 * at a goal split into a 5-by-3 grid of cells, and a goal counts only if it also keeps the power
 * and bend rules of the current shot type. runLoadStep builds the scene over six calls, then
 * updateFrame moves a state machine held in state every frame: onFirePress and onBackPress step
 * through the aiming states, and checkBallAtNet, evaluateShot, clampActor and checkGoalPosts judge
 * the flight. Three balls are used in turn through ballIndex. bounceIndex counts down the shots
 * left, each taken from shotOrder, until none remain or, in career mode, roundScore reaches the
 * mode's target. Painting draws actors in depth order and shifts x by the camera pan looked up in
 * the 20 bands of track.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class AimingScreen extends JugglingScene implements GameConstants {
    public final int gridRows = 3;
    public final int gridCols = 5;
    /**
     * Column indexes into each shotTable row.
     */
    public int colMask = 0;
    public int colPower = 1;
    public int colBend = 2;
    public final int maxShots = 6;
    /**
     * Twenty shot types, one row each: the cell mask the ball must hit, a power rule and a bend
     * rule, all applied by evaluateShot. The power rule is positive for the least power, negative
     * for the most power as its absolute value, and 0 for no rule. The bend rule is the least bend
     * in whole bendStep units, with 0 for no rule. Example: {32767, -1, 0} accepts any cell but
     * fails when power is above 1.
     */
    public final int[][] shotTable;
    // Bit of each goal cell, by row from the ground up and by column from the left
    public final int[][] areaMasks;
    public final int stateReady;
    public final int stateAim;
    public final int stateFire;
    public final int stateFlight;
    public final int stateSave;
    public final int stateGoal;
    public final int stateMiss;
    public final int stateEnd;
    public final int stateMenu;
    public final int stateHold;
    public final int stateBend;
    public final int stateRelease;
    public final int stateWait;
    public final int stateOver;
    public final int rowTop;
    public final int rowMid;
    public final int rowBottom;
    public final int colLeftMark;
    public final int colMidMark;
    public final int colRightMark;
    public final int startZ;
    public final int maxPower;
    public final int maxBend;
    public final int powerSteps;
    public final int flashTime;
    public final int cellTime;
    public final int bonusBase;
    public final int keyRepeat;
    public final int noShot;
    public final int oneShot;
    public final int twoShots;
    public final int threeShots;
    public final int maxWait;
    public final int netDepth;
    /**
     * Divisor in updateCamera: a band at depth y is pulled back from the panned origin by
     * camOffset·y/netScale.
     */
    public static final int netScale = JugglingScene.fromScreenY(-55);
    public final int aimSpeed;
    public final int netMargin;
    public final int postLimit;
    /**
     * Balls used in turn; advanceBall moves ballIndex on modulo 3.
     */
    public Runner[] balls = new Runner[3];
    public Creature kicker;
    public Creature goalie;
    /**
     * Depth bands, each holding the x pan for objects at or below its y; pointForY reads them and
     * updateCamera rewrites their x.
     */
    public MovingPoint[] track = new MovingPoint[20];
    public MovingPoint trackOrigin;
    public Sprite bendMeter;
    public Sprite bendArrows;
    public long nextAnimTime;
    public int colorIndex;
    public int screenWidth;
    public int trackHeight;
    public int camOffset;
    public int camTarget;
    /**
     * Only its velocity fields matter. velX is side, velY is lift and velZ is forward speed.
     * moveAim edits velX and velY, paintTrajectory previews all three, and applyBend copies velX
     * and velY to the ball.
     */
    public Particle aimPoint;
    /**
     * Scene time after which state 10 moves on; finishShot puts it 1500 ms ahead.
     */
    public long pauseUntil;
    public long powerTimer;
    /**
     * keyTimer and keyHeld form one key-repeat state shared by every mask passed to holdTimed.
     */
    public long keyTimer;
    public boolean keyHeld;
    public int ballIndex;
    /**
     * Cell mask of the current shot, copied from shotTable; paintGoalImage outlines it and
     * evaluateShot tests the crossing cell against it.
     */
    public int areaMask;
    /**
     * Shot power from 0 to 5, cycled by tickPower in state 6.
     */
    public int power;
    /**
     * Set the first time clampActor sees the ball at MID_LINE or beyond, so checkGoalPosts runs
     * once per shot; startShot clears it.
     */
    public boolean ballHitGround;
    /**
     * Whether the shot counts as going in. checkGoalPosts sets it and clears it on a miss, and
     * finishShot scores only when it holds.
     */
    public boolean inNetArea;
    /**
     * Makes evaluateShot run only once per flight.
     */
    public boolean netPassed;
    /**
     * Set by evaluateShot when the shot breaks a rule; checkBallAtNet then lets the goalie stop
     * the ball.
     */
    public boolean wrongArea;
    public int scoreStep;
    public int shotType;
    /**
     * Five shot types of the current career tier in random order, used from the last index down as
     * bounceIndex falls.
     */
    public int[] shotOrder;
    /**
     * Per shot slot, true where finishShot scored a goal; paintBounceCount shows the alternate
     * icon there.
     */
    public boolean[] shotDone;
    public int netLeft;
    public int netWidth;
    public int netHeight;
    public int cellWidth;
    public int cellHeight;
    /**
     * String index of a failure caption (273 to 277) that the next startShot shows instead of the
     * shot caption; -1 means none.
     */
    public short messageId;
    public boolean resultShown;

    public AimingScreen(GameCanvas canvas, boolean isCareer) {
        super(canvas, isCareer);
        this.stateReady = 0;
        this.stateAim = 1;
        this.stateFire = 2;
        this.stateFlight = 3;
        this.stateSave = 4;
        this.stateGoal = 5;
        this.stateMiss = 6;
        this.stateEnd = 7;
        this.stateMenu = 8;
        this.stateHold = 9;
        this.stateBend = 10;
        this.stateRelease = 11;
        this.stateWait = 12;
        this.stateOver = 13;
        this.rowTop = 0;
        this.rowMid = 1;
        this.rowBottom = 2;
        this.colLeftMark = 3;
        this.colMidMark = 4;
        this.colRightMark = 5;
        this.startZ = GameCanvas.toInt(JugglingScene.fromScreenY(176));
        this.maxPower = 2000;
        this.maxBend = 1500;
        this.powerSteps = 5;
        this.flashTime = 200;
        this.cellTime = 300;
        this.bonusBase = 100;
        this.keyRepeat = 3;
        this.noShot = 200;
        this.oneShot = 0;
        this.twoShots = 1;
        this.threeShots = 2;
        this.maxWait = 3;
        this.netDepth = 20;
        this.aimSpeed = 200;
        this.netMargin = 20;
        this.postLimit = 150;
        this.shotTable = new int[][]{{32319, 0, 0}, {14043, 0, 0}, {28086, 0, 0}, {32767, 5, 0}, {32767, -1, 0}, {63, 0, 0}, {32256, 0, 0}, {4681, 0, 0}, {18724, 0, 0}, {64, 5, 0}, {32767, 0, 3}, {63, 0, 3}, {32256, 0, 3}, {20485, 0, 0}, {4681, 0, 3}, {4097, 0, 3}, {16388, 0, 3}, {20485, 5, 0}, {1, 0, 0}, {4096, 0, 0}};
        this.areaMasks = new int[][]{{4, 32, 256, 2048, 16384}, {2, 16, 128, 1024, 8192}, {1, 8, 64, 512, 4096}};
        this.shotOrder = new int[5];
        this.shotDone = new boolean[5];
        // init runs last, so bounceIndex is 5 before runLoadStep step 4 reads it in pickShotOrder.
        this.init();
    }

    /**
     * Resets a round: five shots left in bounceIndex and hudSlots, no goal streak, no pending
     * failure caption.
     */
    public void init() {
        this.roundScore = 0;
        this.bounceIndex = 5;
        this.scoreStep = -1;
        this.hudSlots = 5;
        this.messageId = -1;
    }

    /**
     * Fills shotOrder with the five rows careerTier·5 to careerTier·5+4 of shotTable in random
     * order, drawing without replacement from a shrinking Vector. nextInt may be negative, so the
     * modulo lies between -(size-1) and size-1, and Math.abs keeps pick a valid index. Example:
     * careerTier 1 gives a permutation of 5 to 9.
     */
    public void pickShotOrder() {
        Vector candidates = new Vector();

        int index;
        for(index = this.careerTier * 5; index < 5 * this.careerTier + 5; ++index) {
            candidates.addElement(new Integer(index));
        }

        for(index = 0; index < 5; ++index) {
            int pick = Math.abs(this.game.random.nextInt() % candidates.size());
            this.shotOrder[index] = (Integer)candidates.elementAt(pick);
            candidates.removeElementAt(pick);
        }

        // bounceIndex counts down from 5, so the first shot uses shotOrder[4].
        this.shotType = this.shotOrder[this.bounceIndex - 1];
        this.areaMask = this.shotTable[this.shotType][this.colMask];
    }

    /**
     * Builds the scene one step per call, 0 to 5, so that loading spreads over frames. Later steps
     * read what earlier ones made: step 3 places the kicker by the ball from step 1, and step 4
     * needs bounceIndex from init.
     */
    public void runLoadStep(int step) {
        switch(step) {
            case 0:
                this.enter(true, 16);
                // The world is 528 wide, three 176-pixel screens, and the origin starts at its
                // middle screen: (528 - 176) >> 1 = 176.
                this.screenWidth = 528;
                this.trackHeight = JugglingScene.fromScreenY(0 + this.stadiumSprite.getHeight() + this.advertSprite.height);
                this.trackOrigin = new MovingPoint(this.screenWidth - 176 >> 1, 0);
                this.layoutTrack();
                this.netWidth = this.goalImage.getWidth();
                this.netHeight = this.goalImage.getHeight();
                this.netLeft = this.screenWidth - this.netWidth >> 1;
                // Cells divide the goal image into 5 columns and 3 rows in fixed point, so
                // fractions survive until toInt.
                this.cellWidth = GameCanvas.toFixed(this.netWidth) / 5;
                this.cellHeight = GameCanvas.toFixed(this.netHeight) / 3;
                break;
            case 1:
                // Every ball starts on the penalty line at startZ, offset sideways by ballOffsets.
                for(int i = 0; i < 3; ++i) {
                    System.gc();
                    this.balls[i] = new Runner(this.game, (this.screenWidth >> 1) + GameConstants.ballOffsets[i], 0, this.startZ, Runner.LOW_BOUNCE);
                }

                // advanceBall on index 0 parks ball 0 and makes ball 1 the first in play, with
                // camera and aim set for it.
                this.ballIndex = 0;
                this.advanceBall();
                break;
            case 2:
                System.gc();
                this.bendMeter = new PackedSprite("bend_meter");
                this.bendMeter.delay = 200;
                this.bendMeter.setRangeY(0, 2);
                this.bendMeter.playMode = 3;
                this.bendArrows = new PackedSprite("bend_arrows");
                this.setupHud(true);
                break;
            case 3:
                this.preloadSprites();
                System.gc();
                // The kicker stands 15 to the left of and 30 short of the ball in play;
                // positionKicker repeats this for every shot.
                Particle kickerPos = new Particle(GameCanvas.toInt(this.balls[this.ballIndex].pos.x) - 15, 0, GameCanvas.toInt(this.balls[this.ballIndex].pos.z) - 30);
                this.kicker = new Creature(this.game, kickerPos, true, 1, 0, 1, 0);
                System.gc();
                // The goalie stands one kicker radius in front of MID_LINE; the copy in target is
                // where resetGoalie returns it.
                Particle goaliePos = new Particle(this.screenWidth >> 1, 0, this.MID_LINE - this.kicker.radius);
                this.goalie = new Creature(this.game, goaliePos, true, 0, 0, 6, 2);
                this.goalie.target = goaliePos.copy();
                break;
            case 4:
                this.pickShotOrder();
                // Career mode with any marked entry in prefs skips the three intro captions and
                // goes to the start prompt. Otherwise state 0 pages through tutorialPages.
                if ((this.game.prefs.findMarked(true) != 0 || this.game.prefs.findMarked(false) != 0) && this.isCareer) {
                    this.state = 1;
                } else {
                    this.state = 0;
                    this.tutorialPages = new int[]{270, 271, 272};
                    this.tutorialStep = 0;
                    this.game.hud.setCaptionOption(GameCanvas.strings[this.tutorialPages[this.tutorialStep]], this.tutorialPages[this.tutorialStep]);
                }
                break;
            case 5:
                this.game.finishLoading();
                break;
            default:
        }

    }

    /**
     * Sets up the next shot when state 2 is reached. It picks the shot type for the new
     * bounceIndex and shows either the pending failure caption or the shot's own caption. It then
     * takes the ball back from the goalie, moves to the next ball and resets the kicker and the
     * goalie. messageId stays set here; onFirePress clears it in state 3.
     */
    public void startShot() {
        this.shotType = this.shotOrder[this.bounceIndex - 1];
        if (this.messageId != -1) {
            this.game.hud.setCaptionOption(GameCanvas.strings[this.messageId], this.messageId);
        } else {
            this.game.hud.setCaptionOption(GameCanvas.strings[237 + this.shotType], 237 + this.shotType);
        }

        this.resultShown = false;
        this.areaMask = this.shotTable[this.shotType][this.colMask];
        this.goalie.releaseHold(this.balls[this.ballIndex]);
        this.advanceBall();
        this.positionKicker();
        this.resetGoalie();
        this.inNetArea = this.netPassed = this.ballHitGround = false;
    }

    /**
     * Returns the ball just used to its spot and moves ballIndex to the next of the three, for
     * example from 2 to 0. It points the camera at the new ball and resets the aim: no side, lift
     * halfway between minLift and maxLift, full forward speed, no bend and power 0.
     */
    public void advanceBall() {
        this.balls[this.ballIndex].pos = new Particle((this.screenWidth >> 1) + GameConstants.ballOffsets[this.ballIndex], 0, this.startZ);
        this.balls[this.ballIndex].updateSize();
        ++this.ballIndex;
        this.ballIndex %= 3;
        this.computeCameraTarget();
        this.aimPoint = new Particle(this.balls[this.ballIndex].pos.copy());
        this.aimPoint.velX = 0;
        this.aimPoint.velY = GameConstants.maxLift + GameConstants.minLift >> 1;
        this.aimPoint.velZ = GameConstants.maxShotSpeed;
        this.balls[this.ballIndex].resetAccel();
        this.balls[this.ballIndex].visible = true;
        this.power = 0;
    }

    public void positionKicker() {
        this.kicker.pos = new Particle(GameCanvas.toInt(this.balls[this.ballIndex].pos.x) - 15, 0, GameCanvas.toInt(this.balls[this.ballIndex].pos.z) - 30);
        this.kicker.setState(0);
    }

    /**
     * Draws the world, the goal markings, then the actors, then the result banner from state 12
     * on, and the HUD over everything. The career label is shown only in the start prompt state.
     */
    public void paintBackdrop(Graphics g) {
        this.paintWorld(g);
        this.paintGoal(g);
        this.paintBallAndGoal(g);
        if (this.state >= 12) {
            this.paintSlideBanner(g);
        }

        this.paintHud(g);
        if (this.state == 1) {
            this.paintCareerLabel(g);
        }

    }

    /**
     * Orders goal, goalie, aim markers, ball and kicker by depth so that nearer items cover
     * farther ones. The goal image goes after the ball only when the ball is more than 20 past
     * MID_LINE, inside the net. The goalie goes after the ball only when the ball is deeper than
     * the goalie. goalX moves the goal by the camera band at MID_LINE.
     */
    public void paintBallAndGoal(Graphics g) {
        Runner ball = this.balls[this.ballIndex];
        boolean behindGoalie = ball.pos.z > this.goalie.pos.z;
        boolean behindNet = GameCanvas.toInt(ball.pos.z) > this.MID_LINE + 20;
        int goalX = (this.screenWidth >> 1) - GameCanvas.toInt(this.pointForY(GameCanvas.toFixed(this.MID_LINE)).x);
        if (!behindNet) {
            this.paintGoalImage(g, goalX);
        }

        if (!behindGoalie) {
            this.goalie.draw(g, this.pointForY(this.goalie.pos.z));
        }

        // Aim markers only while aiming, in states 4 to 6.
        if (this.state >= 4 && this.state <= 6) {
            this.paintTrajectory(g);
        }

        // The shadow is hidden when the ball sits at exactly the goalie's depth.
        ball.showShadow = ball.pos.z != this.goalie.pos.z;
        ball.draw(g, this.pointForY(ball.pos.z));
        if (behindNet) {
            this.paintGoalImage(g, goalX);
        }

        if (behindGoalie) {
            this.goalie.draw(g, this.pointForY(this.goalie.pos.z));
        }

        this.kicker.draw(g, this.pointForY(this.kicker.pos.z));
    }

    /**
     * Draws one icon per shot slot, centred 10 pixels down (anchor 3 is HCENTER | VCENTER). Slots
     * below bounceIndex are shots still to come and show the plain image. The slot at bounceIndex,
     * the shot just taken, plays its icon one frame per paint up to the last frame, and later
     * slots show that last frame at once. Example: after two shots bounceIndex is 3, slots 0 to 2
     * are plain and slot 3 animates.
     */
    public void paintBounceCount(Graphics g) {
        for(int slot = 0; slot < this.hudSlots; ++slot) {
            int x = 5 + this.hudBallWidth * slot + 1 + (this.hudBallWidth >> 1);
            PackedSprite icon = (PackedSprite)this.hudBallAnim.copy();
            if (slot < this.bounceIndex) {
                g.drawImage(this.hudBallImage, x, 10, 3);
            } else if (this.shotDone[slot]) {
                icon = (PackedSprite)this.hudBallAnimAlt.copy();
            }

            if (slot == this.bounceIndex) {
                icon.paint(g, x, 10, this.hudFrame, 3);
                if (this.hudFrame < icon.frameCols - 1) {
                    ++this.hudFrame;
                }
            } else if (slot > this.bounceIndex) {
                icon.paint(g, x, 10, icon.frameCols - 1, 3);
            }
        }

    }

    /**
     * Draws the goal with its bottom centre at (x, 88), anchor 33 being HCENTER | BOTTOM. It then
     * outlines the cells of areaMask in the current blink colour, inside 4 pixels of post on each
     * side and 4 of bar at the top. Groups are tried largest first, each drawn as one box with its
     * bits cleared. The order is: whole goal, left two columns, right two columns, top two rows,
     * bottom two rows, left, middle and right column, then top, middle and bottom row.
     */
    public void paintGoalImage(Graphics g, int x) {
        g.drawImage(this.goalImage, x, 88, 33);
        x -= this.netWidth >> 1;
        int innerWidth = GameCanvas.toFixed(this.netWidth - 8);
        int innerHeight = GameCanvas.toFixed(this.netHeight - 4);
        int colWidth = innerWidth / 5;
        int rowHeight = innerHeight / 3;
        int mask = this.areaMask;
        x += 4;
        int top = 88 - GameCanvas.toInt(innerHeight);
        g.setColor(Input.blinkColors[this.colorIndex]);
        if ((mask & 32767) == 32767) {
            this.drawBox(g, x, top, x, top, GameCanvas.toInt(innerWidth), GameCanvas.toInt(innerHeight));
            mask &= -32768;
        }

        if ((mask & 63) == 63) {
            this.drawBox(g, x, top, x, top, GameCanvas.toInt(colWidth << 1), GameCanvas.toInt(innerHeight));
            mask &= -64;
        }

        if ((mask & 32256) == 32256) {
            this.drawBox(g, x, top, x + GameCanvas.toInt(innerWidth - (colWidth << 1)), top, GameCanvas.toInt(colWidth << 1), GameCanvas.toInt(innerHeight));
            mask &= -32257;
        }

        if ((mask & 14043) == 14043) {
            this.drawBox(g, x, top, x, top, GameCanvas.toInt(innerWidth), GameCanvas.toInt(rowHeight << 1));
            mask &= -14044;
        }

        if ((mask & 28086) == 28086) {
            this.drawBox(g, x, top, x, 88 - GameCanvas.toInt(rowHeight << 1), GameCanvas.toInt(innerWidth), GameCanvas.toInt(rowHeight << 1));
            mask &= -28087;
        }

        if ((mask & 7) == 7) {
            this.drawBox(g, x, top, x, top, GameCanvas.toInt(colWidth), GameCanvas.toInt(innerHeight));
            mask &= -8;
        }

        if ((mask & 448) == 448) {
            this.drawBox(g, x, top, x + GameCanvas.toInt(colWidth << 1), top, GameCanvas.toInt(colWidth), GameCanvas.toInt(innerHeight));
            mask &= -449;
        }

        if ((mask & 28672) == 28672) {
            this.drawBox(g, x, top, x + GameCanvas.toInt(innerWidth - colWidth), top, GameCanvas.toInt(colWidth), GameCanvas.toInt(innerHeight));
            mask &= -28673;
        }

        if ((mask & 4681) == 4681) {
            this.drawBox(g, x, top, x, top, GameCanvas.toInt(innerWidth), GameCanvas.toInt(rowHeight));
            mask &= -4682;
        }

        if ((mask & 9362) == 9362) {
            this.drawBox(g, x, top, x, 88 - GameCanvas.toInt(rowHeight << 1), GameCanvas.toInt(innerWidth), GameCanvas.toInt(rowHeight));
            mask &= -9363;
        }

        if ((mask & 18724) == 18724) {
            this.drawBox(g, x, top, x, 88 - GameCanvas.toInt(rowHeight), GameCanvas.toInt(innerWidth), GameCanvas.toInt(rowHeight));
            mask &= -18725;
        }

        // Leftover bits are outlined cell by cell. Example: 20485 sets bits 0, 2, 12 and 14,
        // matches no group and is drawn as the four corner cells.
        if (mask != 0) {
            for(int row = 0; row < 3; ++row) {
                for(int col = 0; col < 5; ++col) {
                    if ((mask & this.areaMasks[row][col]) != 0) {
                        // Row r sits r+1 row heights above the base line at 88, so row 0 is the
                        // bottom row.
                        this.drawBox(g, x, top, x + GameCanvas.toInt((colWidth * col)), 88 - GameCanvas.toInt((rowHeight * (row + 1))), GameCanvas.toInt(colWidth), GameCanvas.toInt(rowHeight));
                    }
                }
            }
        }

        // Puts the clip back to the whole 176 by 220 screen.
        g.setClip(0, 0, 176, 220);
    }

    /**
     * Two nested rectangles one pixel apart make a 2-pixel outline. drawRect covers width+1
     * pixels, hence the -1 and -3.
     */
    public void drawBox(Graphics g, int originX, int originY, int x, int y, int width, int height) {
        g.drawRect(x, y, width - 1, height - 1);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
    }

    /**
     * Takes the pan x of the first band whose y is at or past the given depth, falling back to
     * band 0 when the depth is beyond every band. Callers subtract this x to move with the camera;
     * the y of the result stays 0.
     */
    public MovingPoint pointForY(int y) {
        MovingPoint point = new MovingPoint(0, 0);
        point.x = this.track[0].x;

        for(int i = 0; i < 20; ++i) {
            if (y <= this.track[i].y) {
                point.x = this.track[i].x;
                break;
            }
        }

        return point;
    }

    /**
     * Band i ends at (i+1)/20 of trackHeight, splitting the depth evenly, and every band starts at
     * the unpanned origin. This must run before pointForY or updateCamera read track.
     */
    public void layoutTrack() {
        for(int i = 0; i < 20; ++i) {
            int y = GameCanvas.toInt((i + 1) * this.trackHeight / 20);
            this.track[i] = new MovingPoint(this.screenWidth - 176 >> 1, y);
        }

    }

    /**
     * Eases camOffset toward camTarget by a quarter of the gap each frame, so 0 toward 100 goes
     * 25, 43, 57, 67 and so on. Integer division makes that quarter 0 once the gap is under 4, so
     * the snap is what ends the easing. 88 is half the 176-pixel screen.
     */
    public void updateCamera() {
        if (this.camOffset != this.camTarget) {
            this.camOffset += (this.camTarget - this.camOffset) / 4;
            if (Math.abs(this.camOffset - this.camTarget) < 4) {
                this.camOffset = this.camTarget;
            }

            int left = (this.screenWidth >> 1) + this.camOffset - 88;
            this.trackOrigin.x = GameCanvas.toFixed(left);

            for(int i = 0; i < 20; ++i) {
                long scaled = GameCanvas.fixedMulLong(GameCanvas.toFixed(this.camOffset), netScale - this.track[i].y);
                scaled = GameCanvas.fixedDivLong(scaled, netScale);
                // This works out to origin minus camOffset·y/netScale, so each band pans by an
                // amount that depends on its depth.
                this.track[i].x = this.trackOrigin.x - (GameCanvas.toFixed(this.camOffset) - (int)scaled);
            }

            // cameraOffset follows the nearest band, the last one in track.
            this.cameraOffset.x = this.track[this.track.length - 1].x;
        }

    }

    /**
     * Pans so the ball in play is centred: its x minus the world centre.
     */
    public void computeCameraTarget() {
        this.camTarget = GameCanvas.toInt(this.balls[this.ballIndex].pos.x) - (this.screenWidth >> 1);
    }

    public void paintPitch(Graphics g, int offset) {
        super.paintPitch(g, offset);
    }

    /**
     * Draws the white markings: the goal line at y 88, a box whose far edge is 1.5 goal widths and
     * whose near edge at y 117 is an eighth wider again, a spot, a 2-pixel line at 176 and an arc.
     * Each x is moved by the band pan at its depth, so the lines pan with the camera. Example: a
     * goal image 80 wide gives netBack 120 and boxWidth 135.
     */
    public void paintGoal(Graphics g) {
        g.setColor(16777215);
        g.drawLine(0, 88, 176, 88);
        int netBack = this.goalImage.getWidth() * 3 >> 1;
        int boxWidth = netBack + (netBack >> 3);
        int boxY = 117;
        int netX = (this.screenWidth - netBack >> 1) - GameCanvas.toInt(this.pointForY(GameCanvas.toFixed(this.MID_LINE)).x);
        int boxX = (this.screenWidth - boxWidth >> 1) - GameCanvas.toInt(this.pointForY(JugglingScene.fromScreenY(boxY)).x);
        g.drawLine(netX, 88, boxX, boxY);
        g.drawLine(boxX, boxY, boxX + boxWidth, boxY);
        g.drawLine(netX + netBack, 88, boxX + boxWidth, boxY);
        int spotRadiusX = 4;
        int spotRadiusY = 2;
        int bottom = JugglingScene.fromScreenY(176);
        // The spot's depth is the mean of the bottom and MID_LINE depths, and its screen y is the
        // mean of 117 and 176.
        g.fillArc((this.screenWidth >> 1) - GameCanvas.toInt(this.pointForY(bottom + GameCanvas.toFixed(this.MID_LINE) >> 1).x) - spotRadiusX, (boxY + 176 >> 1) - spotRadiusY, spotRadiusX << 1, spotRadiusY << 1, 0, 360);
        g.fillRect(0, 176, 176, 2);
        int arcRadiusX = 52;
        int arcRadiusY = 10;
        int arcX = (this.screenWidth >> 1) - GameCanvas.toInt(this.pointForY(bottom).x);
        // Starting at 180 and sweeping 180 degrees draws the lower half of the ellipse; it is
        // drawn twice, one pixel apart, for thickness.
        g.drawArc(arcX - arcRadiusX, 176 - arcRadiusY, arcRadiusX << 1, arcRadiusY << 1, 180, 180);
        g.drawArc(arcX - arcRadiusX, 176 - arcRadiusY + 1, arcRadiusX << 1, arcRadiusY << 1, 180, 180);
    }

    /**
     * Previews the shot by running a copy of the ball five steps under gravity 98 with the aimed
     * velocity. Markers are drawn from farthest to nearest, so nearer ones cover farther ones.
     * Each marker moves sideways by cosLookup(25·(i+1)) times minus half the ball's accelX, so
     * bend set in state 5 curves the preview. In state 6, markers below power use row 3 and the
     * rest row 0, making a power gauge; otherwise the meter's animated row is used.
     */
    public void paintTrajectory(Graphics g) {
        Vector points = new Vector();
        Runner probe = new Runner(this.game, this.balls[this.ballIndex].pos.copy());
        probe.setGravity(98);
        probe.pos.setVel(GameCanvas.toInt(this.aimPoint.velX), GameCanvas.toInt(this.aimPoint.velY), GameCanvas.toInt(this.aimPoint.velZ));

        int i;
        for(i = 0; i < 5; ++i) {
            probe.advance();
            points.addElement(probe.pos.copy());
        }

        for(i = 4; i >= 0; --i) {
            probe.pos = (Particle)points.elementAt(i);
            MovingPoint origin = this.pointForY(probe.pos.z);
            // Arrows go only on the middle marker in state 5. They are pushed out 0 to 3 pixels as
            // frameCounter % 8 >> 1 cycles, with anchors 40 and 36 being RIGHT | BOTTOM and LEFT |
            // BOTTOM.
            boolean showArrows = this.state == 5 && i == 2;
            int arrowShift = this.game.frameCounter % 8 >> 1;
            int curve = GameCanvas.cosLookup(25 * (i + 1));
            probe.pos.x += GameCanvas.fixedMul(curve, -(this.balls[this.ballIndex].accelX >> 1));
            int x = GameCanvas.toInt(probe.pos.x) - GameCanvas.toInt(origin.x);
            // Screen y comes from depth through invertY, raised by the height.
            int y = JugglingScene.invertY(probe.pos.z) - GameCanvas.toInt(probe.pos.y);
            int row;
            if (this.state == 6) {
                row = 0;
                if (i < this.power) {
                    row = 3;
                }

                this.bendMeter.paint(g, x, y, i, row, 33);
            } else {
                this.bendMeter.paint(g, x, y, i, this.bendMeter.frameY, 33);
            }

            if (showArrows) {
                this.bendArrows.paint(g, x - (this.bendMeter.width >> 1) - arrowShift, y, 0, 0, 40);
                this.bendArrows.paint(g, x + (this.bendMeter.width >> 1) + arrowShift, y, 1, 0, 36);
            }
        }

    }

    /**
     * Runs one frame: pause and cheat keys, then scene time, aiming input, actor updates, camera,
     * and last the step for the current state. clockMillis grows only by the time between calls; a
     * call with lastTickMillis at 0 only records now.
     */
    public void updateFrame(int pressed, int held, long now) {
        // A bare 131072 press (left soft key) pauses the scene straight away, before any other
        // handling.
        if (pressed == 131072) {
            this.game.pauseScene();
            return;
        }

        // With the cheat flag on, 1048576 ends the round at once with 1000 points, unless the
        // result is already showing.
        if (pressed == 1048576 && Input.cheatActivated && this.state < 12) {
            this.roundScore = 1000;
            this.showResultPrompt();
            this.state = 12;
            return;
        }

        if (this.lastTickMillis > 0L) {
            this.clockMillis += now - this.lastTickMillis;
        }

        this.lastTickMillis = now;
        // States 3 to 6 are the aiming phase: 3 ready, 4 aim, 5 bend, 6 power. The fire key steps
        // the state forward, the right soft key (back) steps it back.
        if (this.state >= 3 && this.state <= 6) {
            if (this.state == 4 || this.state == 5) {
                this.bendMeter.animateY(this.clockMillis);
            }

            if ((pressed & 4128) != 0) {
                System.out.println("Increment Aiming state: " + this.state);
                this.onFirePress();
            } else if (pressed == 262144) {
                this.onBackPress();
            }
        }

        this.kicker.update(this.clockMillis);
        this.updateGoalie();
        this.updateBanners(this.clockMillis);
        // The target cells' blink colour advances every 150 ms of scene time.
        if (this.nextAnimTime < this.clockMillis) {
            this.nextAnimTime = this.clockMillis + 150L;
            this.colorIndex = ++this.colorIndex % Input.blinkColors.length;
        }

        this.updateCamera();
        // Balls move only from state 8, after the kick.
        if (this.state >= 8) {
            for(int i = 0; i < 3; ++i) {
                this.balls[i].tick(now);
            }
        }

        if (this.state > 1 && this.state < 12) {
            this.onExit();
            this.onLeave();
        }

        switch(this.state) {
            case 0:
                if ((pressed & 4128) != 0) {
                    this.nextIntroCaption();
                }
            default:
                break;
            // State 1 goes straight to 3 because the first shot was set up while loading.
            // startShot runs, through state 2, only from the second shot on.
            case 1:
                if (this.checkPrompt(pressed)) {
                    this.state = 3;
                    this.game.hud.setCaptionWithOption(GameCanvas.strings[237 + this.shotType], 237 + this.shotType);
                }
                break;
            case 2:
                this.startShot();
                this.state = 3;
                break;
            case 4:
                this.moveAim(pressed, held, this.clockMillis);
                break;
            case 5:
                this.bendBall(pressed, held, this.clockMillis);
                break;
            case 6:
                this.tickPower();
                break;
            // Launch waits until the kicker sprite reaches frame 1, then applyBend gives the ball
            // its velocity.
            case 7:
                if (this.kicker.sprite.frameIndex == 1) {
                    this.applyBend();
                    this.state = 8;
                }
                break;
            case 8:
                this.checkBallAtNet(this.balls[this.ballIndex]);
                break;
            // The ball has reached the goalie's depth and bounces within limits until it stops.
            // updateGoalie may end the shot first.
            case 9:
                this.clampActor(this.balls[this.ballIndex]);
                if (!this.balls[this.ballIndex].pos.isMoving()) {
                    this.finishShot();
                }
                break;
            // After the pause, play goes back to state 2 for another shot. Otherwise the kicker
            // walks off toward the nearer screen edge, for example at -80 when left of the centre
            // at 88.
            case 10:
                this.clampActor(this.balls[this.ballIndex]);
                if (this.pauseUntil < this.clockMillis) {
                    if (this.bounceIndex > 0 && (!this.isCareer || this.roundScore < GameConstants.MODE_TARGETS[this.game.mode][1])) {
                        this.state = 2;
                    } else {
                        this.state = 11;
                        if (this.kicker.goalPos != null) {
                            this.kicker.pos = this.kicker.goalPos;
                            this.kicker.goalPos = null;
                        }

                        boolean fromLeft = GameCanvas.toInt(this.kicker.pos.x) < 88 + GameCanvas.toInt(this.pointForY(this.kicker.pos.z).x);
                        this.kicker.pos.setVel(fromLeft ? -80 : 80, 0, 0);
                        this.kicker.setPose(1, fromLeft ? 4 : 0);
                    }
                }
                break;
            case 11:
                if (!this.kicker.isOnScreen(this.pointForY(this.kicker.pos.z))) {
                    this.showResultPrompt();
                    this.state = 12;
                }
                break;
            case 12:
                if ((pressed & 4128) != 0) {
                    this.state = 13;
                }
                break;
            // Slides the banner 30 per frame until slideStart reaches 175, then ends the round.
            case 13:
                if (this.slideStart < 175) {
                    this.slideStart += 30;
                } else {
                    this.finishRound();
                }
        }
    }

    /**
     * While the goalie is in its state 6, it walks back to target at speed 20 once it has stopped.
     * Once it lines up with target it is reset, and if the ball is settling in state 9 this also
     * ends the shot. In any other goalie state its motion is stopped.
     */
    public void updateGoalie() {
        if (this.goalie.state == 6) {
            if (!this.goalie.pos.isMoving()) {
                this.goalie.pos.moveToward(this.goalie.target, 20);
            } else if (this.goalie.isAlignedWithTarget()) {
                this.resetGoalie();
                if (this.state == 9) {
                    this.finishShot();
                }
            }
        } else {
            this.goalie.pos.stop();
        }

        this.goalie.update(this.clockMillis);
    }

    /**
     * Puts the goalie back at its start point with pose (0, 6); startShot and onFirePress use this
     * to clear a dive.
     */
    public void resetGoalie() {
        this.goalie.pos = this.goalie.target.copy();
        this.goalie.setPose(0, 6);
    }

    /**
     * Runs each flight frame in state 8. When the ball's front edge reaches the goalie's depth,
     * the flight ends in state 9. For a rule-breaking shot the goalie then grabs the ball, or in
     * goalie state 3 knocks it back to rest just in front. A ball whose forward speed falls to 0
     * before that is a miss.
     */
    public void checkBallAtNet(Runner ball) {
        int ballZ = GameCanvas.toInt(ball.pos.z);
        int goalieZ = GameCanvas.toInt(this.goalie.pos.z);
        if (ballZ + ball.halfWidth >= goalieZ) {
            this.state = 9;
            if (this.wrongArea) {
                this.findArea(ball);
                if (this.goalie.state != 3) {
                    this.goalie.grab(ball);
                } else {
                    ball.kick(2, Runner.FRICTION);
                    ball.pos.z = this.goalie.pos.z - GameCanvas.toFixed(ball.halfWidth);
                }
            }
        } else if (ballZ > goalieZ + GameCanvas.toInt(this.kicker.pos.z) >> 1 && !this.netPassed) {
            this.evaluateShot();
        } else if (ball.pos.velZ == 0) {
            System.out.println("lameDuck. go to next state");
            this.state = 9;
            this.inNetArea = false;
            this.finishShot();
        }

    }

    /**
     * Judges the ball the first time it reaches the goal line, from its height against netHeight
     * and its x against netLeft..netLeft+netWidth, with 4 pixels each of bar and posts. Over the
     * bar, or on its top 2 pixels, is a miss with caption 276. Striking bar or post either doubles
     * the matching velocity or calls kick on that axis, by the velocity's sign, and leaves
     * inNetArea set. Fully between the posts the ball is slowed; anywhere else is a miss.
     */
    public void checkGoalPosts(Runner ball) {
        System.out.println("checkForGoal");
        int x = GameCanvas.toInt(ball.pos.x);
        int y = GameCanvas.toInt(ball.pos.y);
        this.inNetArea = true;
        if (y > this.netHeight) {
            System.out.println("flew over the net");
            this.messageId = 276;
            this.inNetArea = false;
            this.finishShot();
        } else {
            if (y + ball.halfWidth >= this.netHeight - 4 && y - ball.halfWidth <= this.netHeight) {
                this.game.play(6);
                System.out.println("hit top post. y: " + y + " radius: " + ball.halfWidth + " net_h: " + this.netHeight);
                if (y >= this.netHeight - 2) {
                    System.out.println("too high");
                    // A quarter is added: velY 400 becomes 500.
                    ball.pos.velY += ball.pos.velY >> 2;
                    this.messageId = 276;
                    this.inNetArea = false;
                    this.finishShot();
                    return;
                }

                if (ball.pos.velY < 0) {
                    ball.pos.velY <<= 1;
                } else {
                    ball.kick(1, Runner.SCALE_ONE);
                }
            }

            if (x + ball.halfWidth >= this.netLeft && x - ball.halfWidth <= this.netLeft + 4) {
                System.out.println("hit left post");
                if (ball.pos.velX > 0) {
                    ball.pos.velX <<= 1;
                } else {
                    ball.kick(0, Runner.SCALE_ONE);
                }

                this.game.play(6);
            } else if (x + ball.halfWidth >= this.netLeft + this.netWidth - 4 && x - ball.halfWidth <= this.netLeft + this.netWidth) {
                System.out.println("hit right post");
                if (ball.pos.velX < 0) {
                    ball.pos.velX <<= 1;
                } else {
                    ball.kick(0, Runner.SCALE_ONE);
                }

                this.game.play(6);
            } else if (x - ball.halfWidth >= this.netLeft && x + ball.halfWidth <= this.netLeft + this.netWidth) {
                System.out.println("The ball is in the net!!");
                ball.pos.dampen();
            } else {
                System.out.println("missed horribly");
                this.inNetArea = false;
                this.finishShot();
            }

            if (this.inNetArea) {
                this.game.play(5);
            }

        }
    }

    /**
     * Keeps the ball in bounds once it is at or past MID_LINE, the first such frame going to
     * checkGoalPosts. A missed ball more than a ball width past trackHeight is hidden above
     * advertSprite's height, or else kicked back with its depth held at trackHeight. A ball in the
     * net is slowed and held inside the bar height, the depth MID_LINE + 20 and the inner posts.
     */
    public void clampActor(Runner ball) {
        int x = GameCanvas.toInt(ball.pos.x);
        int y = GameCanvas.toInt(ball.pos.y);
        int z = GameCanvas.toInt(ball.pos.z);
        if (z >= this.MID_LINE) {
            if (!this.ballHitGround) {
                this.ballHitGround = true;
                this.checkGoalPosts(ball);
            } else if (!this.inNetArea) {
                if (z > GameCanvas.toInt(this.trackHeight) + (ball.halfWidth << 1)) {
                    if (y > this.advertSprite.height) {
                        ball.visible = false;
                    } else {
                        ball.kick(2, Runner.MIN_STEP);
                        ball.pos.z = Math.min(this.trackHeight, ball.pos.z);
                    }
                }
            } else {
                ball.pos.dampen();
                if (y > this.netHeight) {
                    ball.pos.dampen();
                    ball.kick(1, Runner.MIN_STEP);
                    ball.pos.y = Math.min(GameCanvas.toFixed(this.netHeight), ball.pos.y);
                }

                if (z > this.MID_LINE + 20) {
                    ball.pos.dampen();
                    ball.pos.velZ = 0;
                    ball.pos.z = Math.min(GameCanvas.toFixed(this.MID_LINE + 20), ball.pos.z);
                }

                if (x - ball.halfWidth < this.netLeft + 4 || x + ball.halfWidth > this.netLeft + this.netWidth - 4) {
                    ball.pos.dampen();
                    ball.kick(0, Runner.MIN_STEP);
                    ball.pos.x = GameCanvas.clamp(ball.pos.x, GameCanvas.toFixed(this.netLeft + 4 + ball.halfWidth), GameCanvas.toFixed(this.netLeft + this.netWidth - 4 - ball.halfWidth));
                }
            }
        }

    }

    /**
     * Predicts the crossing by advancing a copy of the ball until its depth reaches MID_LINE, then
     * checks the shot's three rules and picks the goalie's dive. If the copy stops moving forward
     * first, it never reaches the net: caption 277 and no check. Failures set wrongArea with
     * caption 275 for too much power, 274 for too little and 273 for too little bend. A later
     * failure overwrites an earlier caption.
     */
    public void evaluateShot() {
        Runner probe = this.balls[this.ballIndex].copy();
        GameCanvas.toInt(this.goalie.pos.z);
        boolean shortOfNet = false;

        while(GameCanvas.toInt(probe.pos.z) < this.MID_LINE) {
            probe.advance();
            if (probe.pos.velZ <= 0) {
                System.out.println("ball didn't reach net?");
                shortOfNet = true;
                this.messageId = 277;
                break;
            }
        }

        if (!shortOfNet) {
            int area = this.findArea(probe);
            this.wrongArea = false;
            if (area != -1) {
                if ((area & this.areaMask) == 0) {
                    System.out.println("not in correct area");
                    this.wrongArea = true;
                } else {
                    int requiredPower = this.shotTable[this.shotType][this.colPower];
                    // Example: 5 needs power 5; -1 allows only power 0 or 1.
                    if (requiredPower != 0) {
                        if (requiredPower < 0) {
                            if (this.power > -requiredPower) {
                                System.out.println("not weak enough");
                                this.wrongArea = true;
                                this.messageId = 275;
                            }
                        } else if (this.power < requiredPower) {
                            System.out.println("not powerful enough. our power: " + this.power + " target power: " + requiredPower);
                            this.wrongArea = true;
                            this.messageId = 274;
                        }
                    }

                    int requiredBend = this.shotTable[this.shotType][this.colBend];
                    // Bend counts whole bendStep units of |accelX|: 2.5 steps truncates to 2,
                    // short of 3.
                    if (requiredBend != 0 && Math.abs(this.balls[this.ballIndex].accelX) / GameConstants.bendStep < requiredBend) {
                        System.out.println("wrong bend: pow: " + requiredBend + "bendX: " + Math.abs(this.balls[this.ballIndex].accelX) / GameConstants.bendStep);
                        this.wrongArea = true;
                        this.messageId = 273;
                    }
                }
            }

            // diveAway holds unless the shot is correct and needs bend or has power 3 or more; it
            // swaps passTo(0) and passTo(4) below.
            boolean diveAway = true;
            int shotBend = this.shotTable[this.shotType][this.colBend];
            if (!this.wrongArea && (shotBend != 0 || this.power >= 3)) {
                diveAway = false;
            }

            // findArea's -1 has every bit set, so a crossing outside the goal also takes this
            // first branch.
            if ((area & 63) != 0) {
                this.goalie.passTo(diveAway ? 4 : 0);
            } else if ((area & 32256) != 0) {
                this.goalie.passTo(diveAway ? 0 : 4);
            } else if (!this.wrongArea) {
                if ((this.areaMask & 28672) != 0 || (this.areaMask & 3584) != 0) {
                    this.goalie.passTo(0);
                } else {
                    this.goalie.passTo(4);
                }
            }
        }

        this.netPassed = true;
    }

    /**
     * Returns the areaMasks bit of the cell at the ball's x and height, scanning rows from the
     * ground and columns from netLeft with edges kept in fixed point. It returns -1 when x is not
     * strictly inside the net or the ball is above the top row. Example: netLeft 40 and 16-pixel
     * cells put x 70 in column 1, so a low ball returns 32.
     */
    public int findArea(Runner ball) {
        int x = GameCanvas.toInt(ball.pos.x);
        int y = GameCanvas.toInt(ball.pos.y);
        int rowTopEdge = this.cellHeight;
        if (x > this.netLeft && x < this.netLeft + this.netWidth) {
            for(int row = 0; row < 3; ++row) {
                int colRightEdge = GameCanvas.toFixed(this.netLeft);

                for(int col = 0; col < 5; ++col) {
                    colRightEdge += this.cellWidth;
                    if (y < GameCanvas.toInt(rowTopEdge) && x < GameCanvas.toInt(colRightEdge)) {
                        System.out.println("area found: i: " + row + " j: " + col);
                        return this.areaMasks[row][col];
                    }
                }

                rowTopEdge += this.cellHeight;
            }
        }

        System.out.println("no area found - outside of net");
        return -1;
    }

    /**
     * Launches the ball. Forward speed rises by a sixth of the speed range per power level, from
     * minShotSpeed at 0 to five sixths of the way at 5. The bend is pulled toward zero by
     * bendStep·(5 - power)/2, so power 3 loses one bendStep and power 5 keeps it all. Side and
     * lift come from aimPoint.
     */
    public void applyBend() {
        int speedRange = GameConstants.maxShotSpeed - GameConstants.minShotSpeed;
        int speed = GameConstants.minShotSpeed + speedRange / 6 * this.power;
        if (this.balls[this.ballIndex].accelX < 0) {
            this.balls[this.ballIndex].accelX += GameConstants.bendStep * (5 - this.power) >> 1;
        } else if (this.balls[this.ballIndex].accelX > 0) {
            this.balls[this.ballIndex].accelX -= GameConstants.bendStep * (5 - this.power) >> 1;
        }

        this.balls[this.ballIndex].pos.setVel(GameCanvas.toInt(this.aimPoint.velX), GameCanvas.toInt(this.aimPoint.velY), GameCanvas.toInt(speed));
    }

    /**
     * Ends a shot. A goal marks its slot in shotDone and adds the streak score, so a third goal in
     * a row gives 500, with a banner centred on the camera. A miss resets the streak. Either way
     * one shot is used up and state 10 waits 1500 ms.
     */
    public void finishShot() {
        if (this.inNetArea) {
            this.shotDone[this.bounceIndex - 1] = true;
            ++this.scoreStep;
            // A goal scores 300. scoreStep counts the goals scored in a row before this one (a miss
            // sets it back to -1), so each further goal in a row adds 100 and uses caption 58.
            int points = 300 + this.scoreStep * 100;
            this.roundScore += points;
            this.addBannerAt(GameCanvas.strings[this.scoreStep > 0 ? 58 : 57] + " +" + points, this.clockMillis, GameCanvas.toInt(this.cameraOffset.x) + 88);
            this.kicker.startFlash();
            this.onEnter();
            this.armFlash();
        } else {
            this.scoreStep = -1;
            this.showHint = false;
            this.kicker.onEnter();
        }

        --this.bounceIndex;
        this.resetHudFrame();
        this.pauseUntil = this.clockMillis + 1500L;
        this.state = 10;
    }

    /**
     * Every 200 ms of scene time power rises by one and wraps from 5 to 0; fire in state 6 takes
     * whatever value it holds then.
     */
    public void tickPower() {
        if (this.powerTimer < this.clockMillis) {
            this.powerTimer = this.clockMillis + 200L;
            ++this.power;
            this.power %= 6;
        }

    }

    /**
     * Each key mask, through holdTimed, moves one aim component per press or repeat. The first two
     * lower and raise velX by 10 in fixed point within minSide and maxSide. The last two lower and
     * raise velY by 5 within minLift and maxLift.
     */
    public void moveAim(int pressed, int held, long now) {
        int step = this.holdTimed(pressed, held, 2056, now);
        this.aimPoint.velX = Math.max(GameConstants.minSide, this.aimPoint.velX - GameCanvas.toFixed(10) * step);
        step = this.holdTimed(pressed, held, 8208, now);
        this.aimPoint.velX = Math.min(GameConstants.maxSide, this.aimPoint.velX + GameCanvas.toFixed(10) * step);
        step = this.holdTimed(pressed, held, 32772, now);
        this.aimPoint.velY = Math.max(GameConstants.minLift, this.aimPoint.velY - GameCanvas.toFixed(5) * step);
        step = this.holdTimed(pressed, held, 514, now);
        this.aimPoint.velY = Math.min(GameConstants.maxLift, this.aimPoint.velY + GameCanvas.toFixed(5) * step);
    }

    /**
     * Uses the same two masks as sideways aim. The first raises accelX by bendStep per step up to
     * maxBendAccel, and the second lowers it down to minBendAccel.
     */
    public void bendBall(int pressed, int held, long now) {
        int step = this.holdTimed(pressed, held, 2056, now);
        this.balls[this.ballIndex].accelX = Math.min(GameConstants.maxBendAccel, this.balls[this.ballIndex].accelX + GameConstants.bendStep * step);
        step = this.holdTimed(pressed, held, 8208, now);
        this.balls[this.ballIndex].accelX = Math.max(GameConstants.minBendAccel, this.balls[this.ballIndex].accelX - GameConstants.bendStep * step);
    }

    /**
     * Turns key input into steps. A fresh press gives 1 and clears keyHeld. Holding then gives 0
     * until keyTimer is passed, which arms a 200 ms delay, and after that gives 1 every frame.
     * Example, with keyTimer already past: a press at 0 gives 1, holding at 50 arms the timer to
     * 250, and each frame after 250 gives 1.
     */
    public int holdTimed(int pressed, int held, int mask, long now) {
        if ((pressed & mask) != 0 || (held & mask) != 0) {
            if ((pressed & mask) != 0) {
                this.keyHeld = false;
                return 1;
            }

            if (this.keyTimer < now) {
                if (this.keyHeld) {
                    return 1;
                }

                this.keyTimer = now + 200L;
                this.keyHeld = true;
            }
        }

        return 0;
    }

    /**
     * Fire moves forward through the aiming states. In state 3 a showing failure caption is first
     * swapped for the shot caption, so a second press is needed to start aiming. In state 6 the
     * kick starts: soft keys are restored, the kicker takes the ball and state 7 waits for the
     * kick frame. A goalie not in state 0 is reset.
     */
    public void onFirePress() {
        switch(this.state) {
            case 3:
                if (this.messageId != -1) {
                    this.game.hud.setCaptionWithOption(GameCanvas.strings[237 + this.shotType], 237 + this.shotType);
                    this.messageId = -1;
                } else {
                    this.game.hud.hide();
                    ++this.state;
                    this.setActions((byte)2, (byte)7);
                }
                break;
            case 4:
            case 5:
                ++this.state;
                break;
            case 6:
                this.setActions(this.savedLeftSoftkey, (byte)7);
                this.kicker.catchBall(this.balls[this.ballIndex], -1, -1);
                this.state = 7;
                if (this.goalie.state != 0) {
                    this.resetGoalie();
                }
        }

    }

    /**
     * Back undoes one step and the setting made in it. Leaving aim restores soft keys and caption,
     * leaving bend zeroes accelX, and leaving power zeroes power.
     */
    public void onBackPress() {
        switch(this.state) {
            case 4:
                this.setActions(this.savedLeftSoftkey, (byte)7);
                this.game.hud.setCaptionOption(GameCanvas.strings[237 + this.shotType], 237 + this.shotType);
                --this.state;
                break;
            case 5:
                this.balls[this.ballIndex].accelX = 0;
                --this.state;
                break;
            case 6:
                this.power = 0;
                --this.state;
        }

    }

    /**
     * Steps through the intro captions in tutorialPages. After the last one it hides the HUD and
     * shows the start prompt.
     */
    public void nextIntroCaption() {
        ++this.tutorialStep;
        if (this.tutorialStep >= this.tutorialPages.length) {
            this.game.hud.hide();
            this.state = 1;
        } else {
            this.game.hud.setCaptionWithOption(GameCanvas.strings[this.tutorialPages[this.tutorialStep]], this.tutorialPages[this.tutorialStep]);
        }
    }

    /**
     * Pausing is allowed until the result prompt appears in state 12.
     */
    public boolean canPause() {
        return this.state < 12;
    }
}
