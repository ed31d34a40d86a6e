/*
 * Runs one menu screen of the game, where screenType picks one of six kinds (vertical list, stat
 * bars with a button strip, wrapped text, score table, splash image, cup bracket) and menuId picks
 * which menu it serves. setup stores the screen's data and picks its font and layout once. enter
 * runs each time the screen becomes current and resets overlays, animations, text layout, softkeys
 * and music. Each onKeyPressed call first advances the timers, then routes the key bits to
 * activateItem, goBack, handleKey or handleStatKey, and paint redraws from the same fields. Shared
 * images and bar sprites live in the ScreenManager singleton and settings in game.prefs, which
 * most choices save at once.
 */
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

/**
 * GameConstants supplies the MODE_TARGETS table that is read unqualified below.
 */
public class Input implements GameConstants
{

    /**
     * The constructors differ only in their defaults: header id 0, which paint treats as no
     * header, layout -1, or no toggle list. All of them forward to setup.
     */
    public Input(GameCanvas gc, int menu, short items[], byte leftKey, byte rightKey, int type, int layout)
    {
        setup(gc, (short)0, menu, items, leftKey, rightKey, type, layout, null);
    }

    /**
     * Layout -1 counts as nonzero, so types 1 and 3 built this way get the shorter text area and
     * the strip code paths.
     */
    public Input(GameCanvas gc, short headerId, int menu, short items[], byte leftKey, byte rightKey, int type)
    {
        setup(gc, headerId, menu, items, leftKey, rightKey, type, -1, null);
    }

    public Input(GameCanvas gc, short headerId, int menu, short items[], byte leftKey, byte rightKey, int type, int layout)
    {
        setup(gc, headerId, menu, items, leftKey, rightKey, type, layout, null);
    }

    /**
     * layoutMode 2 needs a non-null toggle list, because drawItems reads its length.
     */
    public Input(GameCanvas gc, short headerId, int menu, short items[], byte leftKey, byte rightKey, int type, int layout, 
            short toggles[])
    {
        setup(gc, headerId, menu, items, leftKey, rightKey, type, layout, toggles);
    }

