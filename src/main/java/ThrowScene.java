/*
 * Runs one throwing round as a state machine driven by updateFrame. State -10 shows a tip and 0
 * waits for the start prompt. States 1 to 3 send a hand to the ball, let it catch the ball and
 * throw it. In state 4 the player turns the bouncer, 5 waits before the next throw, and 6 and 7
 * show and slide away the result. pickSide stores the side the ball goes to in lastSide, and
 * turnBouncer stores the player's choice in pendingSide. A throw counts as caught only when both
 * match as the ball passes the bouncer's depth.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** A hand throws the ball towards the bouncer, who has to turn to the side it comes from **/

public class ThrowScene extends JugglingScene implements GameConstants {

	/**
	 * A quarter of PLAY_TOP. It is the depth the ball starts from, and it is subtracted from the
	 * bouncer's depth to get the length of a throw.
	 */
	public static final int quarterWidth = (JugglingScene.PLAY_TOP >> 2);
	
	// Horizontal start position of the left hand
	public static final int leftStart = (88-ThrowScene.quarterWidth);


	public final int ballLimit = 60;

	public final int sideMargin = 25;

	public final int handLeft = 2;
	public final int handRight = 3;

	public final int sideNone = 0;
	/**
	 * Side 1 is the middle throw: pickSide offsets the target by lastSide-1, so 0 lands left, 1 at
	 * the centre and 2 right. pendingSide starts at side 1 for each throw, so a player who presses
	 * nothing matches only a middle throw.
	 */
	public final int sideStraight = 1;
	public final int sideCenter = 2;
	public final int sideRight = 3;

	// Goal image position and width
	public int goalX, goalWidth;

	// Time round wait
	public long nextTime;

	// Side the ball was thrown to
	public static int lastSide;

	// Side the player turned to
	public static int pendingSide;


	public int dropIndex;

	// Prompt arrow offset
	public int flicker;

	// Rounds where the player picked the right side
	public boolean[] caught = new boolean[8];

	public Runner ball;

	public Creature bouncer;

	public Creature[] hands = new Creature[2];

	// Alternating hand
	public int handIndex;

	// Spin applied to curved throws
	public int curveSpin;

	/**
	 * Curved throws can happen only while this is set, and only from career tier 2 on.
	 */
	public boolean dynamic;

	// Prompt arrows graphic
	public PackedSprite arrowPrompt;

	public ThrowScene(GameCanvas canvas, boolean careerMode)
	{
		super(canvas, careerMode);
		init();
	}

	public void init()
	{
		// The tip is shown outside career mode, or when prefs has no marked entry of either kind.
		if (game.prefs.findMarked(true) == 0 && game.prefs.findMarked(false) == 0 || !isCareer) {
			state = -10;

		} else {
			state = 0;
		}

		roundScore = 0;
		dropIndex = -1;
		lastSide = sideStraight;
		nextTime = 0;
		// One round has 8 throws. caught has 8 entries for this reason, and the round shown is
		// hudSlots-bounceIndex+1.
		bounceIndex = 8;
		hudSlots = bounceIndex;
		dynamic = true;
	}

	public void runLoadStep(int step)
	{
		switch (step) {
			case 0:
				// Show these images on loading screen
				enter(true, 16);
				goalWidth = goalImage.getWidth();
				// Centres the goal on the 176 pixel screen. For example, a width of 100 gives
				// goalX 38.
				goalX = (176 - goalWidth) >> 1;
				// HUD counters/graphics
				setupHud(true);
				game.loadingTick();
				// Input key graphics to show on prompts
				arrowPrompt = new PackedSprite("dodge_prompt_arrows");
				arrowPrompt.visible = true;
				game.loadingTick();
				break;

			case 1:
				ball = new Runner(game, 88, 0, quarterWidth, Runner.LOW_BOUNCE);
				// Spin offset grows with the career tier
				curveSpin = 15 + (5 * (careerTier+1) / 4);
				game.loadingTick();
				break;

			case 2:
				preloadSprites();

				// Create bouncer and throwing hands
				Particle position = new Particle(88, 0, MID_LINE-20);
				bouncer = new Creature(game, position, true, 0, 0, 6, 2);
				// updateBouncer walks the bouncer back to this copy of its start position.
				bouncer.target = position.copy();
	
				game.loadingTick();

				position = new Particle(ThrowScene.leftStart, 0, 0);
				hands[0] = new Creature(game, position, false, 1, 1, 1, 0);
				hands[1] = new Creature(game, position, false, 1, 1, 1, 0);
				handIndex = 0;

				game.loadingTick();
				break;

			case 3:
				game.loadingTick();
				game.finishLoading();
				break;

			default:
				break;

		}
	}

