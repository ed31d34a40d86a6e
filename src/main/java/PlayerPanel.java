/*
 * Keeps a bottom panel that slides horizontally, with a portrait strip at the left and
 * word-wrapped text. Captions (state 0) only show text. Messages from showMessage (state 1) are
 * modal dialogs that replace the game's softkeys and give them back on hide. Each frame, update
 * moves the panel's edges and routes keys, handleKeys runs the action picked by type once the
 * slide-in is done, and paint draws the area between hiddenX and slideX inside a 176 by 220 clip.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

/**
 * Sliding message panel at the bottom of the screen with a portrait strip.
 * It also shows confirmation dialogs; the dialog {@code type} decides what
 * {@link #handleKeys(int)} does on confirm.
 */
public class PlayerPanel implements GameConstants
{
	public Sprite headStrip;
	public int stripFrame;
	public int stripWidth;

	public int panelHeight;

	public Sprite playerStrip;

	public boolean visible;
	public int option;

	public int state;

	public char[] textChars;

	public int type;

	/**
	 * hiddenX is the left edge and slideX the right edge of the drawn area; paint draws only while
	 * slideX exceeds hiddenX, and both rest at 175 when nothing shows.
	 */
	public int hiddenX, slideX;

	/**
	 * Pixels per update that an edge moves: from show's 1, slideX reaches 175 in six updates (1,
	 * 31, … 151, then capped at 175).
	 */
	private final int animStep = 30;

	public boolean compact;

	/** Set by the match from kick-off until its end-of-match text; only written. */
	public boolean hidden;

	/** Set to 1 by the match after a win and back to 0 when it ends; only written. */
	public int mode;

	public GameCanvas game;

	public TextRenderer font;

	/** Softkeys saved while a dialog is shown. */
	public byte savedSoftKeyLeft, savedSoftKeyRight;

	public PlayerPanel(GameCanvas game)
	{
		this.game = game;
		headStrip = new PackedSprite("sir_alex_strip");

		// Read from the packed sprite's value table; it narrows the text width and shifts the text
		// centre.
		stripWidth = ((PackedSprite)headStrip).getValue(2, 0, 0);
		panelHeight = 78;
		font = game.boldFont;

		visible = false;
		hiddenX = 175;
		slideX = 175;

		// 7 is the softkey value that paint treats as no softkeys shown.
		clearSavedKeys();

		stripFrame = 0;

		compact = false;

	}

	public void showMessage(String str, int id)
	{
		this.layoutText(str);

		type = id;

		// State 1 makes update report a modal dialog; the softkeys are saved before being replaced
		// so hide can restore them.
		state = 1;
		savedSoftKeyLeft = game.leftSoftkey;
		savedSoftKeyRight = game.rightSoftkey;
		
		game.leftSoftkey = 1;
		game.rightSoftkey = 5;

		show();
	}

	public void setCaption(String str)
	{
		this.layoutText(str);

		// A caption is not modal, and if the panel is already visible the text changes without
		// sliding in again.
		state = 0;

		if (!visible)
			show();
	}

	public void setCaptionOption(String str, int optionIndex)
	{
		this.layoutText(str);

		state = 0;

		this.option = optionIndex;

		if (!visible)
			show();
	}

	public void layoutText(String str)
	{
		// The text wraps within 166 pixels, less the strip width unless compact. TextRenderer
		// caches one result, so the same text and width return the same array.
		int width = 166;

		if(!compact)
			width -= stripWidth;

		this.textChars = font.wrapText(str, width);
	}

	/** Word-wraps a caption and stores it together with an option index. */
	public void setCaptionWithOption(String str, int optionIndex)
	{
		// Unlike setCaptionOption, this changes neither state nor visibility.
		int width = 166;

		this.option = optionIndex;
		if(!compact)
			width -= stripWidth;

		this.textChars = font.wrapText(str, width);
	}

	public void show()
	{
		visible = true;
		// Both edges start at 1 so the panel grows from the left as update raises slideX.
		slideX = 1;
		hiddenX = 1;
	}

	public void hide()
	{
		visible = false;

		// Only dialogs replaced the softkeys, so only state 1 restores them.
		if(state == 1)
		{
			restoreKeys();
		}
	}

	public void reset()
	{
		this.hide();
		// With both edges at 175 paint draws nothing at once, skipping the slide-out.
		this.slideX = 175;
		this.hiddenX = 175;
	}

	public void restoreKeys()
	{
		game.leftSoftkey = this.savedSoftKeyLeft;
		game.rightSoftkey = this.savedSoftKeyRight;
		this.clearSavedKeys();
	}

	public void clearSavedKeys()
	{
		savedSoftKeyLeft = 7;
		savedSoftKeyRight = 7;
	}

	/**
	 * Load a frame set for the player with the given index.
	 *
	 * @param playerID
	 */
	public void loadPlayerStrip(int playerID)
	{
		String filename = "player_strip_";
		
		// An id outside 0 to 4 leaves the bare prefix as the file name.
		switch (playerID)
		{
			case 0 : filename += "ronaldo"; break;
			case 1 : filename += "vandersar"; break;
			case 2 : filename += "neville"; break;
			case 3 : filename += "rooney"; break;
			case 4 : filename += "vidic"; break;
		}

		playerStrip = new PackedSprite(filename);		
	}

