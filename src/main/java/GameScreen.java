/*
 * Runs one passing round in a two-lane side-scroller. The attacking teammate carries the ball and
 * the camera tracks it. Directional keys pass to a teammate in the other lane (size 0 or 1, at
 * zLaneZero or zLaneOne) or to one coming the opposite way in the same lane. runLoadStep must run
 * steps 0 to 3 in order, because the track setup hands the ball created in step 1 to the first
 * teammate. updateFrame then drives a state machine while spawnPlayers fills the teammates and
 * defenders vectors that tryPass, resolveCollision and the two update methods read and change. A
 * good pass raises passedCount and roundScore, while a bad pass or a tackle goes through loseBall
 * and uses one of the maxMisses lives kept in bounceIndex.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The state values handled here are -10 for tutorial pages, 1 for the key prompt, 2 for play, 3
 * for the result, and 4 for the banner sliding away before finishRound.
 */
public class GameScreen extends JugglingScene implements GameConstants {
  public final int typeNone = 0;
  public final int typeSingle = 1;
  public final int typePair = 2;
  public final int typeTriple = 3;

  /**
   * Rows are spawn types 3 to 8 (row = type minus 3) and columns are spawnLevel; spawnPlayers sums
   * a column top-down against a roll of 0 to 99. In column 0 the running totals are 25, 50, 75,
   * 85, so a roll of 30 picks type 4. A roll of 85 or more runs past type 8 and leaves type 9,
   * which no case handles, so nothing spawns that tick.
   */
  public static final int[][] spawnWeights = { { 25, 20, 15, 15 },
      { 25, 20, 15, 15 },
      { 25, 20, 15, 15 },
      { 10, 20, 15, 20 },
      { 0, 0, 15, 20 },
      { 0, 0, 15, 15 },

  };

  /**
   * Row 0 applies to teammates moving in direction 0 and row 1 to direction 4; canSwitchInto only
   * accepts a teammate whose screen x lies inside its row's range, both ends inclusive.
   */
  public int[][] laneBounds = { { 0, 176 }, { 0, 176 } };

  public final int leftLaneX = 44;
  public final int zeroA = 0;
  /**
   * Lane depths are whole units converted from screen rows 165 and 110 through fromScreenY; laneZ
   * returns this one for size 1 and zLaneZero for size 0.
   */
  public final int zLaneOne = GameCanvas.toInt(fromScreenY(165));

  public final int rightLaneX = 132;
  public final int zeroB = 0;
  public final int zLaneZero = GameCanvas.toInt(fromScreenY(110));
  public final int levelCount = 3;

  public final int offscreenLeft = -40;
  public final int offscreenRight = 250;

  /**
   * Speeds are fixed-point; each defender speed is the matching teammate speed minus one whole
   * unit plus 16 raw fixed-point units.
   */
  public final int scrollSpeed = GameCanvas.toFixed(30);
  public final int carrierSpeed = GameCanvas.toFixed(25);
  public final int defenderScrollSpeed = GameCanvas.toFixed(29) + 16;
  public final int defenderCarrierSpeed = GameCanvas.toFixed(24) + 16;

  /**
   * Indexed by careerTier, like levelTargets; spawnPlayers adds the jitter around this base.
   */
  public final int[] spawnIntervals = { 1300, 800, 500, 300 }; // ms between spawns
  public final int spawnJitter = 150; // ± randomness
  
  public final int startFlag = 1;
  /**
   * The weighted scan in spawnPlayers starts at this type, which is the first row of spawnWeights.
   */
  public final int firstSpawnType = 3;
  
  public Runner ball;
  /**
   * Every Creature added here is built with the true flag, and at most the first attacking one is
   * treated as the carrier; defenders are built with false.
   */
  public Vector teammates;
  public Vector defenders;

  public int spawnLevel;
  public int blockMask;
  /**
   * Compared against GameCanvas.simClock, not against clockMillis or playMillis.
   */
  public long nextSpawnTime; // when the next batch of teammates is allowed

  /**
   * Counts spawns since the last resetTrack; spawns 0 and 1 use fixed types unless spawnLevel is
   * above 0.
   */
  public int spawnCount;
  /**
   * Recomputed by updateDefenders every frame, and set directly by tutorial page 283; while it is
   * true the carrier's spotlight is drawn red-orange instead of green.
   */
  public boolean warning;
  /**
   * The teammate chosen by tryPass while the ball is on its way; tryPass refuses a new pass while
   * this is non-null, and resolveCollision clears it on the catch.
   */
  public Creature target;
  /**
   * Passes needed in career mode, per careerTier; once passedCount reaches the value, findCarrier
   * returns null and control ends.
   */
  public final int[] levelTargets = { 10, 15, 20, 25 };
  public final int fullScore = 1000;
  /**
   * bounceIndex starts at this value and loseBall takes one per miss; a round only ends when it
   * reaches zero or the career target is met.
   */
  public final int maxMisses = 3;
  /**
   * blinkTime and colorIndex cycle the tutorial highlight through Input.blinkColors, one step per
   * 100 ms.
   */
  public long blinkTime;
  public int colorIndex;

  public int passedCount;
  /**
   * fullScore divided by the tier's target, truncated: tier 1 gives 1000 / 15 = 66.
   */
  public int pointsPerPass;

  public GameScreen(GameCanvas game, boolean isCareer) {
    super(game, isCareer);
    init();
  }

  /**
   * The tutorial state -10 is chosen outside career mode, or in career mode when both findMarked
   * calls return 0; otherwise play opens at the prompt.
   */
  public void init() {
    if (game.prefs.findMarked(true) == 0 && game.prefs.findMarked(false) == 0 || !this.isCareer) {
      state = -10;
    } else {
      state = 1;
    }
    roundScore = 0;

    passedCount = 0;
    blockMask = -1;
    hudSlots = 3;
    // Lives are refilled to maxMisses each time init runs.
    bounceIndex = maxMisses;
  }

