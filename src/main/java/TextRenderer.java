import javax.microedition.lcdui.Graphics;

/**
 * Bitmap text renderer that draws glyph frames through a shared {@link GlyphFont}.
 * A '|' in the text starts a new line.
 */
public class TextRenderer
{	
	public int letterSpacing;
	
	public int spaceWidth;

	public int pad;
	
	public int height;

	public int lineHeight;

	public int baselineOffset;
	
	public static GlyphFont font;
	
	/** Font table read at start-up (resource 3073); nothing reads it yet. */
	public static byte[] fontData;
	
	/** Font id this renderer draws with. */
	public int fontSet;
	
	/** Font id whose glyphs are currently bound to the shared font. */
	public static int currentFrameSet = 0;
	
	public static SpriteFrame[] fontsFrameB;
	public static SpriteFrame[] fontsFrameC;
	public static SpriteFrame[] fontsFrameD;
	public static SpriteFrame[] fontsFrameE;
	public static SpriteFrame[] fontsFrameF;
	public static SpriteFrame[] fontsFrameG;
	public static SpriteFrame[] fontsFrameH;
	public static SpriteFrame[] fontsFrameI;
	public static SpriteFrame[] fontsFrameA;
	
	/** One-entry word-wrap cache. */
	public int lastMaxWidth;
	public String lastText;
	public char[] lastChars;
	
	public int frameHeight;	
	
	public TextRenderer(int letterSpacing, int fontSet)
	{
		this.letterSpacing = letterSpacing;
		this.fontSet = fontSet;
	}
	
	/**
	 * Binds the glyph frames and space width of the given font id to the shared font.
	 *
	 * @param fontId The font id
	 */
	public void setFrameSet(int fontId)
	{
		// Rebinding is skipped when the id is already bound and this renderer has read its heights
		// and spaceWidth before.
		if (currentFrameSet == fontId && frameHeight != 0)
			return;
		
		// Ids outside 1..9 bind no glyphs but still reread the height of whatever is bound.
		switch (fontId)
		{
			case 1:	font.setGlyphs(fontsFrameF);	spaceWidth = 1;	currentFrameSet = 1; break;
			case 2: font.setGlyphs(fontsFrameB);	spaceWidth = 3; currentFrameSet = 2; break;
			case 3: font.setGlyphs(fontsFrameI);	spaceWidth = 5; currentFrameSet = 3; break;
			case 4: font.setGlyphs(fontsFrameA);	spaceWidth = 5; currentFrameSet = 4; break;
			case 5: font.setGlyphs(fontsFrameC);	spaceWidth = 3;	currentFrameSet = 5; break;
			case 6: font.setGlyphs(fontsFrameD);	spaceWidth = 3;	currentFrameSet = 6; break;
			case 7: font.setGlyphs(fontsFrameE);	spaceWidth = 5; currentFrameSet = 7; break;
			case 8: font.setGlyphs(fontsFrameG);	spaceWidth = 1;	currentFrameSet = 8; break;
			case 9: font.setGlyphs(fontsFrameH);	spaceWidth = 1;	currentFrameSet = 9; break;
		}
		
		frameHeight = font.getHeight();
		height = frameHeight;
		lineHeight = frameHeight;
		System.out.println("frameHeight="+frameHeight);
	}

	public void drawText(Graphics g, String text, int x, int y, int anchor)
	{
	 	drawChars(g, text.toCharArray(), x, y, anchor);
	}
			
	public void drawChar(Graphics g, char c, int x, int y, int anchor)
	{
		drawChars(g, new char[]{c}, x, y, anchor);
	}

	public void drawChars(Graphics g, char[] text, int x, int y, int anchor)
	{	
		setFrameSet(fontSet);
	
		// This can upper-case the caller's array in place for capital-only fonts.
		char[] upperText = toUpperArray(text);
		
		int index = -1, advance = 0;
		
		int lineStartX = x, length = upperText.length;

		int clipLeft = g.getClipX();
		int clipTop = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		int rightBound = clipLeft + clipW;
		int bottomBound = clipTop + clipH;
			
		int penY = y;
		int penX  = lineStartX;
		
		// Vertical anchors shift by the full multi-line height; for example, 3 lines of height 10
		// with VCENTER start 15 pixels higher.
		if ((anchor & Graphics.VCENTER) != 0)
			penY -= (getTextHeight(upperText) >> 1);
		else if ((anchor & Graphics.BOTTOM) != 0)
			penY -= getTextHeight(upperText);
		else if ((anchor & Graphics.BASELINE) != 0)
			penY = (penY - getTextHeight(upperText)) + ( height - baselineOffset );
			
		int j = 0;
		
		// skip lines above the clip area
		while ((penY + height < clipTop) && j < length)
		{
			if (upperText[j] == '|')
			{
				penY += lineHeight;
			}

			j++;
		}		
		
		// Horizontal alignment is worked out again for each line, from the text after its break.
		if ((anchor & Graphics.HCENTER) != 0)
			penX -= (measureFrom(upperText, j) >> 1);

		else if ((anchor & Graphics.RIGHT) != 0)
			penX = penX - measureFrom(upperText, j);

		char c;
		index = j;
	
		while (index < length)
		{
			c = upperText[index];
			
			if (c == '|')
			{
				penX = lineStartX;
				penY += lineHeight;
				
				// Lines starting below the clip end drawing early.
				if (penY > bottomBound)
					break;
				
				if ((anchor & Graphics.HCENTER) != 0)
					penX -= (measureFrom(upperText, index + 1) >> 1);
				else if ((anchor & Graphics.RIGHT) != 0)
					penX = penX - measureFrom(upperText, index + 1);
			}
			else
			{
				if (c != ' ')
				{	
					if(penX < rightBound)
					{
						advance = font.getCharWidth(c);
						
						// A glyph is drawn only when part of it can fall inside the clip.
						if (penX > -advance && penX + advance > clipLeft)
							font.drawCharAt(g, c, penX, penY, Graphics.TOP | Graphics.LEFT);
					}
					else
					{
						// past the right edge: skip the rest of this line
						index++;
						
						while (index < length)
						{
							if (upperText[index] == '|')
							{
								// Steps back one place so the loop's increment lands on the '|'
								// and the next line is handled.
								index--;
								break;
							}
							index++;
						}					
					}											
				}							
				else
				{
					advance = spaceWidth;				
				}
				
				// Spaces move the pen by spaceWidth and glyphs by their advance, each plus
				// letterSpacing.
				penX += advance + letterSpacing;
			}
			
			index++;
		}

		// Puts back the clip read on entry, in case drawing changed it.
		g.setClip(clipLeft, clipTop, clipW, clipH);
	}

