/*
 * Holds the game's saved settings and progress and writes them as a single record in an MIDP
 * record store. The constructor runs reset, which sets defaults and sizes every array. loadPrefs
 * then reads into those same arrays in place, and savePrefs and loadPrefs walk the fields in one
 * fixed order, so a field added to one must go at the same position in the other. A two-by-four
 * stateGrid of cells valued 0, 1 or 2 records progress; helpers find the opened and marked cells,
 * and advance opens the next one. Cup code draws opponents, fills the canvas's fixtureQueue and
 * derives the next opponent's stats from the home team and the marked cell.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public class PrefsStore implements GameConstants {
    public String recordStoreName = "prefs";
    public GameCanvas game;
    public String language;
    public boolean soundOn;
    public boolean vibrationOn;
    public boolean trainingHelpSeen;
    public boolean freePlayHelpSeen;
    public boolean cupHelpSeen;
    public boolean sweepPending;
    public boolean advanceFlag;
    public boolean[] roundDone;
    /**
     * Two rows of four cells: 1 for an opened cell, 0 for one not yet opened, 2 for the cell
     * currently marked.
     */
    public int[][] stateGrid;
    public int cupRound;
    public int lastWinner;
    /**
     * Four entries, each -1 after resetRanking.
     */
    public int[] winnerSlots;
    public boolean[] markedOnce;
    /**
     * Only one of scoreList and scoreTable is allocated, chosen by GameCanvas.splitHiScores in
     * reset; the other stays null.
     */
    public int[][] scoreList;
    public int[][][] scoreTable;
    /**
     * Sixteen entries of {team id, flag}; entries whose flag is 1 are put in the fixture queue,
     * and slot 0 holds id 0.
     */
    public int[][] teamSlots;
    /**
     * The next opponent's three stats, saved so loadPrefs can copy them back into awayTeam.
     */
    public int[] nextStats;
    /** LEVEL_SETTINGS entry of the level the match is started at; it is not saved. */
    public int levelSetting;

    /**
     * game.homeTeam must already exist, because reset writes into it.
     */
    public PrefsStore(GameCanvas game) {
        this.game = game;
        reset();
    }

    public void reset() {
        // A language chosen earlier survives a reset; only null is replaced, because writeUTF in
        // savePrefs throws on a null string.
        if (this.language == null) {
            this.language = "";
        }

        this.trainingHelpSeen = false;
        this.freePlayHelpSeen = false;
        this.cupHelpSeen = false;
        this.advanceFlag = false;
        this.cupRound = 0;
        this.roundDone = new boolean[2];
        this.game.homeTeam.setAll(1, 1, 1);
        this.game.homeTeam.loaded = this.game.homeTeam.copyStats();
        this.game.homeTeam.backup = this.game.homeTeam.copyStats();
        this.nextStats = new int[]{1, 1, 1};
        this.game.awayTeam = new PlayerStats(this.game);
        this.initTeams();
        this.resetRanking();
        this.initState();
        // savePrefs, loadPrefs, insertScore and clearRecords branch on this same flag, so it must
        // not change after reset has allocated the matching array.
        if (GameCanvas.splitHiScores) {
            this.scoreTable = new int[9][4][GameCanvas.numHiScores];
        } else {
            this.scoreList = new int[9][GameCanvas.numHiScores];
        }

    }

    /**
     * Zeroes one category (0 to 8); in split mode it clears all four of that category's tables.
     */
    public void clearRecords(int category) {
        int j, k;
        if (GameCanvas.splitHiScores) {
            for(j = 0; j < 4; ++j) {
                for(k = 0; k < GameCanvas.numHiScores; ++k) {
                    this.scoreTable[category][j][k] = 0;
                }
            }
        } else {
            for(j = 0; j < GameCanvas.numHiScores; ++j) {
                this.scoreList[category][j] = 0;
            }
        }
    }

    public void resetRanking() {
        this.lastWinner = 0;
        this.winnerSlots = new int[4];

        for(int i = 0; i < 4; ++i) {
            this.winnerSlots[i] = -1;
        }

    }

    /**
     * Every flag starts at 0, so populateTourneyVector queues nothing until resetCupTeams sets
     * flags.
     */
    public void initTeams() {
        this.teamSlots = new int[16][];

        for(int i = 0; i < 16; ++i) {
            this.teamSlots[i] = new int[2];
        }

    }

    /**
     * Only cell [0][0] starts opened; the markedOnce flags are cleared as well.
     */
    public void initState() {
        this.stateGrid = new int[2][];

        for(int i = 0; i < 2; ++i) {
            this.stateGrid[i] = new int[4];

            for(int j = 0; j < 4; ++j) {
                if (i == 0 && j == 0) {
                    this.stateGrid[i][j] = 1;
                } else {
                    this.stateGrid[i][j] = 0;
                }
            }
        }

        this.markedOnce = new boolean[9];
        this.sweepPending = false;
    }

    /**
     * Turns every marked cell back into an opened one, so findMarked then returns 0 for either
     * coordinate.
     */
    public void clearPending() {
        for(int i = 0; i < 2; ++i) {
            for(int j = 0; j < 4; ++j) {
                if (this.stateGrid[i][j] == 2) {
                    this.stateGrid[i][j] = 1;
                }
            }
        }

        this.sweepPending = false;
    }

    /**
     * Returns the highest row whose first cell is 1: if row 1 starts with 1 it returns 1,
     * otherwise 0, even when row 0 does not start with 1.
     */
    public int findActiveRound() {
        int round = 0;

        for(int j = 1; j >= 0; --j) {
            if (this.stateGrid[j][0] == 1) {
                round = j;
                break;
            }
        }

        return round;
    }

    /**
     * Returns the rightmost column of the row holding 1. With none it returns 0, the same as when
     * only column 0 is opened; row must be 0 or 1.
     */
    public int lastSlot(int row) {
        int slot = 0;

        for(int k = 3; k >= 0; --k) {
            if (this.stateGrid[row][k] == 1) {
                slot = k;
                break;
            }
        }

        return slot;
    }

    /**
     * wantRow chooses whether to return the row or the column of the first cell marked 2; with no
     * marked cell, it returns 0 either way.
     */
    public int findMarked(boolean wantRow) {
        int row = 0;
        int col = 0;

        // Scans row by row, so a marked cell in row 0 wins over one in row 1.
        for(int k = 0; k < 2; ++k) {
            for(int l = 0; l < 4; ++l) {
                if (this.stateGrid[k][l] == 2) {
                    return wantRow ? k : l;
                }
            }
        }

        return wantRow ? row : col;
    }

    /**
     * Index runs 0 to 8; true if the entry was marked earlier or the game reports the secret
     * unlocked.
     */
    public boolean canAccess(int i) {
        return this.markedOnce[i] || this.game.isSecretUnlocked();
    }

    /**
     * Returns true and saves at once only the first time an index is marked; later calls return
     * false without writing.
     */
    public boolean markAndSave(int i) {
        if (!this.markedOnce[i]) {
            this.markedOnce[i] = true;
            this.savePrefs();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false on any failure; the fields are left as they were and the store is closed
     * through closeStore.
     */
    public boolean savePrefs() {
        RecordStore recordstore = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(this.language);
            out.writeBoolean(this.soundOn);
            out.writeBoolean(this.vibrationOn);
            out.writeBoolean(this.trainingHelpSeen);
            out.writeBoolean(this.freePlayHelpSeen);
            out.writeBoolean(this.cupHelpSeen);
            out.writeInt(this.cupRound);
            out.writeInt(this.lastWinner);
            out.writeBoolean(this.sweepPending);
            out.writeBoolean(this.advanceFlag);

            int i;
            for(i = 0; i < 2; ++i) {
                out.writeBoolean(this.roundDone[i]);
            }

            for(i = 0; i < 4; ++i) {
                out.writeInt(this.winnerSlots[i]);
            }

            for(i = 0; i < 3; ++i) {
                out.writeInt(this.game.homeTeam.stats[i]);
            }

            for(i = 0; i < 3; ++i) {
                out.writeInt(this.game.homeTeam.loaded[i]);
            }

            for(i = 0; i < 3; ++i) {
                out.writeInt(this.nextStats[i]);
            }

            int j;
            int k;
            if (GameCanvas.splitHiScores) {
                for(i = 0; i < 9; ++i) {
                    for(j = 0; j < 4; ++j) {
                        for(k = 0; k < GameCanvas.numHiScores; ++k) {
                            out.writeInt(this.scoreTable[i][j][k]);
                        }
                    }
                }
            } else {
                for(i = 0; i < 9; ++i) {
                    for(j = 0; j < GameCanvas.numHiScores; ++j) {
                        out.writeInt(this.scoreList[i][j]);
                    }
                }
            }

            for(i = 0; i < 16; ++i) {
                for(j = 0; j < 2; ++j) {
                    out.writeInt(this.teamSlots[i][j]);
                }
            }

            for(i = 0; i < 2; ++i) {
                for(j = 0; j < 4; ++j) {
                    out.writeInt(this.stateGrid[i][j]);
                }
            }

            for(i = 0; i < 9; ++i) {
                out.writeBoolean(this.markedOnce[i]);
            }

            out.writeBoolean(this.game.hasData);
            byte[] data = bytes.toByteArray();
            recordstore = RecordStore.openRecordStore(this.recordStoreName, true);
            // The store holds one record: the first save adds it, giving it record id 1 in a new
            // store, and later saves overwrite id 1.
            if (recordstore.getNumRecords() == 0) {
                recordstore.addRecord(data, 0, data.length);
            } else {
                recordstore.setRecord(1, data, 0, data.length);
            }

            recordstore.closeRecordStore();
            // The flag is written before it is cleared, so a stored true is saved only once, and
            // the next save stores false.
            if (this.game.hasData) {
                this.game.hasData = false;
            }

            return true;
        } catch (Exception exception) {
            System.out.println("error in save prefs: " + exception.toString());
            closeStore(recordstore);
            return false;
        }
    }

    /**
     * Opening with createIfNecessary false throws when no store exists yet; the catch turns that
     * into a false return. If reading fails partway, fields read so far keep their new values.
     */
    public boolean loadPrefs() {
        RecordStore recordstore = null;
        try {
            recordstore = RecordStore.openRecordStore(this.recordStoreName, false);
            if (recordstore.getNumRecords() == 0) {
                recordstore.closeRecordStore();
                return false;
            }

            DataInputStream in = new DataInputStream(new ByteArrayInputStream(recordstore.getRecord(1)));
            this.language = StreamUtil.readString(in);
            this.soundOn = in.readBoolean();
            this.vibrationOn = in.readBoolean();
            this.trainingHelpSeen = in.readBoolean();
            this.freePlayHelpSeen = in.readBoolean();
            this.cupHelpSeen = in.readBoolean();
            this.cupRound = in.readInt();
            this.lastWinner = in.readInt();
            this.sweepPending = in.readBoolean();
            this.advanceFlag = in.readBoolean();

            int i;
            int j;
            int k;
            for(i = 0; i < 2; ++i) {
                this.roundDone[i] = in.readBoolean();
            }

            for(i = 0; i < 4; ++i) {
                this.winnerSlots[i] = in.readInt();
            }

            for(i = 0; i < 3; ++i) {
                this.game.homeTeam.stats[i] = in.readInt();
            }

            // The backup is taken from the stats just read, before the loaded array is
            // overwritten.
            this.game.homeTeam.backup = this.game.homeTeam.copyStats();

            for(i = 0; i < 3; ++i) {
                this.game.homeTeam.loaded[i] = in.readInt();
            }

            for(i = 0; i < 3; ++i) {
                this.nextStats[i] = in.readInt();
            }

            // The away team gets the stored opponent stats, so a resumed cup faces the same
            // opponent values that were saved.
            System.arraycopy(this.nextStats, 0, this.game.awayTeam.stats, 0, this.nextStats.length);
            if (GameCanvas.splitHiScores) {
                for(i = 0; i < 9; ++i) {
                    for(j = 0; j < 4; ++j) {
                        for(k = 0; k < GameCanvas.numHiScores; ++k) {
                            this.scoreTable[i][j][k] = in.readInt();
                        }
                    }
                }
            } else {
                for(i = 0; i < 9; ++i) {
                    for(j = 0; j < GameCanvas.numHiScores; ++j) {
                        this.scoreList[i][j] = in.readInt();
                    }
                }
            }

            for(i = 0; i < 16; ++i) {
                for(j = 0; j < 2; ++j) {
                    this.teamSlots[i][j] = in.readInt();
                }
            }

            for(i = 0; i < 2; ++i) {
                for(j = 0; j < 4; ++j) {
                    this.stateGrid[i][j] = in.readInt();
                }
            }

            for(i = 0; i < 9; ++i) {
                this.markedOnce[i] = in.readBoolean();
            }

            this.game.hasData = in.readBoolean();
            recordstore.closeRecordStore();
            return true;
        } catch (Exception exception) {
            System.out.println("error in load prefs: " + exception.toString());
            closeStore(recordstore);
            return false;
        }
    }

    /** Closes a store left open by a failed load or save. */
    private static void closeStore(RecordStore recordstore) {
        try {
            if (recordstore != null) {
                recordstore.closeRecordStore();
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Slot 0 holds id 0 with flag 1, and the other fifteen slots get distinct ids drawn from 1 to
     * 31. The fixture queue must then be rebuilt before setNextTeamStats, which reads from it.
     */
    public void resetCupTeams() {
        System.out.println("resetCupTeams");
        this.cupRound = 0;
        this.initTeams();
        this.game.homeTeam.reset();
        this.game.homeTeam.loaded = this.game.homeTeam.copyStats();
        Vector pool = new Vector();

        int i;
        for(i = 1; i < 32; ++i) {
            pool.addElement(new Integer(i));
        }

        this.teamSlots[0][0] = 0;
        this.teamSlots[0][1] = 1;

        int pick;
        int teamId;
        // draw 15 distinct opponents at random from team ids 1..31
        for(i = 1; i < 16; ++i) {
            // Math.abs of nextInt modulo the pool size gives 0 to size−1. The pool shrinks from 31
            // to 17 over the fifteen passes, so no id repeats.
            pick = Math.abs(this.game.random.nextInt() % pool.size());
            teamId = (Integer)pool.elementAt(pick);
            pool.removeElementAt(pick);
            this.teamSlots[i][0] = teamId;
            this.teamSlots[i][1] = 1;
            System.out.println("team: " + i + " id is: " + this.teamSlots[i][0]);
        }

        this.populateTourneyVector();
        this.setNextTeamStats();
    }

    /**
     * Queues the slot indexes whose flag is 1, in slot order.
     */
    public void populateTourneyVector() {
        System.out.println("populateTourneyVector");
        this.game.fixtureQueue.removeAllElements();

        int i;
        for(i = 0; i < 16; ++i) {
            if (this.teamSlots[i][1] == 1) {
                this.game.fixtureQueue.addElement(new Integer(i));
            }
        }

        // The opponent is the second queued entry, so while slot 0 stays queued the home slot
        // itself is skipped.
        if (this.game.fixtureQueue.size() > 0) {
            i = (Integer)this.game.fixtureQueue.elementAt(1);
            this.game.awayTeam.pending = this.teamSlots[i][0];
            System.out.println("set nextOpp.id to: " + this.game.awayTeam.pending);
        }

        System.out.println("<--populateTourneyVector");
    }

    /**
     * Builds a fresh away team for the second queued slot. Its stat budget is the home team's
     * total plus the marked cell's column, plus 1, plus its row. For example, a total of 3 with
     * the marked cell at row 0, column 1 gives 3 + 1 + 1 + 0 = 5; three come off, leaving 2 to
     * spread.
     */
    public void setNextTeamStats() {
        System.out.println("setNextTeamStats");
        this.game.awayTeam = new PlayerStats(this.game);
        int slot = (Integer)this.game.fixtureQueue.elementAt(1);
        this.game.awayTeam.pending = this.teamSlots[slot][0];
        System.out.println("nextOpp tourneyid: " + slot + " teamId: " + this.game.awayTeam.pending);
        int budget = this.game.homeTeam.total();
        budget += this.findMarked(false) + 1 + this.findMarked(true);
        int stat;
        int l;
        int step;
        if (budget < 30) {
            // spread the remaining points randomly over the opponent's three stats, capped at 10 each
            budget -= 3;
            while (budget > 0) {
                stat = Math.abs(this.game.random.nextInt() % 3);

                // Tries up to three stats, starting from a random one. step is capped at budget +
                // 1, and the random pick is 1 to step − 1 (or 1 when step is 1), so budget never
                // goes below zero. With budget 2 and room 9, step is min(9, 3) = 3, and 1 or 2
                // points are added.
                for(l = 0; l < 3; ++l) {
                    step = 10 - this.game.awayTeam.stats[stat];
                    if (step != 0) {
                        step = Math.min(step, budget + 1);
                        step = Math.max(1, Math.abs(this.game.random.nextInt() % step));
                        this.game.awayTeam.stats[stat] += step;
                        budget -= step;
                        if (budget == 0) {
                            break;
                        }
                    }

                    ++stat;
                    stat %= 3;
                }
            }
        } else {
            this.game.awayTeam.setAll(10, 10, 10);
        }

        // Copied into nextStats so savePrefs stores the opponent just generated.
        System.arraycopy(this.game.awayTeam.stats, 0, this.nextStats, 0, this.game.awayTeam.stats.length);
        System.out.println("<--setNextTeamStats");
    }

    /**
     * Acts on the first marked cell in row order. It opens the next cell to its right if that cell
     * is still 0, and sets roundDone for the row. From column 3 of row 0 it opens row 1's first
     * cell and sets advanceFlag instead. It returns after that cell whether or not anything
     * changed; with no marked cell nothing happens.
     */
    public void advance() {
        for(int i = 0; i < 2; ++i) {
            for(int j = 0; j < 4; ++j) {
                if (this.stateGrid[i][j] == 2) {
                    if (j < 3) {
                        if (this.stateGrid[i][j + 1] == 0) {
                            this.stateGrid[i][j + 1] = 1;
                            this.roundDone[i] = true;
                        }
                    } else if (i < 1 && this.stateGrid[i + 1][0] == 0) {
                        this.stateGrid[i + 1][0] = 1;
                        this.advanceFlag = true;
                    }

                    return;
                }
            }
        }

    }

    /**
     * Inserts the score into the descending table in the category and, for split tables, the
     * sub-table. It returns the rank it landed at, or -1 if it is not positive or too low to
     * place. Ties go above existing entries, and the last entry drops off.
     */
    public int insertScore(int score, int category, int table) {
        if (score > 0) {
            int rank;
            if (GameCanvas.splitHiScores) {
                for(rank = 0; rank < GameCanvas.numHiScores; ++rank) {
                    if (score >= this.scoreTable[category][table][rank]) {
                        // Entries from rank onward shift down one place, and the last drops off.
                        // For example, with [50, 30, 10], a score of 30 lands at rank 1 and gives
                        // [50, 30, 30], while 40 gives [50, 40, 30].
                        for(int i = GameCanvas.numHiScores - 1; i > rank; --i) {
                            this.scoreTable[category][table][i] = this.scoreTable[category][table][i - 1];
                        }

                        this.scoreTable[category][table][rank] = score;
                        return rank;
                    }
                }
            } else {
                for(rank = 0; rank < GameCanvas.numHiScores; ++rank) {
                    if (score >= this.scoreList[category][rank]) {
                        for(int i = GameCanvas.numHiScores - 1; i > rank; --i) {
                            this.scoreList[category][i] = this.scoreList[category][i - 1];
                        }

                        this.scoreList[category][rank] = score;
                        return rank;
                    }
                }
            }

            return -1;
        } else {
            return -1;
        }
    }
}