  /**
   * Meant to be called with steps 0, 1, 2 and 3 in turn; step 1 creates the ball before step 2's
   * resetTrack hands it to the first teammate.
   */
  public void runLoadStep(int step) {
    switch (step) {
    case 0:
      enter(false, 8);
      
      game.loadingTick();
      setupHud(true);
      game.loadingTick();
      game.loadingTick();
      break;
    case 1:
      createBall();
      game.loadingTick();
      break;
    case 2:
      preloadSprites();
      game.loadingTick();
      resetTrack();
      game.loadingTick();
      resetDefenders();
      game.loadingTick();
      // setupTutorialPage(280) calls resetTrack and resetDefenders again before adding its own
      // players.
      if (state == -10) {
        tutorialStep = 280;
        setupTutorialPage(tutorialStep);
      }
      break;
    case 3:
      game.finishLoading();
      break;
    }
  }

  // init helpers

  public void createBall() {
    // ball
    ball = new Runner(game, 0, 0, 0, // start position
        Runner.DEFAULT_BOUNCE);
  }

  /**
   * Puts the camera at the left lane scrolling right. Replaces all teammates with a single
   * lane-one teammate moving at carrierSpeed, which takes the ball through windUp.
   */
  public void resetTrack() {
    cameraOffset.setVelocity(GameCanvas.toInt(scrollSpeed), 0);
    cameraOffset.x = leftLaneX;
    applyScroll();

    // teammates
    teammates = new Vector();
    Creature c = new
    Creature(game, new Particle(leftLaneX, 0, zLaneOne), true, 1, 1, 0, -1);
    c.pos.velX = carrierSpeed;
    c.windUp(ball);
    teammates.addElement(c);

    warning = false;

    spawnCount = 0;
    // Uses careerTier outside career mode as well, so the score per pass always follows the
    // current tier.
    pointsPerPass = fullScore / levelTargets[careerTier];
  }

  public void resetDefenders() {
    defenders = new Vector();
  }

  /**
   * Draw order places spotlights under everything, depth-0 players behind the ball and depth-1
   * players in front of it; which HUD layers follow depends on state.
   */
  public void paintBackdrop(Graphics g) {
    paintWorld(g);

    paintSpotlights(g);

    paintDefenders(g, 0);

    paintTeammates(g, 0);
    ball.draw(g, cameraOffset);
    paintTeammates(g, 1);

    paintDefenders(g, 1);

    // Shows progress as passed/target, for example "4/15" at tier 1.
    if (isCareer) {game.drawBalloonText(g, new StringBuffer().append(passedCount).append("/")
        .append(levelTargets[careerTier]).toString());}

    // Tutorial pages use the page-aware paintHud overload below; states 2 and up use the inherited
    // one.
    if (state == -10) {paintHud(g, tutorialStep);}
    if (state > 1) {paintHud(g);}

    if (state >= 3) {paintSlideBanner(g);}
    if (state == 1) {paintCareerLabel(g);}
  }

  /**
   * depth is matched against each creature's size, so one call draws the players of one lane.
   */
  public void paintTeammates(Graphics g, int depth) {
    for (int i = 0; i < teammates.size(); i++) {
      Creature mate = (Creature) teammates.elementAt(i);
      if (mate.size == depth) {mate.draw(g, cameraOffset);}
    }
  }

  /**
   * Only attacking teammates get a spotlight; fixed-point world x minus the camera offset gives
   * the screen x.
   */
  public void paintSpotlights(Graphics g) {
    for (int i = 0; i < teammates.size(); i++) {
      Creature mate = (Creature) teammates.elementAt(i);
      if (!mate.attacking) {continue;}
      int x = GameCanvas.toInt(mate.pos.x - cameraOffset.x);
      int y = JugglingScene.invertY(mate.pos.z);
      int w = mate.radius + 6;
      // The spotlight is an ellipse whose vertical radius is 220 minus the screen Y of the widened
      // radius, centred on the teammate.
      int h = 220 - JugglingScene.invertY(GameCanvas.toFixed(w));

      g.setColor(warning ? 0xFE3600 : 0x68FE00);
      // fillArc takes a bounding box, so the corner is moved back one radius on each axis from the
      // centre.
      g.fillArc(x - w, y - h, w << 1, h << 1, 0, 360);
    }
  }

  public void paintDefenders(Graphics g, int depth) {
    for (int i = 0; i < defenders.size(); i++) {
      Creature defender = (Creature) defenders.elementAt(i);
      if (defender.size == depth) {defender.draw(g, cameraOffset);}
    }
  }

  public void paintPitch(Graphics g, int startY) {
    super.paintPitch(g, startY);
  }

