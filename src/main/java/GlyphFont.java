import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Bitmap font drawn from a set of glyph frames; falls back to a system
 * {@link javax.microedition.lcdui.Font} when no glyphs are set.
 */
public class GlyphFont
{	
	/**
	 * Contains an array of SpriteFrames organized into Glyphs
	 */
	private SpriteFrame[] glyphs;

	/**
	 * Optional lookup from a character to its glyph.
	 */
	private IntHashMap charMap = null;

	/**
	 * The system-font fallback draws in one colour, as the single bitmap font all renderers share
	 * does, whatever colour the Graphics holds.
	 */
	private boolean colorize = true;

	private int color = 0xFFFFFF;

	// Shared one-character buffer
	private static char[] scratchChars = null;

	private int extraSpacing = 1;

	private Font systemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_MEDIUM);

	public void setGlyphs(SpriteFrame[] glyphs)
	{
		this.glyphs = glyphs;

		// A header value of 0xff marks glyphs not yet decoded; clearing it stops a second decode
		// of the same shared frames.
		if (glyphs == null || glyphs[3].tag != 0xff)
			return;

		glyphs[3].tag = 0;

		short i = 0;

		// decode the delta-coded character codes once
		for (int j = 0; j < glyphs.length; j++)
		{
			SpriteFrame frame = glyphs[j];

			// Char codes are stored as running deltas of high and low bytes; for example deltas 65
			// and 1 give codes 65 and 66.
			i += (frame.offsetX << 8) + (frame.offsetY & 0xff);
			frame.offsetX = frame.pivotX;
			frame.offsetY = frame.pivotY;
			frame.pivotX = i;
		}
	}

	public SpriteFrame getGlyph(char c)
	{
		SpriteFrame glyph = null;

		if (glyphs != null)
		{
			// The map is tried first; the binary search then needs the glyphs sorted by charCode.
			if (charMap != null)
				glyph = (SpriteFrame) charMap.get(c);

			if (glyph == null)
			{
				int i = 0;

				for (int j = glyphs.length - 1; i <= j;)
				{
					int k = (i + j) >> 1;
					char c2 = (char) glyphs[k].pivotX;

					if (c2 < c)
					{
						i = k + 1;
						continue;
					}
					if (c2 > c)
					{
						j = k - 1;
						continue;
					}

					return glyphs[k];
				}
			}
		}

		// Returns null when nothing matches, and callers then advance by the default width.
		return glyph;
	}

	public int getBaselinePosition()
	{
		int j = 0;

		if (glyphs != null)
		{
			// Frames 0, 1, 2 and 6 hold the height, baseline, default advance and flags rather
			// than glyphs.
			j = glyphs[1].tag;
		}
		else if (systemFont != null)
		{
			j = systemFont.getBaselinePosition();
		}

		return j;
	}

	public boolean hasFlags()
	{
		if (getFlags() != 0)
			return true;
		else
			return false;
	}
	
	private int getFlags()
	{
		short flags=0;
		
		if(glyphs!=null)
			flags= glyphs[6].tag;
		
		return flags;
	}

	public int getHeight()
	{
		int j = 0;

		if (glyphs != null)
		{
			j = glyphs[0].tag;
		}
		else if (systemFont != null)
		{
			j = systemFont.getHeight();
		}

		return j;
	}

	public int getCharWidth(char c)
	{
		int j = 0;

		ensureScratch(1);

		scratchChars[0] = c;
		// Uses the shared static buffer, so it cannot be run from more than one thread at once.
		j = measureChars(scratchChars, 0, 1);

		return j;
	}

	public int measureChars(char[] ac, int k, int l)
	{
		int i1 = 0;
		
		if (glyphs != null)
		{
			int j1 = k;

			for (int k1 = l + j1; j1 < k1; j1++)
			{
				SpriteFrame c = getGlyph(ac[j1]);
				int l1;

				if (c != null)
				{
					l1 = c.frameIndex;
				}
				else
				{
					l1 = glyphs[2].tag;
				}

				i1 += l1;
			}
		}
		else
		{
			if (l != 0 && systemFont != null)
			{
				i1 = systemFont.charsWidth(ac, k, l);
			}
		}

		return i1;
	}
	
	private int getLeftBearing(char[] c, int start)
	{
		SpriteFrame frame;
		short bearing = 0;
		
		if(glyphs!=null && start < c.length)
		{
			frame = getGlyph(c[start]);
			if(frame!=null)		
			bearing= frame.offsetX;
		}		
		return bearing;
	}

	private int measureCharsAligned(char[] ac, int k, int l, int alignment)
	{
		int i1 = 0;
		int k3;

		if (glyphs != null)
		{
			int j1 = k;
			int width = 0;
			
			for (int k1 = l + j1; j1 < k1; j1++)
			{
				SpriteFrame c = getGlyph(ac[j1]);
				int l1;

				if (c != null)
				{
					int left = c.offsetX;
					
					width = i1 + (left + c.width);
					l1 = c.frameIndex;
				}
				else
				{
					l1 = glyphs[2].tag;
				}

				i1 += l1;
			}
				
			// A negative left bearing is added to the width.
			if(alignment<0)
				width-=alignment;
				
			k3 = width;
		}
		else
			k3 = measureChars(ac, k, l);
		return k3;
	}
	
	public void drawCharAt(Graphics g, char c, int i, int j, int anchor)
	{
		ensureScratch(1);

		scratchChars[0] = c;
		drawCharsAt(g, scratchChars, 0, 1, i, j, anchor);
	}

	public void drawCharsAt(Graphics g, char[] ac, int k, int l, int i, int j,
			int anchor)
	{
		if ((anchor & Graphics.BASELINE) != 0)
		{
			j -= getBaselinePosition();
		}
		else if ((anchor & Graphics.BOTTOM) != 0)
		{
			j -= getHeight();
		}

		// Mask 9 tests HCENTER or RIGHT; shifting by anchor & HCENTER halves the width only for
		// centring.
		if ((anchor & 9) != 0)
		{
			short alignment = (short) getLeftBearing(ac,k);
			
			int x = (hasFlags())? measureChars(ac, k, l): measureCharsAligned(ac, k, l, alignment);
			
			i -= x >> (anchor & Graphics.HCENTER);
		}

		if (glyphs != null)
		{
			int j1 = k;

			for (int k1 = l + j1; j1 < k1; j1++)
			{
				SpriteFrame c = getGlyph(ac[j1]);
				int l1;

				if (c != null)
				{
					c.drawClipped(g, i, j, 0);
					l1 = c.frameIndex;
				}
				else
				{
					l1 = glyphs[2].tag;
				}

				i += l1;
			}
		}
		else
		{
			if (l != 0 && systemFont != null)
			{
				int color2;

				if (g.getFont() != systemFont)
				{
					g.setFont(systemFont);
				}

				color2 = 0;

				// When colorize is set, the colour is changed only for the draw and then put back.
				if (colorize)
				{
					color2 = g.getColor() & 0xFFFFFF;
					if (color2 != color)
					{
						g.setColor(color);
					}
				}

				g.drawChars(ac, k, l, i, j, Graphics.TOP | Graphics.LEFT);

				if (colorize && color2 != color)
				{
					g.setColor(color2);
				}
			}
		}
	}

	/**
	 * Make sure the temp char array is at least the specified size
	 * 
	 * @param minSize
	 */
	private void ensureScratch(int minSize)
	{
		if (scratchChars == null || scratchChars.length < minSize)
		{
			scratchChars = new char[minSize];
		}
	}
}
