/*
 * Keeps one shared manager for the menu screens, an array of 21 Input slots, plus a history of
 * screens shown. create builds the instance, getInstance returns it (null before create or after
 * destroy), and loadMenuImages loads the shared menu graphics before building the screens through
 * loadScreens. showScreen makes a screen current, calling leave on the old one and enter on the
 * new one and normally pushing it onto the history, while goBack and closeAll step back through
 * that history. Slots 9, 13 and 18 are never filled, and slot 20 is filled only when no locale is
 * forced.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class ScreenManager implements GameConstants {

	private static ScreenManager instance = null;

	/**
	 * Private: the only way to build the manager is through create, and the constructor stores
	 * itself as the instance.
	 */
	private ScreenManager(GameCanvas game) {
		this.game = game;
		this.screenHistory = new Vector();
		this.screens = new Input[21];
		instance = this;
	}

	public static void destroy() {
		instance = null;
	}

	/**
	 * If an instance already exists it is returned unchanged, and the game passed in is ignored.
	 */
	public static ScreenManager create(GameCanvas game) {
		if (instance == null) {
			instance = new ScreenManager(game);
		}

		return instance;
	}

	public static ScreenManager getInstance() {
		return instance;
	}

	/**
	 * Menu graphics load in groups, with a memory release and a loading tick between groups. The
	 * screens are built last, after all the images.
	 */
	public void loadMenuImages() {
		this.menuButtonsBase = new PackedSprite("menu_buttons", this.game.readPalette(12));
		this.menuButtons = this.menuButtonsBase;
		ResourceLoader.freeMemory();
		this.game.loadingTick();
		this.lights[0] = new PackedSprite("red_light");
		this.lights[0].frameX = this.lights[0].maxX;
		this.lights[1] = new PackedSprite("yellow_light");
		this.lights[1].frameX = this.lights[1].maxX;
		this.lights[2] = new PackedSprite("green_light");
		this.lights[2].frameX = this.lights[2].maxX;
		ResourceLoader.freeMemory();
		this.game.loadingTick();
		this.selectImage = GameCanvas.createImage("menu_select");
		this.menuArrows = new TileSprite("menu_arrows", 2, 2);
		this.menuOption = new TileSprite("menu_option", 2, 1);
		this.game.loadingTick();
		this.bgTile = GameCanvas.createImage("bg_tile");
		this.player1Sprite = new PackedSprite("menu_player1");
		this.game.loadingTick();
		this.minigameSelectImage = GameCanvas.createImage("minigame_select");
		this.checkSprite = new PackedSprite("lockable_check");
		this.game.loadingTick();
		this.lockImage = GameCanvas.createImage("lockable_lock");
		this.lockImageScaled = GameCanvas.createPaletteImage("lockable_lock", this.game.readPalette(13));
		this.game.loadingTick();
		this.loadScreens();
		this.game.loadingTick();
	}

	/**
	 * Maps each language code in the game's list to a text id from 4 to 8; a code outside the five
	 * listed leaves 0 in its slot.
	 */
	public void loadScreens() {
		short[] languageItems = new short[this.game.languageList.size()];

		for(int i = 0; i < languageItems.length; ++i) {
			String code = (String)this.game.languageList.elementAt(i);
			if (code.equals("en-GB")) {
				languageItems[i] = 4;
			} else if (code.equals("fr-FR")) {
				languageItems[i] = 5;
			} else if (code.equals("it-IT")) {
				languageItems[i] = 6;
			} else if (code.equals("de-DE")) {
				languageItems[i] = 7;
			} else if (code.equals("es-ES")) {
				languageItems[i] = 8;
			}
		}

		this.screens[0] = new Input(this.game, (short)3, 0, languageItems, (byte)1, (byte)5, 0);
		this.screens[19] = new Input(this.game, (short)3, 19, languageItems, (byte)1, (byte)5, 0);
		// With a forced locale, slot 20 stays null and the options screen built by
		// initLanguageOption has no language item.
		if (this.game.forcedLocale == null) {
			this.screens[8] = new Input(this.game, (short)42, 8, new short[]{91, 49, 9, 50, 92}, (byte)1, (byte)7, 0, 2, new short[]{9});
			this.screens[20] = new Input(this.game, (short)47, 20, new short[]{9}, (byte)1, (byte)5, 0, 2, new short[]{9});
		} else {
			this.screens[8] = new Input(this.game, (short)42, 8, new short[]{91, 49, 9, 50, 92}, (byte)1, (byte)7, 0, 2, new short[]{9});
		}

		this.screens[1] = new Input(this.game, 1, new short[0], (byte)7, (byte)7, 4, 0);
		// With a catalog, the main menu gets item 285 before its last item.
		if (!GameCanvas.hasCatalog) {
			this.screens[2] = new Input(this.game, (short)53, 2, new short[]{43, 47, 50, 51, 52}, (byte)1, (byte)7, 0);
		} else {
			this.screens[2] = new Input(this.game, (short)53, 2, new short[]{43, 47, 50, 51, 285, 52}, (byte)1, (byte)7, 0);
		}

		this.screens[3] = new Input(this.game, (short)43, 3, new short[]{177, 46, 48}, (byte)1, (byte)5, 0);
		this.screens[7] = new Input(this.game, (short)51, 7, new short[]{15}, (byte)7, (byte)5, 2);
		this.screens[10] = new Input(this.game, (short)50, 10, new short[]{54, 65, 66, 67, 68, 69, 70, 71, 72, 73}, (byte)7, (byte)5, 2, 1);
		this.initLanguageOption();
		this.screens[11] = new Input(this.game, (short)48, 11, new short[]{65, 66, 67, 68, 69, 70, 71, 72, 73}, (byte)6, (byte)5, 3);
		this.screens[5] = new Input(this.game, (short)44, 5, new short[]{65, 66, 67, 68, 69, 70, 71, 72, 73, 74}, (byte)1, (byte)5, 1);
		this.screens[6] = new Input(this.game, (short)46, 6, new short[]{65, 66, 67, 68, 69, 70, 71, 72, 73}, (byte)1, (byte)5, 3);
		this.screens[12] = new Input(this.game, 12, new short[]{93}, (byte)1, (byte)5, 1, 0);
		this.screens[14] = new Input(this.game, (short)56, 14, new short[1], (byte)1, (byte)5, 5);
		this.screens[16] = new Input(this.game, (short)177, 16, new short[]{178, 179, 180, 181}, (byte)1, (byte)5, 0);
		this.screens[15] = new Input(this.game, (short)174, 15, new short[]{175, 176}, (byte)1, (byte)5, 0);
		this.screens[17] = new Input(this.game, (short)91, 17, new short[]{186, 187}, (byte)1, (byte)5, 0);
	}

	/**
	 * Sets game.state to 2 on every call. Showing the screen that is already current does nothing
	 * more: no push, no item reset and no enter.
	 */
	public void showScreen(Input ui, boolean skipHistory) {
		this.onFrame();
		this.game.state = 2;
		if (ui != this.currentScreen) {
			if (this.currentScreen != null) {
				this.currentScreen.leave();
			}

			this.currentScreen = ui;
			// screens reached without history (e.g. when going back) are not pushed again
			if (!skipHistory) {
				this.screenHistory.addElement(this.currentScreen);
			}

			// The selection is reset to the first item before enter runs.
			ui.itemIndex = 0;
			this.currentScreen.enter();
		}
	}

	public void showScreenAt(int i, boolean skipHistory) {
		this.showScreen(this.screens[i], skipHistory);
	}

	public void showScreenIndex(int i) {
		this.showScreenAt(i, false);
	}

	/**
	 * After the history is cleared the new screen is its only entry, so goBack from it does
	 * nothing.
	 */
	public void resetAndShow(int i) {
		this.screenHistory.removeAllElements();
		this.showScreenIndex(i);
	}

	public void goBack() {
		this.onFrame();
		if (this.screenHistory.size() > 1) {
			// The current screen is dropped from the history only if it is the top entry, so
			// returning from a screen shown with skipHistory set goes back to the top of the history
			// rather than one step past it.
			if (this.currentScreen.equals(this.screenHistory.lastElement())) {
				this.screenHistory.removeElementAt(this.screenHistory.size() - 1);
			}

			this.currentScreen.leave();
			// The screen returned to stays in the history as its top entry.
			this.currentScreen = (Input)this.screenHistory.lastElement();
			this.currentScreen.enter();
		} else if (this.screenHistory.size() == 1 && !this.currentScreen.equals(this.screenHistory.lastElement())) {
			this.currentScreen.leave();
			this.currentScreen = (Input)this.screenHistory.lastElement();
			this.currentScreen.enter();
		}

	}

	/**
	 * Leaves the screens a scene opened over the screen it was started from (the pause menu), so
	 * that screen is current again. It is not entered again: the scene goes on, or the caller
	 * opens the next screen.
	 */
	public void closeAll() {
		this.onFrame();
		this.currentScreen.leave();
		if (this.currentScreen.equals(this.screenHistory.lastElement())) {
			this.screenHistory.removeElementAt(this.screenHistory.size() - 1);
		}

		// If the history is empty, there is no current screen afterwards.
		this.currentScreen = this.screenHistory.isEmpty() ? null : (Input)this.screenHistory.lastElement();
	}

	public void onFrame() {
	}

	/**
	 * Builds the options screen with item 9, then item 3 only when no locale is forced, then item
	 * 11.
	 */
	public void initLanguageOption() {
		Vector items = new Vector();
		items.addElement(new Short((short)9));
		if (this.game.forcedLocale == null) {
			System.out.println("add language option. language: " + this.game.listLanguage + " locale: " + this.game.forcedLocale);
			items.addElement(new Short((short)3));
		}

		items.addElement(new Short((short)11));
		short[] itemIds = new short[items.size()];

		for(int i = 0; i < items.size(); ++i) {
			itemIds[i] = ((Short)items.elementAt(i)).shortValue();
		}

		this.screens[4] = new Input(this.game, (short)47, 4, itemIds, (byte)1, (byte)5, 0, 2, new short[]{9});
	}

	public int screenCount = 0;
	public GameCanvas game;
	public Input[] screens;
	public Input currentScreen;
	/**
	 * Holds the screens shown without skipHistory; its top is the current screen except after a
	 * showScreen call with skipHistory set.
	 */
	public Vector screenHistory;
	public Sprite[] lights = new Sprite[3];
	public Image selectImage;
	public Image minigameSelectImage;
	public Sprite checkSprite;
	public Image lockImage;
	public Image lockImageScaled;
	public Image trophyImage;
	public Image menuBackground;
	public Image splashScreenImage;
	public Sprite menuOption;
	public Sprite menuButtonsBase;
	public Sprite menuButtons;
	public Sprite menuArrows;
	public Image bgTile;
	public Sprite player1Sprite;
}