  public void updateFrame(int dPadPress, int dpadHold, long now) {
    // The first frame only records the time; afterwards both clocks advance by the frame delta,
    // playMillis only while playing.
    if(lastTickMillis > 0){
      clockMillis = clockMillis + (now - lastTickMillis);
      if(state > 1){
        playMillis = playMillis + (now - lastTickMillis);
      }
    }
    
    // The cheat key ends the round at full score. Returning here also skips the lastTickMillis
    // update, so the next frame's delta covers this frame too.
    if (dPadPress == 0x100000 && Input.cheatActivated && state < 3) {
      roundScore = 1000;
      showResultPrompt();
      state = 3;
      return;
    }
    // Normal update flow
    lastTickMillis = now;

    // Pausing does not stop the rest of this frame's update.
    if (dPadPress == 0x20000) {
      game.pauseScene();
    }

    switch (state) {
    // The action key steps through pages 280 to 283. Page 281 has no case in setupTutorialPage, so
    // it keeps the previous page's players and only changes the text. After page 283 the field is
    // rebuilt and the prompt state begins.
    case -10:
      // press anything
      if ((dPadPress & 0x1020) != 0) {
        tutorialStep++;
        if (tutorialStep > 283) {
          resetTrack();
          resetDefenders();
          state = 1;
        } else {
          setupTutorialPage(tutorialStep);
        }

      }
      if (now > blinkTime) {
        colorIndex++;
        if (colorIndex >= Input.blinkColors.length) {colorIndex = 0;}
        blinkTime = now + 100;
      }
      break;

    case 1:
      // show "press any key" prompt
      if (checkPrompt(dPadPress)) {
        state = 2;
        game.hud.reset();
      }
      break;
    case 2:
      // The camera follows the carrier, or the pass target when there is no carrier.
      scrollTarget = 0;
      // find the ball carrier
      Creature carrier = findCarrier();
      Creature liveCreature = carrier != null ? carrier : target;
      if (liveCreature != null) {
        // The followed player should sit at screen x 44 when it moves in direction 0, and at 132
        // in direction 4.
        int laneScreenX = liveCreature.dir == 0 ? leftLaneX : rightLaneX;
        int offset = GameCanvas.toInt(liveCreature.pos.x - cameraOffset.x) - laneScreenX;
        // Corrections stack. An offset of 100 takes both the 5 and the 3 step, 8 pixels per frame;
        // an offset of 45 to 88 gives 3, 12 to 44 gives 2, and 11 or less gives none.
        if (Math.abs(offset) > 88) {cameraOffset.x += GameCanvas
            .toFixed(offset < 0 ? -5 : 5);}
        if (Math.abs(offset) > 44) {cameraOffset.x += GameCanvas
            .toFixed(offset < 0 ? -3 : 3);}
        else if (Math.abs(offset) > 11) {cameraOffset.x += GameCanvas
            .toFixed(offset < 0 ? -2 : 2);}

        cameraOffset.setVelocity(liveCreature.dir == 0
            ? GameCanvas.toInt(scrollSpeed) : -GameCanvas.toInt(scrollSpeed), 0);
      }
      // controls
      if (carrier != null) {
        // Each key mask doubles as its pass type: 0x202 is 514, 0x8004 is 32772, 0x808 is 2056 and
        // 0x2010 is 8208. The action key instead makes the carrier drop the ball in its own
        // direction.
        if ((dPadPress & 0x1020) != 0) {
          carrier.queueAction(1, carrier.dir);
          carrier.dropBall(ball, 8, carrier.dir);
        } else if ((dPadPress & 0x202) != 0) {
          tryPass(carrier, 514);
        } else if ((dPadPress & 0x8004) != 0) {
          tryPass(carrier, 32772);
        } else if ((dPadPress & 0x808) != 0) {
          tryPass(carrier, 2056);
        } else if ((dPadPress & 0x2010) != 0) {
          tryPass(carrier, 8208);
        }
        // Scrolling and spawning only advance while someone carries the ball.
        scrollTarget = GameCanvas.toInt(cameraOffset.velocityX);
        applyScroll();
        updateScroll();
        cameraOffset.applyVelocity();
        spawnPlayers(carrier);
      }
      // Ball movement and catch detection run before teammates follow the ball and before
      // defenders check for tackles.
      onExit();
      onLeave();
      updateBanners(clockMillis);
      resolveCollision();
      updateTeammates(carrier);
      updateDefenders(carrier);
      
      game.updateBalloon(now, 5); 

      // check for end condition
      if ((teammates.size() == 0 && defenders.size() == 0)
          || (teammates.size() == 1 && defenders.size() == 0
              && ((Creature) teammates.elementAt(0)).pos.velX == 0)) {

        // The field counts as cleared when no players remain, or when the only one left is a
        // teammate standing still with no defenders. A new attempt then starts from the prompt
        // while lives remain and any career target is still open. Outside career mode, only
        // running out of lives leads to the result.
        if (bounceIndex != 0 && (!isCareer
            || (passedCount < levelTargets[careerTier]))) {
          nextPromptMillis = 0;
          state = 1;
          resetTrack();
          resetDefenders();
          return;
        } else {
          state = 3;
          showResultPrompt();
        }
      }
      break;

    case 3:
    	game.updateBalloon(now, 5); 
      if ((dPadPress & 0x1020) != 0) {
        state = 4;
      }
      break;
    case 4:
      // The banner moves 30 per frame until slideStart reaches 175, then the round finishes.
      if (slideStart < 175) {slideStart += 30;} else {
        finishRound();
      }
      break;
    }
  }

  /**
   * Ticks the ball and, while a pass is in flight, decides whether target catches it this frame.
   */
  public void resolveCollision() {
    ball.tick(clockMillis);

    boolean aligned = false;

    // check collision
    if (target != null) {
      // A ball past the target's depth (greater z for size 0, smaller for size 1) counts at once.
      // Otherwise the method returns while the ball is still short of the target's x in the
      // direction it travels.
      if ((target.size == 0 && ball.pos.z > target.pos.z)
          || (target.size == 1 && ball.pos.z < target.pos.z)) {
        aligned = true;
      } else if (ball.pos.velX < 0 && ball.pos.x > target.pos.x) {
        return; // ball has not reached the teammate yet
      } else if (ball.pos.velX > 0 && ball.pos.x < target.pos.x) {
        return; // ball has not reached the teammate yet
      }

      // Once neither early return fires the catch happens; the depth test only lets the ball skip
      // the x checks.
      aligned = true;
    }

    // lock ball into the target teammate
    if (target != null && aligned) {

      target.windUp(ball);
      target.setState(1);
      // With the career target met, the round winds down. Every player moves four times faster so
      // the field clears and the end check fires. showHint is set only when no miss was made.
      if(isCareer && passedCount >= levelTargets[careerTier]){
        showHint = bounceIndex == maxMisses;
        for (int l = 0; l < teammates.size(); l++) {
          Creature mate = (Creature) teammates.elementAt(l);
          mate.pos.velX = mate.pos.velX << 2;
        }
        for (int l = 0; l < defenders.size(); l++) {
          Creature defender = (Creature) defenders.elementAt(l);
          defender.pos.velX = defender.pos.velX << 2;
        }
        target = null;
        return;
      }

      for (int l = 0; l < defenders.size(); l++) {
        Creature defender = (Creature) defenders.elementAt(l);
        // A same-size defender approaching the target from the front makes the target drop the
        // ball again straight away.
        if (defender.size == target.size && defender.dir != target.dir // traveling opposite to the target
            && defender.state != 17
            && Math.abs(defender.pos.x - target.pos.x) <= GameConstants.SIZE_PAIR[target.size] // near player
            && ((defender.dir == 0 && defender.pos.x < target.pos.x) || (defender.dir == 4
                && defender.pos.x > target.pos.x)) // facing player
        ) {
          target.queueAction(1, target.dir);
          target.dropBall(ball, 8, target.dir);
        }
      }
      target = null;
      return;
    }

  }

