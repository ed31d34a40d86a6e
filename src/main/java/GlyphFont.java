/*
 * Draws and measures text with glyph frames from a SpriteFrame array, or with a plain medium
 * system font when no array is set. setGlyphs decodes the array once, in place, and getGlyph then
 * binary-searches it by the character code that decoding stores in pivotX. The first frames also
 * carry font metrics in their tag fields: index 0 holds the height, 1 the baseline, 2 the advance
 * for characters without a glyph, and 6 flags that choose how anchored text is measured. Drawing
 * moves a pen right by each glyph's frameIndex.
 */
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

	/**
	 * Colour, as 0xRRGGBB, that the system-font fallback draws with when colorize is set; the
	 * caller's colour is put back after drawing.
	 */
	private int color = 0xFFFFFF;

	// Shared one-character buffer
	private static char[] scratchChars = null;

	private int extraSpacing = 1;

	/**
	 * Read only when glyphs is null; each reader also checks it for null.
	 */
	private Font systemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_MEDIUM);

	public void setGlyphs(SpriteFrame[] glyphs)
	{
		this.glyphs = glyphs;

		// A tag of 0xff on frame 3 marks an array not yet decoded, and clearing it to 0 stops a
		// later call with the same array from adding the deltas a second time.
		if (glyphs == null || glyphs[3].tag != 0xff)
			return;

		glyphs[3].tag = 0;

		short charCode = 0;

		// decode the delta-coded character codes once
		for (int j = 0; j < glyphs.length; j++)
		{
			SpriteFrame frame = glyphs[j];

			// Each frame stores the gap from the previous code, with the high byte in offsetX and
			// the low byte in offsetY; deltas 32 then 1 give codes 32 and 33. The pivot values
			// then move into the offsets, and pivotX keeps the running code.
			charCode += (frame.offsetX << 8) + (frame.offsetY & 0xff);
			frame.offsetX = frame.pivotX;
			frame.offsetY = frame.pivotY;
			frame.pivotX = charCode;
		}
	}

	public SpriteFrame getGlyph(char c)
	{
		SpriteFrame glyph = null;

		if (glyphs != null)
		{
			// The map is tried first, and on a miss the array is binary-searched, which needs
			// codes in ascending order as positive deltas give.
			if (charMap != null)
				glyph = (SpriteFrame) charMap.get(c);

			if (glyph == null)
			{
				int i = 0;

				// A miss returns null; measuring and drawing then use glyphs[2].tag as the
				// advance.
				for (int j = glyphs.length - 1; i <= j;)
				{
					int k = (i + j) >> 1;
					char glyphChar = (char) glyphs[k].pivotX;

					if (glyphChar < c)
					{
						i = k + 1;
						continue;
					}
					if (glyphChar > c)
					{
						j = k - 1;
						continue;
					}

					return glyphs[k];
				}
			}
		}

		return glyph;
	}

	public int getBaselinePosition()
	{
		int baseline = 0;

		if (glyphs != null)
		{
			baseline = glyphs[1].tag;
		}
		else if (systemFont != null)
		{
			baseline = systemFont.getBaselinePosition();
		}

		return baseline;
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
		int height = 0;

		if (glyphs != null)
		{
			height = glyphs[0].tag;
		}
		else if (systemFont != null)
		{
			height = systemFont.getHeight();
		}

		return height;
	}

	public int getCharWidth(char c)
	{
		int width = 0;

		ensureScratch(1);

		scratchChars[0] = c;
		width = measureChars(scratchChars, 0, 1);

		return width;
	}

	public int measureChars(char[] chars, int offset, int length)
	{
		int width = 0;
		
		if (glyphs != null)
		{
			int index = offset;

			for (int end = length + index; index < end; index++)
			{
				SpriteFrame glyph = getGlyph(chars[index]);
				int advance;

				if (glyph != null)
				{
					// A glyph frame's frameIndex serves as its advance width.
					advance = glyph.frameIndex;
				}
				else
				{
					advance = glyphs[2].tag;
				}

				width += advance;
			}
		}
		else
		{
			// Zero length skips charsWidth and leaves the width at 0.
			if (length != 0 && systemFont != null)
			{
				width = systemFont.charsWidth(chars, offset, length);
			}
		}

		return width;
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

	/**
	 * Returns the right edge of the last glyph found (pen plus offsetX plus width) rather than the
	 * summed advances. For two glyphs with advance 6, offsetX 0 and width 5, the result is 6 + 0 +
	 * 5 = 11, not 12.
	 */
	private int measureCharsAligned(char[] chars, int offset, int length, int leftBearing)
	{
		int penX = 0;
		int result;

		if (glyphs != null)
		{
			int index = offset;
			int width = 0;
			
			for (int end = length + index; index < end; index++)
			{
				SpriteFrame glyph = getGlyph(chars[index]);
				int advance;

				if (glyph != null)
				{
					width = penX + (glyph.offsetX + glyph.width);
					advance = glyph.frameIndex;
				}
				else
				{
					advance = glyphs[2].tag;
				}

				penX += advance;
			}
				
			// A negative bearing means the first glyph reaches left of the pen, so its size is
			// added.
			if(leftBearing<0)
				width-=leftBearing;
				
			result = width;
		}
		else
			result = measureChars(chars, offset, length);
		return result;
	}
	
	public void drawCharAt(Graphics g, char c, int x, int y, int anchor)
	{
		ensureScratch(1);

		scratchChars[0] = c;
		drawCharsAt(g, scratchChars, 0, 1, x, y, anchor);
	}

	public void drawCharsAt(Graphics g, char[] chars, int offset, int length, int x, int y,
			int anchor)
	{
		// Moves y up so that the given y is the baseline or the bottom instead of the top.
		if ((anchor & Graphics.BASELINE) != 0)
		{
			y -= getBaselinePosition();
		}
		else if ((anchor & Graphics.BOTTOM) != 0)
		{
			y -= getHeight();
		}

		// In MIDP, 9 is HCENTER | RIGHT. The shift by anchor & HCENTER halves the width for
		// centring and keeps it whole for RIGHT; a width of 40 with HCENTER moves x left by 20.
		if ((anchor & 9) != 0)
		{
			short leftBearing = (short) getLeftBearing(chars,offset);
			
			// With non-zero flags the summed advances are used, otherwise the visible extent.
			int textWidth = (hasFlags())? measureChars(chars, offset, length): measureCharsAligned(chars, offset, length, leftBearing);
			
			x -= textWidth >> (anchor & Graphics.HCENTER);
		}

		if (glyphs != null)
		{
			int index = offset;

			for (int end = length + index; index < end; index++)
			{
				SpriteFrame glyph = getGlyph(chars[index]);
				int advance;

				if (glyph != null)
				{
					glyph.drawClipped(g, x, y, 0);
					advance = glyph.frameIndex;
				}
				else
				{
					advance = glyphs[2].tag;
				}

				x += advance;
			}
		}
		else
		{
			if (length != 0 && systemFont != null)
			{
				int savedColor;

				if (g.getFont() != systemFont)
				{
					g.setFont(systemFont);
				}

				savedColor = 0;

				if (colorize)
				{
					// Masking drops the alpha bits so the comparison is on RGB only; the colour is
					// set and restored only when it differs.
					savedColor = g.getColor() & 0xFFFFFF;
					if (savedColor != color)
					{
						g.setColor(color);
					}
				}

				g.drawChars(chars, offset, length, x, y, Graphics.TOP | Graphics.LEFT);

				if (colorize && savedColor != color)
				{
					g.setColor(savedColor);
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
		// The buffer is static, shared by all instances, and only ever grows.
		if (scratchChars == null || scratchChars.length < minSize)
		{
			scratchChars = new char[minSize];
		}
	}
}
