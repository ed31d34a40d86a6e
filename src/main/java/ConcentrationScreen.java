import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen with a scrolling two-lane strip of tiles. The creature steers between lanes, scores while
 * its tile glows, hits cones and does tricks on trick pads. State -10 is the tutorial, 0 the start
 * prompt, 2 the camera returning, 3 speeding up, 4 cruising, 5 past the finish line, 6 after a
 * crash, 7 the result and 8 the closing slide.
 */
public class ConcentrationScreen extends JugglingScene implements GameConstants {
    public static final int quarterWidth = PLAY_TOP >> 2;
    public static final int runnerStartZ = quarterWidth;

    // Lane change step at cruising speed and at top speed.
    public static final int minScrollStep = GameCanvas.toFixed( 12 );
    public static final int maxScrollStep = GameCanvas.toFixed( 18 );

    // Tile kinds.
    public final int kindLow = 0;
    public final int kindRise = 1;
    public final int kindFall = 2;
    public final int kindHigh = 3;
    public final int kindLowPad = 4;
    public final int kindHighPad = 5;
    public final int kindSix = 6;

    public final int typeLow = 0;
    public final int typeRise = 1;
    public final int typeFall = 2;
    public final int typeHigh = 3;
    public final int typeLowPad = 4;
    public final int typeHighPad = 5;
    public final int typeSix = 6;
    public final int typeTwelve = 12;

    public static Image[] tileImages = new Image[2];
    public static Image[] glowImages = new Image[2];
    public static Sprite conesSprite;
    public static Sprite trickPadSprite;
    public static PackedSprite dodgeArrows;

    // Cruising scroll speed.
    public int targetSpeed;

    // Upper scroll limit for increasing the scrolling speed.
    public int maxSpeed;

    // Distance travelled. Drives the gradual speed-ups.
    public int distance;
    public int nextSpeedUpDistance;

    // Tile size and the lane limits.
    public int tileWidth;
    public int tileHeight;
    public int lowerBound;
    public int upperBound;
    public int remainingAttempts;

    // Tile kinds currently in the strip.
    public Vector tileTypes;

    // Fixed-point score. Only grows while the creature is on a glowing tile.
    public int score;

    // Cones and trick pads in play.
    public Vector obstacles;
    public Vector trickPads;

    public Creature creature;
    public Runner runner;
    public boolean glowOn;

    // Set while the creature is over a trick pad.
    public boolean onTrickPad;

    // Are we in the middle of a trick?
    public boolean inTrick;

    // Set when a crash happened above the middle speed.
    public boolean fastCrash;

    public int lastTileType;
    public int finishSpeed;

    // Speed lost per frame after a crash.
    public int deceleration;

    // The distance at which the last trick started.
    public int lastTrickDistance;

    // Finish line, once it has been placed.
    public Particle finishLine;
    public Particle stripOrigin;

    public int selectedIndex;
    public long nextGlowToggle;

    public ConcentrationScreen ( GameCanvas game, boolean isCareer ){
        super( game, isCareer );
        tileTypes = new Vector();
        obstacles = new Vector();
        trickPads = new Vector();
        selectedIndex = -1;
        init();
    }

    public void init (){
        roundScore = 0;

        scrollTarget = 0;

        remainingAttempts = 3;
        hudSlots = 3;
        bounceIndex = 3;
        lastTileType = -1;
        showHint = true;
    }

    public void runLoadStep ( int index ){
        switch ( index ){
            case 0:
                game.loadingTick();
                // The tutorial runs when neither prefs count has anything yet, or whenever the
                // screen is not part of a career. Its steps are walked in order through tutorialStep.
                if ( game.prefs.findMarked( true ) == 0 && game.prefs.findMarked( false ) == 0 || !isCareer ){
                    state = -10;
                    tutorialPages = new int[] { 266, 267, 268, 269 };
                    tutorialStep = 0;
                } else {
                    state = 0;
                }
                game.loadingTick();
                break;
            case 1:
                game.loadingTick();
                resetInput();
                game.loadingTick();
                setupHud( true );
                game.loadingTick();
                break;
            case 2:
                runner = new Runner( game, 59, 0, runnerStartZ );
                game.loadingTick();
            break;
            case 3:
                tileImages[0] = GameCanvas.createImage( "concentration_tile" );
                tileImages[1] = GameCanvas.createImage( "concentration_tile_curve" );
                tileWidth = tileImages[1].getWidth();
                tileHeight = tileImages[1].getHeight();
                game.loadingTick();
                glowImages[0] = GameCanvas.createImage( "concentration_tile_glow" );
                glowImages[1] = GameCanvas.createImage( "concentration_tile_curve_glow" );
                game.loadingTick();
                conesSprite = new TileSprite( "cones", 1, 1 );
                conesSprite.setRangeX( 0, 0 );
                conesSprite.delay = 100;
                game.loadingTick();

                // The arrows are loaded only for the tutorial, and only the tutorial paint paths
                // use them.
                if ( state == -10 ){
                    dodgeArrows = new PackedSprite( "dodge_prompt_arrows" );
                    game.loadingTick();
                }

                trickPadSprite = new TileSprite( "trick_pad", 2, 1 );
                game.loadingTick();
            break;
            case 4:
                final int initialPosition = 146;

                stripOrigin = new Particle( 0, initialPosition, 0 );
                int centreZ = JugglingScene.fromScreenY( initialPosition );

                // Half the distance between the two lanes.
                final int halfSpan = JugglingScene.fromScreenY( 220 - ( tileHeight >> 1 ) );
                // The lanes sit symmetrically around the strip's centre row, so lowerBound and
                // upperBound are halfSpan apart from centreZ in each direction.
                lowerBound = centreZ - halfSpan;
                upperBound = centreZ + halfSpan;
                // Needs tileWidth from stage 3 and the bounds above. Tutorial tiles also depend on
                // state, which is set in stage 0.
                fillInitialTiles();

                moveObjects();

                // Cruising speed grows 18 per career tier: tier 0 gives 50, tier 1 gives 68, tier 2
                // gives 86. careerTier is only set after the constructor, so both are set here.
                targetSpeed = 50 + careerTier * 18;
                // Top speed is 130 at tier 0 and grows 10 per tier.
                maxSpeed = 130 + careerTier * 10;
            break;
            case 5:
                preloadSprites();
                // Starts on the lower lane, offset by half of TITLE_Y.
                creature = new Creature( game, new Particle( 44, 0, GameCanvas.toInt( lowerBound ) +
                                GameCanvas.toInt( GameConstants.TITLE_Y >> 1 ) ), true, 1, 0, 0, 0 );
                creature.windUp( runner );
                creature.followHolder( runner );
                glowOn = true;
            break;
            case 6:
                game.finishLoading();
            break;
        }
    }