  /**
   * First drops teammates whose screen x is outside the -44 to 220 window, stepping the index back
   * after each removal, then updates the rest.
   */
  public void updateTeammates(Creature liveCreature) {
    for (int i = 0; i < teammates.size(); i++) {
      Creature mate = (Creature) teammates.elementAt(i);
      
      // check if teammate is off screen to the left
      if (GameCanvas.toInt(mate.pos.x - cameraOffset.x) < -44 ||
      // or right
          GameCanvas.toInt(mate.pos.x - cameraOffset.x) > 220) {
        teammates.removeElementAt(i--);
      }

    }
    // The ball is hidden while the carrier is in flight and shown when there is no carrier.
    ball.visible = liveCreature == null ? true : !liveCreature.isInFlight();
    if (liveCreature != null) {
      // State 16 marks a switch candidate below, so a carrier still in that state is set back to
      // 1.
      if (liveCreature.state == 16) {
        liveCreature.setState(1);
      }
    }
    for (int i = 0; i < teammates.size(); i++) {
      Creature mate = (Creature) teammates.elementAt(i);
      mate.update(clockMillis);
      mate.followHolder(ball);
      // A teammate that is neither attacking nor carrying takes pose 16 when it is in state 1 and
      // canSwitchInto accepts it. It goes back to pose 1 once a state-16 teammate stops
      // qualifying.
      if ((!mate.attacking && !mate.carrying) && liveCreature != null) {
        if (mate.state == 1 && canSwitchInto(mate, liveCreature)) {
          mate.setPose(16, mate.dir);
        } else if (liveCreature == null && target == null
            || (mate.state == 16 && !canSwitchInto(mate, liveCreature))) {
          mate.setPose(1, mate.dir);
        }

      } else if (liveCreature != null && !mate.attacking && mate.carrying) {
        // a carried teammate past the far side of its lane turns around
        if (mate.dir == liveCreature.dir
            && (mate.dir == 0
                && Math.abs(GameCanvas.toInt(mate.pos.x - cameraOffset.x)) > 132
                || mate.dir == 4
                    && Math.abs(GameCanvas.toInt(mate.pos.x - cameraOffset.x)) < 44)
            && careerTier == 4
            && (collisionMask() & 8) == 0 && mate.carrying) {
          System.out.println("FLIP!");

          // Before the teammate turns, the first carrying defender of the same size and direction
          // doubles its speed.
          for (int i2 = 0; i2 < defenders.size(); i2++) {
            Creature defender = (Creature) defenders.elementAt(i2);
            if (defender.size == mate.size && defender.dir == mate.dir && defender.carrying) {
              defender.pos.velX = defender.pos.velX << 1;
              break;
            }
          }
          mate.setPose(1, mate.dir == 0 ? 4 : 0);
          mate.carrying = false;
          mate.pos.velX = -mate.pos.velX;
          mate.dir = mate.dir == 0 ? 4 : 0;
        }
      }
    }
  }

  /**
   * Clears warning, drops defenders that passed the screen edge they were heading for, then
   * updates the rest against the carrier.
   */
  public void updateDefenders(Creature liveCreature) {
    warning = false;
    for (int i = 0; i < defenders.size(); i++) {
      Creature c = (Creature) defenders.elementAt(i);
      // remove defenders that left the screen
      if ((c.dir == 4 && GameCanvas.toInt(c.pos.x - cameraOffset.x) < -44) ||
          (c.dir == 0 && GameCanvas.toInt(c.pos.x - cameraOffset.x) > 220)) {
        // Stepping the index back after removal keeps the next defender from being skipped.
        defenders.removeElementAt(i--);
      }

    }
    // update defenders
    for (int i = 0; i < defenders.size(); i++) {
      Creature defender = (Creature) defenders.elementAt(i);
      defender.update(clockMillis);
      // Without a carrier, defenders only move.
      if (liveCreature == null) {continue;}

      // The warning zone is one and a half pair widths; inside one pair width the defender commits
      // to state 17 and doubles speed.
      if (defender.size == liveCreature.size
          && defender.dir != liveCreature.dir // opposite direction only
          && Math.abs(defender.pos.x - liveCreature.pos.x) <= GameConstants.SIZE_PAIR[liveCreature.size]
              + (GameConstants.SIZE_PAIR[liveCreature.size] >> 1)
          && ((defender.dir == 0 && defender.pos.x < liveCreature.pos.x)
              || (defender.dir == 4 && defender.pos.x > liveCreature.pos.x)
          )) {
        warning = true;
        if (defender.state != 17 && Math
            .abs(defender.pos.x
                - liveCreature.pos.x) <= GameConstants.SIZE_PAIR[liveCreature.size]) {
          defender.queueAction(1, defender.dir);
          defender.setState(17);
          defender.pos.velX = defender.pos.velX << 1;
        }
      }

      // A committed defender tackles the carrier when both are the same size and the ball is
      // within two half-widths of it, unless the carrier is mid-flight.
      if (defender.state == 17 && (liveCreature.attacking
          && liveCreature.size == defender.size
          && Math.abs(GameCanvas.toInt(ball.pos.x)
              - GameCanvas.toInt(defender.pos.x)) < (ball.halfWidth << 1))

          && !liveCreature.isInFlight()) {
        // The tackle is booked as a side miss. A defender moving in direction 0 gives type 8208,
        // and one moving in direction 4 gives 2056.
        stopPlayer(liveCreature);
        loseBall(liveCreature, defender.dir == 0 ? 8208 : 2056);

      }
    }
  }

