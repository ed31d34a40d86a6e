/*
 * Runs a timed ball minigame with two presses per attempt. First the player presses while a
 * sliding target circle overlaps the running fielder's shadow, then stops an oscillating swing
 * meter inside its green band. A stop in the band launches the ball from the pitcher to the
 * fielder, then from the fielder toward a random point across the goal, and scores 150 plus a
 * streak bonus; a stop outside it sends the ball off the fielder and starts a new attempt.
 * runLoadStep builds the actors and calls init, updateFrame advances the clocks and dispatches on
 * state (2 prompt, -10 tutorial, 3 play, 4 result), and during play updateGame steps the inner
 * gameMode machine. Layout lives in screen-space boxes and circles that are copied into the
 * actors' fixed-point positions every tick, and paintBackdrop draws it all shifted by
 * scrollOffset, which follows the animated cameraOffset.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class PitchGameScene extends JugglingScene implements GameConstants
{
   
    public final int PHASE_IDLE             = 0;
    public final int PHASE_READY            = 1;
    public final int PHASE_FLYING           = 2;
    public final int PHASE_DONE             = 3;
 
    /**
     * Screen width in pixels, used to centre the goal image and to span the horizon line when the
     * pitcher side is not drawn.
     */
    public final int SCREEN_WIDTH           = 176;
    public final int ORIGIN_VALUE           = 0;
    public final int LEFT                   = 1;
    public final int RIGHT                  = 2;
    public final int START_LEVEL            = 0;
    public final int MS_PER_SECOND          = 1000;

    public final int STEP_ONE               = 1;
    public final int STEP_TWO               = 2;
    public final int STEP_THREE             = 3;
    public final int STEP_FOUR              = 4;
    public final int STEP_FIVE              = 5;
    public final int STEP_SIX               = 6;
    public final int STEP_SEVEN             = 7;
    public final int STEP_EIGHT             = 8;
    public final int STEP_NINE              = 9;
    public final int STEP_TEN               = 10;
    public final int STEP_ELEVEN            = 11;
    public final int STEP_TWELVE            = 12;

    public final int RESULT_NONE            = 0;
    public final int RESULT_WEAK            = 1;
    public final int RESULT_OK              = 2;
    public final int RESULT_GOOD            = 3;
    /**
     * Top of the swing meter's travel; RESULT_MAX+1 (22) is the scale used both to turn swingPos
     * into a percent and as the number of gradient bands.
     */
    public final int RESULT_MAX             = 21;

    public final int MODE_ZERO              = 0;
    public final int MODE_ONE               = 1;
    public final int MODE_TWO               = 2;
    public final int MODE_THREE             = 3;
    public final int MODE_FOUR              = 4;
    public final int MODE_LAST              = 2;

    public final String MSG_UP_AWAY = "UP UP and AWAY!!";
    public final String MSG_PERFECT_PASS = "WOAH PERFECT PASS!!";
    public final String MSG_BETTER = "Hmm..You can Do better";
    public final String MSG_SISSY = "Yuck you play like a sissy";
    
    public final int    HIT_RADIUS         = 50;
    public final int    MAX_POWER          = 150;
    public final int    BALL_SPEED         = 5;
    /**
     * Screen y of the horizon line, on which the goal, the pitcher box and the catch zone stand.
     */
    public final int    HORIZON_Y          = 88;
    public final int    SWING_STEP_MAX    = 10;
    public final int    SWING_STEP_MIN    = 5;
    public final int    MIN_INDEX          = 0;
    public final int    LEVEL_STEP        = 1;
    public final int    TIMEOUT_MS         = 1000;
    public final int    DEFAULT_GAP       = 10;

    public Runner   ball;
    public Creature    pitcher;         
    public Creature    fielder;        
    public Creature    goalie;       

    public Point                 shadowPoint;       
    public Point                 centerPoint;      
    public Point                 startPoint;        
    public Point                 endPoint;       

    public Rect                 innerOval;         
    public Rect                 outerOval;     

  
    /**
     * Pixels per play tick that fielderBox runs along the ground zone; set per tier in init.
     */
    public int runSpeed;       
    /**
     * Pixels per play tick that ballTarget slides along the ground zone; set per tier in init.
     */
    public int throwSpeed;            
    /**
     * Radius of both the fielder's shadow circle and the ball target circle; it is smaller on
     * higher tiers, so alignment needs a closer press.
     */
    public int targetRange; 

    /**
     * Closeness thresholds in percent: from goodTolerance up to centerTolerance is green, from
     * perfectTolerance up to below goodTolerance is yellow, and below perfectTolerance is red.
     */
    public int centerTolerance;          
    public int goodTolerance;     
    public int perfectTolerance;    
    
    public int direction;         
    public Rect       hitZone;      
    public int hitBaseX;                                 

    public Rect       pitcherBox;        
    public Rect       fielderBox;       
    
    public Rect       catchZone;          
    public Circle                 ballTarget;        
    public Circle                 shadowMarker;      

    public Rect                 groundZone;          

    public Circle                 impactMarker;   
    /**
     * True from a successful alignment until resetPitch; while set the fielder stops running and
     * the target is drawn filled.
     */
    public boolean                     ballFlying;         
    public int                         targetDir;           
    public Circle                 trail;            

    /**
     * Percent-of-swing limits of the meter bands: [lowZoneStart, midZoneStart) and [midZoneStart,
     * zoneCenter) are the two in-zone bands, and anything at or above zoneCenter or below
     * lowZoneStart misses.
     */
    public int                         lowZoneStart;       
    public int                         midZoneStart;       
    public int                         zoneCenter;         
    public Circle[]               gradientBands;   
    /**
     * Inner step of play driven by updateGame, one of STEP_ONE to STEP_TWELVE; it also decides
     * what paintBackdrop and drawBall show.
     */
    public int                         gameMode;          
    public int                         swingOffset;      
    public boolean                     swingRequested;     
    /**
     * Current swing meter position, moved by swingStep each tick between 0 and just past
     * RESULT_MAX.
     */
    public int                         swingPos;          
    public int                         hitQuality;          
    /**
     * Combined width in percent of the two in-zone bands; computeHitQuality narrows it by bonus
     * after a poorer alignment.
     */
    public int                         cycleSize;         
    public int                         levelIndex;         
    public boolean               pitchStarted;    
    public int                         swingStep;      
    public Rect                 scoreBox;    
    public int                         lastQuality;         
    /**
     * Consecutive in-zone count used by awardBonus, capped at 5 and cleared by a miss in
     * isSwingInZone.
     */
    public int                         bonusCount;         
    /**
     * Length of a round in play milliseconds, set per tier.
     */
    public int                         timeLimit;
    public long                        lastPitchTime;      
    /**
     * Milliseconds the swing meter may run after alignment before the attempt is dropped.
     */
    public int                         timeoutMs;          
    public boolean               catchStarted;        
 
    public int                         pauseTicks;       
    /**
     * Camera x used while aiming at the fielder; it is also added to the world x of the field
     * layout, so that layout is on screen only once the camera has scrolled this far.
     */
    public int                         fieldOffset;         
    /**
     * Whole-pixel camera x, refreshed from cameraOffset each tick and subtracted when drawing
     * screen-space shapes.
     */
    public int                         scrollOffset;        
    public int                         difficulty;      
    public int                         bonus;              
    public int                         anchorX;            
    public int                         anchorY;           
    public boolean               swingReturning;    
    public int                         goalLeft;                
    public boolean               reachedGoal;        
    public long                        finishMillis;         
    public boolean               finishLatched;        
    public int                         tutorialPage;          
    public boolean               tutorialMode;       
    /**
     * Swing meter centre in screen pixels, taken from the pitcher box with fieldOffset removed;
     * layoutZones copies it into anchorX and anchorY.
     */
    public int                         anchorXRaw;        
    public int                         anchorYRaw;         
    public boolean               autoSwing;        
    /**
     * Milliseconds after the shot at goal before STEP_TWELVE moves on to scoring.
     */
    public long                waitTime;
    public long pitchStartTime;
    public long timeoutTime; 

    /**
     * Allocates every shape once, so init, resetPitch and layoutZones only overwrite their fields;
     * the actors are made later in createActors.
     */
    public PitchGameScene(GameCanvas main, boolean isCareer)
    {
        super(main, isCareer);
        swingReturning=false;
        hitZone             = new Rect();
        pitcherBox          = new Rect();
        fielderBox          = new Rect();
        catchZone         = new Rect();
        ballTarget          = new Circle();
        shadowMarker        = new Circle();
        groundZone= new Rect();
        impactMarker        = new Circle();
        trail               = new Circle();
        // One band per swing step from 0 to RESULT_MAX, 22 in all.
        gradientBands       = new Circle[RESULT_MAX+LEVEL_STEP];
        scoreBox                = new Rect();
        levelIndex= 0;
        for(int i= 0;i < gradientBands.length; i++)
        {
            gradientBands[i]= new Circle();
        }
        shadowPoint   = new Point( 0, 0 );
        startPoint    = new Point( 0, 0 );
        endPoint      = new Point( 0, 0 );
        centerPoint   = new Point( 0, 0 );
        innerOval    = new Rect();
        outerOval        = new Rect();
    }

    /**
     * Lays out the field for the current career tier and puts play in its opening state; it writes
     * to pitcher, fielder and goalie, so createActors must run first.
     */
    public void init()
    {
        hudEnabled = false;
        tutorialMode = false;
        fieldOffset = 80;
        scrollOffset= ORIGIN_VALUE;
        // State 2 is the opening prompt that updateFrame waits on.
        state= 2;
        tutorialPage= ORIGIN_VALUE;
        roundScore= ORIGIN_VALUE;
        // At 246 the pitcher lies beyond the 176-pixel screen and is seen only once the camera has
        // scrolled by fieldOffset.
        pitcherBox.x        = fieldOffset + 166;
        pitcherBox.width      = 23;
        pitcherBox.height      = 96>>1;
        pitcherBox.y        = 88-pitcherBox.height;
        targetDir            = RIGHT;
        fielderBox.x      = (fieldOffset + 176)>>1;
        fielderBox.width    = 48>>1;
        fielderBox.height    = 96>>1;
        fielderBox.y      = 176-fielderBox.height;
        // Tiers 0 to 3 shrink the target and the band width and speed up both runners; a tier
        // outside that range matches no case and leaves these fields as they were.
        levelIndex= careerTier;
        switch(levelIndex)
        {
            case 0:
                cycleSize= 25+10;
                difficulty= 0;
                targetRange  = 30;
                timeoutMs  = 6000;
                runSpeed   = 3;
                throwSpeed = 5;
		        timeLimit= 45000;
                break;
            case 1:
                cycleSize= 20+10;
                difficulty= 1;
                targetRange  = 25;
                timeoutMs  = 6000;
                runSpeed   = 4;
                throwSpeed = 6;
                timeLimit= 40000;
                break;
            case 2:
                cycleSize= 15+10;
                difficulty= 2;
                targetRange  = 20;
                timeoutMs  = 6000;
                runSpeed   = 5;
                throwSpeed = 7;
                timeLimit= 35000;
                break;
            case 3:
                cycleSize= 10+10;
                difficulty= 3;
                targetRange  = 20;
                timeoutMs  = 6000;
                runSpeed   = 6;
                throwSpeed = 8;
                timeLimit= 30000;
                break;
        }
        // Shows the remaining seconds as a negative count until playMillis reaches timeLimit.
        // updateGame replaces it with the absolute value.
        countText= Long.toString((playMillis- timeLimit)/MS_PER_SECOND);
        direction           = RIGHT;
        // Centres the goal image: a 40-pixel image gives goalLeft (176-40)/2 = 68.
        goalLeft= (SCREEN_WIDTH-goalImage.getWidth())>>1;
        // The hit zone spans the goal image from a quarter of its width to its right edge;
        // hitBaseX keeps the unscrolled x.
        hitZone.x= goalLeft + (goalImage.getWidth()*25)/100;
        hitZone.width= goalImage.getWidth()-(goalImage.getWidth()*25)/100;
        hitBaseX= hitZone.x;
        hitZone.height= 4;
        // The hit zone sits 15 percent of the goal height above the horizon.
        hitZone.y= HORIZON_Y-(((goalImage.getHeight()*15)/100));
        catchZone.x= 7+fieldOffset;
        catchZone.width= 23;
        catchZone.height= 96>>1;
        catchZone.y= HORIZON_Y-catchZone.height;
        // The shadow circle starts at the fielder's feet, and moveFielder keeps it there.
        shadowMarker.setCircle( fielderBox.x, fielderBox.y + fielderBox.height, targetRange, true );
        groundZone.x= 35 + fieldOffset;
        groundZone.y= 176;
        groundZone.width= 88;
        groundZone.height= 2;
        // The target starts at the left end of the ground zone, which runs from x 115 to 203 on
        // the line y 176.
        ballTarget.setCircle( groundZone.x, groundZone.y, targetRange, true );
        // Parked off screen until a confirm press shows it.
        impactMarker.setStroked(-100,-100, 5, 2, true );
        impactMarker.color= 0xFFFFFF;
        ballFlying= false;
        // STEP_NINE holds play in updateGame until the camera has scrolled to fieldOffset.
        gameMode= STEP_NINE;
        swingRequested= false;
        swingOffset= ORIGIN_VALUE;
        swingPos= ORIGIN_VALUE;
        hitQuality= RESULT_NONE;
        // centerTolerance is (21-1)*(3+2) = 100; with tier 0's cycleSize 35 the half width is 17,
        // giving goodTolerance 83 and perfectTolerance 66.
        centerTolerance= (RESULT_MAX-RESULT_WEAK)*(RESULT_GOOD+2);
        goodTolerance= centerTolerance-(cycleSize>>1);
        perfectTolerance= goodTolerance-(cycleSize>>1);
        // With cycleSize 35 the bands start at 73 and 56 percent, so the in-zone span of the swing
        // is 56 to 89 percent.
        zoneCenter= 90;
        midZoneStart= zoneCenter-(cycleSize>>1);
        lowZoneStart= midZoneStart-(cycleSize>>1);
        layoutZones();
        trail.setCircle( shadowMarker.x, shadowMarker.x, shadowMarker.radius, true );
        scoreBox.x            = 88;
        scoreBox.y            = 110;
        scoreBox.width          = 20>>1;
        scoreBox.height          = 20>>1;
        swingStep           = 2;
        lastQuality         = RESULT_NONE;
        bonusCount          = RESULT_NONE;
        lastPitchTime       = 0L;
        fielder.visible           = true;
        goalie.pos.x  = GameCanvas.toFixed( catchZone.x );
        // Sprites live in fixed-point world coordinates: x goes through GameCanvas.toFixed and screen y
        // maps to depth z through fromScreenY.
        goalie.pos.z  = fromScreenY(catchZone.y+catchZone.height);
        goalie.target.x  = goalie.pos.x;
        goalie.target.z  = goalie.pos.z;
        catchStarted        = false;
        pitcher.pos.x     = GameCanvas.toFixed( pitcherBox.x );
        pitcher.pos.z     = fromScreenY( pitcherBox.y + pitcherBox.height );
        fielder.pos.x    = GameCanvas.toFixed( fielderBox.x );
        fielder.pos.z    = fromScreenY( fielderBox.y + fielderBox.height );
        // 166, which is pitcherBox.x (fieldOffset+166) less fieldOffset.
        anchorXRaw= GameCanvas.toInt(pitcher.pos.x)-fieldOffset;
        anchorYRaw= HORIZON_Y;
        // Two seconds between the shot at goal and scoring, read in STEP_TWELVE.
        waitTime= 2000L;
        timeoutTime=400L;
    }

    /**
     * Starts a new attempt: clears the swing and flight flags, returns gameMode to STEP_ONE, and
     * places the target circle and the running direction from where the fielder's shadow stands.
     */
    public void resetPitch()
    {
        impactMarker.color = 0xFFFFFF;
        ballFlying      = false;
        gameMode        = STEP_ONE;
        swingRequested  = false;
        swingOffset     = ORIGIN_VALUE;
        swingPos      = ORIGIN_VALUE;
        shadowMarker.color = ORIGIN_VALUE;
        impactMarker.visible   = false;
        ballFlying         = false;
        trail.visible          = false;
        pitchStarted        = false;
        trail.setCircle( shadowMarker.x, shadowMarker.x, shadowMarker.radius, true );
        lastPitchTime      = 0L;
        // Mirrors the shadow across the ground zone: with the zone at 115 to 203 and the shadow at
        // 140, distance is 25 and the target goes to 178.
        int distance= Math.abs(shadowMarker.x-groundZone.x);
        ballTarget.x= (groundZone.x+groundZone.width)-distance;
        // Direction is chosen again only when the shadow stands in the middle half of the zone
        // (above 137 and below 181 in the init layout); near either end the previous direction
        // stays.
        if(shadowMarker.x>(groundZone.x+(groundZone.width>>2)) && shadowMarker.x<(groundZone.x+groundZone.width-(groundZone.width>>2)))
        {
            // Right of the zone's centre (159) the fielder faces and runs right; otherwise it
            // faces and runs left.
            if(shadowMarker.x>(groundZone.x+(groundZone.width>>1)))
            {
                direction= RIGHT;
                fielder.setPose(STEP_ONE, STEP_ONE);
                fielder.setDir(STEP_ONE);
            }
            else
            {
                direction= LEFT;
                fielder.setPose(STEP_ONE, STEP_THREE);
                fielder.setDir(STEP_THREE);
            }
        }
        // The target then slides the opposite way to the fielder.
        if(direction==LEFT)
        {
            targetDir= RIGHT;
        }
        else
        {
            targetDir= LEFT;
        }
        autoSwing= false;
    }

    /**
     * Performs one loading stage per call, 0 to 3, ticking the loading progress between them;
     * stage 2 builds the scene.
     */
    public void runLoadStep(int which)
    {
        switch(which)
        {
            case MODE_ZERO:
                enter(true, 16 );
                setupHud(false);
                game.loadingTick();
                game.loadingTick();
                break;
            case MODE_ONE:
                game.loadingTick();
                break;
            case MODE_TWO:
                preloadSprites();
                game.loadingTick();
                createActors();
                // init runs after createActors because it positions the actors that createActors
                // makes.
                init();
                game.loadingTick();
                // Set after init, which clears tutorialMode: the tutorial is shown outside career
                // play, or when prefs has no marked entry of either kind.
                if((game.prefs.findMarked( true)==ORIGIN_VALUE && game.prefs.findMarked(false)==ORIGIN_VALUE) || !isCareer)
                {
                    tutorialMode= true;
                }
                break;
            case MODE_THREE:
                game.finishLoading();
                break;
        }
    }

    /**
     * Draws one frame back to front: world and goal image, court lines, swing meter, target,
     * actors, then the HUD and the overlay for the current state.
     */
    public void paintBackdrop(Graphics g)
    {
        paintWorld( g );
        drawBackground( g );
        drawCourt( g, true );
        // The meter is shown only while the swing is being timed.
        if(gameMode==STEP_TWO)
        {
            drawSwingMeter( g );
        }
        // After a successful alignment the target is drawn filled in the closeness colour;
        // otherwise it is a red outline.
        if(ballFlying)
        {
            drawFilledTarget( g );
        }
        else
        {
            drawTargetOutline( g );
        }
        drawPitcher( g );
        drawBall( g );
        drawGoalie( g );
        drawFielder( g );
        // The HUD appears only during play and on the result screen, not in the prompt (2) or
        // tutorial (-10) states.
        if(state>2)
        {
            paintHud( g );
        }
        switch(state)
        {
            case -10:
                    // Tutorial text waits until the camera has finished scrolling to the field.
                    if(scrollOffset>=fieldOffset)
                    {
                        drawTutorial( g, tutorialPage);
                    }
                break;
            case 2:
                paintCareerLabel( g );
                break;
            case 3:
                if(impactMarker.visible)
                {
                    drawImpact( g );
                }
                break;
            case 4:
                // On the result screen the hint is turned off when the career target score was not
                // reached.
                if(roundScore< GameConstants.MODE_TARGETS[game.mode][STEP_ONE])
                {
                    showHint= false;
                }
                paintSlideBanner( g );
                break;
			default: 
				break;
        }
    }
    
    /**
     * Draws the court markings in white, offset by the camera: the horizon, a trapezoid under the
     * goal, an optional side lane to the pitcher, a spot, a ground line and a doubled arc.
     */
    public void drawCourt( Graphics g, boolean withPitcherSide)
    {
        g.setColor(0xFFFFFF);
        // Screen y of world y 0; every line below is placed relative to it.
        int top = (-GameCanvas.toInt(cameraOffset.y));
        int horizonY = top+HORIZON_Y;
        if(withPitcherSide)
        {
            // With the pitcher side drawn, the horizon stops at the pitcher's scrolled x, where
            // the lane begins.
            g.drawLine(0, horizonY, pitcherBox.x-scrollOffset, horizonY);
        }
        else
        {
            g.drawLine(0, horizonY, SCREEN_WIDTH, horizonY);
        }
        // The goal mouth is 1.5 goal widths and the base an eighth wider: a 40-pixel goal gives 60
        // and 67.
        int mouthWidth= (goalImage.getWidth()*3)>>1;
        int baseWidth= mouthWidth+(mouthWidth>>3);
        int bottomY= top+117;
        // Screen centre x 88, moved by the camera.
        int centerX= 88-GameCanvas.toInt(cameraOffset.x);
        int mouthLeft= centerX-(mouthWidth>>1);
        int baseLeft= centerX-(baseWidth>>1);
        g.drawLine(mouthLeft, horizonY, baseLeft, bottomY);
        g.drawLine(baseLeft, bottomY, baseLeft+baseWidth, bottomY);
        g.drawLine(mouthLeft+mouthWidth, horizonY, baseLeft+baseWidth, bottomY);
        if(withPitcherSide)
        {
            int sideX= mouthLeft+mouthWidth;
            int sideY= 88;
            int pitcherX= (pitcherBox.x-scrollOffset);
            int pitcherY= 88;
            // The lane's second edge slants by the same horizontal spread as the trapezoid's right
            // edge.
            int spread= (baseLeft+baseWidth)-(mouthLeft+mouthWidth);
            int lineX= pitcherX;
            int lineY= pitcherY;
            int lineEndX= lineX+spread;
            int lineEndY= bottomY;
            g.setColor(0xffffff);
            g.drawLine(sideX, sideY, pitcherX, pitcherY);
            g.drawLine(lineX, lineY, lineEndX, lineEndY);
            int arcSize= 20;
            // Small arc at the top of that edge, on a 20 by 10 ellipse, from 180 degrees through
            // 100 degrees.
            g.drawArc(lineX-(arcSize>>1), lineY-(arcSize>>2), arcSize, arcSize>>1, 180, 100);
        }
        int  spotW= STEP_FOUR;
        int spotH= STEP_TWO;
        JugglingScene.fromScreenY(176);
        // Filled 8 by 4 spot, 146 pixels below world y 0.
        g.fillArc( (centerX-spotW), (top+146)-spotH, spotW<<1, spotH<<1, ORIGIN_VALUE, 360);
        g.fillRect(0, top+176, 176, STEP_TWO);
        int circleW= 52;
        int circleH= STEP_TEN;
        // Lower half of a 104 by 20 ellipse on the ground line, drawn twice one pixel apart for a
        // 2-pixel stroke.
        g.drawArc(centerX-circleW, (top+176)-circleH, circleW<<1, circleH<<1, 180, 180);
        g.drawArc(centerX-circleW, ((top+176)-circleH)+STEP_ONE, circleW<<1, circleH<<1, 180, 180);
    }
    
    /**
     * Builds the pitcher, fielder, goalie and ball actors at the origin; init then moves them into
     * place.
     */
    public void createActors()
    {
        pitcher = new Creature( game, new Particle( ORIGIN_VALUE, ORIGIN_VALUE, ORIGIN_VALUE ), true, ORIGIN_VALUE, ORIGIN_VALUE, 5, ORIGIN_VALUE );
        fielder     = new Creature( game, new Particle( ORIGIN_VALUE, ORIGIN_VALUE, ORIGIN_VALUE ), true, LEFT, ORIGIN_VALUE, STEP_TWO, ORIGIN_VALUE );
        Particle origin  = new Particle( ORIGIN_VALUE, ORIGIN_VALUE, ORIGIN_VALUE );
        goalie     = new Creature( game, origin, true, ORIGIN_VALUE, ORIGIN_VALUE, 6, RIGHT );
        // The goalie starts at its own copy of the origin, so moving pos later does not move
        // target.
        goalie.target = origin.copy();
        // The next phase waits for the ball to come to rest (isBallSettled), so it rolls out fast
        // like the other kicked balls; with DEFAULT_BOUNCE it rolls on for about 30 s.
        ball    = new Runner( game, ORIGIN_VALUE, ORIGIN_VALUE, ORIGIN_VALUE, Runner.LOW_BOUNCE );
        ball.target= ball.pos.copy();
    }
    
    /**
     * Handles one tick: the pause key and the result-screen shortcut return at once; otherwise the
     * clocks advance and the tick is dispatched on state.
     */
    public void updateFrame( int key, int heldKeys, long currentTime)
    {
        if(key== 131072)
        {
            game.pauseScene();
            return;
        }
        // Jump straight to the result screen
        if(key== 1048576 && Input.cheatActivated && state<4)
        {
            roundScore= 1000;
            showResultPrompt();
            state= 4;
            return;
        }
        // Advance the clocks by the time since the last tick
        if(lastTickMillis>RESULT_NONE)
        {
            clockMillis+= (currentTime-lastTickMillis);
            // playMillis drives the round timer and runs only in play and on the result screen,
            // and only once the camera has reached the field, so the intro scroll costs no round
            // time.
            if(state>2 && scrollOffset>=fieldOffset)
            {
                playMillis+= currentTime-lastTickMillis;
            }
        }
        // While lastTickMillis is not above 0 nothing is added; only the current time is recorded.
        lastTickMillis= currentTime;
        updateBanners( clockMillis);
        switch( state )
        {
            case -10:
                    cameraOffset.updateAnimation( clockMillis );
                    scrollOffset= GameCanvas.toInt( cameraOffset.x );
                    // The tutorial needs three confirm presses, each showing the next text
                    // (strings 220+tutorialPage), before play starts.
                    if(scrollOffset>=fieldOffset && ((key & 0x1020)!=0 || key== 131072))
                    {
                        tutorialPage++;
                        if(tutorialPage>=3)
                        {
                            tutorialPage= ORIGIN_VALUE;
                            state= 3;
                        }
                    }
                break;
            case 2:
                    if(checkPrompt(key))
                    {
                        // Scrolls the camera to the field over one second, then enters the
                        // tutorial or play.
                        cameraOffset.animateTo( fieldOffset, ORIGIN_VALUE, 1000L, clockMillis );
                        game.stop();
                        if(tutorialMode)
                        {
                            state= -10;
                        }
                        else
                        {
                            state= 3;
                        }
                    }
                break;
            case 3:
                // The press is read before updateGame, so a confirm reaches the current gameMode
                // in the same tick.
                handleSwingPress( key );
                updateGame();
                break;
            case 4:
                // Any confirm key on the result screen ends the round.
                if((key & 0x1020)!=0 )
                {
                    finishRound();
                }
                break;
			default: 
				break;
        }
    }

    /**
     * True before the result screen, including the prompt and tutorial states.
     */
    public boolean isPlaying()
    {
        if(state<4)
        {
            return true;
        }
        return false;
    }

    /**
     * Advances play by one tick: refreshes the countdown, forces the end of the round on timeout
     * or on reaching the career target, steps the gameMode machine, then re-syncs actors, camera
     * and hit zone from the layout.
     */
    public void updateGame()
    {
        onExit(); 
        onLeave();
        updateScroll();
        // The countdown text stops updating once the clock passes timeLimit or the goal is
        // reached.
        if(playMillis<=timeLimit && !reachedGoal)
        {
            countText= (new StringBuffer()).append(Math.abs((playMillis-timeLimit)/MS_PER_SECOND)).toString();
        }
        // The round ends on timeout or when the career target is met. If reachedGoal is set, the
        // finish time is latched once and the round ends a second later (STEP_TEN); otherwise it
        // ends at once.
        if(playMillis>timeLimit || (isCareer && roundScore>=GameConstants.MODE_TARGETS[game.mode][STEP_ONE]))
        {
            if(reachedGoal)
            {
                if(!finishLatched)
                {
                    finishMillis= Math.abs(playMillis);
                    finishLatched = true;
                    gameMode = STEP_TEN;
                }
            }
            else
            {
                // This check runs every tick, so without reachedGoal it overrides whatever step
                // play was in and ends the round at once.
                gameMode= STEP_EIGHT;
            }
        }
        switch(gameMode)
        {
            // Target and fielder slide until a press calls checkAlignment, which moves play on to
            // STEP_TWO.
            case STEP_ONE:
                    moveBallTarget();
                    moveFielder();
                    if(impactMarker.visible)
                    {
                        animateSplash(ballTarget);
                    }
                break;
            case STEP_TWO:
                    // If the swing is not stopped within timeoutMs of the alignment, the attempt
                    // is sent to STEP_SIX for a reset.
                    if(clockMillis-lastPitchTime>timeoutMs)
                    {
                        gameMode= STEP_SIX;
                    }
                    updateSwing();
                    if(swingRequested)
                    {
                        // In the band, the ball flies from the pitcher to the fielder's feet, and
                        // STEP_THREE waits for it to settle.
                        if(isSwingInZone())
                        {
                            pitchStarted= true;
                            ball.setGravity(98);
                            launchActor(ball, pitcher, fielderBox.x, fielderBox.y + fielderBox.height, MODE_TWO, ORIGIN_VALUE, 5, 5, 8, STEP_THREE, 200, true );
                            gameMode= STEP_THREE;
                            
                            fielder.startFlash();
                        }
                        else
                        {
                            // Outside the band, STEP_SEVEN waits for the ball to settle. Quality
                            // STEP_ONE (meter at or past zoneCenter) sends it to 54 pixels left of
                            // the fielder box and 28 below its top; STEP_FOUR (below lowZoneStart)
                            // sends it to 10 left and 10 below.
                            gameMode= STEP_SEVEN;
                            fielder.onEnter();
                            if(hitQuality== STEP_ONE)
                            {
                                ball.setGravity(98);
                                launchActor(ball, pitcher, fielderBox.x-54, fielderBox.y + 28, MODE_TWO, ORIGIN_VALUE, 5, 5, 15, 3, 150, true );
                            }
                            else if(hitQuality== STEP_FOUR)
                            {
                                ball.setGravity(98);
                                launchActor(ball, pitcher, fielderBox.x-10, fielderBox.y + 10, MODE_TWO, ORIGIN_VALUE, 5, 5, 8, 3, 30, true );
                            }
                            pitchStarted= true;
                        }
                    }
                break;
            case STEP_THREE:
                    if(isBallSettled())
                    {
                        gameMode= STEP_FOUR;
                    }
                break;
            // Runs for one tick: scrolls the camera back to the goal, picks a random x in the hit
            // zone and launches the ball from the fielder toward it.
            case STEP_FOUR:
                    gameMode= STEP_FIVE;
                    cameraOffset.animateTo( ORIGIN_VALUE, ORIGIN_VALUE, 1000L, clockMillis );
                    // nextInt may be negative, so the remainder lies from -(width-1) to width-1
                    // and abs maps it to 0 to width-1; the aim stays within the hit zone.
                    int offset = Math.abs(new Random().nextInt()%hitZone.width);
                    hitZone.x= hitBaseX+offset;
                    ball.setGravity(98);
                    launchActor(ball, fielder, hitZone.x, hitZone.y, MODE_TWO, ORIGIN_VALUE, 2, STEP_ONE, 8, STEP_THREE, 200, true );
                    // Start of the post-shot wait that STEP_TWELVE times.
                    pitchStartTime = clockMillis;
                break;
            // The goalie's pass starts, then play waits in STEP_TWELVE.
            case STEP_FIVE:
                    startCatch();
                    gameMode= STEP_TWELVE;
                break;
            // Common reset step, reached after a timeout, a scored attempt or the opening scroll.
            case STEP_SIX:
                    resetPitch();
                    gameMode= STEP_ONE;
                break;
            // After a miss, the next attempt starts as soon as the ball is at rest.
            case STEP_SEVEN:
                    if(isBallSettled())
                    {
                        autoSwing= true;
                        resetPitch();
                        gameMode= STEP_ONE;
                    }
                break;
            // Switches to the result screen; the rest of this update still runs in the same tick.
            case STEP_EIGHT:
                    state= 4;
                    showResultPrompt();
                break;
            // Opening step: holds play until the camera reaches the field.
            case STEP_NINE:
                    if(scrollOffset>=fieldOffset)
                    {
                        gameMode= STEP_SIX;
                    }
                break;
            // Ends the round one second of play time after the latched finish time.
            case STEP_TEN:
                    if(playMillis>finishMillis+1000L)
                    {
                        gameMode = STEP_EIGHT;
                    }
                break;
            // Scores the finished attempt, shows the streak banner (string 58 with the bonus) or
            // the plain one (string 57), resets the goalie and scrolls back to the field.
            case STEP_ELEVEN:
                int streakBonus = awardBonus();
                if(streakBonus>0)
                {
                    addBanner((new StringBuffer(String.valueOf( GameCanvas.strings[58] ))).append(" +").append(streakBonus).toString(), clockMillis);
                }
                else
                {
                    addBanner(GameCanvas.strings[57], clockMillis);
                }
                catchStarted   = false;
                gameMode    = STEP_SIX;
                resetGoalie();
                cameraOffset.animateTo( fieldOffset, ORIGIN_VALUE, 1000L, clockMillis );
                break;
            case STEP_TWELVE:
                    // Keeps the ball clamped each tick while the 2-second waitTime runs out after
                    // the shot.
                    clampActor(ball);
                    if(clockMillis>pitchStartTime + waitTime)
                    {
                        gameMode = STEP_ELEVEN;
                        System.out.println("CALCULATE_SCORE_MODE");
                        System.out.println((new StringBuffer("mInnerGameState")).append(gameMode).toString());
                        
                    }
                    
                break;
			default: 
				break;
        }
        if(autoSwing)
        {
        }
        updateGoalie( clockMillis);
        updateBanners( clockMillis);
        // The layout boxes lead: actor positions are rebuilt from them each tick, with x converted
        // to fixed point and screen y to depth.
        pitcher.pos.x= GameCanvas.toFixed( pitcherBox.x );
        pitcher.pos.z= fromScreenY( pitcherBox.y + pitcherBox.height );
        fielder.pos.x= GameCanvas.toFixed( fielderBox.x );
        fielder.pos.z= fromScreenY( fielderBox.y + fielderBox.height );
        cameraOffset.updateAnimation( clockMillis );
        scrollOffset= GameCanvas.toInt( cameraOffset.x );
        // The random x from STEP_FOUR is used only by the launch in that same tick; from here on
        // hitZone.x tracks the scrolled base.
        hitZone.x= hitBaseX-scrollOffset;
        pitcher.update( clockMillis );
        fielder.update( clockMillis );
        ball.tick( clockMillis );
    }

    /**
     * Returns the goalie to the position kept in target and sets its pose with (0, 6).
     */
    public void resetGoalie()
    {
        goalie.pos= goalie.target.copy();
        goalie.setPose(0, 6);
    }

    public void drawGoalie( Graphics g )
    {
        goalie.draw( g, cameraOffset );
    }

    /**
     * Filled ellipse at the target's position; its size comes from trail, which resetPitch sets to
     * the shadow's radius, and its colour from computeHitQuality through trail.color.
     */
    public void drawFilledTarget( Graphics g )
    {
        int x= (ballTarget.x- (ballTarget.width>>1))-scrollOffset;
        int y= (ballTarget.y- (ballTarget.height>>1));
        g.setColor( trail.color );
        g.fillArc( x, y, trail.width, trail.height, ORIGIN_VALUE, 360 );
    }

    public void drawBackground( Graphics g )
    {
        paintGoalImage( g, HORIZON_Y-scrollOffset);
    }
    /**
     * Green ellipse at the fielder's feet, scrolled horizontally only.
     */
    public void drawShadow( Graphics g )
    {
        int x= (shadowMarker.x- (shadowMarker.width>>1))-scrollOffset;
        int y= (shadowMarker.y- (shadowMarker.height>>1));
        g.setColor( 0x00FF00 );
        g.fillArc( x, y, shadowMarker.width, shadowMarker.height, ORIGIN_VALUE, 360 );
    }
    
    /**
     * Red outline of the target before alignment.
     */
    public void drawTargetOutline( Graphics g )
    {
        int x= (ballTarget.x- (ballTarget.width>>1))-scrollOffset;
        int y= (ballTarget.y- (ballTarget.height>>1));
        g.setColor( 0xFF0000 );
        g.drawArc( x, y, ballTarget.width, ballTarget.height, ORIGIN_VALUE, 360 );
    }
    public void drawPitcher( Graphics g )
    {
        pitcher.draw( g, cameraOffset );
    }

    public void drawFielder( Graphics g )
    {
        drawShadow( g );
        fielder.draw( g, cameraOffset );
    }

    /**
     * Outline of the splash ring that animateSplash grows.
     */
    public void drawImpact( Graphics g )
    {
        int x= (impactMarker.x- (impactMarker.width>>1))-scrollOffset;
        int y= (impactMarker.y- (impactMarker.height>>1));
        g.setColor( impactMarker.color );
        g.drawArc( x, y, impactMarker.width, impactMarker.height, ORIGIN_VALUE, 360 );
    }
    
    /**
     * The ball is drawn only in the steps where it is in flight or settling: both launches, the
     * miss and the post-shot wait.
     */
    public void drawBall( Graphics g )
    {
        if(gameMode== STEP_THREE || gameMode== STEP_FIVE || gameMode== STEP_FOUR || gameMode== STEP_SEVEN || gameMode== STEP_TWELVE)
        {
            ball.draw(g, cameraOffset);
        }
    }

    /**
     * Draws the swing meter as four stacked 45-degree wedges from 200 degrees, all centred on the
     * anchor: a fixed white base, the green and white ovals from layoutZones, and a red wedge
     * whose radius is swingPos.
     */
    public void drawSwingMeter( Graphics g )
    {
        int arcOffset = 200;
        int arcSweep = 45;
        // The red wedge is twice swingPos wide and 78 percent of that high: at swingPos 18 it is
        // 36 by 28, inside tier 0's outer oval of 38 but past the inner one of 24, which is where
        // a stop scores.
        int outerW = swingPos<<1;
        int outerH = (outerW * 78)/100;
        int sweepInnerX = this.anchorX;
        int sweepInnerY = this.anchorY;
        int sweepOuterX = sweepInnerX - (outerW>>1);
        int sweepOuterY = sweepInnerY - (outerH>>1);
        // White base of fixed radius 22, so the meter shows even when swingPos is 0.
        int centerSize = 22 * 2;
        int centerH = (centerSize * 78)/100;
        int centerInnerX = this.anchorX;
        int centerInnerY = this.anchorY;
        int centerOuterX = centerInnerX - (centerSize>>1);
        int centerOuterY = centerInnerY - (centerH>>1);

        // Layer 1 (back): white base
        g.setColor(0xFFFFFF);
        g.fillArc(
            centerOuterX,    
            centerOuterY,    
            centerSize,     
            centerH,      
            arcOffset,
            arcSweep
        );

        // Layer 2: green zone
        g.setColor(0x00FF00);

        g.fillArc(
            outerOval.x,
            outerOval.y,
            outerOval.width,
            outerOval.height,
            arcOffset,
            arcSweep
        );
        // Layer 3: white inner zone
        g.setColor(0xFFFFFF);
           g.fillArc(
            innerOval.x,
            innerOval.y,
            innerOval.width,
            innerOval.height,
            arcOffset,
            arcSweep
        );

        // Layer 4 (top): red fan following the swing position
        g.setColor(0xFF0000);
        g.fillArc(
            sweepOuterX,   
            sweepOuterY,     
            outerW,    
            outerH,    
            arcOffset,    
            arcSweep      
        );
    
    }

    /**
     * Slides the target along the ground zone and reverses it at each end. The clamp happens on
     * the tick after the target passes an end, so it can overshoot by up to throwSpeed for one
     * tick: at throwSpeed 5, 200 goes to 205, is clamped to 203 and moves back to 198.
     */
    public void moveBallTarget()
    {
        if(ballTarget.x<=groundZone.x)
        {
            targetDir= RIGHT;
            ballTarget.x= groundZone.x;
        }
        else if(ballTarget.x>=groundZone.x+groundZone.width)
        {
            targetDir= LEFT;
            ballTarget.x= groundZone.x+groundZone.width;
        }
        if(targetDir==LEFT)
        {
            ballTarget.x-= throwSpeed;
        }
        else if(targetDir==RIGHT)
        {
            ballTarget.x+= throwSpeed;
        }
    }

    /**
     * Runs the fielder back and forth across the ground zone until alignment succeeds, turning at
     * the ends like the target, and keeps the shadow circle under its feet.
     */
    public void moveFielder()
    {
        if(!ballFlying)
        {
            if(fielderBox.x>=groundZone.x+groundZone.width)
            {
                direction= LEFT;
            }
            else if(fielderBox.x<=groundZone.x)
            {
                direction= RIGHT;
            }
            if(direction==LEFT)
            {
                // setPose and setDir are called only when the facing or pose state differs, so
                // once per turn and not every tick.
                if(fielder.dir!=3 || fielder.state!=0x1)
                {
                    fielder.setPose(0x1, 0x3);
                    fielder.setDir(0x3);
                }
                fielderBox.x-= runSpeed;
            }
            else
            {
                if(fielder.dir!=0x1 || fielder.state!=0x1)
                {
                    fielder.setPose(0x1, 0x1);
                    fielder.setDir(0x1);
                }
                fielderBox.x+= runSpeed;
            }
            shadowMarker.x= fielderBox.x;
            shadowMarker.y= fielderBox.y+fielderBox.height;
        }
    }
    
    /**
     * Grows the splash ring by 5 each tick around spot and moves trail to the ring's position.
     * Starting from radius 5 it reaches 30 after five calls, and is then parked off screen, hidden
     * and reset to white.
     */
    public void animateSplash(Circle spot)
    {
        if(impactMarker.radius<30)
        {
            impactMarker.radius+= 5;
            impactMarker.setCircle( spot.x, spot.y, impactMarker.radius, true );
            trail.setCircle( impactMarker.x, impactMarker.y, trail.radius, true );
        }
        if(impactMarker.radius>=30)
        {
            impactMarker.setCircle(-100,-100,5, true );
            impactMarker.visible= false;
            impactMarker.color= 0xFFFFFF;
        }
    }

    /**
     * Tests a press in STEP_ONE. If the target's x is less than its radius from the shadow's x,
     * the fielder stops, STEP_TWO starts, its timeout is stamped and the closeness is scored.
     * Farther away ballFlying is cleared, at exactly the radius nothing changes, and the result is
     * always true.
     */
    public boolean checkAlignment()
    {
        int distance = Math.abs(ballTarget.x-shadowMarker.x);
        int radius = ballTarget.radius;
        if(distance>radius) 
        {
            ballFlying = false;
        }
        else if(distance<radius)
        {
            ballFlying = true;
            fielder.setPose(ORIGIN_VALUE, STEP_TWO);
            gameMode = STEP_TWO;
            lastPitchTime = clockMillis;
            computeHitQuality();
        }
        return true;
    }
    
    /**
     * Scores alignment closeness as a percent, colours the splash and the target by it, and
     * narrows the swing bands after a poorer alignment before laying them out again.
     */
    public int computeHitQuality()
    {
        int distance = Math.abs(ballTarget.x-shadowMarker.x);
        // With radius 30 and distance 10, closeness is 100-33 = 67; checkAlignment calls this only
        // for a distance below the radius, so the value lies from 1 to 100 and one branch always
        // matches.
        int closeness = 100-((distance*100)/(ballTarget.radius+ORIGIN_VALUE));
        if(closeness<perfectTolerance)
        {
            impactMarker.color = 0xff0000;
            bonus = 10;
        }
        else if(closeness>=perfectTolerance && closeness<goodTolerance )
        {
            impactMarker.color = 0xffff00;
            bonus = 5;
        }
        else if(closeness>=goodTolerance && closeness<=centerTolerance)
        {
            impactMarker.color = 0x00ff00;
            bonus = 0;
        }
        trail.color= impactMarker.color;
        // hitQuality still holds the previous swing's result here, so lastQuality becomes the
        // previous attempt's quality, which awardBonus uses for the streak.
        lastQuality= hitQuality;
        // Tier 0 example: a yellow alignment gives width 35-5 = 30, so the bands start at 75 and
        // 60 percent instead of 73 and 56.
        int zoneWidth= (cycleSize-bonus);
        midZoneStart= zoneCenter-(zoneWidth>>1);
        lowZoneStart= midZoneStart-(zoneWidth>>1);
        layoutZones();
        return closeness;
    }

    /**
     * Classifies the meter stop into hitQuality; percent is swingPos out of 22, and only the two
     * middle bands count as in the zone. With tier 0 bands at 56, 73 and 90, swingPos 20 is 90
     * percent (STEP_ONE, miss), 18 is 81 (STEP_TWO), 16 is 72 (STEP_THREE) and 12 is 54
     * (STEP_FOUR, miss).
     */
    public boolean isSwingInZone()
    {
        boolean inZone= false;
        swingOffset= swingPos;
        int percent= (swingOffset*100)/(RESULT_MAX+STEP_ONE);
        // This test stands apart from the chain below, but no branch of that chain can match a
        // percent at or above zoneCenter.
        if(percent>=zoneCenter)
        {
            hitQuality= STEP_ONE;
            inZone= false;
            bonusCount= ORIGIN_VALUE;
        }
        if(percent>=midZoneStart && percent<zoneCenter)
        {
            hitQuality= STEP_TWO;
            inZone= true;
        }
        else if(percent>=lowZoneStart && percent<midZoneStart)
        {
            hitQuality= STEP_THREE;
            inZone= true;
        }
        else if(percent<lowZoneStart)
        {
            hitQuality= STEP_FOUR;
            inZone= false;
            bonusCount= ORIGIN_VALUE;
        }
        if(!inZone)
        {
            showHint= false;
        }
        return inZone;
    }

    /**
     * Recomputes the meter geometry from the band percents: it scales them onto the 22-step swing
     * range, colours the gradient bands and sizes the two ovals around the anchor. Tier 0's
     * initial 56, 73 and 90 give band indices 12, 16 and 19, so bands 12 to 18 are green, the
     * outer oval is 38 by 29 and the inner one 24 by 18.
     */
    public void layoutZones()
    {
        int baseX= pitcherBox.x;
        baseX-= fieldOffset;
        int baseY= pitcherBox.y;
        baseY+= pitcherBox.height;
        int size= 10;
        int lowBand= ((RESULT_MAX+1)*lowZoneStart)/100;
        int midBand= ((RESULT_MAX+1)*midZoneStart)/100;
        int highBand= ((RESULT_MAX+1)*zoneCenter)/100;
        for(int band= ORIGIN_VALUE;band<gradientBands.length;band++)
        {
            if(band<lowBand)
            {
                gradientBands[band].color= 0xFFFFFF;
            }
            else if(band>=lowBand && band<midBand)
            {
                gradientBands[band].color= 0x00FF00;
            }
            else if(band>=midBand && band<highBand)
            {
                gradientBands[band].color= 0x00FF00;
            }
            else if(band>=highBand)
            {
                gradientBands[band].color= 0xFFFFFF;
            }
            // Each band is two pixels larger than the last, starting at 10 for band 0, and is
            // placed at the pitcher's feet with fieldOffset removed from x.
            gradientBands[band].setCircle( baseX-(size>>1), baseY-(size>>1), size, false );
            size+= STEP_TWO;
        }
        anchorX= anchorXRaw;
        anchorY= anchorYRaw;
        centerPoint.x= anchorX;
        centerPoint.y= anchorY;
        outerOval.width= highBand<<1;
        outerOval.height= (outerOval.width * 78)/100;
        outerOval.x= anchorX-(outerOval.width>>1);
        outerOval.y= anchorY-(outerOval.height>>1);
        innerOval.width= lowBand<<1;
        innerOval.height= (innerOval.width * 78)/100;
        innerOval.x= anchorX-(innerOval.width>>1);
        innerOval.y= anchorY-(innerOval.height>>1);
        shadowPoint.x= anchorX;
        shadowPoint.y= anchorY;
    }

    /**
     * Moves the meter by swingStep each tick until a stop is requested, turning at the ends. With
     * swingStep 2 from 0 it climbs 2, 4 ... 20, 22, because the turn is taken only once swingPos
     * reaches 21, then falls back to 0. shadowPoint follows the position diagonally from the
     * anchor.
     */
    public void updateSwing()
    {
        if(!swingRequested)
        {
            if(swingPos>=RESULT_MAX)
            {
                swingReturning= true;
            }
            else if(swingPos<=ORIGIN_VALUE)
            {
                swingReturning= false;
            }
            if(pauseTicks<=0)
            {
                pauseTicks= ORIGIN_VALUE;
            }
            else
            {
                pauseTicks--;
            }
            if(pauseTicks>=0)// enters here every time
            {
                if(swingReturning)
                {
                    swingPos-= swingStep;
                }
                else
                {
                    swingPos+= swingStep;
                }
            }
        }
        shadowPoint.x= anchorX-swingPos;
        shadowPoint.y= anchorY+swingPos;
    }

    /**
     * Called once per scored attempt. Both in-zone qualities add 150, and when the previous
     * attempt was also in the zone a streak adds 50 per consecutive hit, capped at 250. After a
     * miss, the first hit scores 150, the second 200, the third 250, and the sixth and later 400.
     * Returns the streak part for the banner.
     */
    public int awardBonus()
    {
        switch(hitQuality)
        {
            case STEP_TWO:
                roundScore+= 150;
                break;
            case STEP_THREE:
                roundScore+= 150;
                break;
			default: 
				break;
        }
        int streakBonus= ORIGIN_VALUE;
        if(lastQuality==STEP_THREE || lastQuality==STEP_TWO)
        {
            if(bonusCount<5)
            {
                bonusCount++;
            }
            streakBonus= bonusCount*50;
            roundScore+= streakBonus;
        }
        armFlash();
        return streakBonus;
    }

    /**
     * Starts the goalie's pass for the shot and reports that a catch is running.
     */
    public boolean startCatch()
    {
        // The pass starts only once per catch; catchStarted is cleared again in STEP_ELEVEN.
        if(!catchStarted)
        {
            goalie.passTo( ORIGIN_VALUE );
        }
        catchStarted= true;
        return catchStarted;
    }

    public void updateGoalie(long currentTime)
    {
        goalie.update( clockMillis );
    }

   /**
    * The ball is settled when it is in state 0, has stopped moving and has landed; in any other
    * state it is stopped where it is and counted as settled.
    */
   public boolean isBallSettled()
   {
    boolean settled = false;
    if(ball.state==0)
    {
        if(!ball.pos.isMoving() && ball.hasLanded()) {
            settled = true;
        }
    }
    else
    {
        ball.pos.stop();
        settled = true;
    }
    return settled;
  }
   
    /**
     * Draws tutorial page text (string 220 plus page), wrapped to 156 pixels, on a full-width
     * panel centred on y 110.
     */
    public void drawTutorial( Graphics g, int page)
    {
        TextRenderer font = game.mainFont;
        char lines[] = font.wrapText( GameCanvas.strings[220+page], 156);
        int textHeight = font.getTextHeight(lines);
        int panelX = 0;
        // + binds tighter than >>, so this is 110 minus half of textHeight+20: 30 pixels of text
        // give a 50-pixel panel starting at y 85.
        int panelY = 110 - (textHeight + 20 >> 1);
        int panelW = 176;
        int panelH = textHeight + 20;
        game.drawGradientPanel(g, panelX, panelY, panelW, panelH);
        font.drawChars(g, lines, 176 >> 1, panelY + (panelH >> 1), 3);
    }
    
    /**
     * Reads the confirm keys during play: in STEP_TWO a press stops the meter, in STEP_ONE it
     * tests alignment, and every such press shows the splash ring.
     */
    public void handleSwingPress(int keyCode)
    {
       if ((keyCode & 0x1020) != 0 || (keyCode & 0x1000) != 0)
       {
            // The STEP_TWO test comes first, so a press that aligns and moves play to STEP_TWO
            // does not also stop the meter in the same call.
            if(gameMode == STEP_TWO)
             {
               swingRequested = true;
             }
           if(gameMode == 1)
            {
               game.play(STEP_SIX);
               checkAlignment();
            }
           // Shown on every confirm press; animateSplash grows it only while play is in STEP_ONE.
           impactMarker.visible = true;
      }
   }

}