    public void resetInput (){
        enter( false, 8 );
    }

    public void paintBackdrop ( Graphics g ){
        paintWorld( g );
        paintTiles( g );
        paintHud( g );
        drawObjects( g );
        if ( state == -10 ){
            drawPrompt( g );
        } else if ( state == 0 ){
            paintCareerLabel( g );
        } else if ( state >= 7 ){
            paintSlideBanner( g );
        }
    }

    /**
     * Tiles are laid left to right from stripOrigin, one tileWidth apart. Drawing stops at the
     * 176-pixel screen edge even if more tiles are queued.
     */
    public void paintTiles ( Graphics g ){
        final int x = GameCanvas.toInt( stripOrigin.x ) - GameCanvas.toInt( cameraOffset.x );
        final int baseY = GameCanvas.toInt( stripOrigin.y ) - GameCanvas.toInt( cameraOffset.y );

        int i = 0;
        final int len = tileTypes.size();
        int tileX = x;
        int tileY = baseY + ( tileHeight >> 1 );
        // Low tiles (typeLow and typeLowPad) are anchored by their bottom edge at the strip centre. The
        // other kinds are anchored by their top edge half a tile above it. Each straight tile is
        // two copies of the half-width image.
        while ( i < len && tileX < 176 ){
            final int type = ( ( Integer )tileTypes.elementAt( i ) ).intValue();
            switch ( type ){
                case typeLow:
                    // Intentional fall-through
                case typeLowPad:
                    g.drawImage( tileImages[0], tileX, tileY, Graphics.BOTTOM | Graphics.LEFT );
                    g.drawImage( tileImages[0], tileX +
                                    tileImages[0].getWidth(), tileY, Graphics.BOTTOM | Graphics.LEFT );
                break;
                case typeRise:
                    g.drawImage( tileImages[1], tileX, baseY - ( tileHeight >> 1 ), Graphics.TOP | Graphics.LEFT );
                break;
                case typeFall:
                    // typeFall reuses the curve image drawn with transform 2 instead of a separate
                    // image.
                    FrameWork.drawFrame( g, tileImages[1], 0, 0, tileX, baseY - ( tileHeight >> 1 ), tileWidth, tileHeight, 2 );
                break;
                case typeHigh:
                    // Intentional fall-through
                case typeHighPad:
                    g.drawImage( tileImages[0], tileX, baseY - ( tileHeight >> 1 ), Graphics.TOP | Graphics.LEFT );
                    g.drawImage( tileImages[0], tileX +
                                    tileImages[0].getWidth(), baseY - ( tileHeight >> 1 ), Graphics.TOP | Graphics.LEFT );
                break;
            }

            // The glow is drawn over the plain tile.
            if ( glowOn ){
                switch ( type ){
                    case typeLow:
                        // Intentional fall-through
                    case typeLowPad:
                        g.drawImage( glowImages[0], tileX, tileY, Graphics.BOTTOM | Graphics.LEFT );
                        g.drawImage( glowImages[0], tileX +
                                        tileImages[0].getWidth(), tileY, Graphics.BOTTOM | Graphics.LEFT );
                    break;
                    case typeRise:
                        g.drawImage( glowImages[1], tileX, baseY - ( tileHeight >> 1 ), Graphics.TOP | Graphics.LEFT );
                    break;
                    case typeFall:
                        FrameWork.drawFrame( g, glowImages[1], 0, 0, tileX, baseY - ( tileHeight >> 1 ), tileWidth, tileHeight, 2 );
                    break;
                    case typeHigh:
                        // Intentional fall-through
                    case typeHighPad:
                        g.drawImage( glowImages[0], tileX, baseY - ( tileHeight >> 1 ), Graphics.TOP | Graphics.LEFT );
                        g.drawImage( glowImages[0], tileX +
                                        tileImages[0].getWidth(), baseY - ( tileHeight >> 1 ), Graphics.TOP | Graphics.LEFT );
                    break;
                }
            }

            tileX += tileWidth;
            i++;
        }
    }