    /**
     * toggleItems is copied, but itemStrings is kept by reference. Screen type 5 has no case here,
     * so font stays unset for it.
     */
    public void setup(GameCanvas gc, short headerId, int menu, short items[], byte leftKey, byte rightKey, int type, int layout, 
            short toggles[])
    {
        // images is the shared ScreenManager, so any image loaded or freed through it changes what
        // every screen sees.
        images = ScreenManager.getInstance();
        game = gc;
        headerStringIndex = headerId;
        screenType = type;
        layoutMode = layout;
        menuId = menu;
        itemStrings = items;
        leftSoftkey = leftKey;
        rightSoftkey = rightKey;
        if(toggles != null)
        {
            toggleItems = new short[toggles.length];
            for(int l = 0; l < toggles.length; l++)
                toggleItems[l] = toggles[l];

        }
        setListBounds();
        // Each init picks the font that layoutText and the draw methods measure with. Info screens
        // use the bold font and the others use the main font.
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
     * Loads only the images that are still null, so repeated calls reuse what is already loaded.
     * menuButtons starts as the same sprite as menuButtonsBase, which is built with palette 12.
     */
    public void loadMenuImages()
    {
        if(images.menuBackground == null)
            images.menuBackground = GameCanvas.createImage("menu_bg");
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
     * Drops the references that loadMenuImages fills, so the next loadMenuImages call loads them
     * all again.
     */
    public void freeMenuImages()
    {
        if(images.menuBackground != null)
            images.menuBackground = null;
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

    /**
     * keys holds the pressed key bits and may be zero. updateTimers runs on every call, even when
     * the key is then ignored.
     */
    public void onKeyPressed(int keys, int j, long elapsed)
    {
        updateTimers(elapsed);
        // On menu 12 the 0x1020 keys are swallowed here. Key 0x20000 still reaches activateItem,
        // where item 93 starts the match.
        if(screenType == 1 && menuId == 12 && (keys & 0x1020) != 0)
            return;
        // On list menu 2, every nonzero key also feeds the cheat history before it is handled in
        // the normal way.
        if(screenType == 0 && menuId == 2 && keys != 0)
            recordCheatKey(keys);
        // Screen type 4 only waits for select, then returns to screen 2. splashScreenImage is dropped
        // and the menu images are reloaded.
        if(screenType == 4)
        {
            if((keys & 0x1020) != 0)
            {
                game.screenManager.resetAndShow(2);
                images.splashScreenImage = null;
                loadMenuImages();
            }
            return;
        }
        // While a help overlay shows, a key can only advance it. Nothing underneath reacts.
        if(overlayActive)
        {
            if((keys & 0x1020) != 0 || keys == 0x20000)
            {
                overlayStep++;
                // Leaving an overlay page resets selection and difficulty to the first entry. The
                // cup menus 15 and 16 are the exception, because their enter already highlighted
                // the newly opened entry.
                if(menuId != 15 && menuId != 16)
                {
                    itemIndex = 0;
                    difficulty = 0;
                }
                // After the last page, the menu's seen flag is set, or for the cup menus the
                // unlock flags are cleared, and then saved, so the overlay does not come back on
                // the next enter.
                if(overlayStep >= overlayTextIds.length)
                {
                    overlayActive = false;
                    switch(menuId)
                    {
                    default:
                        break;

                    case 5:
                        game.prefs.trainingHelpSeen = true;
                        break;

                    case 6:
                        game.prefs.freePlayHelpSeen = true;
                        break;

                    case 14:
                        game.prefs.cupHelpSeen = true;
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
        // Keys are checked in this order: activate, back, navigation, then anything else. 0xaa1e
        // is exactly the union of the four masks handleKey tests (0x202, 0x8004, 0x808 and
        // 0x2010). A zero key ends in handleStatKey, which ignores it.
        if((keys & 0x1020) != 0 || keys == 0x20000)
            activateItem();
        else
        if(keys == 0x40000 || keys == 64)
            goBack();
        else
        if((keys & 0xaa1e) != 0)
            handleKey(keys);
        else
            handleStatKey(keys);
    }

    /**
     * Acts on the highlighted entry. screenType and menuId pick the menu, and in most menus the
     * item's string id (itemStrings[itemIndex]) picks the action, so changing an item's id changes
     * what it does.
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
                // The language code is the first two letters of the list entry, lowercased, so
                // each entry needs at least two characters. Strings are reloaded and saved only
                // when the code differs from the current one, and the screen goes back either way.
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
                // Each item string id opens its screen by index through the screen manager.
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
                    // Clearing modeJustCompleted hides the info panel that drawScoreTable draws.
                    game.modeJustCompleted = false;
                    break;

                case 177:
                    // With a sweep pending, the cup goes straight to screen 17 through
                    // showScreenAt. Otherwise the round list, screen 15, opens.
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
                    // The new sound setting is saved at once, and effect 6 is requested on both
                    // branches, whichever way the flag went.
                    game.prefs.soundOn = !game.prefs.soundOn;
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
                    game.prefs.vibrationOn = !game.prefs.vibrationOn;
                    game.prefs.savePrefs();
                    break;

                case 11:
                    // Message 226 shows only when game.hasData is false. Otherwise this item does
                    // nothing here.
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
                    game.prefs.soundOn = !game.prefs.soundOn;
                    game.prefs.savePrefs();
                    // Unlike menu 4, the test sound is requested here only when sound was just
                    // switched on.
                    if(game.prefs.soundOn)
                        game.playSoundEffect(6, false);
                    break;

                case 10:
                    game.prefs.vibrationOn = !game.prefs.vibrationOn;
                    game.prefs.savePrefs();
                    break;

                case 47:
                    images.showScreenIndex(20);
                    break;

                case 49:
                    // Item 49 shows message 230 in every game mode except 9, where it does
                    // nothing.
                    if(game.mode != 9)
                        game.hud.showMessage(GameCanvas.strings[230], 2);
                    break;

                case 50:
                    game.screenManager.showScreenIndex(10);
                    break;

                case 91:
                    game.resumeScene();
                    game.stop();
                    break;

                case 92:
                    game.hud.showMessage(GameCanvas.strings[228], 1);
                    break;
                }
                break;

            case 15:
                // Item ids from 175 upward map to round numbers, so id 177 gives i = 2. A round
                // opens only if it is not beyond the active round, and its number reaches screen
                // 16 through cupIndex before that screen shows.
                int i = itemStrings[itemIndex] - 175;
                if(game.prefs.findActiveRound() >= i)
                {
                    game.screenManager.screens[16].cupIndex = i;
                    game.screenManager.showScreenIndex(16);
                } else
                {
                    game.hud.showMessage(GameCanvas.strings[233], 8);
                }
                break;

            case 16:
                // Item ids from 178 upward map to grid cells of the chosen cup, so id 180 gives j
                // = 2. Only a cell in state 1 can be picked. It becomes 2, sets sweepPending and
                // resets the cup teams before saving and showing screen 14. Cells in state 0 are
                // the ones drawItems draws locked.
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
                // Same language switch as menu 0, but the HUD text that is open in the running
                // scene is laid out again in the new language and handed back to the scene.
                String lang = ((String)game.languageList.elementAt(itemIndex)).substring(0, 2).toLowerCase();
                if(!game.prefs.language.equals(lang))
                {
                    game.loadStrings(lang);
                    game.prefs.language = lang;
                    game.prefs.savePrefs();
                    game.hud.layoutText(new String(GameCanvas.strings[game.hud.option]));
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
                    game.prefs.soundOn = !game.prefs.soundOn;
                    game.prefs.savePrefs();
                    if(game.prefs.soundOn)
                        game.playSoundEffect(6, false);
                    break;

                case 10:
                    game.prefs.vibrationOn = !game.prefs.vibrationOn;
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
                // Item 74 never starts a minigame and only shows message 229. Items whose id is
                // already in the squad do nothing.
                if(itemStrings[itemIndex] != 74)
                {
                    if(!game.isKeyInSquad(itemStrings[itemIndex]))
                    {
                        // Column 2 of MODE_TARGETS is the stat (0..2) this item trains. A stat at 10
                        // already fills its bar, so the minigame is refused.
                        int stat = MODE_TARGETS[itemIndex][2];
                        if(game.homeTeam.stats[stat] >= 10)
                        {
                            game.hud.showMessage(GameCanvas.replacePlaceholder(GameCanvas.replacePlaceholder(GameCanvas.strings[236], GameCanvas.strings[78 + stat]), GameCanvas.strings[78 + stat]), 7);
                        } else
                        {
                            // busy is raised just before the minigame starts and is cleared by the
                            // next enter.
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

            case 13:
                // Menu 13 pops itself first. In a player-run game it also pops the screen below,
                // then shows screen 12 if the next level can be afforded, or screen 5 with the
                // minigame just played highlighted. Otherwise only this screen's itemIndex is set
                // to the current mode.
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
            // The trophy screen continues to screen 12 when the next level is affordable, and to
            // screen 5 otherwise.
            if(game.canAffordLevel())
                game.screenManager.showScreenIndex(12);
            else
                game.screenManager.showScreenIndex(5);
            break;
        }
    }

    /**
     * Only menu 14 on the trophy screen has its own back action: the screen stack is rebuilt as
     * screens 2, 3 and 17, and the softkey test is skipped. Every other screen goes back only when
     * its right softkey id is 5.
     */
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

            case 14:
                game.screenManager.resetAndShow(2);
                game.screenManager.showScreenIndex(3);
                game.screenManager.showScreenIndex(17);
                return;
            }
            break;
        }
        if(rightSoftkey == 5)
            game.screenManager.goBack();
    }

    /**
     * Called once per onKeyPressed, before the key is handled. elapsed is only passed along. The
     * timing itself compares GameCanvas.simClock with the stored next times.
     */
    public void updateTimers(long elapsed)
    {
        switch(screenType)
        {
        default:
            break;

        case 1:
            if(menuId != 12)
                updateIdleTimer(elapsed);
            break;
        }
        // The cup menus run the unlock animation instead of the blink. Phase 0 waits until
        // nextBlinkTime, which enter sets 1000 clock units ahead. Phase 1 widens overlaySlide by 3
        // per call up to 90, which takes 30 calls. Moving to phase 2 clears the unlock flags and
        // saves.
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
                    game.prefs.roundDone[cupIndex] = false;
                    game.prefs.advanceFlag = false;
                    game.prefs.savePrefs();
                }
        } else
        if(nextBlinkTime < GameCanvas.simClock && overlayActive)
        {
            // The border colour steps through blinkColors every 100 clock units. At each wrap to
            // index 0, so every 800 units, pages 30 and 212 feed key 0x2010, which moves the
            // selection along the strip. Page 213 feeds 0x8004, which on a grid with a strip steps
            // the difficulty.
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

    /**
     * Cycles idleFrame through 0, 1, 2 for a highlighted item that is not a squad member and not
     * id 229. Frame 0 holds for 1500 clock units and frames 1 and 2 for 750 each. drawBarRows adds
     * idleFrame cells to the trained stat's bar, so the bar previews a gain of up to two. Any
     * other item keeps the frame at 0.
     */
    public void updateIdleTimer(long elapsed)
    {
        if(!game.isSquadMember(itemIndex) && itemStrings[itemIndex] != 229)
        {
            if(nextIdleTime < GameCanvas.simClock)
            {
                idleFrame++;
                if(idleFrame > 2)
                    idleFrame = 0;
                nextIdleTime = GameCanvas.simClock + 750 * (idleFrame != 0 ? 1 : 2);
            }
        } else
        {
            idleFrame = 0;
        }
    }

    /**
     * Every bar is shown full and static. Then the given bar loops without end (loopsLeft -1). A
     * bar outside 0..MODE_TARGETS.length - 1 leaves all bars static.
     */
    public void resetBars(int bar)
    {
        for(int j = 0; j < images.lights.length; j++)
        {
            images.lights[j].reset();
            images.lights[j].frameX = images.lights[j].frameCols - 1;
            images.lights[j].playMode = 0;
        }

        if(bar < GameConstants.MODE_TARGETS.length && bar >= 0)
        {
            images.lights[bar].reset();
            images.lights[bar].frameX = 0;
            images.lights[bar].seqStartX = 0;
            images.lights[bar].delay = 60;
            images.lights[bar].loopsLeft = -1;
            images.lights[bar].playMode = 2;
        }
    }

    /**
     * The given bar plays once (loopsLeft 1) and stops on its last frame. drawBarRows waits for
     * playMode 0 before adding the next cell.
     */
    public void animateBar(int bar)
    {
        resetAllBars();
        images.lights[bar].reset();
        images.lights[bar].frameX = 0;
        images.lights[bar].seqStartX = images.lights[bar].maxX;
        images.lights[bar].delay = 60;
        images.lights[bar].loopsLeft = 1;
        images.lights[bar].playMode = 1;
    }

    /**
     * Puts every bar on its last frame and makes it static. playMode 0 is what drawBarRows reads
     * as idle.
     */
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
     * Runs each time the screen becomes current, after setup. It reloads the trophy image,
     * recomputes bounds and layout, and arms any help or unlock overlay before the text is
     * measured.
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
            // On the cup menus, a pending advance (menu 15) or a finished round (menu 16)
            // highlights the newly opened entry. It also starts the one-page unlock overlay with
            // text 40, which waits 1000 clock units before its wipe.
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
            if(menuId == 5 && !game.prefs.trainingHelpSeen)
            {
                overlayActive = true;
                overlayStep = 0;
                overlayTextIds = (new short[] {
                    28, 31
                });
            }
            updateBars();
            resetAllBars();
            // With a button strip (layoutMode not 0), the options screen also runs the type 3
            // checks below.
            if(layoutMode == 0)
                break;
            /* fall through */

        case 3:
            // Menu 13 frees the game's loaded resources and the HUD strip, then asks for a garbage
            // collection.
            if(menuId == 13)
            {
                game.unloadResources();
                game.hud.unloadStrip();
                System.gc();
            }
            if(menuId == 6 && !game.prefs.freePlayHelpSeen)
            {
                overlayActive = true;
                overlayStep = 0;
                overlayTextIds = (new short[] {
                    211, 212, 213
                });
            }
            break;

        case 2:
            // Menu 7 rebuilds its text on every entry instead of keeping the text from setup.
            if(menuId == 7)
                initInfoScreen();
            if(layoutMode == 1)
            {
                itemIndex = 0;
                updateSelectedText();
            }
            break;

        case 5:
            // The bracket animation restarts from zero. drawTrophyTable grows barFill and then
            // barSlide by one pixel per draw.
            barFill = 0;
            barSlide = 0;
            if(!game.prefs.cupHelpSeen)
            {
                overlayActive = true;
                overlayStep = 0;
                overlayTextIds = (new short[] {
                    214
                });
            }
            break;
        }
        // Text is measured only after any type-specific rewrap above.
        layoutText();
        // drawMinigameInfo draws its panel offset by infoPanelPos.x, which starts one screen width
        // (176) to the left.
        infoPanelPos = new MovingPoint(-176, 0);
        infoPanelPos.setTargetFrames(0, 0, 7);
        game.leftSoftkey = leftSoftkey;
        game.rightSoftkey = rightSoftkey;
        // Menus 5, 12, 13 and 14 use track 1 and all other menus use track 0. A track starts only
        // when sound is on, platformType is not 3 and that track is not already current, so moving
        // between menus of the same group keeps it playing.
        if(game.prefs.soundOn && game.platformType != 3)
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

    /**
     * Drops the trophy image, which loadTrophyImage loads again on the next enter.
     */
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
     * List screens stack every item 15 px apart from y 90. Their x lies just right of the select
     * arrow, 8 plus its width, rounded up to a multiple of 3. All other screens get a strip of
     * five slots of button width w with gaps of 3, centred on x 88.
     */
    public void layoutItems()
    {
        if(screenType == 0)
        {
            itemPositions = new MovingPoint[itemStrings.length];
            int x = 8 + images.selectImage.getWidth();
            int y;
            for(y = 90; y % 3 > 0; y++);
            for(; x % 3 > 0; x++);
            for(int l = 0; l < itemStrings.length; l++)
            {
                itemPositions[l] = new MovingPoint(x, y);
                y += 15;
            }

            visibleCount = pageSize = itemStrings.length;
            return;
        }
        // Example for five items and w = 24: middle = 88 - 12 = 76, rounded up to 78. Two
        // half-steps to the left give x = 78 - 54 = 24, so the slots sit at 24, 51, 78, 105 and
        // 132 on y 108. Five positions are built even when there are fewer items.
        itemPositions = new MovingPoint[5];
        visibleCount = pageSize = Math.min(5, itemStrings.length);
        int middle = 88;
        if((visibleCount & 1) != 0)
            middle -= images.menuButtons.width >> 1;
        for(; middle % 3 != 0; middle++);
        int x = middle;
        int half = visibleCount >> 1;
        while(half-- > 0)
            x -= images.menuButtons.width + 3;
        int y;
        for(y = 108; y % 3 != 0; y--);
        for(; x % 3 != 0; x--);
        for(int j1 = 0; j1 < 5; j1++)
            itemPositions[j1] = new MovingPoint(x + j1 * (images.menuButtons.width + 3), y);

    }

    /**
     * Only the trophy screen loads this image. Its palette is 8 plus findMarked(false).
     */
    public void loadTrophyImage()
    {
        if(screenType == 5)
        {
            game.prefs.findMarked(true);
            images.trophyImage = GameCanvas.createPaletteImage("tourneytrophy", game.readPalette(8 + game.prefs.findMarked(false)));
        }
    }

    public void clearTrophyImage()
    {
        images.trophyImage = null;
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
     * Builds the text from string itemStrings[0] and wraps it to 151 px. Menu 7 first adds a title
     * line and the version read from the MIDlet-Version application property.
     */
    public void initInfoScreen()
    {
        font = game.boldFont;
        String text = "";
        if(menuId == 7)
        {
            text = "Sensible Soccer Skills|";
            text = (new StringBuffer(String.valueOf(text))).append("V ").toString();
            String version = game.midletApp.getAppProperty("MIDlet-Version");
            text = (new StringBuffer(String.valueOf(text))).append(version).toString();
        }
        text = (new StringBuffer(String.valueOf(text))).append(GameCanvas.strings[itemStrings[0]]).toString();
        textLines = font.wrapText(text, 151);
        if(layoutMode == 1)
            layoutItems();
    }

    public void initPlainScreen()
    {
        font = game.mainFont;
    }

    /**
     * Builds cell positions as [side][row][cell]: three bars of ten cells on each side, with rows
     * 12 px apart from y 72. Side 0 starts left of 88 - offset and grows leftward. Side 1 starts
     * at 88 + offset and grows rightward. Each start is rounded away from the centre to a multiple
     * of 3. With 6 px cells, offset is 20, the left cells sit at 60, 54 … 6 and the right cells at
     * 108, 114 … 162.
     */
    public void updateBars()
    {
        int centre = 88;
        int offset = 17 + (images.lights[0].width >> 1);
        int cellWidth = images.lights[0].width;
        barPositions = new MovingPoint[2][][];
        for(int side = 0; side < 2; side++)
        {
            int y = 72;
            barPositions[side] = new MovingPoint[3][];
            for(int row = 0; row < 3; row++)
            {
                int x = side != 0 ? centre + offset : (centre - offset) - images.lights[0].width;
                barPositions[side][row] = new MovingPoint[10];
                for(; x % 3 != 0; x += side != 0 ? 1 : -1);
                for(int cell = 0; cell < 10; cell++)
                {
                    barPositions[side][row][cell] = new MovingPoint(x, y);
                    x = side != 0 ? x + cellWidth : x - cellWidth;
                }

                y += 12;
            }

        }

    }

    /**
     * The text area runs from y 44 to 220 - 17 - 2 = 201. Screens with a button strip stop it at
     * 106, just above the strip at y 108. These are types 1 and 3 with any layout but 0, and type
     * 2 with layout 1.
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
     * Fits whole lines of textLines into the list area. The lines that do not fit become
     * scrollRange, and the scroll goes back to the top. Example: a 157 px area with 12 px lines
     * and 20 lines of text shows 13 lines, with height 156 and scrollRange 7. Without text, the
     * old values stay.
     */
    public void layoutText()
    {
        setListBounds();
        if(textLines != null)
        {
            int room = listBottom - listTop;
            int shown = font.getTextHeight(textLines) / font.lineHeight;
            lineCount = shown;
            height = lineCount * font.lineHeight;
            if(height > room)
            {
                shown = room / font.lineHeight;
                height = shown * font.lineHeight;
            }
            scrollRange = lineCount - shown;
            scrollOffset = 0;
        }
    }

    /**
     * On list screens up and down move the selection and return. Elsewhere they scroll text,
     * clamped to 0..scrollRange. Type 3 with a layout also cycles difficulty through 0..3.
     */
    public void handleKey(int keys)
    {
        if((keys & 0x202) != 0)
        {
            switch(screenType)
            {
            default:
                return;

            // List screens move the selection with wrap-around and return, so the scrolling below
            // is skipped. Menu 3 also refreshes its description.
            case 0:
                moveUp();
                if(menuId == 3)
                    updateCupText();
                return;

            case 1:
            case 2:
                break;

            // On a grid with a strip, up steps difficulty back, wrapping from 0 to 3, and then
            // also scrolls.
            case 3:
                if(layoutMode != 0 && --difficulty < 0)
                    difficulty = 3;
                break;
            }
            if(scrollOffset > 0)
                scrollOffset--;
        } else
        if((keys & 0x8004) != 0)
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
        if((keys & 0x808) != 0)
        {
            // Sideways keys move along the strip on types 1 and 3, and on type 2 with layout 1,
            // whose description then follows the selection.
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
        if((keys & 0x2010) != 0)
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
     * Once game.isSecretUnlocked() is true, three exact key values on the options screen each add
     * one to stat 0, 1 or 2, and the change is saved. Resetting the bars lets drawBarRows animate
     * the new cell, since backup now lags stats.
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
     * Moves to the next item. On menu 4 with game.hasData, the last item is skipped: from length -
     * 2 the selection wraps to 0. At the end of the items, list screens always wrap. Strips wrap
     * only when there are more items than visible slots, and otherwise the selection stays put.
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

    /**
     * Mirror of moveDown. On menu 4 with data, going up from 0 lands on length - 2, which skips
     * the last item.
     */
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

    /**
     * Draws from back to front: the background (skipped on the splash), the header, the body for
     * screenType, and finally any overlay, so the overlay covers everything else.
     */
    public void paint(Graphics g)
    {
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
            // The splash image is centred on the 176 x 220 screen, since anchor 3 is HCENTER |
            // VCENTER.
            g.drawImage(images.splashScreenImage, 88, 110, 3);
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
     * The text of the current page is split at its first '|'. A '|' after the first character
     * gives two panels: the first placed according to the page id, the second resting on y 203.
     * Otherwise a single panel holds all the text. Panels are 174 px wide from x 1, with text
     * wrapped to 166 px and 8 px of padding added to the height.
     */
    public void drawOverlay(Graphics g)
    {
        int split = GameCanvas.strings[overlayTextIds[overlayStep]].indexOf('|');
        char[][] chars = new char[split <= 0 ? 1 : 2][];
        int top = 0;
        int panelHeight;
        if(chars.length > 1)
        {
            chars[0] = game.accentFont.wrapText(GameCanvas.strings[overlayTextIds[overlayStep]].substring(0, split), 166);
            chars[1] = game.accentFont.wrapText(GameCanvas.strings[overlayTextIds[overlayStep]].substring(split + 1), 166);
            panelHeight = game.accentFont.getTextHeight(chars[0]) + 8;
        } else
        {
            chars[0] = game.accentFont.wrapText(GameCanvas.strings[overlayTextIds[overlayStep]], 166);
            panelHeight = game.accentFont.getTextHeight(chars[0]) + 8;
        }
        switch(overlayTextIds[overlayStep])
        {
        case 28:
        case 31:
        case 211:
        case 214:
            // Shifts bind looser than minus, so this is (220 - panelHeight) >> 1: a panel 60 tall
            // starts at 80.
            top = 220 - panelHeight >> 1;
            break;

        // Pages 29 and 40 end just above y 57. Page 29 also frames the area below in the blinking
        // colour.
        case 29:
            top = 57 - panelHeight - 2;
            g.setColor(blinkColors[blinkIndex]);
            g.drawRoundRect(2, 56, 172, 54, 10, 10);
            break;

        // Pages 30 and 212 sit above the first strip slot and frame the strip and its arrows in
        // the blinking colour.
        case 30:
        case 212:
            g.setColor(blinkColors[blinkIndex]);
            top = GameCanvas.toInt(itemPositions[0].y) - 4 - panelHeight;
            g.drawRoundRect(2, GameCanvas.toInt(itemPositions[0].y) - 2, 172, images.menuButtons.height + images.menuArrows.height + 8, 10, 10);
            break;

        // Page 40 names what was just unlocked. Menu 15 uses round name 175 plus the active round,
        // and menu 16 uses slot name 178 plus lastSlot. The text is then rewrapped and the panel
        // remeasured.
        case 40:
            top = 57 - panelHeight - 2;
            int nameId = menuId != 15 ? 178 + game.prefs.lastSlot(cupIndex) : 175 + game.prefs.findActiveRound();
            String text = GameCanvas.replacePlaceholder(GameCanvas.strings[overlayTextIds[overlayStep]], GameCanvas.strings[nameId]);
            chars[0] = game.accentFont.wrapText(text, 166);
            panelHeight = game.accentFont.getTextHeight(chars[0]) + 8;
            break;

        case 213:
            top = 116;
            g.setColor(blinkColors[blinkIndex]);
            g.drawRoundRect(50, 44, 86, 68, 10, 10);
            break;

        default:
            break;
        }
        game.drawGradientPanel(g, 1, top, 174, panelHeight);
        game.accentFont.drawChars(g, chars[0], 88, top + 2 + 2, 17);
        if(chars.length > 1)
        {
            int lowerHeight = game.accentFont.getTextHeight(chars[1]) + 8;
            int lowerTop = 203 - lowerHeight;
            game.drawGradientPanel(g, 1, lowerTop, 174, lowerHeight);
            game.accentFont.drawChars(g, chars[1], 88, lowerTop + 2 + 2, 17);
        }
    }

    public void drawOptionsScreen(Graphics g)
    {
        System.out.println("g.translate(0,20);");
        drawHeaderLabels(g);
        drawBarRows(g);
        if(layoutMode != 0)
            drawScrollBar(g);
        // Menu 12 adds a panel above the softkey bar, four font frames tall plus 12. It holds the
        // cup name (178 + findMarked(false)) and the round name (182 + cupRound) joined by '|',
        // and below them the highlighted item's label in the pulsing font.
        if(menuId == 12)
        {
            int bottom = (220 - game.softkeyBar.height - 2) - 2;
            int textHeight = font.frameHeight * 4;
            game.drawGradientPanel(g, 0, bottom - textHeight - 12, 176, textHeight + 12);
            String text = (new StringBuffer(String.valueOf(GameCanvas.strings[178 + game.prefs.findMarked(false)]))).append("|").toString();
            text = (new StringBuffer(String.valueOf(text))).append(GameCanvas.strings[182 + game.prefs.cupRound]).toString();
            font.drawText(g, text, 88, bottom - textHeight - 6, 17);
            text = GameCanvas.strings[itemStrings[itemIndex]];
            game.pulseFont.drawText(g, text, 88, bottom - 6, 33);
        }
    }

    /**
     * Shows the score table on every menu but 6. The choice rows appear on menu 6, and with split
     * scores also on menu 11, and on menu 13 when the game is not player-run.
     */
    public void drawGridScreen(Graphics g)
    {
        if(menuId != 6)
            drawScoreTable(g);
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
        // Menu 3 adds its popup description under the list.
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
     * Fills the 176 x 220 screen, then tiles bgTile from the top left, and finally draws
     * menuBackground from y 16.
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

        g.drawImage(images.menuBackground, 0, 16, 20);
    }

    public void drawScoreTable(Graphics g)
    {
        int highlight = -1;
        // When textLines is set, it must end in a number after its last space, or parseInt throws.
        // That score is highlighted in the rows below.
        if(textLines != null)
        {
            String text = new String(textLines);
            highlight = Integer.parseInt(text.substring(text.lastIndexOf(' ') + 1));
        }
        boolean wide = false;
        // wide picks the broad layout. Whenever the bonus panel below can show, the table is
        // narrow, which leaves x 80 onward free for that panel.
        if(GameCanvas.splitHiScores)
        {
            if(game.playerControlled && menuId == 13 && bonusLevel == 0)
                wide = true;
        } else
        if(menuId != 13 || bonusLevel == 0)
            wide = true;
        int rowHeight = GameCanvas.splitHiScores ? 15 : font.lineHeight;
        int boxHeight = rowHeight * 4 + 6;
        // The table starts at y 48, or at 75 without a strip, and may run to the bottom of the
        // screen.
        listTop = 48;
        listBottom = 220;
        if(layoutMode == 0)
            listTop += 27;
        for(; listTop % 3 != 0; listTop--);
        // wide picks the broad layout (boxed column at x 58, scores right-aligned at the screen
        // edge) over the narrow one at x 17.
        int x = !wide ? 17 : 58;
        g.setColor(5592405);
        g.drawRect(x, listTop, 60, boxHeight - 6);
        int y = listTop;
        // Menu 13 shows the table of game.mode, and other menus show the table of the highlighted
        // item.
        int table = menuId != 13 ? itemIndex : game.mode;
        if(textLines != null)
        {
            String text = new String(textLines);
            highlight = Integer.parseInt(text.substring(text.lastIndexOf(' ') + 1));
            font.drawChars(g, textLines, 88, y - (font.lineHeight << 1), 17);
        }
        if(GameCanvas.splitHiScores && y - font.frameHeight - 2 > listTop)
            font.drawText(g, GameCanvas.strings[48], x + 30, y - font.lineHeight, 17);
        for(; x % 3 != 0; x++);
        // The number of rows that fit below the top decides scrollRange. With more entries than
        // rows, a gauge is drawn.
        int rows = (listBottom - y) / font.lineHeight;
        int entries = GameCanvas.numHiScores;
        scrollRange = entries - rows;
        if(scrollRange > 0)
            drawGauge(g, y, (entries - scrollRange) * font.lineHeight);
        g.setClip(0, listTop, 176, rows * font.lineHeight);
        TextRenderer normalFont = font;
        // Wide tables right-align scores at the mirror of x (176 - x). Narrow tables right-align
        // them 6 px inside the box's right edge.
        int scoreX = wide ? 176 - x : (x + 60) - 6;
        x += 2;
        for(int row = 0; row < GameCanvas.numHiScores; row++)
        {
            // With split scores the table is also picked by the chosen row (difficulty, 0..3).
            int score = GameCanvas.splitHiScores ? game.prefs.scoreTable[table][difficulty][row] : game.prefs.scoreList[table][row];
            TextRenderer rowFont;
            // Only the first row whose score equals the parsed value is highlighted. Negating
            // highlight stops equal scores further down from matching too.
            if(highlight == score && highlight > 0)
            {
                rowFont = game.pulseFont;
                highlight = -highlight;
            } else
            {
                rowFont = normalFont;
            }
            int textY = y + 6;
            rowFont.drawText(g, (new StringBuffer(String.valueOf(row + 1))).append(".").toString(), x, textY, 6);
            rowFont.drawText(g, Integer.toString(score), scoreX, textY, 10);
            y += rowHeight;
        }

        g.setClip(0, 0, 176, 220);
        // Bonus panel: level 2 announces +2 and other positive levels +1, for the stat that
        // MODE_TARGETS[game.mode][2] trains. French text gets a panel 8 px further left with a
        // wider corner arc. Both panels hang off the right edge by their corner size.
        if(game.playerControlled && menuId == 13 && bonusLevel > 0)
        {
            int panelHeight = 72;
            int panelTop = listTop;
            String message;
            if(bonusLevel == 2)
                message = (new StringBuffer(String.valueOf(GameCanvas.strings[60]))).append(GameCanvas.strings[209]).append("+2 ").append(GameCanvas.strings[78 + MODE_TARGETS[game.mode][2]]).append("!").toString();
            else
                message = (new StringBuffer(String.valueOf(GameCanvas.strings[59]))).append(GameCanvas.strings[209]).append("+1 ").append(GameCanvas.strings[78 + MODE_TARGETS[game.mode][2]]).append("!").toString();
            int corner = 16;
            if(game.prefs.language.equals("fr"))
            {
                g.setColor(5592405);
                g.fillRoundRect(80, panelTop, 88 + corner, panelHeight, corner + 8, corner);
                g.setColor(0);
                g.fillRoundRect(82, panelTop + 2, 88 + corner, panelHeight - 4, corner + 8, corner);
            } else
            {
                g.setColor(5592405);
                g.fillRoundRect(88, panelTop, 88 + corner, panelHeight, corner, corner);
                g.setColor(0);
                g.fillRoundRect(90, panelTop + 2, 88 + corner, panelHeight - 4, corner, corner);
            }
            game.mainFont.drawText(g, message, 131, panelTop + (panelHeight >> 1) + 1, 3);
        }
        if(game.modeJustCompleted)
            drawMinigameInfo(g, game.mode, true);
    }

    /**
     * Draws label 97 at the left and, right-aligned at the mirrored margin, label 97 +
     * awayTeam.pending.
     */
    public void drawHeaderLabels(Graphics g)
    {
        int margin = 12;
        int y = 57;
        PlayerStats playerStats = game.awayTeam;
        font.drawText(g, GameCanvas.strings[97], margin, y, 20);
        font.drawText(g, GameCanvas.strings[97 + playerStats.pending], 176 - margin, y, 24);
    }

    public void drawBarRows(Graphics g)
    {
        int labelX = 88;
        int y = 72 + (images.lights[0].height >> 1);
        // While item 74 is highlighted, every bar stays static.
        if(itemStrings[itemIndex] == 74)
            resetAllBars();
        for(int k = 0; k < 3; k++)
        {
            game.mainFont.drawText(g, GameCanvas.strings[75 + k], labelX, y, 3);
            g.setColor(5592405);
            images.lights[k].animate(GameCanvas.simClock);
            // backup is the value shown on screen. While it lags stats, one cell is added each
            // time the bar finishes its animation (playMode back to 0), so gains appear a cell at
            // a time: backup 3 with stats 5 takes two runs. With no gain pending, the bar that the
            // highlighted item trains loops instead.
            if(game.homeTeam.backup[k] != game.homeTeam.stats[k] && images.lights[k].playMode == 0 && !overlayActive)
            {
                game.homeTeam.backup[k]++;
                resetAllBars();
                animateBar(k);
            } else
            if(menuId != 12 && itemIndex < GameConstants.MODE_TARGETS.length && k == GameConstants.MODE_TARGETS[itemIndex][2] && images.lights[k].playMode == 0 && !overlayActive)
                resetBars(k);
            // The idleFrame preview cells apply only once backup has caught up. The count is
            // capped at the ten cells a bar holds.
            int cells = game.homeTeam.backup[k];
            if(!overlayActive && game.homeTeam.backup[k] == game.homeTeam.stats[k] && itemIndex < GameConstants.MODE_TARGETS.length && k == GameConstants.MODE_TARGETS[itemIndex][2])
                cells += idleFrame;
            if(cells > 10)
                cells = 10;
            // Left-side cells use the sprite's current frame, so the animating cell plays.
            // Right-side cells show nextStats[k] on the last frame.
            for(int cell = 0; cell < cells; cell++)
                images.lights[k].paint(
                    g, 
                        GameCanvas.toInt(barPositions[0][k][cell].x), 
                        GameCanvas.toInt(barPositions[0][k][cell].y), 
                        images.lights[k].frameX, 
                        20);

            // The outline spans the ten left cells. Cell 0 is the rightmost, so its x minus nine
            // cell widths is the left edge.
            g.drawRect(
                    GameCanvas.toInt(barPositions[0][k][0].x) - images.lights[k].width * 9 - 1, 
                    GameCanvas.toInt(barPositions[0][k][0].y) - 1, 
                    images.lights[k].width * 10 + 2, 
                    images.lights[k].height + 2);

            for(int cell = 0; cell < game.prefs.nextStats[k]; cell++)
                images.lights[k].paint(
                    g, 
                        GameCanvas.toInt(barPositions[1][k][cell].x), 
                        GameCanvas.toInt(barPositions[1][k][cell].y), 
                        images.lights[0].frameCols - 1, 
                        20);

            g.drawRect(
                    GameCanvas.toInt(barPositions[1][k][0].x) - 1, 
                    GameCanvas.toInt(barPositions[1][k][0].y) - 1, 
                    images.lights[k].width * 10 + 2, 
                    images.lights[k].height + 2);

            y += 12;
        }

        // Menu 5 shows string 45 followed by lastWinner / LEVEL_THRESHOLD[findMarked(false)] at
        // the top of the list area.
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
            boolean locked = false;
            boolean unlocking = false;
            // Menu 15 locks the rounds after the active round, and menu 16 locks cells in state 0.
            // While the overlay runs, the entry being unlocked is the active round or lastSlot.
            switch(menuId)
            {
            case 15:
                if(overlayActive && game.prefs.advanceFlag && i == game.prefs.findActiveRound())
                    unlocking = true;
                if(i > game.prefs.findActiveRound())
                    locked = true;
                break;

            case 16:
                if(overlayActive && game.prefs.roundDone[cupIndex] && i == game.prefs.lastSlot(cupIndex))
                    unlocking = true;
                if(game.prefs.stateGrid[cupIndex][i] == 0)
                    locked = true;
                break;

            default:
                break;
            }
            // During phase 0, the unlocking entry's lock alternates between its two images on odd
            // and even frames. Otherwise the selected entry shows the arrow, or the full lock if
            // it is locked, and other locked entries show the scaled lock.
            if(unlocking && overlayPhase == 0)
            {
                g.drawImage((game.frameCounter & 1) == 0 ? images.lockImageScaled : images.lockImage, GameCanvas.toInt(itemPositions[i].x) - 3, GameCanvas.toInt(itemPositions[i].y) + 3, 24);
            } else
            if(i == itemIndex)
            {
                if(locked)
                    g.drawImage(images.lockImage, GameCanvas.toInt(itemPositions[i].x) - 3, GameCanvas.toInt(itemPositions[i].y) + 3, 24);
                else
                    g.drawImage(images.selectImage, GameCanvas.toInt(itemPositions[i].x) - 9, GameCanvas.toInt(itemPositions[i].y) + 3, 20);
            } else
            if(locked)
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
                    if(menuId == 4 && game.hasData)
                    {
                        game.mainFont.measureWidth(GameCanvas.strings[11]);
                        g.setColor(11184810);
                    }
                    break;
                }

            }
            // Locked entries, and the unlocking entry before its wipe, use the dim font. The
            // selected entry pulses.
            TextRenderer labelFont = game.mainFont;
            if(!locked && (!unlocking || overlayPhase != 0))
            {
                if(i == itemIndex)
                    labelFont = game.pulseFont;
            } else
            {
                labelFont = game.dimFont;
            }
            int textX = GameCanvas.toInt(itemPositions[i].x) + 3 + 1;
            int textY = GameCanvas.toInt(itemPositions[i].y) + 6;
            // Phase 1 wipe: the first overlaySlide pixels of the label draw normally and the rest
            // of its 90 px draw dimmed, so the label brightens from left to right as overlaySlide
            // grows to 90.
            if(overlayActive && unlocking && overlayPhase == 1)
                g.setClip(textX, 0, overlaySlide, 220);
            labelFont.drawText(g, GameCanvas.strings[itemStrings[i]], textX, textY, 6);
            if(overlayActive && unlocking && overlayPhase == 1)
            {
                g.setClip(textX + overlaySlide, 0, 90 - overlaySlide, 220);
                game.dimFont.drawText(g, GameCanvas.strings[itemStrings[i]], textX, textY, 6);
            }
            // The clip is reset after every item, so the wipe clip never reaches the next one.
            g.setClip(0, 0, 176, 220);
        }

    }

    public void drawScrollBar(Graphics g)
    {
        int margin = 11;
        int stripTop;
        // The strip box sits under the buttons, rounded to a multiple of 3. Its width, 176 - 22 +
        // 3 = 157, rounds up to 159.
        for(stripTop = 108 + images.menuButtons.height + 6; stripTop % 3 != 0; stripTop++);
        int stripWidth;
        for(stripWidth = 176 - (margin << 1) + 3; stripWidth % 3 != 0; stripWidth++);
        g.setColor(5592405);
        g.drawRect(margin - 1, stripTop - 1, stripWidth - 1, images.menuArrows.height + 3 - 1);
        int textY = stripTop + (images.menuArrows.height - game.mainFont.frameHeight >> 1);
        // With an odd slot count, the selection sits in the middle slot and the items rotate past
        // it. With an even count every item fits, and the selected slot is itemIndex.
        int selectedSlot = (visibleCount & 1) != 0 ? pageSize >> 1 : itemIndex;
        for(int slot = 0; slot < visibleCount; slot++)
        {
            // Example: 8 items, 5 slots and itemIndex 0 show items 6, 7, 0, 1 and 2. Adding
            // itemStrings.length keeps the sum non-negative before the %.
            int item = itemStrings.length <= pageSize ? slot : (itemStrings.length + slot + itemIndex - (visibleCount >> 1)) % itemStrings.length;
            boolean played = menuId == 5 && game.isKeyInSquad(itemStrings[item]);
            boolean highlighted = false;
            int yOffset = 6;
            // The selected slot is drawn 6 px higher than the others, with the selection frame
            // behind it, and its name is centred in the strip. Names of played or locked items are
            // dim.
            if(slot == selectedSlot)
            {
                boolean locked = menuId == 6 && !game.prefs.canAccess(itemIndex);
                highlighted = !played && !locked;
                TextRenderer nameFont = !highlighted ? game.dimFont : game.mainFont;
                nameFont.drawText(g, GameCanvas.strings[itemStrings[itemIndex]], 88, textY, 17);
                g.drawImage(images.minigameSelectImage, GameCanvas.toInt(itemPositions[slot].x) + 1, GameCanvas.toInt(itemPositions[slot].y) + 1, 20);
                yOffset = 0;
                if(locked)
                    g.drawImage(images.lockImage, GameCanvas.toInt(itemPositions[slot].x), GameCanvas.toInt(itemPositions[slot].y), 20);
            }
            if(highlighted)
            {
                images.menuButtonsBase.paint(
                    g, GameCanvas.toInt(itemPositions[slot].x), GameCanvas.toInt(itemPositions[slot].y) + yOffset, buttonFrame(itemStrings[item]), 20);

            } else
            {
                images.menuButtons.paint(
                    g, GameCanvas.toInt(itemPositions[slot].x), GameCanvas.toInt(itemPositions[slot].y) + yOffset, buttonFrame(itemStrings[item]), 20);

            }
            // On menu 5, items already in the squad get a check mark.
            if(played)
            {
                images.checkSprite.paint(
                    g, GameCanvas.toInt(itemPositions[slot].x), GameCanvas.toInt(itemPositions[slot].y) + yOffset, 20);

            }
        }

        // Arrows appear only when there are more items than a page holds. They light up only while
        // no overlay shows.
        if(itemStrings.length > pageSize)
        {
            int arrowX;
            for(arrowX = game.softkeyBar.width + 2; arrowX % 3 != 0; arrowX++);
            boolean leftHeld = false;
            boolean rightHeld = false;
            if(!overlayActive)
            {
                // arrows light up while left or right is held
                if((game.flags & 0x800) != 0 || (game.flags & 8) != 0)
                    leftHeld = true;
                if((game.flags & 0x2000) != 0 || (game.flags & 0x10) != 0)
                    rightHeld = true;
            }
            images.menuArrows.paint(
                g, arrowX - 7, stripTop, 0, leftHeld ? 1 : 0, 20);

            images.menuArrows.paint(
                g, (176 - arrowX) - images.menuArrows.width + 7, stripTop, 1, rightHeld ? 1 : 0, 20);

        }
    }

    public void drawTextMenu(Graphics g)
    {
        // Text that overflows is clipped to the measured height and shifted up by scrollOffset
        // lines, with a gauge beside it. Text that fits sits at the top of the area on strip
        // layouts, or is centred on y 110 otherwise.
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
            font.drawChars(g, textLines, 88, 110 - (height >> 1), 17);
        }
        if(layoutMode == 1)
            drawScrollBar(g);
    }

    /**
     * Four rows, strings 163 to 166, start at the same top as the score table and sit 15 px apart.
     * The row equal to difficulty pulses and, except on menu 13, gets the arrow. x is 58 on menu 6
     * and 102 elsewhere, right of the narrow table.
     */
    public void drawChoiceRows(Graphics g)
    {
        int y = 48;
        int x = 102;
        if(menuId == 6)
            x = 58;
        if(layoutMode == 0)
            y += 27;
        for(; y % 3 != 0; y--);
        g.setColor(5592405);
        for(int row = 0; row < 4; row++)
        {
            if(row == difficulty)
            {
                g.setColor(16776960);
                g.setColor(5592405);
            }
            if(row == difficulty && menuId != 13)
                g.drawImage(images.selectImage, x - 9, y + 3, 20);
            TextRenderer rowFont = row != difficulty ? game.mainFont : game.pulseFont;
            rowFont.drawText(g, GameCanvas.strings[163 + row], x + 3 + 1, y + 6, 6);
            y += 15;
        }

    }

    public void drawTrophyTable(Graphics g)
    {
        int margin = 3;
        int rowHeight = game.mainFont.height;
        // Setting pad on the shared main font also changes it for any later text drawn with that
        // font.
        game.mainFont.pad = 8;
        // Each box is three character cells of pad + letterSpacing plus 4 px.
        int boxWidth = (game.mainFont.pad + game.mainFont.letterSpacing) * 3 + 4;
        // Width of one bracket column. Each side has three levels plus the stub into the trophy,
        // so the free width is split 8 ways. Example: a 40 px trophy, pad 8 and letterSpacing 1
        // give boxes boxWidth = 31 wide and armWidth = (176 - 40 - 68) / 8 = 8.
        int armWidth = (176 - images.trophyImage.getWidth() - (margin + boxWidth << 1)) / 8;
        // The eight rows of boxes are centred vertically between listTop and listBottom.
        int midY = listBottom + listTop >> 1;
        int bracketHeight = 8 * rowHeight;
        int bracketTop = midY - (bracketHeight >> 1);
        int rowY = bracketTop;
        // Slots 0 to 7 fill the left column and slots 8 to 15 the right one. A slot shows its team
        // code only when teamSlots[slot][1] is 1, and slot 0 blinks during round 0.
        for(int row = 0; row < 8; row++)
        {
            g.setColor(3355443);
            g.drawRect(margin, rowY, boxWidth, rowHeight);
            g.drawRect(176 - margin - boxWidth, rowY, boxWidth, rowHeight);
            g.setColor(0);
            g.fillRect(margin + 1, rowY + 1, boxWidth - 1, rowHeight - 1);
            g.fillRect((176 - margin - boxWidth) + 1, rowY + 1, boxWidth - 1, rowHeight - 1);
            int nameY = rowY + (rowHeight >> 1);
            int nameX = margin + (boxWidth >> 1);
            int slot = row;
            if(game.prefs.teamSlots[slot][1] == 1)
            {
                boolean blink = slot == 0 && game.prefs.cupRound == 0;
                drawTeamCode(g, nameX, nameY, game.prefs.teamSlots[slot][0], blink);
            }
            int rightNameX = 176 - nameX;
            slot += 8;
            if(game.prefs.teamSlots[slot][1] == 1)
                drawTeamCode(g, rightNameX, nameY, game.prefs.teamSlots[slot][0], false);
            rowY += rowHeight;
        }

        // Slot 0's box is outlined again in 11864065, the colour used for its arm and dot.
        g.setColor(11864065);
        g.drawRect(margin, bracketTop, boxWidth, rowHeight);
        int armX = margin + boxWidth;
        int stepShift = 2;
        int feeders = 1;
        int level = 1;
        // Slide target for the dot: (rowHeight << cupRound) >> 1, since + binds tighter than the
        // shifts. With a row height of 10 that is 5, 10 and 20 for rounds 0, 1 and 2, about half the
        // bracket arm fed by the current round. The dot first runs barFill out to armWidth, then
        // barSlide down to this target. In the final round it never slides.
        int slideTarget = rowHeight << game.prefs.cupRound >> 1;
        int animating = 0;
        if(barFill < armWidth)
        {
            barFill++;
            animating = 1;
        } else
        if(barSlide < slideTarget && !game.isFinalRound())
        {
            barSlide++;
            animating = 1;
        }
        MovingPoint armEnds[] = new MovingPoint[16];
        // Draws three bracket levels per side, from the team boxes inward. level runs 1..3 and
        // feeders is how many teams feed each half of an arm (1, 2, 4). firstSlot steps by
        // 8 >> stepShift (2, 4, 8), so each side gets 4, 2 and then 1 arm. Arms of a level are
        // coloured only once cupRound has reached level - 1.
        while(stepShift >= 0)
        {
            // Arm geometry with rowHeight 10, relative to bracketTop: level 1 arms start at 5, 25,
            // 45 and 65 and span 10, joining the middles of two boxes. Level 2 arms start at 10
            // and 50 and span 20. The level 3 arm starts at 20 and spans 40, meeting at the
            // bracket middle, 40.
            int armSpan = rowHeight << level;
            int armY = bracketTop + (armSpan >> 2);
            for(int firstSlot = 0; firstSlot < 8; firstSlot += 8 >> stepShift)
            {
                for(int side = 0; side < 2; side++)
                {
                    int upperColour = 16777215;
                    int lowerColour = 16777215;
                    // A half turns orange when any of its feeding slots holds a team. Otherwise it
                    // stays white.
                    if(game.prefs.cupRound >= level - 1)
                    {
                        int slotStart = firstSlot + side * 8;
                        for(int half = 0; half < 2; half++)
                        {
                            for(int slot = slotStart; slot < slotStart + feeders; slot++)
                            {
                                if(game.prefs.teamSlots[slot][1] != 1)
                                    continue;
                                // Slot 0 gets its own colour on the first arm it travels. Its
                                // position is recorded in armEnds[0] so the animated dot
                                // starts there.
                                boolean ownArm = firstSlot == 0 && side == 0 && slot == 0;
                                if(half == 0)
                                    upperColour = ownArm ? 11864065 : 16758547;
                                else
                                    lowerColour = 16758547;
                                // armEnds records where the dot starts. This is the end of this
                                // level's arm when cupRound equals level, or the start of slot 0's
                                // arm in round 0.
                                if(game.prefs.cupRound == level)
                                {
                                    int endX = slot < 8 ? armX + armWidth : 176 - (armX + armWidth);
                                    armEnds[slot] = new MovingPoint(endX, armY + (armSpan >> 2));
                                } else
                                if(ownArm && game.prefs.cupRound == 0)
                                    armEnds[0] = new MovingPoint(armX, armY);
                            }

                            slotStart += feeders;
                        }

                    }
                    // Only the level fed by the current round animates. animating is nonzero only
                    // while barFill or barSlide is still growing.
                    boolean animate = game.prefs.cupRound == level - 1 && animating != 0;
                    if(side == 0)
                        drawBarLeft(g, armX, armY, armWidth, armSpan >> 1, upperColour, lowerColour, animate);
                    else
                        drawBarRight(g, 176 - armX, armY, armWidth, armSpan >> 1, upperColour, lowerColour, animate);
                }

                armY += armSpan;
            }

            stepShift--;
            level++;
            feeders <<= 1;
            armX += armWidth;
        }

        // The centre stubs join the third level to the trophy, with the shadow drawn first.
        g.setColor(3092271);
        g.fillRect(armX, midY - 1, armWidth, 1);
        g.fillRect((176 - armX) - armWidth, midY - 1, armWidth, 1);
        g.setColor(2105376);
        g.fillRect(armX, midY + 2, armWidth, 2);
        g.fillRect((176 - armX) - armWidth, midY + 2, armWidth, 2);
        // The opponent is the second entry of fixtureQueue, so the queue needs at least two
        // entries here.
        int opponent = ((Integer)game.fixtureQueue.elementAt(1)).intValue();
        // In the final round (cupRound 3 or more), both stubs fill barFill pixels from their
        // bracket end toward the trophy: the left one in slot 0's colour and the right one in
        // orange. While animating, the rest is white.
        if(game.prefs.cupRound >= level - 1)
        {
            g.setColor(11864065);
            g.fillRect(armX, midY, barFill, 2);
            armEnds[0] = new MovingPoint(armX, midY);
            armEnds[opponent] = new MovingPoint(176 - armX, midY);
            if(animating != 0)
            {
                g.setColor(16777215);
                g.fillRect(armX + barFill, midY, armWidth - barFill, 2);
                g.setColor(16777215);
                g.fillRect((176 - armX) - armWidth, midY, armWidth - barFill, 2);
            }
            g.setColor(16758547);
            g.fillRect((176 - armX) - barFill, midY, barFill, 2);
        } else
        {
            g.setColor(16777215);
            g.fillRect(armX, midY, armWidth, 2);
            g.fillRect((176 - armX) - armWidth, midY, armWidth, 2);
        }
        // The dot rides at armEnds[0], offset barFill to the right and barSlide down, with radius
        // 4, and shows only while animating.
        if(animating != 0 && armEnds[0] != null)
        {
            int dotY = GameCanvas.toInt(armEnds[0].y) + barSlide;
            int dotX = GameCanvas.toInt(armEnds[0].x) + barFill;
            g.setColor(11864065);
            GameCanvas.fillCircle(g, dotX, dotY, 4);
        }
        g.drawImage(images.trophyImage, 88, midY, 3);
        // Room for the round name between the inner arms is 176 minus twice (3 + boxWidth + 2
        // armWidth). With 31 px boxes and 8 px arms, that is 76 px.
        int textWidth = 176 - (3 + boxWidth + armWidth * 2 << 1);
        char cupName[] = game.mainFont.wrapText(GameCanvas.strings[178 + game.prefs.findMarked(false)], textWidth);
        Math.max(listTop + game.mainFont.getTextHeight(cupName), bracketTop);
        char roundName[] = game.mainFont.wrapText(GameCanvas.strings[182 + game.prefs.cupRound], textWidth);
        // The round name sits at the bracket bottom, or higher so that it ends by y 203.
        int roundY = Math.min(203 - game.mainFont.getTextHeight(roundName), bracketTop + bracketHeight);
        game.mainFont.drawChars(g, roundName, 88, roundY, 17);
    }

    /**
     * Team codes are strings 129 + team, centred on (x, y). With blink set, the name shows only
     * while simClock % 1600 is above 700, which is 899 of every 1600 units.
     */
    public void drawTeamCode(Graphics g, int x, int y, int team, boolean blink)
    {
        // a blinking name is hidden for part of each cycle
        if(!blink || GameCanvas.simClock % 1600L > 700L)
            game.mainFont.drawText(g, GameCanvas.strings[129 + team], x, y, 3);
    }

    /**
     * One left-hand bracket arm. Two horizontals at y and y + span join on a vertical at the
     * right edge, with a shadow drawn first. The vertical is split into two halves of
     * (span + 2) >> 1. For span = 20 each half is 11 px. When animate is set, the upper colour
     * fills barFill along the top, then barSlide downward. The lower colour mirrors it from the
     * bottom, so the two meet in the middle.
     */
    public void drawBarLeft(Graphics g, int x, int y, int width, int span, int upperColour, int lowerColour, 
            boolean animate)
    {
        int armHeight = span + 2;
        int half = armHeight >> 1;
        // Shadow pass: dark outlines around both horizontals and the vertical, then a lower shadow
        // 2 px beneath each horizontal.
        g.setColor(3092271);
        g.fillRect(x, y - 1, width + 1, 2);
        g.fillRect(x, (y + span) - 1, width + 1, 2);
        g.fillRect((x + width) - 2, y - 1, 3, armHeight + 1);
        g.setColor(2105376);
        g.fillRect(x, y + 2, width, 2);
        g.fillRect(x, (y + span) + 2, width, 2);
        if(animate)
        {
            g.setColor(upperColour);
            g.fillRect(x, y, barFill, 2);
            if(barFill < width)
            {
                g.setColor(16777215);
                g.fillRect(x + barFill, y, width - barFill, 2);
                g.fillRect((x + width) - 2, y, 2, half);
            } else
            {
                g.fillRect((x + width) - 2, y, 2, barSlide);
                g.setColor(16777215);
                g.fillRect((x + width) - 2, y + barSlide, 2, half - barSlide);
            }
            g.setColor(lowerColour);
            g.fillRect(x, y + span, barFill, 2);
            if(barFill < width)
            {
                g.setColor(16777215);
                g.fillRect(x + barFill, y + span, width - barFill, 2);
                g.fillRect((x + width) - 2, y + half, 2, half);
            } else
            {
                g.setColor(16777215);
                g.fillRect((x + width) - 2, y + half, 2, half - barSlide);
                g.setColor(lowerColour);
                g.fillRect((x + width) - 2, (y + armHeight) - barSlide, 2, barSlide);
            }
        } else
        {
            // A static arm splits its vertical evenly between the upper and lower colours.
            g.setColor(upperColour);
            g.fillRect(x, y, width, 2);
            g.fillRect((x + width) - 2, y, 2, armHeight >> 1);
            g.setColor(lowerColour);
            g.fillRect(x, y + span, width, 2);
            g.fillRect((x + width) - 2, y + (armHeight >> 1), 2, armHeight >> 1);
        }
    }

    /**
     * Mirror of drawBarLeft. right is the right end of the arm, so the arm spans right - width
     * to right and the vertical sits on its left edge.
     */
    public void drawBarRight(Graphics g, int right, int y, int width, int span, int upperColour, int lowerColour, 
            boolean animate)
    {
        // The arm spans right - width to right, so the vertical lies on x, its left edge.
        int x = right - width;
        int armHeight = span + 2;
        int half = armHeight >> 1;
        g.setColor(3092271);
        g.fillRect(x, y - 1, width, 2);
        g.fillRect(x, (y + span) - 1, width, 2);
        g.fillRect(x + 2, y, 1, span);
        g.setColor(2105376);
        g.fillRect(x, y + 2, width, 2);
        g.fillRect(x, y + armHeight, width, 2);
        if(animate)
        {
            g.setColor(upperColour);
            g.fillRect((x + width) - barFill, y, barFill, 2);
            if(barFill < width)
            {
                g.setColor(16777215);
                g.fillRect(x, y, width - barFill, 2);
                g.fillRect(x, y, 2, half);
            } else
            {
                g.fillRect(x, y, 2, barSlide);
                g.setColor(16777215);
                g.fillRect(x, y + barSlide, 2, half - barSlide);
            }
            g.setColor(lowerColour);
            g.fillRect((x + width) - barFill, y + span, barFill, 2);
            if(barFill < width)
            {
                g.setColor(16777215);
                g.fillRect(x, y + span, width - barFill, 2);
                g.fillRect(x, y + half, 2, half);
            } else
            {
                g.fillRect(x, (y + armHeight) - barSlide, 2, barSlide);
                g.setColor(16777215);
                g.fillRect(x, y + half, 2, half - barSlide);
            }
        } else
        {
            g.setColor(upperColour);
            g.fillRect(x, y, width, 2);
            g.fillRect(x, y, 2, armHeight >> 1);
            g.setColor(lowerColour);
            g.fillRect(x, y + span, width, 2);
            g.fillRect(x, y + (armHeight >> 1), 2, armHeight >> 1);
        }
    }

    public void drawGauge(Graphics g, int top, int span)
    {
        int x = 166;
        // Thumb height is the track height split into scrollRange + 1 equal steps. The remainder
        // is trimmed evenly from both ends so the last step ends flush. Example: height 156 and
        // scrollRange 7 give a 19 px thumb, a 152 px track starting 2 px down, and a thumb top at
        // 46 + 19 * scrollOffset when top is 44. Callers only call this with scrollRange > 0.
        int thumb = span / (scrollRange + 1);
        int spare = span - thumb * (scrollRange + 1);
        int track = span - spare;
        int trackTop = top + (spare >> 1);
        g.setColor(16777215);
        g.fillRect(x, trackTop, 8, track);
        g.setColor(0);
        g.fillRect(x + 1, trackTop + 1, 6, track - 2);
        g.setColor(16777215);
        g.fillRect(x, trackTop + thumb * scrollOffset, 8, thumb);
    }

    /**
     * Maps item string ids to strip button frames: 65 to 73 give frames 0 to 8, 54 and 74 give 9,
     * and 55 gives 10. Any other id falls back to frame 0, the same frame as 65.
     */
    public int buttonFrame(int id)
    {
        switch(id)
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
        String text = "";
        switch(itemStrings[itemIndex])
        {
        case 54:
            text = GameCanvas.strings[35];
            break;

        case 55:
            text = GameCanvas.strings[36];
            break;

        case 65:
            text = GameCanvas.strings[16];
            break;

        case 66:
            text = GameCanvas.strings[17];
            break;

        case 67:
            text = GameCanvas.strings[18];
            break;

        case 68:
            text = GameCanvas.strings[19];
            break;

        case 69:
            text = GameCanvas.strings[20];
            break;

        case 70:
            text = GameCanvas.strings[21];
            break;

        case 71:
            text = GameCanvas.strings[22];
            break;

        case 72:
            text = GameCanvas.strings[23];
            break;

        case 73:
            text = GameCanvas.strings[24];
            break;

        default:
            text = GameCanvas.strings[itemStrings[itemIndex]];
            break;
        }
        textLines = font.wrapText(text, 151);
        layoutText();
    }

    /**
     * Picks the description for the highlighted entry of menu 3. Items 46, 48 and 177 have texts,
     * and any other id wraps an empty string. Unlike updateSelectedText it does not rerun
     * layoutText, because drawPopupText sizes its box from the text itself.
     */
    public void updateCupText()
    {
        String text = "";
        switch(itemStrings[itemIndex])
        {
        case 46:
            text = GameCanvas.strings[38];
            break;

        case 48:
            text = GameCanvas.strings[39];
            break;

        case 177:
            text = GameCanvas.strings[37];
            break;
        }
        textLines = font.wrapText(text, 151);
    }

    /**
     * Only ids 9 and 10 have a switch state. Any other id reads as off.
     */
    public boolean isToggleOn(short id)
    {
        switch(id)
        {
        case 9:
            return game.prefs.soundOn;

        case 10:
            return game.prefs.vibrationOn;
        }
        return false;
    }

    /**
     * Drawn with the origin moved 85 px down and restored at the end, so every y here is relative
     * to that. The box rests on y 203 minus the player sprite height and starts corner px off the
     * left edge, so only its right corners show round. The text is centred on x 75.
     */
    public void drawPopupText(Graphics g, char text[])
    {
        TextRenderer mainFont = game.mainFont;
        int boxHeight = mainFont.getTextHeight(text) + 4;
        g.translate(0, 85);
        int bottom = 203 - images.player1Sprite.height;
        int corner = 16;
        g.setColor(5592405);
        g.fillRoundRect(-corner, bottom - boxHeight - 4, 151 + corner + 2, boxHeight + 4, corner, corner);
        g.setColor(0);
        g.fillRoundRect(-corner, bottom - boxHeight - 2, 151 + corner, boxHeight, corner, corner);
        mainFont.drawChars(g, text, 75, (bottom - (boxHeight >> 1)) - 2, 3);
        g.translate(0, -85);
    }

    /**
     * unlocked shows string 41 with the name. Otherwise menu 5 squad members get 216, locked menu 6
     * entries get 215, and the rest get description 199 + minigame.
     */
    public void drawMinigameInfo(Graphics g, int minigame, boolean unlocked)
    {
        // Hidden while an overlay shows. The panel slides with infoPanelPos.x, hangs off the left
        // edge by its corner, and rests on y 203 with its height taken from the text wrapped to
        // 175 px.
        if(!overlayActive)
        {
            char text[];
            TextRenderer mainFont = game.mainFont;
            if(unlocked)
                text = mainFont.wrapText(GameCanvas.replacePlaceholder(GameCanvas.strings[41], GameCanvas.strings[65 + minigame]), 175);
            else
            if(menuId == 5 && game.isSquadMember(minigame))
                text = mainFont.wrapText(GameCanvas.strings[216], 175);
            else
            if(menuId == 6 && !game.prefs.canAccess(minigame))
                text = mainFont.wrapText(GameCanvas.replacePlaceholder(GameCanvas.strings[215], GameCanvas.strings[65 + minigame]), 175);
            else
                text = mainFont.wrapText(GameCanvas.strings[199 + minigame], 175);
            int border = 2;
            int boxHeight = mainFont.getTextHeight(text) + 2;
            int top = 203 - boxHeight;
            int corner = 16;
            g.setColor(5592405);
            g.fillRoundRect(-corner + GameCanvas.toInt(infoPanelPos.x), top, 176 + corner, boxHeight, corner, corner);
            g.setColor(0);
            g.fillRoundRect(-corner - border + GameCanvas.toInt(infoPanelPos.x), top + border, 176 + corner, boxHeight - (border << 1), corner, corner);
            mainFont.drawChars(g, text, (176 - border >> 1) + GameCanvas.toInt(infoPanelPos.x), top + (boxHeight >> 1), 3);
        }
    }

    /**
     * The history is as long as cheatCode. Each key shifts it left by one and goes into the last
     * slot, and the code matches only when every position agrees in order. The flag is static, so
     * every Input shares it.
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
            cheatActivated = true;
        }
    }

    /**
     * Raised just before a minigame starts from the training menu, and cleared on the next enter.
     */
    public boolean busy;
    /**
     * Eight-step ramp from dark to bright yellow and back, for the overlay borders. It steps every
     * 100 clock units and so completes a cycle every 800.
     */
    public static final int blinkColors[] = {
        0x333300, 0x666600, 0x999900, 0xcccc00, 0xffff00, 0xcccc00, 0x999900, 0x666600
    };
    /**
     * 0 list, 1 stat bars, 2 text, 3 score grid, 4 splash, 5 cup bracket. It selects the init, the
     * key handling and the drawing.
     */
    public int screenType;
    /**
     * 0 means no button strip. Types 1 and 3 get a strip for any other value and type 2 only for
     * 1, and list screens show toggles for 2.
     */
    public int layoutMode;
    public int menuId;
    /**
     * Index into itemStrings of the highlighted entry.
     */
    public int itemIndex;
    /**
     * listTop and listBottom bound the text area and are set by setListBounds. drawScoreTable
     * overwrites both for its table.
     */
    public int listTop;
    public int listBottom;
    /**
     * Pixel height of the visible text lines, capped to the area.
     */
    public int height;
    /**
     * Total number of wrapped text lines.
     */
    public int lineCount;
    /**
     * Lines hidden below, or score entries beyond the rows that fit. A value of 0 or less means no
     * scrolling.
     */
    public int scrollRange;
    /**
     * Lines scrolled down, kept within 0..scrollRange by handleKey.
     */
    public int scrollOffset;
    /**
     * visibleCount and pageSize are always set together: every item on list screens, at most five
     * on strips.
     */
    public int visibleCount;
    public int pageSize;
    /**
     * Pixels the current bracket arm has filled, up to armWidth. enter resets it.
     */
    public int barFill;
    /**
     * Pixels the fill has slid down the arm's vertical once barFill is full, up to the slide
     * target.
     */
    public int barSlide;
    /**
     * Cup chosen on the round list, set on screen 16 before that screen shows. It indexes the cup
     * arrays in prefs.
     */
    public int cupIndex;
    /**
     * Row 0 to 3 chosen on the grid screens. It also selects the split score table.
     */
    public int difficulty;
    /**
     * simClock value at which the blink or the unlock delay next fires.
     */
    public long nextBlinkTime;
    /**
     * simClock value at which idleFrame next advances.
     */
    public long nextIdleTime;
    /**
     * Set by enter for help and unlock pages. While it is true, keys only advance the overlay.
     */
    public boolean overlayActive;
    /**
     * Index into overlayTextIds of the page on show.
     */
    public int overlayStep;
    /**
     * String ids of the overlay pages, in order.
     */
    public short overlayTextIds[];
    /**
     * Width in pixels of the unlock wipe, growing from 0 to 90.
     */
    public int overlaySlide;
    /**
     * 0 while waiting, 1 during the wipe, 2 once the unlock is done.
     */
    public int overlayPhase;
    /**
     * Read by drawScoreTable: 0 hides the bonus panel, 2 announces +2 and other positive values
     * +1.
     */
    public int bonusLevel;
    /**
     * String ids of the entries. activateItem switches on these ids, so each id must match one of
     * its cases to act.
     */
    public short itemStrings[];
    /**
     * Positions of each entry or strip slot, read back through GameCanvas.toInt.
     */
    public MovingPoint itemPositions[];
    public GameCanvas game;
    /**
     * Shared ScreenManager instance. Besides holding images and bar sprites, it is also used for
     * showScreenIndex and goBack.
     */
    public ScreenManager images;
    /**
     * Softkey ids copied to the game on enter. A right softkey of 5 is what lets goBack leave the
     * screen.
     */
    public byte leftSoftkey;
    public byte rightSoftkey;
    public TextRenderer font;
    /**
     * Wrapped text of the screen, or null when the screen has none.
     */
    public char textLines[];
    /**
     * A value of 0 draws no header.
     */
    public short headerStringIndex;
    public Vector pendingList = new Vector();
    /**
     * Cell positions as [side][row][cell], built by updateBars.
     */
    public MovingPoint barPositions[][][];
    /**
     * Item ids that get an on/off switch in layoutMode 2.
     */
    public short toggleItems[] = null;
    /**
     * Current index into blinkColors.
     */
    public int blinkIndex = 0;
    /**
     * Its x is the info panel's slide offset. Each enter recreates it at -176.
     */
    public MovingPoint infoPanelPos;
    /**
     * Extra preview cells, 0 to 2, added to the trained stat's bar.
     */
    public int idleFrame;
    /**
     * Set once the recorded keys match cheatCode.
     */
    public static boolean cheatActivated = false;
    /**
     * Key sequence that recordCheatKey compares against.
     */
    public int cheatCode[] = {
        524288, 256, 1024, 16384, 65536, 0x100000
    };
    /**
     * Sized from cheatCode when the object is built, so the two arrays always have the same
     * length.
     */
    public int cheatHistory[] = new int[cheatCode.length];
}
