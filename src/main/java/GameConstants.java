public interface GameConstants
{
    /**
     * Entry i gives the frame count of set i.
     */
    public static final int[] FRAME_COUNTS = { 21, 23, 23, 23, 41, 21, 13, 21, 18, 649 };
    public static final int[] PLAYER_SPEEDS = { 2, 3, 3, 3, 4, 4, 4 };
    public static final int[][] LAYOUT = { { 1, 0, 1, 1 }, { 1, 0, 14, 1 }, { 1, 0, 14, 1 }, { 1, 0, 14, 1 }, { 1, 0, 1, 1 }, { 1, 0, 1, 1 }, { 1, 0, 1, 1 }, { 1, 0, 1, 1 }, { 1, 0, 1, 1 }, { 1, 1, 14, 1 }, { 1, 1, 14, 1 }, { 1, 1, 14, 1 }, { 1, 1, 1, 1 }, { 1, 1, 1, 1 }, { 1, 1, 1, 1 }, { 1, 1, 1, 1 }, { 1, 1, 1, 1 }, { 1, 1, 1, 1 }, { 1, 1, 1, 1 } };
    public static final int[] KEY_CODES = { 0, 61440, 61441, 61442, 0, 0, 0, 0, 0, 61443, 61444, 61445, 0, 0, 0, 0, 0, 0, 0 };
    public static final int[] SWIPE_OFFSETS = { -35, 0, 35 };
    /**
     * Positions are fixed-point values. The slide and offset values scale a 240-wide layout to
     * 176, so 120 becomes about 88.
     */
    public static final int LEFT_X = GameCanvas.toFixed(50);
    public static final int RIGHT_X = GameCanvas.toFixed(95);
    public static final int LEFT_SLIDE = GameCanvas.toFixed(-120) * 176 / 240;
    public static final int RIGHT_SLIDE = GameCanvas.toFixed(120) * 176 / 240;
    public static final int CENTER_X = GameCanvas.toFixed(160);
    public static final int FAR_X = GameCanvas.toFixed(260);
    public static final int UP_OFFSET = GameCanvas.toFixed(-30) * 176 / 240;
    public static final int DOWN_OFFSET = GameCanvas.toFixed(30) * 176 / 240;
    public static final int NUDGE = GameCanvas.toFixed(5) * 176 / 240;
    public static final int TITLE_Y = JugglingScene.fromScreenY(206);
    public static final int[] SIZE_PAIR = { GameCanvas.toFixed(37), GameCanvas.toFixed(37) };
    public static final int[][] TOUCH_SLOTS = { new int[2], new int[2], new int[2], new int[2], new int[2], new int[2], new int[2], new int[2] };
    public static final String[] SOUND_NAMES = { "theme", "training_theme", "victory", "kick", "boo", "cheer", "ping", "whistle", "end_theme" };
    public static final int[] DELTAS = { 0, 5, 38 };
    /**
     * Penalty shot limits (AimingScreen), fixed point unless noted. The ball starts 95 units short
     * of the goal line and moves vel/10 a tick under a gravity of 9.8, so speeds 100..150 reach the
     * net in 10..6 ticks and lifts 20..100 put it 0..55 px high there; a side of 100 moves it 70..100
     * px across. ballOffsets are whole pixels beside the centre, one per ball.
     */
    public static final int[] ballOffsets = { -20, 0, 20 };
    // One press of bend; the bend rule counts whole steps, and applyBend takes half a step off per power below 5.
    public static final int bendStep = GameCanvas.toFixed(20);
    public static final int minBendAccel = GameCanvas.toFixed(-100);
    public static final int maxBendAccel = GameCanvas.toFixed(100);
    // Vertical launch speed; the aim starts halfway.
    public static final int minLift = GameCanvas.toFixed(20);
    public static final int maxLift = GameCanvas.toFixed(100);
    // Power 0..5 gives min + range / 6 * power; the aim preview uses max.
    public static final int minShotSpeed = GameCanvas.toFixed(100);
    public static final int maxShotSpeed = GameCanvas.toFixed(160);
    // Sideways launch speed; the aim starts at 0.
    public static final int minSide = GameCanvas.toFixed(-100);
    public static final int maxSide = GameCanvas.toFixed(100);
}
