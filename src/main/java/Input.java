import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

/**
 * One menu or information screen. screenType picks layout, keys and painting (0 list, 1 options, 2
 * text, 3 grid, 4 image, 5 cup table). menuId picks what the items do.
 */
public class Input implements GameConstants
{

    /**
     * A header index of 0 means no header is painted.
     */
    public Input(GameCanvas gc, int i, short aword0[], byte byte0, byte byte1, int j, int k)
    {
        setup(gc, (short)0, i, aword0, byte0, byte1, j, k, (short[])null);
    }

    /**
     * layoutMode -1 acts like any nonzero mode wherever the code only compares it with 0.
     */
    public Input(GameCanvas gc, short word0, int i, short aword0[], byte byte0, byte byte1, int j)
    {
        setup(gc, word0, i, aword0, byte0, byte1, j, -1, (short[])null);
    }

    public Input(GameCanvas gc, short word0, int i, short aword0[], byte byte0, byte byte1, int j, int k)
    {
        setup(gc, word0, i, aword0, byte0, byte1, j, k, (short[])null);
    }

    public Input(GameCanvas gc, short word0, int i, short aword0[], byte byte0, byte byte1, int j, int k, 
            short aword1[])
    {
        setup(gc, word0, i, aword0, byte0, byte1, j, k, aword1);
    }

    /**
     * toggleItems is copied, but itemStrings is kept by reference. Screen type 5 has no case here,
     * so font stays unset for it.
     */
    public void setup(GameCanvas gc, short word0, int i, short aword0[], byte byte0, byte byte1, int j, int k, 
            short aword1[])
    {
        images = ScreenManager.getInstance();
        game = gc;
        headerStringIndex = word0;
        screenType = j;
        layoutMode = k;
        menuId = i;
        itemStrings = aword0;
        leftSoftkey = byte0;
        rightSoftkey = byte1;
        if(aword1 != null)
        {
            toggleItems = new short[aword1.length];
            for(int l = 0; l < aword1.length; l++)
                toggleItems[l] = aword1[l];

        }
        setListBounds();
        switch(screenType)
        {
        case 0:
            initMainMenu();
            break;

        case 1:
            initOptionsMenu();
            break;

        case 2:
            initInfoScreen();
            break;

        case 3:
            initSelectMenu();
            break;

        case 4:
            initPlainScreen();
            break;
        }
    }

    /**
     * Each image loads only when absent, so repeated calls are cheap. menuButtons must fall back
     * after the base sprite is loaded.
     */
    public void loadMenuImages()
    {
        if(images.spareImage2 == null)
            images.spareImage2 = GameCanvas.createImage("menu_bg");
        if(images.player1Sprite == null)
            images.player1Sprite = new PackedSprite("menu_player1");
        if(images.bgTile == null)
            images.bgTile = GameCanvas.createImage("bg_tile");
        if(images.minigameSelectImage == null)
            images.minigameSelectImage = GameCanvas.createImage("minigame_select");
        if(images.menuButtonsBase == null)
            images.menuButtonsBase = new PackedSprite("menu_buttons", game.readPalette(12));
        if(images.menuButtons == null)
            images.menuButtons = images.menuButtonsBase;
        System.out.println("inside load menu bg");
    }

    /**
     * Both button references are cleared, so loadMenuImages rebuilds both.
     */
    public void freeMenuImages()
    {
        if(images.spareImage2 != null)
            images.spareImage2 = null;
        if(images.player1Sprite != null)
            images.player1Sprite = null;
        if(images.bgTile != null)
            images.bgTile = null;
        if(images.minigameSelectImage != null)
            images.minigameSelectImage = null;
        if(images.menuButtonsBase != null)
            images.menuButtonsBase = null;
        if(images.menuButtons != null)
            images.menuButtons = null;
    }

    public void onKeyPressed(int i, int j, long l)
    {
        updateTimers(l);
        // On menu 12 of the options screens, the 0x1020 keys do nothing. Only 0x20000 can reach
        // activateItem there.
        if(screenType == 1 && menuId == 12 && (i & 0x1020) != 0)
            return;
        // Only main menu 2 feeds the cheat sequence. A zero key state is never recorded.
        if(screenType == 0 && menuId == 2 && i != 0)
            recordCheatKey(i);
        // Screen type 4 only waits for select, then returns to screen 2. spareImage3 is dropped
        // and the menu images are reloaded.
        if(screenType == 4)
        {
            if((i & 0x1020) != 0)
            {
                game.screenManager.resetAndShow(2);
                images.spareImage3 = null;
                loadMenuImages();
            }
            return;
        }
        // An open overlay swallows every key except select. Each select shows the next text, and
        // after the last one the flag below is saved so the overlay is not shown again. Example:
        // texts {28, 31} close on the second press.
        if(overlayActive)
        {
            if((i & 0x1020) != 0 || i == 0x20000)
            {
                overlayStep++;
                // Menus 15 and 16 keep the highlight that enter placed on the unlocked entry.
                if(menuId != 15 && menuId != 16)
                {
                    itemIndex = 0;
                    difficulty = 0;
                }
                if(overlayStep >= overlayTextIds.length)
                {
                    overlayActive = false;
                    switch(menuId)
                    {
                    default:
                        break;

                    case 5:
                        game.prefs.flagC = true;
                        break;

                    case 6:
                        game.prefs.flagD = true;
                        break;

                    case 14:
                        game.prefs.flagE = true;
                        break;

                    case 15:
                        game.prefs.advanceFlag = false;
                        break;

                    case 16:
                        game.prefs.roundDone[cupIndex] = false;
                        break;
                    }
                    game.prefs.savePrefs();
                }
            }
            return;
        }
        // Key dispatch order: select, back, directional, then everything else. 0xaa1e is the union
        // of the four masks handleKey tests (0x202, 0x8004, 0x808, 0x2010).
        if((i & 0x1020) != 0 || i == 0x20000)
            activateItem();
        else
        if(i == 0x40000 || i == 64)
            goBack();
        else
        if((i & 0xaa1e) != 0)
            handleKey(i);
        else
            handleStatKey(i);
    }