    /**
     * The finish line is a light bar with a darker one-pixel border, as tall as the strip.
     */
    public void drawObjects ( Graphics g ){
        if ( finishLine != null ){
            final int lineX = GameCanvas.toInt( finishLine.x ) - GameCanvas.toInt( cameraOffset.x );
            final int top = GameCanvas.toInt( stripOrigin.y ) - ( tileHeight >> 1 ) - GameCanvas.toInt( cameraOffset.y );
            final int lineWidth = 8;
            g.setColor( 0xaa5500 );
            g.fillRect( lineX - 1, top, lineWidth + 2, tileHeight );
            g.setColor( 0xff8900 );
            g.fillRect( lineX, top, lineWidth, tileHeight );
        }

        // First paint all the cones that are not in front of the creature.
        // Then draw the creature. Finally, draw the cones that overlap him
        // from the front.
        final int len = obstacles.size();

        // Cones that overlap the creature from the front, drawn last.
        final Vector frontCones = new Vector();
        // A cone is held back and drawn after the creature only when it lies within
        // creature.radius of x 44 and sits at a lower z. Only those cones overlap the creature
        // from the front.
        for ( int i = 0; i < len; i ++ ){
            final Sprite s = ( Sprite )obstacles.elementAt( i );
            final int coneX = GameCanvas.toInt( s.owner.x );
            final int coneZ = GameCanvas.toInt( s.owner.z );
            if ( coneX < ( 44 + creature.radius )
                    && coneX > ( 44 - creature.radius )
                    && coneZ < GameCanvas.toInt( creature.pos.z ) ){
                frontCones.addElement( s );
            } else {
                drawObstacle( g, s );
            }
        }

        drawTrickPads( g );
        drawPlayer( g );

        final int len2 = frontCones.size();
        for ( int i = 0; i < len2; i ++ ){
            drawObstacle( g, ( Sprite )frontCones.elementAt( i ) );
        }
    }

    public void drawObstacle ( Graphics g, Sprite s ){
        final int w = s.width;
        final int h = s.height;
        final int x = GameCanvas.toInt( s.owner.x ) - GameCanvas.toInt( cameraOffset.x );
        // Cones more than one sprite width past the right edge are not drawn.
        if ( x - s.width > 176 ){
            return;
        }
        // The quarter-height offset shifts the base of the cone image down, so the cone appears to
        // stand on its z position.
        final int y = JugglingScene.invertY( s.owner.z ) + ( h >> 2 ) - GameCanvas.toInt( cameraOffset.y );
        if ( s.drawTransform != 0 ){
            // Knocked-over cones are drawn with a transform
            FrameWork.drawFrame( g, s.image, 0, 0, x - ( w >> 1 ),
                    y - h, w, h, s.drawTransform );
        } else {
            s.paint( g, x, y, Graphics.BOTTOM | Graphics.HCENTER );
        }
    }

    public void drawTrickPads ( Graphics g ){
        final int w = trickPadSprite.width;
        // Pads are drawn from the back of the list forward. Pads past x 176 are skipped.
        for ( int i = trickPads.size() - 1; i >= 0; i-- ){
            final Particle p = ( Particle )trickPads.elementAt( i );
            final int x = GameCanvas.toInt( p.x ) - GameCanvas.toInt( cameraOffset.x );
            if ( x <= 176 ){
                int y = JugglingScene.invertY( p.z ) - GameCanvas.toInt( cameraOffset.y );

                // Lit frame while the creature is on the pad
                final int frame = p.landed ? 1 : 0;
                trickPadSprite.paint( g, x, y, frame, Graphics.VCENTER | Graphics.LEFT );

                final int centerX = x + ( w >> 1 );
                if ( state == -10 ){
                    y -= 4;
                    // The value cycles 0,0,1,1,2,2,3,3 over eight frames, giving a small bob.
                    final int bounce = ( ( game.frameCounter % 8 ) >> 1 );
                    dodgeArrows.paint( g, centerX, y - bounce,
                            3, Graphics.BOTTOM | Graphics.HCENTER );

                    final int textY = y - ( dodgeArrows.height + 4 + 2 );
                    game.mainFont.drawText( g, GameCanvas.strings[12], centerX, textY, Graphics.BOTTOM | Graphics.HCENTER );
                }
            }
        }
    }

    public void paintWorld ( Graphics g ){
        super.paintWorld( g );
    }

    public void drawPlayer ( Graphics g ){
        // Draw order depends on the steering direction, so the creature is drawn over the runner
        // when dir is not 1.
        if ( creature.dir == 1 ){
            runner.draw( g, cameraOffset );
            creature.draw( g, cameraOffset );
        } else {
            creature.draw( g, cameraOffset );
            runner.draw( g, cameraOffset );
        }
        if ( state == -10 ){
            // The up and down arrows around the creature are shown only during the tutorial step
            // about the cones.
            if ( tutorialPages[tutorialStep] == 267 ){
                final int y = JugglingScene.invertY( creature.pos.z );
                final int x = GameCanvas.toInt( creature.pos.x );
                final int wobble = ( game.frameCounter % 8 ) >> 1;
                dodgeArrows.paint( g, x, y - 50 - 2 - wobble, 0, Graphics.BOTTOM | Graphics.HCENTER );
                dodgeArrows.paint( g, x, y + 2 + wobble,
                        3, Graphics.TOP | Graphics.HCENTER );
            }
        }
    }

