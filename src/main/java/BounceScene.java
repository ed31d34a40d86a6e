import javax.microedition.lcdui.Graphics;

// Heading game: state -10 shows the tutorial pages, -20 waits for the start prompt, 1 is play
public class BounceScene extends JugglingScene implements GameConstants {


    /**
     * Score per hit result, indexed by the hitGood, hitPerfect and hitMiss values below.
     */
    public final int[] scoreValues = { 0, 10, 20, 30, 40 };

    
    public final int phaseIdle = 0;
    public final int phaseAiming = 1;
    public final int phaseThrowing = 2;
    public final int phaseLanded = 3;

    public final int hitGood = 1;
    public final int hitPerfect = 2;
    public final int hitMiss = 3;

	public Runner ball;
	public Creature bouncer;

	// Directional prompt graphic
	public PackedSprite arrowPrompt;
	
	public boolean ballDropped;

	public boolean bouncePending;
	
	public MovingPoint bounceMark;
	
	public long bounceUntil;

	public int bounceHeight;
	
	public int markColor;
	
	// Height at which the ball should be headed
	public int targetY; 

	// Heading leniency - easiest is 6 pixels, harder tiers less
	public int tolerance;
	
	// Good bounces in a row
	public int streak;
	
	
	public BounceScene(GameCanvas canvas, boolean careerMode)
	{
		super(canvas, careerMode);
		init();
	}
	
	public void init()
	{
		roundScore = 0;
		streak = 0;
		// Without any saved record, or outside career mode, play starts with the tutorial pages; a
		// returning career player goes straight to the start prompt.
		if (game.prefs.findMarked(true) == 0 && game.prefs.findMarked(false) == 0 || !isCareer) {
			state = -10;

		} else {
			state = -20;
		}
		countText = "";
		// Bounce indicator graphic on HUD
		hudSlots = 3;
		// Number of indicators showing
		bounceIndex = 3;
	
		// Launch height of the ball
		bounceHeight = 140;
			
		bouncePending = false;
		bounceMark = null;
			
		// Tutorial page and the message ids shown on each page
		tutorialStep = 0;
		// Each entry is a strings index, so tutorialStep must stay below tutorialPages.length when
		// renderTutorial reads it.
		tutorialPages = new int[] {
			32, 33, 34 };

		showHint = true;	
	}	

	// Loading steps
	public void runLoadStep(int step)
	{
		switch (step) {
		case 0:
			// Show these images on loading screen
			enter(false, 8);
			game.loadingTick();
			// HUD counters/graphics
			setupHud(true);
			game.loadingTick();
			// Input key graphics to show on prompts
			arrowPrompt = new PackedSprite("dodge_prompt_arrows");
			arrowPrompt.visible = true;
			game.loadingTick();
			break;
	
		case 1:
			// Career tier 0 gives a window of 6 pixels either side of targetY, tier 1 gives 5, and so
			// on. It is set here, as careerTier is only known once the scene is built.
			tolerance = 6 - careerTier;
			createBall();
			game.loadingTick();
			break;
			
		case 2:
			preloadSprites();
			createBouncer();
			game.loadingTick();
			break;
			
		case 3:
			// targetY depends on the ball created in step 1, so this must run after createBall.
			computeTargetY();
			game.finishLoading();			
			break;

		default:
			break;
		}
	}

	public void createBall()
	{
		// Ball is centred on screen width
		ball = new Runner(game, 88, 70, 110, Runner.HIGH_BOUNCE);
		// Gravity grows by a quarter per career tier, so 49 at tier 0 becomes 73 at tier 2 and the
		// ball falls faster.
		ball.setGravity(49 + (49 * careerTier / 4));
		ball.chase(new Particle(88, 70,110), bounceHeight);
		ball.showShadow = false;
		
	}
	
	public void createBouncer()
	{
		bouncer = new Creature(game, new Particle(88, 0, 110), true, 2, 0, 6, 0);
	}
	
