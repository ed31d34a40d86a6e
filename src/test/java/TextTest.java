/*
 * Checks how TextRenderer measures, wraps and draws text over a GlyphFont that has no glyph
 * frames, so the system font does the drawing. A '|' breaks a line: the text's height grows with
 * the number of lines, and its width is that of its widest line. The remaining tests cover
 * SpriteFrame's flag word, lookups in an empty IntHashMap, and GameCanvas.replacePlaceholder.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * Text as every screen draws it: TextRenderer over the shared GlyphFont, which falls back to the
 * system font when no glyph frames are set.
 */
public class TextTest {

    private TextRenderer font;

    @Before
    public void setUp() throws Exception {
        MicroEmuTestEnv.setUp();
        // as GameCanvas sets up its fonts
        font = new TextRenderer(1, 2);
        // TextRenderer.font is static, so every renderer built afterwards shares this same font.
        TextRenderer.font = new GlyphFont();
        TextRenderer.currentFrameSet = 0;
    }

    @Test
    public void barBreaksLinesForHeightAndWidth() {
        assertEquals(3 * font.getTextHeight("A".toCharArray()), font.getTextHeight("A|B|C".toCharArray()));
        assertEquals(font.measureWidth("WIDE LINE"), font.measureWidth("AB|WIDE LINE|C"));
    }

    @Test
    public void measuringCountsLetterSpacingAndUpperCases() {
        // "ab" is measured upper-cased, as the widths of 'A' and 'B' plus 2 of letter spacing.
        int w = TextRenderer.font.getCharWidth('A') + TextRenderer.font.getCharWidth('B') + 2;
        assertEquals(w, font.measureWidth("ab"));
    }

    @Test
    public void wrappingKeepsEveryLineInsideTheBox() {
        String text = "the quick brown fox jumps over the lazy dog and runs far away";
        // wrapText returns one char for each char of the input: the text upper-cased, with '|' in
        // place of each space where a line breaks, as the last assertion confirms.
        char[] lines = font.wrapText(text, 70);
        assertEquals(text.length(), lines.length);
        int breaks = 0;
        // Starting at -1 makes the first line measured from index 0; next then jumps to the
        // following '|' or to the end of the array, so each pass checks one line and breaks counts
        // the lines, which must be at least three.
        for (int i = -1; i < lines.length; i = next(lines, i)) {
            assertTrue(font.measureFrom(lines, i + 1) <= 70);
            breaks++;
        }
        assertTrue(breaks > 2);
        assertEquals(text.toUpperCase(), new String(lines).replace('|', ' '));
    }

    private static int next(char[] lines, int i) {
        for (i++; i < lines.length && lines[i] != '|'; i++) {
        }
        return i;
    }

    @Test
    public void systemFontDrawsEachLineBelowTheLast() {
        Image img = Image.createImage(100, 60);
        Graphics g = img.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 100, 60);
        // Two lines of "I"; the checks below expect ink in the band of each line and nothing
        // beneath the second one.
        font.drawChars(g, "I|I".toCharArray(), 10, 0, 20);
        int h = font.lineHeight;
        assertTrue(inked(img, 0, h));
        assertTrue(inked(img, h, 2 * h));
        assertTrue(!inked(img, 2 * h, 60));
    }

    private static boolean inked(Image img, int top, int bottom) {
        int[] px = new int[100];
        for (int y = top; y < bottom; y++) {
            img.getRGB(px, 0, 100, 0, y, 100, 1);
            for (int x = 0; x < 100; x++) {
                // The alpha byte is masked off, so any pixel that is not black counts as ink.
                if ((px[x] & 0xffffff) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aSecondRendererOfTheBoundFontGetsItsHeightsAndSpace() {
        // The first renderer measures once before the second renderer is created.
        font.measureWidth("A");
        TextRenderer other = new TextRenderer(1, 2);
        assertEquals(2 * font.getTextHeight("A".toCharArray()), other.getTextHeight("A|B".toCharArray()));
        assertEquals(font.measureWidth("A B"), other.measureWidth("A B"));
    }

    @Test
    public void glyphFrameFlagTopBitIsTheFlipAndTheRestItsIndex() {
        SpriteFrame f = new SpriteFrame();
        // Index 8 holds the flag word: with 0x8003 the top bit gives flip 1 and the low bits give
        // frame index 3.
        f.readFrame(new short[] {0, 0, 0, 0, 0, 0, 0, 0, (short) 0x8003, 0});
        assertEquals(1, f.flip);
        assertEquals(3, f.frameIndex);
    }

    @Test
    public void anEmptyCharMapFindsNoGlyph() {
        assertNull(new IntHashMap().get('A'));
    }

    @Test
    public void placeholderIsReplacedAndPercentSpaceKept() {
        assertEquals("WIN THE GOLD CUP", GameCanvas.replacePlaceholder("WIN %s CUP", "THE GOLD"));
        // "% " is left as it is, while "%x" is replaced, so only a percent sign followed by a
        // letter marks a placeholder.
        assertEquals("50% OF ALL", GameCanvas.replacePlaceholder("50% OF %x", "ALL"));
    }
}