	public void resetBall()
	{
		ball.pos.stop();
		ball.pos = new Particle(88,0,quarterWidth);
		ball.updateSize();
		ball.resetAccel();
	}

	public void chooseHand()
	{
		// Alternates between the two hands. The pre-increment is taken modulo 2, so the index goes
		// 0, 1, 0.
		handIndex = ++handIndex % 2;
		if (Math.abs(game.random.nextInt()) % 2 == 0) {
			Particle initPos = new Particle(ThrowScene.leftStart, 0, 0);
			hands[handIndex].pos = initPos.copy();
			hands[handIndex].setPose(1, 1);
		} else {
			Particle initPos = new Particle(176-ThrowScene.leftStart, 0, 0);
			hands[handIndex].pos = initPos.copy();
			hands[handIndex].setPose(1, 3);
		}
		// Clearing the bouncer's hold and speedOffset undoes what the previous throw's grab and
		// turnBouncer left behind.
		bouncer.releaseHold(ball);
		if (bouncer.state == 3) {
			bouncer.setPose(0, 6);
		}
		pendingSide = sideStraight;
		bouncer.sprite.speedOffset = 0;
	}

	public void paintBackdrop(Graphics g)
	{
		paintWorld(g);
		paintGoal(g);
		paintGoalImage(g, 88);
		paintHud(g);
		// Draw in depth order
		if (ball.pos.z > bouncer.pos.z) {
			ball.draw(g, cameraOffset);
			bouncer.draw(g, cameraOffset);
		} else {
			bouncer.draw(g, cameraOffset);
			ball.draw(g, cameraOffset);
		}
		for (int i = 0; i < hands.length; i++)
			hands[i].draw(g, cameraOffset);


		// Round number
		game.drawBalloonText(g, GameCanvas.strings[86] + " " + (hudSlots-bounceIndex+1));

		if (state == -10) {
			renderTip(g);
		}

		// Score label in passed round
		if (state >= 6) paintSlideBanner(g);

		if (state == 0) paintCareerLabel(g);


	}

	public void paintBounceCount(Graphics g)
	{

		for (int i = 0; i < hudSlots; i++) {

			// Each slot is centred in its own hudBallWidth cell. With a width of 10, slot 2 is at
			// 5+20+1+5 = 31.
			int drawX = 5+i * hudBallWidth+1;
			drawX += hudBallWidth >> 1;
			PackedSprite slotAnim = (PackedSprite)hudBallAnim.copy();
			// Slots below bounceIndex are throws still to come. The slot at bounceIndex is the
			// throw just resolved, because bounceIndex is already decremented. Caught throws use
			// the alternate animation.
			if (i < bounceIndex) {

				g.drawImage(hudBallImage, drawX, 10, Graphics.HCENTER | Graphics.VCENTER);
			} else if (caught[i]) {
				slotAnim = (PackedSprite)hudBallAnimAlt.copy();
			}

			// Current slot animates, earlier ones show their last frame
			if (i == bounceIndex) {
				slotAnim.paint(g, drawX, 10, hudFrame, Graphics.HCENTER | Graphics.VCENTER);
				// hudFrame advances once per paint and stops on the last column. resetHudFrame
				// restarts it for each resolved throw.
				if (hudFrame < slotAnim.frameCols-1) hudFrame++;
			} else if (i > bounceIndex) {
				slotAnim.paint(g, drawX, 10, slotAnim.frameCols-1, Graphics.HCENTER | Graphics.VCENTER);
			}

		}

	}