    /**
     * Per frame: time bookkeeping, then while playing (states 3 to 6) glow, pads, scroll, steering
     * and banners, then finish or crash checks, then the per-state work.
     */
    public void updateFrame ( int key, int heldKeys, long currentTime ){
        if ( key == 131072 ){
            game.pauseScene();
        }
        if ( key == 1048576 && Input.cheatActivated && state < 7 ){
            // Skip straight to the result with a high score.
            roundScore = 1000;
            showResultPrompt();
            state = 7;
            return;
        }

        // The first frame only records the time. Without this guard, the whole current time would
        // be added to the clocks.
        if ( lastTickMillis > 0 ){
            clockMillis += currentTime - lastTickMillis;
            // playMillis only advances while playing, so the counter text pauses in the tutorial,
            // prompts and result.
            if ( state >= 3 && state <= 6 ){
                playMillis += currentTime - lastTickMillis;
                countText = Long.toString( playMillis / 1000 );
            }
        }
        lastTickMillis = currentTime;
        if ( state >= 3 && state <= 6 ){
            checkGlow();
            checkTrickPadHit();
            updateCamera();
            updatePlayerMotion( heldKeys, key );
            updateBanners( clockMillis );

            // Passing the finish line ends the run; otherwise check for a crash.
            if ( state != 5 && finishLine != null &&
                    GameCanvas.toInt( creature.pos.x ) >= GameCanvas.toInt( finishLine.x ) ){
                state = 5;

                finishSpeed = scrollTarget;
                // Crossing the finish line guarantees at least the mode's listed score.
                roundScore = Math.max( MODE_TARGETS[game.mode][1], roundScore );
            } else if ( checkCollision() && state != 6 ){
                // Crash: lose an attempt and slow down.
                remainingAttempts--;
                bounceIndex--;
                resetHudFrame();
                state = 6;
                creature.release( runner );
                creature.kickOff( 0 );
                showHint = false;
                inTrick = false;

                // Decelerate proportional to current speed
                deceleration = Math.min( 12, GameCanvas.toInt( Math.abs( GameCanvas.toFixed
                    ( scrollTarget ) ) / 10 ) );

                // A crash at or above the midpoint of cruising and top speed is remembered. At
                // tier 0 that midpoint is (50+130)/2 = 90.
                if ( scrollTarget >= ( ( targetSpeed + maxSpeed ) >> 1 ) ){
                    fastCrash = true;
                }
            }

            // The trick animation has finished.
            if ( inTrick && creature.sprite.frameIndex == creature.sprite.lastFrame ){
                creature.setPose( 1, 0 );
                runner.visible = true;
                inTrick = false;
            }
        }
        switch ( state ){
            case -10:
                handleInput( key, clockMillis );
            break;
            case 0:
                if ( checkPrompt( key ) ){
                    state = 3;
                    creature.setState( 1 );
                    game.hud.reset();
                }
            break;
            case 2:
                if ( !cameraOffset.moving ){
                    state = 0;
                }
            break;
            case 3:
                // Speeding up starts from at least 35 and adds 2 per frame until cruising speed,
                // then switches to cruising. Velocities are pushed out again every frame.
                scrollTarget = Math.max( 35,
                        scrollTarget +
                            2 );
                moveObjects();
                if ( scrollTarget >= targetSpeed ){
                    scrollTarget = targetSpeed;

                    state = 4;
                }
            break;
            case 5:
                // Past the finish line the speed halves each frame. The round ends once the
                // creature is past x 191, beyond the 176-pixel screen.
                scrollTarget = scrollTarget >> 1;
                moveObjects();
                if ( GameCanvas.toInt( creature.pos.x ) > 191 ){
                    endRound();
                }
            break;
            case 6:
                // After a crash the runner drifts back a tenth of the speed each frame while
                // everything slows.
                scrollTarget = Math.max( 0, scrollTarget - deceleration );
                runner.pos.x -= GameCanvas.toFixed( scrollTarget ) / 10;
                moveObjects();

                creature.sprite.speedOffset /= 3;

                // Play resumes only after the crash animation has ended and the scroll has fully
                // stopped. Without remaining attempts the round ends instead.
                if ( creature.sprite.frameIndex == creature.sprite.lastFrame && scrollTarget == 0 ){
                    if ( remainingAttempts > 0 ){
                        state = 3;
                        creature.windUp( runner );
                        creature.setPose( 1, 0 );
                        creature.onEnter();
                    } else {
                        endRound();
                    }
                }
            break;
            case 7:
                // Bits 0x1020 are the confirm keys, used here and for tricks.
                if ( ( key & 0x1020 ) != 0 ){
                    state = 8;
                }
            break;
            case 8:
                // The slide moves 30 per frame and finishes the round once it reaches 175, which
                // takes six frames from 0.
                if ( slideStart < 175 ){
                    slideStart += 30;
                } else {
                    finishRound();
                }
            break;
        }
        cameraOffset.stepFrames();
    }

    public void endRound (){
        state = 7;
        setActions( ( byte )1, ( byte )7 );
        showResultPrompt();
    }

