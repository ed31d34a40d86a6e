public interface GameConstants
{
    /**
     * Entry i gives the loading ticks expected for game.mode i (0..8 minigames, 9 the match): the
     * full count of the loading bar.
     */
    public static final int[] LOAD_TICKS = { 21, 23, 23, 23, 41, 21, 13, 21, 18, 649 };
    public static final int[] STRIPE_HEIGHTS = { 2, 3, 3, 3, 4, 4, 4 };
    public static final int[][] LAYOUT = { { 1, 0, 1, 1 }, { 1, 0, 14, 1 }, { 1, 0, 14, 1 }, { 1, 0, 14, 1 }, { 1, 0, 1, 1 }, { 1, 0, 1, 1 }, { 1, 0, 1, 1 }, { 1, 0, 1, 1 }, { 1, 0, 1, 1 }, { 1, 1, 14, 1 }, { 1, 1, 14, 1 }, { 1, 1, 14, 1 }, { 1, 1, 1, 1 }, { 1, 1, 1, 1 }, { 1, 1, 1, 1 }, { 1, 1, 1, 1 }, { 1, 1, 1, 1 }, { 1, 1, 1, 1 }, { 1, 1, 1, 1 } };
    public static final int[] PATH_IDS = { 0, 61440, 61441, 61442, 0, 0, 0, 0, 0, 61443, 61444, 61445, 0, 0, 0, 0, 0, 0, 0 };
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

    /**
     * Row i = minigame mode i (0..8): {+1 threshold, +2 threshold, stat 0..2 it trains}. The scenes
     * compare the round score (roundScore) with column 0 (career unlock, +1) and column 1 (+2, and
     * in career the early end of the round); Input also reads it per menu item, so it has exactly
     * one row per minigame. Stats: 0 speed, 1 toughness, 2 ball skill.
     */
    public static final int[][] MODE_TARGETS = {
        { 500, 1000, 2 },   // 0 penalty shots: 300 a goal, 100 more for each goal in a row, 5 shots
        { 500, 1000, 1 },   // 1 swing: 25-50 a strike plus a streak bonus of up to 250, 60 s
        { 500, 1000, 2 },   // 2 pitch: 150 a good hit plus a streak bonus, 30-45 s
        { 500, 1000, 1 },   // 3 throws: 200 a save, 8 throws
        { 500, 1000, 0 },   // 4 passing: reaching the tier's pass target gives 1000
        { 500, 1000, 0 },   // 5 dodge: 50 a dodge plus combo bonuses, 45 s
        { 500, 1000, 1 },   // 6 headers: 50 a header, 3 lives
        { 500, 1000, 0 },   // 7 run: points while on glowing tiles; the finish gives column 1
        { 500, 1000, 2 }    // 8 target rings: 20-50 a ring plus bonuses, 45 s
    };

    // cosLookup/sinLookup/invertY: cos(i * 2pi / 256) in 24.8 fixed point, i = 0..255.
    public static final int[] COS_TABLE = {
        256, 256, 256, 255, 255, 254, 253, 252, 251, 250, 248, 247, 245, 243, 241, 239,
        237, 234, 231, 229, 226, 223, 220, 216, 213, 209, 206, 202, 198, 194, 190, 185,
        181, 177, 172, 167, 162, 157, 152, 147, 142, 137, 132, 126, 121, 115, 109, 104,
        98, 92, 86, 80, 74, 68, 62, 56, 50, 44, 38, 31, 25, 19, 13, 6,
        0, -6, -13, -19, -25, -31, -38, -44, -50, -56, -62, -68, -74, -80, -86, -92,
        -98, -104, -109, -115, -121, -126, -132, -137, -142, -147, -152, -157, -162, -167, -172, -177,
        -181, -185, -190, -194, -198, -202, -206, -209, -213, -216, -220, -223, -226, -229, -231, -234,
        -237, -239, -241, -243, -245, -247, -248, -250, -251, -252, -253, -254, -255, -255, -256, -256,
        -256, -256, -256, -255, -255, -254, -253, -252, -251, -250, -248, -247, -245, -243, -241, -239,
        -237, -234, -231, -229, -226, -223, -220, -216, -213, -209, -206, -202, -198, -194, -190, -185,
        -181, -177, -172, -167, -162, -157, -152, -147, -142, -137, -132, -126, -121, -115, -109, -104,
        -98, -92, -86, -80, -74, -68, -62, -56, -50, -44, -38, -31, -25, -19, -13, -6,
        0, 6, 13, 19, 25, 31, 38, 44, 50, 56, 62, 68, 74, 80, 86, 92,
        98, 104, 109, 115, 121, 126, 132, 137, 142, 147, 152, 157, 162, 167, 172, 177,
        181, 185, 190, 194, 198, 202, 206, 209, 213, 216, 220, 223, 226, 229, 231, 234,
        237, 239, 241, 243, 245, 247, 248, 250, 251, 252, 253, 254, 255, 255, 256, 256
    };

    // angleIndex: tan(i * 2pi / 256) in 24.8 for the first quadrant, i = 0..63, rising.
    public static final int[] ATAN_TABLE = {
        0, 6, 13, 19, 25, 32, 38, 44, 51, 57, 64, 71, 78, 85, 92, 99,
        106, 113, 121, 129, 137, 145, 153, 162, 171, 180, 190, 200, 210, 221, 232, 244,
        256, 269, 282, 297, 312, 328, 345, 363, 383, 404, 427, 452, 479, 509, 541, 578,
        618, 664, 715, 775, 844, 925, 1022, 1140, 1287, 1475, 1726, 2076, 2599, 3471, 5211, 10428
    };

    /**
     * JugglingScene.preloadSprites loads row by row for game.mode 0..8: {size 0..2, role (2 = goalie),
     * anim 0..18, dir 0..7, palette, extra}. Each Creature of the mode must find its (size, anim,
     * facing, palette) loaded: palette 7 for its own art, 0 for the others (scene.hudCursor).
     */
    public static final int[][][] MODE_SPRITES = {
        {   // 0 penalty shots: the kicker (size 1), the goalie (size 0)
            { 1, 0, 0, 1, 7, 0 }, { 1, 0, 2, 2, 7, 0 }, { 1, 0, 1, 0, 7, 0 },
            { 0, 2, 0, 6, 7, 0 }, { 0, 2, 7, 6, 7, 0 }, { 0, 2, 3, 0, 7, 0 }
        },
        {   // 1 swing: the batter (size 1), the pitcher and the goalie (size 0)
            { 1, 0, 0, 2, 7, 0 }, { 1, 0, 0, 1, 7, 0 }, { 1, 0, 1, 0, 7, 0 }, { 1, 0, 1, 2, 7, 0 }, { 1, 0, 1, 6, 7, 0 },
            { 1, 0, 2, 2, 7, 0 }, { 0, 0, 0, 7, 7, 0 }, { 0, 0, 2, 7, 7, 0 }, { 0, 2, 0, 6, 7, 0 }, { 0, 2, 3, 0, 7, 0 }
        },
        {   // 2 pitch: the fielder (size 1), the pitcher and the goalie (size 0)
            { 0, 0, 0, 7, 7, 0 }, { 0, 0, 2, 7, 7, 0 }, { 1, 0, 0, 2, 7, 0 }, { 1, 0, 0, 1, 7, 0 }, { 1, 0, 1, 1, 7, 0 },
            { 1, 0, 2, 2, 7, 0 }, { 0, 2, 0, 6, 7, 0 }, { 0, 2, 3, 0, 7, 0 }
        },
        {   // 3 throws: the goalie (size 0), the two throwers in palette 0 (size 1)
            { 0, 2, 0, 6, 7, 0 }, { 0, 2, 3, 0, 7, 0 }, { 0, 2, 7, 6, 7, 0 },
            { 1, 0, 1, 1, 0, 0 }, { 1, 0, 2, 2, 0, 0 }, { 1, 0, 1, 0, 0, 0 }
        },
        {   // 4 passing: the runners of both sizes, the side runners in palette 0
            { 1, 0, 1, 0, 7, 0 }, { 1, 0, 8, 0, 7, 0 }, { 1, 0, 4, 0, 7, 0 }, { 1, 0, 15, 1, 7, 0 },
            { 0, 0, 1, 0, 7, 0 }, { 0, 0, 8, 0, 7, 0 }, { 0, 0, 4, 0, 7, 0 }, { 0, 0, 15, 7, 7, 0 },
            { 1, 0, 1, 0, 0, 0 }, { 1, 0, 17, 0, 0, 0 }, { 0, 0, 1, 0, 0, 0 }, { 0, 0, 17, 0, 0, 0 }
        },
        {   // 5 dodge: the player and his four tricks, the opponents in palette 0
            { 1, 0, 1, 0, 7, 0 }, { 1, 0, 8, 0, 7, 0 }, { 1, 0, 9, 0, 7, 0 }, { 1, 0, 10, 0, 7, 0 }, { 1, 0, 11, 0, 7, 0 },
            { 1, 0, 1, 0, 0, 0 }, { 1, 0, 1, 7, 0, 0 }, { 1, 0, 0, 0, 0, 0 }, { 1, 0, 17, 0, 0, 0 }
        },
        {   // 6 headers: the player (size 2)
            { 2, 0, 0, 6, 7, 0 }, { 2, 0, 5, 6, 7, 0 }
        },
        {   // 7 run: the runner, steering and doing tricks
            { 1, 0, 0, 0, 7, 0 }, { 1, 0, 1, 0, 7, 0 }, { 1, 0, 1, 1, 7, 0 }, { 1, 0, 1, 7, 7, 0 },
            { 1, 0, 8, 0, 7, 0 }, { 1, 0, 9, 0, 7, 0 }, { 1, 0, 10, 0, 7, 0 }, { 1, 0, 11, 0, 7, 0 }, { 1, 0, 4, 0, 7, 0 }
        },
        {   // 8 target rings: the shooter and the throwers
            { 1, 0, 1, 0, 7, 0 }, { 1, 0, 0, 0, 7, 0 }, { 1, 0, 5, 0, 7, 0 }, { 1, 0, 18, 0, 7, 0 }, { 1, 0, 15, 1, 7, 0 }
        }
    };

    /**
     * SimulationScreen.preloadSprites, zone 0 (only for a won final, loaded first) then zone 1:
     * rows as in MODE_SPRITES, palette 0 = the away team's kit (TEAM_PALETTES). Zone 1's kit rows come
     * last, so hudCursor ends on the kit; the away goalie uses palette 1.
     */
    public static final int[][][] MATCH_SPRITES = {
        {   // 0 the ending: players walking on
            { 1, 0, 1, 0, 7, 0 }
        },
        {   // 1 the match close-ups: home players, both goalies, away players
            { 1, 0, 1, 0, 7, 0 }, { 1, 0, 1, 1, 7, 0 }, { 1, 0, 2, 2, 7, 0 }, { 1, 0, 0, 1, 7, 0 },
            { 0, 2, 0, 6, 7, 0 }, { 0, 2, 3, 0, 7, 0 }, { 0, 2, 0, 6, 1, 0 }, { 0, 2, 3, 0, 1, 0 },
            { 1, 0, 1, 1, 0, 0 }, { 1, 0, 2, 2, 0, 0 }, { 1, 0, 0, 1, 0, 0 }
        }
    };

    // SimulationScreen: team id 0..31 -> kit palette 2..6 (loadAnimation palette; drawMini maps 2..6 to ant frames 3, 5, 2, 4, 1).
    public static final int[] TEAM_PALETTES = {
        2, 3, 4, 5, 6, 2, 3, 4, 5, 6, 2, 3, 4, 5, 6, 2,
        3, 4, 5, 6, 2, 3, 4, 5, 6, 2, 3, 4, 5, 6, 2, 3
    };

    // playFixture: team id 0..31 -> strength, compared with a random offset of -9..9 each side (team 0 is the player's).
    public static final int[] TEAM_STRENGTH = {
        0, 10, 10, 10, 9, 9, 9, 8, 8, 8, 7, 7, 7, 6, 6, 6,
        5, 5, 5, 4, 4, 4, 3, 3, 3, 2, 2, 2, 1, 1, 1, 0
    };

    // canAffordLevel (and the training screen's count): minigames to play in cup 0..3 before the match,
    // at most winnerSlots.length (4); one more each cup, as the opponents' stat budget grows by one.
    public static final int[] LEVEL_THRESHOLD = { 1, 2, 3, 4 };

    // PlayerPanel: the cup 0..3 -> prefs.levelSetting, stored when the match starts.
    public static final int[] LEVEL_SETTINGS = { 0, 1, 2, 3 };

    // GameCanvas sound question: six key flags (pendingFlags) typed in order; 4 2 8 6 2 6 spells HATMAN on the keypad.
    public static final int[] SECRET_CODE = { 2048, 512, 32768, 8192, 512, 8192 };

    // Set after COS_TABLE, which fromScreenY reads while this interface is initialised.
    public static final int TITLE_Y = JugglingScene.fromScreenY(206);
}
