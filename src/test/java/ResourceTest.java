import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The resource packs built from src/main/data, read through the game's own loaders. */
public class ResourceTest {
    @Before
    public void setUp() throws Exception {
        MicroEmuTestEnv.setUp();
    }

    @Test
    public void namedImageIsReadFromItsPack() {
        // GameCanvas's static initializer has read the names and ids lists (chunk 1).
        assertEquals(GameCanvas.resourceNames.length, GameCanvas.resourceIds.length);
        // The image is looked up by name, and it must decode to 176 by 220.
        Image img = GameCanvas.createImage("menu_bg");
        assertEquals(176, img.getWidth());
        assertEquals(220, img.getHeight());
    }

    @Test
    public void streamStaysReadableAfterRelease() throws Exception {
        DataInputStream in = ResourceLoader.openStream(10240);
        // release must not cut off a stream already handed out, so reading goes on after it.
        ResourceLoader.release();
        // the palette table holds 14 palettes: skip 13, the last one is still there
        for (int i = 0; i < 13; i++) {
            // Each palette is a count byte followed by that many 3-byte colours.
            in.skipBytes(in.readUnsignedByte() * 3);
        }
        assertTrue(in.readUnsignedByte() > 0);
    }

    @Test
    public void paletteSwapGivesADecodablePng() {
        // Colour 1 is swapped to pure red, which the corner pixel must then show.
        Image img = GameCanvas.createPaletteImage("tourneytrophy", new int[] {0x000000, 0xff0000});
        assertNotNull(img);
        int[] rgb = new int[1];
        // the placeholder's border is drawn in colour 1
        img.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        assertEquals(0xff0000, rgb[0] & 0xffffff);
    }

    @Test
    public void everyLanguageLoads340Strings() {
        // With no framework, state, homeTeam and prefs are set by hand before the strings are
        // loaded.
        GameCanvas game = new GameCanvas(null);
        game.state = 1;
        game.homeTeam = new PlayerStats(game);
        game.prefs = new PrefsStore(game);
        String[] langs = {"en", "fr", "it", "de", "es"};
        for (int i = 0; i < langs.length; i++) {
            game.loadStrings(langs[i]);
            assertEquals(langs[i], game.prefs.language);
            // Every language file must give exactly 340 entries, with the last one non-null.
            assertEquals(340, GameCanvas.strings.length);
            assertNotNull(GameCanvas.strings[339]);
        }
    }
}
