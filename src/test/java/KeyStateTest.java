/*
 * Feeds phone key codes to a new GameCanvas and checks the key state after each updateKeys call. A
 * press shows through wasPressed for one update only, isHeld lasts until release, and justReleased
 * lasts one update after it. handlePressedKeys and handleKeyEvents turn these into pendingFlags
 * and the held bits of flags.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The key state MidletCanvas keeps, as GameCanvas reads it each frame.
 */
public class KeyStateTest
{
	private GameCanvas canvas;

	@Before
	public void setUp() throws Exception
	{
		MicroEmuTestEnv.setUp();
		canvas = new GameCanvas(new FrameWork());
	}

	@Test
	public void pressIsSeenOnceAndReleaseClearsTheHeldFlag()
	{
		canvas.keyPressed(-5);
		canvas.updateKeys();
		assertTrue(canvas.wasPressed((byte) 8));
		assertTrue(canvas.isHeld((byte) 8));
		canvas.handlePressedKeys();
		// Key -5 is id 8 and flag 0x20, the value GameDriver uses as FIRE.
		assertEquals(32, canvas.pendingFlags);
		assertEquals(0x20, canvas.flags & 0x20);

		canvas.updateKeys();
		assertFalse(canvas.wasPressed((byte) 8));
		assertTrue(canvas.isHeld((byte) 8));
		canvas.handleKeyEvents();
		assertEquals(0x20, canvas.flags & 0x20);

		canvas.keyReleased(-5);
		canvas.updateKeys();
		assertTrue(canvas.justReleased((byte) 8));
		assertFalse(canvas.isHeld((byte) 8));
		// The held bit in flags is cleared only by handleKeyEvents after the release.
		canvas.handleKeyEvents();
		assertEquals(0, canvas.flags & 0x20);

		canvas.updateKeys();
		assertFalse(canvas.justReleased((byte) 8));
	}

	@Test
	public void phoneKeyCodesMapToTheGameKeyIds()
	{
		int[] codes = {-1, -2, -3, -4, -5, -6, -7, 42, 35, 48, 53, 57};
		int[] ids = {1, 6, 2, 5, 8, 27, 29, 10, 3, 16, 21, 25};
		for (int i = 0; i < codes.length; i++)
		{
			// Each key is released and updated before the next, so no held state carries into the
			// next pair.
			canvas.keyPressed(codes[i]);
			canvas.updateKeys();
			assertTrue("key code " + codes[i], canvas.wasPressed((byte) ids[i]));
			canvas.keyReleased(codes[i]);
			canvas.updateKeys();
		}
	}

	@Test
	public void pressAndReleaseInOneFrameStillGivesThePress()
	{
		canvas.keyPressed(-1);
		canvas.keyReleased(-1);
		canvas.updateKeys();
		canvas.handlePressedKeys();
		canvas.handleKeyEvents();
		// Press and release before one update still give pendingFlags 2, the UP flag, while flags
		// keeps no held bit.
		assertEquals(2, canvas.pendingFlags);
		assertEquals(0, canvas.flags);
	}
}
