/*
 * Runs a football match scene in two modes picked by type: type 0 plays a top-down simulation of
 * ten small figures (Mini) walking preloaded paths, cutting to side-view shot and celebration
 * scenes built from Creature sprites, while type 1 plays an ending sequence of walk-on sprites,
 * camera flashes, a sliding text panel and looping credit balloons. Loading happens in runLoadStep
 * steps, where path data is read into the minis and setInitialPaths builds the whole match in
 * advance as a list of path sets, each paired with a four-int details record (mode, result, team,
 * moment). Each frame updateFrame adds elapsed time to clockMillis and hands control to
 * updateState (type 0) or tickMatch (type 1), which step the matchPhase or endPhase state
 * machines; paintBackdrop draws the view that matches those phases. Score, shot counts and HUD
 * captions are derived from the current set's details and goalsScored as the sets are played in
 * order.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SimulationScreen extends JugglingScene
  implements GameConstants
{

  /**
   * updateState walks matchPhase through 0 to 6 in order; 3 is the phase in which the minis and
   * shot scenes run, 4 shows the referee, 5 flashes out and 6 shows the sliding stats panels.
   */
  public final int phaseInit = 0;
  public final int phaseSetup = 1;
  public final int phasePlay = 2;
  public final int phaseKick = 3;
  public final int phaseHold = 4;
  public final int phaseScore = 5;
  public final int phaseEnd = 6;

  public final int ballSideHome = 0;
  public final int ballSideAway = 1;
  public final int ballSideNone = 2;

  public final int passLow = 0;
  public final int passMid = 1;
  public final int passHigh = 2;

  public final int foulNone = 0;
  public final int foulSlide = 1;
  public final int foulTrip = 2;
  public final int foulHandball = 3;
  public final int foulCharge = 4;
  public final int foulDive = 5;

  public final int noPossession = -1;

  public final int shotWide = 0;
  public final int shotLow = 1;
  public final int shotHigh = 2;
  public final int shotCurl = 3;

  public final int zoneMax3 = 3;
  public final int zoneMax4 = 4;
  public final int zoneMax5 = 5;
  public final int zoneLast5 = 5;

  public final int spotCenter = 0;
  public final int spotLeft = 1;
  public final int spotRight = 2;
  public final int spotBack = 3;

  public final int runLeft = 0;
  public final int runRight = 1;
  public final int runDiag = 2;
  public final int runStop = 3;

  public final int dirNorth = 0;
  public final int dirEast = 1;
  public final int dirSouth = 2;
  public final int dirWest = 3;

  public final int formationOne = 0;
  public final int formationTwo = 1;
  public final int formationThree = 2;
  public final int formationFour = 3;
  public final int formationFive = 4;
  public final int formationSix = 5;

  public final int speedSlow = 0;
  public final int speedMid = 1;
  public final int speedFast = 2;
  public final int speedMax = 3;

  public final int rowZero = 0;
  public final int rowOne = 1;
  public final int rowTwo = 2;
  public final int rowThree = 3;
  public final int rowFour = 4;
  public final int rowFive = 5;

  public final int sideLeft = 0;
  public final int sideRight = 1;

  public final int halfFirst = 0;
  public final int halfSecond = 1;

  public final int keeperLeft = 0;
  public final int keeperCentre = 1;
  public final int keeperRight = 2;
  public final int keeperHigh = 3;
  public final int keeperLow = 4;

  public final int tempoSlow = 0;
  public final int tempoMid = 1;
  public final int tempoFast = 2;
  public final int tempoMax = 3;

  public final int defaultLevel = 1;
  public final int maxMinis = 10;
  public final int sideCount = 2;
  public final int kickoffDelayFrames = 120;
  public final int miniSlots = 10;
  public final int goalWidthHalf = 44;
  // the match runs for 90 minutes
  public final int matchLengthMs = 5400000;
  public final int pathCount = 12;
  public final int periodCount = 3;
  public final int maxPassDistance = 40;
  public final int pathSetSize = 6;
  public final int maxGoalsPerHalf = 2;

  public int matchPhase;
  /**
   * Static, so the ending-sequence step is shared across instances; tickMatch moves it 0 to 1 to 2
   * to 3, and finishMatchHalf jumps it to 4 when the cup was won.
   */
  public static int endPhase;
  /**
   * Step inside a shot or celebration scene; advancePath and endMatchPlay put it back to 0 before
   * the next scene.
   */
  public int goalPhase;
  /**
   * Slide step of the text panel: 0 widens it by moving slideEnd to 175, 1 waits for a key, 2
   * closes it by moving slideStart to 175.
   */
  public int slidePhase;
  /**
   * Clock time in ms after which the next timed step fires; compared against clockMillis-based
   * times.
   */
  public long nextEventTime;

  public int type;

  /**
   * matchLengthMs split evenly over the generated sets, used by advancePath to push the match
   * clock forward after each set.
   */
  public int timePerPathSet;
  /**
   * Position inside currentPathSet of the path held in nextPath.
   */
  public int pathIndex;
  public int pathSetIndex;
  /**
   * Path code being played; indexes GameConstants.LAYOUT rows and each mini's pathNodes array.
   */
  public int currentPath;
  /**
   * -1 means the current set has no more paths, so updateSimPath switches to the set's side-view
   * scene when the minis finish.
   */
  public int nextPath;
  public boolean ballKicked;
  /**
   * Index 0 is drawn beside the home name and index 1 beside the away name on the scoreboard.
   */
  public int[] goalsScored;
  public int[] shotCounts;
  /**
   * Each element is a Vector of Integer path codes; pathSetDetailList holds one Integer[4] per set
   * in the same order.
   */
  public Vector pathSets = new Vector();
  public Vector currentPathSet = new Vector();
  /**
   * Ball dot in panel coordinates for the top-down view; drawMini overwrites it each frame for
   * whichever mini holds the ball.
   */
  public MovingPoint ballPoint;
  public Mini simMinis[] = new Mini[maxMinis];
  /**
   * -1 while the minis run; 0 to 2 are shot scenes, 3 idle, 4 celebration, 5 set by checkMatchEnd.
   * Values 0 to 3 come from pathSetDetails[0].
   */
  public int simMode;
  /**
   * Unboxed copy of the current set's details: simMode, result (0 goal, 1 miss), attacking team,
   * moment flag.
   */
  public int pathSetDetails[];

  public Vector pathSetDetailList = new Vector();
  public String endingText;
  /**
   * String index cycled from 167 up to 173 and back while endPhase is 4.
   */
  public int creditLine = 167;

  /**
   * Flash state 0 to 5: dot, line, growing band, full white, done; flashDir is +1 while opening
   * and -1 while closing.
   */
  public int flashState;
  public int flashDir;
  /**
   * Height in pixels of the white band during flash state 3, capped at panelHeight.
   */
  public int flashLevel;
  /**
   * Set in runLoadStep to (176 - 162) >> 1 = 7; offsetY copies it so the pitch panel sits 7 px in
   * from the top and sides.
   */
  public int offsetX;
  public int offsetY;
  public int panelWidth = 162;
  public int panelHeight = 140;
  /**
   * Screen height left over after the stadium and advert sprites; the crowd strip and stats panel
   * scroll by this amount.
   */
  public int scoreboardHeight;
  public long flashTime;
  public boolean paused;
  public boolean cupWon;
  /**
   * Set after the stats panel has closed once without homeTeam.dirty, so phase 6 reopens the panel
   * with the training-lost banner.
   */
  public boolean trainingLostShown;
  public Image refereeImage;
  public Image overlayImage;
  public TileSprite antsSprite;
  public Sprite cameraFlashEffect;
  public Runner ball;
  /**
   * Centre of the shot scenes: x 88 at MID_LINE depth, used for the kicker's run target and the
   * goal image.
   */
  public Particle kickoffSpot;

  public PlayerStats homeTeam;
  public PlayerStats awayTeam;

  public Vector sprites = new Vector();
  public Vector effects = new Vector();
  public MovingPoint panelPos;
  public MovingPoint cameraPos;
  public MovingPoint cameraLead;
  public Particle cameraTarget;

  public SimulationScreen(GameCanvas canvas, PlayerStats home, PlayerStats away, int mode)
  {
    // Team setup runs here; images, minis and paths are only created later through runLoadStep.
    super(canvas, false);
    type = mode;
    setupTeams(home, away);
  }

  public void setupTeams(PlayerStats home, PlayerStats away) {
    homeTeam = home;
    awayTeam = away;
    // Both calls on the canvas run before the arrays and paths exist; setInitialPaths later reads
    // homeTeam.level and awayTeam.level as goal targets.
    game.decideFirstTurn(homeTeam, awayTeam);
    game.simulateMatch(homeTeam, awayTeam);

    goalsScored = new int[sideCount];
    shotCounts = new int[sideCount];

    // Starts in the top-down view; updateSimPath changes it when a set finishes.
    simMode = -1;

    setActions((byte) 1, (byte) 7);
  }

  public void pauseGame() {
    System.out.println("SIMULATION PAUSE");
    // Nothing happens unless canPause allows it for the current type and phase.
    if (canPause()) {
      game.needsSceneUpdate = true;
      paused = true;
      // Restored by resumeGame, which then sets previousState back to -1.
      game.previousState = game.state;
      if (game.prefs.soundOn) {
        game.stop();
      }
      // The HUD text and state are saved and the HUD hidden, so resumeGame can show it again
      // unchanged.
      if (game.hud.visible) {
        savedInput = true;
        savedText = game.hud.textChars;
        savedTextState = game.hud.state;
        game.hud.hide();
      }
      setActions((byte) 1, (byte) 7);
    }
  }

  public void resumeGame() {
    game.needsSceneUpdate = false;
    paused = false;
    // With lastTickMillis at -1 the next updateFrame only records the time, so the paused interval
    // never reaches clockMillis or playMillis.
    lastTickMillis = -1L;
    game.state = game.previousState;
    game.previousState = -1;
    // In the type 1 ending the looping sound 8 that checkMatchEnd started is played again.
    if (type == 1) {
      System.out.println("to activate sound");
      game.playSoundEffect(8, true);
      game.pausedSound = -1;
    }
    if (savedInput) {
      game.hud.show();
      game.hud.textChars = savedText;
      game.hud.state = savedTextState;
      savedInput = false;
    }
    setActions((byte) 2, (byte) 1);
  }

  public void paintBackdrop(Graphics g) {
    // Hook backdrop rendering based on mode.
    if (type == 0) {
      paintSimulation(g);
    } else if (type == 1) {
      paintReplay(g);
    }
    // The pause box is the text width plus 8 by the line height plus 8, centred on the 176x220
    // screen; anchor 3 (HCENTER|VCENTER) centres the text on 88,110.
    if (paused) {
      String pauseText = GameCanvas.strings[42];
      int textWidth = game.mainFont.measureWidth(pauseText) + 8;
      int textHeight = game.mainFont.lineHeight + 8;
      game.drawGradientPanel(g, (176 - textWidth) >> 1, (220 - textHeight) >> 1, textWidth, textHeight);
      game.mainFont.drawText(g, pauseText, 88, 110, 3);
    }
  }

  public void paintBallView(Graphics g) {
    paintGoal(g);
    // The goal image is placed at the kickoff spot's x minus the camera's x so it scrolls with the
    // world.
    paintGoalImage(g, GameCanvas.toInt(kickoffSpot.x) - GameCanvas.toInt(cameraOffset.x));
  }

  public void drawPixelDot(Graphics g, int x, int y)
  {
    g.setColor(0xffffff);
    g.fillRect(x, y, 2, 2);
  }

  public void paintSimulation(Graphics g) {
    // Phase 3 with simMode -1 is the top-down view: the minis are drawn on the panel and the ball
    // dot only while it is travelling between minis, since drawMini draws it for a carrier.
    if ((matchPhase == 3) && (simMode == -1)) {
      paintSky(g);
      for (int i = 0; i < maxMinis; i++) {
        simMinis[i].drawMini(g);
      }
      if (ballPoint.moving) {
        drawPixelDot(g, GameCanvas.toInt(ballPoint.x) + offsetX, GameCanvas.toInt(ballPoint.y) + offsetY);
      }
    } else {
      paintWorld(g);

      if (matchPhase == 3) {
        if (((simMode == 1) || (simMode == 0) || (simMode == 2))) {
          paintBallView(g);
        }
      }

      // Phase 4 shows the referee image in place of the sprites, anchored with 40 (BOTTOM|RIGHT)
      // at the bottom of the pitch panel.
      if (matchPhase == 4) {
        g.drawImage(refereeImage, 88, offsetY + panelHeight, 40);
      } else {
        drawSprites(g);
      }
    }
    // Before phase 6 the scoreboard, flash and frame are drawn; in phase 6 the stats panel, or the
    // training-lost banner once trainingLostShown is set.
    if (matchPhase < phaseEnd) {
      drawScoreboard(g);
    } else if (matchPhase == phaseEnd) {
      if (trainingLostShown)
        drawTrainingLostBanner(g);
      else {
        drawStatsPanel(g);
      }
    }
  }

  public void paintReplay(Graphics g) {
    paintWorld(g);

    drawSprites(g);
    // Flashes keep their screen x and only shift by the camera's y, so they stay in place while
    // the camera scrolls down.
    for (int i = effects.size() - 1; i >= 0; i--) {
      Sprite flash = (Sprite)effects.elementAt(i);
      flash.paint(g, GameCanvas.toInt(flash.position.x), GameCanvas.toInt(flash.position.y) - GameCanvas.toInt(cameraOffset.y), 3);
    }
    // The stats panel is drawn while sprites walk on in endPhase 0, while tickMatch slides it
    // shut.
    if (endPhase == 0) {
      drawStatsPanel(g);
    }

    drawCrowdBackdrop(g);

    // The ending text is clipped to slideStart..slideEnd, so it is revealed and hidden as
    // tickMatch moves those edges.
    if (endPhase == 3) {
      int y = 2;
      char[] text = game.mainFont.wrapText(endingText, 166);
      int h = game.mainFont.getTextHeight(text) + 8;
      g.setClip(slideStart, 0, slideEnd - slideStart, 220);

      game.drawGradientPanel(g, slideStart, y, slideEnd - slideStart, h);
      game.mainFont.drawChars(g, text, 88, y + (h >> 1), 3);
      g.setClip(0, 0, 176, 220);
    } else if (endPhase == 4) {
      System.out.println("Draw endgame credits here");
      game.drawBalloonText(g, GameCanvas.strings[creditLine]);
    }
  }

  public void drawCrowdBackdrop(Graphics g) {
    // With cameraOffset.y at -scoreboardHeight (the endPhase 1 target) this works out to y =
    // scoreboardHeight - scoreboardHeight = 0, putting the strip at the top of the screen.
    GameCanvas.fillGradient(g, 0, -GameCanvas.toInt(cameraOffset.y) - scoreboardHeight, 176, scoreboardHeight, 0x3344C9, 0x2233AA);
  }

  public void updateFrame(int input, int held, long systemTimeMillis) {
    if (paused) {
      // While paused only the resume keys are read; time, sprites and phases do not advance.
      if (input == 131072 || input == 4096 || input == 32) {
        game.resumeScene();
      }
      return;
    }
    if (input == 131072) {
      game.pauseScene();
    }
    // The first frame after start or resume only records the time, so no large delta is applied.
    if (lastTickMillis > 0L) {
      long deltaTime = systemTimeMillis - lastTickMillis;
      clockMillis += deltaTime;
      // playMillis, shown as the match clock, only advances during phase 3 of type 0.
      if ((type == 0) && (matchPhase == 3)) {
        playMillis += deltaTime;
      }
      lastTickMillis = systemTimeMillis;
      // Physics and side-view sprites are skipped while the top-down minis run (type 0 with
      // simMode -1).
      if ((type != 0) || (simMode != -1)) {
        ball.tick(clockMillis);
        clampActor(ball);
        updateSprites(clockMillis);
        onExit();
      }
      if (type == 0) {
        updateState(input, clockMillis);
      } else {
        tickMatch(input, clockMillis);
      }
    } else {
      lastTickMillis = systemTimeMillis;
    }
  }

  /**
   * Updates every sprite, attaches the ball to its holder, then runs per-state behaviour; the list
   * is re-sorted by depth afterwards because positions have changed.
   */
  public void updateSprites(long systemTimeMillis) {
    int spriteCount = sprites.size();
    for (int i = 0; i < spriteCount; i++) {
      Creature creature = (Creature)sprites.elementAt(i);
      creature.update(systemTimeMillis);
      creature.followHolder(ball);
      switch (creature.state) {
        case 0:
          creature.pos.setVel(0, 0, 0);
          // Idle keepers (type 2) in the match re-aim at the ball each frame.
          if ((type == 0) && (creature.type == 2)) {
            steerSprite(creature);
          }
          break;
        case 1:
          if (creature.carrying) {
            ball.visible = true;
          }
          break;
        case 17:
          // State 17 slides to a stop under floor friction; on its last frame a queued state 1
          // starts a run at 120 in the direction given by queuedDir.
          creature.pos.applyDrag(Particle.FLOOR_FRICTION);
          if ((creature.sprite.frameIndex == creature.sprite.lastFrame) && (creature.queuedState == 1)) {
            creature.pos.setVel(creature.queuedDir == 0 ? 120 : -120, 0, 0);
          }
          break;
        case 6:
          if (creature.type == 2) {
            steerSprite(creature);
          }
          if (!creature.pos.isMoving()) {
            // A stopped sprite starts walking toward its target at 30; once aligned it snaps to
            // the target and takes pose 0, 6.
            creature.pos.moveToward(creature.target, 30);
            break;
          }
          if (creature.isAlignedWithTarget()) {
            creature.pos = creature.target.copy();
            creature.setPose(0, 6);
          }
          break;
        case 2:
          // ballKicked makes the kick happen once even though frame 1 lasts several updates;
          // tickShotMode clears it when the shot is resolved.
          if ((creature.sprite.frameIndex == 1) && (!ballKicked)) {
            ballKicked = true;
            // The shot aims a quarter of the goal image's width either side of the kickoff x; with
            // a 96 px goal image quarterX is 24, giving x 112 or 64.
            int stadiumCenterX = GameCanvas.toInt(kickoffSpot.x);
            int quarterX = goalImage.getWidth() >> 2;
            int side = Math.abs(game.random.nextInt() % 2);
            // In simMode 2 the side follows the kicker's facing instead of a coin flip.
            if (simMode == 2)
              side = creature.dir == 1 ? 0 : 1;
            int targetX;
            if (side == 0)
              targetX = stadiumCenterX + quarterX;
            else {
              targetX = stadiumCenterX - quarterX;
            }
            int velocityX = 240;
            // Mode 2 shots get a lower vertical speed (64 against 80).
            int velocityY = simMode == 2 ? 64 : 80;
            ball.pos.nudge(targetX, 0, MID_LINE, velocityX);
            ball.pos.setVelY(velocityY);
            System.out.println("kicking ball!!!!!!!!!!!!!! dx: " + GameCanvas.toInt(ball.pos.velX) + " dy: " + GameCanvas.toInt(ball.pos.velY) + " dz: " + GameCanvas.toInt(ball.pos.velZ));
            game.play(3);
          }
          break;
        case 4:
          // State 4 slows under friction and stops on its last frame; type 1 sprites then turn to
          // face by dir (pose 1 or 3).
          creature.pos.applyDrag(Particle.FLOOR_FRICTION);
          if (creature.sprite.frameIndex == creature.sprite.lastFrame) {
            if (creature.type == 1) {
              creature.setPose(0, creature.dir == 0 ? 1 : 3);
            }
            creature.pos.stop();
          }
          break;
      }

    }

    sortSpritesByZ();
  }

  /**
   * Moves any sprite with a larger z than the one before it one place forward and restarts the
   * scan from the front, so the loop ends only when z never increases along the list, the
   * far-to-near order insertSprite keeps and drawSprites relies on.
   */
  public void sortSpritesByZ() {
    int count = sprites.size();
    if (count > 0) {
      Creature prev = (Creature)sprites.firstElement();
      for (int i = 1; i < count; ) {
        Creature curr = (Creature)sprites.elementAt(i);
        if (curr.pos.z > prev.pos.z) {
          sprites.removeElementAt(i);
          sprites.insertElementAt(curr, i - 1);
          i = 1;
          prev = (Creature)sprites.firstElement();
        } else {
          prev = curr;
          i++;
        }
      }
    }
  }

  public void updateState(int action, long systemTimeMillis)
  {
    // Flash, banners and camera update every frame regardless of phase.
    updateFlash(systemTimeMillis);
    updateBanners(systemTimeMillis);
    updateCamera();

    switch (matchPhase) {
      // Phases 0 and 1 each last one frame: the HUD is hidden, then the flash opens and the HUD
      // returns.
      case 0:
        game.hud.hidden = true;
        matchPhase = 1;
        break;
      case 1:
        matchPhase = 2;
        startFlashIn(systemTimeMillis);
        game.hud.show();
        setActions((byte) 2, (byte) 1);
        break;
      case 2:
        // The opening flash can be skipped with the key; either way flashState ends at 5 so the
        // scoreboard shows.
        if ((action == 131072) || (flashState == 5)) {
          flashState = 5;
          matchPhase = 3;
          game.hud.setCaption(GameCanvas.strings[337 + Math.abs(game.random.nextInt() % 2)]);
        }
        break;
      case 3:
        // Skipping ends play at once and forces the clock to at least 90:00 plus 0 to 59,999 ms,
        // e.g. 5,400,000 + 12,000 shows 90:12.
        if ((action == 262144) || (action == 64)) {
          endMatchPlay();
          playMillis = Math.max(playMillis, matchLengthMs + Math.abs(game.random.nextInt() % 60000));
        } else {
          // update minis
          switch (simMode) {
            case -1:
              updateSimPath(systemTimeMillis);
              break;
            case 0:
              tickShotModeA(systemTimeMillis);
              break;
            case 1:
              tickShotModeB(systemTimeMillis);
              break;
            case 2:
              tickShotMode(systemTimeMillis);
              break;
            case 3:
              tickIdleModeC(systemTimeMillis);
              break;
            case 4:
              tickCelebrationMode(systemTimeMillis);
              break;
          }
        }
        break;
      case 4:
        // Phase 4 holds until a key, then the end text is set and the flash closes.
        if ((action == 262144) || (action == 64)) {
          matchPhase = 5;
          updateEndOfMatchText();
          startFlashOut(clockMillis);
          setActions((byte) 1, (byte) 7);
        }
        break;
      case 5:
        // Phase 5 ends on a key or once the closing flash reaches state 0.
        if (((action & 0x1020) != 0) || (action == 131072) || (flashState == 0)) {
          matchPhase = 6;
        }
        break;
      case 6:
        // The overlay image is dropped every frame of phase 6.
        updateTransition(action, systemTimeMillis);
        overlayImage = null;
    }
  }

  /**
   * Drives the type 1 ending: flash effects, the endPhase sequence, and a skip key that ends it at
   * once.
   */
  public void tickMatch(int input, long systemTimeMillis)
  {
    if (input == 262144) {
      finishMatchHalf();
      return;
    }
    // Runs backwards so removing finished effects does not skip the next element.
    for (int i = effects.size() - 1; i >= 0; i--) {
      Sprite flash = (Sprite)effects.elementAt(i);
      flash.animate(clockMillis);
      if (flash.playMode == 0) {
        effects.removeElementAt(i);
      }
    }

    // On about half the frames a copy of the camera flash starts at a random spot across the width
    // and within the stadium sprite's height.
    if (game.random.nextInt() % 2 == 0) {
      int x = game.random.nextInt() % 176;
      x -= 20;
      x += 10;
      int y = stadiumSprite.getHeight();
      y = 0 + game.random.nextInt() % y;
      Sprite effect = cameraFlashEffect.copy();
      effect.position = new MovingPoint(x, y);
      effects.addElement(effect);
    }

    switch (endPhase) {
      case 0:
        // The stats panel is pushed shut by 30 px a frame while sprites walk on.
        if (slideStart < 175) {
          slideStart += 30;
          slideStart = Math.min(slideStart, 175);
        }
        int spriteCount = sprites.size();
        if (spriteCount < 10) {
          // A walker is added every 300 ms until ten are on screen, then a 1500 ms pause; e.g.
          // with three present and rightSide true, one enters at x -15 moving at +30 toward x 88 +
          // 24 = 112.
          if (nextEventTime < systemTimeMillis) {
            boolean rightSide = (game.random.nextInt() & 1) == 0;

            Creature sprite = new Creature(game, new Particle(rightSide ? -15 : 191, 0, (PLAY_TOP >> 2) + game.random.nextInt() % 10), true, 1, 16, rightSide ? 0 : 4, 0);
            sprite.pos.setVel(rightSide ? 30 : -30, 0, 0);
            int offsetFromCentre = spriteCount * 8;
            int multiplier = rightSide ? 1 : -1;
            sprite.target = new Particle(88 + offsetFromCentre * multiplier, 0, GameCanvas.toInt(sprite.pos.z));
            insertSprite(sprite);
            if (sprites.size() == 10) {
              nextEventTime = (systemTimeMillis + 1500L);
            } else {
              nextEventTime = (systemTimeMillis + 300L);
            }
          }
        }
        else if (nextEventTime < systemTimeMillis) {
          endPhase = 1;
          // After the pause the camera scrolls down by scoreboardHeight so the crowd strip comes
          // into view.
          cameraOffset.setTarget(0, -scoreboardHeight, 100);
        }

        break;
      case 1:
        cameraOffset.stepDuration();
        // Once the camera settles, the panel starts moving from 88,203.
        if (!cameraOffset.moving) {
          endPhase = 2;
          panelPos = new MovingPoint(88, 203);
        }
        break;
      case 2:
        panelPos.stepDuration();
        if (!panelPos.moving) {
          // The ending text appears 2000 ms after the panel settles.
          nextEventTime = (systemTimeMillis + 2000L);
          endPhase = 3;
          resetSlide();
          slidePhase = 0;
        }
        break;
      case 3:
        if (nextEventTime < systemTimeMillis) {
          switch (slidePhase) {
            case 0:
              if (slideEnd < 175) {
                slideEnd += 30;
                if (slideEnd >= 175) {
                  slideEnd = 175;
                  slidePhase = 1;
                }
              }
              break;
            case 1:
              // Unlike updateTransition, the text only closes on a key after it is fully open.
              if (((input & 0x1020) != 0) || (input == 131072)) {
                slidePhase = 2;
              }
              break;
            case 2:
              if (slideStart < 175) {
                slideStart += 30;
                if (slideStart >= 175) {
                  finishMatchHalf();
                }
              }
              break;
          }
        }

        break;
      case 4:
        // A new credit balloon is made each time the last one has gone, cycling creditLine from
        // 167 to 173 and back to 167.
        if (game.isBalloonGone()) {
          game.createBalloon();
          if (creditLine < 173)
            creditLine += 1;
          else {
            creditLine = 167;
          }
        }
        game.updateBalloon(systemTimeMillis, 10);
        break;
    }

  }

  public void finishMatchHalf() {
    resetSlide();

    // A won cup goes on to the credits once; the camera jumps straight to its scrolled position. A
    // second call, with endPhase at 4, finishes the round.
    if ((cupWon) && (endPhase <= 3)) {
      endPhase = 4;
      game.createBalloon();
      cameraOffset.y = -GameCanvas.toFixed(scoreboardHeight);
      panelPos = new MovingPoint(88, 203);
    } else {
      finishRound();
    }
  }

  /**
   * Moves the ball and every mini one step; the path only changes when all ten minis stand at
   * their last node.
   */
  public void updateSimPath(long systemTimeMillis)
  {
    ballPoint.stepDuration();

    boolean allFinished = true;
    for (int i = 0; i < maxMinis; i++) {
      // advanceNode is called for every mini, with no early exit, so each one keeps stepping even
      // after one reports unfinished.
      if (!simMinis[i].advanceNode()) {
        allFinished = false;
      }
    }
    if (allFinished)
    {
      int team = GameConstants.LAYOUT[currentPath][1];

      // At the end of a set its details pick the side-view scene and the attacking team, and
      // pathSetIndex moves on; advancePath later starts the next set or ends the match.
      if (nextPath == -1) {
        Integer storedDetails[] = (Integer[])pathSetDetailList.elementAt(pathSetIndex);
        pathSetDetails = new int[storedDetails.length];
        for (int i = 0; i < pathSetDetails.length; i++) {
          pathSetDetails[i] = storedDetails[i].intValue();
        }

        simMode = pathSetDetails[0];
        System.out.println("simModesimModesimMode" + simMode);
        resetAnimation(simMode, pathSetDetails[2]);

        pathSetIndex += 1;
        // The guard keeps currentPathSet valid; advancePath detects pathSetIndex past the last set
        // and ends play.
        if (pathSetIndex <= pathSets.size() - 1) {
          currentPathSet = ((Vector)pathSets.elementAt(pathSetIndex));
        }
      } else {
        // Minis start the next path from where they stand (startPath(false)), and a caption
        // describes the new path.
        currentPath = nextPath;
        pathIndex += 1;
        if (pathIndex <= currentPathSet.size() - 1) {
          nextPath = ((Integer)currentPathSet.elementAt(pathIndex)).intValue();
        } else
          nextPath = -1;
        for (int i = 0; i < maxMinis; i++) {
          simMinis[i].startPath(false);
        }
        updatePathText();
      }
    }

  }

  public void tickShotModeA(long systemTimeMillis) {
    tickShotMode(systemTimeMillis);
  }

  public void tickShotModeB(long systemTimeMillis) {
    tickShotMode(systemTimeMillis);
  }

  /**
   * Plays a shot scene; the shooter (type 0) and keeper (type 2) are the two sprites
   * resetAnimation creates for modes 0 to 2.
   */
  public void tickShotMode(long systemTimeMillis) {
    Creature sprite = findSpriteByType(0);
    Creature keeper = findSpriteByType(2);

    switch (goalPhase) {
      case 0:
        goalPhase = 1;
        updatePreGoalText();
        break;
      case 1:
        // Phase 1 waits for the run-up to reach its target, then the shooter takes the ball.
        if (sprite.isAlignedWithTarget()) {
          sprite.pos.stop();
          sprite.catchBall(ball, 0, sprite.dir);
          sprite.sprite.frameIndex += 0;
          goalPhase = 2;
        }
        break;
      case 2:
        // The shot is resolved once the ball's front (z plus halfWidth) passes the keeper's depth.
        if (GameCanvas.toInt(ball.pos.z) + ball.halfWidth > GameCanvas.toInt(keeper.pos.z)) {
          ballKicked = false;
          shotCounts[(keeper.useAltFrame ? 1 : 0)] += 1;
          // A stored goal (details[1] 0) scores here only on a coin flip; otherwise, and for every
          // miss, the ball is knocked away and phase 3 plays the rebound, which scores the goal in
          // phase 4 when details[1] is 0.
          if ((pathSetDetails[1] != 0) || (Math.abs(game.random.nextInt() % 2) != 0)) {
            ball.kick(2, Runner.FRICTION);
            nextEventTime = (systemTimeMillis + 300L);
            goalPhase = 3;
          } else {
            // Scores go to index 1 when the keeper is the home side's (alt frame) and to index 0
            // otherwise.
            goalsScored[(keeper.useAltFrame ? 1 : 0)] += 1;
            game.play(keeper.useAltFrame ? 4 : 5);
            showGoalText();
            nextEventTime = (systemTimeMillis + 1600L);
            goalPhase = 5;
          }
        }

        break;
      case 3:
        // The rebound waits 300 ms, then the shooter chases the ball each frame with a fresh
        // target.
        if (nextEventTime < systemTimeMillis) {
          // goalPos returns the keeper and the shooter to their saved spots before the rebound
          // chase.
          if (keeper.goalPos != null) {
            keeper.pos = keeper.goalPos.copy();
            keeper.goalPos = null;
            keeper.setPose(0, 6);
          }
          if (sprite.goalPos != null) {
            sprite.pos = sprite.goalPos.copy();
            sprite.goalPos = null;
          }
          sprite.setState(1);
          sprite.target = ball.pos.copy();
          // The shooter runs at 180 toward where the ball is; the rebound catch happens once
          // collidesWith reports the ball.
          sprite.pos.moveToward(sprite.target, 180);
          if (ball.collidesWith(sprite.pos, sprite.radius)) {
            sprite.pos.stop();
            sprite.catchBall(ball, -1, -1);
            goalPhase = 4;
          }
        }
        break;
      case 4:
        // The rebound is resolved when the ball passes the keeper's depth; a miss is knocked away
        // again, any other details[1] scores. A second shot is counted.
        if (GameCanvas.toInt(ball.pos.z) > GameCanvas.toInt(keeper.pos.z)) {
          if (pathSetDetails[1] == 1)
            ball.kick(2, Runner.FRICTION);
          else {
            goalsScored[(keeper.useAltFrame ? 1 : 0)] += 1;
            game.play(keeper.useAltFrame ? 4 : 5);
            showGoalText();
          }
          ballKicked = false;
          shotCounts[(keeper.useAltFrame ? 1 : 0)] += 1;
          nextEventTime = (systemTimeMillis + 1600L);
          goalPhase = 5;
        }
        break;
      case 5:
        // After 1600 ms the scene ends and advancePath picks what comes next.
        if (nextEventTime < systemTimeMillis)
          advancePath();
      }
  }

  public void tickIdleModeC(long systemTimeMillis)
  {
  }

  /**
   * resetAnimation mode 4 sets nextEventTime 2000 ms ahead; then a banner is placed one screen
   * width right of the runner, and after another 2000 ms goalPhase jumps from 1 to 3 and
   * advancePath runs.
   */
  public void tickCelebrationMode(long systemTimeMillis) {
    switch (goalPhase) {
      case 0:
        if (nextEventTime < systemTimeMillis) {
          String text = GameCanvas.strings[316];
          int x = GameCanvas.toInt(cameraTarget.x) + 176;
          addBannerAt(text, systemTimeMillis, x);
          goalPhase = 1;
          nextEventTime = (systemTimeMillis + 2000L);
        }
        break;
      case 1:
        if (nextEventTime < systemTimeMillis) {
          goalPhase = 3;
        }
        break;
      case 3:
        advancePath();
    }
  }

  /**
   * Opening goes dot (1), line (2) at 200 ms each, then the band grows 40 px a frame: 40, 80, 120,
   * 160 capped to 140, then full white (4) for 600 ms and done (5). Closing starts at 4 and runs
   * the same steps back to 0.
   */
  public void updateFlash(long systemTimeMillis)
  {
    switch (flashState) {
      case 1:
      case 2:
      case 4:
        if (flashTime < systemTimeMillis) {
          flashState += flashDir;
          flashTime = (systemTimeMillis + 200L);
        }
        break;
      case 3:
        flashLevel += 40 * flashDir;
        if (flashDir > 0) {
          if (flashLevel > panelHeight) {
            flashLevel = panelHeight;
            flashState += flashDir;
            flashTime = (systemTimeMillis + 600L);
          }
          break;
        }

        // Closing shrinks 140, 100, 60, 20, then clamps at 0 and steps down to the line.
        if (flashLevel < 0) {
          flashLevel = 0;
          flashState += flashDir;
          flashTime = (systemTimeMillis + 200L);
        }
    }
  }

  public void advancePath()
  {
    goalPhase = 0;

    // In shot modes, the away keeper on a stored goal leads to the celebration mode before the next set.
    if ((simMode == 0) || (simMode == 1) || (simMode == 2)) {
      if (!findSpriteByType(2).useAltFrame) {
        if (pathSetDetails[1] == 0) {
          resetAnimation(4, 0);
          simMode = 4;
          return;
        }
      }
    }

    // Otherwise the clock moves to at least (pathSetIndex + 1) times the set length plus under a
    // minute; with six sets of 900,000 ms, pathSetIndex 1 gives at least 1,800,000 ms (30:00).
    if (pathSetIndex > pathSets.size() - 1) {
      endMatchPlay();
    } else {
      playMillis = Math.max(playMillis, (pathSetIndex + 1) * timePerPathSet + Math.abs(game.random.nextInt()) % 60000);
      System.out.println("we arent done yet! pathSetCounter: " + pathSetIndex);
      updatePostCloseUpText();
      // Mode 5 clears the side-view sprites and startPathSet puts the minis back on the panel.
      resetAnimation(5, 0);
      simMode = -1;
      startPathSet();
    }
  }

  public void endMatchPlay() {
    System.out.println("endMatchPlay()");
    goalPhase = 0;
    resetAnimation(5, 0);
    matchPhase = 4;
    nextEventTime = (clockMillis + 4000L);
    game.play(7);
    game.hud.setCaption(GameCanvas.strings[339]);

    // The final score shown is each team's level, replacing whatever goalsScored counted during
    // play.
    goalsScored[0] = homeTeam.level;
    goalsScored[1] = awayTeam.level;
  }

  /**
   * Lets a keeper dive only while the ball's screen y is between 88 and 146 and the ball is moving
   * deeper (velZ above 0).
   */
  public void steerSprite(Creature keeper)
  {
    int ballScreenY = JugglingScene.invertY(ball.pos.z);
    if ((ballScreenY < 146) && (ballScreenY > 88)) {
      if (ball.pos.velZ > 0) {
        keeper.target = keeper.pos.copy();

        // run a copy of the ball forward until it reaches the sprite's depth
        Runner virtualBall = ball.copy();
        // A copy of the ball is stepped until it reaches the keeper's depth; the loop also stops
        // if the copy stops moving, otherwise it could never end.
        int zDepth = GameCanvas.toInt(keeper.pos.z);
        while (GameCanvas.toInt(virtualBall.pos.z) + virtualBall.halfWidth < zDepth) {
          virtualBall.advance();

          if (!virtualBall.pos.isMoving()) {
            System.out.println("LAME DUCK!!!!!");
            break;
          }
        }
        // The dive goes to pose 4 if the predicted x is left of the keeper, else 0; mode 2 slows
        // the keeper's animation by 60.
        keeper.passTo(GameCanvas.toInt(virtualBall.pos.x) < GameCanvas.toInt(keeper.pos.x) ? 4 : 0);
        if (simMode == 2)
          keeper.sprite.speedOffset = -60;
      }
    }
  }

  /**
   * Roll 0 to 99, +25 if this team's stats[0] is at least the other side's stats[1], +20 if the
   * team is dirty; above 55 wins, e.g. 20 + 25 + 20 = 65 wins, while with no bonus only rolls 56
   * to 99 do (44%).
   */
  public boolean rollChance(int team)
  {
    int chance = Math.abs(game.random.nextInt() % 100);
    if (((team == 0) && (homeTeam.stats[0] >= awayTeam.stats[1])) || ((team == 1) && (awayTeam.stats[0] >= homeTeam.stats[1])))
    {
      chance += 25;
    }

    if (((team == 0) && (homeTeam.dirty)) || ((team == 1) && (awayTeam.dirty)))
    {
      chance += 20;
    }
    if (chance > 55) {
      return true;
    }
    return false;
  }

  public boolean rollGoalChance(int attacker, int goalsSoFar, int chance)
  {
    boolean result = false;
    // A team's goals are capped at its level: once goalsSoFar reaches it the result is always
    // false.
    int cap = attacker == 0 ? homeTeam.level : awayTeam.level;
    if (goalsSoFar < cap) {
      result = rollShotChance(attacker, chance);
    }
    return result;
  }

  public boolean rollShotChance(int attacker, int chance)
  {
    int roll = Math.abs(game.random.nextInt()) % 100;
    int attackLead;
    if (attacker == 0) {
      attackLead = homeTeam.stats[0] - awayTeam.stats[1];
    } else {
      attackLead = awayTeam.stats[0] - homeTeam.stats[1];
    }

    // The chance gains 40 for an attack lead above 2, 20 for a lead of 1-2, and 10 otherwise,
    // then beats a 0-99 roll, e.g. 40 + 20 = 60 gives 60% odds.
    if (attackLead > 0) {
      if (attackLead > 2) {
        chance += 40;
      } else {
        chance += 20;
      }
    } else {
      chance += 10;
    }

    if (chance > roll) {
      return true;
    }
    return false;
  }

  public void setCameraTarget(Particle particle)
  {
    cameraTarget = particle;
  }

  /**
   * The lead eases by a quarter of the gap toward +44 or -44 px in the target's direction of
   * travel and decays by a quarter toward 0 when it stops; e.g. from 0 moving right it gains 11
   * px, then about 8.
   */
  public void updateCamera() {
    if ((cameraTarget != null) && (cameraTarget.isMoving())) {
      if (cameraTarget.velX > 0) {
        if (GameCanvas.toInt(cameraLead.x) < 44)
          cameraLead.x += (GameCanvas.toFixed(44) - cameraLead.x) / 4;
      }
      else if ((cameraTarget.velX < 0) && (GameCanvas.toInt(cameraLead.x) > -44))
        cameraLead.x -= (GameCanvas.toFixed(44) + cameraLead.x) / 4;
    }
    else {
      if (cameraLead.x != 0) {
        cameraLead.x -= cameraLead.x / 4;
      }
    }
    // The camera's centre (x + 88) closes a quarter of its gap to the target each frame; 100 px
    // off gives a 25 px move.
    int cameraCentre = cameraPos.x + GameCanvas.toFixed(88);
    if ((cameraTarget != null) && (cameraCentre != cameraTarget.x)) {
      cameraPos.x += (cameraTarget.x - cameraCentre) / 4;
    }
    cameraOffset.x = (cameraPos.x + cameraLead.x);
  }

  /**
   * Caption after the minis finish a set's last path, picked by details[3], a coin flip, the
   * result in details[1] and the score; namedTeam switches to the opponent for some lines before
   * the team name fills the placeholder.
   */
  public void updatePostCloseUpText()
  {
    int team = pathSetDetails[2];
    int spot = pathSetDetails[3];
    int result = 0;

    result = 325 + Math.abs(game.random.nextInt() % 2);
    int namedTeam = team;

    int chance = Math.abs(game.random.nextInt() % 2);
    if (spot == 1) {
      if (chance == 0) {
        if ((pathSetDetails[1] == 0) && (team == 0))
          result = 322;
        else if (pathSetDetails[1] == 1) {
          if (team == 1)
            result = 323;
          else {
            result = 324;
          }
        }
        else if ((Math.abs(game.random.nextInt() % 2) == 0) && (goalsScored[team] == 0) && (pathSetDetails[1] == 1)) {
          namedTeam = otherTeam(team);
          result = 333;
        }
      }
      else if ((Math.abs(game.random.nextInt() % 2) == 0) && (goalsScored[team] == 0) && (pathSetDetails[1] == 1)) {
        namedTeam = otherTeam(team);
        result = 333;
      }
    }
    else
    {
      if (chance == 0) {
        if ((team == 0) && (pathSetDetails[1] == 0))
          result = 318;
        else if ((team == 1) && (pathSetDetails[1] == 1))
          result = 321;
        else if (pathSetDetails[1] == 0) {
          if (goalsScored[team] == goalsScored[otherTeam(team)] + 1)
            result = 304 + Math.abs(game.random.nextInt() % 3);
          else if (goalsScored[team] > goalsScored[otherTeam(team)] + 1) {
            namedTeam = otherTeam(team);
            result = 307;
          }
        } else if ((goalsScored[1] == 0) && (goalsScored[0] == 0)) {
          result = 327 + Math.abs(game.random.nextInt() % 2);
        } else
          result = 319;
      }
      else
        if (pathSetDetails[1] == 0) {
          if (goalsScored[team] == goalsScored[otherTeam(team)] + 1)
            result = 304 + Math.abs(game.random.nextInt() % 3);
          else if (goalsScored[team] > goalsScored[otherTeam(team)] + 1) {
            namedTeam = otherTeam(team);
            result = 307;
          }
        } else
          if ((goalsScored[1] == 0) && (goalsScored[0] == 0))
            result = 327 + Math.abs(game.random.nextInt() % 2);
          else
            result = 319;
    }

    String teamName = namedTeam == 0 ? GameCanvas.strings[129] : GameCanvas.strings[97 + awayTeam.pending];
    String text = GameCanvas.replacePlaceholder(GameCanvas.strings[result], teamName);
    System.out.println("updatePostCloseUp - " + text);
    game.hud.setCaption(text);
  }

  /**
   * Caption when the minis start the next path in a set. Heads looks at the attacking team's score
   * difference (lead over 1, lead of 1, 0-0, level, behind); tails picks by the path's start spot
   * or a general line.
   */
  public void updatePathText()
  {
    int result = 329 + Math.abs(game.random.nextInt() % 2);
    // team, spot
    int team = GameConstants.LAYOUT[currentPath][1];
    int spot = GameConstants.LAYOUT[currentPath][2];

    int diff = goalsScored[team] - goalsScored[otherTeam(team)];
    int namedTeam = team;
    boolean success = Math.abs(game.random.nextInt() % 2) == 0;

    if (success)
    {
      if (diff > 0) {
        if (diff > 1)
          result = 303; 
        else
          result = 301 + Math.abs(game.random.nextInt() % 2); 
      } else if ((goalsScored[team] == 0) && (goalsScored[((team + 1) % 2)] == 0)) {
        result = 327 + Math.abs(game.random.nextInt() % 2); 
      } else if (diff == 0)
        result = 332; 
      else {
        // Reached only when the team trails, so the leading opponent is named.
        namedTeam = diff > 0 ? team : otherTeam(team);
        result = 331; 
      }
    }
    else {
      if (Math.abs(game.random.nextInt() % 2) == 0) {
        if (spot == 2)
          result = 336; 
        else if (spot == 4)
          result = 334; 
        else
          result = 335; 
      }
      else {
        result = 329 + Math.abs(game.random.nextInt() % 2);
      }
    }

    String teamName = namedTeam == 0 ? GameCanvas.strings[129] : GameCanvas.strings[97 + awayTeam.pending];
    String text = GameCanvas.replacePlaceholder(GameCanvas.strings[result], teamName);
    System.out.println("updatePathText - " + text);
    game.hud.setCaption(text);
  }

  public void updateEndOfMatchText()
  {
    game.hud.hidden = false;

    // A dirty home team in the final round gets one fixed line; otherwise a margin of 2 or more
    // picks the pair at 293, a smaller one 295, and a team that is not dirty 297, e.g. levels 3
    // and 1 give 293 or 294.
    if ((game.isFinalRound()) && (homeTeam.dirty))
    {
      game.hud.setCaption(GameCanvas.strings[300]);
    } else {
      int result;
      if (homeTeam.dirty)
      {
        int diff = homeTeam.level - awayTeam.level;
        if (diff >= 2)
          result = 293;
        else {
          result = 295;
        }
      }
      else
      {
        result = 297;
      }

      String teamName = GameCanvas.strings[161 + Math.abs(game.random.nextInt() % 2)];
      short textIndex = (short)(result + Math.abs(game.random.nextInt() % 2));
      String text = GameCanvas.replacePlaceholder(GameCanvas.strings[textIndex], teamName);
      game.hud.setCaption(text);
    }

    // HUD mode 1 stays set until finishRound puts it back to 0.
    if (homeTeam.dirty)
      game.hud.mode = 1;
  }

  /**
   * Caption before the shot. For home attacks heads picks one of 309 to 311; otherwise, and always
   * for away, a trailing team gets 315, mode 2 gets 308, and the rest one of 312 to 314, where 314
   * names the opponent.
   */
  public void updatePreGoalText()
  {
    int result = 312;
    int team = pathSetDetails[2];
    int namedTeam = team;

    int chance = Math.abs(game.random.nextInt() % 2);
    if (team == 0) {
      if (chance == 0)
        result = 309 + Math.abs(game.random.nextInt() % 3);
      else {
        if (goalsScored[team] < goalsScored[otherTeam(team)])
          result = 315;
        else
          if (simMode == 2)
            result = 308;
          else {
            result = 312 + Math.abs(game.random.nextInt() % 3);
            if (result == 314)
              namedTeam = otherTeam(team);
          }
      }
    }
    else
    {
      if (goalsScored[team] < goalsScored[otherTeam(team)])
        result = 315;
      else
        if (simMode == 2)
          result = 308;
        else {
          result = 312 + Math.abs(game.random.nextInt() % 3);
          if (result == 314)
            namedTeam = otherTeam(team);
        }
    }
    String teamName = namedTeam == 0 ? GameCanvas.strings[129] : GameCanvas.strings[97 + awayTeam.pending];
    String text = GameCanvas.replacePlaceholder(GameCanvas.strings[result], teamName);
    System.out.println("updatePreGoal - " + text);
    game.hud.setCaption(text);
  }

  public void showGoalText()
  {
    int result = Math.abs(game.random.nextInt() % 2);
    game.hud.setCaption(GameCanvas.strings[316 + result]);
  }

  /**
   * Maps 0 to 1 and 1 to 0.
   */
  public int otherTeam(int team) {
    return (team + 1) % 2;
  }

  public void startFlashIn(long systemTimeMillis) {
    flashState = 1;
    flashTime = (systemTimeMillis + 200L);
    flashDir = 1;
  }

  /**
   * Closing starts at full white held 600 ms and runs back down through updateFlash; game audio is
   * stopped.
   */
  public void startFlashOut(long systemTimeMillis) {
    flashState = 4;
    flashTime = (systemTimeMillis + 600L);
    flashDir = -1;
    game.stop();
  }

  /**
   * Inserts before the first sprite whose depth is not greater, keeping depth descending; e.g.
   * depths 80, 50, 20 with a new 50 give 80, 50 (new), 50, 20.
   */
  public void insertSprite(Creature sprite)
  {
    int count = sprites.size();

    // keep the list sorted from far to near
    int index = 0;
    for (int zDepth = GameCanvas.toInt(sprite.pos.z); index < count; ) {
      if (zDepth >= GameCanvas.toInt(((Creature)sprites.elementAt(index)).pos.z)) {
        break;
      }

      index++;
    }

    sprites.insertElementAt(sprite, index);
  }

  /**
   * Searches from the end, so the nearest matching sprite is returned; null if none, which
   * tickShotMode and advancePath do not check.
   */
  public Creature findSpriteByType(int type)
  {
    for (int i = sprites.size() - 1; i >= 0; i--) {
      Creature sprite = (Creature)sprites.elementAt(i);
      if (sprite.type == type) {
        return sprite;
      }
    }

    return null;
  }

  public void updateTransition(int action, long systemTimeMillis)
  {
    // While the panel is still opening or open, a banner from string 94 (dirty) or 95 is added
    // whenever the banner list is empty, and dismissBanner is called right after.
    if (slidePhase < 2) {
      if (bannerList.isEmpty())
      {
        addBanner(GameCanvas.strings[homeTeam.dirty ? 94 : 95], clockMillis);

        dismissBanner();
      }

    }

    switch (slidePhase) {
      case 0:
        if (slideEnd < 175) {
          slideEnd += 30;
          // Any confirm key snaps the opening or closing slide to its end.
          if ((slideEnd >= 175) || ((action & 0x1020) != 0) || (action == 131072)) {
            slideEnd = 175;
            slidePhase = 1;
          }
        }
        break;
      case 1:
        if (((action & 0x1020) != 0) || (action == 131072))
          slidePhase = 2;
        break;
      case 2:
        if (slideStart < 175) {
          slideStart += 30;
          if ((slideStart >= 175) || ((action & 0x1020) != 0) || (action == 131072)) {
            slideStart = 175;
            resetSlide();
            // The second pass through the panel ends the match; the first sets trainingLostShown and
            // shows the training-lost banner.
            if (homeTeam.dirty || trainingLostShown) {
              checkMatchEnd();
            } else {
              trainingLostShown = true;
              slidePhase = 0;
            }
          }
        }
    }
  }

  /**
   * A dirty home team in the final round turns this scene into the type 1 ending; finishRound is
   * then left to finishMatchHalf when the ending finishes, and in every other case runs here.
   */
  public void checkMatchEnd()
  {
    System.out.println("endMatch() match: " + game.prefs.cupRound);
    if ((homeTeam.dirty) && (game.isFinalRound())) {
      endingText = game.buildLevelText();
      type = 1;
      endPhase = 0;
      simMode = 5;
      resetAnimation(5, 0);
      System.out.println("done with this cup! start ending");
      game.playSoundEffect(8, true);
      game.hud.show();
      setActions((byte) 2, (byte) 1);
    }
    game.endMatchSimulation();
    if (type != 1)
      finishRound();
  }

  /**
   * Type 1 resets the screen manager to screen 2 and pushes 3 and 15, plus 16 for the active round
   * if that round is done; otherwise it goes back and shows 14.
   */
  public void finishRound()
  {
    System.out.println("333333333333333333333333333333");
    super.finishRound();    

    if (type == 1) {
      game.screenManager.resetAndShow(2);
      game.screenManager.showScreenIndex(3);
      game.screenManager.showScreenIndex(15);
      int round = game.prefs.findActiveRound();
      if (game.prefs.roundDone[round]) {
        game.screenManager.screens[16].cupIndex = round;
        game.screenManager.showScreenIndex(16);
      }
    } else {
      game.screenManager.goBack();
      game.screenManager.showScreenIndex(14);
    }

    game.hud.mode = 0;
  }

  /**
   * Steps run in order 0, 1, 2; step 1 reads path data into the minis before setInitialPaths,
   * since startPathSet needs each mini's pathNodes.
   */
  public void runLoadStep(int loadStep) {
    switch (loadStep) {
      case 0:
        enter(true, 8);
        game.loadingTick();

        refereeImage = GameCanvas.createImage("referee");
        game.loadingTick();

        // Subtraction binds tighter than the shift: (176 - 162) >> 1 = 7.
        offsetX = 176 - panelWidth >> 1;
        offsetY = offsetX;
        scoreboardHeight = 220 - stadiumSprite.getHeight() - advertSprite.getHeight();


        kickoffSpot = new Particle(88, 0, MID_LINE);

        // The flash effect exists only in the final round with a dirty home team, the same
        // condition under which checkMatchEnd starts the type 1 ending.
        if ((game.isFinalRound()) && (homeTeam.dirty))
        {
          cameraFlashEffect = new PackedSprite("camera_flash");
          cameraFlashEffect.delay = 60;
          cameraFlashEffect.playMode = 1;
          cameraFlashEffect.loopsLeft = 1;
          initCameraFlash();
        }

        // Read once at load; finishMatchHalf uses it to decide whether the credits run.
        cupWon = game.isCupWon();
        game.loadingTick();
        break;
      case 1:
        preloadSprites();
        resetAnimation(5, 0);
        buildMinis();
        setInitialPaths();
        antsSprite = new TileSprite("simulation_ants", 6, 1);
        game.loadingTick();
        break;
      case 2:

        System.out.println("done loading");
        game.finishLoading();
        break;
    }
  }

  public void initCameraFlash() {
  }

  public void buildMinis()
  {
    for (int i = 0; i < maxMinis; i++) {
      simMinis[i] = new Mini();
      simMinis[i].miniIndex = i;
    }
    loadPathData();
  }

  /**
   * Builds sets until there are at least six and each team's stored goals reach its level; team 1
   * attacks first only when home stats[2] is higher.
   */
  public void setInitialPaths() {
    System.out.println("setInitialPaths");

    int goodGoals = 0;
    int badGoals = 0;
    int attackTeam = (this.homeTeam.stats[2] - this.awayTeam.stats[2]) <= 0 ? 0 : 1;

    // 6 has bits 2 and 4, so the first path can start from either spot mask in buildPath.
    int spot = 6;

    while ((pathSets.size() < pathSetSize) || (goodGoals < homeTeam.level) || (badGoals < awayTeam.level))
    {
      System.out.println("tempGoodGoals: " + goodGoals + " tempBadGoals: " + badGoals);
      Vector set = buildPath(attackTeam, spot);
      pathSets.addElement(set);

      int lastPath = ((Integer)set.lastElement()).intValue();
      attackTeam = GameConstants.LAYOUT[lastPath][1];
      spot = GameConstants.LAYOUT[lastPath][2];
      int goalCode = attackTeam;

      int[] details = new int[4];
      details[2] = attackTeam;
      switch (lastPath)
      {
        // Path codes 1 to 3 end in a home shot: the odds start at 40 and rise 10 for each set
        // beyond six, e.g. the eighth set gets 60. The away side restarts from spot 2.
        case 1:
        case 2:
        case 3:
          int chance = 40;
          chance += Math.max(0, (pathSets.size() - pathSetSize) * 10);

          details[0] = 0 + Math.abs(game.random.nextInt() % 3);
          // Detail slot 1 is 0 for a goal and 1 for a miss; tickShotMode and the text builders
          // read it this way.
          details[1] = (rollGoalChance(attackTeam, goodGoals, chance) ? 0 : 1);
          details[3] = 0;
          // The moment flag is set only for missed mode 1 shots, one time in three.
          if ((details[0] == 1) && (details[1] == 1) && (Math.abs(game.random.nextInt()) % 3 == 0)) {
            details[3] = 1;
          }
          spot = 2;
          attackTeam = 1;
          if (details[1] == 0) {
            goodGoals += 1; 
          }
          break;
        case 9:
        case 10:
        case 11:
          chance = 40;
          chance += Math.max(0, (pathSets.size() - pathSetSize) * 10);

          details[0] = 0 + Math.abs(game.random.nextInt() % 3);
          details[1] = (rollGoalChance(attackTeam, badGoals, chance) ? 0 : 1);
          details[3] = 0;
          if ((details[0] == 1) && (details[1] == 1) && (Math.abs(game.random.nextInt()) % 3 == 0)) {
            details[3] = 1;
          }
          spot = 2;
          attackTeam = 0;
          if (details[1] == 0) {
            badGoals += 1;
          }
          break;
        // Other endings roll possession with detail mode 3; on a loss the spot swaps between 2 and
        // 8 and the other team attacks next.
        default:
          boolean kept = rollChance(attackTeam);
          details[0] = 3;
          details[1] = (kept ? 0 : 1);
          details[3] = 1;
          if (details[1] == 1) {
            if (spot == 2)
              spot = 8;
            else if (spot == 8) {
              spot = 2;
            }
          }
          attackTeam = (kept ? attackTeam : otherTeam(attackTeam));
          break;
      }

      // simMode, result, team, moment
      Integer boxedDetails[] = new Integer[details.length];
      for (int j = 0; j < details.length; j++) {
        boxedDetails[j] = new Integer(details[j]);
      }
      pathSetDetailList.addElement(boxedDetails);
      System.out.println("end of loop goodgoals: " + goodGoals + " badGoals: " + badGoals);
    }

    // E.g. six sets give 900,000 ms each and eight give 675,000 ms.
    timePerPathSet = (matchLengthMs / pathSets.size());
    System.out.println("timePerPathSet: " + timePerPathSet);
    pathSetIndex = 0;
    startPathSet();
  }

  /**
   * Loads the set at pathSetIndex, pre-reads its second path into nextPath (pathIndex becomes 1),
   * or -1 for a one-path set, then resets the minis.
   */
  public void startPathSet() {
    pathIndex = 0;
    currentPathSet = ((Vector)pathSets.elementAt(pathSetIndex));
    currentPath = ((Integer)currentPathSet.firstElement()).intValue();
    
    if (pathIndex >= currentPathSet.size() - 1) {
      nextPath = -1;
    } else {
      nextPath = ((Integer)currentPathSet.elementAt(++pathIndex)).intValue();
    }

    for (int i = 0; i < currentPathSet.size(); i++) {
      int path = ((Integer)currentPathSet.elementAt(i)).intValue();
      System.out.println("path: " + i+ " is: " + pathName(path));
    }
    resetMinis();
  }

  /**
   * Starts with a random path of this team whose start-spot mask shares a bit with spot, then
   * chains paths whose start equals the previous end spot. After the first link only paths with
   * LAYOUT[i][0] == 1, which end a set, qualify, so a set holds at most three paths; a 1-in-12
   * roll or no candidate also ends it.
   */
  public Vector buildPath(int team, int spot) {
    Vector set = new Vector();
    int path;

    Vector candidates = new Vector();
    for (int i = 0; i < 19; i++)
    {
      if ((GameConstants.LAYOUT[i][1] == team) && ((GameConstants.LAYOUT[i][2] & spot) != 0)) {
        candidates.addElement(new Integer(i));
      }
    }

    // The first pick assumes at least one candidate; an empty list would fail here.
    path = ((Integer)candidates.elementAt(Math.abs(game.random.nextInt() % candidates.size()))).intValue();
    set.addElement(new Integer(path));

    do
    {
      candidates.removeAllElements();

      boolean canContinue = (GameConstants.LAYOUT[path][0]) != 1;
      boolean pastFirstLink = ((set.size() > 1));
      if (Math.abs(game.random.nextInt() % 12) == 0) {
        canContinue = false;
      }

      if (!canContinue)
        return set;
      else
      {
        // paths of the same team that continue from this path's end spot
        for (int i = 0; i < 19; i++)
        {
          if ((i != path) && (GameConstants.LAYOUT[i][1] == team)) {
            if ((GameConstants.LAYOUT[i][2] == GameConstants.LAYOUT[path][3])) {
              if ((!pastFirstLink) || (GameConstants.LAYOUT[i][0] == 1))
              {
                candidates.addElement(new Integer(i));
              }
            }
          }
        }
        if (candidates.size() == 0)
        {
          System.out.println("couldn't find an applicable path");
          return set;
        }
        path = ((Integer)candidates.elementAt(Math.abs(game.random.nextInt() % candidates.size()))).intValue();
        set.addElement(new Integer(path));
      }

    }
    while (true);
  }

  /**
   * The first pass puts every mini on its path start and finds the one whose first node starts
   * with the ball; only then does the second pass run first-node actions, since a pass call moves
   * ballPoint.
   */
  public void resetMinis()
  {
    // A path without a starting carrier leaves the ball at 0,0.
    ballPoint = new MovingPoint(0, 0);
    for (int i = 0; i < maxMinis; i++)
    {
      simMinis[i].hasBall = false;
      simMinis[i].startPath(true);

      PathNode firstNode = (PathNode)simMinis[i].pathNodes[currentPath].firstElement();
      if (firstNode.actionType == 3) {
        System.out.println("mini: " + i + " starts with ball");
        ballPoint = firstNode.position.copy();
        simMinis[i].hasBall = true;
      }
    }

    for (int i = 0; i < maxMinis; i++) {
      PathNode firstNode = (PathNode)simMinis[i].pathNodes[currentPath].firstElement();
      simMinis[i].runNodeAction(firstNode);
    }
  }

  /**
   * Zone 1 sprites load always and zone 0 only for the ending, skipping anything already cached.
   */
  public void preloadSprites()
  {
    Vector zones = new Vector();
    zones.addElement(new Integer(1));

    if ((game.isFinalRound()) && (homeTeam.dirty))
      zones.addElement(new Integer(0));
    for (int k = zones.size() - 1; k >= 0; k--) {
      int zone = ((Integer)zones.elementAt(k)).intValue();
      int count = GameConstants.MATCH_SPRITES[zone].length;
      for (int entry = 0; entry < count; entry++) {
        int kind = GameConstants.MATCH_SPRITES[zone][entry][0];
        int role = GameConstants.MATCH_SPRITES[zone][entry][1];
        int anim = GameConstants.MATCH_SPRITES[zone][entry][2];
        int facing = GameConstants.MATCH_SPRITES[zone][entry][3];
        int palette = GameConstants.MATCH_SPRITES[zone][entry][4];
        int variant = GameConstants.MATCH_SPRITES[zone][entry][5];

        // A palette of 0 in the spawn table means use the away team's kit.
        if (palette == 0) {
          palette = GameConstants.TEAM_PALETTES[awayTeam.pending];
        }
        // Sprite cache index packs animation and facing as anim * 8 + facing, so facing must stay below 8.
        if (game.spriteCache[kind][((anim << 3) + facing)][palette] == null) {
          game.loadAnimation(kind, role, anim, facing, variant, palette);
          game.loadingTick();
        }
      }
    }
  }

  /**
   * Clears the side view and sets up the scene for the given mode; possession is the attacking
   * team, 0 for home.
   */
  public void resetAnimation(int mode, int possession)
  {
    System.out.println("resetAnimation match mode: " + mode + " curPossession: " + possession);
    sprites.removeAllElements();

    initScrollLayers();
    cameraLead = new MovingPoint(0, 0);
    cameraPos = new MovingPoint(0, 0);

    ball = new Runner(game, 0, 0, 0, Runner.LOW_BOUNCE);
    ballKicked = false;
    boolean homePossession = possession == 0;

    switch (mode) {
      default:
        System.out.println("do the match default");
        ball.visible = false;

        cameraTarget = null;

        break;
      case 0:
      case 1:
      case 2:
        // The kicker enters at x 0 or 176 at depth PLAY_TOP >> 2 and runs at 120 toward the
        // kickoff x, a quarter of the way ((MID_LINE - startZ) >> 2) toward MID_LINE; the keeper
        // stands at 88, MID_LINE - 20 for the other side.
        boolean kickerLeft = Math.abs(game.random.nextInt() % 2) == 0;

        GameCanvas.toInt(JugglingScene.mirrorY(50));
        int startZ = PLAY_TOP >> 2;
        int startX = kickerLeft ? 0 : 176;
        Creature attacker = new Creature(game, new Particle(startX, 0, startZ), homePossession, 1, 1, kickerLeft ? 1 : 3, 0);

        attacker.target = new Particle(GameCanvas.toInt(kickoffSpot.x), 0, startZ + (MID_LINE - startZ >> 2));
        attacker.pos.moveToward(attacker.target, 120);
        attacker.windUp(ball);
        attacker.followHolder(ball);
        insertSprite(attacker);
        Creature goalie = new Creature(game, new Particle(88, 0, MID_LINE - 20), !homePossession, 0, 0, 6, 2);

        insertSprite(goalie);
        cameraPos = new MovingPoint(GameCanvas.toInt(attacker.pos.x) - 88, 0);
        setCameraTarget(attacker.pos);
        updateCamera();
        break;
      case 4:
        // The runner starts at x 0 at speed 120, and tickCelebrationMode waits 2000 ms before its
        // banner.
        ball.visible = false;

        int runZ = GameCanvas.toInt(JugglingScene.fromScreenY(146));
        Creature runningPlayer = new Creature(game, new Particle(0, 0, runZ), true, 1, 16, 0, 0);

        runningPlayer.pos.setVel(120, 0, 0);
        insertSprite(runningPlayer);

        cameraPos = new MovingPoint(GameCanvas.toInt(runningPlayer.pos.x) - 88, 0);
        setCameraTarget(runningPlayer.pos);
        nextEventTime = (clockMillis + 2000L);
    }

    System.out.println("<--resetAnimations");
  }

  /**
   * Sprites at least as far as the ball are drawn first, then the ball, then nearer ones, so the
   * ball is layered by depth.
   */
  public void drawSprites(Graphics g)
  {
    int count = sprites.size();
    Vector nearerThanBall = new Vector();
    int i;

    for (i = 0; i < count; i++) {
      Creature sprite = (Creature)sprites.elementAt(i);
      if (sprite.pos.z >= ball.pos.z) {
        sprite.draw(g, cameraOffset);
      } else
        nearerThanBall.addElement(sprite);
    }
    ball.draw(g, cameraOffset);
    count = nearerThanBall.size();

    for (i = 0; i < count; i++) {
      Creature sprite = (Creature)nearerThanBall.elementAt(i);
      sprite.draw(g, cameraOffset);
    }
  }

  public void drawScoreboard(Graphics g) {
    // Until the opening flash is done the screen is black under the flash shapes.
    if (flashState < 5) {
      g.setColor(0x000000);
      g.fillRect(0, 0, 176, 220);
    } else {
      int nameWidth = game.boldFont.measureWidth("TTT");
      int digitWidth = game.boldFont.measureWidth("0");
      int x = offsetX;
      int boxHeight = game.boldFont.height + 2;
      int y = offsetY + 1;
      int bgColor = 0xAA1120;
      int fg = 0x999999;
      g.setColor(bgColor);
      nameWidth += 4;
      g.fillRect(x, offsetY, nameWidth, boxHeight);
      game.boldFont.drawText(g, GameCanvas.strings[129], x + 2, y, 20);

      x += nameWidth;
      digitWidth += 2;

      g.setColor(fg);
      g.fillRect(x, offsetY, digitWidth, boxHeight);
      // Anchor 24 (TOP|RIGHT) puts the home score against the 2 px divider and anchor 20
      // (TOP|LEFT) the away score just after it.
      game.boldFont.drawText(g, Integer.toString(goalsScored[0]), x + digitWidth - 1, y, 24);

      x += digitWidth;
      g.setColor(0);
      g.fillRect(x, offsetY, 2, boxHeight);
      x += 2;
      g.setColor(fg);
      g.fillRect(x, offsetY, digitWidth, boxHeight);
      game.boldFont.drawText(g, Integer.toString(goalsScored[1]), x + 1, y, 20);

      x += digitWidth;

      g.setColor(bgColor);
      g.fillRect(x, offsetY, nameWidth, boxHeight);
      game.boldFont.drawText(g, GameCanvas.strings[129 + awayTeam.pending], x + 2, y, 20);

      x += nameWidth;
      x += 2;
      g.setColor(0);
      int timerWidth = game.boldFont.measureWidth("00:00") + 4;
      g.fillRect(x, offsetY, timerWidth, boxHeight);
      x += 2;
      // playMillis 2,745,000 gives 2745 s, shown as 45:45.
      long sec = playMillis / 1000L;
      long min = sec / 60L;
      String minSt = Long.toString(min);
      if (min < 10L) {
        minSt = "0" + minSt;
      }
      sec %= 60L;
      String secSt = Long.toString(sec);
      if (sec < 10L) {
        secSt = "0" + secSt;
      }

      game.boldFont.drawText(g, minSt + ":" + secSt, x, y, 20);
      game.boldFont.drawText(g, GameCanvas.strings[292], 176 - offsetX - 2, y, 24);
    }

    g.setColor(16777215);
    // frameColor and 6710886 are colours for the frame and outline.
    int centerY = offsetY + (panelHeight >> 1);
    switch (flashState) {
      case 1:
        GameCanvas.fillCircle(g, 88, centerY, 2);
        break;
      case 2:
        g.fillRect(0, centerY - 1, 176, 2);
        break;
      case 3:
        g.fillRect(0, centerY - (flashLevel >> 1), 176, flashLevel);
        break;
      case 4:
        g.fillRect(0, 0, 176, 220);
    }

    // frame around the pitch panel
    int amount = 0;
    int h = panelHeight;
    int frameColor = 1118481;
    g.setColor(frameColor);
    g.fillRect(0, 0, 176, offsetY);
    int y = amount + offsetY;
    g.fillRect(0, y, offsetX, h);
    g.fillRect(176 - offsetX, y, offsetX, h);

    g.setColor(6710886);
    g.drawRect(offsetX, y, 176 - (offsetX << 1) - 1, h - 1);

    g.setColor(frameColor);
    y += h;
    g.fillRect(0, y, 176, 220 - y);
  }

  /**
   * Per path code, a block count, then per block an unsigned count of mini paths, each a node
   * count followed by short x, short y and an unsigned action byte per node. Exceptions are logged
   * and the next path code still loads.
   */
  public void loadPathData()
  {
    for (int i = 0; i < 19; i++) {
      int resourceId = GameConstants.PATH_IDS[i];
      if (resourceId != 0) {
        try {
          System.out.println("load path: " + resourceId);
          game.loadingTick();
          DataInputStream in = ResourceLoader.openStream(resourceId);
          byte segments = in.readByte();
          for (int k = 0; k < segments; k++)
          {
            short setCount = in.readByte();
            if (setCount < 0) {
              setCount = (short)(256 + setCount);
            }
            for (int segment = 0; segment < setCount; segment++)
            {
              byte nodeCount = in.readByte();
              Vector pathToAdd = new Vector();
              for (int j = 0; j < nodeCount; j++) {
                game.loadingTick();
                short x = in.readShort();
                short y = in.readShort();
                byte rawType = in.readByte();
                short nodeType = rawType < 0 ? (short)(256 + rawType) : rawType;
                // Coordinates are scaled from 240x320 to 176x220, e.g. 120,160 becomes 88,110.
                int px = x * 176 / 240;
                int py = y * 220 / 320;
                pathToAdd.addElement(new PathNode(this, new MovingPoint(px, py), nodeType));
              }
              // Block k fills minis from (k - 1) * 5 up, so blocks 1 and 2 cover indices 0 to 9.
              int index = segment + (k - 1) * 5;
              simMinis[index].pathNodes[i] = pathToAdd;
              simMinis[index].homeSide = false;
              // Only minis loaded from the k == 1 block keep homeSide true; drawMini uses this
              // flag to keep their frame at 0 instead of the away team's frame.
              if (k == 1)
                simMinis[index].homeSide = true; 
            }
          }
          in.close();
        }
        catch (Exception e) {
          System.out.println("loadpath: " + resourceId + " " + e);
        }
      }
    }
  }

  /**
   * Debug names for path codes, printed by startPathSet.
   */
  public String pathName(int pathCode) {
    switch (pathCode)
    {
      case 0:
        return new String("SIM_PATH_MU_BALL_STOLEN_END");
      case 1:
        return new String("SIM_PATH_MU_DRIVE_GOAL1_END");
      case 2:
        return new String("SIM_PATH_MU_DRIVE_GOAL2_END");
      case 3:
        return new String("SIM_PATH_MU_DRIVE_GOAL3_END");
      case 4:
        return new String("SIM_PATH_MU_OFFENSIVE_PASSING");
      case 5:
        return new String("SIM_PATH_MU_DRIVE_FROM_MID");
      case 6:
        return new String("SIM_PATH_MU_DRIVE_TO_MID");
      case 7:
        return new String("SIM_PATH_MU_PASS_TO_MIDFIELD");
      case 8:
        return new String("SIM_PATH_MU_PASS_MIDFIELD");
      case 9:
        return new String("SIM_PATH_OPP_DRIVE_GOAL1_END");
      case 10:
        return new String("SIM_PATH_OPP_DRIVE_GOAL2_END");
      case 11:
        return new String("SIM_PATH_OPP_DRIVE_GOAL3_END");
      case 12:
        return new String("SIM_PATH_OPP_DRIVE_MIDFIELD");
      case 13:
        return new String("SIM_PATH_OPP_PASS_BACKFIELD");
      case 14:
        return new String("SIM_PATH_OPP_DRIVE_FROM_MID");
      case 15:
        return new String("SIM_PATH_OPP_DRIVE_FROM_MID_2");
      case 16:
        return new String("SIM_PATH_OPP_DRIVE_FROM_MID_3");
      case 17:
        return new String("SIM_PATH_OPP_DRIVE_TO_MID");
      case 18:
        return new String("SIM_PATH_OPP_PASS_TO_MID");
    }

    return new String("could not find path");
  }

  public void paintPitch(Graphics g, int startY)
  {
    super.paintPitch(g, startY);
  }

  public void drawStatsPanel(Graphics g)
  {
    // Nothing is drawn until the slide has opened a gap; the clip reveals only the part between
    // the two edges.
    int width = slideEnd - slideStart;
    if (width > 0) {
      g.setClip(slideStart, 0, width, 220);

      int y = 0;
      int boxHeight = game.mainFont.lineHeight * 6 + y;
      String statHeader;
      boxHeight += 8;
      // The box is six lines plus 8 px tall and its top is at most 86, raised to clear the HUD;
      // e.g. 12 px lines and a 40 px HUD panel give 203 - 40 - 80 = 83.
      int statValue = Math.min(86, 203 - game.hud.panelHeight - boxHeight);
      int rowY = statValue;

      game.drawGradientPanel(g, slideStart, rowY - 2, width, boxHeight);

      statHeader = GameCanvas.strings[97];

      statValue = 4;
      game.mainFont.drawText(g, statHeader, statValue, rowY, 20);

      statHeader = GameCanvas.strings[97 + awayTeam.pending];
      game.mainFont.drawText(g, statHeader, 176 - statValue, rowY, 24);

      rowY += y + game.mainFont.lineHeight;

      statHeader = GameCanvas.strings[85];
      game.mainFont.drawText(g, statHeader, 88, rowY, 17);

      statValue = homeTeam.level;
      game.mainFont.drawText(g, statValue + "", 4, rowY, 20);

      statValue = awayTeam.level;
      game.mainFont.drawText(g, statValue + "", 176 - 4, rowY, 24);

      rowY += y + game.mainFont.lineHeight;

      statHeader = GameCanvas.strings[87];
      game.mainFont.drawText(g, statHeader, 88, rowY, 17);

      // The shots row shows the larger of the shots counted here and the team's score field.
      statValue = Math.max(shotCounts[0], homeTeam.score);
      game.mainFont.drawText(g, statValue + "", 4, rowY, 20);

      statValue = Math.max(shotCounts[1], awayTeam.score);
      game.mainFont.drawText(g, statValue + "", 176 - 4, rowY, 24);

      rowY += y + game.mainFont.lineHeight;

      statHeader = GameCanvas.strings[88];
      game.mainFont.drawText(g, statHeader, 88, rowY, 17);

      statValue = homeTeam.timer;
      game.mainFont.drawText(g, statValue + "", 4, rowY, 20);

      statValue = awayTeam.timer;
      game.mainFont.drawText(g, statValue + "", 176 - 4, rowY, 24);

      rowY += y + game.mainFont.lineHeight;

      statHeader = GameCanvas.strings[89];
      game.mainFont.drawText(g, statHeader, 88, rowY, 17);

      statValue = homeTeam.lives;
      game.mainFont.drawText(g, statValue + "", 4, rowY, 20);

      statValue = awayTeam.lives;
      game.mainFont.drawText(g, statValue + "", 176 - 4, rowY, 24);

      rowY += y + game.mainFont.lineHeight;

      statHeader = GameCanvas.strings[90];
      game.mainFont.drawText(g, statHeader, 88, rowY, 17);

      statValue = homeTeam.speed;
      game.mainFont.drawText(g, statValue + "", 4, rowY, 20);

      statValue = awayTeam.speed;
      game.mainFont.drawText(g, statValue + "", 176 - 4, rowY, 24);

      g.setClip(0, 0, 176, 220);
    }
  }

  public void drawTrainingLostBanner(Graphics g) {
    int width = slideEnd - slideStart;
    if (width > 0) {
      g.setClip(slideStart, 0, width, 220);
      char[] text = game.boldFont.wrapText(GameCanvas.strings[96], 166);

      int y = 71;
      // The wrapped block's height, plus 4 px padding each side.
      int boxHeight = game.boldFont.getTextHeight(text) + 4 + 4;

      game.drawGradientPanel(g, slideStart, y - (boxHeight >> 1), width, boxHeight);
      game.boldFont.drawChars(g, text, 88, y - (boxHeight >> 1) + 2 + 2, 17);
      g.setClip(0, 0, 176, 220);
    }
  }

  /**
   * Type 1 can always pause; other types only in phases 2 to 4.
   */
  public boolean canPause() {
    boolean allowed = true;
    switch (type) {
      default:
        if ((matchPhase <= 1) || (matchPhase >= 5))
          allowed = false;
        break;
      case 1:
    }
    return allowed;
  }

  /**
   * One top-down figure; pathNodes holds one waypoint Vector per path code (19 entries), and
   * nodeIndex is -1 until the first advance.
   */
  private class Mini
  {
    public SimulationScreen owner;
    public Vector[] pathNodes;
    public MovingPoint miniPos;
    public boolean hasBall;
    public boolean homeSide;
    public boolean finished;
    public int nodeIndex;
    public int miniIndex;

    Mini()
    {
      owner = SimulationScreen.this;
      miniPos = new MovingPoint(0, 0);
      pathNodes = new Vector[19];
    }

    public void drawMini(Graphics g) {
      int frame = 0;
      int x = GameCanvas.toInt(miniPos.x) + owner.offsetX;
      int y = GameCanvas.toInt(miniPos.y) + owner.offsetY;

      // Away minis take a tile frame chosen by the away team's palette; home minis keep frame 0.
      if (!homeSide) {
        switch (GameConstants.TEAM_PALETTES[owner.awayTeam.pending]) {
          case 2:
            frame = 3;
            break;
          case 3:
            frame = 5;
            break;
          case 4:
            frame = 2;
            break;
          case 5:
            frame = 4;
            break;
          case 6:
            frame = 1;
        }
      }

      // The ball is drawn on the carrier, which also moves owner.ballPoint there on every draw.
      if (hasBall) {
        int dx = 0;
        int dy = 0;
        if (dy > y) {
          owner.drawPixelDot(g, x + dx, y + dy);
          owner.antsSprite.paint(g, x, y, frame, 33);
        } else {
          owner.antsSprite.paint(g, x, y, frame, 33);
          owner.drawPixelDot(g, x + dx, y + dy);
        }
        owner.ballPoint = new MovingPoint(GameCanvas.toInt(miniPos.x) + dx, GameCanvas.toInt(miniPos.y) + dy);
      } else {
        owner.antsSprite.paint(g, x, y, frame, 33);
      }
    }

    /**
     * Returns true while standing at the last node; otherwise, when stopped, it runs the next
     * node's action and starts moving to it over that node's duration.
     */
    public boolean advanceNode()
    {
      boolean atLastNode = false;
      if (!miniPos.moving) {
        int size = pathNodes[owner.currentPath].size();
        if (nodeIndex == size - 1) {
          atLastNode = true;
        }
        else {
          nodeIndex += 1;
          PathNode node = (PathNode)pathNodes[owner.currentPath].elementAt(nodeIndex);
          runNodeAction(node);
          miniPos.moveTo(node.position, node.duration);
        }

      }

      miniPos.stepDuration();

      return atLastNode;
    }

    public void runNodeAction(PathNode node)
    {
      switch (node.actionType) {
        case 1:
          System.out.println("mini: " + miniIndex + " node: " + nodeIndex + " NODE_ACTION_CALL_FOR_PASS");
          // A call for a pass clears every mini's ball and sends the ball toward this node; the
          // mini already holding the ball ignores it.
          if (!hasBall) {
            for (int j = 0; j < maxMinis; j++)
              owner.simMinis[j].hasBall = false;
            owner.ballPoint.moveTo(node.position, node.duration);
          }
          break;
        case 2:
          System.out.println("mini: " + miniIndex + " node: " + nodeIndex + " NODE_ACTION_RECEIVE_BALL");
          hasBall = true;
          owner.ballPoint = miniPos.copy();
          break;
        // Only logged; resetMinis handles the starting carrier.
        case 3:
          System.out.println("mini: " + miniIndex + " node: " + nodeIndex + " NODE_ACTION_START_WITH_BALL");
          break;
      }
    }

    /**
     * Distances are measured from the starting point to each node, and the durations share a total
     * of 40 in proportion, e.g. distances 0, 30, 50 give 0, 15, 25.
     */
    public void startPath(boolean fromFirstNode)
    {
      nodeIndex = -1;
      finished = false;
      int size = pathNodes[owner.currentPath].size();
      int totalDistance = 0;

      int x;
      int y;
      if (fromFirstNode) {
        PathNode node = (PathNode)pathNodes[owner.currentPath].firstElement();
        x = miniPos.x = node.position.x;
        y = miniPos.y = node.position.y;
      }
      else {
        x = miniPos.x;
        y = miniPos.y;
      }

      for (int j = 0; j < size; j++) {
        PathNode node = (PathNode)pathNodes[owner.currentPath].elementAt(j);
        int dx = GameCanvas.toInt(x - node.position.x);
        int dy = GameCanvas.toInt(y - node.position.y);

        node.distance = GameCanvas.fixedSqrt(dx * dx + dy * dy);

        totalDistance += node.distance;
      }

      // share the path's total duration in proportion to each node's distance
      for (int j = 0; j < size; j++)
      {
        PathNode node = (PathNode)pathNodes[owner.currentPath].elementAt(j);
        // A zero total gives every node a zero duration, so no division by zero occurs.
        if (totalDistance <= 0) {
          node.duration = 0;
        } else {
          node.duration = (40 * node.distance / totalDistance);
        }
      }
    }
  }
}
