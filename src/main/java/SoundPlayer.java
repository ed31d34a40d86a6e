/*
 * Plays one sound at a time through soundManager, tracking the current id and whether it loops.
 * playSound always stops the previous sound first and ignores ids outside 0 to 8. pauseSound
 * remembers only a looping sound, and resumeSound restarts it looping. playerUpdate clears the
 * state when a non-looping sound ends.
 */
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public abstract class SoundPlayer extends FlaggedCanvas implements GameConstants, PlayerListener
{
	public Player[] unusedPlayers;

	public SoundEngine soundManager;

	public int currentSound = -1;

	public int pausedSound = -1;

	public boolean looping;

	public SoundPlayer(MIDlet midlet)
	{
		super(midlet);
		this.unusedPlayers = new Player[6];
		currentSound = -1;
	}

	public void playSound(int sound, boolean loop)
	{
		stopSound();

		if (sound < 9 && sound >= 0)
		{
			soundManager.load(sound);
			soundManager.setActive(true);
			soundManager.play(0, sound);
			currentSound = sound;
			looping = loop;
		}

	}

	public void stopSound()
	{
		soundManager.select(-1);
		soundManager.setActive(false);
		currentSound = -1;
		looping = false;
	}

	public void pauseSound()
	{
		// A second pause before a resume keeps the first remembered sound and only silences
		// output.
		if (pausedSound == -1)
		{
			pausedSound = looping
							? currentSound
							: -1;


			System.out.println("pausedSound = " + pausedSound);
			System.out.println("playing==" + currentSound);

			stopSound();
		}
		else
		{
			soundManager.select(-1);
			soundManager.setActive(false);
			looping = false;
		}

	}

	public void resumeSound()
	{
		System.out.println("inside resume sounddddd");

		// The theme is not played again once the menu sound flag is set (as in playSoundEffect);
		// the resumed sound always loops. Either way the pause is over, so the next one records again.
		if (pausedSound != -1 && !(pausedSound == 0 && GameCanvas.menuSoundPlayed))
		{
			playSound(pausedSound, true);
			System.out.println("resumeSound = " + pausedSound);
		}
		pausedSound = -1;
	}

	public void playerUpdate(Player player, String event, Object eventData)
	{
		if (event == PlayerListener.END_OF_MEDIA)
		{
			if (!looping)
			{
				stopSound();
				currentSound = -1;
			}
		}
	}
}