  /**
   * Finds a receiver for the pass type, then either books a successful pass or falls through to
   * loseBall with the same type. Types 514 and 32772 switch lanes, from size 1 to 0 and from 0 to
   * 1. Types 2056 and 8208 go to a same-size teammate coming the other way, on the left or the
   * right.
   */
  public void tryPass(Creature carrier, int type) {
    if (target != null) return;
    target = null;
    int dir = carrier.dir;
    int size = carrier.size;
    int oDir = dir == 0 ? 4 : 0;
    switch (type) {
    case 514:
      if (size == 1) {
        for (int i = 0; i < teammates.size(); i++) {
          Creature c = (Creature) teammates.elementAt(i);
          if (c.attacking || c.size != 0 || c.carrying || !canSwitchInto(c, carrier)) {continue;}
          target = c;
          // Keeps scanning so the last matching teammate wins unless one heading the opposite way is
          // found first.
          if (c.dir == oDir) {break;} // pick opposite if possible
        }
      }
      break;

    case 2056:
      for (int i = 0; i < teammates.size(); i++) {
        Creature mate = (Creature) teammates.elementAt(i);
        // Side switches (2056 and 8208) only accept a same-size teammate coming the opposite way that
        // lies strictly left or right of the carrier respectively.
        if (mate.attacking
            || mate.dir != oDir
            || mate.pos.x >= carrier.pos.x
            || mate.size != size // same size only
            || !canSwitchInto(mate, carrier)) {
          continue;
        }
        target = mate;
        break;
      }
      break;

    case 8208:
      for (int i = 0; i < teammates.size(); i++) {
        Creature mate = (Creature) teammates.elementAt(i);
        if (mate.attacking
            || mate.dir != oDir
            || mate.pos.x <= carrier.pos.x
            || mate.size != size // same size only
            || !canSwitchInto(mate, carrier)) {
          continue;
        }
        target = mate;
        break;
      }
      break;
    case 32772:
      if (size == 0) {
        System.out.println(teammates.size());
        for (int i = 0; i < teammates.size(); i++) {
          Creature c = (Creature) teammates.elementAt(i);
          if (c.attacking || c.size != 1 || c.carrying || !canSwitchInto(c, carrier)) {continue;}
          target = c;
          if (c.dir == oDir) {break;} // pick opposite if possible
        }
      }
      break;
    }
    if (target != null) {
      carrier.startFlash();

      passedCount++;
      // The score is recomputed from the pass count, and in career mode the last pass rounds up to
      // 1000. At tier 1, 15 passes give 990, and since 990 + 66 exceeds 1000 the score becomes
      // 1000; tiers whose targets divide 1000 reach it exactly.
      roundScore = passedCount * pointsPerPass;
      if (isCareer) {
        if (roundScore < 1000) {
          if (roundScore + pointsPerPass > 1000) {
            roundScore = 1000;
          }
        }
      }
      armFlash();

      // SUCCESS
      game.createBalloonAt(55);
      // The receiver runs its lane at carrierSpeed, while the old carrier moves four times faster
      // to leave the screen.
      target.pos.velX = target.dir == 0 ? carrierSpeed : -carrierSpeed;
      carrier.pos.velX = carrier.pos.velX << 2;
      for (int i = 0; i < teammates.size(); i++) {
        Creature c = (Creature) teammates.elementAt(i);
        if (c.equals(target) || c.equals(carrier)) {continue;}
        if (c.state == 15) {
          c.flushQueue();
        }
        // Other teammates in the receiver's lane heading its way turn back at four times their
        // speed. After a lane change, carried teammates turn and stop being carried. Every other
        // teammate then takes its lane's speed: carrierSpeed in the receiver's lane, scrollSpeed
        // in the other.
        if (c.size == target.size && c.dir == target.dir) {
          c.pos.velX = c.pos.velX << 2;
          c.pos.velX = -c.pos.velX;
          c.dir = c.dir == 0 ? 4 : 0;

        } else
        {
          if (carrier.size != target.size) {
            if (c.carrying) {
              c.dir = c.dir == 0 ? 4 : 0;
              c.carrying = false;
            }

            if (c.size != target.size) {
              c.pos.velX = c.dir == 0 ? scrollSpeed : -scrollSpeed;
            } else {
              c.pos.velX = c.dir == 0 ? carrierSpeed : -carrierSpeed;
            }
          }
        }
      }
      for (int i = 0; i < defenders.size(); i++) {// update defenders

        Creature defender = (Creature) defenders.elementAt(i);
        // Uncommitted defenders in the receiver's lane and direction move four times faster, and
        // those behind the receiver turn around. After a lane change, other moving uncommitted
        // defenders double their speed.
        if (defender.size == target.size && defender.dir == target.dir
            && defender.state != 17) {
          defender.pos.velX = defender.pos.velX << 2;
          if ((defender.dir == 0 && defender.pos.x < target.pos.x)
              || (defender.dir == 4 && defender.pos.x > target.pos.x)
          ) {
            defender.pos.velX = -defender.pos.velX;
            defender.dir = defender.dir == 0 ? 4 : 0;
          }
        } else if (carrier.size != target.size && defender.pos.velX != 0
            && defender.state != 17) {
          defender.pos.velX = defender.pos.velX << 1;
        }
      }

      // JOIN BALL to HOLDER on ready
      if (target.size == carrier.size
          && target.pos.distanceTo(carrier.pos) < GameConstants.SIZE_PAIR[carrier.size]) {
        int pose = carrier.size == 0
            ? (carrier.dir == 0 ? 7 : 5)
            : (carrier.dir == 0 ? 1 : 3);
        carrier.release(ball);
        carrier.queueAction(1, carrier.dir);

        carrier.setPose(15, pose);
        target.windUp(ball);
        target.setState(1);
        target = null;
      } else {

        // throw and chase
        int stepLength = target.radius + (target.radius >> 1);
        Particle p = new Particle(
            GameCanvas.toInt(target.pos.x) + (target.dir == 0 ? stepLength : -stepLength),
            GameCanvas.toInt(target.pos.y), GameCanvas.toInt(target.pos.z));
        ball.target = p;

        carrier.launch(p, ball, 250);
      }
      return;
    }

    loseBall(carrier, type);
  }

