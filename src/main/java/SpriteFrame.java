/*
 * Holds one frame cut from a shared sprite sheet: its source rectangle, draw offset, pivot, index,
 * tag and flip bit. readFrame fills the fields from ten shorts, loadImages gives a group of frames
 * one image built from raw data, and drawClipped draws the frame by trimming its source rectangle
 * to the Graphics clip before drawRegion.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteFrame
{
    public static final short[] FLIP_BITS;
    public short offsetX;
    public short offsetY;
    public short width;
    public short height;
    public short pivotX;
    public short pivotY;
    public short frameIndex;
    public short tag;
    public byte flip;
    public short srcX;
    public short srcY;
    private static int seed;
    public Image image;
    
    /**
     * Bit 0x2 of transform mirrors across x and bit 0x1 flips across y, so a flipped axis places
     * the frame on the other side of the given point.
     */
    public void drawClipped(final Graphics g, int drawX, int drawY, final int transform) {
        if ((transform & 0x2) == 0x0) {
            drawX += this.offsetX;
        }
        else {
            drawX -= this.offsetX + this.width;
        }
        if ((transform & 0x1) == 0x0) {
            drawY += this.offsetY;
        }
        else {
            drawY -= this.offsetY + this.height;
        }
        int w = this.width;
        int h = this.height;
        int sx = this.srcX;
        int sy = this.srcY;
        // Cutting screen pixels on the left drops source pixels on the left only when not
        // mirrored; for a frame 10 wide drawn at -3 with clip x 0, width becomes 7, srcX gains 3
        // and the draw starts at 0.
        final int crop = g.getClipX() - drawX;
        if (crop > 0) {
            w -= crop;
            if ((transform & 0x2) == 0x0) {
                sx += crop;
            }
            drawX += crop;
        }
        // When mirrored, the screen's right edge shows the source's left side, so an overflow
        // there moves srcX instead.
        final int overflow = drawX + w - (g.getClipX() + g.getClipWidth());
        if (overflow > 0) {
            w -= overflow;
            if ((transform & 0x2) != 0x0) {
                sx += overflow;
            }
        }
        final int cropTop = g.getClipY() - drawY;
        if (cropTop > 0) {
            h -= cropTop;
            if ((transform & 0x1) == 0x0) {
                sy += cropTop;
            }
            drawY += cropTop;
        }
        final int overflowBottom = drawY + h - (g.getClipY() + g.getClipHeight());
        if (overflowBottom > 0) {
            h -= overflowBottom;
            if ((transform & 0x1) != 0x0) {
                sy += overflowBottom;
            }
        }
        if (w > 0 && h > 0) {
            // Anchor 20 is the top left corner, since drawX and drawY already hold the clipped
            // corner.
            g.drawRegion(this.image, sx, sy, w, h, transform, drawX, drawY, 20);
        }
    }
    
    public static void loadImages(final SpriteFrame[] frames, final int rowWidth, final byte[] data, final DataInputStream dis) {
        final Image image = ResourceLoader.createImage(rowWidth, data);
        for (int i = 0; i < frames.length; ++i) {
            frames[i].image = image;
        }
    }
    
    /**
     * params holds, in order, offset x and y, source x and y, width, height, pivot x and y, frame
     * index with the flip flag, and tag.
     */
    public void readFrame(final short[] params) {
        this.offsetX = params[0];
        this.offsetY = params[1];
        this.srcX = params[2];
        this.srcY = params[3];
        this.width = params[4];
        this.height = params[5];
        this.pivotX = params[6];
        this.pivotY = params[7];
        // bit 15 of params[8] holds the flip flag, the rest the frame index
        this.frameIndex = (short)(params[8] & Short.MAX_VALUE);
        this.tag = params[9];
        this.flip = (byte)((params[8] >> 15) & 1);
    }
    
    static {
        FLIP_BITS = new short[] { 0, 16384, 8192, 24576 };
        SpriteFrame.seed = 55524;
    }
}
