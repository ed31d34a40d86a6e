import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class GameScreen extends JugglingScene implements GameConstants {
  public final int typeNone = 0;
  public final int typeSingle = 1;
  public final int typePair = 2;
  public final int typeTriple = 3;

  public static final int[][] spawnWeights = { { 25, 20, 15, 15 },
      { 25, 20, 15, 15 },
      { 25, 20, 15, 15 },
      { 10, 20, 15, 20 },
      { 0, 0, 15, 20 },
      { 0, 0, 15, 15 },

  };

  public int[][] laneBounds = { { 0, 176 }, { 0, 176 } };

  public final int leftLaneX = 44;
  public final int zeroA = 0;
  public final int zLaneOne = GameCanvas.toInt(fromScreenY(165));

  public final int rightLaneX = 132;
  public final int zeroB = 0;
  public final int zLaneZero = GameCanvas.toInt(fromScreenY(110));
  public final int levelCount = 3;

  public final int offscreenLeft = -40;
  public final int offscreenRight = 250;

  public final int slowSpeed = GameCanvas.toFixed(30);
  public final int fastSpeed = GameCanvas.toFixed(25);
  public final int wideSpeed = GameCanvas.toFixed(29) + 16;
  public final int narrowSpeed = GameCanvas.toFixed(24) + 16;

  public final int[] spawnIntervals = { 1300, 800, 500, 300 }; // ms between spawns
  public final int spawnJitter = 150; // ± randomness
  
  public final int startFlag = 1;
  public final int firstSpawnType = 3;
  
  public Runner ball;
  public Vector cars;
  public Vector sideCars;

  public int spawnLevel;
  public int blockMask;
  public long nextSpawnTime; // when the next batch of cars is allowed

  public int spawnCount;
  public boolean warning;
  public Creature target;
  public final int[] levelTargets = { 10, 15, 20, 25 };
  public final int tickBudget = 1000;
  public final int maxMisses = 3;
  public long blinkTime;
  public int colorIndex;

  public int passedCount;
  public int spawnPeriod;

  public GameScreen(GameCanvas game, boolean toArcadeModeYN) {
    super(game, toArcadeModeYN);
    init();
  }

  public void init() {
    // The tutorial runs when no high score exists yet in either mode, or outside career.
    if (game.prefs.findMarked(true) == 0 && game.prefs.findMarked(false) == 0 || !this.isCareer) {
      state = -10;
    } else {
      state = 1;
    }
    bounceCount = 0;

    passedCount = 0;
    blockMask = -1;
    hudSlots = 3;
    bounceIndex = 3;
  }

  public void runLoadStep(int key) {
    switch (key) {
    case 0:
      enter(false, 8);
      
      game.loadingTick();
      setupHud(true);
      game.loadingTick();
      game.loadingTick();
      break;
    case 1:
      createPlayer();
      game.loadingTick();
      break;
    case 2:
      preloadSprites();
      game.loadingTick();
      resetTrack();
      game.loadingTick();
      resetSideCars();
      game.loadingTick();
      if (state == -10) {
        tutorialStep = 280;
        onEvent(tutorialStep);
      }
      break;
    case 3:
      game.finishLoading();
      break;
    }
  }

  // init helpers

  public void createPlayer() {
    // player
    ball = new Runner(game, 0, 0, 0, // start position
        Runner.DEFAULT_BOUNCE);
  }

  public void resetTrack() {
    cameraOffset.setVelocity(GameCanvas.toInt(slowSpeed), 0);
    cameraOffset.x = leftLaneX;
    applyScroll();

    // cars
    cars = new Vector();
    Creature c = new
    Creature(game, new Particle(leftLaneX, 0, zLaneOne), true, 1, 1, 0, -1);
    c.pos.velX = fastSpeed;
    c.windUp(ball);
    cars.addElement(c);

    warning = false;

    spawnCount = 0;
    // Points per pass: 1000 divided by the tier target, e.g. 1000 / 15 = 66 at tier 1; careerTier
    // must stay within 0..3 here.
    spawnPeriod = tickBudget / levelTargets[careerTier];
  }

  public void resetSideCars() {
    sideCars = new Vector();
  }

  public void paintBackdrop(Graphics g) {
    paintWorld(g);

    paintSpotlights(g);

    paintSideCars(g, 0);

    paintCars(g, 0);
    ball.draw(g, cameraOffset);
    paintCars(g, 1);

    paintSideCars(g, 1);

    if (isCareer) {game.drawBalloonText(g, new StringBuffer().append(passedCount).append("/")
        .append(levelTargets[careerTier]).toString());}

    if (state == -10) {paintHud(g, tutorialStep);}
    if (state > 1) {paintHud(g);}

    if (state >= 3) {paintSlideBanner(g);}
    if (state == 1) {paintCareerLabel(g);}
  }

  public void paintCars(Graphics g, int depth) {
    for (int i = 0; i < cars.size(); i++) {
      Creature car = (Creature) cars.elementAt(i);
      if (car.size == depth) {car.draw(g, cameraOffset);}
    }
  }

  public void paintSpotlights(Graphics g) {
    for (int i = 0; i < cars.size(); i++) {
      Creature car = (Creature) cars.elementAt(i);
      if (!car.attacking) {continue;}
      int x = GameCanvas.toInt(car.pos.x - cameraOffset.x);
      int y = JugglingScene.invertY(car.pos.z);
      int w = car.radius + 6;
      // The spotlight is an ellipse whose vertical radius is 220 minus the screen Y of the widened
      // radius, centred on the car.
      int h = 220 - JugglingScene.invertY(GameCanvas.toFixed(w));

      g.setColor(warning ? 0xFE3600 : 0x68FE00);
      g.fillArc(x - w, y - h, w << 1, h << 1, 0, 360);
    }
  }

  public void paintSideCars(Graphics g, int depth) {
    for (int i = 0; i < sideCars.size(); i++) {
      Creature car = (Creature) sideCars.elementAt(i);
      if (car.size == depth) {car.draw(g, cameraOffset);}
    }
  }

  public void paintPitch(Graphics g, int depth) {
    super.paintPitch(g, depth);
  }

  public void updateFrame(int dPadPress, int dpadHold, long now) {
    // The first frame only records the time; afterwards both clocks advance by the frame delta,
    // startMillis only while playing.
    if(lastTickMillis > 0){
      clockMillis = clockMillis + (now - lastTickMillis);
      if(state > 1){
        startMillis = startMillis + (now - lastTickMillis);
      }
    }
    
    // Debug shortcut ends the round with a full score.
    if (dPadPress == 0x100000 && Input.cheatActivated && state < 3) {
      bounceCount = 1000;
      showResultPrompt();
      state = 3;
      return;
    }
    // Normal update flow
    lastTickMillis = now;

    if (dPadPress == 0x20000) {
      game.pauseScene();
    }

    switch (state) {
    case -10:
      // press anything
      if ((dPadPress & 0x1020) != 0) {
        tutorialStep++;
        // Tutorial pages 280 to 283 are stepped by key; past 283 the real track is set up and play
        // begins.
        if (tutorialStep > 283) {
          resetTrack();
          resetSideCars();
          state = 1;
        } else {
          onEvent(tutorialStep);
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
      scrollTarget = 0;
      // find active car
      Creature activeCar = findActiveCar();
      Creature liveCreature = activeCar != null ? activeCar : target;
      if (liveCreature != null) {
        int diff = liveCreature.dir == 0 ? leftLaneX : rightLaneX;
        int test = GameCanvas.toInt(liveCreature.pos.x - cameraOffset.x) - diff;
        // Camera catch-up is stepped: beyond 88 pixels it moves 5 plus 3, beyond 44 by 3, beyond
        // 11 by 2, and within 11 it stays put.
        if (Math.abs(test) > 88) {cameraOffset.x += GameCanvas
            .toFixed(test < 0 ? -5 : 5);}
        if (Math.abs(test) > 44) {cameraOffset.x += GameCanvas
            .toFixed(test < 0 ? -3 : 3);}
        else if (Math.abs(test) > 11) {cameraOffset.x += GameCanvas
            .toFixed(test < 0 ? -2 : 2);}

        cameraOffset.setVelocity(liveCreature.dir == 0
            ? GameCanvas.toInt(slowSpeed) : -GameCanvas.toInt(slowSpeed), 0);
      }
      // controls
      if (activeCar != null) {
        if ((dPadPress & 0x1020) != 0) {
          activeCar.queueAction(1, activeCar.dir);
          activeCar.dropBall(ball, 8, activeCar.dir);
        } else if ((dPadPress & 0x202) != 0) {
          tryReact(activeCar, 514);
        } else if ((dPadPress & 0x8004) != 0) {
          tryReact(activeCar, 32772);
        } else if ((dPadPress & 0x808) != 0) {
          tryReact(activeCar, 2056);
        } else if ((dPadPress & 0x2010) != 0) {
          tryReact(activeCar, 8208);
        }
        scrollTarget = GameCanvas.toInt(cameraOffset.velocityX);
        applyScroll();
        updateScroll();
        cameraOffset.applyVelocity();
        spawnCars(activeCar);
      }
      onExit();
      onLeave();
      updateBanners(clockMillis);
      resolveCollision();
      updateCars(activeCar);
      updateSideCars(activeCar);
      
      game.updateBalloon(now, 5); 

      // check for end condition
      if ((cars.size() == 0 && sideCars.size() == 0)
          || (cars.size() == 1 && sideCars.size() == 0
              && ((Creature) cars.elementAt(0)).pos.velX == 0)) {

        if (bounceIndex != 0 && (!isCareer
            || (passedCount < levelTargets[careerTier]))) {
          nextPromptMillis = 0;
          state = 1;
          resetTrack();
          resetSideCars();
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
      if (slideStart < 175) {slideStart += 30;} else {
        finishRound();
      }
      break;
    }
  }

  public void resolveCollision() {
    ball.tick(clockMillis);

    boolean aligned = false;

    // check collision
    if (target != null) {
      // The ball counts as caught once it has passed the target's depth for that size, or has
      // already reached or passed the target along x.
      if ((target.size == 0 && ball.pos.z > target.pos.z)
          || (target.size == 1 && ball.pos.z < target.pos.z)) {
        aligned = true;
      } else if (ball.pos.velX < 0 && ball.pos.x > target.pos.x) {
        return; // ball has not reached the car yet
      } else if (ball.pos.velX > 0 && ball.pos.x < target.pos.x) {
        return; // ball has not reached the car yet
      }

      aligned = true;
    }

    // lock ball into the target car
    if (target != null && aligned) {

      target.windUp(ball);
      target.setState(1);
      // Once the career target is met, remaining traffic is sped up fourfold so the round winds
      // down.
      if(isCareer && passedCount >= levelTargets[careerTier]){
        showHint = bounceIndex == 3;
        for (int l = 0; l < cars.size(); l++) {
          Creature c1 = (Creature) cars.elementAt(l);
          c1.pos.velX = c1.pos.velX << 2;
        }
        for (int l = 0; l < sideCars.size(); l++) {
          Creature c1 = (Creature) sideCars.elementAt(l);
          c1.pos.velX = c1.pos.velX << 2;
        }
        target = null;
        return;
      }

      for (int l = 0; l < sideCars.size(); l++) {
        Creature c1 = (Creature) sideCars.elementAt(l);
        // A same-size side car approaching the target from the front makes the target drop the
        // ball again straight away.
        if (c1.size == target.size && c1.dir != target.dir // traveling opposite to player car
            && c1.state != 17
            && Math.abs(c1.pos.x - target.pos.x) <= GameConstants.SIZE_PAIR[target.size] // near player
            && ((c1.dir == 0 && c1.pos.x < target.pos.x) || (c1.dir == 4
                && c1.pos.x > target.pos.x)) // facing player
        ) {
          target.queueAction(1, target.dir);
          target.dropBall(ball, 8, target.dir);
        }
      }
      target = null;
      return;
    }

  }

  public void updateCars(Creature liveCreature) {
    for (int i = 0; i < cars.size(); i++) {
      Creature car = (Creature) cars.elementAt(i);
      
      // check if car is off screen to the left
      if (GameCanvas.toInt(car.pos.x - cameraOffset.x) < -44 ||
      // or right
          GameCanvas.toInt(car.pos.x - cameraOffset.x) > 220) {
        cars.removeElementAt(i--);
      }

    }
    ball.visible = liveCreature == null ? true : !liveCreature.isInFlight();
    if (liveCreature != null) {
      if (liveCreature.state == 16) {
        liveCreature.setState(1);
      }
    }
    for (int i = 0; i < cars.size(); i++) {
      Creature car = (Creature) cars.elementAt(i);
      car.update(clockMillis);
      car.followHolder(ball);
      if ((!car.attacking && !car.carrying) && liveCreature != null) {
        if (car.state == 1 && canSwitchInto(car, liveCreature)) {
          car.setPose(16, car.dir);
        } else if (liveCreature == null && target == null
            || (car.state == 16 && !canSwitchInto(car, liveCreature))) {
          car.setPose(1, car.dir);
        }

      } else if (liveCreature != null && !car.attacking && car.carrying) {
        // a carried car past the far side of its lane turns around
        if (car.dir == liveCreature.dir
            && (car.dir == 0
                && Math.abs(GameCanvas.toInt(car.pos.x - cameraOffset.x)) > 132
                || car.dir == 4
                    && Math.abs(GameCanvas.toInt(car.pos.x - cameraOffset.x)) < 44)
            && careerTier == 4
            && (collisionMask() & 8) == 0 && car.carrying) {
          System.out.println("FLIP!");

          for (int i2 = 0; i2 < sideCars.size(); i2++) {
            Creature car2 = (Creature) sideCars.elementAt(i2);
            if (car2.size == car.size && car2.dir == car.dir && car2.carrying) {
              car2.pos.velX = car2.pos.velX << 1;
              break;
            }
          }
          car.setPose(1, car.dir == 0 ? 4 : 0);
          car.carrying = false;
          car.pos.velX = -car.pos.velX;
          car.dir = car.dir == 0 ? 4 : 0;
        }
      }
    }
  }

  public void updateSideCars(Creature liveCreature) {
    warning = false;
    for (int i = 0; i < sideCars.size(); i++) {
      Creature c = (Creature) sideCars.elementAt(i);
      // remove cars that left the screen
      if ((c.dir == 4 && GameCanvas.toInt(c.pos.x - cameraOffset.x) < -44) ||
          (c.dir == 0 && GameCanvas.toInt(c.pos.x - cameraOffset.x) > 220)) {
        // Stepping the index back after removal keeps the next car from being skipped.
        sideCars.removeElementAt(i--);
      }

    }
    // update side cars
    for (int i = 0; i < sideCars.size(); i++) {
      Creature weakPairCreature = (Creature) sideCars.elementAt(i);
      weakPairCreature.update(clockMillis);
      if (liveCreature == null) {continue;}

      // The warning zone is one and a half pair widths; inside one pair width the side car commits
      // to state 17 and doubles speed.
      if (weakPairCreature.size == liveCreature.size
          && weakPairCreature.dir != liveCreature.dir // opposite direction only
          && Math.abs(weakPairCreature.pos.x - liveCreature.pos.x) <= GameConstants.SIZE_PAIR[liveCreature.size]
              + (GameConstants.SIZE_PAIR[liveCreature.size] >> 1)
          && ((weakPairCreature.dir == 0 && weakPairCreature.pos.x < liveCreature.pos.x)
              || (weakPairCreature.dir == 4 && weakPairCreature.pos.x > liveCreature.pos.x)
          )) {
        warning = true;
        if (weakPairCreature.state != 17 && Math
            .abs(weakPairCreature.pos.x
                - liveCreature.pos.x) <= GameConstants.SIZE_PAIR[liveCreature.size]) {
          weakPairCreature.queueAction(1, weakPairCreature.dir);
          weakPairCreature.setState(17);
          weakPairCreature.pos.velX = weakPairCreature.pos.velX << 1;
        }
      }

      // A committed side car crashes the active car when both are the same size and the ball is
      // within two half-widths of it, unless the active car is mid-flight.
      if (weakPairCreature.state == 17 && (liveCreature.attacking
          && liveCreature.size == weakPairCreature.size
          && Math.abs(GameCanvas.toInt(ball.pos.x)
              - GameCanvas.toInt(weakPairCreature.pos.x)) < (ball.halfWidth << 1))

          && !liveCreature.isInFlight()) {
        resetCar(liveCreature);
        crash(liveCreature, weakPairCreature.dir == 0 ? 8208 : 2056);

      }
    }
  }

  public void tryReact(Creature atk, int type) {
    if (target != null) return;
    target = null;
    int dir = atk.dir;
    int size = atk.size;
    int oDir = dir == 0 ? 4 : 0;
    switch (type) {
    case 514:
      if (size == 1) {
        for (int i = 0; i < cars.size(); i++) {
          Creature c = (Creature) cars.elementAt(i);
          if (c.attacking || c.size != 0 || c.carrying || !canSwitchInto(c, atk)) {continue;}
          target = c;
          // Keeps scanning so the last matching car wins unless one heading the opposite way is
          // found first.
          if (c.dir == oDir) {break;} // pick opposite if possible
        }
      }
      break;

    case 2056:
      for (int i = 0; i < cars.size(); i++) {
        Creature rightLaneCr = (Creature) cars.elementAt(i);
        // Side switches (2056 and 8208) only accept a same-size car coming the opposite way that
        // lies strictly left or right of the attacker respectively.
        if (rightLaneCr.attacking
            || rightLaneCr.dir != oDir
            || rightLaneCr.pos.x >= atk.pos.x
            || rightLaneCr.size != size // same size only
            || !canSwitchInto(rightLaneCr, atk)) {
          continue;
        }
        target = rightLaneCr;
        break;
      }
      break;

    case 8208:
      for (int i = 0; i < cars.size(); i++) {
        Creature rightLaneCr = (Creature) cars.elementAt(i);
        if (rightLaneCr.attacking
            || rightLaneCr.dir != oDir
            || rightLaneCr.pos.x <= atk.pos.x
            || rightLaneCr.size != size // same size only
            || !canSwitchInto(rightLaneCr, atk)) {
          continue;
        }
        target = rightLaneCr;
        break;
      }
      break;
    case 32772:
      if (size == 0) {
        System.out.println((cars.size()));
        for (int i = 0; i < cars.size(); i++) {
          Creature c = (Creature) cars.elementAt(i);
          if (c.attacking || c.size != 1 || c.carrying || !canSwitchInto(c, atk)) {continue;}
          target = c;
          if (c.dir == oDir) {break;} // pick opposite if possible
        }
      }
      break;
    }
    int snd = ((SoundPlayer) game).currentSound;
    if (target != null) {
      atk.startFlash();

      passedCount++;
      // Score tracks passes times points per pass; in career, if the next pass would cross 1000,
      // it is rounded up to exactly 1000 now, e.g. 14 × 66 = 924 + 66 > 1000 gives 1000.
      bounceCount = passedCount * spawnPeriod;
      if (isCareer) {
        if (bounceCount < 1000) {
          if (bounceCount + spawnPeriod > 1000) {
            bounceCount = 1000;
          }
        }
      }
      armFlash();

      // SUCCESS
      game.createBalloonAt(55);
      target.pos.velX = target.dir == 0 ? fastSpeed : -fastSpeed;
      atk.pos.velX = atk.pos.velX << 2;
      for (int i = 0; i < cars.size(); i++) {
        Creature c = (Creature) cars.elementAt(i);
        if (c.equals(target) || c.equals(atk)) {continue;}
        if (c.state == 15) {
          c.flushQueue();
        }
        if (c.size == target.size && c.dir == target.dir) {
          c.pos.velX = c.pos.velX << 2;
          c.pos.velX = -c.pos.velX;
          c.dir = c.dir == 0 ? 4 : 0;

        } else
        {
          if (atk.size != target.size) {
            if (c.carrying) {
              c.dir = c.dir == 0 ? 4 : 0;
              c.carrying = false;
            }

            if (c.size != target.size) {
              c.pos.velX = c.dir == 0 ? slowSpeed : -slowSpeed;
            } else {
              c.pos.velX = c.dir == 0 ? fastSpeed : -fastSpeed;
            }
          }
        }
      }
      for (int i = 0; i < sideCars.size(); i++) {// update side cars

        Creature weakPairCreature2 = (Creature) sideCars.elementAt(i);
        if (weakPairCreature2.size == target.size && weakPairCreature2.dir == target.dir
            && weakPairCreature2.state != 17) {
          weakPairCreature2.pos.velX = weakPairCreature2.pos.velX << 2;
          if ((weakPairCreature2.dir == 0 && weakPairCreature2.pos.x < target.pos.x)
              || (weakPairCreature2.dir == 4 && weakPairCreature2.pos.x > target.pos.x)
          ) {
            weakPairCreature2.pos.velX = -weakPairCreature2.pos.velX;
            weakPairCreature2.dir = weakPairCreature2.dir == 0 ? 4 : 0;
          }
        } else if (atk.size != target.size && weakPairCreature2.pos.velX != 0
            && weakPairCreature2.state != 17) {
          weakPairCreature2.pos.velX = weakPairCreature2.pos.velX << 1;
        }
      }

      // JOIN BALL to HOLDER on ready
      if (target.size == atk.size
          && target.pos.distanceTo(atk.pos) < GameConstants.SIZE_PAIR[atk.size]) {
        int pose = atk.size == 0
            ? (atk.dir == 0 ? 7 : 5)
            : (atk.dir == 0 ? 1 : 3);
        atk.release(ball);
        atk.queueAction(1, atk.dir);

        atk.setPose(15, pose);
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

        atk.launch(p, ball, 250);
      }
      return;
    }

    // Any action without a valid target counts as a failed move and costs one of bounceIndex's
    // remaining tries.
    crash(atk, type);
  }

  public boolean isInPlay() {
    if (state < 3) {
      return true;
    }
    return false;
  }

  public void crash(Creature atk, int type) {
    System.out.println("BAD");
    atk.onEnter();
    blockMask = -1;
    showHint = false;
    atk.release(ball);
    bounceIndex--;

    int cX = GameCanvas.toInt(cameraOffset.x);
    switch (type) {

    case 514:
      ball.chase(new Particle(atk.dir == 0 ? 352 + cX : -176 + cX, 0, GameCanvas.toInt(atk.pos.z)),
          atk.size == 0 ? 48 : 50);
      break;
    case 2056:
      ball.pos.moveToward(new Particle(0, 0, zLaneZero + ((zLaneOne - zLaneZero) >> 1)), 500);
      break;
    case 8208:
      ball.pos.moveToward(new Particle(0, 0, zLaneZero + ((zLaneOne - zLaneZero) >> 1)), 500);
      break;
    case 32772:
      ball.pos.moveToward(new Particle(88 + cX, 0, 64), 500);
      break;
    }
    for (int i = 0; i < cars.size(); i++) {
      Creature car = (Creature) cars.elementAt(i);
      // After a failure all traffic speeds up fourfold so the track clears and the end-of-round
      // check fires sooner.
      car.pos.velX = car.pos.velX << 2;
    }
    for (int i = 0; i < sideCars.size(); i++) {
      Creature car = (Creature) sideCars.elementAt(i);
      car.pos.velX = car.pos.velX << 2;
    }
  }

  public void resetCar(Creature car) {
    car.kickOff(car.dir);
    car.pos.velX = 0;
  }

  public void spawnCars(Creature liveCreature) {
    if (nextSpawnTime < GameCanvas.simClock) {
      // cars
      nextSpawnTime = GameCanvas.simClock + spawnIntervals[careerTier]
          + Math.abs(game.random.nextInt() % spawnJitter) - (spawnJitter >> 1);

      int spawnType = 3;
      int loopCount = 0;
      int creatureMask = collisionMask();
      // Weighted picks start only after two spawns have happened or once spawnLevel is above zero.
      if (spawnLevel > 0 || spawnCount > 1) {
        while (true) {
          // pick base type; a retry goes on from the last picked type
          int currentTiter = 0;
          int randomIndex = Math.abs(game.random.nextInt() % 100);
          for (; spawnType < 9; spawnType++) {
            // spawnWeights is indexed by spawn type minus 3 and column spawnLevel, so spawnLevel
            // must stay within 0..3 and types run 3..8; a roll at or above the running total for
            // all six rows leaves spawnType at 9.
            currentTiter += spawnWeights[spawnType - 3][spawnLevel];
            if (randomIndex < currentTiter) {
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
        // The first two spawns are fixed: a single car in the opposite lane, then a side car,
        // before weighted picks begin.
        spawnType = spawnCount == 0 ? 4 : 6;
      }

      spawnCount++;

      int atkCreatureDir = liveCreature.dir;
      int atkCreatureSize = liveCreature.size;

      int dir = atkCreatureDir == 0 ? 4 : 0;
      int laneZ = atkCreatureSize == 1 ? 0 : 1;
      int dxPair = 10;
      int dzPair = laneZ == 1 ? 15 : -10;

      Creature c = null, c2 = null;

      System.out.println(new StringBuffer("spawnType : ").append(spawnType).toString());

      switch (spawnType) {

      case 3:
        // Bits 3, 4, 7 and 8 of the mask mark cars of the other size by same/opposite direction
        // and carrying state, so each spawn type refuses to add a car where one of the same kind
        // already exists.
        if ((creatureMask & (1 << 7)) != 0) {return;}
        c = new Creature(game, new Particle(laneX(atkCreatureDir), 0, laneZ(laneZ)), true, laneZ, 1,
            atkCreatureDir, spawnType);
        break;

      case 4:
        if ((creatureMask & (1 << 8)) != 0) {return;}
        c = new Creature(game, new Particle(laneX(dir), 0, laneZ(laneZ)), true, laneZ, 1,
            dir, spawnType);
        break;
      case 5:
        c = new Creature(game, new Particle(laneX(dir), 0, laneZ(atkCreatureSize)), true, atkCreatureSize,
            1, dir, spawnType);
        break;
      case 6:
        c2 = new Creature(game, new Particle(laneX(dir), 0, laneZ(atkCreatureSize)), false,
            atkCreatureSize, 1, dir, spawnType);
        break;
      case 7:
        // For pair types the side car is built first; the later mask check can still return, in
        // which case neither car of the pair is added.
        if ((creatureMask & (1 << 3)) != 0 || (creatureMask & (1 << 8)) != 0) {return;}

        c2 = new Creature(game, new Particle(laneX(atkCreatureDir) + (atkCreatureDir == 0 ? dxPair : -dxPair), 0,
            laneZ(laneZ) + dzPair), false, laneZ, 1, atkCreatureDir, spawnType);
        c2.carrying = true;
        if ((creatureMask & (1 << 7)) != 0) {return;}
        c = new Creature(game, new Particle(laneX(atkCreatureDir), 0, laneZ(laneZ)), true, laneZ, 1,
            atkCreatureDir, spawnType);
        c.carrying = true;
        break;

      case 8:
        if ((creatureMask & (1 << 4)) != 0 || (creatureMask & (1 << 7)) != 0) {return;}
        c2 = new Creature(game, new Particle(laneX(dir) + (dir == 0 ? dxPair : -dxPair), 0,
            laneZ(laneZ) + dzPair), false, laneZ, 1, dir, spawnType);
        c2.carrying = true;
        if ((creatureMask & (1 << 8)) != 0) {return;}
        c = new Creature(game, new Particle(laneX(dir), 0, laneZ(laneZ)), true, laneZ, 1,
            dir, spawnType);
        c.carrying = true;
        break;
      }

      if (c != null) {
        // A car of a different size than the active one moves at slowSpeed; a car of the same size
        // moves at fastSpeed, negated when heading left (dir 4).
        c.pos.velX = c.size != atkCreatureSize ? slowSpeed : fastSpeed;
        c.pos.velX = c.dir == 4 ? -c.pos.velX : c.pos.velX;
        cars.addElement(c);
      }
      if (c2 != null) {
        // Side cars carry a small fixed-point offset over whole speeds so they drift slightly
        // relative to the main cars.
        c2.pos.velX = c2.size != atkCreatureSize ? wideSpeed : narrowSpeed;
        c2.pos.velX = c2.dir == 4 ? -c2.pos.velX : c2.pos.velX;
        sideCars.addElement(c2);
      }
    }
  }

  public int laneX(int dir) {
    // Spawns enter at the left edge of the view for dir 0 and at the 176-pixel right edge
    // otherwise.
    return dir == 0 ? GameCanvas.toInt(cameraOffset.x)
        : 176 + GameCanvas.toInt(cameraOffset.x);
  }

  public int laneZ(int laneZ) {
    return laneZ == 1 ? zLaneOne : zLaneZero;
  }

  public Creature findActiveCar() {
    if (isCareer && (passedCount >= levelTargets[careerTier])) {return null;}
    for (int i = 0; i < cars.size(); i++) {
      Creature car = (Creature) cars.elementAt(i);
      if (car.attacking) {return car;}
    }
    return null;
  }

  public boolean canSwitchInto(Creature car, Creature liveCreature) {
    int carScreenX = GameCanvas.toInt(car.pos.x - cameraOffset.x);

    if (car.carrying) {return false;}

    boolean inLane = (car.dir == 0
        && carScreenX >= laneBounds[0][0]
        && carScreenX <= laneBounds[0][1])

        || (car.dir == 4
            && carScreenX >= laneBounds[1][0]
            && carScreenX <= laneBounds[1][1]);

    if (inLane && liveCreature != null) {
      if (car.size == liveCreature.size && car.dir != liveCreature.dir) {
        // A same-size side car strictly between the two cars blocks the switch.
        int minX = Math.min(car.pos.x, liveCreature.pos.x);
        int maxX = Math.max(car.pos.x, liveCreature.pos.x);

        for (int i = 0; i < sideCars.size(); i++) {
          Creature c2 = (Creature) sideCars.elementAt(i);
          int c2x = c2.pos.x;
          if (c2.size == liveCreature.size && (minX < c2x && c2x < maxX)) {
            return false; // blocked
          }
        }
      }
      return inLane;
    }

    return inLane;
  }

  public int collisionMask() {
    Creature active = findActiveCar();
    int mask = 0;
    // With no active car every bit is set, which makes spawnCars reject every type; spawnCars
    // itself is only called while an active car exists.
    if (active == null) {return -1;}
    for (int i = 0; i < cars.size(); i++) {
      Creature car = (Creature) cars.elementAt(i);
      if (car.equals(active)) {
        continue;
      } else if (car.size == active.size) {mask |= 1 << 5;}
      else
        if (car.dir == active.dir) {mask |= (car.carrying ? 1 << 7 : 1 << 3);}
        else {mask |= (car.carrying ? 1 << 8 : 1 << 4);}
    }
    for (int i = 0; i < sideCars.size(); i++) {
      Creature car = (Creature) sideCars.elementAt(i);

      if (car.size == active.size) {mask |= 1 << 6;}
    }
    return mask;
  }

  public void paintHud(Graphics g, int col) {
    g.setColor(Input.blinkColors[colorIndex]);
    if (col != 280) {
      for (int i = 0; i < cars.size(); i++) {
        Creature c = (Creature) cars.elementAt(i);
        if (c.type != -1 || c.attacking) {continue;}
        paintCar(g, c);
        break;
      }
      for (int i = 0; i < sideCars.size(); i++) {
        Creature c = (Creature) sideCars.elementAt(i);
        if (c.type != -1) {continue;}
        paintCar(g, c);
        break;
      }
    }
    char[] hudChars = game.boldFont.wrapText(GameCanvas.strings[col], 172);
    int sb = game.boldFont.getTextHeight(hudChars);

    game.drawGradientPanel(g, 0, 220 - (sb + 4 + 17), 176, sb + 4);
    game.boldFont.drawChars(g, hudChars, 88, 220 - ((sb >> 1) + 2 + 17), 3);
  }

  public void paintCar(Graphics g, Creature car) {

    int width = car.size == 0 ? 23 : 30;
    int height = car.size == 0 ? 48 : 50;
    if (car.state == 17) {
      int temp = width;
      width = height;
      height = temp;

    }
    int w = (width * 3) >> 1;
    int h = (height * 3) >> 1;

    // The outline is centred half a car height above the car's ground point and drawn one and a
    // half times the car's size; a state 17 car is drawn with width and height swapped.
    int y = JugglingScene.invertY(car.pos.z) - (height >> 1);
    g.drawArc(GameCanvas.toInt(car.pos.x) - (w >> 1),
        y - (h >> 1), w, h, 0, 360);

  }

  public void onEvent(int len) {
    switch (len) {
    case 280:
      resetTrack();
      resetSideCars();
      cars.addElement(new Creature(game, new Particle(88, 0, zLaneZero),
          true, 0, 16, 4, -1));
      Creature s = new Creature(game, new Particle(rightLaneX, 0, zLaneOne), false, 1, 1,
          4, 0);
      sideCars.addElement(s);
      break;

    case 282:
      resetTrack();
      resetSideCars();
      cars.addElement(new Creature(game, new Particle(rightLaneX, 0, zLaneOne), true, 1,
          16, 4, -1));
      break;

    case 283:
      resetTrack();
      resetSideCars();
      warning = true;

      sideCars.addElement(
          new Creature(game, new Particle(leftLaneX + GameCanvas.toInt(GameConstants.SIZE_PAIR[1]), 0,
              zLaneOne), false, 1, 17, 4, -1));
      // Page 283 relies on resetTrack having just put the starting car at index 0.
      Creature left = (Creature) cars.elementAt(0);
      left.setState(8);
      left.sprite.frameIndex = Math.min(left.sprite.lastFrame - 1, 3);
      ball.visible = false;
      Creature sideCar = (Creature) sideCars.elementAt(0);
      sideCar.sprite.frameIndex = Math.min(sideCar.sprite.lastFrame - 1, 5);
      break;
    }
    ((Creature) cars.elementAt(0)).followHolder(ball);

  }
}
