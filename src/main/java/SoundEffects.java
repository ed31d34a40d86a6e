import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the MIDI sounds through javax.microedition.media, one Player a slot; the canvas hears
 * END_OF_MEDIA. A phone with no sound device only prints the failure and stays silent.
 */
public class SoundEffects extends SoundEngine
{
	public GameCanvas canvas;

	public Player[] players;

	public SoundEffects(GameCanvas canvas, int count)
	{
		super(count);
		this.canvas = canvas;
		players = new Player[count];
	}

	public void load(int slot)
	{
		// load(slot, resId, ...) must run first; a slot that already has a player is not rebuilt.
		if (players[slot] != null || sounds[slot] == null)
			return;
		try
		{
			Player player = Manager.createPlayer(new ByteArrayInputStream(sounds[slot]), "audio/midi");
			// The loop count is set before the player is ever started.
			player.setLoopCount(loopCounts[slot]);
			player.addPlayerListener(canvas);
			player.realize();
			// Realized and prefetched here so play starts with little delay.
			player.prefetch();
			players[slot] = player;
		}
		catch (Throwable t)
		{
			// On failure the slot keeps no player, and play then does nothing for it.
			System.out.println("sound " + slot + ": " + t);
		}
	}

	/**
	 * Starts the slot's sound from the beginning. There is one channel, so the channel is not used.
	 */
	public void play(int channel, int slot)
	{
		if (!active || players[slot] == null)
			return;
		current = slot;
		try
		{
			// Rewound so a replay starts from the top.
			players[slot].setMediaTime(0L);
			players[slot].start();
		}
		catch (Throwable t)
		{
			System.out.println("sound " + slot + ": " + t);
		}
	}

	/**
	 * Stops the current sound and makes slot the current one (-1: none).
	 */
	public void select(int slot)
	{
		if (current != -1 && players[current] != null)
		{
			try
			{
				players[current].stop();
			}
			catch (Throwable t)
			{
				System.out.println("sound " + current + ": " + t);
			}
		}
		current = slot;
	}
}