  /**
   * Returns true in the tutorial and prompt states as well as during play.
   */
  public boolean isInPlay() {
    if (state < 3) {
      return true;
    }
    return false;
  }

  /**
   * Books a miss: the carrier lets go of the ball, one life is used, and the ball is sent off
   * according to the pass type.
   */
  public void loseBall(Creature carrier, int type) {
    System.out.println("BAD");
    carrier.onEnter();
    blockMask = -1;
    showHint = false;
    carrier.release(ball);
    bounceIndex--;

    int cameraX = GameCanvas.toInt(cameraOffset.x);
    switch (type) {

    case 514:
      // A failed pass to lane zero chases a point at camera x plus 352 in direction 0, or minus
      // 176 in direction 4, at the carrier's depth. The second argument is 48 or 50, the same
      // heights paintRing uses for sizes 0 and 1.
      ball.chase(new Particle(carrier.dir == 0 ? 352 + cameraX : -176 + cameraX, 0, GameCanvas.toInt(carrier.pos.z)),
          carrier.size == 0 ? 48 : 50);
      break;
    case 2056:
      // Side misses move the ball toward world x 0 at the depth halfway between the two lanes.
      ball.pos.moveToward(new Particle(0, 0, zLaneZero + ((zLaneOne - zLaneZero) >> 1)), 500);
      break;
    case 8208:
      ball.pos.moveToward(new Particle(0, 0, zLaneZero + ((zLaneOne - zLaneZero) >> 1)), 500);
      break;
    case 32772:
      // A failed pass to lane one heads for camera x plus 88 at depth 64.
      ball.pos.moveToward(new Particle(88 + cameraX, 0, 64), 500);
      break;
    }
    // Every player moves four times faster, so the field clears and the end check in updateFrame
    // starts the next attempt.
    for (int i = 0; i < teammates.size(); i++) {
      Creature mate = (Creature) teammates.elementAt(i);
      mate.pos.velX = mate.pos.velX << 2;
    }
    for (int i = 0; i < defenders.size(); i++) {
      Creature defender = (Creature) defenders.elementAt(i);
      defender.pos.velX = defender.pos.velX << 2;
    }
  }

  public void stopPlayer(Creature player) {
    player.kickOff(player.dir);
    player.pos.velX = 0;
  }