	/** Upper-cases the text for fonts that only have capital glyphs. */
	public char[] toUpperCase(String word)
	{
		char[] text = word.toCharArray();

		// Fonts 1, 2, 5, 6, 8 and 9 are upper-cased; char 223 is left as it is.
		if(currentFrameSet == 2
				|| currentFrameSet == 6
				|| currentFrameSet == 5
				|| currentFrameSet == 1
				|| currentFrameSet == 9
				|| currentFrameSet == 8)
		{
			for (int i = text.length - 1; i >= 0; i--)
			{
				if(text[i] != 223)
					text[i] = Character.toUpperCase(text[i]);
			}
			return text;
		}
		else
		{
			return text;
		}
	}

	/** Upper-cases the array in place for fonts that only have capital glyphs. */
	public char[] toUpperArray(char[] text)
	{
		if(currentFrameSet == 2
				|| currentFrameSet == 6
				|| currentFrameSet == 5
				|| currentFrameSet == 1
				|| currentFrameSet == 9
				|| currentFrameSet == 8)
		{
			for (int i = text.length - 1; i >= 0; i--)
			{
				if(text[i] != 223)
					text[i] = Character.toUpperCase(text[i]);
			}
			return text;
		}
		else
		{
			return text;
		}
	}

	/**
	 * Word-wraps the text by turning spaces into '|' line breaks.
	 *
	 * @param text
	 *            A string of text
	 *
	 * @param maxWidth
	 *            The maximum width of the line
	 */
	public char[] wrapText(String text, int maxWidth)
	{
		setFrameSet(fontSet);
		
		// A repeat call with the same text and width returns the same cached array, so callers
		// share it.
		if(text.equals(lastText) && lastMaxWidth == maxWidth)
			return lastChars;
		
		int len = text.length();

		int cursor = 0;

		// Works on a new array, so the String is left unchanged.
		char[] chars = toUpperCase(text);

		int width = 0;
 
		for (int i = 0; i < len; i++)
		{
			if (chars[i] == ' ')
			{
				int index = i + 1;
				
				int wordWidth = 0;
				
				// Measures the next word, stopping early once the line plus word passes maxWidth.
				while (index < len)
				{
					if (chars[index] == ' ' || chars[index] == '|')
					{
						break;
					}
			 
					if ((width + wordWidth) <= maxWidth)
					{
						wordWidth += font.getCharWidth(chars[index]) + letterSpacing;
					}
					else
					{
						break;
					}

					index++;
				}

				// The space becomes a line break when the next word plus the space would overflow;
				// a single word wider than maxWidth is never split.
				if (width + wordWidth + spaceWidth + letterSpacing > maxWidth)
				{
					chars[i] = '|';
					width = 0; 
				}
				else
				{
					width += spaceWidth + letterSpacing;
				}
			}


			if (chars[i] == '|' || chars[i] == ' ')
			{
				if (chars[i] == '|')
				{
					width = 0;
				}
			}

		
			else
			{
				width += font.getCharWidth(chars[i]) + letterSpacing; 
			}
		}
		
		lastText = text;
		lastChars = chars;
		lastMaxWidth = maxWidth;
		
		return lastChars;
	}

	/**
	 * Width from offset up to the next '|' or the end; every char, the last included, adds
	 * letterSpacing.
	 */
	public int measureFrom(char[] text, int offset)
	{
		setFrameSet(fontSet);
		char[] word = toUpperArray(text);
		int i = offset, width = 0;

		while (i < word.length)
		{
			char c = word[i++];
			int charWidth = 0;
			if(c == ' ')
				charWidth = spaceWidth;
			else if(c == '|')
				break;
			else
				charWidth = font.getCharWidth(c);
			width += charWidth + letterSpacing;
		}

		return width;
	}

	public int measureWidth(String text)
	{
		setFrameSet(fontSet);
		String str = new String(toUpperCase(text));

		int totalWidth = measureFrom(str.toCharArray(), 0);

		// Result is the widest line: the first one and each line after a '|'.
		for (int indexOfNewLine = str.indexOf('|'); indexOfNewLine >= 0 && indexOfNewLine < str.length(); indexOfNewLine = str.indexOf('|', indexOfNewLine + 1))
		{
			totalWidth = Math.max(totalWidth, measureFrom(str.toCharArray(), indexOfNewLine + 1));
		}

		return totalWidth;
	}
	
	
	
	/**
	 * Height of the text, one line height per line.
	 */
	public int getTextHeight(char[] word)
	{
		setFrameSet(fontSet);
		int length = word.length;

		// Starts at one line, so text with no '|', even empty text, still gives one lineHeight.
		int textHeight = lineHeight;

		for (int i = 0; i < length; i++)
		{
			if (word[i] == '|')
			{
				textHeight += lineHeight;
			}

		}

		return textHeight;
	}	
}