	public void paintBackdrop(Graphics g)
	{
		paintWorld(g);

		// Ball & player
		bouncer.draw(g, cameraOffset);
		// The ball is drawn only during the tutorial and play, never at the start prompt or on the
		// result screen.
		if (state > -20 && state < 2) 
			renderBall(g);

        // HUD, target marker and last hit marker
        if (state > -20  || bounceIndex < hudSlots || state == -10) {
			paintHud(g);
			// Target height marker
			g.setColor(0xffffff);
			// The marker sits targetY pixels above the bouncer's feet on screen, one pixel wider
			// than the ball.
			GameCanvas.drawCircle(g, 88, JugglingScene.invertY(bouncer.pos.z)-targetY, ball.halfWidth+1);
			// Marked hit position, coloured by result
			if (bounceMark != null && bounceUntil > clockMillis) {
				switch (markColor) {
					case 0: g.setColor(0x00ff00); break;
					case 1: g.setColor(0xffff00); break;
					default: g.setColor(0xff0000);
				}
				GameCanvas.drawCircle(g, GameCanvas.toInt(bounceMark.x), JugglingScene.invertY(bouncer.pos.z)-GameCanvas.toInt(bounceMark.y), ball.halfWidth+1);
			}
        }

		if (state == -10) {
			// Tutorial page
			renderTutorial(g);
			
		} else if (state == -20) {
			paintCareerLabel(g);
					
		} else if (state >= 2) {
			// Score label in passed round
			paintSlideBanner(g);
		}
	}

	public void renderBall(Graphics g)
	{
		ball.draw(g, cameraOffset);
	}
	