    /**
     * Confirm moves on to the next tutorial step. On the glow step the glow blinks every 400 ms
     * until then.
     */
    public void handleInput ( int key, long currentTime ){
        // We're always showing the instructions here
        if ( ( key & 0x1020 ) != 0 ){
            applyAction( currentTime );
        }
        switch ( tutorialPages[tutorialStep] ){
            case 266:
                // Blink the tile glow
                if ( nextGlowToggle < clockMillis ){
                    nextGlowToggle = clockMillis + 400;
                    glowOn = !glowOn;
                }
            break;
        }
    }

    public void applyAction ( long currentTime ){
        final int action = tutorialPages[tutorialStep];
        switch ( action ){
            case 266: {
                glowOn = true;
                advanceIndex();
                break;
            }
            case 267: {
                // Needs at least one cone. The tutorial layout adds a cone pair through kindHighPad.
                final Sprite s = ( Sprite )obstacles.firstElement();

                // Pan the camera to the first cone
                cameraOffset.setTargetFrames( GameCanvas.toInt( s.owner.x ) - 88, 0, 10 );
                advanceIndex();
                break;
            }
            case 268: {
                final Particle p = ( Particle )trickPads.firstElement();

                // Pan the camera to the first trick pad
                cameraOffset.setTargetFrames( GameCanvas.toInt( p.x ) - 88, 0, 5 );
                advanceIndex();
                break;
            }
            // The last step returns the camera to 0. State 2 waits for it to stop and then shows
            // the start prompt.
            case 269: {
                // Take the camera back to the start.
                cameraOffset.setTargetFrames( 0, 0, 5 );
                state = 2;
                break;
            }
        }
    }

    /**
     * No end check. Step 269 leaves the sequence through state 2 instead of advancing.
     */
    public void advanceIndex (){
        tutorialStep++;
    }

    public void drawPrompt ( Graphics g ){
        final int action = tutorialPages[tutorialStep];
        int x = 2;
        int width = 172;
        final TextRenderer font = game.boldFont;

        // The first two blurbs are drawn in the right half, from x 88 with width 86. The others
        // span nearly the full screen.
        switch ( action ){
            case 266:
                // Intentional fall-through
            case 267:
                x = 88;
                width = 176 - x - 2;
                break;
        }
        final char[] blurb = font.wrapText( GameCanvas.strings[action], width - 2 - 4 );
        final int padding = 4;
        final int labelHeight = font.getTextHeight( blurb ) + ( padding << 1 );

        // Determine the vertical position of the various blurbs
        final int pos;
        switch ( action ){
            case 266:
                // Intentional fall-through
            case 267:
                // Cases 266 and 267 are centred vertically in the 220-pixel screen. 268 sits just
                // under the HUD, and the rest sit above y 203.
                pos = ( 220 - labelHeight ) >> 1;
                break;
            case 268:
                pos = hudHeight;
                break;
            default:
                pos = 203 - labelHeight - 2;
                break;
        }
        game.drawGradientPanel( g, x, pos, width, labelHeight );

        font.drawChars( g, blurb, x + ( width >> 1 ), pos + ( labelHeight >> 1 ), Graphics.HCENTER | Graphics.VCENTER );
    }

    public void updateCamera (){
        // The scroll does not advance past the finish line, but objects still move.
        if ( state != 5 ){
            advanceScroll();
        }
        updateWorld();

        // Update the sprite animation to match the speed
        int dist = ( targetSpeed - scrollTarget );
        if ( state == 5 ){
            dist = ( targetSpeed - GameCanvas.toInt( creature.pos.velX ) );
        }
        creature.sprite.speedOffset = ( dist > 0 ? ( dist << 1 ) : dist );
        creature.update( clockMillis );
        creature.followHolder( runner );
        runner.tick( clockMillis );
    }

    /**
     * The glow is recomputed from scratch each frame from the tile under the creature's x. Curve
     * tiles (typeRise and typeFall) always glow, low tiles glow near the lower lane, and high tiles glow
     * near the upper lane, each within 14 pixels.
     */
    public void checkGlow (){
        glowOn = false;

        // Find the tile under the creature
        int index = -1;

        int progressX = GameCanvas.toInt( stripOrigin.x );
        final int x = GameCanvas.toInt( creature.pos.x );
        final int creatureY = JugglingScene.invertY( creature.pos.z );
        // Counts whole tiles from the strip origin up to the creature's x. Past the end of the
        // queued strip (after the finish line) the last tile counts, as the track repeats it.
        while ( progressX < x && index < tileTypes.size() - 1 ){
            index++;
            progressX += tileWidth;
        }

        final int type = ( ( Integer )tileTypes.elementAt( index ) ).intValue();
        final int pad = 14;
        switch ( type ){
            case typeLow:
                // Intentional fall-through
            case typeLowPad:
                if ( creatureY > JugglingScene.invertY( lowerBound ) - pad ){
                    glowOn = true;
                }
            break;
            case typeRise:
                // Intentional fall-through
            case typeFall:
                glowOn = true;
            break;
            case typeHigh:
                // Intentional fall-through
            case typeHighPad:
                if ( creatureY < JugglingScene.invertY( upperBound ) + pad ){
                    glowOn = true;
                }
            break;
        }
    }