    /**
     * Most cases switch on the string id of the selected item, not its position, so item order
     * does not change behaviour.
     */
    public void activateItem()
    {
        switch(screenType)
        {
        case 0:
            switch(menuId)
            {
            default:
                break;

            case 0:
                // The language code is the first two characters, lowercased, so each entry needs
                // at least two characters. Strings reload only when the code changes.
                String lang0 = ((String)game.languageList.elementAt(itemIndex)).substring(0, 2).toLowerCase();
                if(!game.prefs.language.equals(lang0))
                {
                    game.loadStrings(lang0);
                    game.prefs.language = lang0;
                    game.prefs.savePrefs();
                }
                images.goBack();
                break;

            case 2:
                switch(itemStrings[itemIndex])
                {
                default:
                    break;

                case 43:
                    game.screenManager.showScreenIndex(3);
                    break;

                case 47:
                    game.screenManager.showScreenIndex(4);
                    break;

                case 48:
                    game.screenManager.showScreenIndex(11);
                    break;

                case 50:
                    game.screenManager.showScreenIndex(10);
                    break;

                case 51:
                    game.screenManager.showScreenIndex(7);
                    break;

                case 52:
                    game.hud.showMessage(GameCanvas.strings[227], 0);
                    break;

                case 285:
                    // the platform request may block, so it runs on its own thread
                    (new Thread(new Runnable() {

                        public void run()
                        {
                            try
                            {
                                game.midletApp.platformRequest(GameCanvas.catalogUrl);
                            }
                            catch(ConnectionNotFoundException e)
                            {
                                e.printStackTrace();
                            }
                        }

                    })).start();
                    break;
                }
                break;

            case 3:
                switch(itemStrings[itemIndex])
                {
                case 46:
                    game.screenManager.showScreenIndex(6);
                    break;

                case 48:
                    game.screenManager.showScreenIndex(11);
                    // Clearing tickFlag hides the info panel that drawScoreTable draws.
                    game.tickFlag = false;
                    break;

                case 177:
                    if(game.prefs.sweepPending)
                        game.screenManager.showScreenAt(17, true);
                    else
                        game.screenManager.showScreenIndex(15);
                    break;
                }
                break;

            case 4:
                switch(itemStrings[itemIndex])
                {
                case 3:
                    images.showScreenIndex(0);
                    break;

                case 9:
                    game.prefs.flagA = !game.prefs.flagA;
                    game.prefs.savePrefs();
                    if(GameCanvas.menuSoundPlayed)
                    {
                        game.playSoundEffect(6, true);
                        System.out.println("Pingggggggggg");
                    } else
                    {
                        game.playSoundEffect(6, true);
                    }
                    break;

                case 10:
                    game.prefs.flagB = !game.prefs.flagB;
                    game.prefs.savePrefs();
                    break;

                case 11:
                    if(!game.hasData)
                        game.hud.showMessage(GameCanvas.strings[226], 3);
                    break;
                }
                break;

            case 8:
                switch(itemStrings[itemIndex])
                {
                default:
                    break;

                case 9:
                    game.prefs.flagA = !game.prefs.flagA;
                    game.prefs.savePrefs();
                    if(game.prefs.flagA)
                        game.playSoundEffect(6, false);
                    break;

                case 10:
                    game.prefs.flagB = !game.prefs.flagB;
                    game.prefs.savePrefs();
                    break;

                case 47:
                    images.showScreenIndex(20);
                    break;

                case 49:
                    if(game.mode != 9)
                        game.hud.showMessage(GameCanvas.strings[230], 2);
                    break;

                case 50:
                    game.screenManager.showScreenIndex(10);
                    break;

                case 91:
                    game.sceneEnded();
                    game.stop();
                    break;

                case 92:
                    game.hud.showMessage(GameCanvas.strings[228], 1);
                    break;
                }
                break;

            case 15:
                // Item ids from 175 map to rounds from 0. Example: item 177 is round 2 and opens
                // only if findActiveRound() is at least 2.
                int i = itemStrings[itemIndex] - 175;
                if(game.prefs.findActiveRound() >= i)
                {
                    // cupIndex must be set before the screen is shown, because its enter reads
                    // roundDone[cupIndex].
                    game.screenManager.screens[16].cupIndex = i;
                    game.screenManager.showScreenIndex(16);
                } else
                {
                    game.hud.showMessage(GameCanvas.strings[233], 8);
                }
                break;

            case 16:
                // Item ids from 178 map to cup slots. Example: item 180 is slot 2. Only state 1 is
                // accepted. It becomes 2, and prefs are saved before the screen changes.
                int j = itemStrings[itemIndex] - 178;
                if(game.prefs.stateGrid[cupIndex][j] == 1)
                {
                    game.prefs.stateGrid[cupIndex][j] = 2;
                    game.prefs.sweepPending = true;
                    game.prefs.resetCupTeams();
                    game.prefs.savePrefs();
                    game.screenManager.showScreenIndex(14);
                } else
                {
                    game.hud.showMessage(GameCanvas.strings[234], 8);
                }
                break;

            case 17:
                switch(itemStrings[itemIndex])
                {
                case 186:
                    game.screenManager.showScreenIndex(14);
                    break;

                case 187:
                    game.hud.showMessage(GameCanvas.strings[232], 6);
                    break;
                }
                break;

            case 19:
                String lang = ((String)game.languageList.elementAt(itemIndex)).substring(0, 2).toLowerCase();
                if(!game.prefs.language.equals(lang))
                {
                    game.loadStrings(lang);
                    game.prefs.language = lang;
                    game.prefs.savePrefs();
                    // Unlike case 0, the open hud message is rewrapped so it switches language at
                    // once.
                    String menuText = new String(GameCanvas.strings[game.hud.option]);
                    game.hud.layoutText(menuText);
                    game.scene.savedText = game.hud.textChars;
                }
                images.goBack();
                break;

            case 20:
                switch(itemStrings[itemIndex])
                {
                default:
                    break;

                case 3:
                    images.showScreenIndex(19);
                    break;

                case 9:
                    game.prefs.flagA = !game.prefs.flagA;
                    game.prefs.savePrefs();
                    if(game.prefs.flagA)
                        game.playSoundEffect(6, false);
                    break;

                case 10:
                    game.prefs.flagB = !game.prefs.flagB;
                    game.prefs.savePrefs();
                    break;
                }
                break;
            }
            break;

        case 1:
            switch(menuId)
            {
            default:
                break;

            case 5:
                if(itemStrings[itemIndex] != 74)
                {
                    if(!game.isKeyInSquad(itemStrings[itemIndex]))
                    {
                        // Column 2 of MODE_TARGETS is the stat (0..2) this item trains. A stat at 10
                        // already fills its bar, so the minigame is refused.
                        int l = MODE_TARGETS[itemIndex][2];
                        if(game.homeTeam.stats[l] >= 10)
                        {
                            String s2 = GameCanvas.replacePlaceholder(GameCanvas.replacePlaceholder(GameCanvas.strings[236], GameCanvas.strings[78 + l]), GameCanvas.strings[78 + l]);
                            game.hud.showMessage(s2, 7);
                        } else
                        {
                            // busy stays set until the next enter.
                            busy = true;
                            game.startMinigame(itemStrings[itemIndex], true, game.getLevel());
                        }
                    }
                } else
                {
                    game.hud.showMessage(GameCanvas.strings[229], 4);
                }
                break;

            case 12:
                switch(itemStrings[itemIndex])
                {
                case 93:
                    game.startMatch(game.homeTeam, game.awayTeam);
                    break;

                default:
                    break;
                }
                break;
            }
            break;

        case 3:
            switch(menuId)
            {
            default:
                break;

            case 6:
                // Access is checked by position. The minigame gets the item's string id and the
                // chosen row (difficulty, 0..3).
                if(game.prefs.canAccess(itemIndex))
                    game.startMinigame(itemStrings[itemIndex], false, difficulty);
                else
                    game.hud.showMessage(GameCanvas.strings[235], 8);
                break;

            case 11:
                game.hud.showMessage(GameCanvas.strings[231], 5);
                break;

            // Menu 13 pops itself. When the player is in control, one more screen is popped before
            // choosing screen 12 or 5. currentScreen is then the screen just shown, so its
            // selection becomes game.mode.
            case 13:
                game.screenManager.goBack();
                if(game.playerControlled)
                {
                    game.screenManager.goBack();
                    if(game.canAffordLevel())
                    {
                        game.screenManager.showScreenIndex(12);
                    } else
                    {
                        game.screenManager.showScreenIndex(5);
                        game.screenManager.currentScreen.itemIndex = game.mode;
                    }
                } else
                {
                    itemIndex = game.mode;
                }
                break;
            }
            break;

        case 5:
            if(game.canAffordLevel())
                game.screenManager.showScreenIndex(12);
            else
                game.screenManager.showScreenIndex(5);
            break;
        }
    }

    public void goBack()
    {
        switch(screenType)
        {
        default:
            break;

        case 5:
            switch(menuId)
            {
            default:
                break;

            // Menu 14 rebuilds the stack as 2, 3, 17 and returns before the generic rule below.
            case 14:
                game.screenManager.resetAndShow(2);
                game.screenManager.showScreenIndex(3);
                game.screenManager.showScreenIndex(17);
                return;
            }
            break;
        }
        // Otherwise back only pops when this screen's right softkey id is 5.
        if(rightSoftkey == 5)
            game.screenManager.goBack();
    }

    public void updateTimers(long l)
    {
        switch(screenType)
        {
        default:
            break;

        case 1:
            if(menuId != 12)
                updateIdleTimer(l);
            break;
        }
        // Menus 15 and 16 animate an unlock in three phases. Phase 0 waits until nextBlinkTime,
        // which enter sets 1000 ticks ahead. Phase 1 widens the reveal by 3 px per call up to 90
        // px, matching the 90 px clip in drawItems, which takes 30 calls. Phase 2 is idle.
        if(menuId == 15 || menuId == 16)
        {
            if(overlayPhase == 0)
            {
                if(nextBlinkTime < GameCanvas.simClock)
                    overlayPhase++;
            } else
            if(overlayPhase == 1)
                if(overlaySlide < 90)
                {
                    overlaySlide += 3;
                } else
                {
                    overlayPhase++;
                    // The unlock flags are cleared and saved once the wipe ends, so the animation
                    // does not replay on the next enter. Dismissing the overlay clears them too.
                    game.prefs.roundDone[cupIndex] = false;
                    game.prefs.advanceFlag = false;
                    game.prefs.savePrefs();
                }
        } else
        if(nextBlinkTime < GameCanvas.simClock && overlayActive)
        {
            nextBlinkTime = GameCanvas.simClock + 100L;
            blinkIndex++;
            if(blinkIndex >= blinkColors.length)
                blinkIndex = 0;
            if(blinkIndex == 0)
                if(overlayTextIds[overlayStep] == 30 || overlayTextIds[overlayStep] == 212)
                    handleKey(0x2010);
                else
                if(overlayTextIds[overlayStep] == 213)
                    handleKey(0x8004);
        }
        // The info panel only slides while no overlay is showing.
        if(!overlayActive && infoPanelPos != null)
            infoPanelPos.stepFrames();
    }

    public void updateIdleTimer(long l)
    {
        if(!game.isSquadMember(itemIndex) && itemStrings[itemIndex] != 229)
        {
            if(nextIdleTime < GameCanvas.simClock)
            {
                idleFrame++;
                if(idleFrame > 2)
                    idleFrame = 0;
                // Frame 0 holds for 1500 ticks and frames 1 and 2 for 750 each, so one cycle lasts
                // 3000 ticks. drawBarRows adds idleFrame to the highlighted stat bar, so the bar
                // pulses by up to two cells.
                nextIdleTime = GameCanvas.simClock + (long)(750 * (idleFrame != 0 ? 1 : 2));
            }
        } else
        {
            // Squad members and item 229 show no pulse.
            idleFrame = 0;
        }
    }

    /**
     * Every bar is shown full and static. Then bar i loops without end (loopsLeft -1). An i
     * outside 0..MODE_TARGETS.length - 1 leaves all bars static.
     */
    public void resetBars(int i)
    {
        for(int j = 0; j < images.lights.length; j++)
        {
            images.lights[j].reset();
            images.lights[j].frameX = images.lights[j].frameCols - 1;
            images.lights[j].playMode = 0;
        }

        if(i < GameConstants.MODE_TARGETS.length && i >= 0)
        {
            images.lights[i].reset();
            images.lights[i].frameX = 0;
            images.lights[i].seqStartX = 0;
            images.lights[i].delay = 60;
            images.lights[i].loopsLeft = -1;
            images.lights[i].playMode = 2;
        }
    }

    /**
     * Bar i plays once (loopsLeft 1) and stops on its last frame. drawBarRows waits for playMode 0
     * before adding the next cell.
     */
    public void animateBar(int i)
    {
        resetAllBars();
        images.lights[i].reset();
        images.lights[i].frameX = 0;
        images.lights[i].seqStartX = images.lights[i].maxX;
        images.lights[i].delay = 60;
        images.lights[i].loopsLeft = 1;
        images.lights[i].playMode = 1;
    }

