import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Builds the game's resource packs "/RP<chunk>.rp" (the format ResourcePack reads) from the
 * text sources in src/main/data. Run at build time:
 * <pre>java src/build/Packer.java src/main/data target/classes</pre>
 * A resource id is chunk << 10 | entry. Pack file: u8 flags (bit 0: sizes are u32, else u16),
 * u16 count, count sizes, count tag bytes, s32 blob length, blob (the entries back to back).
 */
public class Packer {
    /**
     * Art entries get ids from 12288 (12 << 10) up; the entry index has only 10 bits, so past 1023
     * entries it would run into the chunk bits.
     */
    static final int ART_CHUNK = 12;
    static final int MAX_NAMES = 182;
    static final int STRING_COUNT = 340;
    static final String[] LANGS = {"it", "fr", "es", "en", "de"};
    /**
     * Parallel to LANGS: the strings of LANGS[i] go to chunk LANG_CHUNKS[i], so both arrays must
     * keep the same length and order.
     */
    static final int[] LANG_CHUNKS = {4, 5, 6, 8, 16};
    /**
     * Every animation name shares one 16 by 24 image, frame table and animation, so these sizes
     * apply to all of them.
     */
    static final int ANIM_W = 16;
    static final int ANIM_H = 24;

    static Path dataDir;
    static Path outDir;
    static final List<String> names = new ArrayList<>();
    static final List<Integer> ids = new ArrayList<>();
    static final List<byte[]> art = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        dataDir = Paths.get(args[0]);
        outDir = Paths.get(args[1]);
        Files.createDirectories(outDir);

        // chunk 12: images, frame tables and animations, in list order
        for (String[] f : rows("images.txt")) {
            int w = num(f[1]), h = num(f[2]);
            // A plain image is one cell the size of the whole image, so only its outer edge gets
            // the border.
            name("png1_" + f[0], entry(png(w, h, w, h)));
        }
        for (String[] f : rows("sprites.txt")) {
            int fw = num(f[1]), fh = num(f[2]), cols = num(f[3]), rows = num(f[4]);
            // The sheet is frames laid in a grid: 16 by 24 frames in 4 columns and 2 rows make a
            // 64 by 48 image.
            name("png1_" + f[0], entry(png(fw * cols, fh * rows, fw, fh)));
            name("pck_" + f[0], entry(pck(fw, fh, cols, rows, false)));
        }
        List<String[]> anims = rows("animations.txt");
        if (!anims.isEmpty()) {
            // Three entries serve every animation however many are listed; only the names differ.
            int png = entry(png(ANIM_W, ANIM_H, ANIM_W, ANIM_H));
            int pck = entry(pck(ANIM_W, ANIM_H, 1, 1, true));
            int anm = entry(anm(ANIM_W, ANIM_H));
            for (String[] f : anims) {
                name("png1_" + f[0], png);
                name("pck_" + f[0], pck);
                name("anm_" + f[0], anm);
            }
        }
        // Checked once every name is known and before any pack is written.
        if (names.size() > MAX_NAMES) {
            throw new IllegalStateException(names.size() + " names, the game holds at most " + MAX_NAMES);
        }
        write(ART_CHUNK, art);

