public class PlayerStats implements GameConstants
{

	/**
	 * These int fields are not used by the methods here.
	 */
	public int level, score, timer, speed, lives;
	
	/** Holds the current players stats. */
	public int[] stats;

	/** Copy of the stats taken on reset and restore. */
	public int[] backup;
	
	public int[] loaded;
	
	public GameCanvas game;
	
	public int pending;
	
	public boolean dirty;

	//---Methods ---//
	
	public PlayerStats(GameCanvas game)
	{
		this.game = game;
		
		// Three stat slots: 0 speed, 1 toughness, 2 ball skill.
		this.stats = new int[3];
		
		reset();
	}
	
	/**
	 * Set all three of the player's stats.
	 * 
	 * @param speed
	 * 
	 * @param toughness
	 * 
	 * @param ballSkill
	 */
	public void setAll(int speed, int toughness, int ballSkill) 
	{
		this.setStat(0, speed);

		this.setStat(1, toughness);
		
		this.setStat(2, ballSkill);
	}
	
	/**
	 * Give a certain stat to the player.
	 * 
	 * @param stat
	 * The stat id.
	 * 
	 * @param value
	 * The value of the stat to give to the player.
	 */
	public void setStat(int stat, int value)
	{
		// The stat id must be 0..2, or an ArrayIndexOutOfBoundsException is thrown.
		this.stats[stat] = value;
	}
	
	/** Improve one of the players stats, capped at 10. */
	public void addStat(int stat, int amount)
	{
		// There is only an upper cap, so a negative amount can push a stat below 1.
		this.stats[stat] = Math.min(10, this.stats[stat] + amount);
	}
	
	/**
	 * Reset the three stats of the current player.
	 */
	public void reset()
	{
		this.setAll(1, 1, 1);
		// Backup is a separate array, so later changes to stats leave it as it was.
		this.backup = this.copyStats();
	}
	
	/**
	 * Return the total value of the players stats.
	 * 
	 * @return
	 * The total value of the players stats.
	 */
	public int total()
	{
		int total = 0;
		for (int i = 0; i < 3; i++)
			total += stats[i];
		
		return total;
	}
	
	/** 
	 * Returns a copy of the current player's stats.
	 * 
	 * @return
	 * Returns a copy of the current player's stats.
	 */
	public int[] copyStats()
	{
		int[] s = new int[3];
		System.arraycopy(stats, 0, s, 0, 3);
		return s;
	}
	
	/**
	 * Set the current player's stats from the loaded stats.
	 */
	public void restoreStats()
	{
		// Needs loaded to be set with at least 3 entries, or arraycopy throws.
		System.arraycopy(loaded, 0, stats, 0, 3);
		backup = copyStats();
	}	
}