    public void resetAllBars()
    {
        for(int i = 0; i < images.lights.length; i++)
        {
            images.lights[i].reset();
            images.lights[i].frameX = images.lights[i].frameCols - 1;
            images.lights[i].playMode = 0;
        }

    }

    /**
     * Runs each time the screen is shown. Layout and text are rebuilt before the softkeys and
     * music are set, and busy is cleared last.
     */
    public void enter()
    {
        loadTrophyImage();
        setListBounds();
        switch(screenType)
        {
        default:
            break;

        case 0:
            layoutItems();
            if(menuId == 15 && game.prefs.advanceFlag || menuId == 16 && game.prefs.roundDone[cupIndex])
            {
                if(menuId == 15 && game.prefs.advanceFlag)
                {
                    itemIndex = game.prefs.findActiveRound();
                    System.out.println((new StringBuffer("set difficulty highlight: ")).append(itemIndex).toString());
                } else
                if(menuId == 16 && game.prefs.roundDone[cupIndex])
                {
                    itemIndex = game.prefs.lastSlot(cupIndex);
                    System.out.println((new StringBuffer("set cup highlight: ")).append(itemIndex).toString());
                }
                overlayPhase = 0;
                // Delay before the unlock wipe starts, read by updateTimers.
                nextBlinkTime = GameCanvas.simClock + 1000L;
                overlayActive = true;
                overlayStep = 0;
                overlaySlide = 0;
                overlayTextIds = (new short[] {
                    40
                });
            }
            if(screenType == 0 && menuId == 3)
                updateCupText();
            break;

        case 1:
            if(menuId == 5 && !game.prefs.flagC)
            {
                overlayActive = true;
                overlayStep = 0;
                overlayTextIds = (new short[] {
                    28, 31
                });
            }
            updateBars();
            resetAllBars();
            // Options screens with a layout fall through and run the checks of case 3.
            if(layoutMode == 0)
                break;
            /* fall through */

        case 3:
            // Menu 13 frees game resources and the hud before requesting a collection.
            if(menuId == 13)
            {
                game.unloadResources();
                game.hud.unloadStrip();
                System.gc();
            }
            if(menuId == 6 && !game.prefs.flagD)
            {
                overlayActive = true;
                overlayStep = 0;
                overlayTextIds = (new short[] {
                    211, 212, 213
                });
            }
            break;

        case 2:
            if(menuId == 7)
                initInfoScreen();
            if(layoutMode == 1)
            {
                itemIndex = 0;
                updateSelectedText();
            }
            break;

        case 5:
            barFill = 0;
            barSlide = 0;
            if(!game.prefs.flagE)
            {
                overlayActive = true;
                overlayStep = 0;
                overlayTextIds = (new short[] {
                    214
                });
            }
            break;
        }
        layoutText();
        // drawMinigameInfo draws its panel offset by infoPanelPos.x, which starts one screen width
        // (176) to the left.
        infoPanelPos = new MovingPoint(-176, 0);
        infoPanelPos.setTargetFrames(0, 0, 7);
        game.leftSoftkey = leftSoftkey;
        game.rightSoftkey = rightSoftkey;
        // Menus 5, 12, 13 and 14 use track 1 and the rest use track 0. A track restarts only when
        // it differs from the current one, so moving within a group keeps the music going.
        if(game.prefs.flagA && game.platformType != 3)
        {
            if(menuId != 5 && menuId != 14 && menuId != 12 && menuId != 13)
            {
                if(game.currentSound != 0)
                    game.playSoundEffect(0, true);
            } else
            if(game.currentSound != 1)
                game.playSoundEffect(1, true);
        }
        busy = false;
    }

    public void leave()
    {
        clearTrophyImage();
    }

    /**
     * Hooks for the screen a scene was started from: tick runs on each loading step of the scene,
     * pause when the scene opens the pause menu or ends, resume when the scene goes on. The screen
     * keeps its state meanwhile, so they do nothing.
     */
    public void tick()
    {
    }

    public void pause()
    {
    }

    public void resume()
    {
    }

    /**
     * Type 0 is a vertical list. Other types use a strip of 5 button slots centred on x 88 at y
     * 108. Coordinates are kept on multiples of 3.
     */
    public void layoutItems()
    {
        if(screenType == 0)
        {
            itemPositions = new MovingPoint[itemStrings.length];
            int i = 8 + images.selectImage.getWidth();
            int k;
            for(k = 90; k % 3 > 0; k++);
            // Example: a selectImage 20 px wide gives x = 28, rounded up to 30. Rows start at y 90
            // and step by 15.
            for(; i % 3 > 0; i++);
            for(int l = 0; l < itemStrings.length; l++)
            {
                itemPositions[l] = new MovingPoint(i, k);
                k += 15;
            }

            visibleCount = pageSize = itemStrings.length;
            return;
        }
        // Five positions are always built, even for fewer items, since drawScrollBar indexes slots
        // up to visibleCount.
        itemPositions = new MovingPoint[5];
        visibleCount = pageSize = Math.min(5, itemStrings.length);
        int j = 88;
        // Example with 24 px buttons and 4 items: start 88, rounded up to 90, minus 2 * 27 gives
        // slots at 36, 63, 90 and 117. That spans 36..141, centred near 88. With an odd count the
        // start first moves half a button left.
        if((visibleCount & 1) != 0)
            j -= images.menuButtons.width >> 1;
        for(; j % 3 != 0; j++);
        int i = j;
        int k = visibleCount >> 1;
        while(k-- > 0)
            i -= images.menuButtons.width + 3;
        int l;
        for(l = 108; l % 3 != 0; l--);
        for(; i % 3 != 0; i--);
        for(int j1 = 0; j1 < 5; j1++)
            itemPositions[j1] = new MovingPoint(i + j1 * (images.menuButtons.width + 3), l);

    }

    public void loadTrophyImage()
    {
        if(screenType == 5)
        {
            game.prefs.findMarked(true);
            int i = 8 + game.prefs.findMarked(false);
            images.spareImage1 = GameCanvas.createPaletteImage("tourneytrophy", game.readPalette(i));
        }
    }

    public void clearTrophyImage()
    {
        images.spareImage1 = null;
    }

    public void initMainMenu()
    {
        font = game.mainFont;
        layoutItems();
    }

    public void initOptionsMenu()
    {
        font = game.mainFont;
        layoutItems();
    }

    public void initSelectMenu()
    {
        font = game.mainFont;
        layoutItems();
    }

    /**
     * Menu 7 prefixes a title and the MIDlet-Version property. Text wraps at 151 px.
     */
    public void initInfoScreen()
    {
        font = game.boldFont;
        String s = "";
        if(menuId == 7)
        {
            s = "Sensible Soccer Skills|";
            s = (new StringBuffer(String.valueOf(s))).append("V ").toString();
            String s3 = game.midletApp.getAppProperty("MIDlet-Version");
            s = (new StringBuffer(String.valueOf(s))).append(s3).toString();
        }
        s = (new StringBuffer(String.valueOf(s))).append(GameCanvas.strings[itemStrings[0]]).toString();
        textLines = font.wrapText(s, 151);
        if(layoutMode == 1)
            layoutItems();
    }

    public void initPlainScreen()
    {
        font = game.mainFont;
    }

    /**
     * Bar cells: side 0 grows leftward and side 1 rightward from the centre. There are three rows
     * from y 72, 12 apart, with 10 cells each. Example with 6 px cells: the left start 62 rounds
     * down to 60, giving cells 60, 54 ... 6. The right start 108 gives cells 108 ... 162.
     */
    public void updateBars()
    {
        int i = 88;
        int j = 17 + (images.lights[0].width >> 1);
        int k = images.lights[0].width;
        barPositions = new MovingPoint[2][][];
        for(int l = 0; l < 2; l++)
        {
            int i1 = 72;
            barPositions[l] = new MovingPoint[3][];
            for(int j1 = 0; j1 < 3; j1++)
            {
                int k1 = l != 0 ? i + j : (i - j) - images.lights[0].width;
                barPositions[l][j1] = new MovingPoint[10];
                for(; k1 % 3 != 0; k1 += l != 0 ? 1 : -1);
                for(int l1 = 0; l1 < 10; l1++)
                {
                    barPositions[l][j1][l1] = new MovingPoint(k1, i1);
                    k1 = l != 0 ? k1 + k : k1 - k;
                }

                i1 += 12;
            }

        }

    }

    /**
     * List area defaults to 44..201 (220 - 17 - 2). Screens that also show the button strip at y
     * 108 stop it at 106.
     */
    public void setListBounds()
    {
        listTop = 44;
        listBottom = 220 - 17 - 2;
        switch(screenType)
        {
        case 2:
            if(layoutMode != 1)
                break;
            /* fall through */

        case 1:
        case 3:
            if(layoutMode != 0)
                listBottom = 106;
            break;
        }
    }

    /**
     * Fits the text into the list area in whole lines. Example: 44..201 is 157 px. With 12 px
     * lines and 20 lines, 13 are visible, height is 156 and scrollRange is 7. The offset always
     * restarts at 0.
     */
    public void layoutText()
    {
        setListBounds();
        if(textLines != null)
        {
            int i = listBottom - listTop;
            int j = font.getTextHeight(textLines) / font.lineHeight;
            lineCount = j;
            height = lineCount * font.lineHeight;
            if(height > i)
            {
                j = i / font.lineHeight;
                height = j * font.lineHeight;
            }
            scrollRange = lineCount - j;
            scrollOffset = 0;
        }
    }

