/*
 * Checks the front end of GameCanvas without GameDriver: each test builds a new FrameWork and
 * GameCanvas, puts the canvas in FrameWork.canvas, and steps frames itself. frame() sets the
 * static simClock 100 ms behind the canvas's last frame time before updateFrame, and press() runs
 * one frame after keyPressed and one after keyReleased.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;

/**
 * Front-end jobs through GameCanvas as FrameWork joins it, one frame at a time (the test plays the
 * game thread: onStateEvent(0), then updateFrame with the frame clock moved on).
 */
public class FrontEndTest
{
	private FrameWork midlet;

	private GameCanvas canvas;

	@Before
	public void setUp() throws Exception
	{
		MicroEmuTestEnv.setUp();
		// A static flag, cleared here so that a sound played in an earlier test does not carry
		// over.
		GameCanvas.menuSoundPlayed = false;
		midlet = new FrameWork();
		canvas = new GameCanvas(midlet);
		FrameWork.canvas = canvas;
		canvas.onStateEvent(0);
		// Up to 20 frames, until both state and lastState read 1.
		for (int i = 0; i < 20 && !(canvas.state == 1 && canvas.lastState == 1); i++)
			frame();
		assertEquals(1, canvas.lastState);
	}

	private void frame()
	{
		GameCanvas.simClock = canvas.lastFrameTime - 100L;
		canvas.updateFrame();
	}

	private void press(int keyCode)
	{
		canvas.keyPressed(keyCode);
		frame();
		canvas.keyReleased(keyCode);
		frame();
	}

	@Test
	public void languageChoiceLoadsTheStringsAndSoundAnswerSetsTheFlag()
	{
		assertEquals(0, canvas.loadPhase);
		// -2 moves the language list and -5 picks its entry, which loads the strings table and
		// sets loadPhase to 1.
		press(-2);
		press(-5);
		assertEquals("fr", canvas.prefs.language);
		assertNotNull(GameCanvas.strings[9]);
		assertEquals(1, canvas.loadPhase);

		// -6 answers the sound question, setting soundOn and moving loadPhase from 1 to 3.
		press(-6);
		assertTrue(canvas.prefs.soundOn);
		assertEquals(3, canvas.loadPhase);
	}

	@Test
	public void aboutShowsTheTextOfTheLanguageChosen()
	{
		press(-2);
		press(-5);  // Français
		canvas.screenManager.showScreenIndex(7);
		// the text is wrapped and upper-cased by the font
		String about = new String(canvas.screenManager.screens[7].textLines).replace("|", "").replace(" ", "");
		assertTrue(about.endsWith(GameCanvas.strings[15].toUpperCase().replace("|", "").replace(" ", "")));
	}

	@Test
	public void pauseWaitsForFireAndResumesTheMusic()
	{
		canvas.prefs.soundOn = true;
		canvas.playSound(1, true);
		// onStateEvent(1) leaves currentSound at -1 even though sound 1 was playing; -5 later
		// brings it back.
		canvas.onStateEvent(1);
		assertEquals(-1, canvas.currentSound);
		press(-1);
		assertTrue(canvas.suspended);
		press(-5);
		assertFalse(canvas.suspended);
		assertEquals(1, canvas.currentSound);
	}

	@Test
	public void exitDialogEndsTheMidlet() throws Exception
	{
		canvas.hud.showMessage(GameCanvas.strings[227], 0);
		// Up to three -6 presses, stopping once running turns false.
		for (int i = 0; i < 3 && canvas.running; i++)
			press(-6);
		assertFalse(canvas.running);
		// The MIDlet class on the classpath keeps a private destroyed flag, which is read by
		// reflection.
		Field destroyed = MIDlet.class.getDeclaredField("destroyed");
		destroyed.setAccessible(true);
		assertTrue(destroyed.getBoolean(midlet));
	}
}