  /**
   * Runs at most one spawn each time simClock passes nextSpawnTime; the carrier passed in sets the
   * lanes and directions.
   */
  public void spawnPlayers(Creature liveCreature) {
    if (nextSpawnTime < GameCanvas.simClock) {
      // teammates
      nextSpawnTime = GameCanvas.simClock + spawnIntervals[careerTier]
          + Math.abs(game.random.nextInt() % spawnJitter) - (spawnJitter >> 1);

      int spawnType = firstSpawnType;
      int loopCount = 0;
      int creatureMask = collisionMask();
      if (spawnLevel > 0 || spawnCount > 1) {
        // Bit n of collisionMask matches spawn type n, so a type whose kind of player is already
        // on the field is rolled again, up to 9 rolls in all. A retry scan restarts at the
        // rejected type, so earlier rows cannot be picked again.
        while (true) {
          // pick base type; a retry goes on from the last picked type
          int weightSum = 0;
          int roll = Math.abs(game.random.nextInt() % 100);
          for (; spawnType < 9; spawnType++) {
            weightSum += spawnWeights[spawnType - 3][spawnLevel];
            if (roll < weightSum) {
              break;

            }
          }
          // only retry if you hit a collision mask
          if ((creatureMask & (1 << spawnType)) == 0 || ++loopCount >= 9) {
            if ((creatureMask & (1 << spawnType)) != 0) {
              // if you STILL hit a collision mask, exit early
              return;
            }
            break;
          }

        }
      } else {
        // The first two spawns are fixed: a single teammate in the opposite lane, then a defender,
        // before weighted picks begin.
        spawnType = spawnCount == 0 ? 4 : 6;
      }

      spawnCount++;

      int carrierDir = liveCreature.dir;
      int carrierSize = liveCreature.size;

      // Spawns are placed relative to the carrier: dir is the opposite direction and otherSize the
      // other lane. dxPair puts a pair's defender 10 ahead of its teammate, and dzPair shifts its
      // z by +15 in lane one or -10 in lane zero.
      int dir = carrierDir == 0 ? 4 : 0;
      int otherSize = carrierSize == 1 ? 0 : 1;
      int dxPair = 10;
      int dzPair = otherSize == 1 ? 15 : -10;

      Creature mate = null, defender = null;

      System.out.println(new StringBuffer("spawnType : ").append(spawnType).toString());

      switch (spawnType) {

      case 3:
        // Bits 3, 4, 7 and 8 of the mask mark teammates of the other size by same/opposite direction
        // and carrying state, so each spawn type refuses to add a teammate where one of the same kind
        // already exists.
        if ((creatureMask & (1 << 7)) != 0) {return;}
        // Type 3 adds an other-lane teammate entering at the screen edge the carrier's direction
        // starts from and moving the same way; type 4 mirrors it from the far edge.
        mate = new Creature(game, new Particle(laneX(carrierDir), 0, laneZ(otherSize)), true, otherSize, 1,
            carrierDir, spawnType);
        break;

      case 4:
        if ((creatureMask & (1 << 8)) != 0) {return;}
        mate = new Creature(game, new Particle(laneX(dir), 0, laneZ(otherSize)), true, otherSize, 1,
            dir, spawnType);
        break;
      // Type 5 is a same-lane teammate coming toward the carrier, the kind side passes need; type
      // 6 is a same-lane defender coming toward it.
      case 5:
        mate = new Creature(game, new Particle(laneX(dir), 0, laneZ(carrierSize)), true, carrierSize,
            1, dir, spawnType);
        break;
      case 6:
        defender = new Creature(game, new Particle(laneX(dir), 0, laneZ(carrierSize)), false,
            carrierSize, 1, dir, spawnType);
        break;
      case 7:
        // For pair types the defender is built first; the later mask check can still return, in
        // which case neither player of the pair is added.
        if ((creatureMask & (1 << 3)) != 0 || (creatureMask & (1 << 8)) != 0) {return;}

        // Type 7 builds a carrying defender and teammate pair in the other lane travelling with
        // the carrier; type 8 builds the same pair travelling against it.
        defender = new Creature(game, new Particle(laneX(carrierDir) + (carrierDir == 0 ? dxPair : -dxPair), 0,
            laneZ(otherSize) + dzPair), false, otherSize, 1, carrierDir, spawnType);
        defender.carrying = true;
        if ((creatureMask & (1 << 7)) != 0) {return;}
        mate = new Creature(game, new Particle(laneX(carrierDir), 0, laneZ(otherSize)), true, otherSize, 1,
            carrierDir, spawnType);
        mate.carrying = true;
        break;

      case 8:
        if ((creatureMask & (1 << 4)) != 0 || (creatureMask & (1 << 7)) != 0) {return;}
        defender = new Creature(game, new Particle(laneX(dir) + (dir == 0 ? dxPair : -dxPair), 0,
            laneZ(otherSize) + dzPair), false, otherSize, 1, dir, spawnType);
        defender.carrying = true;
        if ((creatureMask & (1 << 8)) != 0) {return;}
        mate = new Creature(game, new Particle(laneX(dir), 0, laneZ(otherSize)), true, otherSize, 1,
            dir, spawnType);
        mate.carrying = true;
        break;
      }

      if (mate != null) {
        // A teammate of a different size than the carrier moves at scrollSpeed; one of the same size
        // moves at carrierSpeed, negated when heading left (dir 4).
        mate.pos.velX = mate.size != carrierSize ? scrollSpeed : carrierSpeed;
        mate.pos.velX = mate.dir == 4 ? -mate.pos.velX : mate.pos.velX;
        teammates.addElement(mate);
      }
      if (defender != null) {
        // Defenders carry a small fixed-point offset over whole speeds so they drift slightly
        // relative to the teammates.
        defender.pos.velX = defender.size != carrierSize ? defenderScrollSpeed : defenderCarrierSpeed;
        defender.pos.velX = defender.dir == 4 ? -defender.pos.velX : defender.pos.velX;
        defenders.addElement(defender);
      }
    }
  }

  /**
   * Entry x for a player moving in dir: the camera's left edge for direction 0, and 176 to the
   * right of it otherwise.
   */
  public int laneX(int dir) {
    return dir == 0 ? GameCanvas.toInt(cameraOffset.x)
        : 176 + GameCanvas.toInt(cameraOffset.x);
  }

  public int laneZ(int size) {
    return size == 1 ? zLaneOne : zLaneZero;
  }

  /**
   * Returns null once the career target is reached, which stops control, scrolling and spawning;
   * otherwise returns the first attacking teammate.
   */
  public Creature findCarrier() {
    if (isCareer && (passedCount >= levelTargets[careerTier])) {return null;}
    for (int i = 0; i < teammates.size(); i++) {
      Creature mate = (Creature) teammates.elementAt(i);
      if (mate.attacking) {return mate;}
    }
    return null;
  }

  /**
   * A teammate qualifies when it is not carrying and its screen x is within laneBounds for its
   * direction. A same-size teammate coming the other way also needs no same-size defender strictly
   * between it and the carrier.
   */
  public boolean canSwitchInto(Creature mate, Creature liveCreature) {
    int mateScreenX = GameCanvas.toInt(mate.pos.x - cameraOffset.x);

    if (mate.carrying) {return false;}

    boolean inLane = (mate.dir == 0
        && mateScreenX >= laneBounds[0][0]
        && mateScreenX <= laneBounds[0][1])

        || (mate.dir == 4
            && mateScreenX >= laneBounds[1][0]
            && mateScreenX <= laneBounds[1][1]);

    if (inLane && liveCreature != null) {
      if (mate.size == liveCreature.size && mate.dir != liveCreature.dir) {
        // A same-size defender strictly between the two teammates blocks the switch.
        int minX = Math.min(mate.pos.x, liveCreature.pos.x);
        int maxX = Math.max(mate.pos.x, liveCreature.pos.x);

        for (int i = 0; i < defenders.size(); i++) {
          Creature defender = (Creature) defenders.elementAt(i);
          int defenderX = defender.pos.x;
          if (defender.size == liveCreature.size && (minX < defenderX && defenderX < maxX)) {
            return false; // blocked
          }
        }
      }
      return inLane;
    }

    return inLane;
  }

