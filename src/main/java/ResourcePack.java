/*
 * Serves resources packed in chunk files, where id >> 10 picks the chunk and the low 10 bits pick
 * the entry. Each accessor first calls ensureChunk. It reads that chunk's header of entry sizes,
 * tags and data blob once and records the chunk in the static loadedId. In inline mode an entry is
 * a slice of the blob starting at the sum of the earlier sizes; otherwise each entry is read from
 * its own part resource.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourcePack {
    public static int loadedId = -1;
    private static StringBuffer nameBuf = new StringBuffer(8);
    public int[] sizes;
    public byte[] tags;
    public boolean inlineMode;
    public boolean hasMeta;
    public byte[] blob;

    public Image loadImage(int id, byte[] out) {
        ensureChunk(id);
        // For example, id 2053 is entry 5 of chunk 2.
        int local = id & 1023;
        byte[] data = dataOf(local);
        int offset = offsetOf(local);
        ResourceLoader.copyRegion(data, offset, out);
        // The region is copied into out both before and after building the image, so the
        // caller's buffer ends up holding the same bytes either way.
        Image img = ResourceLoader.makeImage(data, offset, sizes[local]);
        ResourceLoader.copyRegion(data, offset, out);
        return img;
    }

    /**
     * The size comes from the header; without inline mode the bytes come from the part file named
     * by loadedId and the local index.
     */
    public byte[] readEntry(int id) {
        ensureChunk(id);
        int local = id & 1023;
        ResourceLoader.trimMemory();
        byte[] entry = new byte[sizes[local]];
        if (inlineMode) {
            System.arraycopy(blob, offsetOf(local), entry, 0, entry.length);
        } else {
            readInto(local, entry);
        }
        return entry;
    }

    /**
     * Any read error, including a missing resource, surfaces as a RuntimeException, and the stream
     * is closed either way.
     */
    public void readInto(int id, byte[] out) {
        DataInputStream in = openResource(resourceName(loadedId, id));
        try {
            in.readFully(out, 0, out.length);
        } catch (Exception err) {
            throw new RuntimeException(err.toString());
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }

    public DataInputStream openStream(int id) {
        ensureChunk(id);
        int local = id & 1023;
        return ResourceLoader.openSlice(dataOf(local), offsetOf(local), sizes[local]);
    }

    /**
     * With sizes 10, 20 and 5, entry 2 starts at 30. Outside inline mode each entry is its own
     * array, so the offset is 0.
     */
    public int offsetOf(int id) {
        int index = id;
        ensureChunk(index);
        int offset = 0;
        index &= 1023;
        if (inlineMode) {
            while (true) {
                index--;
                if (index < 0) {
                    break;
                }
                offset += sizes[index];
            }
        }
        return offset;
    }

    public byte tagOf(int id) {
        ensureChunk(id);
        return tags[id & 1023];
    }

    public byte[] dataOf(int id) {
        ensureChunk(id);
        return inlineMode ? blob : readEntry(id);
    }

    /**
     * Ids below 1024 never load a chunk, negative ids only clear, and a chunk already loaded is
     * kept. Load failures are swallowed and loadedId is still set, so a failed chunk is not
     * retried and sizes and tags stay null.
     */
    public void ensureChunk(int id) {
        int chunkId = id >> 10;
        if (chunkId == 0 || chunkId == loadedId) {
            return;
        }
        clear();
        if (chunkId > 0) {
            try {
                ResourceLoader.trimMemory();
                DataInputStream in = openChunk(chunkId);
                if (in != null) {
                    readHeader(in);
                    in.close();
                }
                ResourceLoader.trimMemory();
                ResourceLoader.trimMemory();
            } catch (Exception err) {
            }
            loadedId = chunkId;
        }
    }

    public void onReset() {
    }

    /**
     * The layout is a flag byte whose low bit picks 2- or 4-byte sizes, then a char count, the
     * sizes, and one tag byte per entry. With hasMeta, an int length and the blob follow. On
     * failure everything is cleared and false is returned.
     */
    public boolean readHeader(DataInputStream in) {
        clear();
        loadedId = 0;
        try {
            // each entry size is stored in 2 or 4 bytes
            int sizeBytes = 1 + (in.read() & 1);
            sizeBytes <<= 1;
            char count = in.readChar();
            byte[] lengths = new byte[count * sizeBytes];
            in.readFully(lengths);
            sizes = new int[count];
            int total = 0;
            int offset = 0;
            for (int i = 0; i < count; i++) {
                for (int b = sizeBytes - 1; b >= 0; b--) {
                    // Sizes are big-endian; with sizeBytes 2, bytes 0x01 0x02 give 258.
                    sizes[i] |= (lengths[offset++] & 255) << (b << 3);
                }
                total += sizes[i];
            }
            tags = new byte[count];
            in.readFully(tags);
            if (hasMeta) {
                blob = new byte[in.readInt()];
                in.readFully(blob);
            }
            return true;
        } catch (Exception err) {
            clear();
            return false;
        }
    }

    public void clear() {
        sizes = null;
        tags = null;
        blob = null;
        loadedId = -1;
        onReset();
        ResourceLoader.trimMemory();
    }

    public DataInputStream openResource(String name) {
        InputStream stream = getClass().getResourceAsStream(name);
        return stream != null ? new DataInputStream(stream) : null;
    }

    /**
     * Every chunk opened here is marked inline with a blob.
     */
    public DataInputStream openChunk(int chunkId) {
        inlineMode = true;
        hasMeta = true;
        return openResource(resourceName(chunkId, -1));
    }

    public String resourceName(int id, int part) {
        return buildName(id, part, null);
    }

    // builds "/RP<id>[part<part>].<suffix>"
    public String buildName(int id, int part, String suffix) {
        nameBuf.setLength(0);
        nameBuf.append('/');
        nameBuf.append("RP");
        MidletCanvas.appendInt(nameBuf, id);
        if (part != -1) {
            nameBuf.append("part");
            MidletCanvas.appendInt(nameBuf, part);
        }
        nameBuf.append('.');
        if (suffix == null) {
            suffix = "rp";
        }
        nameBuf.append(suffix);
        return nameBuf.toString();
    }
}
