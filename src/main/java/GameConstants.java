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
}