    /**
     * On list screens up and down move the selection and return. Elsewhere they scroll text,
     * clamped to 0..scrollRange. Type 3 with a layout also cycles difficulty through 0..3.
     */
    public void handleKey(int i)
    {
        if((i & 0x202) != 0)
        {
            switch(screenType)
            {
            default:
                return;

            case 0:
                moveUp();
                if(menuId == 3)
                    updateCupText();
                return;

            case 1:
            case 2:
                break;

            case 3:
                if(layoutMode != 0 && --difficulty < 0)
                    difficulty = 3;
                break;
            }
            if(scrollOffset > 0)
                scrollOffset--;
        } else
        if((i & 0x8004) != 0)
        {
            switch(screenType)
            {
            default:
                return;

            case 0:
                moveDown();
                if(menuId == 3)
                    updateCupText();
                return;

            case 1:
            case 2:
                break;

            case 3:
                if(layoutMode != 0 && ++difficulty >= 4)
                    difficulty = 0;
                break;
            }
            if(scrollOffset < scrollRange)
                scrollOffset++;
        } else
        if((i & 0x808) != 0)
        {
            switch(screenType)
            {
            default:
                break;

            case 2:
                if(layoutMode != 1)
                    break;
                /* fall through */

            case 1:
            case 3:
                moveUp();
                break;
            }
            if(screenType == 2 && layoutMode == 1)
                updateSelectedText();
        } else
        if((i & 0x2010) != 0)
        {
            switch(screenType)
            {
            default:
                break;

            case 2:
                if(layoutMode != 1)
                    break;
                /* fall through */

            case 1:
            case 3:
                moveDown();
                break;
            }
            if(screenType == 2 && layoutMode == 1)
                updateSelectedText();
        }
    }

    /**
     * Only on options screens with the unlock. Three keys each add one point to stats 0, 1 and 2.
     * Clearing the bars lets drawBarRows animate the new cell.
     */
    public void handleStatKey(int i)
    {
        if(screenType == 1 && game.isSecretUnlocked())
            if(i == 0x80000)
            {
                game.homeTeam.addStat(0, 1);
                resetAllBars();
                game.prefs.savePrefs();
            } else
            if(i == 128)
            {
                game.homeTeam.addStat(1, 1);
                resetAllBars();
                game.prefs.savePrefs();
            } else
            if(i == 0x100000)
            {
                game.homeTeam.addStat(2, 1);
                resetAllBars();
                game.prefs.savePrefs();
            }
    }

    /**
     * With game.hasData, menu 4 skips its last item. Moving down from length - 2 wraps to 0.
     * Example: 5 items allow 0..3.
     */
    public void moveDown()
    {
        if(menuId == 4 && game.hasData && itemIndex == itemStrings.length - 2)
        {
            itemIndex = 0;
            return;
        }
        if(itemIndex < itemStrings.length - 1)
            itemIndex++;
        else
        if(screenType == 0 || itemStrings.length > visibleCount)
            itemIndex = 0;
    }

    public void moveUp()
    {
        if(menuId == 4 && game.hasData && itemIndex == 0)
        {
            itemIndex = itemStrings.length - 2;
            return;
        }
        if(itemIndex > 0)
            itemIndex--;
        else
        if(screenType == 0 || itemStrings.length > visibleCount)
            itemIndex = itemStrings.length - 1;
    }

    public void paint(Graphics g)
    {
        // The overlay is painted last so it covers the whole screen.
        if(screenType != 4)
            drawBackground(g);
        if(headerStringIndex != 0)
        {
            game.mainFont.drawChars(
                g,
                game.mainFont.wrapText(GameCanvas.strings[headerStringIndex], 167),
                3,
                0,
                20);
        }
        switch(screenType)
        {
        case 0:
            drawListScreen(g);
            break;

        case 1:
            drawOptionsScreen(g);
            break;

        case 2:
            drawTextScreen(g);
            break;

        case 3:
            drawGridScreen(g);
            break;

        case 4:
            g.drawImage(images.spareImage3, 88, 110, 3);
            game.drawBlinkHint(g, game.mainFont);
            break;

        case 5:
            drawTrophyScreen(g);
            break;

        default:
            break;
        }
        if(overlayActive)
            drawOverlay(g);
    }

    /**
     * A '|' splits the text into a top panel and a bottom panel. A '|' at index 0 counts as no
     * split. Panel height is the text height plus 8.
     */
    public void drawOverlay(Graphics g)
    {
        int j = GameCanvas.strings[overlayTextIds[overlayStep]].indexOf('|');
        char[][] chars = new char[j <= 0 ? 1 : 2][];
        int k = 0;
        int l;
        if(chars.length > 1)
        {
            chars[0] = game.accentFont.wrapText(GameCanvas.strings[overlayTextIds[overlayStep]].substring(0, j), 166);
            chars[1] = game.accentFont.wrapText(GameCanvas.strings[overlayTextIds[overlayStep]].substring(j + 1), 166);
            l = game.accentFont.getTextHeight(chars[0]) + 8;
        } else
        {
            chars[0] = game.accentFont.wrapText(GameCanvas.strings[overlayTextIds[overlayStep]], 166);
            l = game.accentFont.getTextHeight(chars[0]) + 8;
        }
        switch(overlayTextIds[overlayStep])
        {
        case 28:
        case 31:
        case 211:
        case 214:
            // Shifts bind looser than minus, so this is (220 - l) >> 1: a panel 60 tall starts at
            // 80.
            k = 220 - l >> 1;
            break;

        case 29:
            k = 57 - l - 2;
            g.setColor(blinkColors[blinkIndex]);
            g.drawRoundRect(2, 56, 172, 54, 10, 10);
            break;

        case 30:
        case 212:
            g.setColor(blinkColors[blinkIndex]);
            k = GameCanvas.toInt(itemPositions[0].y) - 4 - l;
            g.drawRoundRect(2, GameCanvas.toInt(itemPositions[0].y) - 2, 172, images.menuButtons.height + images.menuArrows.height + 8, 10, 10);
            break;

        case 40:
            k = 57 - l - 2;
            // Text 40 names the round or slot being unlocked, so its height is measured again
            // after substitution.
            int i1 = menuId != 15 ? 178 + game.prefs.lastSlot(cupIndex) : 175 + game.prefs.findActiveRound();
            String s1 = GameCanvas.replacePlaceholder(GameCanvas.strings[overlayTextIds[overlayStep]], GameCanvas.strings[i1]);
            chars[0] = game.accentFont.wrapText(s1, 166);
            l = game.accentFont.getTextHeight(chars[0]) + 8;
            break;

        case 213:
            k = 116;
            g.setColor(blinkColors[blinkIndex]);
            g.drawRoundRect(50, 44, 86, 68, 10, 10);
            break;

        default:
            break;
        }
        game.drawGradientPanel(g, 1, k, 174, l);
        game.accentFont.drawChars(g, chars[0], 88, k + 2 + 2, 17);
        if(chars.length > 1)
        {
            int j1 = game.accentFont.getTextHeight(chars[1]) + 8;
            // The bottom panel always ends at 203.
            int k1 = 203 - j1;
            game.drawGradientPanel(g, 1, k1, 174, j1);
            game.accentFont.drawChars(g, chars[1], 88, k1 + 2 + 2, 17);
        }
    }

    public void drawOptionsScreen(Graphics g)
    {
        System.out.println("g.translate(0,20);");
        drawHeaderLabels(g);
        drawBarRows(g);
        if(layoutMode != 0)
            drawScrollBar(g);
        if(menuId == 12)
        {
            // Panel sits just above the softkey bar. It is four font frames tall plus 12 and shows
            // the cup name, its round and the selected item.
            int i = (220 - game.softkeyBar.height - 2) - 2;
            int j = font.frameHeight * 4;
            game.drawGradientPanel(g, 0, i - j - 12, 176, j + 12);
            String s = (new StringBuffer(String.valueOf(GameCanvas.strings[178 + game.prefs.findMarked(false)]))).append("|").toString();
            s = (new StringBuffer(String.valueOf(s))).append(GameCanvas.strings[182 + game.prefs.cupRound]).toString();
            font.drawText(g, s, 88, i - j - 6, 17);
            s = GameCanvas.strings[itemStrings[itemIndex]];
            game.pulseFont.drawText(g, s, 88, i - 6, 33);
        }
    }

    public void drawGridScreen(Graphics g)
    {
        if(menuId != 6)
            drawScoreTable(g);
        // Choice rows appear on menu 6, or with split scores on menu 11 and on menu 13 when not
        // player controlled.
        if(menuId == 6 || GameCanvas.splitHiScores
                && (menuId == 11
                || menuId == 13
                && !game.playerControlled))
            drawChoiceRows(g);
        if(layoutMode != 0)
            drawScrollBar(g);
    }

    public void drawListScreen(Graphics g)
    {
        drawItems(g);
        if(menuId == 3)
            drawPopupText(g, textLines);
    }

    public void drawTextScreen(Graphics g)
    {
        drawTextMenu(g);
    }

    public void drawTrophyScreen(Graphics g)
    {
        drawTrophyTable(g);
    }

    /**
     * The tile is repeated over the whole 176 x 220 screen before the menu image is drawn at y 16.
     */
    public void drawBackground(Graphics g)
    {
        g.setColor(3552822);
        g.fillRect(0, 0, 176, 220);
        int i = images.bgTile.getHeight();
        int j = images.bgTile.getWidth();
        for(int k = 0; k < 220; k += i)
        {
            for(int l = 0; l < 176; l += j)
                g.drawImage(images.bgTile, l, k, 20);

        }

        g.drawImage(images.spareImage2, 0, 16, 20);
    }