  /**
   * Builds a bit set of what stands on the field besides the carrier, numbering each bit like the
   * spawn type that would add that kind. Bits 3 and 4 are free other-lane teammates going with or
   * against the carrier, 7 and 8 are carried ones, 5 is a same-lane teammate and 6 a same-lane
   * defender.
   */
  public int collisionMask() {
    Creature active = findCarrier();
    int mask = 0;
    // With no carrier every bit is set, which makes spawnPlayers reject every type; spawnPlayers
    // itself is only called while a carrier exists.
    if (active == null) {return -1;}
    for (int i = 0; i < teammates.size(); i++) {
      Creature mate = (Creature) teammates.elementAt(i);
      if (mate.equals(active)) {
        continue;
      } else if (mate.size == active.size) {mask |= 1 << 5;}
      else
        if (mate.dir == active.dir) {mask |= (mate.carrying ? 1 << 7 : 1 << 3);}
        else {mask |= (mate.carrying ? 1 << 8 : 1 << 4);}
    }
    for (int i = 0; i < defenders.size(); i++) {
      Creature defender = (Creature) defenders.elementAt(i);

      if (defender.size == active.size) {mask |= 1 << 6;}
    }
    return mask;
  }

  /**
   * Draws a tutorial page. Except on page 280, it rings the first non-attacking teammate and the
   * first defender whose type is -1, in the blinking colour, then prints the page's string in a
   * panel near the bottom.
   */
  public void paintHud(Graphics g, int page) {
    g.setColor(Input.blinkColors[colorIndex]);
    if (page != 280) {
      for (int i = 0; i < teammates.size(); i++) {
        Creature c = (Creature) teammates.elementAt(i);
        if (c.type != -1 || c.attacking) {continue;}
        paintRing(g, c);
        break;
      }
      for (int i = 0; i < defenders.size(); i++) {
        Creature c = (Creature) defenders.elementAt(i);
        if (c.type != -1) {continue;}
        paintRing(g, c);
        break;
      }
    }
    char[] hudChars = game.boldFont.wrapText(GameCanvas.strings[page], 172);
    int textHeight = game.boldFont.getTextHeight(hudChars);

    // The panel ends 17 above y 220 with 4 of padding. Text 20 high gives a panel from y 179 that
    // is 24 tall, with the text centred on y 191.
    game.drawGradientPanel(g, 0, 220 - (textHeight + 4 + 17), 176, textHeight + 4);
    game.boldFont.drawChars(g, hudChars, 88, 220 - ((textHeight >> 1) + 2 + 17), 3);
  }

  public void paintRing(Graphics g, Creature player) {

    // Size 0 gives 23 by 48, so the ring is 34 by 72; a state-17 player swaps to 48 by 23, giving
    // a ring of 72 by 34.
    int width = player.size == 0 ? 23 : 30;
    int height = player.size == 0 ? 48 : 50;
    if (player.state == 17) {
      int temp = width;
      width = height;
      height = temp;

    }
    int w = (width * 3) >> 1;
    int h = (height * 3) >> 1;

    // The outline is centred half a player height above the player's ground point and drawn one and a
    // half times the player's size; a state 17 player is drawn with width and height swapped.
    int y = JugglingScene.invertY(player.pos.z) - (height >> 1);
    g.drawArc(GameCanvas.toInt(player.pos.x) - (w >> 1),
        y - (h >> 1), w, h, 0, 360);

  }

  /**
   * Each handled page starts from a fresh resetTrack field and adds the players it explains;
   * afterwards teammate 0 is moved onto the ball with followHolder.
   */
  public void setupTutorialPage(int page) {
    switch (page) {
    // Page 280 adds a lane-zero teammate and a lane-one defender, both heading in direction 4;
    // paintHud rings nothing on this page.
    case 280:
      resetTrack();
      resetDefenders();
      teammates.addElement(new Creature(game, new Particle(88, 0, zLaneZero),
          true, 0, 16, 4, -1));
      Creature defender = new Creature(game, new Particle(rightLaneX, 0, zLaneOne), false, 1, 1,
          4, 0);
      defenders.addElement(defender);
      break;

    case 282:
      resetTrack();
      resetDefenders();
      // Page 282 adds one lane-one teammate of type -1, which paintHud rings.
      teammates.addElement(new Creature(game, new Particle(rightLaneX, 0, zLaneOne), true, 1,
          16, 4, -1));
      break;

    case 283:
      resetTrack();
      resetDefenders();
      warning = true;

      // Page 283 shows a tackle. A state-17 defender is placed one pair width ahead of the
      // starting teammate, which is set to state 8 with the ball hidden. Both sprites are held on
      // frames capped at 3 and 5 within their frame counts.
      defenders.addElement(
          new Creature(game, new Particle(leftLaneX + GameCanvas.toInt(GameConstants.SIZE_PAIR[1]), 0,
              zLaneOne), false, 1, 17, 4, -1));
      // Page 283 relies on resetTrack having just put the starting teammate at index 0.
      Creature left = (Creature) teammates.elementAt(0);
      left.setState(8);
      left.sprite.frameIndex = Math.min(left.sprite.lastFrame - 1, 3);
      ball.visible = false;
      Creature tackler = (Creature) defenders.elementAt(0);
      tackler.sprite.frameIndex = Math.min(tackler.sprite.lastFrame - 1, 5);
      break;
    }
    ((Creature) teammates.elementAt(0)).followHolder(ball);

  }
}