        // chunk 1: ids list (entry 0) and names list (entry 1), one per line, each ending in '\n'
        StringBuilder idText = new StringBuilder();
        StringBuilder nameText = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            // Line i of the id list pairs with line i of the name list, so both are appended
            // together.
            idText.append(ids.get(i)).append('\n');
            nameText.append(names.get(i)).append('\n');
        }
        // US_ASCII encoding turns any character outside ASCII into '?', so names must stay ASCII
        // to be found.
        write(1, List.of(ascii(idText.toString()), ascii(nameText.toString())));

        write(2, sounds());
        // chunk 3: entry 1 (id 3073) is the font table; empty, so GlyphFont uses the system font
        write(3, List.of(new byte[0], new byte[0]));
        for (int i = 0; i < LANGS.length; i++) {
            write(LANG_CHUNKS[i], List.of(strings(LANGS[i])));
        }
        write(10, List.of(palettes()));
        write(60, paths());
        System.out.println("Packer: " + names.size() + " names, packs written to " + outDir);
    }

    // ---- lists ----

    static List<String[]> rows(String file) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String line : Files.readAllLines(dataDir.resolve(file), StandardCharsets.UTF_8)) {
            line = line.trim();
            // Trimming first means an indented '#' line also counts as a comment.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Fields split on runs of whitespace, so no field can hold a space.
            out.add(line.split("\\s+"));
        }
        return out;
    }

    static int num(String s) {
        return Integer.parseInt(s);
    }

    static int entry(byte[] data) {
        art.add(data);
        // The first art entry gets id 12288, the fifth 12292.
        return ART_CHUNK << 10 | (art.size() - 1);
    }

    static void name(String name, int id) {
        // the game lower-cases every name before it looks it up
        if (!name.equals(name.toLowerCase()) || names.contains(name)) {
            throw new IllegalStateException("name not lower case or listed twice: " + name);
        }
        names.add(name);
        ids.add(id);
    }

    static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    // ---- pack file ----

    static void write(int chunk, List<byte[]> entries) throws IOException {
        boolean wide = false;
        int total = 0;
        for (byte[] e : entries) {
            // One entry above 65535 bytes switches every size in the pack to u32; the flag covers
            // the whole file.
            wide |= e.length > 0xffff;
            total += e.length;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(wide ? 1 : 0);
        // writeChar puts out the low 16 bits, the u16 count the reader expects.
        out.writeChar(entries.size());
        for (byte[] e : entries) {
            if (wide) {
                out.writeInt(e.length);
            } else {
                out.writeShort(e.length);
            }
        }
        out.write(new byte[entries.size()]); // tags, unused
        // The blob length is the sum of all sizes; an empty entry adds 0 but still takes a size
        // slot.
        out.writeInt(total);
        for (byte[] e : entries) {
            out.write(e);
        }
        Files.write(outDir.resolve("RP" + chunk + ".rp"), bytes.toByteArray());
    }

    // ---- images: indexed PNG, 16-colour PLTE, index 0 transparent, cell borders in index 1 ----

    static final int[] BASE_PALETTE = {
        0x000000, 0xffffff, 0x808080, 0xc0c0c0, 0xe02020, 0x20a040, 0x2040e0, 0xe0e020,
        0x20e0e0, 0xe020e0, 0x804020, 0x404040, 0xf0a020, 0x80c0f0, 0x206020, 0x602060,
    };

    static byte[] png(int w, int h, int cellW, int cellH) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            // Each scanline starts with its filter byte, so raw holds h * (w + 1) bytes: 24 * 17 =
            // 408 for a 16 by 24 image.
            raw.write(0); // filter: none
            for (int x = 0; x < w; x++) {
                // Coordinates inside the current cell; the first and last row and column of each
                // cell get palette index 1 (white), the rest index 0.
                int cx = x % cellW, cy = y % cellH;
                boolean border = cx == 0 || cy == 0 || cx == cellW - 1 || cy == cellH - 1;
                raw.write(border ? 1 : 0);
            }
        }
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        // Closing the deflater finishes the zlib stream; packed is read only after that.
        try (DeflaterOutputStream z = new DeflaterOutputStream(packed)) {
            raw.writeTo(z);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        // Bit depth 8, colour type 3 (palette), then compression, filter and interlace all 0.
        d.write(new byte[] {8, 3, 0, 0, 0}); // 8-bit, indexed colour
        chunk(out, "IHDR", ihdr.toByteArray());
        byte[] plte = new byte[BASE_PALETTE.length * 3];
        for (int i = 0; i < BASE_PALETTE.length; i++) {
            plte[i * 3] = (byte) (BASE_PALETTE[i] >> 16);
            plte[i * 3 + 1] = (byte) (BASE_PALETTE[i] >> 8);
            plte[i * 3 + 2] = (byte) BASE_PALETTE[i];
        }
        chunk(out, "PLTE", plte);
        // A one-byte tRNS gives index 0 alpha 0; indices it does not list stay opaque.
        chunk(out, "tRNS", new byte[] {0});
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(ascii(type));
        crc.update(data);
        // The CRC covers type and data but not the length field, as PNG requires.
        out.writeInt(data.length);
        out.write(ascii(type));
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    // ---- pck_ frame table: u16 width, u16 height, u8 cols, u8 rows, then per frame row-major
    // u16 srcX, u16 srcY, u8 w, u8 h and, unless compact, u16 offY, u16 offX ----

    static byte[] pck(int fw, int fh, int cols, int rows, boolean compact) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(fw);
        out.writeShort(fh);
        out.writeByte(cols);
        out.writeByte(rows);
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                // Frames are cut from the grid row by row: column 2 of 16-pixel frames starts at x
                // 32.
                out.writeShort(c * fw);
                out.writeShort(r * fh);
                // Each frame record holds its size in one byte, so frames must be under 256 pixels
                // wide and high, and cols and rows under 256.
                out.writeByte(fw);
                out.writeByte(fh);
                if (!compact) {
                    // Offsets are written as zero, offY before offX.
                    out.writeShort(0);
                    out.writeShort(0);
                }
            }
        }
        return bytes.toByteArray();
    }

    // ---- anm_: u16 height, u16 width, u8 sequences; per sequence u8 frames; per frame u8 parts,
    // on the first frame u8 flag (1: one shared u8 duration in 10 ms follows), then per part
    // u16 tile, u16 x, u16 y. Here: 1 sequence of ANIM_FRAMES frames of tile 0, 100 ms each ----

    // The scenes wait for frames up to 3 of an animation (heading, volley, catch), so six frames.
    static final int ANIM_FRAMES = 6;

    static byte[] anm(int w, int h) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Height comes before width here, the reverse of the pck_ header.
        out.writeShort(h);
        out.writeShort(w);
        out.writeByte(1);
        out.writeByte(ANIM_FRAMES);
        for (int frame = 0; frame < ANIM_FRAMES; frame++) {
            out.writeByte(1);
            if (frame == 0) {
                out.writeByte(1);
                // One shared duration of 10 units of 10 ms gives every frame 100 ms.
                out.writeByte(10);
            }
            // One part per frame: tile 0 at x 0, y 0.
            out.writeShort(0);
            out.writeShort(0);
            out.writeShort(0);
        }
        return bytes.toByteArray();
    }

    // ---- sounds: MIDI format 0, one track, one note (120 bpm, 96 ticks per quarter) ----

    static List<byte[]> sounds() throws IOException {
        List<byte[]> out = new ArrayList<>();
        // Sound entry i gets id 2048 + i (2 << 10), so the list must be in id order with no gaps.
        int expect = 2 << 10;
        for (String[] f : rows("sounds.txt")) {
            if (num(f[0]) != expect++) {
                throw new IllegalStateException("sounds.txt: ids must run from 2048 in order: " + f[0]);
            }
            // Fields 1 and 2 are not read; field 3 is the note and field 4 the length in
            // milliseconds.
            out.add(midi(num(f[3]), num(f[4])));
        }
        return out;
    }

    static byte[] midi(int note, int millis) throws IOException {
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        // Delta time 0, note on in the first channel (status 0x90), velocity 100.
        track.write(new byte[] {0, (byte) 0x90, (byte) note, 100});
        // With no tempo event MIDI plays at 120 bpm, 500 ms to a quarter of 96 ticks: 250 ms gives
        // 48 ticks.
        int ticks = millis * 96 / 500;
        // The delta is a MIDI variable-length number; 1000 ms = 192 ticks is written as 0x81 0x40.
        if (ticks >= 0x80) {
            track.write(0x80 | ticks >> 7);
        }
        track.write(ticks & 0x7f);
        // Note off with velocity 64, then delta 0 and the end-of-track meta event FF 2F 00.
        track.write(new byte[] {(byte) 0x80, (byte) note, 64, 0, (byte) 0xff, 0x2f, 0});
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(ascii("MThd"));
        out.writeInt(6);
        out.writeShort(0);
        // Format 0, one track, 96 ticks per quarter note.
        out.writeShort(1);
        out.writeShort(96);
        out.write(ascii("MTrk"));
        out.writeInt(track.size());
        track.writeTo(out);
        return bytes.toByteArray();
    }

    // ---- strings: 340 writeUTF strings, line i of strings/<lang>.txt = strings[i] ----

    static byte[] strings(String lang) throws IOException {
        Path file = dataDir.resolve("strings").resolve(lang + ".txt");
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        // Only one trailing newline is dropped, so a final line break does not count as an extra
        // line.
        if (text.endsWith("\n")) {
            text = text.substring(0, text.length() - 1);
        }
        // The -1 limit keeps trailing empty strings, so empty last lines still count toward the
        // 340.
        String[] lines = text.split("\n", -1);
        if (lines.length != STRING_COUNT) {
            throw new IllegalStateException(file + ": " + lines.length + " lines, need " + STRING_COUNT);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (String line : lines) {
            // The carriage return is stripped so CRLF files give the same strings; writeUTF throws
            // if one string encodes to more than 65535 bytes.
            out.writeUTF(line.endsWith("\r") ? line.substring(0, line.length() - 1) : line);
        }
        return bytes.toByteArray();
    }

    // ---- palettes: per palette u8 n, then n x (u8 R, u8 G, u8 B) ----

    static byte[] palettes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (String[] f : rows("palettes.txt")) {
            if (f.length > BASE_PALETTE.length) {
                throw new IllegalStateException("palette longer than the images' PLTE: " + String.join(" ", f));
            }
            bytes.write(f.length);
            for (String c : f) {
                // Each field is hex RRGGBB; write keeps the low 8 bits, so rgb >> 16 is red.
                int rgb = Integer.parseInt(c, 16);
                bytes.write(rgb >> 16);
                bytes.write(rgb >> 8 & 0xff);
                bytes.write(rgb & 0xff);
            }
        }
        return bytes.toByteArray();
    }

    // ---- simulation paths: s8 blocks; per block s8 segments; per segment s8 nodes, then
    // per node s16 x, s16 y, u8 type ----

    static List<byte[]> paths() throws IOException {
        List<byte[]> out = new ArrayList<>();
        List<List<List<String>>> blocks = null;
        // Path entry i gets id 61440 + i (60 << 10).
        int expect = 60 << 10;
        for (String[] f : rows("paths.txt")) {
            // A path line closes the path before it; the last one is closed after the loop.
            if (f[0].equals("path")) {
                if (num(f[1]) != expect++) {
                    throw new IllegalStateException("paths.txt: ids must run from 61440 in order: " + f[1]);
                }
                if (blocks != null) {
                    out.add(path(blocks));
                }
                blocks = new ArrayList<>();
            } else if (f[0].equals("block")) {
                // A block line must follow a path line, and a seg line a block line.
                blocks.add(new ArrayList<>());
            } else if (f[0].equals("seg")) {
                List<String> nodes = new ArrayList<>();
                for (int i = 1; i < f.length; i++) {
                    // Each node is one field x,y,type with no spaces.
                    nodes.add(f[i]);
                }
                blocks.get(blocks.size() - 1).add(nodes);
            } else {
                throw new IllegalStateException("paths.txt: unknown line " + String.join(" ", f));
            }
        }
        if (blocks != null) {
            out.add(path(blocks));
        }
        return out;
    }

    static byte[] path(List<List<List<String>>> blocks) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Counts are single bytes read back as s8, so at most 127 blocks, segments or nodes stay
        // positive.
        out.writeByte(blocks.size());
        for (List<List<String>> block : blocks) {
            out.writeByte(block.size());
            for (List<String> seg : block) {
                out.writeByte(seg.size());
                for (String node : seg) {
                    String[] v = node.split(",");
                    out.writeShort(num(v[0]));
                    out.writeShort(num(v[1]));
                    out.writeByte(num(v[2]));
                }
            }
        }
        return bytes.toByteArray();
    }
}