    public void drawScoreTable(Graphics g)
    {
        int i = -1;
        if(textLines != null)
        {
            String s = new String(textLines);
            i = Integer.parseInt(s.substring(s.lastIndexOf(' ') + 1));
        }
        boolean flag = false;
        if(GameCanvas.splitHiScores)
        {
            if(game.playerControlled && menuId == 13 && bonusLevel == 0)
                flag = true;
        } else
        if(menuId != 13 || bonusLevel == 0)
            flag = true;
        int j = GameCanvas.splitHiScores ? 15 : font.lineHeight;
        int k = j * 4 + 6;
        listTop = 48;
        listBottom = 220;
        if(layoutMode == 0)
            listTop += 27;
        for(; listTop % 3 != 0; listTop--);
        // flag picks the wide layout (boxed column at x 58, scores right-aligned at the screen
        // edge) over the narrow one at x 17.
        int l = !flag ? 17 : 58;
        g.setColor(5592405);
        g.drawRect(l, listTop, 60, k - 6);
        int i1 = listTop;
        // Menu 13 shows the table for game.mode instead of the selected item.
        int j1 = menuId != 13 ? itemIndex : game.mode;
        if(textLines != null)
        {
            String s1 = new String(textLines);
            i = Integer.parseInt(s1.substring(s1.lastIndexOf(' ') + 1));
            font.drawChars(g, textLines, 88, i1 - (font.lineHeight << 1), 17);
        }
        if(GameCanvas.splitHiScores && i1 - font.frameHeight - 2 > listTop)
            font.drawText(g, GameCanvas.strings[48], l + 30, i1 - font.lineHeight, 17);
        for(; l % 3 != 0; l++);
        int k1 = (listBottom - i1) / font.lineHeight;
        int l1 = GameCanvas.numHiScores;
        scrollRange = l1 - k1;
        if(scrollRange > 0)
            drawGauge(g, i1, (l1 - scrollRange) * font.lineHeight);
        // Rows are clipped to whole lines between the list top and the screen bottom.
        g.setClip(0, listTop, 176, k1 * font.lineHeight);
        TextRenderer kM = font;
        int i2 = flag ? 176 - l : (l + 60) - 6;
        l += 2;
        for(int j2 = 0; j2 < GameCanvas.numHiScores; j2++)
        {
            // With split scores the table is also picked by the chosen row (difficulty, 0..3).
            int k2 = GameCanvas.splitHiScores ? game.prefs.scoreTable[j1][difficulty][j2] : game.prefs.scoreList[j1][j2];
            TextRenderer kM2;
            // Only the first row whose score equals the parsed value is highlighted. Negating i
            // stops equal scores further down from matching too.
            if(i == k2 && i > 0)
            {
                kM2 = game.pulseFont;
                i = -i;
            } else
            {
                kM2 = kM;
            }
            int l2 = i1 + 6;
            kM2.drawText(g, (new StringBuffer(String.valueOf(j2 + 1))).append(".").toString(), l, l2, 6);
            kM2.drawText(g, Integer.toString(k2), i2, l2, 10);
            i1 += j;
        }

        g.setClip(0, 0, 176, 220);
        if(game.playerControlled && menuId == 13 && bonusLevel > 0)
        {
            int i3 = 72;
            int j3 = listTop;
            String s2;
            if(bonusLevel == 2)
                s2 = (new StringBuffer(String.valueOf(GameCanvas.strings[60]))).append(GameCanvas.strings[209]).append("+2 ").append(GameCanvas.strings[78 + MODE_TARGETS[game.mode][2]]).append("!").toString();
            else
                s2 = (new StringBuffer(String.valueOf(GameCanvas.strings[59]))).append(GameCanvas.strings[209]).append("+1 ").append(GameCanvas.strings[78 + MODE_TARGETS[game.mode][2]]).append("!").toString();
            int k3 = 16;
            // French text gets a wider rounded corner and a box starting 8 px further left.
            if(game.prefs.language.equals("fr"))
            {
                g.setColor(5592405);
                g.fillRoundRect(80, j3, 88 + k3, i3, k3 + 8, k3);
                g.setColor(0);
                g.fillRoundRect(82, j3 + 2, 88 + k3, i3 - 4, k3 + 8, k3);
            } else
            {
                g.setColor(5592405);
                g.fillRoundRect(88, j3, 88 + k3, i3, k3, k3);
                g.setColor(0);
                g.fillRoundRect(90, j3 + 2, 88 + k3, i3 - 4, k3, k3);
            }
            game.mainFont.drawText(g, s2, 131, j3 + (i3 >> 1) + 1, 3);
        }
        if(game.tickFlag)
            drawMinigameInfo(g, game.mode, true);
    }

    public void drawHeaderLabels(Graphics g)
    {
        int i = 12;
        int j = 57;
        PlayerStats playerStats = game.awayTeam;
        font.drawText(g, GameCanvas.strings[97], i, j, 20);
        font.drawText(g, GameCanvas.strings[97 + playerStats.pending], 176 - i, j, 24);
    }

    /**
     * Left cells show the current stats, with up to 10 cells per row.
     */
    public void drawBarRows(Graphics g)
    {
        PlayerStats playerStats = game.awayTeam;
        int i = 88;
        int j = 72 + (images.lights[0].height >> 1);
        // Item 74 keeps every bar static.
        if(itemStrings[itemIndex] == 74)
            resetAllBars();
        for(int k = 0; k < 3; k++)
        {
            game.mainFont.drawText(g, GameCanvas.strings[75 + k], i, j, 3);
            g.setColor(5592405);
            images.lights[k].animate(GameCanvas.simClock);
            // Gains are shown one cell at a time. When the shown value (backup) lags the real stat
            // and the bar is idle (playMode 0), one cell is added and its bar plays once. The next
            // cell waits until that bar is idle again.
            if(game.homeTeam.backup[k] != game.homeTeam.stats[k] && images.lights[k].playMode == 0 && !overlayActive)
            {
                game.homeTeam.backup[k]++;
                resetAllBars();
                animateBar(k);
            } else
            if(menuId != 12 && itemIndex < GameConstants.MODE_TARGETS.length && k == GameConstants.MODE_TARGETS[itemIndex][2] && images.lights[k].playMode == 0 && !overlayActive)
                resetBars(k);
            int l = game.homeTeam.backup[k];
            if(!overlayActive && game.homeTeam.backup[k] == game.homeTeam.stats[k] && itemIndex < GameConstants.MODE_TARGETS.length && k == GameConstants.MODE_TARGETS[itemIndex][2])
                l += idleFrame;
            // A bar has 10 cells. The idle pulse never draws past it, matching the limit of 10 in
            // activateItem.
            if(l > 10)
                l = 10;
            for(int i1 = 0; i1 < l; i1++)
                images.lights[k].paint(
                    g, 
                        GameCanvas.toInt(barPositions[0][k][i1].x), 
                        GameCanvas.toInt(barPositions[0][k][i1].y), 
                        images.lights[k].frameX, 
                        20);

            g.drawRect(
                    GameCanvas.toInt(barPositions[0][k][0].x) - images.lights[k].width * 9 - 1, 
                    GameCanvas.toInt(barPositions[0][k][0].y) - 1, 
                    images.lights[k].width * 10 + 2, 
                    images.lights[k].height + 2);

            // Right-hand cells show nextStats, always in the last sprite frame.
            for(int j1 = 0; j1 < game.prefs.nextStats[k]; j1++)
                images.lights[k].paint(
                    g, 
                        GameCanvas.toInt(barPositions[1][k][j1].x), 
                        GameCanvas.toInt(barPositions[1][k][j1].y), 
                        images.lights[0].frameCols - 1, 
                        20);

            g.drawRect(
                    GameCanvas.toInt(barPositions[1][k][0].x) - 1, 
                    GameCanvas.toInt(barPositions[1][k][0].y) - 1, 
                    images.lights[k].width * 10 + 2, 
                    images.lights[k].height + 2);

            j += 12;
        }

        if(menuId == 5)
        {
            String s = (new StringBuffer(String.valueOf(GameCanvas.strings[45]))).append(game.prefs.lastWinner).append('/').append(GameConstants.LEVEL_THRESHOLD[game.prefs.findMarked(false)]).toString();
            game.mainFont.drawText(g, s, 88, listTop, 17);
        }
    }

