/*
 * Checks how GameCanvas tracks sound. playSound, stopSound, pauseSound, resumeSound and
 * playerUpdate keep currentSound and pausedSound (-1 meaning none) in step with a SoundPlayer that
 * holds one sound at a time in its current field. setUp loads the nine menu sounds before each
 * test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.PlayerListener;

import org.junit.Before;
import org.junit.Test;

/**
 * SoundPlayer's one-sound-at-a-time rules over SoundEffects, as GameCanvas.setupMenuSounds makes it
 * (JUnit's machine has no sound device: the MIDI players run silently).
 */
public class SoundTest
{
	private GameCanvas canvas;

	@Before
	public void setUp() throws Exception
	{
		MicroEmuTestEnv.setUp();
		canvas = new GameCanvas(new FrameWork());
		canvas.setupMenuSounds();
		// menuSoundPlayed is static, so it is cleared here to stop one test's value leaking into
		// the next.
		GameCanvas.menuSoundPlayed = false;
	}

	@Test
	public void menuSoundsLoadAndPlayOneAtATime()
	{
		for (int i = 0; i < 9; i++)
			assertTrue("slot " + i, canvas.soundManager.isLoaded(i));
		canvas.playSound(6, false);
		assertEquals(6, canvas.currentSound);
		// Starting sound 7 replaces sound 6 in both the canvas and the player.
		canvas.playSound(7, false);
		assertEquals(7, canvas.currentSound);
		assertEquals(7, canvas.soundManager.current);
		canvas.stopSound();
		assertEquals(-1, canvas.currentSound);
		assertEquals(-1, canvas.soundManager.current);
		assertFalse(canvas.soundManager.active);
	}

	@Test
	public void pauseRemembersOnlyALoopingSound()
	{
		canvas.playSound(1, true);
		canvas.pauseSound();
		assertEquals(1, canvas.pausedSound);
		assertEquals(-1, canvas.currentSound);
		canvas.resumeSound();
		assertEquals(1, canvas.currentSound);
		assertEquals(-1, canvas.pausedSound);

		// A sound started without looping is not remembered by pause, so resume then has nothing
		// to restart.
		canvas.playSound(3, false);
		canvas.pauseSound();
		assertEquals(-1, canvas.pausedSound);
		canvas.resumeSound();
		assertEquals(-1, canvas.currentSound);
	}

	@Test
	public void themeIsNotResumedOncePlayed()
	{
		// Once the theme in slot 0 has been played, pause still records it, but resume discards it
		// instead of playing it again.
		GameCanvas.menuSoundPlayed = true;
		canvas.playSound(0, true);
		canvas.pauseSound();
		assertEquals(0, canvas.pausedSound);
		canvas.resumeSound();
		assertEquals(-1, canvas.currentSound);
		assertEquals(-1, canvas.pausedSound);
	}

	@Test
	public void endOfMediaStopsOnlyAOneShotSound()
	{
		canvas.playSound(5, false);
		canvas.playerUpdate(null, PlayerListener.END_OF_MEDIA, null);
		assertEquals(-1, canvas.currentSound);
		canvas.playSound(8, true);
		// End of media on a looping sound leaves sound 8 as the current sound.
		canvas.playerUpdate(null, PlayerListener.END_OF_MEDIA, null);
		assertEquals(8, canvas.currentSound);
	}
}