    /**
     * Only pads touched while glowing count. The scan stops at the first hit, so pads earlier in
     * the list keep their old landed flag.
     */
    public void checkTrickPadHit (){
        int len = trickPads.size();
        for ( int i = len - 1; i >= 0; i-- ){
            final Particle p = ( Particle )trickPads.elementAt( i );
            if ( glowOn && GameCanvas.checkCollision( creature.pos, p, 6, trickPadSprite.width >> 1, false ) ){
                onTrickPad = true;

                p.landed = true;
                return;
            }
            p.landed = false;
        }
        onTrickPad = false;
    }

    /**
     * Runs once per frame while playing, except past the finish line.
     */
    public void advanceScroll (){
        distance += scrollTarget;

        if ( glowOn ){
            // Scoring runs only on a glowing tile. At tier 0 the gain is speed/50 points per
            // frame, so speed 50 adds one point each frame. Higher tiers divide by 100.
            score += GameCanvas.toFixed( scrollTarget ) /
                    ( careerTier == 0 ? 50 : 100 );
            super.armFlash();
        }
        this.roundScore = GameCanvas.toInt( score );

        // Speed up a little at regular distances.
        if ( distance > nextSpeedUpDistance && scrollTarget < maxSpeed ){
            // The next speed-up comes 1000 distance units later, or a multiple of 1000 once the
            // speed is at least twice cruising. Each speed-up adds 3, capped at maxSpeed.
            nextSpeedUpDistance = distance + 1000 *
                    Math.max( 1, scrollTarget / targetSpeed );

            scrollTarget += 3;

            // Don't allow exceeding the cap either.
            scrollTarget = Math.min( scrollTarget, maxSpeed );
            moveObjects();
        }
    }

    public void updatePlayerMotion ( int heldKeys, int key ){
        // No steering or tricks while finishing or after a crash.
        if ( state == 6 || state == 5 ){
            return;
        }

        // Choose an increment based on the current speed.
        if ( !inTrick ){
            // The lane step scales with speed. Below cruising it is proportional, so half speed
            // gives half of minScrollStep. Above cruising it grows toward maxScrollStep in
            // proportion to scrollTarget/maxSpeed.
            int velocity = minScrollStep;

            if ( scrollTarget < targetSpeed ){
                velocity = minScrollStep * scrollTarget / targetSpeed;
            } else if ( scrollTarget > targetSpeed ){
                velocity = minScrollStep + ( maxScrollStep - minScrollStep ) *
                        ( scrollTarget ) / ( maxSpeed );
            }
            // Bits 0x202 steer toward upperBound and bits 0x8004 toward lowerBound. The position
            // is clamped to the lane, and the direction resets to 0 at a bound.
            if ( ( heldKeys & 0x202 ) != 0 ){
                creature.pos.z += velocity;
                if ( creature.pos.z >= upperBound ){
                    creature.pos.z = upperBound;
                    creature.setDir( 0 );
                } else {
                    creature.setDir( 1 );
                }
            } else if ( ( heldKeys & 0x8004 ) != 0 ){
                creature.pos.z -= velocity;
                if ( creature.pos.z <= lowerBound ){
                    creature.pos.z = lowerBound;
                    creature.setDir( 0 );
                } else {
                    creature.setDir( 7 );
                }
            } else {
                creature.setDir( 0 );
            }
        }


        // A trick is only possible on a trick pad, and at most once
        // every ten tiles of travel.
        if ( ( key & 0x1020 ) != 0 ){
            // Also needs onTrickPad from this frame's pad check. Distance grows by the scroll
            // speed, not by pixels.
            if ( onTrickPad && lastTrickDistance + tileWidth * 10 < distance ){
                inTrick = true;
                lastTrickDistance = distance;

                // Picks one of four trick animations, 8 to 11.
                final int trickIndex = Math.abs( game.random.nextInt() ) % 4;
                creature.dropBall( runner, 8 + trickIndex, 0 );
                creature.sprite.frameIndex = 0;

                score += GameCanvas.toFixed( 40 );
                creature.startFlash();
                // A trick above two thirds of top speed triggers onEnd.
                if ( scrollTarget > ( maxSpeed << 1 ) / 3 ){
                    creature.onEnd();
                }
                markPassed( GameCanvas.toInt( creature.pos.x ) );
            }
        }
    }

    // Mark the spare cones ahead that the trick clears, so they no longer
    // count as hits. They stay in the list so they still scroll off screen.
    public void markPassed ( int creatureX ){
        final int len = obstacles.size();
        for ( int i = 0; i < len; i++ ){
            final Sprite s = ( Sprite )obstacles.elementAt( i );

            // Only spare cones that are still active
            if ( !s.flagSpare || s.marked ){
                continue;
            }
            final int coneX = GameCanvas.toInt( s.owner.x );

            // Marks every active spare cone whose x lies below the creature's x plus its radius,
            // one tile and one cone width.
            if ( creatureX + creature.radius + tileWidth +
                    conesSprite.width > coneX ){
                s.marked = true;
            }
        }
    }