    public void drawItems(Graphics g)
    {
        for(int i = 0; i < visibleCount; i++)
        {
            boolean flag = false;
            boolean flag1 = false;
            switch(menuId)
            {
            case 15:
                if(overlayActive && game.prefs.advanceFlag && i == game.prefs.findActiveRound())
                    flag1 = true;
                if(i > game.prefs.findActiveRound())
                    flag = true;
                break;

            case 16:
                if(overlayActive && game.prefs.roundDone[cupIndex] && i == game.prefs.lastSlot(cupIndex))
                    flag1 = true;
                // Cup slots in state 0 are drawn locked. activateItem only accepts state 1.
                if(game.prefs.stateGrid[cupIndex][i] == 0)
                    flag = true;
                break;

            default:
                break;
            }
            // A slot being unlocked blinks in phase 0, alternating between the two lock images on
            // every frame.
            if(flag1 && overlayPhase == 0)
            {
                g.drawImage((game.frameCounter & 1) == 0 ? images.lockImageScaled : images.lockImage, GameCanvas.toInt(itemPositions[i].x) - 3, GameCanvas.toInt(itemPositions[i].y) + 3, 24);
            } else
            if(i == itemIndex)
            {
                if(flag)
                    g.drawImage(images.lockImage, GameCanvas.toInt(itemPositions[i].x) - 3, GameCanvas.toInt(itemPositions[i].y) + 3, 24);
                else
                    g.drawImage(images.selectImage, GameCanvas.toInt(itemPositions[i].x) - 9, GameCanvas.toInt(itemPositions[i].y) + 3, 20);
            } else
            if(flag)
                g.drawImage(images.lockImageScaled, GameCanvas.toInt(itemPositions[i].x) - 3, GameCanvas.toInt(itemPositions[i].y) + 3, 24);
            g.setColor(i != itemIndex ? 5592405 : 16776960);
            // In layoutMode 2, items also listed in toggleItems get an on/off switch 78 px to the
            // right. Its state comes from isToggleOn.
            if(layoutMode == 2)
            {
                for(int j = 0; j < toggleItems.length; j++)
                {
                    if(itemStrings[i] != toggleItems[j])
                        continue;
                    images.menuOption.paint(g, GameCanvas.toInt(itemPositions[i].x) + 3 + 75, GameCanvas.toInt(itemPositions[i].y), isToggleOn(itemStrings[i]) ? 1 : 0, 20);
                    boolean flag2 = true;
                    if(menuId == 4 && game.hasData)
                    {
                        game.mainFont.measureWidth(GameCanvas.strings[11]);
                        g.setColor(11184810);
                    }
                    break;
                }

            }
            TextRenderer kM = game.mainFont;
            if(!flag && (!flag1 || overlayPhase != 0))
            {
                if(i == itemIndex)
                    kM = game.pulseFont;
            } else
            {
                kM = game.dimFont;
            }
            int l = GameCanvas.toInt(itemPositions[i].x) + 3 + 1;
            int i1 = GameCanvas.toInt(itemPositions[i].y) + 6;
            // In phase 1 the label is drawn in the normal font up to overlaySlide pixels and in
            // the dim font for the rest of the 90 px, giving a left-to-right wipe.
            if(overlayActive && flag1 && overlayPhase == 1)
                g.setClip(l, 0, overlaySlide, 220);
            kM.drawText(g, GameCanvas.strings[itemStrings[i]], l, i1, 6);
            if(overlayActive && flag1 && overlayPhase == 1)
            {
                g.setClip(l + overlaySlide, 0, 90 - overlaySlide, 220);
                game.dimFont.drawText(g, GameCanvas.strings[itemStrings[i]], l, i1, 6);
            }
            // The clip is restored for each item, so a wipe never clips the next row.
            g.setClip(0, 0, 176, 220);
        }

    }

    public void drawScrollBar(Graphics g)
    {
        int i = 11;
        int j;
        for(j = 108 + images.menuButtons.height + 6; j % 3 != 0; j++);
        int k;
        for(k = 176 - (i << 1) + 3; k % 3 != 0; k++);
        g.setColor(5592405);
        g.drawRect(i - 1, j - 1, k - 1, images.menuArrows.height + 3 - 1);
        int i1 = j + (images.menuArrows.height - game.mainFont.frameHeight >> 1);
        // With an odd slot count the selection always sits in the middle slot. Otherwise the slot
        // equals itemIndex.
        int j1 = (visibleCount & 1) != 0 ? pageSize >> 1 : itemIndex;
        for(int k1 = 0; k1 < visibleCount; k1++)
        {
            // Carousel rotation. Adding the item count keeps the sum nonnegative before the
            // modulo. Example: 8 items, 5 slots, itemIndex 0 shows items 6, 7, 0, 1, 2 with item 0
            // in the middle slot. With itemIndex 7 it shows 5, 6, 7, 0, 1. With no more items than
            // slots there is no rotation.
            int l1 = itemStrings.length <= pageSize ? k1 : (itemStrings.length + k1 + itemIndex - (visibleCount >> 1)) % itemStrings.length;
            boolean flag = menuId == 5 && game.isKeyInSquad(itemStrings[l1]);
            boolean flag1 = false;
            int byte0 = 6;
            if(k1 == j1)
            {
                boolean locked = menuId == 6 && !game.prefs.canAccess(itemIndex);
                flag1 = !flag && !locked;
                TextRenderer kM = !flag1 ? game.dimFont : game.mainFont;
                kM.drawText(g, GameCanvas.strings[itemStrings[itemIndex]], 88, i1, 17);
                g.drawImage(images.minigameSelectImage, GameCanvas.toInt(itemPositions[k1].x) + 1, GameCanvas.toInt(itemPositions[k1].y) + 1, 20);
                // The selected button is drawn 6 px higher than the others.
                byte0 = 0;
                if(locked)
                    g.drawImage(images.lockImage, GameCanvas.toInt(itemPositions[k1].x), GameCanvas.toInt(itemPositions[k1].y), 20);
            }
            if(flag1)
            {
                images.menuButtonsBase.paint(
                    g, GameCanvas.toInt(itemPositions[k1].x), GameCanvas.toInt(itemPositions[k1].y) + byte0, buttonFrame(itemStrings[l1]), 20);

            } else
            {
                images.menuButtons.paint(
                    g, GameCanvas.toInt(itemPositions[k1].x), GameCanvas.toInt(itemPositions[k1].y) + byte0, buttonFrame(itemStrings[l1]), 20);

            }
            if(flag)
            {
                images.checkSprite.paint(
                    g, GameCanvas.toInt(itemPositions[k1].x), GameCanvas.toInt(itemPositions[k1].y) + byte0, 20);

            }
        }

        // Side arrows appear only when there are more items than slots, which is also when moveUp
        // and moveDown wrap.
        if(itemStrings.length > pageSize)
        {
            int l;
            for(l = game.softkeyBar.width + 2; l % 3 != 0; l++);
            boolean flag3 = false;
            boolean flag4 = false;
            if(!overlayActive)
            {
                // arrows light up while left or right is held
                if((game.flags & 0x800) != 0 || (game.flags & 8) != 0)
                    flag3 = true;
                if((game.flags & 0x2000) != 0 || (game.flags & 0x10) != 0)
                    flag4 = true;
            }
            images.menuArrows.paint(
                g, l - 7, j, 0, flag3 ? 1 : 0, 20);

            images.menuArrows.paint(
                g, (176 - l) - images.menuArrows.width + 7, j, 1, flag4 ? 1 : 0, 20);

        }
    }

    public void drawTextMenu(Graphics g)
    {
        // Scrolled text is clipped to the list area and shifted up by whole lines. The gauge
        // starts at the list top of 44.
        if(scrollRange > 0)
        {
            g.setClip(0, listTop, 176, height);
            font.drawChars(g, textLines, 88, listTop - scrollOffset * font.lineHeight, 17);
            g.setClip(0, 0, 176, 220);
            drawGauge(g, 44, height);
        } else
        if(layoutMode == 1)
        {
            font.drawChars(g, textLines, 88, listTop, 17);
        } else
        {
            // Without a layout, short text is centred on y 110.
            font.drawChars(g, textLines, 88, 110 - (height >> 1), 17);
        }
        if(layoutMode == 1)
            drawScrollBar(g);
    }

    public void drawChoiceRows(Graphics g)
    {
        int i = 48;
        int j = 102;
        // Four choice rows, strings 163..166, 15 px apart. Menu 6 moves them left to x 58. Menu 13
        // shows no pointer.
        if(menuId == 6)
            j = 58;
        if(layoutMode == 0)
            i += 27;
        for(; i % 3 != 0; i--);
        g.setColor(5592405);
        for(int l = 0; l < 4; l++)
        {
            if(l == difficulty)
            {
                g.setColor(16776960);
                g.setColor(5592405);
            }
            if(l == difficulty && menuId != 13)
                g.drawImage(images.selectImage, j - 9, i + 3, 20);
            TextRenderer kM = l != difficulty ? game.mainFont : game.pulseFont;
            kM.drawText(g, GameCanvas.strings[163 + l], j + 3 + 1, i + 6, 6);
            i += 15;
        }

    }

