import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Base of the game canvas: owns the game thread, hands paint over to paintScreen and keeps the
 * key state. Key ids: 1 UP, 6 DOWN, 2 LEFT, 5 RIGHT, 8 FIRE, 16..25 digits 0..9, 27 left soft key,
 * 29 right soft key, 10 '*', 3 '#'. Lifecycle events sent to onStateEvent: 0 start-up, 1 pause,
 * 2 resume, 5 resume sound, 3 stop.
 */
public abstract class MidletCanvas extends Canvas implements Runnable
{
	public MIDlet midlet;

	public Thread thread;

	public boolean alive;

	/** Keys down now, and the press and release edges not yet taken by updateKeys. */
	public boolean[] down = new boolean[32];
	public boolean[] pressEdge = new boolean[32];
	public boolean[] releaseEdge = new boolean[32];

	/** The edges of the current frame, as updateKeys took them. */
	public boolean[] pressed = new boolean[32];
	public boolean[] released = new boolean[32];

	public MidletCanvas(MIDlet midlet)
	{
		this.midlet = midlet;
		setFullScreenMode(true);
	}

	public abstract void paintScreen(Graphics g);

	public abstract void updateFrame();

	public void onStateEvent(int event)
	{
	}

	public void onRotation(int event)
	{
	}

	public void paint(Graphics g)
	{
		paintScreen(g);
	}

	public void showNotify()
	{
		// The first showNotify starts the game thread; later ones are resumes and send 2, then 5.
		if (thread == null)
		{
			alive = true;
			thread = new Thread(this);
			thread.start();
		}
		else
		{
			onStateEvent(2);
			onStateEvent(5);
		}
	}

	public void hideNotify()
	{
		if (thread != null)
		{
			// A hide before the thread exists sends no pause.
			onStateEvent(1);
		}
	}

	public void run()
	{
		// Start-up runs on the game thread before the first frame.
		onStateEvent(0);
		while (alive)
		{
			updateFrame();
			// A frame that ended the MIDlet paints no more: the canvas is no longer shown, and
			// serviceRepaints would wait for it.
			if (!alive)
				break;
			repaint();
			// Waits until paint has run, so paintScreen never overlaps the next updateFrame.
			serviceRepaints();
			try
			{
				// A fixed 15 ms pause after each frame, on top of the frame's own time.
				Thread.sleep(15L);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	/**
	 * Stops the game thread and ends the MIDlet without calling destroyApp again.
	 */
	public void exitApp(int event)
	{
		// Cleared first, so the loop in run ends after the current frame.
		alive = false;
		onStateEvent(event);
		midlet.notifyDestroyed();
	}

	/**
	 * Maps a MIDP key code to the game's key id, or 0 for a key the game does not use.
	 */
	public int keyId(int keyCode)
	{
		// Digits and the explicit codes come before game actions, so a digit key that also maps to
		// a direction reports its digit.
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
			return 16 + keyCode - KEY_NUM0;
		switch (keyCode)
		{
			case KEY_STAR: return 10;
			case KEY_POUND: return 3;
			case -6: return 27;
			case -7: return 29;
		}
		int action = 0;
		try
		{
			// getGameAction throws for a key code it does not know; such a key counts as unused.
			action = getGameAction(keyCode);
		}
		catch (Exception e)
		{
		}
		switch (action)
		{
			case UP: return 1;
			case DOWN: return 6;
			case LEFT: return 2;
			case RIGHT: return 5;
			case FIRE: return 8;
		}
		return 0;
	}

	protected synchronized void keyPressed(int keyCode)
	{
		int id = keyId(keyCode);
		if (id != 0)
		{
			down[id] = true;
			// The edge stays set until updateKeys, so a press released within one frame is still
			// seen.
			pressEdge[id] = true;
		}
	}

	protected synchronized void keyReleased(int keyCode)
	{
		int id = keyId(keyCode);
		if (id != 0)
		{
			down[id] = false;
			releaseEdge[id] = true;
		}
	}

	/**
	 * Takes the presses and releases since the last call, so each is seen in one frame only.
	 */
	public synchronized void updateKeys()
	{
		for (int i = 0; i < 32; i++)
		{
			pressed[i] = pressEdge[i];
			released[i] = releaseEdge[i];
			pressEdge[i] = false;
			releaseEdge[i] = false;
		}
	}

	/**
	 * The game keeps its own clock (GameCanvas.simClock), so the base has no timer to update.
	 */
	public void updateTimers()
	{
	}

	public boolean wasPressed(byte key)
	{
		// key must be below 32.
		return pressed[key];
	}

	/** The release edge of the key. */
	public boolean justReleased(byte key)
	{
		return released[key];
	}

	public boolean isHeld(byte key)
	{
		return down[key];
	}

	public String readString(DataInputStream in) throws java.io.IOException
	{
		return StreamUtil.readString(in);
	}

	public static void drawRegion(Graphics g, Image img, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor)
	{
		g.drawRegion(img, srcX, srcY, width, height, transform, x, y, anchor);
	}

	public static void appendInt(StringBuffer buf, int value)
	{
		buf.append(value);
	}
}