    /**
     * Returns true on the first new hit only. That cone is marked and knocked over with transform
     * 5, so it cannot count twice.
     */
    public boolean checkCollision (){
        // No hits while speeding up, after a crash or during a trick.
        if ( state == 3 || state == 6 || inTrick ){
            return false;
        }
        boolean collided = false;
        final int len = obstacles.size();

        for ( int i = 0; i < len; i ++ ){
            final Sprite s = ( Sprite )obstacles.elementAt( i );
            if ( s.marked ){
                // Already hit or cleared.
                continue;
            }

            // Spare cones only count while the tile glows.
            if ( s.flagSpare && !glowOn ){
                continue;
            }

            if ( GameCanvas.checkCollision( creature.pos, s.owner, 6, conesSprite.width >> 1, false ) ){
                collided = true;
                s.marked = true;
                s.drawTransform = 5;
                break;
            }
        }
        return collided;
    }

    /**
     * Fills the screen width plus one tile with low tiles, so chooseNextTile always finds at least
     * two tiles.
     */
    public void fillInitialTiles (){
        int i;
        for ( i = GameCanvas.toInt( stripOrigin.x );
                i < 176 + tileWidth; i += tileWidth ){
            tileTypes.addElement( new Integer( kindLow ) );
        }
        if ( state == -10 ){
            // Tutorial layout: a rise, two high tiles, a cone pair and
            // then a run of high tiles.
            appendTile( kindRise );
            i += tileWidth;
            appendTile( kindHigh );
            i += tileWidth;
            appendTile( kindHigh );
            i += tileWidth;
            appendTile( kindHighPad );
            final int position = i + 88;

            while ( i < position + tileWidth ){
                appendTile( kindHigh );
                i += tileWidth;
            }
        }
    }

    public void updateWorld (){
        super.updateScroll();
        stripOrigin.move();

        // Check if the first tile scrolled off. If so, generate the next one.
        if ( GameCanvas.toInt( stripOrigin.x ) <= -tileWidth ){
            stripOrigin.x += GameCanvas.toFixed( tileWidth );

            tileTypes.removeElementAt( 0 );
            // Once a finish line exists, lastTileType is not -1 and the track repeats that kind
            // for good.
            if ( lastTileType != -1 ){
                appendTile( lastTileType );
            } else if ( isCareer && roundScore >= 750 ){
                // Score reached: level out the track and place the finish line.
                lastTileType = ( ( Integer )tileTypes.lastElement() ).intValue();
                // Levels the track to a straight kind, so the finish is approached on flat tiles.
                switch( lastTileType ){
                    case typeRise:
                        // Intentional fall-through
                    case typeHighPad:
                        appendTile( kindHigh );
                        lastTileType = kindHigh;
                    break;
                    case typeFall:
                        // Intentional fall-through
                    case typeLowPad:
                        appendTile( kindLow );
                        lastTileType = kindLow;
                    break;
                    default:
                        appendTile( lastTileType );
                    break;
                }

                // The finish line sits at the far end of the queued tiles, moving with the scroll.
                final int finishX = GameCanvas.toInt( stripOrigin.x) + ( tileWidth
                        * tileTypes.size() );
                finishLine =
                    new Particle( finishX, 0, 0 );
                finishLine.setVel( -scrollTarget, 0, 0 );
            } else {
                chooseNextTile();
            }
        }

        // Move the cones and drop those that went off screen.
        int len = obstacles.size();
        // Lists are walked backwards so removing an element does not skip the next one.
        for ( int i = len - 1; i >= 0; i-- ){
            Sprite s = ( Sprite )obstacles.elementAt( i );
            s.owner.move();
            s.animate( clockMillis );
            if ( GameCanvas.toInt( s.owner.x ) < -conesSprite.width ){
                obstacles.removeElementAt( i );
            }
        }
        len = trickPads.size();
        for ( int i = len - 1; i >= 0; i-- ){
            Particle p = ( Particle )trickPads.elementAt( i );
            p.move();
            if ( GameCanvas.toInt( p.x ) < -( trickPadSprite.width << 1 ) ){
                trickPads.removeElementAt( i );
            }
        }
        if ( finishLine != null ){
            finishLine.move();
        }
    }

    // Picks the next tile from the last two tiles and some random chance.
    public void chooseNextTile (){
        // Reads the last two tiles, so the list must hold at least two.
        final int len = tileTypes.size();
        final int lastType = ( ( Integer )tileTypes.elementAt( len - 1 ) ).intValue();
        final int secondLast = ( ( Integer )tileTypes.elementAt( len - 2 ) ).intValue();
        // The roll is 0 to 5 at tier 0, 0 to 4 at tier 1, and 0 to 3 from tier 2 up. At top speed
        // it drops by one, which makes the cone kinds more likely.
        int roll = Math.abs( game.random.nextInt() % Math.max( 4, 4 - careerTier + 2 ) );
        if ( scrollTarget >= maxSpeed ){
            roll -= 1;
        }

        // Choose a new tile based on the last tile and some random chance
        int nextType = kindLow;
        switch ( lastType ){
            case typeLow:
                if ( careerTier > 0 ){
                    if ( roll <= 0 ){
                        nextType = kindLowPad;
                        break;
                    } else if ( roll == 1 && secondLast != kindLowPad ){
                        nextType = kindRise;
                        break;
                    }
                } else {
                    if ( roll <= 1 ){
                        nextType = kindRise;
                        break;
                    }
                }
                nextType = kindLow;
            break;
            case typeRise:
                if ( careerTier > 2 ){
                    if ( roll <= 0 ){
                        nextType = kindHighPad;
                        break;
                    } else if ( roll == 1 ){
                        nextType = kindFall;
                        break;
                    }
                } else {
                    nextType = kindHigh;
                    break;
                }
                nextType = kindHigh;
            break;
            case typeFall:
                if ( careerTier > 2 ){
                    if ( roll <= 0 ){
                        nextType = kindLowPad;
                        break;
                    } else if ( roll == 1 ){
                        nextType = kindRise;
                        break;
                    }
                } else {
                    nextType = kindLow;
                    break;
                }
                nextType = kindLow;
            break;
            case typeHigh:
                if ( careerTier > 0 ){
                    if ( roll <= 0 && careerTier > 0 ){
                        nextType = kindHighPad;
                        break;
                    } else if ( roll == 1 && secondLast != kindHighPad ){
                        nextType = kindFall;
                        break;
                    }
                } else {
                    if ( roll <= 1 ){
                        nextType = kindFall;
                        break;
                    }
                }
                nextType = kindHigh;
            break;
            case typeLowPad:
                nextType = kindLow;
            break;
            case typeHighPad:
                nextType = kindHigh;
            break;
        }
        appendTile( nextType );
    }