    public void drawTrophyTable(Graphics g)
    {
        int i = 3;
        int j = game.mainFont.height;
        game.mainFont.pad = 8;
        // A team box is three characters wide plus 4 px.
        int k = (game.mainFont.pad + game.mainFont.letterSpacing) * 3 + 4;
        // Width of one bracket column. Each side has three levels plus the stub into the trophy,
        // so the free width is split 8 ways. Example: a 40 px trophy, pad 8 and letterSpacing 1
        // give boxes k = 31 wide and l = (176 - 40 - 68) / 8 = 8.
        int l = (176 - images.spareImage1.getWidth() - (i + k << 1)) / 8;
        int i1 = listBottom + listTop >> 1;
        int j1 = 8 * j;
        int k1 = i1 - (j1 >> 1);
        int l1 = k1;
        // Eight rows per side. Slots 0..7 are on the left and 8..15 on the right. A slot is drawn
        // only while its state column is 1.
        for(int i2 = 0; i2 < 8; i2++)
        {
            g.setColor(3355443);
            g.drawRect(i, l1, k, j);
            g.drawRect(176 - i - k, l1, k, j);
            g.setColor(0);
            g.fillRect(i + 1, l1 + 1, k - 1, j - 1);
            g.fillRect((176 - i - k) + 1, l1 + 1, k - 1, j - 1);
            int k2 = l1 + (j >> 1);
            int i3 = i + (k >> 1);
            int j2 = i2;
            if(game.prefs.teamSlots[j2][1] == 1)
            {
                // Slot 0's name blinks before the first round.
                boolean flag = j2 == 0 && game.prefs.cupRound == 0;
                drawTeamCode(g, i3, k2, game.prefs.teamSlots[j2][0], flag);
            }
            int n3 = 176 - i3;
            j2 += 8;
            if(game.prefs.teamSlots[j2][1] == 1)
                drawTeamCode(g, n3, k2, game.prefs.teamSlots[j2][0], false);
            l1 += j;
        }

        g.setColor(11864065);
        g.drawRect(i, k1, k, j);
        int l2 = i + k;
        int j3 = 2;
        int k3 = 1;
        int l3 = 1;
        // Slide target for the dot: (j << cupRound) >> 1, since + binds tighter than the shifts.
        // With a row height of 10 that is 5, 10 and 20 for rounds 0, 1 and 2, about half the
        // bracket arm fed by the current round. The dot first runs barFill out to l, then barSlide
        // down to this target. In the final round it never slides.
        int i4 = j << game.prefs.cupRound >> 1;
        int j4 = 0;
        if(barFill < l)
        {
            barFill++;
            j4 = 1;
        } else
        if(barSlide < i4 && !game.isFinalRound())
        {
            barSlide++;
            j4 = 1;
        }
        MovingPoint amovingpoint[] = new MovingPoint[16];
        // Draws three bracket levels per side, from the team boxes inward. l3 is the level (1..3)
        // and k3 is how many teams feed each half of an arm (1, 2, 4). j5 steps by 8 >> j3 (2, 4,
        // 8), so each side gets 4, 2 and then 1 arm. Arms of a level are coloured only once
        // cupRound has reached l3 - 1.
        while(j3 >= 0)
        {
            int l4 = j << l3;
            int i5 = k1 + (l4 >> 2);
            for(int j5 = 0; j5 < 8; j5 += 8 >> j3)
            {
                for(int k5 = 0; k5 < 2; k5++)
                {
                    int l5 = 16777215;
                    int i6 = 16777215;
                    if(game.prefs.cupRound >= l3 - 1)
                    {
                        int j6 = j5 + k5 * 8;
                        for(int k6 = 0; k6 < 2; k6++)
                        {
                            for(int l6 = j6; l6 < j6 + k3; l6++)
                            {
                                if(game.prefs.teamSlots[l6][1] != 1)
                                    continue;
                                // Slot 0 gets its own colour on the first arm it travels. Its
                                // position is recorded in amovingpoint[0] so the animated dot
                                // starts there.
                                boolean flag1 = j5 == 0 && k5 == 0 && l6 == 0;
                                if(k6 == 0)
                                    l5 = flag1 ? 11864065 : 16758547;
                                else
                                    i6 = 16758547;
                                if(game.prefs.cupRound == l3)
                                {
                                    int i7 = l6 < 8 ? l2 + l : 176 - (l2 + l);
                                    amovingpoint[l6] = new MovingPoint(i7, i5 + (l4 >> 2));
                                } else
                                if(flag1 && game.prefs.cupRound == 0)
                                    amovingpoint[0] = new MovingPoint(l2, i5);
                            }

                            j6 += k3;
                        }

                    }
                    // Only the level fed by the current round animates. j4 is nonzero only while
                    // barFill or barSlide is still growing.
                    boolean flag2 = game.prefs.cupRound == l3 - 1 && j4 != 0;
                    if(k5 == 0)
                        drawBarLeft(g, l2, i5, l, l4 >> 1, l5, i6, flag2);
                    else
                        drawBarRight(g, 176 - l2, i5, l, l4 >> 1, l5, i6, flag2);
                }

                i5 += l4;
            }

            j3--;
            l3++;
            k3 <<= 1;
            l2 += l;
        }

        g.setColor(3092271);
        g.fillRect(l2, i1 - 1, l, 1);
        g.fillRect((176 - l2) - l, i1 - 1, l, 1);
        g.setColor(2105376);
        g.fillRect(l2, i1 + 2, l, 2);
        g.fillRect((176 - l2) - l, i1 + 2, l, 2);
        int j7 = ((Integer)game.fixtureQueue.elementAt(1)).intValue();
        if(game.prefs.cupRound >= l3 - 1)
        {
            g.setColor(11864065);
            g.fillRect(l2, i1, barFill, 2);
            amovingpoint[0] = new MovingPoint(l2, i1);
            amovingpoint[j7] = new MovingPoint(176 - l2, i1);
            if(j4 != 0)
            {
                g.setColor(16777215);
                g.fillRect(l2 + barFill, i1, l - barFill, 2);
                g.setColor(16777215);
                g.fillRect((176 - l2) - l, i1, l - barFill, 2);
            }
            g.setColor(16758547);
            g.fillRect((176 - l2) - barFill, i1, barFill, 2);
        } else
        {
            g.setColor(16777215);
            g.fillRect(l2, i1, l, 2);
            g.fillRect((176 - l2) - l, i1, l, 2);
        }
        // The dot rides the bracket from slot 0's point: barFill pixels across, then barSlide
        // pixels along the vertical.
        if(j4 != 0 && amovingpoint[0] != null)
        {
            int k7 = GameCanvas.toInt(amovingpoint[0].y) + barSlide;
            int l7 = GameCanvas.toInt(amovingpoint[0].x) + barFill;
            g.setColor(11864065);
            GameCanvas.fillCircle(g, l7, k7, 4);
        }
        g.drawImage(images.spareImage1, 88, i1, 3);
        int k2 = 176 - (3 + k + l * 2 << 1);
        char ac[] = game.mainFont.wrapText(GameCanvas.strings[178 + game.prefs.findMarked(false)], k2);
        Math.max(listTop + game.mainFont.getTextHeight(ac), k1);
        char ac1[] = game.mainFont.wrapText(GameCanvas.strings[182 + game.prefs.cupRound], k2);
        // Round text sits under the bracket but never lower than 203 minus its height.
        int j8 = Math.min(203 - game.mainFont.getTextHeight(ac1), k1 + j1);
        game.mainFont.drawChars(g, ac1, 88, j8, 17);
    }

    /**
     * Shown while simClock % 1600 is above 700, which is 899 of every 1600 ticks.
     */
    public void drawTeamCode(Graphics g, int i, int j, int k, boolean flag)
    {
        // a flagged name blinks
        if(!flag || GameCanvas.simClock % 1600L > 700L)
            game.mainFont.drawText(g, GameCanvas.strings[129 + k], i, j, 3);
    }

    /**
     * One left-hand bracket arm. Two horizontals at j and j + l join on a vertical at the right
     * edge, with a shadow drawn first. The vertical is split into two halves of (l + 2) >> 1. For
     * l = 20 each half is 11 px. When flag is set, the upper colour fills barFill along the top,
     * then barSlide downward. The lower colour mirrors it from the bottom, so the two meet in the
     * middle.
     */
    public void drawBarLeft(Graphics g, int i, int j, int k, int l, int i1, int j1, 
            boolean flag)
    {
        int k1 = l + 2;
        int l1 = k1 >> 1;
        g.setColor(3092271);
        g.fillRect(i, j - 1, k + 1, 2);
        g.fillRect(i, (j + l) - 1, k + 1, 2);
        g.fillRect((i + k) - 2, j - 1, 3, k1 + 1);
        g.setColor(2105376);
        g.fillRect(i, j + 2, k, 2);
        g.fillRect(i, (j + l) + 2, k, 2);
        if(flag)
        {
            g.setColor(i1);
            g.fillRect(i, j, barFill, 2);
            if(barFill < k)
            {
                g.setColor(16777215);
                g.fillRect(i + barFill, j, k - barFill, 2);
                g.fillRect((i + k) - 2, j, 2, l1);
            } else
            {
                g.fillRect((i + k) - 2, j, 2, barSlide);
                g.setColor(16777215);
                g.fillRect((i + k) - 2, j + barSlide, 2, l1 - barSlide);
            }
            g.setColor(j1);
            g.fillRect(i, j + l, barFill, 2);
            if(barFill < k)
            {
                g.setColor(16777215);
                g.fillRect(i + barFill, j + l, k - barFill, 2);
                g.fillRect((i + k) - 2, j + l1, 2, l1);
            } else
            {
                g.setColor(16777215);
                g.fillRect((i + k) - 2, j + l1, 2, l1 - barSlide);
                g.setColor(j1);
                g.fillRect((i + k) - 2, (j + k1) - barSlide, 2, barSlide);
            }
        } else
        {
            g.setColor(i1);
            g.fillRect(i, j, k, 2);
            g.fillRect((i + k) - 2, j, 2, k1 >> 1);
            g.setColor(j1);
            g.fillRect(i, j + l, k, 2);
            g.fillRect((i + k) - 2, j + (k1 >> 1), 2, k1 >> 1);
        }
    }

