/*
 * Runs a 176x220 phone game by dispatching input and drawing to one of four states: loading, the
 * start-up language and logo sequence, ScreenManager menu screens, or a JugglingScene subclass.
 * runGameLoop lets a frame through once at least 62 ms have passed, then sends key flags to
 * handleInput and draws with renderFrame into an offscreen image, which paintScreen copies to the
 * display. Start-up loads in steps (settings and strings, fonts, menus, shared resources), and
 * then handleMenuInput walks through language choice, sound choice and timed logos before the menu
 * opens. startMinigame and startMatch replace the scene, set state 3 and enter loading, and
 * loading returns to that saved state. Static helpers give 24.8 fixed-point maths, a 256-step
 * angle system, circle collision, and image loading by name, including PNG palette swaps with a
 * rebuilt CRC.
 */
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends SoundPlayer implements GameConstants {
	/**
	 * Time still left in the current start-up phase when pauseGame ran (phaseEndTime minus
	 * simClock), so runGameLoop can rebuild phaseEndTime after a resume.
	 */
	private long pauseOffset;
	/**
	 * Set by resumeGame during the timed logo phases; the next frame that runs moves simClock to
	 * the current time and restores phaseEndTime from pauseOffset.
	 */
	private boolean resumePending;
	public static int numHiScores = 5;
	public static boolean splitHiScores = false;
	/**
	 * True while the screen width is not 176; updateFrame uses it to notice the change and call
	 * onRotation once on entering and once on leaving.
	 */
	private boolean rotated;
	/**
	 * Stays true for the whole time the screen is rotated, and handlePressedKeys ignores all input
	 * while it is set.
	 */
	private boolean rotationChanged;
	private boolean paused;
	private boolean pauseAllowed;
	public static boolean menuSoundPlayed = false;

	/**
	 * 256-entry CRC lookup table, built on first use by computeCrc.
	 */
	public static int[] crcTable;

	public MIDlet midletApp;
	public Display display;
	public Graphics offGraphics;
	public Image offImage;
	public static String catalogUrl = null;
	public static boolean hasCatalog = false;

	public ScreenManager screenManager;
	public JugglingScene scene;
	public boolean playerControlled;
	public PlayerPanel hud;
	public PrefsStore prefs;
	public Random random;
	private long freeMemoryAtStart;
	/**
	 * From the switches below: 0 loading, 1 start-up language, sound and logo screens, 2 menu
	 * screens, 3 active scene.
	 */
	public int state;
	/**
	 * State to go back to when loading ends; beginLoading stores it and restorePreviousState
	 * consumes it and sets it to -1.
	 */
	public int previousState;
	/**
	 * State seen on the last frame; runGameLoop compares it with state to run onLeaveState and
	 * onEnterState once per change.
	 */
	public int lastState;
	/**
	 * Start-up step in handleMenuInput: 0 choose language, 1 choose sound, 3 and 4 timed logos, 5
	 * after the menu has opened.
	 */
	public int loadPhase;
	/**
	 * Number of SECRET_CODE entries matched so far; 6 means the sequence is complete.
	 */
	public int secretCodeStep;
	/**
	 * Index of the loaded minigame (0 to 8), 9 for the match simulation, and -1 after init so the
	 * first minigame always unloads resources first.
	 */
	public int mode;
	public int frameCounter;
	/**
	 * Progress counter that loadingTick raises; drawLoadingScreen divides it by loadMax to size
	 * the progress bar.
	 */
	public int loadTick;
	public int loadMax;
	/**
	 * One-based cursor into languageList on the language screen; 0 after a choice is made.
	 */
	public int langIndex = 1;
	/**
	 * Which loading job runs: 0 is the start-up sequence in runLoadingStep, 1 is the scene load
	 * driven by scene.runLoadStep.
	 */
	public int loadId;
	/**
	 * Set to -1 by beginLoading and raised before each step, so the first step run is 0.
	 */
	public int loadStep;
	public int animFrame;
	public int loadMessageIndex;
	public String loadLabel;
	public long lastFrameTime;
	public long frameDelta;
	/**
	 * Time at which the current start-up logo phase ends, compared with the clock passed to
	 * handleMenuInput.
	 */
	public long phaseEndTime;
	public long lastAnnounceTime;
	public long nextRepaintTime;
	/**
	 * Simulation clock; it moves forward only by whole frame deltas of at least 62 ms, so short
	 * ticks do not advance it.
	 */
	public static long simClock;
	public static long updateTime;
	public static long drawTime;
	public static long renderTime;
	public static long maxUpdateTime;
	public static long maxDrawTime;
	public boolean running;
	public boolean suspended;
	public boolean refreshRequested;
	public boolean needsSceneUpdate;
	public boolean needsRedraw;
	public boolean loadEndPending;
	public boolean debugMode = false;
	public boolean loadScreenShown;
	public boolean modeJustCompleted;
	public int platformType;
	public TextRenderer mainFont;
	public TextRenderer boldFont;
	public TextRenderer headerFont;
	public TextRenderer dimFont;
	public TextRenderer pulseFont;
	public TextRenderer menuFont;
	public TextRenderer titleFont;
	public TextRenderer accentFont;
	public TextRenderer smallFont;
	public Image splashImage;
	/**
	 * Softkey graphic indices for softkeyBar; 7 means nothing is drawn on that side.
	 */
	public byte leftSoftkey;
	public byte rightSoftkey;
	public PackedSprite softkeyBar;
	public boolean paintedPrevFrame;

	public static String[] strings;

	/**
	 * Animation cache indexed by size (3), anim * 8 + direction (19 anims x 8 directions = 152)
	 * and palette slot (0 to 6 tinted, 7 untinted).
	 */
	public Animation spriteCache[][][] = new Animation[3][152][8];

	public PlayerStats homeTeam;
	public PlayerStats awayTeam;

	/**
	 * Team indices for the cup, used in pairs: populateCupStandings takes two from the end for
	 * each simulated fixture.
	 */
	public Vector fixtureQueue = new Vector();

	public String listLanguage;
	public String forcedLocale;

	public Sprite[] ballSprites = new Sprite[3];

	public PackedSprite pendingSprite;
	public Image pendingImage;
	public MovingPoint balloon;
	public String version;
	public static Vector vectorCache = new Vector();
	public static Vector vectorBuffer = new Vector();

	public boolean hasData;

	/**
	 * Parallel to resourceIds: the name at index i maps to the id at the same index.
	 */
	public static String[] resourceNames;

	public static int[] resourceIds;

	private long loadEndTime;

	public static boolean resourcesLoaded;

	private boolean repaintNeeded = true;

	public Vector languageList;

	public static String resumeURL;

	/**
	 * Width of the indeterminate progress bar in start-up loading; each draw grows it by 5 pixels
	 * up to a limit.
	 */
	public int progressWidth = 23;

	// Builds the image name -> resource id lookup tables from two newline separated resources
	static {
		// Each entry must end with '\n'; '\r' bytes are skipped so CRLF files parse the same way.
		// Bytes are cast straight to char, so names are single-byte text. tempArray holds at most
		// 182 entries, which bounds both files.
		byte[] resourceNamesBytes = ResourceLoader.loadBytes(1025);
		StringBuffer sb = new StringBuffer();
		String[] tempArray = new String[182];
		int counter = 0;
		int tempIndex = 0;
		for (counter = 0; counter < resourceNamesBytes.length; counter++)
		{
			if (resourceNamesBytes[counter] == '\n' || resourceNamesBytes[counter] == '\r')
			{
				if (resourceNamesBytes[counter] == '\n')
				{
					// Store the finished line and empty the buffer, which is reused for the id
					// file below.
					tempArray[tempIndex] = sb.toString();
					sb.delete(0, sb.length());
					tempIndex++;
				}
				continue;
			}
			sb.append((char) resourceNamesBytes[counter]);
		}
		resourceNames = new String[tempIndex];
		for (counter = 0; counter < tempIndex; counter++)
		{
			resourceNames[counter] = tempArray[counter];
		}
		// Ids come from a second file in the same line order as the names; Integer.parseInt throws
		// on any line that is not a plain decimal number.
		byte[] resourceIdsBytes = ResourceLoader.loadBytes(1024);
		ResourceLoader.release();

		tempIndex = 0;
		for (counter = 0; counter < resourceIdsBytes.length; counter++)
		{
			if (resourceIdsBytes[counter] == '\n' || resourceIdsBytes[counter] == '\r')
			{
				if (resourceIdsBytes[counter] == '\n')
				{
					tempArray[tempIndex] = sb.toString();
					sb.delete(0, sb.length());
					tempIndex++;
				}
				continue;
			}
			sb.append((char) resourceIdsBytes[counter]);
		}
		resourceIds = new int[tempIndex];
		for (counter = 0; counter < tempIndex; counter++)
		{
			resourceIds[counter] = Integer.parseInt(tempArray[counter]);
		}
		resourceNamesBytes = null;

		resourcesLoaded = false;
		resumeURL = "nothing";
	}

	/**
	 * Converts a whole number to 24.8 fixed point, e.g. 3 becomes 768.
	 */
	public static int toFixed(int i) {
		return i << 8;
	}

	/**
	 * Drops the 8 fraction bits with an arithmetic shift, so negative values round toward minus
	 * infinity: -1 (that is -1/256) becomes -1.
	 */
	public static int toInt(int i) {
		return i >> 8;
	}

	public static long fixedMulLong(long a, long b) {
		return (a * b) >> 8;
	}

	/**
	 * Product of two 24.8 values: the raw product carries 16 fraction bits, so shifting by 8
	 * brings it back to 24.8. 1.5 * 2.0 is 384 * 512 >> 8 = 768, which is 3.0.
	 */
	public static int fixedMul(int a, int b) {
		return (a * b) >> 8;
	}

	/**
	 * Pre-shifts the dividend so the quotient keeps 8 fraction bits: fixedDiv(1, 2) = 256 / 2 =
	 * 128, which is 0.5 in 24.8. Throws ArithmeticException when b is 0.
	 */
	public static int fixedDiv(int a, int b) {
		return ((a << 8) / b);
	}

	public static long fixedDivLong(long a, long b) {
		return ((a << 8) / b);
	}


	/**
	 * Newton iteration square root.
	 *
	 * @param value	integer value
	 * @return square root in fixed point 24.8
	 */
	public static int fixedSqrt(int value) {
		// Shifting into 24.8 before the Newton loop makes the result come out in 24.8 too: the
		// square root of (value << 8) in 16.16 terms is sqrt(value) in 24.8. For value = 4,
		// scaled = 1024 and the loop settles near 512, which is 2.0 in 24.8.
		long scaled = (long) value << 8;

		// Start guess is (scaled + 1.0) / 2. It is never zero for value >= 0, so the divide inside
		// the loop cannot hit zero. Eight halving steps are enough for the magnitudes used here.
		long guess = (scaled + (1L << 8)) >> 1;

		// Each pass averages the guess with scaled / guess, which is the Newton step for the square
		// root.
		for (int i = 0; i < 8; i++) guess = (guess + fixedDivLong(scaled, guess)) >> 1;
		return (int) guess;
	}

	/**
	 * Returns the index of the ATAN_TABLE entry nearest to abs(ratio), searching the first 64
	 * entries and stopping as soon as the distance stops shrinking, so it finds the nearest entry
	 * only when the values move steadily away from the target past the best one. A result of 0 to
	 * 63 covers a quarter turn in the 256-step angle system.
	 */
	public static int angleIndex(int ratio) {
		int best = 0;
		int bestDistance = 0x7fffffff;
		int target = Math.abs(ratio);
		for (int i = 0; i < 64; i++) {
			int distance = Math.abs(target - ATAN_TABLE[i]);
			if (distance >= bestDistance)
				break;
			bestDistance = distance;
			best = i;
		}

		return best;
	}

	/**
	 * Fix point is 24.8
	 *
	 * @param index 0 - 255
	 * @return
	 */
	public static int cosLookup(int index) {
		// Masking with 255 wraps any angle into the table, so 256 and -256 both read entry 0.
		return COS_TABLE[index & 255];
	}

	public static int sinLookup(int i)
	{
		// Sine as cosine of the complementary angle: 64 steps is a quarter turn, so sinLookup(0)
		// reads COS_TABLE[64] and sinLookup(64) reads COS_TABLE[0].
		return COS_TABLE[(64 - i) & 255];
	}

	/**
	 * Angle in 256 steps of the direction from point1 to point2, with y growing downward: straight
	 * up (y2 < y1) is 64 and straight down is 192.
	 */
	public static int angleBetween(MovingPoint point1, MovingPoint point2)
	{
		int x1 = point1.x;
		int y1 = point1.y;
		int x2 = point2.x;
		int y2 = point2.y;
		int dx = Math.abs(x1-x2);
		if (dx == 0)
		{
			if(y2>y1)
			{
				return 192;
			}
			else if(y2<y1)
			{
				return 64;
			}
			//null vector
			return 0;
		}
		else
		{
			// Slope as abs(dy)/abs(dx) in 24.8; angleIndex turns it into a first-quadrant angle
			// that the branches below place in the right quadrant.
			int dy = fixedDiv(Math.abs(y1-y2), dx);
			int angle = angleIndex(dy);
			if (x2 >= x1 && y2 <= y1)
			{
				// Right and up (or level): mirror across 0, so a point straight to the right gives
				// 256 - 0, which the final mask turns into 0.
				angle = 256 - angle;
			}
			else if(x2 < x1 && y2 <= y1)
			{
				angle += 128;
			}
			else if(x2 < x1 && y2 > y1)
			{
				angle = 128 - angle;
			}
			return angle &255;
		}
	}

	/**
	 * Same quadrant mapping as angleBetween but for a vector (x1, y1). With x1 == 0 it returns 64
	 * when y1 is negative and 192 otherwise, so the zero vector gives 192.
	 */
	public static int angleOfVector(int x1, int y1) {
		if (x1 != 0) {
			int ratio = fixedDiv(y1, x1);
			int angle = angleIndex(ratio);

			if (x1 > 0 && y1 <= 0)
				angle = 256 - angle;
			else if (x1 < 0 && y1 <= 0)
				angle += 128;
			else if (x1 < 0 && y1 > 0)
				angle = 128 - angle;

			return 0xFF & angle;
		}
		return (y1 < 0) ? 64 : 192;
	}

	/**
	 * Bounds value from below by min and from above by max. If min is above max, the result is
	 * max.
	 */
	public static int clamp(int value, int min, int max) {
		return Math.min(max, Math.max(value, min));
	}

	/**
	 * Tests two bodies in the x/z plane: positions are 24.8, the difference is cut to whole units
	 * before squaring, and fixedSqrt gives the distance. For dx 3 and dz 4, distsq is 25,
	 * fixedSqrt gives about 1280, toInt gives 5, and with r1 + r2 = 6 that counts as a collision.
	 * Only body1 is moved, and only when collide is true.
	 */
	public static boolean checkCollision(Particle body1, Particle body2, int r1, int r2, boolean collide) {
		boolean collided = false;
		int minDistance = r1 + r2;
		int x1 = body1.x; // 24.8 point
		int z1 = body1.z; // 24.8 point
		int x2 = body2.x; // 24.8 point
		int z2 = body2.z; // 24.8 point

		int dx = toInt(x1 - x2); // integer
		int dz = toInt(z1 - z2); // integer
		int distsq = dx * dx + dz * dz; // integer

		if (toInt(fixedSqrt(distsq)) - minDistance < 0) {
			collided = true;
			if (collide)
				separateBodies(body1, body2, r1, r2, distsq, dx, dz);
		}
		return collided;
	}

	/**
	 * Bounces the first body off the second one, adjusting its velocity and pushing it out of the overlap.
	 */
	public static void separateBodies(Particle body1, Particle body2, int r1, int r2, int distSq, int dx, int dz) {
		int vx1 = body1.velX;
		int vz1 = body1.velZ;
		int vx2 = body2.velX;
		int vz2 = body2.velZ;
		// Distance in 24.8, used to turn (dx, dz) into a unit normal; at zero distance the normal
		// is set to zero so the division is skipped.
		int length = fixedSqrt(distSq); // 24.8
		int nx = length != 0 ? fixedDiv(toFixed(dx), length) : 0; // normalised dx
		int nz = length != 0 ? fixedDiv(toFixed(dz), length) : 0; // normalised dz

		int tx = -nz; // tangent
		int tz = nx; // tangent

		int normalSpeed = fixedMul(vx2, nx) + fixedMul(vz2, nz);	// second body's velocity along the normal
		int tangentSpeed = fixedMul(vx1, tx) + fixedMul(vz1, tz);	// first body's velocity along the tangent

		// Body1 takes body2's speed along the normal and keeps its own speed along the tangent;
		// body2's velocity is left unchanged.
		body1.velX = fixedMul(normalSpeed, nx) + fixedMul(tangentSpeed, tx);
		body1.velZ = fixedMul(normalSpeed, nz) + fixedMul(tangentSpeed, tz);

		// Shift binds weaker than +, so this is (r1 + r2) / 2 + 1 whole units; times a 24.8 table
		// value it gives a 24.8 offset from the midpoint.
		int gap = (r1 + r2 >> 1) + 1;

		int xmid = body1.x + body2.x >> 1;
		int zmid = body1.z + body2.z >> 1;

		// The angle is taken from whole-unit positions, so sub-unit offsets between the bodies do
		// not affect the push direction.
		int angle = angleBetween(new MovingPoint(toInt(body1.x), toInt(body1.z)),
		                         new MovingPoint(toInt(body2.x), toInt(body2.z)));

		// Adding half a turn reverses the direction from body1 to body2, so body1 is placed on its
		// own side of the midpoint.
		angle = angle + 128;
		body1.x = xmid + gap * sinLookup(angle);
		body1.z = zmid + gap * cosLookup(angle);
	}

	/**
	 * Fill a gradient filled rectangle in a horizontal fashion using {@code colour1} as the top to
	 * {@code colour2} at the bottom.
	 */
	public static void fillGradient(Graphics g, int x, int y, int width, int height, int colour1, int colour2) {
		int bottom = y + height;

		int r1 = colour1 >> 16 & 0xff;
		int g1 = colour1 >> 8 & 0xff;
		int b1 = colour1 & 0xff;

		int r2 = colour2 >> 16 & 0xff;
		int g2 = colour2 >> 8 & 0xff;
		int b2 = colour2 & 0xff;

		// Rows equals height; with a height of 0 the loop never runs, so the divisions below never
		// see zero.
		int rows = bottom - y;

		for (int yi = y; yi < bottom; yi++) {
			// Linear step per channel from the first colour; the last row stops one step short of
			// colour2. From 0x000000 to 0xFF0000 over 4 rows, red goes 0, 63, 127, 191.
			int r = r1 + (yi - y) * (r2 - r1) / rows;
			int gr = g1 + (yi - y) * (g2 - g1) / rows;
			int blue = b1 + (yi - y) * (b2 - b1) / rows;
			int col = (r << 16) | (gr << 8) | (blue);

			g.setColor(col);
			// drawLine includes both end points, so each row covers width + 1 pixels.
			g.drawLine(x, yi, x + width, yi);
		}
	}

	public static boolean isSupportedLanguage(String lang) {
		// Two-letter codes with a string table in openLanguageStream; "menu" is also accepted
		// here, though openLanguageStream has no stream for it.
		return lang != null && (lang.equals("en") || lang.equals("fr") || lang.equals("it") || lang.equals("de") || lang.equals("es") || lang.equals("menu"));
	}

	/**
	 * Converts the ID to a resource name and finds the matching resource id.
	 *
	 * @param id
	 * @return
	 */
	public static Image createImage(String id) {
		System.gc();
		// Resource names are stored with this prefix and in lower case, so "Splash" looks up
		// "png1_splash".
		String name = "png1_".concat(id).toLowerCase();

		int resourceId = 0;
		// Linear search through the parallel tables; when no name matches, resource id 0 is passed
		// on to ResourceLoader.getImage.
		for (int i = 0; i < resourceNames.length; i++) {
			if (resourceNames[i].equals(name)) {
				resourceId = resourceIds[i];
				break;
			}
		}
		return ResourceLoader.getImage(resourceId);
	}

	public static byte[] readResource(int id) {
		return ResourceLoader.loadBytes(id);
	}

	public static Image createPaletteImage(String id, int[] palette) {
		// This builds the full "png1_" name for the palette path. The non-palette path further
		// down passes the plain name to createImage, which adds the prefix itself.
		String name = "png1_".concat(id).toLowerCase();
		Image img;

		// With a palette, the raw PNG bytes are patched in memory before decoding; without one,
		// the image loads unchanged through createImage.
		if (palette != null) {
			System.gc();
			int resourceId = 0;

			for (int i = 0; i < resourceNames.length; i++) {
				if (resourceNames[i].equals(name)) {
					resourceId = resourceIds[i];
					break;
				}
			}
			System.gc();

			// Resource is prepared before its bytes are read; readResource returns the whole PNG
			// file as a byte array.
			ResourceLoader.prepareResource(resourceId);

			// read internal png resource
			byte[] raw = readResource(resourceId);

			// locate the PLTE chunk (its length field starts 4 bytes before the type)
			int chunkPos = 0;
			// Scans for the chunk type tag; PNG chunks are laid out as a 4-byte length, a 4-byte
			// type, the data, then a 4-byte CRC.
			for (int i = 0; i < raw.length - 4; i++) {
				if (raw[i + 0] == 'P' &&
				    raw[i + 1] == 'L' &&
				    raw[i + 2] == 'T' &&
				    raw[i + 3] == 'E') {
					chunkPos = i - 4;
					break;
				}
			}
			// Big-endian PNG chunk length. The bytes are masked to unsigned, so palettes up to
			// 256 entries (768 bytes) are read right.
			int chunksize = ((((raw[chunkPos + 0] & 0xff) << 24)) +
			                 ((raw[chunkPos + 1] & 0xff) << 16) +
			                 ((raw[chunkPos + 2] & 0xff) << 8) +
			                 (raw[chunkPos + 3] & 0xff));

			// Data starts 8 bytes after the length field, and the CRC follows straight after the
			// data.
			int chunkstart = chunkPos + 8;
			int chunkend = chunkstart + chunksize;

			// Overwrites the first palette.length RGB triples in place; the palette must have no
			// more than chunksize / 3 entries or the writes reach the CRC bytes. The colour
			// 0x336699 is written as bytes 0x33, 0x66, 0x99.
			for (int pal = 0; pal < palette.length; pal++) {
				int pos = chunkstart + 3 * pal;
				int col = palette[pal];

				raw[pos++] = (byte) (col >> 16);
				raw[pos++] = (byte) (col >> 8);
				raw[pos] = (byte) col;
			}

			// CRC covers the chunk type and the chunk data
			int crc = ~computeCrc(raw, chunkstart - 4, chunksize + 4);

			// The new CRC is written big-endian over the old one; without this step a PNG decoder
			// that checks chunk CRCs would reject the edited palette.
			raw[chunkend + 0] = (byte) (crc >> 24);
			raw[chunkend + 1] = (byte) (crc >> 16);
			raw[chunkend + 2] = (byte) (crc >> 8);
			raw[chunkend + 3] = (byte) (crc >> 0);

			// ResourceLoader.decodeImage gets the whole patched buffer; a null result triggers a
			// collection and is returned to the caller as is.
			img = imageFromBytes(raw);
			if (img == null) {
				System.gc();
			}
			return img;
		}
		img = createImage(id);
		if (img == null) {
			System.gc();

			System.out.println("error: imageID: " + name);
		}
		return img;
	}

	public static void fillCircle(Graphics g, int x, int y, int radius) {
		// Bounding box of side 2 * radius centred on (x, y); a 360-degree arc fills or outlines
		// the whole circle.
		g.fillArc(x - radius, y - radius, radius << 1, radius << 1, 0, 360);
	}

	public static void drawCircle(Graphics g, int x, int y, int radius) {
		g.drawArc(x - radius, y - radius, radius << 1, radius << 1, 0, 360);
	}

	public static Image imageFromBytes(byte[] imgBytes) {
		return ResourceLoader.decodeImage(imgBytes, 0, imgBytes.length);
	}

	public static void initCrcTable() {
		// Populate the CRC table array
		//  This only has to be done once.

		crcTable = new int[256];

		// Standard CRC-32 table, the form used for PNG chunk checks: each entry is the byte value
		// shifted through eight rounds with the reflected polynomial.
		for (int n = 0; n < 256; n++) {
			int c = n;

			for (int k = 8; k > 0; --k) {
				if ((c & 1) == 1) { // if c is odd...
					// ...then exclusive_or the shifted c
					//  with the exclusive_or of the polynomial
					//  for crc32

					c = 0xEDB88320 ^ (c >>> 1);
				} else // if c is even
				{
					// divide c by 2
					c = c >>> 1;
				}
			}
			crcTable[n] = c;
		}
	}

	/**
	 * Runs the table-driven CRC-32 from a register of all ones and returns it without the final
	 * inversion, so callers apply ~ themselves, as createPaletteImage does. With len 0 the result
	 * is 0xffffffff.
	 */
	public static int computeCrc(byte[] buf, int offset, int len) {
		int index = offset;
		int c = 0xffffffff;

		if (crcTable == null) {
			initCrcTable();
		}

		while (len-- != 0) {
			// The byte is sign-extended, but masking the XOR to its low 8 bits keeps only the
			// byte's own bits in the index.
			c = crcTable[(c ^ buf[index++]) & 0xff] ^ (c >>> 8);
		}
		return c;
	}

	/**
	 * Interruptions and other exceptions are swallowed, so the pause can end early without notice.
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
			Thread.yield();
		} catch (Exception ex) {
		}
	}

	/**
	 * Pausing is allowed from the start, so the first pause event puts the canvas into its paused
	 * screen.
	 */
	public GameCanvas(MIDlet dlet) {
		super(dlet);
		pauseAllowed = true;
		paused = false;
	}

	public void init() {
		System.gc();
		// Records free memory once, after a collection, before any game resources are loaded.
		freeMemoryAtStart = Runtime.getRuntime().freeMemory();
		this.midletApp = super.midlet;
		display = Display.getDisplay(midletApp);
		running = true;
		// Start in state 1; createOffscreen on the first frame then switches to loading, which
		// saves 1 as the state to return to.
		state = 1;
		rightSoftkey = 7;
		leftSoftkey = 7;
		// Both clocks get the same time, so the first frame delta is 0 and that frame is skipped.
		simClock = System.currentTimeMillis();
		lastFrameTime = System.currentTimeMillis();
		mode = -1;

		random = new Random();
		this.homeTeam = new PlayerStats(this);
	}

	/**
	 * Fills the nine sound slots of the SoundEffects manager; each isLoaded check stops a slot
	 * loading twice when this runs again after a pause or restart event. The loader is released
	 * once all slots are filled.
	 */
	public void setupMenuSounds() {
		if (super.soundManager == null)
		{
			super.soundManager = new SoundEffects(this, 9);
		}
		if (super.soundManager.isLoaded(0) == false)
		{
			System.out.println("MENU_SOUND_ONCEMENU_SOUND_ONCE");
			super.soundManager.load(0, 2053, 1, 1);
		}
		if (super.soundManager.isLoaded(1) == false)
		{
			super.soundManager.load(1, 2054, -1, 0);
		}
		if (super.soundManager.isLoaded(2) == false)
		{
			super.soundManager.load(2, 2055, 1, 0);
		}
		if (super.soundManager.isLoaded(3) == false)
		{
			super.soundManager.load(3, 2051, 1, 0);
		}
		if (super.soundManager.isLoaded(4) == false)
		{
			super.soundManager.load(4, 2048, 1, 0);
		}
		if (super.soundManager.isLoaded(5) == false)
		{
			super.soundManager.load(5, 2049, 1, 0);
		}
		if (super.soundManager.isLoaded(6) == false)
		{
			super.soundManager.load(6, 2052, 1, 0);
		}
		if (super.soundManager.isLoaded(7) == false)
		{
			super.soundManager.load(7, 2056, 1, 0);
		}
		if (super.soundManager.isLoaded(8) == false)
		{
			super.soundManager.load(8, 2050, -1, 0);
		}

		ResourceLoader.release();
	}

	/**
	 * Handles host events: 0 initialises and loads sounds, 1 suspends, 2 and 5 resume play and
	 * sound unless the paused screen is up, 3 stops the loop. Every event is passed to the
	 * superclass at the end.
	 */
	public void onStateEvent(int event) {
		if (event == 0)
		{
			init();
			setupMenuSounds();
		}
		else if (event == 1)
		{
			// When pausing is allowed, the paused screen stays up until a key dismisses it in
			// handlePressedKeys.
			pauseGame();
			if (pauseAllowed)
			{
				paused = true;
				repaintNeeded = false;
			}
			else
			{
				paused = false;
			}
		}
		else if (event == 2)
		{
			if (!paused)
			{
				resumeGame();
			}
		}
		else if (event == 5)
		{
			if (!paused)
			{
				resume();
			}
		}
		else if (event == 3)
		{
			running = false;
		}
		super.onStateEvent(event);
	}

	/**
	 * Per-tick work: refresh key and timer state, track rotation, run one game-loop pass, then
	 * turn this tick's key changes into flags, which the next pass reads.
	 */
	public void updateFrame()
	{
		super.updateKeys();
		super.updateTimers();
		// Width 176 is the only layout drawn; any other width counts as rotated and paintScreen
		// shows a rotate message instead of the game.
		if (176 != getWidth())
		{
			if (!rotated)
			{
				rotationChanged = true;
				onRotation(1);
			}
			rotated = true;
			rotationChanged = true;
		}
		else
		{
			if (rotated)
			{
				onRotation(2);
			}
			rotated = false;
			rotationChanged = false;
		}
		runGameLoop();
		handlePressedKeys();
		handleKeyEvents();
	}

	public void handlePressedKeys()
	{
		if(repaintNeeded)
		{

		}
		// Only one key is taken per tick: the first key in this chain that was pressed wins, so
		// its order sets the priority.
		int pressed = 0;
		if (rotationChanged)
			return;
		if (super.wasPressed((byte) 27))
			pressed = 27;
		else if (super.wasPressed((byte) 29))
			pressed = 29;
		else if (super.wasPressed((byte) 8))
			pressed = 8;
		else if (super.wasPressed((byte) 1))
			pressed = 1;
		else if (super.wasPressed((byte) 6))
			pressed = 6;
		else if (super.wasPressed((byte) 2))
			pressed = 2;
		else if (super.wasPressed((byte) 5))
			pressed = 5;
		else if (super.wasPressed((byte) 16))
			pressed = 16;
		else if (super.wasPressed((byte) 17))
			pressed = 17;
		else if (super.wasPressed((byte) 18))
			pressed = 18;
		else if (super.wasPressed((byte) 19))
			pressed = 19;
		else if (super.wasPressed((byte) 20))
			pressed = 20;
		else if (super.wasPressed((byte) 21))
			pressed = 21;
		else if (super.wasPressed((byte) 22))
			pressed = 22;
		else if (super.wasPressed((byte) 23))
			pressed = 23;
		else if (super.wasPressed((byte) 24))
			pressed = 24;
		else if (super.wasPressed((byte) 25))
			pressed = 25;
		else if (super.wasPressed((byte) 10))
			pressed = 10;
		else if (super.wasPressed((byte) 3))
			pressed = 3;
		// While paused, only keys 21 and 8 unpause; the game resumes, sound resumes unless a scene
		// is running, and other keys are dropped.
		if (paused)
		{
			if (pressed == 21 || pressed == 8)
			{
				paused = false;
				repaintNeeded = true;
				resumeGame();
				if (state != 3)
				{
					resume();
				}
				System.out.println("kfjsdkfjsdkf");
			}
			else
			{
				System.out.println("jksdgfsdj");
			}
			return;
		}
		if (pressed != 0)
		{
			setKeyPressed(pressed);
		}
	}

	/**
	 * Clears the held bit of each released key; for keys 1, 6, 2 and 5 the bit is also cleared
	 * whenever the key is not held, so a missed release event cannot leave a direction stuck.
	 */
	public void handleKeyEvents()
	{
		if (super.justReleased((byte) 27))
			setKeyReleased(27);
		if (super.justReleased((byte) 29))
			setKeyReleased(29);
		if (super.justReleased((byte) 8))
			setKeyReleased(8);
		if (super.justReleased((byte) 1) || super.isHeld((byte) 1) == false)
			setKeyReleased(1);
		if (super.justReleased((byte) 6) || super.isHeld((byte) 6) == false)
			setKeyReleased(6);
		if (super.justReleased((byte) 2) || super.isHeld((byte) 2) == false)
			setKeyReleased(2);
		if (super.justReleased((byte) 5) || super.isHeld((byte) 5) == false)
			setKeyReleased(5);
		if (super.justReleased((byte) 16))
			setKeyReleased(16);
		if (super.justReleased((byte) 17))
			setKeyReleased(17);
		if (super.justReleased((byte) 18))
			setKeyReleased(18);
		if (super.justReleased((byte) 19))
			setKeyReleased(19);
		if (super.justReleased((byte) 20))
			setKeyReleased(20);
		if (super.justReleased((byte) 21))
			setKeyReleased(21);
		if (super.justReleased((byte) 22))
			setKeyReleased(22);
		if (super.justReleased((byte) 23))
			setKeyReleased(23);
		if (super.justReleased((byte) 24))
			setKeyReleased(24);
		if (super.justReleased((byte) 25))
			setKeyReleased(25);
		if (super.justReleased((byte) 10))
			setKeyReleased(10);
		if (super.justReleased((byte) 3))
			setKeyReleased(3);
	}

	/**
	 * Reads the palette with index <i>index</i> from the palette resource.
	 *
	 * @param index palette to find
	 * @return palette colours, or null on error
	 */
	public int[] readPalette(int index) {
		// The palette file is a row of palettes, each a count byte followed by that many RGB
		// triples; earlier palettes are skipped by their length. Any read error is logged and
		// gives null.
		try {
			DataInputStream dataInputStream = ResourceLoader.openStream(10240);
			ResourceLoader.release();
			for (int i = 0; i < index; i++) {
				// Skips count * 3 bytes, e.g. a palette of 16 colours takes 48 bytes.
				dataInputStream.skipBytes(dataInputStream.readUnsignedByte() * 3);
			}
			int len = dataInputStream.readUnsignedByte();
			int[] palette = new int[len];

			for (int i = 0; i < len; i++) {
				// Packs the three bytes into 0xRRGGBB, the form createPaletteImage writes back
				// into a PNG.
				palette[i] = (dataInputStream.readUnsignedByte()) << 16 | (dataInputStream.readUnsignedByte()) << 8 | (dataInputStream.readUnsignedByte());
			}
			return palette;
		} catch (Exception ex) {
			System.out.println("palette error: " + index + " " + ex);
		}
		return null;
	}

	/**
	 * Runs once when state changes, from runGameLoop before the frame is drawn.
	 */
	public void onEnterState(int state) {
		switch (state) {
			case 1:
				// With no language list entry and no forced locale the language list is shown
				// (phase 0); otherwise start-up goes straight to the sound question (phase 1).
				if (listLanguage == null && forcedLocale == null) {
					// show language choices
					loadPhase = 0;
				} else {
					System.out.println("skip language menu. language: " + listLanguage + " locale: " + forcedLocale + " prefs.language: " + prefs.language);

					loadPhase = 1;
					leftSoftkey = 1;
					rightSoftkey = 0;
				}
				langIndex = 1;
				leftSoftkey = 1;
				break;

			case 3:
				// -1 marks the scene's tick time as unset; the scene's softkeys saved earlier are
				// restored for the game screen.
				scene.lastTickMillis = -1L;
				leftSoftkey = scene.savedLeftSoftkey;
				rightSoftkey = scene.savedRightSoftkey;
				break;

			default:
				break;
		}
	}

	public void onLeaveState(int state) {
		switch (state) {
			case 1:
				// Releases the splash image on leaving the start-up screens so its memory can be
				// reclaimed.
				splashImage = null;
				break;

			default:
				break;
		}
	}

	/**
	 * Called from resumeGame: when coming back into a running scene, the scene is told to pause
	 * itself.
	 */
	public void pauseScene() {
		if (state == 3) {
			scene.pauseGame();
		}
	}

	public void resumeScene() {
		if (needsSceneUpdate) {
			scene.resumeGame();
		}
	}

	/**
	 * The loop runs once. Each "pass = 0; continue" still ends the single pass (the update makes
	 * pass 1), so a call returns early while suspended, while less than 62 ms have passed, and
	 * during loading; the thread calls again on its next tick.
	 */
	public void runGameLoop() {
		// the body runs once per call
		for (int pass = 0; pass < 1; pass++) {
			if (suspended) {
				sleep(40L);
				pass = 0;
				continue;
			}

			if (refreshRequested) {
				refreshRequested = false;
			}

			if (mainFont == null) {
				createOffscreen();
			}

			// Delta is measured against the previous call's timestamp. With simClock 1000 and a
			// previous call at 1070, the delta is 70, so the frame runs and simClock becomes 1070;
			// a previous call at 1040 gives 40, the frame is skipped and simClock stays at 1000.
			frameDelta = lastFrameTime - simClock;
			lastFrameTime = System.currentTimeMillis();
			if (frameDelta < 62L) {
				pass = 0;
				continue;
			}

			simClock += frameDelta;

			// Pause time is dropped from the clock. If the logo phase ended at 5000 with simClock
			// at 3000, pauseOffset is 2000; resuming at 20000 sets phaseEndTime to 22000, so the
			// logo keeps its remaining 2 seconds.
			if (resumePending) {
				simClock = lastFrameTime;
				phaseEndTime = simClock + pauseOffset;
				resumePending = false;
			}

			frameCounter++;

			if (state == 0) {
				// Loading ends on pendingFlags equal to the bit that setKeyPressed sets for key
				// 29, and only when loadEndPending is set.
				if (loadEndPending && pendingFlags == 262144) {
					finishLoading();
				} else {
					updateState();
					// Once a scene load is done, finishLoading has switched the label to
					// strings[13]; the screen is then drawn straight away and input is read so a
					// key can leave loading.
					if (loadId == 1 && loadLabel.equals(strings[13])) {
						drawLoadingScreen(offGraphics);
						repaint();
						serviceRepaints();
						handleInput(pendingFlags, flags, simClock);
					}
					// Input is cleared on every loading frame so presses made during loading do
					// not reach the next state.
					flags = 0;
					pendingFlags = 0;
				}
				pass = 0;
				continue;
			}

			updateTime = System.currentTimeMillis();
			// Input first, so a state change it makes is seen by the enter and leave hooks below
			// and drawn in the same frame.
			handleInput(pendingFlags, flags, simClock);
			pendingFlags = 0;
			updateTime = System.currentTimeMillis() - updateTime;
			if (maxUpdateTime < updateTime) maxUpdateTime = updateTime;
			if (state != lastState) {
				onLeaveState(lastState);
				onEnterState(state);
				lastState = state;
			}
			renderFrame(offGraphics);
			renderTime = System.currentTimeMillis();
			renderTime = System.currentTimeMillis() - renderTime;
		}
	}

	/**
	 * Runs one load step per frame: the start-up sequence for loadId 0, or for loadId 1 a tick of
	 * the current menu screen plus the scene's own step.
	 */
	public void updateState() {
		loadStep++;
		switch (loadId) {
			case 0:
				runLoadingStep();
				break;
			case 1:
				screenManager.currentScreen.tick();
				scene.runLoadStep(loadStep);
				break;
			default:
				break;
		}
	}

	/**
	 * Enters state 0 and remembers the current state as the state to return to, so callers set
	 * state first. Sound is stopped. loadMax is the number of ticks that means a full bar.
	 */
	public void beginLoading(int type, int max) {
		System.out.println("loading start: " + type);
		previousState = state;
		loadScreenShown = false;
		state = 0;
		loadId = type;
		loadStep = -1;
		loadTick = 0;
		loadMax = max;
		stop();

		if (loadId == 1) {
			// nextInt() % 3 is -2 to 2, and its absolute value is 0 to 2, so one of three messages
			// starting at 217 is shown.
			loadMessageIndex = 217 + Math.abs(random.nextInt() % 3);
			loadLabel = strings[1];
			leftSoftkey = 7;
			rightSoftkey = 7;
		}
	}

	public void beginLoadingSimple(int type) {
		beginLoading(type, -1);
	}

	/**
	 * Called during heavy work to count progress and redraw the loading screen at most once every
	 * 10 ms, without waiting for the game loop.
	 */
	public void loadingTick() {
		if (state != 0) {
			return;
		}

		loadTick++;

		if (nextRepaintTime < System.currentTimeMillis()) {
			nextRepaintTime = (System.currentTimeMillis() + 10L);
			drawLoadingScreen(offGraphics);
			repaint();
			serviceRepaints();
			repaintNeeded = true;
		}
	}

	/**
	 * For a scene load the first call only shows the continue label and records the time; the
	 * state is left once a key is pressed in handleInput. Start-up loading goes back at once.
	 */
	public void finishLoading() {
		repaintNeeded = false;
		System.out.println("loadingEnd() loadTick: " + loadTick + " loadMax: " + loadMax);
		// Forces the bar to full whatever count was reached.
		loadTick = loadMax;
		if (!loadEndPending && loadId == 1) {
			loadLabel = strings[13];
			loadEndTime = simClock;
		} else {
			restorePreviousState();
		}
		loadEndPending = false;
	}

	public void restorePreviousState() {
		state = previousState;
		previousState = -1;
		// Clearing the flags keeps the key that ended loading from also acting in the restored
		// state.
		flags = 0;
		pendingFlags = 0;
		pendingSprite = null;
		pendingImage = null;
	}

	/**
	 * Called on the first frame, when mainFont is still null; the buffer is fixed at 176x220 and
	 * every draw method writes to it.
	 */
	public void createOffscreen() {
		offImage = Image.createImage(176, 220);
		offGraphics = offImage.getGraphics();
		mainFont = new TextRenderer(1, 2);
		TextRenderer.font = new GlyphFont();
		// A new font binds its glyphs again, also when an earlier canvas ran in this VM.
		TextRenderer.currentFrameSet = 0;
		beginLoadingSimple(0);
	}

	/**
	 * One step per frame; the order matters because fonts, menus and resources below use the
	 * strings and prefs loaded in step 0, and step 4 leaves loading.
	 */
	public void runLoadingStep() {
		switch (loadStep) {
			case 0:
				loadSettings();
				break;
			case 1:
				setupFonts();
				break;
			case 2:
				screenManager = ScreenManager.create(this);
				screenManager.loadMenuImages();
				break;
			case 3:
				loadCommonResources();
				break;
			case 4:
				finishLoading();
				break;
			default:
				break;
		}
	}

	public void loadSettings() {
		// A non-empty catalog property enables the catalog link; otherwise the flag is cleared and
		// the URL keeps the null or empty value.
		String catalog = midletApp.getAppProperty("UNITYGAMECATALOG");
		if (catalog != null && !catalog.equals("")) {
			hasCatalog = true;
			catalogUrl = catalog;
		} else {
			hasCatalog = false;
			catalogUrl = catalog;
		}
		String numScores = midletApp.getAppProperty("Num-Hi-Scores");
		if (numScores != null) {
			// Integer.parseInt throws on a value that is not a number.
			numHiScores = Integer.parseInt(numScores);
		}
		String splitScores = midletApp.getAppProperty("Split-Hi-Scores");
		// Split scores need the property set to exactly "true" and more than one score slot.
		splitHiScores = splitScores != null && splitScores.equals("true") && numHiScores > 1;
		prefs = new PrefsStore(this);
		// When stored prefs cannot be read they are reset; saving right after makes sure a record
		// exists for later runs.
		if (!prefs.loadPrefs()) {
			prefs.reset();
		}
		prefs.savePrefs();
		initLanguage();
		prefs.populateTourneyVector();
		loadingTick();
		version = midletApp.getAppProperty("MIDlet-Version");
		System.out.println("version: " + version);
	}

	/**
	 * Returns null for any code without a string table.
	 */
	public DataInputStream openLanguageStream(String lang) {
		DataInputStream stream = null;
		if (lang.equals("en")) {
			stream = ResourceLoader.openStream(8192);
		} else if (lang.equals("fr")) {
			stream = ResourceLoader.openStream(5120);
			System.out.println("french");
		} else if (lang.equals("it")) {
			stream = ResourceLoader.openStream(4096);
		} else if (lang.equals("de")) {
			stream = ResourceLoader.openStream(16384);
		} else if (lang.equals("es")) {
			stream = ResourceLoader.openStream(6144);
		}
		ResourceLoader.release();
		return stream;
	}

	public void loadDefaultStrings() {
		loadStrings("en");
		prefs.language = null;
	}

	public void loadStrings(String lang) {
		System.out.println("loadStrings:neeeerrrrr " + lang);
		// Skips reloading when the table is already filled and the requested code equals the saved
		// language.
		if (strings != null && prefs.language != null && lang.equals(prefs.language)) {
			System.out.println("same language, do not load new strings");
			return;
		}
		try {
			DataInputStream stream = openLanguageStream(lang);
			strings = new String[340];
			int step = 34;
			// 340 strings in file order; a loading tick every 34 strings gives 10 ticks per table.
			// On an exception the table may be part filled and prefs.language keeps its old value.
			for (int i = 0; i < 340; i++) {
				strings[i] = readString(stream);
				if (i % step == 0) {
					loadingTick();
				}
			}
			prefs.language = lang;
		} catch (Exception e) {
			System.out.println("exception in LoadStrings(): " + e.toString());
		}
	}

	/**
	 * Splits the comma-separated property and trims each entry, e.g. "en-GB, fr-FR" gives
	 * ["en-GB", "fr-FR"]. Without the property the five built-in locales are used.
	 */
	public Vector readLanguageList() {
		Vector list = new Vector();
		String langs = midletApp.getAppProperty("HO-LangList");
		if (langs == null) {
			list.addElement("en-GB");
			list.addElement("fr-FR");
			list.addElement("it-IT");
			list.addElement("de-DE");
			list.addElement("es-ES");
		} else {
			int comma;
			do {
				comma = langs.indexOf(",");
				String lang;
				if (comma < 0) {
					lang = langs.substring(0).trim();
				} else {
					lang = langs.substring(0, comma).trim();
				}
				list.addElement(lang);
				// comma > 0 continues; a comma at index 0 adds an empty entry and ends the loop.
				if (comma > 0) {
					langs = langs.substring(comma + 1);
				}
			} while (comma > 0);
		}
		return list;
	}

	public void initLanguage() {
		System.out.println(" prefs.language1 =" + prefs.language);
		forcedLocale = midletApp.getAppProperty("Force-Locale");
		languageList = readLanguageList();
		// A single listed language acts as a forced locale; with several, the saved choice is
		// cleared so the language list is shown again.
		if (languageList.size() == 1 && forcedLocale == null) {
			forcedLocale = (String) languageList.elementAt(0);
		} else {
			prefs.language = null;
			listLanguage = null;
		}
		System.out.println(" prefs.language2 =" + prefs.language);
		if (forcedLocale != null) {
			// Keeps the two-letter code in lower case, e.g. "de-DE" becomes "de"; the value needs
			// at least two characters.
			forcedLocale = forcedLocale.substring(0, 2).toLowerCase();
			prefs.language = forcedLocale;
			System.out.println("locale12=" + forcedLocale);
		}
		// Tries the saved language, then the forced locale, then listLanguage, and falls back to
		// English.
		if (isSupportedLanguage(prefs.language)) {
			System.out.println("prefs.language 1=" + prefs.language);
			loadStrings(prefs.language);
		} else if (isSupportedLanguage(forcedLocale)) {
			loadStrings(forcedLocale);
		} else if (isSupportedLanguage(listLanguage)) {
			loadStrings(listLanguage);
		} else {
			loadDefaultStrings();
		}
	}

	/**
	 * loadingTick between constructors moves the bar during the slow parts.
	 */
	public void loadCommonResources() {
		loadingTick();
		scene = new JugglingScene(this, false);
		loadingTick();
		softkeyBar = new PackedSprite("softkeys");
		loadingTick();
		hud = new PlayerPanel(this);
		loadingTick();
		loadingTick();
	}

	/**
	 * Every font role uses the same renderer, so changing mainFont changes all text.
	 */
	public void setupFonts() {
		boldFont = this.mainFont;
		loadingTick();
		headerFont = boldFont;
		TextRenderer font = this.mainFont;
		menuFont = font;
		pulseFont = font;
		dimFont = font;
		titleFont = boldFont;
		accentFont = font;
		smallFont = font;
		loadFontData();
	}

	public void loadFontData() {
		TextRenderer.fontData = ResourceLoader.loadTable(3073);
	}

	/**
	 * Only the first of the three ball sprite slots is filled here, once.
	 */
	public void loadBallSprite() {
		if (ballSprites[0] == null) {
			ballSprites[0] = new PackedSprite("ball_sm");
			ballSprites[0].delay = 200;
			ballSprites[0].playMode = 2;
		}
	}

	/**
	 * Loads a player or goalie animation into the sprite cache unless already present.
	 */
	public void loadAnimation(int size, int role, int anim, int dir, int extra, int palette) {
		String prefix = "";
		String name;
		if (role == 2) {
			name = prefix + "goalie_";
		} else {
			name = prefix + "player_";
		}
		// Anim 6 loads nothing; 14 and 16 reuse the idle and run frames, so they share cache slots
		// with anims 0 and 1.
		switch (anim) {
			case 6:
				return;
			case 14:
				anim = 0;
				break;
			case 16:
				anim = 1;
				break;
			default:
				break;
		}
		switch (anim) {
			case 0:
				name = name + "idle_";
				break;
			case 1:
				name = name + "run_";
				break;
			case 2:
				name = name + "kick_";
				break;
			case 3:
				name = name + "dive_";
				break;
			case 4:
				name = name + "trip_";
				break;
			case 5:
				name = name + "headbump_";
				break;
			case 6:
				name = name + "walk_";
				break;
			case 7:
				name = name + "centergrab_";
				break;
			case 8:
				name = name + "trick1_";
				break;
			case 9:
				name = name + "trick2_";
				break;
			case 10:
				name = name + "trick3_";
				break;
			case 11:
				name = name + "trick4_";
				break;
			case 14:
				name = name + "reaction_";
				break;
			case 15:
				name = name + "pass_";
				break;
			case 16:
				name = name + "wave_";
				break;
			case 17:
				name = name + "slidetackle_";
				break;
			case 18:
				name = name + "chestbump_";
				break;
			default:
				break;
		}
		// Directions 4, 3 and 5 share the frames and cache slots of 0, 1 and 7. For anim 1 with
		// dir 3, the name is player_run_ne and the slot is 1 * 8 + 1 = 9.
		switch (dir) {
			case 4:
				dir = 0;
				// fall through
			case 0:
				name = name + "east";
				break;
			case 3:
				dir = 1;
				// fall through
			case 1:
				// A kick toward direction 1 uses the north frames and slot 2 instead of the ne
				// frames.
				if (anim == 2) {
					name = name + "north";
					dir = 2;
					break;
				}
				name = name + "ne";
				break;
			case 2:
				name = name + "north";
				break;
			case 5:
				dir = 7;
				// fall through
			case 7:
				name = name + "se";
				break;
			case 6:
				name = name + "south";
				break;
			default:
				break;
		}
		if (name.equals("player_headbump_north")) {
			name = "player_headbump_south";
		}
		// Palette slots 0 to 6 read palette palette + 1 from the palette file; slot 7 loads the
		// image without tinting.
		if (palette != 7) {
			if (spriteCache[size][anim * 8 + dir][palette] == null) {
				spriteCache[size][anim * 8 + dir][palette] = new Animation(name, readPalette(1 + palette));
				scene.hudCursor = palette;
				onAnimationCreated(size, anim, dir, extra, palette, name);
				onAnimationCached(size, anim, dir, palette, name);
			}
		} else if (spriteCache[size][anim * 8 + dir][7] == null) {
			spriteCache[size][anim * 8 + dir][7] = new Animation(name);
			onAnimationCreated(size, anim, dir, extra, palette, name);
			onAnimationCached(size, anim, dir, palette, name);
		}
	}

	public void onAnimationCreated(int size, int anim, int dir, int extra, int palette, String name) {}

	public void onAnimationCached(int size, int anim, int dir, int palette, String name) {}

	/**
	 * Clears every cached animation and scene image so they can be reclaimed, then installs a
	 * fresh JugglingScene so scene is never left null.
	 */
	public void unloadResources() {
		for (int i = 0; i < 3; i++) {
			ballSprites[i] = null;

			for (int j = 0; j < 152; j++) {
				for (int k = 0; k < 8; k++) {
					spriteCache[i][j][k] = null;
				}
			}
		}

		if (scene.goalImage != null) {
			scene.goalImage = null;
		}

		if (scene.stadiumSprite != null) {
			scene.stadiumSprite = null;
		}

		if (scene.advertSprite != null) {
			scene.advertSprite = null;
		}

		if (scene.hudHighlightImage != null) {
			scene.hudHighlightImage = null;
		}

		if (scene.hudImage != null) {
			scene.hudImage = null;
		}

		ConcentrationScreen.trickPadSprite = null;

		ConcentrationScreen.dodgeArrows = null;

		for (int i = 0; i < 2; i++) {
			if (ConcentrationScreen.tileImages[i] != null) {
				ConcentrationScreen.tileImages[i] = null;
			}
		}
		for (int i = 0; i < 2; i++) {
			if (ConcentrationScreen.glowImages[i] != null) {
				ConcentrationScreen.glowImages[i] = null;
			}
		}

		scene = new JugglingScene(this, false);
	}

	public void paintScreen(Graphics g)
	{
		// Any layout other than the 176-wide one gets a black screen with a rotate message; anchor
		// 17 is TOP | HCENTER.
		if (rotated || 176 != getWidth())
		{
			final int width = getWidth();
			final int height = getHeight();
			g.setColor(0);
			g.fillRect(0, 0, width, height);
			g.setColor(0xFFFFFF);

			// Non-English players get the translated message from strings 286 and 287.
			if (prefs != null && prefs.language != null && !prefs.language.equals("en"))
			{
				g.drawString(strings[286], width >> 1,
				             (height >> 1) - g.getFont().getHeight(), 17);
				g.drawString(strings[287], width >> 1,
				             (height >> 1), 17);
			}
			else
			{
				g.drawString("Please rotate the screen", width >> 1,
				             (height >> 1) - g.getFont().getHeight(), 17);
				g.drawString("to view this application", width >> 1,
				             (height >> 1), 17);
			}
		}
		else
		{
			if (paused)
			{
				// While paused the hint is shifted from y 200 to about the screen middle; the
				// translate is undone right after.
				int offset = getHeight() / 2 - mainFont.height;
				g.setColor(0xFF000000);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setColor(-1);
				g.translate(0, -offset);
				drawBlinkHint(g, mainFont);
				g.translate(0, offset);
			}
			else
			{
				if (offImage != null)
				{
					// Anchor 20 is TOP | LEFT, so the offscreen image lands at the top-left
					// corner.
					g.drawImage(offImage, 0, 0, 20);
				}
				else
				{
					offGraphics = g;
				}
				needsRedraw = false;
			}
		}
	}

	/**
	 * flags keeps one bit per held key and is ORed in; pendingFlags holds only the latest press.
	 * Key 21 sets 0x1000 in both, e.g.
	 */
	public void setKeyPressed(int key) {
		switch (key) {
			case -29:
			case 29:
				flags |= 0x40000;
				pendingFlags = 262144;
				break;
			case -27:
			case 27:
				flags |= 0x20000;
				pendingFlags = 131072;
				break;
			case 1:
				flags |= 2;
				pendingFlags = 2;
				break;
			case 2:
				flags |= 8;
				pendingFlags = 8;
				break;
			case 3:
				flags |= 0x100000;
				pendingFlags = 1048576;
				break;
			case 5:
				flags |= 0x10;
				pendingFlags = 16;
				break;
			case 6:
				flags |= 4;
				pendingFlags = 4;
				break;
			case 8:
				flags |= 0x20;
				pendingFlags = 32;
				break;
			case 10:
				flags |= 0x80000;
				pendingFlags = 524288;
				break;
			case 16:
				flags |= 0x80;
				pendingFlags = 128;
				break;
			case 17:
				flags |= 0x100;
				pendingFlags = 256;
				break;
			case 18:
				flags |= 0x200;
				pendingFlags = 512;
				break;
			case 19:
				flags |= 0x400;
				pendingFlags = 1024;
				break;
			case 20:
				flags |= 0x800;
				pendingFlags = 2048;
				break;
			case 21:
				flags |= 0x1000;
				pendingFlags = 4096;
				break;
			case 22:
				flags |= 0x2000;
				pendingFlags = 8192;
				break;
			case 23:
				flags |= 0x4000;
				pendingFlags = 16384;
				break;
			case 24:
				flags |= 0x8000;
				pendingFlags = 32768;
				break;
			case 25:
				flags |= 0x10000;
				pendingFlags = 65536;
				break;
			default:
				break;
		}
	}

	/**
	 * Clears the held bit that setKeyPressed set for the same key, through the superclass
	 * clearFlag.
	 */
	public void setKeyReleased(int key) {
		switch (key) {
			case -29:
			case 29:
				clearFlag(262144);
				break;
			case -27:
			case 27:
				clearFlag(131072);
				break;
			case 1:
				clearFlag(2);
				break;
			case 2:
				clearFlag(8);
				break;
			case 3:
				clearFlag(1048576);
				break;
			case 5:
				clearFlag(16);
				break;
			case 6:
				clearFlag(4);
				break;
			case 8:
				clearFlag(32);
				break;
			case 10:
				clearFlag(524288);
				break;
			case 16:
				clearFlag(128);
				break;
			case 17:
				clearFlag(256);
				break;
			case 18:
				clearFlag(512);
				break;
			case 19:
				clearFlag(1024);
				break;
			case 20:
				clearFlag(2048);
				break;
			case 21:
				clearFlag(4096);
				break;
			case 22:
				clearFlag(8192);
				break;
			case 23:
				clearFlag(16384);
				break;
			case 24:
				clearFlag(32768);
				break;
			case 25:
				clearFlag(65536);
				break;
			default:
				break;
		}
	}

	/**
	 * Suspends at most once: pauses sound and saves the time left in the current phase.
	 */
	public void pauseGame() {
		if (!suspended) {
			suspended = true;
			pauseSoundIfEnabled();
			pauseOffset = phaseEndTime - simClock;
		}
	}

	public void resumeGame() {

		// Input is cleared so keys held during the pause do not fire on return.
		if (suspended) {
			suspended = false;
			pendingFlags = 0;
			flags = 0;
			pauseScene();

			// Only the timed logo phases (above 1) need their end time rebuilt on the next frame.
			if (state == 1 && loadPhase > 1) {
				resumePending = true;
			}

		}
	}

	public void playSoundEffect(int sound, boolean loop) {
		// The current sound is stopped on every call, even when the new sound is then skipped.
		super.stopSound();
		// Sound 0 plays once per run; any call that gets past this check sets menuSoundPlayed, so
		// after any sound request later requests for sound 0 return here.
		if (sound == 0 && menuSoundPlayed)
		{
			System.out.println("menuSoundPlayed MUSIC_THEME return");
			return;
		}
		else
		{
			menuSoundPlayed = true;
			System.out.println(" menuSoundPlayed = true");
		}
		if (prefs.soundOn)
			super.playSound(sound, loop);
	}

	public void play(int sound) {
		playSoundEffect(sound, false);
	}

	public void stop() {
		super.stopSound();
	}

	public void pauseSoundIfEnabled() {
		if (prefs.soundOn)
			super.pauseSound();
	}

	public void resume() {
		if (prefs.soundOn)
			super.resumeSound();
	}


	/**
	 * Renders a frame
	 *
	 * @param g
	 */
	public void renderFrame(Graphics g) {
		// Clears the whole buffer, then draws the state; the HUD and softkeys are left out during
		// loading.
		drawTime = System.currentTimeMillis();
		g.setColor(0);
		g.fillRect(0, 0, 176, 220);
		switch (state) {
			case 0:
				if (loadId == 1) {
					loadingTick();
				}
				break;

			case 1:
				drawLanguageMenu(g);
				break;

			case 2:
				screenManager.currentScreen.paint(g);
				break;

			case 3:
				scene.paintBackdrop(g);
				break;

			default:
				break;
		}

		if (hud != null && state != 0) {
			hud.paint(g);
		}

		if (state != 0) {
			drawSoftkeys(g);
		}

		// Draw tap to continue
		if (state == 3 &&
				hud.visible &&
				((hud.slideX - hud.hiddenX > 0) || scene.state == 0) &&
				!(scene instanceof SimulationScreen)) {
			boldFont.drawText(g, strings[14], 53, 205, 20);
		}

		if (state == 3 &&
				(scene.state == -10 ||
						scene.state == -10 || scene.state == -10 ||
						scene.state == -10 ||
						scene.state == -10 || scene.state == -10 ||
						scene.state == -10 || scene.state == -10)) {
			boldFont.drawText(g, strings[14], 53, 205, 20);

		}

		if (state == 3 && (scene.state == -20 || scene.state == -20)) {
			boldFont.drawText(g, strings[14], 53, 205, 20);
		}

		drawTime = System.currentTimeMillis() - drawTime;

		if (maxDrawTime < drawTime) maxDrawTime = drawTime;
	}

	/**
	 * Draws the loading screen into the buffer; for a scene load the bar shows loadTick against
	 * loadMax, and for start-up loading it grows on its own, since loadMax is -1 there.
	 */
	public void drawLoadingScreen(Graphics g) {
		if (!loadScreenShown) {
			loadScreenShown = true;
		}
		g.setColor(0);
		g.fillRect(0, 0, 176, 220);

		if (loadId == 1) {
			// Centres a block of 12 + line height + 20 pixels on the screen middle, 110.
			int nextY = 110 - ((12 + mainFont.lineHeight + 20) >> 1);
			char wrappedLines[];

			// Load info
			wrappedLines = headerFont.wrapText(strings[loadMessageIndex], 172);
			headerFont.drawChars(g, wrappedLines, 88, nextY, 3);

			int labelY = 200;

			// The label switches font on each call, which makes it pulse.
			if (animFrame == 0) {
				mainFont.drawText(g, loadLabel, 88, labelY, 3);
			} else if (animFrame == 1) {
				pulseFont.drawText(g, loadLabel, 88, labelY, 3);
			}

			if (++animFrame > 1) {
				animFrame = 0;
			}
			int barHeight = 12;
			int barX = 22;
			// Inner width 176 - 44 - 2 = 130. With loadTick 5 and loadMax 20 the fill is 5 * 130 /
			// 20 = 32 pixels, capped at 130.
			int barWidth = 176 - (barX << 1) - 2;
			int barY = labelY - (mainFont.lineHeight + barHeight);
			g.setColor(0xFFFFFF);
			g.drawRect(barX, barY, 176 - (barX << 1), barHeight);
			int fillWidth = Math.min((loadTick * barWidth) / loadMax, barWidth);
			barY += 2;
			barX += 2;
			g.setColor(0xB50901);
			g.fillRect(barX, barY, fillWidth, barHeight - 3);
		} else {
			g.setColor(0);
			g.fillRect(0, 0, 176, 220);

			//Show progress during load resources
			int nextY = 110 - ((12 + mainFont.lineHeight + 20) >> 1);
			int barY = 200;

			if (++animFrame > 1) {
				animFrame = 0;
			}

			int barHeight = 12;
			int barX = 22;

			g.setColor(0xFFFFFF);
			g.drawRect(barX, barY, 176 - (barX << 1), barHeight);
			barY += 2;
			barX += 2;
			// Progress bar
			g.setColor(0xB50901);
			g.fillRect(barX, barY, progressWidth, barHeight - 3);

			// barX is already 24 here, so the bar stops growing once it passes 176 - 48 - 15 = 113
			// pixels.
			if (progressWidth < 176 - (barX << 1) - 15)
				progressWidth += 5;
		}

		// The right softkey prompt appears while loading waits for a key.
		if (loadEndPending) {
			softkeyBar.paint(g, 176 - softkeyBar.width, 220 - softkeyBar.height, 5, 20);
		}
	}

	/**
	 * Draws the splash screen and the language and sound selection.
	 *
	 * @param g The graphics to draw on.
	 */
	public void drawLanguageMenu(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 176, 220);

		if (splashImage != null) {
			g.drawImage(splashImage, 88, 110, 3);
		}

		if (loadPhase == 0) {
			// phase 0 - set language
			if (prefs.language != null)
				return;

			g.setColor(0xFFFFFF);
			// The list is centred as if it had five lines, whatever the list length.
			int y = (220 - ((mainFont.lineHeight * 5))) >> 1;
			int count = languageList.size();

			for (int i = 0; i < count; i++) {
				String lang = (String) languageList.elementAt(i);
				// Locales not in the built-in list show strings[3].
				String str = strings[3];
				if (lang.equals("en-GB"))
					str = "English";             // language names in their own language
				if (lang.equals("fr-FR"))
					str = "Fran\u00E7ais";
				if (lang.equals("it-IT"))
					str = "Italiano";
				if (lang.equals("de-DE"))
					str = "Deutsch";
				if (lang.equals("es-ES"))
					str = "Espa\u00F1ol";
				// langIndex is one-based, so entry i is selected when langIndex is i + 1; anchor
				// 10 puts the marker's right edge just left of the text.
				if (i + 1 == langIndex) {
					g.drawImage(screenManager.selectImage, ((176 - mainFont.measureWidth(str)) >> 1) - 2, y, 10);
				}

				((i + 1 == langIndex) ? mainFont : dimFont).drawText(g, str, 88, y, 3);
				y += mainFont.lineHeight;
			}
		} else if (loadPhase == 1) {
			g.setColor(0xFFFFFF);
			mainFont.drawText(g, strings[9].concat("?"), 88, 110, 3);

			drawSoftkeys(g);
		}
	}

	public void drawSoftkeys(Graphics g) {
		// The bar background is drawn when either side shows a key.
		if (leftSoftkey != 7 || rightSoftkey != 7) {
			g.setColor(0);
			g.fillRect(0, 220 - softkeyBar.height - 1, 176, softkeyBar.height + 1);
			g.setColor(0xCCCCCC);
			g.drawLine(0, 220 - softkeyBar.height - 2, 176, 220 - softkeyBar.height - 2);
		}

		// On menu 5 of screen type 1, the left key is hidden for squad members and shown for item
		// 74 or any item outside the squad.
		if (screenManager.currentScreen != null && screenManager.currentScreen.menuId == 5 && screenManager.currentScreen.screenType == 1 && !screenManager.currentScreen.busy && state != 3) {
			if (screenManager.currentScreen.itemStrings[screenManager.currentScreen.itemIndex] != 74 && isSquadMember(keyToIndex(screenManager.currentScreen.itemStrings[screenManager.currentScreen.itemIndex]))) {
				leftSoftkey = 7;
			} else if (screenManager.currentScreen.itemStrings[screenManager.currentScreen.itemIndex] == 74 || !isSquadMember(keyToIndex(screenManager.currentScreen.itemStrings[screenManager.currentScreen.itemIndex]))) {
				leftSoftkey = 1;
			}
		}

		if (leftSoftkey != 7 && leftSoftkey != 8) {
			softkeyBar.paint(g, 0, 220 - softkeyBar.height, leftSoftkey, 20);
		}

		// In state 2 the right key is hidden while the current screen has an overlay.
		if (rightSoftkey != 7 && (state != 2 || !screenManager.currentScreen.overlayActive)) {
			softkeyBar.paint(g, 176 - softkeyBar.width, 220 - softkeyBar.height, rightSoftkey, 20);
		}
	}

	/**
	 * Draws a grey rounded panel with a darkening border
	 *
	 * @param g graphic to draw on
	 */
	public void drawGradientPanel(Graphics g, int x, int y, int w, int h) {
		// Three round rects, each inset one pixel; greys are 153, 153 - 76 = 77 and 0, so the
		// panel goes from light grey at the edge to black inside.
		int arc = 16;
		for (int i = 0; i < 3; i++) {
			int grey = 153 - i * 153 / 2;
			g.setColor(grey | grey << 8 | grey << 16);
			g.fillRoundRect(x + i, y + i, w - (i << 1) - 1, h - (i << 1), arc, arc);
		}
	}

	/**
	 * Starts at x 264, 88 beyond the right edge of the 176-wide screen.
	 */
	public void createBalloon() {
		balloon = new MovingPoint(264, 110);
	}

	public void createBalloonAt(int yPos)
	{
		balloon = new MovingPoint(264, yPos);
	}

	public void updateBalloon(long ms, int speed) {
		if (balloon == null) {
			return;
		}

		// Moving in from the right while the whole-unit x is above 88. At exactly 264 it has not
		// started, so it gets a target of x 86 before stepping.
		if (toInt(balloon.x) > 88) {
			if (toInt(balloon.x) == 264) {
				balloon.setTargetFrames(86, toInt(balloon.y), speed);
				balloon.stepFrames();
			} else {
				balloon.stepFrames();
			}
		} else if (toInt(balloon.x) > -88) {
			// slide out to the left
			balloon.x -= toFixed(40);
		} else {
			balloon = null;
		}
	}

	/**
	 * Also true when the balloon has left the screen but has not been cleared yet.
	 */
	public boolean isBalloonGone(){
		if (balloon == null){
			return true;
		}

		if (toInt(balloon.x) < -88){
			return true;
		}

		return false;
	}

	public void drawBalloonText(Graphics g, String text) {
		if (balloon == null)
			return;

		// The panel is the text size plus 12 pixels, centred on the balloon and 85 pixels above
		// it.
		int w = mainFont.measureWidth(text);
		int h = mainFont.getTextHeight(text.toCharArray());
		w += 12;
		h += 12;

		int x = toInt(balloon.x) - (w >> 1);
		int y = toInt(balloon.y) - (h >> 1) - 85;
		if (SimulationScreen.endPhase == 4) {
			y += 25;
		}
		// Outside end phase 4, a panel that would sit within 10 pixels of the top moves down to y
		// 130.
		if (y <= 10 && SimulationScreen.endPhase != 4) {
			y = 130;
		}
		drawGradientPanel(g, x, y, w, h);

		mainFont.drawText(g, text, x + (w >> 1), y + (h >> 1), 3);
	}

	public void drawBlinkHint(Graphics g, TextRenderer font) {
		drawBlinkHintAt( g, font, 200);
	}

	/**
	 * Blinks the continue text: when the stored time is in the future the text shows; once it is
	 * more than 800 ms past, the time is set 800 ms ahead. Text shows for 800 ms and is then
	 * hidden for about 800 ms.
	 */
	public void drawBlinkHintAt(Graphics g, TextRenderer font, int y) {
		long time = System.currentTimeMillis();
		if (lastAnnounceTime > time) {
			font.drawText(g, strings[14], 88, y, 3);
		} else if (lastAnnounceTime < time - 800L) {
			lastAnnounceTime = time + 800L;
		}
	}

	public void handleInput(int pressedFlags, int keyFlags, long elapsedMillis) {

		// During start-up loading input is ignored; during a scene load it is passed on so a key
		// can end the load.
		if (state == 0 && loadId != 1) {
			return;
		}

		// When the HUD uses the input, it is not passed to the state.
		if (hud.update(pressedFlags, keyFlags, elapsedMillis)) {
			keyFlags = 0;
			pressedFlags = 0;
		}

		switch (state) {
			case 0:
				// Leaves a finished scene load on key 8 or 21 (bits 0x20 and 0x1000), at least 200
				// ms after the load ended, so a key still held from loading does not skip the
				// screen.
				if (elapsedMillis - loadEndTime >= 200L && loadId == 1 && (pressedFlags & 0x1020) != 0 && loadLabel.equals(strings[13])) {
					restorePreviousState();
				}
				break;

			case 1:
				handleMenuInput(pressedFlags, keyFlags, elapsedMillis);
				break;
			case 2:
				screenManager.currentScreen.onKeyPressed(pressedFlags, keyFlags, elapsedMillis);
				break;
			case 3:
				scene.updateFrame(pressedFlags, keyFlags, elapsedMillis);
				break;
			default:
				break;
		}
	}

	/**
	 * Handles user input during the splash and start-up menu screens.
	 *
	 * @param pressed press key
	 * @param flags   state key
	 * @param ms      time for input
	 */
	public void handleMenuInput(int pressed, int flags, long ms)
	{
		// A forced locale skips the list; onEnterState already starts such players at phase 1.
		if (loadPhase == 0 && forcedLocale != null)
			return;

		switch (loadPhase)
		{
			case 0:
			{
				// select language
				if ((pressed & 0x1020) != 0 || pressed == 131072)
				{
					leftSoftkey = 1;
					rightSoftkey = 0;
					loadPhase++;
					loadStrings(((String) languageList.elementAt(langIndex - 1)).substring(0, 2).toLowerCase());
					prefs.savePrefs();
					langIndex = 0;
				}
				else if ((pressed & 0x202) != 0)
				{
					langIndex--;
					if (langIndex <= 0)
					{
						langIndex = languageList.size();
					}
				}
				else if ((pressed & 0x8004) != 0)
				{
					langIndex++;
					if (langIndex > languageList.size())
					{
						langIndex = 1;
					}
				}
			}
			break;

			case 1:
			{
				// select sound
				if (pressed == 131072 || pressed == 262144)
				{
					prefs.soundOn = (pressed != 262144);
					prefs.savePrefs();
					hud.hide();
					loadPhase = 3;
					phaseEndTime = ms + 4500L;
					splashImage = createImage("jump_logo");
					leftSoftkey = 7;
					rightSoftkey = 7;
				}
				else if (secretCodeStep < 6)
				{
					// advance the secret unlock sequence
					if (pressed == SECRET_CODE[secretCodeStep])
					{
						if (++secretCodeStep == 6)
						{
							hud.setCaption("HATMAN!!!");
						}
					}
				}
			}
			break;

			case 2:
			{
				// Each logo phase waits for its time to run out, then sets the next image and a
				// new 4500 ms end time.
				if (phaseEndTime < ms)
				{
					loadPhase++;
					phaseEndTime = ms + 4500L;
					splashImage = createImage("manchester_splash");
				}
			}
			break;
			case 3:
			{
				if (phaseEndTime < ms)
				{
					loadPhase++;
					phaseEndTime = ms + 4500L;
					splashImage = createImage("babalogo");
				}
			}
			break;

			case 4:
			{
				if (phaseEndTime < ms)
				{
					// Last phase: loads the menu splash, starts the theme when sound is on, and
					// opens menu screen 1.
					screenManager.splashScreenImage = createImage("splash");
					loadPhase++;
					phaseEndTime = ms + 4500L;
					splashImage = null;
					langIndex = 0;
					leftSoftkey = 1;
					if (prefs.soundOn)
					{
						System.out.println("prefs.sound:  " + prefs.soundOn);
						playSoundEffect(0, true);
					}
					screenManager.resetAndShow(1);
				}
			}
			break;

			default:
				break;
		}
	}

	public boolean canAffordLevel() {
		// Compares the stored winner value with the threshold for the current level.
		return prefs.lastWinner >= LEVEL_THRESHOLD[getLevel()];
	}

	/**
	 * Start the minigame
	 *
	 * @param minigameKey minigame key, 65 to 73
	 */
	public void startMinigame(short minigameKey, boolean isPlayer, int tier)
	{
		// minigameKey 65-73 gives mode 0-8. Resources are reloaded only when the minigame changes. Other
		// values leave the previous scene, and mode must still be a valid index for LOAD_TICKS.
		if (mode != minigameKey - 65) {
			// only unload if we are not already playing this mode
			System.out.println("not the same minigame. unloadResources");
			unloadResources();
			hud.unloadStrip();

			System.gc();
		}
		// playerControlled is read by the scenes' owner code and passed to each scene constructor.
		this.playerControlled = isPlayer;

		switch (minigameKey) {
			case 65:
				mode = 0;
				scene = new AimingScreen(this, isPlayer);
				break;
			case 66:
				mode = 1;
				scene = new SwingScreen(this, isPlayer);
				break;
			case 67:
				mode = 2;
				scene = new PitchGameScene(this, isPlayer);
				break;
			case 68:
				mode = 3;
				scene = new ThrowScene(this, isPlayer);
				break;
			case 69:
				mode = 4;
				scene = new GameScreen(this, isPlayer);
				break;
			case 70:
				mode = 5;
				scene = new DodgeStage(this, isPlayer);
				break;
			case 71:
				mode = 6;
				scene = new BounceScene(this, isPlayer);
				break;
			case 72:
				mode = 7;
				scene = new ConcentrationScreen(this, isPlayer);
				break;
			case 73:
				mode = 8;
				scene = new AimGameScreen(this, isPlayer);
				break;
			default:
				break;
		}

		scene.careerTier = tier;
		// state 3 is set before beginLoading, which stores it as the state to return to, so the
		// game opens once loading ends.
		state = 3;
		beginLoading(1, GameConstants.LOAD_TICKS[mode]);
	}

	/**
	 * Starting point for the match simulation.
	 *
	 * @param home Home team stats
	 * @param away Away team stats
	 */
	public void startMatch(PlayerStats home, PlayerStats away) {
		// A full unload before building the match scene, with no check of mode, unlike
		// startMinigame.
		unloadResources(); // need more memory for sim
		hud.unloadStrip();
		System.gc();
		mode = 9;

		// load the new scene
		scene = new SimulationScreen(this, homeTeam, away, 0);
		state = 3;

		beginLoading(1, GameConstants.LOAD_TICKS[mode]);
	}

	/**
	 * The team with the higher total goes first; ties go to the home team.
	 *
	 * @param home	Home team stats
	 * @param away	Away team stats
	 */
	public void decideFirstTurn(PlayerStats home, PlayerStats away) {
		// dirty marks the side that goes first; simulateMatch reads it to pick offence and
		// defence.
		home.dirty = home.total() >= away.total();
		away.dirty = !home.dirty;
	}

	/**
	 * Randomly sets the simulated match values for both teams based on their stats.
	 *
	 * @param home Home team stats
	 * @param away Away team stats
	 */
	public void simulateMatch(PlayerStats home, PlayerStats away) {

		PlayerStats offense = home.dirty ? home : away;    // team that goes first
		PlayerStats defense = home.dirty ? away : home;

		// nextInt() % 2 has an absolute value of 0 or 1, so the first team gets level 1 or 2 and
		// the other 0 up to one below it.
		offense.level = Math.abs(random.nextInt() % 2) + 1;        // 1 or 2
		defense.level = Math.abs(random.nextInt() % offense.level);    // less than the first team's

		// Only a stats gap of more than 1 lets speed-adjusted stats lower the defence level or
		// raise the offence level, up to 3.
		if ((offense.total() - defense.total()) > 1) {
			int oSpeedness = offense.stats[2] >> 1;
			int dSpeedness = defense.stats[2] >> 1;

			if ((offense.stats[1] + oSpeedness) >= (defense.stats[0] + dSpeedness) && defense.level > 0) {
				--defense.level;
			}
			if ((offense.stats[0] + oSpeedness) >= (defense.stats[1] + dSpeedness) && offense.level < 3) {
				++offense.level;
			}
		}

		// End score is level plus random offset
		home.score = Math.abs(random.nextInt() % 2) + 1 + home.level;
		away.score = Math.abs(random.nextInt() % 2) + 1 + away.level;

		// random factor (0-6) + stats difference
		home.timer = Math.abs(Math.abs((random.nextInt() % 7)) + (home.stats[0] - away.stats[1]));
		away.timer = Math.abs(Math.abs((random.nextInt() % 7)) + (away.stats[0] - home.stats[1]));

		home.lives = 1;
		if ((away.stats[0] - home.stats[1]) > 2)
			home.lives += Math.abs(home.stats[1] - away.stats[0] + (Math.abs(random.nextInt() % 4)));
		else
			home.lives += Math.abs(random.nextInt() % 2);

		away.lives = 1;
		if ((home.stats[0] - away.stats[1]) > 2)
			away.lives += Math.abs(away.stats[1] - home.stats[0] + (Math.abs(random.nextInt() % 4)));
		else
			away.lives += Math.abs(random.nextInt() % 2);

		// Share of speed out of 100: if home stats[0] + stats[2] is 10 and away's is 7, home gets
		// 56 and away 44.
		home.speed = 50 + ((home.stats[0] + home.stats[2]) - (away.stats[0] + away.stats[2])) * 2;
		away.speed = 100 - home.speed;
	}

	/**
	 * Simulate all fixtures in queue
	 */
	public void populateCupStandings() {
		System.out.println("populateCupStandings");
		Integer home, away;
		// The queue must hold an even number of entries; each pass takes the last two as home and
		// away and removes both.
		while (!fixtureQueue.isEmpty()) {
			// pop a fixture ID from the stack
			home = (Integer) fixtureQueue.elementAt(fixtureQueue.size() - 1);
			// pop another ID from the stack
			away = (Integer) fixtureQueue.elementAt(fixtureQueue.size() - 2);
			// simulate match
			playFixture(home, away);

			// update the stack, removing these two teams
			fixtureQueue.removeElementAt(fixtureQueue.size() - 1);
			fixtureQueue.removeElementAt(fixtureQueue.size() - 1);
		}

		// With all fixtures played, the tournament view and the next opponent's stats are
		// refreshed and saved.
		prefs.populateTourneyVector();
		prefs.setNextTeamStats();

		prefs.savePrefs();
		System.out.println("<--populateCupStandings");
	}

	/**
	 * Simulates a match between two team indices by comparing their strength with a random offset.
	 *
	 * @param a Home team index
	 * @param b Away team index
	 */
	public void playFixture(int a, int b) {
		int tA = TEAM_STRENGTH[prefs.teamSlots[a][0]];
		int tB = TEAM_STRENGTH[prefs.teamSlots[b][0]];

		// Each side gets a random offset of -9 to 9; the loser's slot flag is set to 0, and a tie
		// eliminates team a.
		if ((tA + random.nextInt() % 10) > (tB + random.nextInt() % 10))
			prefs.teamSlots[b][1] = 0;
		else
			prefs.teamSlots[a][1] = 0;
	}

	/**
	 * Called after the match simulation finishes.
	 */
	public void endMatchSimulation() {
		System.out.println("endManchesterSimulation() match: " + prefs.cupRound);
		prefs.resetRanking();
		if (homeTeam.dirty)
		{
			// In the final round the team is reset and prefs move on; otherwise the round counter
			// rises, the player's fixture pair is removed with the opponent's slot flag set to 0,
			// and the other fixtures are simulated.
			if (isFinalRound()) {
				homeTeam.reset();
				prefs.advance();
				prefs.clearPending();
			} else {
				// next round
				prefs.cupRound++;
				fixtureQueue.removeElementAt(0);
				int playerTeamIndex = (Integer) fixtureQueue.firstElement();
				prefs.teamSlots[playerTeamIndex][1] = 0;
				fixtureQueue.removeElementAt(0);
				// simulate remainder
				populateCupStandings();
			}

			// Stores a copy of the stats as the loaded baseline; the other branch restores that
			// baseline.
			homeTeam.loaded = homeTeam.copyStats();
		} else {
			homeTeam.restoreStats();
		}

		prefs.savePrefs();
	}

	/**
	 * Level indicator text.
	 *
	 * @return String containing level or opponent name
	 */
	public String buildLevelText() {
		String fixture = "";

		int team = prefs.findMarked(false);
		int round = prefs.findMarked(true);

		// Team 3 shows strings[64] in round 1 and otherwise strings[63] with round name
		// strings[round + 175]; other teams show strings[62] with name strings[team + 178], e.g.
		// team 1 uses strings[179].
		if (team == 3)
			fixture = (round == 1) ? strings[64] : replacePlaceholder(strings[63], strings[round + 175]);
		else
			fixture = replacePlaceholder(strings[62], strings[team + 178]);

		return fixture;
	}

	/**
	 * Gets the current difficulty level
	 */
	public int getLevel() {
		return prefs.findMarked(false);
	}

	public boolean isFinalRound() {
		return prefs.cupRound == 3;
	}

	public boolean isCupWon() {
		return isFinalRound() && (prefs.findMarked(true) == 1 && prefs.findMarked(false) == 3);
	}

	/**
	 * Is the given index in the current squad
	 *
	 * @param index index 0 to 8
	 * @return True if the given index is in the current squad
	 */
	public boolean isSquadMember(int index) {
		// Only indices 0 to 8 are checked against the four winner slots.
		if (index >= 0 && index < 9)
			for (int i = 0; i < 4; i++)
				if (prefs.winnerSlots[i] == index)
					return true;

		return false;
	}

	public boolean isKeyInSquad(short key) {
		return isSquadMember(keyToIndex(key));
	}

	/**
	 * Converts a key id to an array index
	 *
	 * @param key id to convert
	 * @return The equivalent array index
	 */
	public int keyToIndex(short key) {
		// Keys start at 65, so key 65 gives index 0 and key 73 gives 8.
		return (key - 65);
	}

	public boolean isSecretUnlocked() {
		return secretCodeStep >= 6;
	}

	/**
	 * Replaces the first '%' placeholder not followed by a space with the given string, only if it exists
	 *
	 * @param head      Header with % placeholder
	 * @param subString Replacement
	 * @return Result concatenation
	 */
	public static String replacePlaceholder(String head, String subString) {
		String result = head;
		int delim = head.indexOf('%');
		if (delim != -1) {
			while (delim < head.length() - 1 && (head.charAt(delim + 1) == ' ')) delim = head.indexOf('%', delim + 1);
			// For "Round %s!" with "2", the tail after "%s" is "!", giving "Round 2!".
			String tail = head.substring(delim).substring(2);    // drops the two placeholder characters
			tail = subString + tail;
			result = head.substring(0, delim) + tail;
		}

		return result;
	}
}