    /**
     * kindRise and kindFall add a diagonal row of three cones. kindLowPad and kindHighPad add a spare cone
     * pair and a trick pad. Other kinds add no objects.
     */
    public void appendTile ( int type ){
        tileTypes.addElement( new Integer( type ) );
        if ( type == kindFall || type == kindRise ){
            // A diagonal row of three cones between the lanes.
            final int conesHigh = GameCanvas.toInt( JugglingScene.fromScreenY( 220 - conesSprite.height ) ) << 1;
            // The three cones step down by a third of the span each time.
            final int conesLow = conesHigh / 3;
            final int delta = conesSprite.width >> 2;

            // Counted after the add, so this is the right edge of the new tile. kindRise also
            // shifts by a quarter cone width.
            int x = ( GameCanvas.toInt( stripOrigin.x ) ) +
                    tileWidth * tileTypes.size() + ( type == kindRise ? delta : 0 );
            int y = ( type == kindFall ?
                            GameCanvas.toInt( upperBound ) : GameCanvas.toInt( lowerBound ) + conesLow + conesLow );
            for ( int i = 0; i < 3; i++ ){
                final Sprite s = conesSprite.copy();
                s.owner = new Particle( x, 0, y );
                s.owner.setVel( -scrollTarget, 0, 0 );
                obstacles.addElement( s );
                x += delta;
                y -= conesLow;
            }
        } else if ( type == kindHighPad || type == kindLowPad ){
            int coneRadius = conesSprite.width >> 1;
            int segmentZ = GameCanvas.toInt( GameConstants.TITLE_Y );

            int offset = coneRadius + ( tileWidth >> 1 );

            // Start of this tile.
            final int x = ( GameCanvas.toInt( stripOrigin.x ) ) +
                    tileWidth * ( tileTypes.size() - 1 );
            int beginX = x + offset;
            int y = ( type == kindHighPad ?
                            GameCanvas.toInt( upperBound ) : GameCanvas.toInt( lowerBound ) + segmentZ );
            final Sprite firstCone = conesSprite.copy();
            firstCone.owner = new Particle( beginX, 0,
                y - coneRadius );

            firstCone.owner.setVel( -scrollTarget, 0, 0 );
            firstCone.flagSpare = true;
            obstacles.addElement( firstCone );

            final Sprite secondCone = conesSprite.copy();
            secondCone.owner = new Particle( beginX + coneRadius, 0,
                y - segmentZ + coneRadius );
            secondCone.owner.setVel( -scrollTarget, 0, 0 );
            secondCone.flagSpare = true;
            obstacles.addElement( secondCone );

            // A trick pad goes in front of the cone pair.
            y -= ( segmentZ >> 1 );
            JugglingScene.invertY( GameCanvas.toFixed( y ) );
            final Particle p = new Particle( x - ( trickPadSprite.width >> 1 ),
                    0, y );
            p.setVel( -scrollTarget, 0, 0 );
            trickPads.addElement( p );
        }
    }

    /**
     * Every moving object gets the same velocity, so the strip, cones, pads and finish line stay
     * in step. Call this after each change to scrollTarget.
     */
    public void moveObjects (){
        super.applyScroll();
        stripOrigin.setVel( -scrollTarget, 0, 0 );

        final int len = obstacles.size();
        for ( int i = len - 1; i >= 0; i-- ){
            final Sprite s = ( Sprite )obstacles.elementAt( i );
            s.owner.setVel( -scrollTarget, 0, 0 );
        }
        for ( int i = trickPads.size() - 1; i >= 0; i-- ){
            final Particle p = ( Particle )trickPads.elementAt( i );
            p.setVel( -scrollTarget, 0, 0 );
        }
        if ( finishLine != null ){
            finishLine.setVel( -scrollTarget, 0, 0 );
        }

        // Past the finish line the creature keeps its old speed on screen.
        if ( state == 5 ){
            // finishSpeed is the speed at the moment the finish line was crossed.
            creature.pos.setVel( finishSpeed - scrollTarget, 0, 0 );
        }
    }

    public boolean isRunning (){
        if ( state < 7 ){
            return true;
        }
        return false;
    }

}