    /**
     * Mirror of drawBarLeft. i is the right end of the arm, so the arm spans i - k to i and the
     * vertical sits on its left edge.
     */
    public void drawBarRight(Graphics g, int i, int j, int k, int l, int i1, int j1, 
            boolean flag)
    {
        int k1 = i - k;
        int l1 = l + 2;
        int i2 = l1 >> 1;
        g.setColor(3092271);
        g.fillRect(k1, j - 1, k, 2);
        g.fillRect(k1, (j + l) - 1, k, 2);
        g.fillRect(k1 + 2, j, 1, l);
        g.setColor(2105376);
        g.fillRect(k1, j + 2, k, 2);
        g.fillRect(k1, j + l1, k, 2);
        if(flag)
        {
            g.setColor(i1);
            g.fillRect((k1 + k) - barFill, j, barFill, 2);
            if(barFill < k)
            {
                g.setColor(16777215);
                g.fillRect(k1, j, k - barFill, 2);
                g.fillRect(k1, j, 2, i2);
            } else
            {
                g.fillRect(k1, j, 2, barSlide);
                g.setColor(16777215);
                g.fillRect(k1, j + barSlide, 2, i2 - barSlide);
            }
            g.setColor(j1);
            g.fillRect((k1 + k) - barFill, j + l, barFill, 2);
            if(barFill < k)
            {
                g.setColor(16777215);
                g.fillRect(k1, j + l, k - barFill, 2);
                g.fillRect(k1, j + i2, 2, i2);
            } else
            {
                g.fillRect(k1, (j + l1) - barSlide, 2, barSlide);
                g.setColor(16777215);
                g.fillRect(k1, j + i2, 2, i2 - barSlide);
            }
        } else
        {
            g.setColor(i1);
            g.fillRect(k1, j, k, 2);
            g.fillRect(k1, j, 2, l1 >> 1);
            g.setColor(j1);
            g.fillRect(k1, j + l, k, 2);
            g.fillRect(k1, j + (l1 >> 1), 2, l1 >> 1);
        }
    }

    public void drawGauge(Graphics g, int i, int j)
    {
        int k = 166;
        // Thumb height is the track height split into scrollRange + 1 equal steps. The remainder
        // is trimmed evenly from both ends so the last step ends flush. Example: height 156 and
        // scrollRange 7 give a 19 px thumb, a 152 px track starting 2 px down, and a thumb top at
        // 46 + 19 * scrollOffset when i is 44. Callers only call this with scrollRange > 0.
        int l = j / (scrollRange + 1);
        int i1 = j - l * (scrollRange + 1);
        int j1 = j - i1;
        int k1 = i + (i1 >> 1);
        g.setColor(16777215);
        g.fillRect(k, k1, 8, j1);
        g.setColor(0);
        g.fillRect(k + 1, k1 + 1, 6, j1 - 2);
        g.setColor(16777215);
        g.fillRect(k, k1 + l * scrollOffset, 8, l);
    }

    /**
     * Frame index in the button sprites for an item id. Ids 54 and 74 share frame 9. Unknown ids
     * fall back to frame 0, the same as 65.
     */
    public int buttonFrame(int i)
    {
        switch(i)
        {
        case 54:
        case 74:
            return 9;

        case 55:
            return 10;

        case 65:
            return 0;

        case 66:
            return 1;

        case 67:
            return 2;

        case 68:
            return 3;

        case 69:
            return 4;

        case 70:
            return 5;

        case 71:
            return 6;

        case 72:
            return 7;

        case 73:
            return 8;

        default:
            return 0;
        }
    }

    /**
     * Ids 54, 55 and 65..73 show a separate description. Other ids show their own label.
     * layoutText runs again because the text length changes.
     */
    public void updateSelectedText()
    {
        String s = "";
        switch(itemStrings[itemIndex])
        {
        case 54:
            s = GameCanvas.strings[35];
            break;

        case 55:
            s = GameCanvas.strings[36];
            break;

        case 65:
            s = GameCanvas.strings[16];
            break;

        case 66:
            s = GameCanvas.strings[17];
            break;

        case 67:
            s = GameCanvas.strings[18];
            break;

        case 68:
            s = GameCanvas.strings[19];
            break;

        case 69:
            s = GameCanvas.strings[20];
            break;

        case 70:
            s = GameCanvas.strings[21];
            break;

        case 71:
            s = GameCanvas.strings[22];
            break;

        case 72:
            s = GameCanvas.strings[23];
            break;

        case 73:
            s = GameCanvas.strings[24];
            break;

        default:
            s = GameCanvas.strings[itemStrings[itemIndex]];
            break;
        }
        textLines = font.wrapText(s, 151);
        layoutText();
    }

    /**
     * Ids other than 46, 48 and 177 leave the popup empty.
     */
    public void updateCupText()
    {
        String s = "";
        switch(itemStrings[itemIndex])
        {
        case 46:
            s = GameCanvas.strings[38];
            break;

        case 48:
            s = GameCanvas.strings[39];
            break;

        case 177:
            s = GameCanvas.strings[37];
            break;
        }
        textLines = font.wrapText(s, 151);
    }

    /**
     * Only ids 9 and 10 are switches. Every other id reads as off.
     */
    public boolean isToggleOn(short word0)
    {
        switch(word0)
        {
        case 9:
            return game.prefs.flagA;

        case 10:
            return game.prefs.flagB;
        }
        return false;
    }

    /**
     * Drawn 85 px down, and the translation is undone at the end. The box starts 16 px off the
     * left edge so only its right corners show.
     */
    public void drawPopupText(Graphics g, char ac[])
    {
        TextRenderer kM = game.mainFont;
        int l = kM.getTextHeight(ac) + 4;
        g.translate(0, 85);
        int k = 203 - images.player1Sprite.height;
        int i1 = 16;
        g.setColor(5592405);
        g.fillRoundRect(-i1, k - l - 4, 151 + i1 + 2, l + 4, i1, i1);
        g.setColor(0);
        g.fillRoundRect(-i1, k - l - 2, 151 + i1, l, i1, i1);
        kM.drawChars(g, ac, 75, (k - (l >> 1)) - 2, 3);
        g.translate(0, -85);
    }

    /**
     * flag shows string 41 with the name. Otherwise menu 5 squad members get 216, locked menu 6
     * entries get 215, and the rest get description 199 + i.
     */
    public void drawMinigameInfo(Graphics g, int i, boolean flag)
    {
        if(!overlayActive)
        {
            char ac[];
            TextRenderer kM = game.mainFont;
            if(flag)
                ac = kM.wrapText(GameCanvas.replacePlaceholder(GameCanvas.strings[41], GameCanvas.strings[65 + i]), 175);
            else
            if(menuId == 5 && game.isSquadMember(i))
                ac = kM.wrapText(GameCanvas.strings[216], 175);
            else
            if(menuId == 6 && !game.prefs.canAccess(i))
                ac = kM.wrapText(GameCanvas.replacePlaceholder(GameCanvas.strings[215], GameCanvas.strings[65 + i]), 175);
            else
                ac = kM.wrapText(GameCanvas.strings[199 + i], 175);
            int l = 2;
            int i1 = kM.getTextHeight(ac) + 2;
            int j1 = 203 - i1;
            int k1 = 16;
            g.setColor(5592405);
            g.fillRoundRect(-k1 + GameCanvas.toInt(infoPanelPos.x), j1, 176 + k1, i1, k1, k1);
            g.setColor(0);
            g.fillRoundRect(-k1 - l + GameCanvas.toInt(infoPanelPos.x), j1 + l, 176 + k1, i1 - (l << 1), k1, k1);
            kM.drawChars(g, ac, (176 - l >> 1) + GameCanvas.toInt(infoPanelPos.x), j1 + (i1 >> 1), 3);
        }
    }

    /**
     * The history keeps the last cheatCode.length keys, oldest first, and matches only on that
     * exact run of presses.
     */
    public void recordCheatKey(int i)
    {
        // keep the most recent keys and compare them with the cheat sequence
        for(int j = 0; j < cheatCode.length - 1; j++)
            cheatHistory[j] = cheatHistory[j + 1];

        cheatHistory[cheatCode.length - 1] = i;
        boolean flag = true;
        for(int k = 0; k < cheatCode.length; k++)
            if(cheatCode[k] != cheatHistory[k])
                flag = false;

        if(flag)
        {
            System.out.println("cheat activated");
            // The flag is static, so it stays set for every screen.
            cheatActivated = true;
        }
    }

    /**
     * Set while a minigame is being launched and cleared by enter.
     */
    public boolean busy;
    /**
     * Eight steps of 100 ticks each, read by updateTimers.
     */
    public static final int blinkColors[] = {
        0x333300, 0x666600, 0x999900, 0xcccc00, 0xffff00, 0xcccc00, 0x999900, 0x666600
    };
    public int screenType;
    public int layoutMode;
    public int menuId;
    public int itemIndex;
    public int listTop;
    public int listBottom;
    public int height;
    public int lineCount;
    public int scrollRange;
    public int scrollOffset;
    public int visibleCount;
    public int pageSize;
    public int barFill;
    public int barSlide;
    public int cupIndex;
    public int difficulty;
    public long nextBlinkTime;
    public long nextIdleTime;
    public boolean overlayActive;
    public int overlayStep;
    public short overlayTextIds[];
    public int overlaySlide;
    /**
     * 0 waiting, 1 wiping, 2 done. Only used by menus 15 and 16.
     */
    public int overlayPhase;
    public int bonusLevel;
    public short itemStrings[];
    public MovingPoint itemPositions[];
    public GameCanvas game;
    public ScreenManager images;
    public byte leftSoftkey;
    public byte rightSoftkey;
    public TextRenderer font;
    public char textLines[];
    public short headerStringIndex;
    public Vector pendingList = new Vector();
    public MovingPoint barPositions[][][];
    public short toggleItems[] = null;
    public int blinkIndex = 0;
    public MovingPoint infoPanelPos;
    public int idleFrame;
    public static boolean cheatActivated = false;
    public int cheatCode[] = {
        524288, 256, 1024, 16384, 65536, 0x100000
    };
    /**
     * Must stay the same length as cheatCode.
     */
    public int cheatHistory[] = new int[cheatCode.length];
}