	public void renderTutorial(Graphics g)
	{
		switch (tutorialStep) {
		    // Flash the marker on the target height
			case 1: 
				if (bounceMark == null)
					bounceMark = new MovingPoint(88, targetY);
				
				// Restarts the half-second flash once per second of the clock, and only after the
				// previous flash has ended.
				if (Math.abs(clockMillis % 1000) > 500 && bounceUntil < clockMillis) {
					bounceUntil = clockMillis + 500;
					markColor = 0;
				}
				break;
		    // Cycle the bounce counter	
			case 2: 
				// With 3 slots each step lasts 500 ms, so the counter goes 3, 2, 1, 0 and then
				// repeats every two seconds.
				bounceIndex = hudSlots-Math.abs((int)clockMillis % 2000) / (2000/(hudSlots+1));				
				break;
			default:
				break;
		}

		// Tutorial message panel
		TextRenderer font = game.mainFont;
		// Wraps to the screen width of 176 less 6 pixels of padding on each side.
		char[] lines = font.wrapText(GameCanvas.strings[tutorialPages[tutorialStep]], (176-12));
		int textHeight = font.getTextHeight(lines);
		game.drawGradientPanel(g, 0, hudHeight, 176, (textHeight + 12));
		font.drawChars(g, lines, 88, hudHeight + 6 + (textHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
	}
	
	public void updateFrame(int keys, int heldKeys, long time)
	{
		if (keys == 131072) {
			game.pauseScene();
			return;
		} else if (keys == 1048576 && Input.cheatActivated && state < 2) {
			// Skip ahead to the result
			roundScore = 1000;
			showResultPrompt();
			state = 2;
			return;
		}
		
		// == Standard game states update ==
		if (lastTickMillis > 0) {
			// The first tick only records the time, so no large jump is added to the clock.
			clockMillis += time - lastTickMillis;
			if (state > -20 || bounceIndex < hudSlots) {
				if (state < 2) {
					// Update elapsed time
					playMillis += time - lastTickMillis;
					countText = Long.toString(playMillis / 1000);
					if (bounceIndex < hudSlots)
						bouncer.update(clockMillis);
				}
			}
		}
		lastTickMillis = time;
		if (state > -20 && state < 2) {
			onExit();
			onLeave();
		}
		
		switch (state) {
			// Tutorial pages
			case -10:
				// Either of the two keys in this mask turns the page; the tutorial ends after the
				// last page.
				if ((keys & 0x1020) != 0) {
					tutorialStep++;							
					if (tutorialStep >= tutorialPages.length) {
						// Tutorial finished
						state = -20;
						tutorialStep = 0;
						hudSlots = 3;
						bounceIndex = 3;
					}
				}
				break;
				
			// Waiting for the start prompt
			case -20:
				if ((keys & 0x1020) != 0) {
					if (checkPrompt(keys)) {
						state = 1;
						game.hud.reset();
					}
				}
				break;
				
			// Ball bounces up and down
			case 1:
				// A press counts only while the ball is falling and no heading is already pending,
				// so holding or repeating the key cannot score twice.
				if ((keys & 0x1020) != 0 && ball.pos.velY < 0 && !bouncePending) {
					System.out.println("bounce key pressed");
					bouncePending = true;
					// Show the mark for a second
					bounceUntil = clockMillis + 1000;
					// A hit must lie strictly inside targetY plus or minus tolerance; with targetY
					// 100 and tolerance 6 that is heights 95 to 105.
					if (GameCanvas.toInt(ball.pos.y) < targetY+tolerance && GameCanvas.toInt(ball.pos.y) > targetY-tolerance) {
						bounceMark = new MovingPoint(GameCanvas.toInt(ball.pos.x), targetY);
						// Good bounce mark
						markColor = 0;
						// up to max 20 consecutive
						if (streak < 20) streak++;
						armFlash();
						// Add to score
						roundScore += 50;

					} else {
						// Missed bounce mark
						bounceMark = new MovingPoint(GameCanvas.toInt(ball.pos.x), GameCanvas.toInt(ball.pos.y));
						// Ball bounces lower after a miss
						bounceHeight -= 17;
						// Bad bounce mark
						markColor = 2;
						streak = 0;
					}
											
				}
				if (bouncer.state != 5) {
					// The heading animation starts once the ball has come down below targetY but
					// is still above the head at 70.
					if (GameCanvas.toInt(ball.pos.y) < targetY && GameCanvas.toInt(ball.pos.y) > 70 && bouncePending) {
						// Switch to the heading animation
						System.out.println("bounce animation playing");
						bouncer.setPose(5, 6);
						bouncer.queueAction(0,  6);
						bouncePending = false;
					
						// Pressed early - skip the first frame
						if (GameCanvas.toInt(bounceMark.y) < 86) {
							System.out.println("Frame set to HEAD_BOUNCE_FRAME_SKIP");
							bouncer.sprite.frameIndex = 1;
						}
					}
				}	
				
								
				if (bouncer.state == 5) {
					// Relaunch the ball once the heading animation is far enough
					if (GameCanvas.toInt(ball.pos.velY) < 0 && bouncer.sprite.frameIndex >= 3) {
						System.out.println("bounce ball");
						// After the career target is reached the ball is sent up to 220 so it
						// leaves the screen above the head and ends the round below.
						if (isCareer && roundScore >= GameConstants.MODE_TARGETS[game.mode][1]) {
							ball.chase(new Particle(88, 70, 110), 220);
						}else
							ball.chase(new Particle(88, 70,110), bounceHeight); 

						// The new launch changes the flight, so the target height must be worked
						// out again.
						computeTargetY();

					}
				}
				
				
				ball.advance();
				bouncer.update(clockMillis);
				updateBanners(clockMillis);
				
				// End play once the target score is reached and the ball is above the head
				if (isCareer && roundScore >= GameConstants.MODE_TARGETS[game.mode][1])
				{
					// True once the ball is drawn above the top of the screen.
					if (invertY(bouncer.pos.z) - GameCanvas.toInt(ball.pos.y) < 0 ) {
						state = 2;
						showResultPrompt();

					}
				}

				// Ball hit the ground
				if (GameCanvas.toInt(ball.pos.y) == 0) {
					resetHudFrame();
					bouncePending = false;
					bounceMark = null;
					
					showHint = false;
					
					// Advance to next, if any left
					if (--bounceIndex == 0) {
						state = 2;
						showResultPrompt();
						bouncer.onEnter();
					} else {
						// Relaunch ball
						bounceHeight = 140;
						createBall();
						state = -20;
						nextPromptMillis = clockMillis + 1750;						
						showIdlePrompt();
						bouncer.onEnter();
						ballDropped = false;
						computeTargetY();
					}
				}
				break;
				
			// Round over
			case 2: 
				bouncer.update(clockMillis);
				if ((keys & 0x1020) != 0)
					state = 3;

				break;
				
			case 3: 

				bouncer.update(clockMillis);
				if (slideStart < 175) {
					// Slide the banner
					slideStart += 30;
				} else {
					finishRound();
				}
				break;

			default:
				break;
		}
	}	
	 
	public boolean canPause()
	{
			if (state < 2)
				return true;
		
		return false;
	}

	/**
	 * Simulates the flight with the ball's whole-pixel velocity and gravity, first to count the
	 * steps until it falls back to height 70, then again to the height reached four steps before
	 * that.
	 */
	public void computeTargetY()
	{
		// Step the ball until it falls back to the head
		int velocity = GameCanvas.toInt(ball.pos.velY);
		int vertical = GameCanvas.toInt(ball.pos.y);
		int stepCount = 0;
		// Ends only when the ball is at or below 70 while not rising.
		while (vertical > 70 || velocity > 0) { 
			velocity -= GameCanvas.toInt(ball.gravity);
			vertical += velocity / 10;			
			stepCount++;
		}
		// Takes away the step that first went below 70.
		stepCount--;		
		velocity = GameCanvas.toInt(ball.pos.velY);
		vertical = GameCanvas.toInt(ball.pos.y);
		// Height a few steps before it reaches the head
		for (int i = 0; i < stepCount-4; i++) {
			velocity -= GameCanvas.toInt(ball.gravity);
			vertical += velocity / 10;				
		}

		
		targetY = vertical;
	}
}
