/*
 * Runs the MIDlet lifecycle around one shared GameCanvas. The first startApp builds the canvas and
 * makes it current, and later starts resume it through showNotify. pauseApp calls hideNotify.
 * destroyApp tears down ScreenManager, exits the canvas and drops the static reference.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class FrameWork extends MIDlet
{
	public static Display display;

	public static GameCanvas canvas;

	public boolean started;

	public void startApp()
	{
		if(canvas == null || !started)
		{
			canvas = new GameCanvas(this);
			display = Display.getDisplay(this);
			
			started = true;
			display.setCurrent(canvas);
		}
		else
		{
			if(canvas != null)
			{
				canvas.showNotify();
			}		
			else if(started)
			{
				display.setCurrent(canvas);
			}
		}
	}
	
	public void pauseApp()
	{
		canvas.hideNotify();
	}

	public void destroyApp(boolean unconditional)
	{
		ScreenManager.destroy();
		canvas.exitApp(3);
		
		if (canvas != null)
		{
			canvas = null;
		}
	}

	public static void drawFrame(Graphics g, Image img, int srcX, int srcY, int x, int y, int width, int height, int transform)
	{
		// Reorders the arguments for drawRegion: the size comes before the destination, and the
		// anchor is always top-left.
		MidletCanvas.drawRegion(g, img, srcX, srcY, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}
	
}
