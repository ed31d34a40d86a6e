import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * Static access to the resource packs. Every id goes through one ResourcePack, which keeps a
 * single "/RP<chunk>.rp" file in memory at a time.
 */
public class ResourceLoader {
    /**
     * One shared pack: loading an id from another chunk replaces the chunk in memory, so going
     * back reads the file again.
     */
    private static ResourcePack pack = new ResourcePack();

    // A fresh copy of the entry, so callers may change it in place.
    public static byte[] loadBytes(int id) {
        return pack.readEntry(id);
    }

    // Drops the chunk held in memory. A stream handed out before keeps its own reference to the
    // chunk's bytes and stays readable.
    public static void release() {
        pack.clear();
    }

    public static Image getImage(int id) {
        return pack.loadImage(id, null);
    }

    // Loads the chunk that holds the id, ahead of loadBytes.
    public static void prepareResource(int id) {
        pack.ensureChunk(id);
    }

    public static Image decodeImage(byte[] data, int offset, int length) {
        return Image.createImage(data, offset, length);
    }

    public static DataInputStream openStream(int id) {
        return pack.openStream(id);
    }

    public static DataInputStream openSlice(byte[] data, int offset, int length) {
        return new DataInputStream(new ByteArrayInputStream(data, offset, length));
    }

    public static byte[] loadTable(int id) {
        return loadBytes(id);
    }

    // One byte per pixel, rowWidth pixels to a row: 0 is transparent, any other value opaque white.
    public static Image createImage(int rowWidth, byte[] data) {
        int[] rgb = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            // 0 gives fully transparent black, any other value opaque white.
            rgb[i] = data[i] == 0 ? 0 : 0xffffffff;
        }
        // Height is length / rowWidth: 64 bytes at width 16 make 4 rows; rowWidth 0 throws.
        return Image.createRGBImage(rgb, rowWidth, data.length / rowWidth, true);
    }

    public static Image makeImage(byte[] data, int offset, int length) {
        return decodeImage(data, offset, length);
    }

    // Copies the entry's first bytes into the caller's buffer, if one is given. Pack entries are
    // stored plain, so nothing is decoded.
    public static void copyRegion(byte[] data, int offset, byte[] out) {
        if (out != null) {
            // Copies exactly out.length bytes; data must hold that many from offset or arraycopy
            // throws.
            System.arraycopy(data, offset, out, 0, out.length);
        }
    }

    // The loading screen's progress ticks, made while sprites load.
    public static void loadingStep() {
        // Before the canvas exists the tick is skipped.
        if (FrameWork.canvas != null) {
            FrameWork.canvas.loadingTick();
        }
    }

    public static void finishLoad() {
        loadingStep();
    }

    public static void onLoaded() {
        loadingStep();
    }

    public static void trimMemory() {
        System.gc();
    }

    public static void freeMemory() {
        // The chunk is dropped first so its bytes can be collected.
        release();
        System.gc();
    }
}