	public void unloadStrip()
	{
		playerStrip = null;
	}

	/**
	 * Slides the panel in or out for this frame and passes keys to an open dialog.
	 *
	 * @return true while a dialog is shown
	 */
	public boolean update(int key, int heldKeys, long lFrameTimestamp)
	{
		boolean modal = false;
		
		if (visible)
		{
			if (slideX < 175)
			{
				slideX += animStep;
				slideX = Math.min(slideX, 175);
			}

			// One set of key bits confirms through handleKeys, and another key dismisses; both do
			// nothing unless a dialog is open.
			if ((key & 0x1020) != 0 || key == 0x20000)
				handleKeys(key);

			else if (key == 0x40000)
				dismiss();

			if (state == 1)
				modal = true;
		}
		else if (slideX < 175)
		{
			slideX += animStep;
			slideX = Math.min(slideX, 175);
		}
		else
		{
			if (hiddenX < 175)
			{
				hiddenX += animStep;
				hiddenX = Math.min(hiddenX, 175);
			}
		}
		
		return modal;
		
	}

	/**
	 * Draws the panel background, the portrait strip and the text.
	 */
	public void paint(Graphics g)
	{
		int width = slideX - hiddenX;

		if(width>0)
		{
			g.setClip(hiddenX, 0, width, 220);
	    
			int yOffset = 220;

			// When either softkey is set the panel sits 17 pixels higher.
			if ((game.leftSoftkey != 7) || (game.rightSoftkey != 7))
				yOffset -= 17;

			game.drawGradientPanel(g, hiddenX, yOffset - panelHeight, width, panelHeight);
				
			if (!compact)
			{
				// When the secret is unlocked, a drawn icon replaces the portrait.
				if (game.isSecretUnlocked())
				{
					paintMenuIcon(g);
				}
				else
				{
					// The player strip is used only when one is loaded and the game is in state 3;
					// otherwise frame stripFrame of the head strip is drawn.
					if ((playerStrip != null) && game.state == 3)
						playerStrip.paint(g,0,yOffset,Graphics.LEFT | Graphics.BOTTOM);
					else
						headStrip.paint(g, 0, yOffset, stripFrame, Graphics.LEFT | Graphics.BOTTOM);
				}
				
				// The text is centred at (178 + stripWidth) / 2, the middle of the area right of
				// the strip; a stripWidth of 60 gives x 119.
				font.drawChars(g, textChars, ((178 + stripWidth) >> 1), yOffset - (panelHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
			}
			else
			{
				font.drawChars(g, textChars, 88, yOffset - (panelHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
			}
			
			g.setClip(0, 0, 176, 220);			
		}
	}
	
	public void paintMenuIcon(Graphics g)
	{
		int bulbCenterX=(headStrip.width>>1)+1;
		// Sizes follow panelHeight: with 78, the centre y is 203 - 39 = 164, the radius 26, rays
		// 34, the body 19 by 28 and the glass radius 13.
		int bulbCenterY=203-(panelHeight>>1);
		int bulbRadius=panelHeight/3;
		
		g.setColor(0xaaaaaa);
		GameCanvas.fillCircle(g,bulbCenterX,bulbCenterY,bulbRadius);
		
		int rayLength=bulbRadius*4/3;
		g.drawLine(bulbCenterX,bulbCenterY,bulbCenterX+rayLength,bulbCenterY-rayLength);
		g.drawLine(bulbCenterX+1,bulbCenterY,bulbCenterX+rayLength+1,bulbCenterY-rayLength);
		g.drawLine(bulbCenterX,bulbCenterY,bulbCenterX-rayLength,bulbCenterY-rayLength);
		g.drawLine(bulbCenterX-1,bulbCenterY,bulbCenterX-rayLength-1,bulbCenterY-rayLength);
		
		int bulbBodyWidth = bulbRadius*3/4;
		int bulbBodyHeight = bulbBodyWidth*3/2;			
		int lineWidth = 2;
		g.setColor(0xaa1308);
		g.fillRect(bulbCenterX-(bulbBodyWidth>>1)-(lineWidth>>1),bulbCenterY-(bulbBodyHeight>>1),lineWidth,bulbBodyHeight);
		g.fillRect(bulbCenterX+(bulbBodyWidth>>1)-(lineWidth>>1),bulbCenterY-(bulbBodyHeight>>1),lineWidth,bulbBodyHeight);
		g.fillRect(bulbCenterX-(bulbBodyWidth>>1)-(lineWidth>>1),bulbCenterY-(lineWidth>>1),bulbBodyWidth,lineWidth);				
		
		g.setColor(0xaaaaaa);
		int bulbGlassRadius=bulbRadius>>1;
		int centerY=bulbCenterY-(bulbRadius+(bulbGlassRadius*3/4));
		
		GameCanvas.fillCircle(g,bulbCenterX,centerY,bulbGlassRadius);
		g.fillRect(bulbCenterX-(bulbGlassRadius<<1),centerY-(bulbGlassRadius-2)-2,  bulbGlassRadius<<2, 2);
		g.fillRect(bulbCenterX-((bulbGlassRadius<<1)*4/5>>1),centerY-(bulbGlassRadius-2)-(bulbGlassRadius<<1),  (bulbGlassRadius<<1)*4/5, (bulbGlassRadius<<1)-2);
	}			
	
	/**
	 * Runs the action of the dialog {@code type} set by {@link #showMessage(String, int)}.
	 */
	public void handleKeys(int keys)
	{
		if(state == 1)
		{
			// For these types, any key in the 0x1020 set is ignored, so only key 0x20000 runs
			// their action; type 7 accepts either key.
			if((keys & 0x1020) != 0
				&& (type == 9 || type == 0 || type == 3 || type == 2 || type == 5 
					|| type == 1 || type == 6 || type == 4))
				return;
			
			// A confirm during the slide-in only snaps the panel fully open, and the action needs
			// a further press.
			if(slideX<175)
			{
				slideX = 175;
				return;
			}
			
			// hide runs first, giving back the saved softkeys before the action changes screens.
			hide();

			switch(type)
			{
				case 0: game.stop();
						game.running = false;
						ScreenManager.destroy();
						game.exitApp(3); break;
				case 1:
				       {
							// Leaves the match and pops two screens. A career run the player can
							// afford goes to screen 12; otherwise screen 2 opens with its first
							// item selected, and outside career mode it also gets the career tier.
							game.unloadResources();
			       			unloadStrip();
			       			game.screenManager.goBack();
		                    game.screenManager.goBack();
		                    
		                    if(game.scene.isCareer)
		                    {
		                    	if(game.canAffordLevel())
		                    	{
		                    		game.screenManager.showScreenIndex(12);
		                    	}
		                    	else
		                    	{
		                    		game.screenManager.showScreenIndex(2);
		                			game.screenManager.currentScreen.itemIndex = 0;
		                    	}
		                    }
		                    else
		                    {
		                    	game.screenManager.showScreenIndex(2);
		            			game.screenManager.currentScreen.itemIndex = 0;
		                    	game.screenManager.currentScreen.difficulty = game.scene.careerTier;                   
		                    }
 
		                    game.previousState = -1;                    
		    
		                    // Sound 0 starts, looping, only when sound is on and sound 1 isn't the
		                    // current one.
		                    if(game.prefs.soundOn)
		            		{
		                    	if(game.currentSound != 1)
		                    		game.playSoundEffect(0, true);
		            		}
				       	}
		                    break;
				case 2: game.screenManager.goBack();
						// The minigame id is 65 plus the game mode, so mode 2 gives 67.
						game.startMinigame((short)(65+game.mode),game.scene.isCareer, game.scene.careerTier); break;
				
				case 3: game.stop();
						// Resets and saves the prefs, then rebuilds the screen stack at screen 2.
						game.prefs.reset();
						game.hasData = true;
						game.prefs.savePrefs();
						
						game.hasData = true;
						ScreenManager.getInstance().resetAndShow(2);
						game.playSoundEffect(0, true); 
						break;
						
				case 4: 
						// The level setting comes from the table at the current level and is saved
						// before the match starts.
						game.prefs.levelSetting = GameConstants.LEVEL_SETTINGS[game.getLevel()];
						
			 			game.prefs.savePrefs();
			 			
			 			game.startMatch(game.homeTeam, game.awayTeam);
						break;
	 	
				// Clears the records for the key of the highlighted menu item.
				case 5: game.prefs.clearRecords(game.keyToIndex(game.screenManager.currentScreen.itemStrings[game.screenManager.currentScreen.itemIndex]));
				        game.prefs.savePrefs(); break;
				case 6: 
					game.prefs.clearPending();
					game.prefs.resetRanking();
					game.prefs.savePrefs();
					
					game.screenManager.goBack();
					game.screenManager.showScreenIndex(15);  
					break;
						
				case 7: game.startMinigame(game.screenManager.currentScreen.itemStrings[game.screenManager.currentScreen.itemIndex], true, game.getLevel());
		                    
					break;
					// hiddenX jumps to 175 so the panel vanishes without sliding. platformRequest
					// runs on its own thread so key handling returns at once, and a failure is
					// only printed.
					case 9: hiddenX = 175; // dont slide it 
							
							new Thread(new Runnable() {
									public void run() {
										try {
											game.midletApp.platformRequest (
												GameCanvas.catalogUrl);

										} catch (ConnectionNotFoundException ex) {
											ex.printStackTrace ();
										}
									}
							}).start();
						break;
			}
		}		
	}
		
	/**
	 * Closes an open dialog without running its action.
	 */
	public void dismiss()
	{
		if(state == 1)
		{
			// Uses the same snap-open rule as handleKeys, then closes without running any action.
			if(slideX < 175)
			{
				slideX = 175;
				return;
			}
			hide();
		}
	}
}
