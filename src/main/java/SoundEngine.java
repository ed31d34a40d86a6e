/**
 * Sound slots: load(slot, resId, loops, flag) reads a sound's bytes from the resource pack, load(slot)
 * makes it ready to play, play starts it while the engine is active and select(-1) stops the current one.
 */
public abstract class SoundEngine
{
	public byte[][] sounds;

	public int[] loopCounts;

	public int current = -1;

	public boolean active;

	public SoundEngine(int count)
	{
		// Slot numbers must be below count.
		sounds = new byte[count][];
		loopCounts = new int[count];
	}

	public boolean isLoaded(int slot)
	{
		return sounds[slot] != null;
	}

	/**
	 * loops is the play count (-1 loops for ever). The flag is not used by this engine.
	 */
	public void load(int slot, int resId, int loops, int flag)
	{
		// Reloading replaces the bytes, but SoundEffects keeps a player already made from the old
		// ones.
		sounds[slot] = ResourceLoader.loadBytes(resId);
		loopCounts[slot] = loops;
	}

	public void setActive(boolean on)
	{
		active = on;
	}

	public abstract void load(int slot);

	public abstract void play(int channel, int slot);

	public abstract void select(int slot);
}