	public void renderTip(Graphics g)
	{
		TextRenderer font = game.mainFont;
		final int pad = 4;
		int width = 174;
		char[] lines = font.wrapText(GameCanvas.strings[26], width-(pad<<1));
		int textHeight = font.getTextHeight(lines)+(pad<<1);

		// Panel just below the bouncer
		int y = JugglingScene.invertY(bouncer.pos.z)+6;

		game.drawGradientPanel(g, 1, y, width, textHeight);
		font.drawChars(g, lines, 88, y + (textHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);

		y -= 2;
		// Arrows moving apart on both sides
		arrowPrompt.paint(g, 99+flicker, y - 24, 1, 6);
		arrowPrompt.paint(g, 77-flicker, y - 24, 2, 10);
		// flicker cycles 0 to 3, so each arrow drifts outward 3 pixels and then snaps back.
		if (flicker < 3)
			flicker++;
		else
			flicker = 0;
	}


	public void updateFrame(int keys, int heldKeys, long time)
	{
		if (keys == 131072) {
			game.pauseScene();
			return;
		} else if (keys == 1048576 && Input.cheatActivated && state < 6) {
			// Skip ahead to the result
			roundScore = 1000;
			showResultPrompt();
			state = 6;
			return;
		}
		
		// == Standard body update ==
		if (lastTickMillis > 0) {
			clockMillis += time - lastTickMillis;

			// Play time counts only after the start prompt, in states above 0.
			if (state > 0) {
				//Elapsed time
				playMillis += time - lastTickMillis;
			}
		}
		lastTickMillis = time;

		if (state < 6) {
			ball.tick(clockMillis);
			updateBouncer(clockMillis);
			steerHand();
			updateBanners(clockMillis);

			for (int i = 0; i < hands.length; i++)
				hands[i].update(clockMillis);
		}

		game.updateBalloon(time, 5);
		
		if (state > 0 && state < 6) {
			onExit();
			onLeave();
		}
		
		switch (state) {
			// Tutorial message with arrows
			case -10:
				if ((keys & 0x1020) != 0) {
					state = 0;
					arrowPrompt = null;

				}
				break;

			// Waiting for the start prompt
			case 0:
				if (checkPrompt(keys)) {
					state = 1;
					game.hud.reset();
					game.createBalloon();
				}
				bouncer.releaseHold(ball);
				bouncer.setPose(0, 6);
				break;

			// Send a hand to pick up the ball
			case 1:

				if (game.isBalloonGone()) {
					resetBall();
					chooseHand();

					hands[handIndex].setState(1);

					int ballPlumbLine = GameCanvas.toInt(ball.pos.x);
					int targetX =  ballPlumbLine;
					// The hand heads for the ball's x and depth at speed 90. State 2 waits until
					// it is aligned.
					hands[handIndex].target = new Particle(targetX, 0, GameCanvas.toInt(fromScreenY(invertY(ball.pos.z))));
					hands[handIndex].pos.moveToward(hands[handIndex].target, 90);
					state = 2;
				}
				break;

			case 2:

				if (hands[handIndex].isAlignedWithTarget()) {
					hands[handIndex].pos.stop();
					hands[handIndex].catchBall(ball, 1, hands[handIndex].dir == 1 ? (4) : (0));
					// Ends the hand's frame range two frames early. State 3 waits for frame 1,
					// where pickSide throws.
					hands[handIndex].sprite.lastFrame -= 2;
					state = 3;
				}
				break;

			case 3:

				// Throw once the hand animation reaches frame 1
				if (hands[handIndex].sprite.frameIndex == 1) {
					pickSide();
					state = 4;
				}
				break;
			case 4:
				if (pendingSide == sideStraight) {

					int throwLength = GameCanvas.toInt(bouncer.pos.z) - quarterWidth;
					// A turn is accepted only once per throw, and only before the ball covers the
					// last sixteenth of the throw. With a bouncer depth of 120 and quarterWidth
					// 30, throwLength is 90 and input closes at depth 115.
					if (GameCanvas.toInt(ball.pos.z) < throwLength+quarterWidth-(throwLength >> 4)) {
						if ((keys & 0x808) != 0 || (keys & 0x2010) != 0) {
							turnBouncer(keys);

						}
					}
				}
				// Ball has reached the bouncer
				if (ball.pos.z > bouncer.pos.z) {
					// A miss clears the hint flag. In either case, bounceIndex is decremented
					// below.
					if (lastSide != pendingSide) {

						dropIndex = -1;
						showHint = false;
					} else {
						caught[bounceIndex-1] = true;
						bouncer.startFlash();
						onEnter();
						armFlash();

						roundScore += 200;

						// Places the ball half its width in front of the bouncer. A middle throw
						// is then held, and a side throw is kicked on.
						ball.pos.z = bouncer.pos.z - GameCanvas.toFixed(ball.halfWidth);
						if (lastSide == sideStraight) {
							bouncer.grab(ball);

						} else {
							ball.kick(2, Runner.MIN_STEP);
						}
					}

					bounceIndex--;
					resetHudFrame();
					state = 5;
					// Wait two seconds before the next throw
					nextTime = clockMillis+2000;
				}
				break;


			case 5:
				clampActor(ball);
				if (nextTime < clockMillis) {
					// Balls left and target score not reached yet
					if (bounceIndex > 0 && !(isCareer && roundScore >= GameConstants.MODE_TARGETS[game.mode][1])) {

						// On tier 0, a missed throw (caught[bounceIndex] is the one just resolved)
						// sends the player back to the start prompt. A side or middle hint is
						// shown there.
						if (careerTier == 0 && !caught[bounceIndex])  {
							nextPromptMillis = clockMillis + 3500;
							int textIndex = 278;
							if (lastSide == sideStraight) textIndex = 279;
							game.hud.showMessage(GameCanvas.strings[textIndex], textIndex);
							state = 0;
						} else {
							state = 1;
							game.createBalloon();
						}
						nextTime = clockMillis;

						// Round ended
					} else if (bouncer.state == 0 || bouncer.state == 3 || bouncer.state == 7) {
						hands[handIndex].pos.stop();
						state = 6;
						showResultPrompt();
					}
				}
				break;


			case 6:
				if ((keys & 0x1020) != 0) {
					state = 7;
				}
				break;


			case 7:
				// The banner moves 30 pixels per frame until slideStart reaches 175.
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


	public void updateBouncer(long time)
	{

		// Only in bouncer state 6 does the bouncer walk at speed 25 back to its target, snapping
		// onto it when aligned. In any other state it stands still.
		if (bouncer.state == 6) {
			if (!bouncer.pos.isMoving()) {
				bouncer.pos.moveToward(bouncer.target, 25);
			} else {
				if (bouncer.isAlignedWithTarget()) {
					bouncer.pos = bouncer.target.copy();
					bouncer.setPose(0, 6);
				}

			}

		} else {
			bouncer.pos.stop();
		}

		bouncer.update(time);
	}


	public void steerHand()
	{
		// A hand in state 1 that has stopped gets a sideways velocity of 60: negative x when dir
		// is 4, positive when dir is 0. A hand already moving keeps its course.
		if (hands[handIndex].state == 1 && hands[handIndex].dir == 4) {
			if (!hands[handIndex].pos.isMoving()) {
				hands[handIndex].pos.setVel(-60, 0, 0);
			}

		} else if (hands[handIndex].state == 1 && hands[handIndex].dir == 0) {
			if (!hands[handIndex].pos.isMoving()) {
				hands[handIndex].pos.setVel(60, 0, 0);
			}

		}
	}


	// Throw ball to a random side
	public void pickSide()
	{
		Vector choices = new Vector();
		for (int i = 0; i < 3; i++) {
			// Side 1 only from tier 1 on and never twice in a row
			if (i != sideStraight || (careerTier != 0 && lastSide != sideStraight)) {
				choices.addElement(new Integer(i));
			}
		}

		Integer choice = (Integer)choices.elementAt(Math.abs(game.random.nextInt() % choices.size()));
		lastSide = choice.intValue();

		int spin = 0;
		int curveRoll = 0;
		if (dynamic) {
			if (careerTier > 1)
				curveRoll = Math.abs(game.random.nextInt() % 2);
		}

		int ballOriginX = 88;
		// Three eighths of the goal width on either side of 88. For a goal width of 100, sides 0,
		// 1 and 2 land at 51, 88 and 125.
		int targetX = ballOriginX+(((goalWidth*3) >> 3)*(lastSide-1));
		int targetY = this.MID_LINE;
		if (curveRoll == 1) {
			// Curved throw
			switch (lastSide) {
				case 0: spin = this.curveSpin; break;
				case 2: spin = -this.curveSpin; break;
				// A curved middle throw spins either way at random and aims at the bouncer's own
				// depth instead of MID_LINE.
				default: spin = Math.abs(game.random.nextInt() % 2) == 0 ? -this.curveSpin : this.curveSpin;
				targetY = GameCanvas.toInt(bouncer.pos.z);
			}
		}
		// Throw speed grows by 17 per career tier, and the fixed upward velocity of 80 lifts the
		// ball into an arc.
		ball.pushToward(new Particle(targetX, 0, targetY), 158+(careerTier*17), spin);
		ball.pos.setVelY(80);
	}

	// Turn the bouncer to the pressed side
	public void turnBouncer(int keys)
	{
		if ((keys & 0x808) != 0) {
			pendingSide = 0;
			bouncer.passTo(4);
		} else {
			pendingSide = 2;
			bouncer.passTo(0);
		}

		// Speed up the animation by how close the ball already is
		int throwLength = bouncer.pos.z - GameCanvas.toFixed(quarterWidth);
		// percent is the share of the throw the ball has already covered. If the ball is halfway,
		// the ratio is one half and percent is 50. speedOffset then becomes -50, so the later the
		// player turns, the faster the turn plays.
		int percent = 100 - GameCanvas.toInt((GameCanvas.fixedDiv(bouncer.pos.z-ball.pos.z, throwLength) * 100));
		bouncer.sprite.speedOffset = -percent;
	}


	public boolean canPause()
	{
		// Pausing is allowed until the result is shown in state 6.
		if (state < 6)
			return true;

		return false;
	}

}
