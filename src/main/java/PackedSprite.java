import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * PackedSprite. Draws frames of a sheet image using a packed frame table
 * loaded from the resources.
 */
public class PackedSprite extends Sprite {
    // compact data holds no frame offsets
    public boolean compact;
    // source x in the high and source y in the low 16 bits
    public int[] framePos;
    // frame width in the high and frame height in the low 16 bits
    public int[] frameSize;
    public int[] frameSpare;
    // draw offset y in the high and draw offset x in the low 16 bits
    public int[] frameOffset;
    public String name;

    public PackedSprite() {
    }

    /**
     * Loads the image and its frame table from the resources
     */
    public PackedSprite(String img) {
        super(img);
        this.compact = false;
        load(img);
        ResourceLoader.loadingStep();
    } // PackedSprite(String)

    /**
     * Loads the image and its frame table from the resources
     */
    public PackedSprite(String img, boolean compact) {
        super(img);
        this.compact = compact;
        load(img);
        ResourceLoader.loadingStep();
    } // PackedSprite(String,boolean)

    /**
     * Loads the palette modified image and its frame table from the resources
     */
    public PackedSprite(String img, int[] palette) {
        super(img, palette);
        this.compact = false;
        load(img);
        ResourceLoader.loadingStep();
    } //PackedSprite(String, int[])

    /**
     * Loads the palette modified image and its frame table from the resources
     */
    public PackedSprite(String img, int[] palette, boolean compact) {
        super(img, palette);
        this.compact = compact;
        // Unlike the other constructors, this one does not call ResourceLoader.loadingStep after
        // loading.
        load(img);
    } // PackedSprite(String, int[], boolean)


    /**
     * Creates the copy of this animation.
     */
    public Sprite copy() {
        PackedSprite sprite = new PackedSprite();
        copyTo(sprite);
        sprite.hasSize = hasSize;
        sprite.compact = compact;
        // The arrays are sized from frameCols * frameRows; if they are shorter than that, the
        // arraycopy calls throw.
        sprite.framePos = new int[frameCols * frameRows];
        sprite.frameSize = new int[frameCols * frameRows];
        sprite.frameSpare = new int[frameCols * frameRows];
        sprite.frameOffset = new int[frameCols * frameRows];
        System.arraycopy(framePos, 0, sprite.framePos, 0, sprite.framePos.length);
        System.arraycopy(frameSize, 0, sprite.frameSize, 0, sprite.frameSize.length);
        System.arraycopy(frameSpare, 0, sprite.frameSpare, 0, sprite.frameSpare.length);
        System.arraycopy(frameOffset, 0, sprite.frameOffset, 0, sprite.frameOffset.length);
        return sprite;
    } // copy()

    /*
     * Looks up the "pck_" resource of the given image name and reads its
     * frame table.
     */
    public void load(String name) {
        DataInputStream is;
        try {
            // The collection is requested before opening the stream, as the frame table arrays are
            // allocated next.
            System.gc();
            name = "pck_" + name;
            name = name.toLowerCase();
            // An unknown name leaves id at 0, so the stream for resource id 0 is opened instead.
            int id = 0;
            for (int i = 0; i < GameCanvas.resourceNames.length; i++) {
                if (GameCanvas.resourceNames[i].equals(name)) {
                    id = GameCanvas.resourceIds[i];
                    break;
                }
            }
            is = ResourceLoader.openStream(id);
            ResourceLoader.loadingStep();
            readData(is);
            is.close();
        } catch (Exception e) {
            // Load errors are only printed; the sprite stays with whatever readData filled in, and
            // reset still runs.
            System.out.println("packed image error: " + name + " " + e); //DEBUG
        }

        this.name = name;
        // hasSize is worked out again from width and height here even though readData also sets
        // it.
        hasSize = true;
        if (width <= 0 || height <= 0) {
            hasSize = false;
        }

        reset();
    } // load(String)

    // initializes the values
    public void readData(DataInputStream is) {
        try {
            // The record starts with width and height, then one byte each for columns and rows,
            // then one entry per frame in row-major order.
            width = is.readUnsignedShort();
            height = is.readUnsignedShort();
            hasSize = true;
            if (width <= 0 || height <= 0) {
                hasSize = false;
            }

            frameCols = is.readUnsignedByte();
            frameRows = is.readUnsignedByte();

            framePos = new int[frameCols * frameRows];
            frameSize = new int[frameCols * frameRows];
            frameSpare = new int[frameCols * frameRows];
            frameOffset = new int[frameCols * frameRows];
            // loop through rows
            for (int r = 0; r < frameRows; r++) {
                // loop through cols
                for (int c = 0; c < frameCols; c++) {
                    setValue(0, r, c, is.readUnsignedShort());
                    setValue(1, r, c, is.readUnsignedShort());
                    setValue(2, r, c, is.readUnsignedByte());
                    setValue(3, r, c, is.readUnsignedByte());
                    // A compact entry holds 6 bytes: x, y, width, height; a full entry adds two
                    // more shorts for the offsets, 10 bytes in all.
                    if (!compact) {
                        setValue(4, r, c, is.readUnsignedShort());
                        setValue(5, r, c, is.readUnsignedShort());
                    }
                }
            }

        } catch (Exception e) {
        }
    } // readData(DataInputStream)

    /**
     * what: 0 source x, 1 source y, 2 width, 3 height, 4 offset y, 5 offset x
     */
    public void setValue(int what, int row, int col, int num) {
        // Frames are stored row-major; with 4 columns, row 2 col 1 is at index 9.
        int pos = frameCols * row + col;
        switch (what) {
            case 0:
                // Clearing the half first lets a value be set again without keeping old bits; num
                // must fit in 16 bits or it spills into the other half.
                framePos[pos] &= 0x0000FFFF;
                framePos[pos] |= (num << 16);
                break;
            case 1:
                framePos[pos] &= 0xFFFF0000;
                framePos[pos] |= num;
                break;
            case 2:
                frameSize[pos] &= 0x0000FFFF;
                frameSize[pos] |= (num << 16);
                break;
            case 3:
                frameSize[pos] &= 0xFFFF0000;
                frameSize[pos] |= num;
                break;
            case 4:
                frameOffset[pos] &= 0x0000FFFF;
                frameOffset[pos] |= (num << 16);
                break;
            case 5:
                frameOffset[pos] &= 0xFFFF0000;
                frameOffset[pos] |= num;
                break;
        }
    } // setValue(int,int,int,int)

    public int getValue(int what, int row, int col) {
        int pos = frameCols * row + col;
        switch (what) {
            case 0:
                // The mask after the shift drops sign extension, so high halves from 0x8000 up
                // come back as unsigned values.
                return (framePos[pos] >> 16) & 0xFFFF;
            case 1:
                return framePos[pos] & 0xFFFF;
            case 2:
                return (frameSize[pos] >> 16) & 0xFFFF;
            case 3:
                return frameSize[pos] & 0xFFFF;
            case 4:
                return (frameOffset[pos] >> 16) & 0xFFFF;
            case 5:
                return frameOffset[pos] & 0xFFFF;
        }
        // Unknown selectors give 0.
        return 0;
    } // getValue(int,int,int)

    // draws the image to the screen at the specified position
    public void paint(Graphics g, int x, int y, int anchor) {
        paintFrame(g, x, y, frameX, frameY, anchor, 0);
    } // paint(Graphics,int,int,int)

    public void paint(Graphics g, int x, int y, int frame, int anchor) {
        // A single frame index only picks the column; the row stays at the current frameY.
        paintFrame(g, x, y, frame, frameY, anchor, 0);
    } // paint(Graphics, int,int,int,int)

    public void paint(Graphics g, int x, int y, int col, int row, int anchor) {
        paintFrame(g, x, y, col, row, anchor, 0);
    } // paint(Graphics,int,int,int,int,int)

    // draws a certain frame to the y, x position
    public void paintFrame(Graphics g, int x0, int y0, int col, int row, int anchor, int transform) {
        if (!visible)
            return;
        if (col < 0 || row < 0)
            return;

        // store old clip values for later restoring
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipWidth = g.getClipWidth();
        int oldClipHeight = g.getClipHeight();

        // calculate new x,y position using the anchor
        int newX = x0;
        int newY = y0;

        int fWidth = getValue(2, row, col);
        int fHeight = getValue(3, row, col);
        // With a known sprite size, anchoring uses the whole sprite box, not the trimmed frame, so
        // frames of different size line up.
        if (hasSize) {
            fWidth = width;
            fHeight = height;
        }

        if ((anchor & Graphics.HCENTER) != 0) {
            newX -= fWidth >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            // RIGHT and BOTTOM subtract size - 1, so the anchor point lands on the last pixel;
            // width 32 at x 100 starts drawing at 69.
            newX -= fWidth - 1;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            newY -= fHeight >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            newY -= fHeight - 1;
        }

        // Transforms draw through drawRegion; no clip is set on this path.
        if (transform != 0) {
            int srcw = getValue(2, row, col);
            int srch = getValue(3, row, col);
            int srcx = getValue(0, row, col);
            int srcy = getValue(1, row, col);
            int offsetX = getValue(5, row, col);
            int offsetY = getValue(4, row, col);
            if (hasSize) {
                // mirrored frames take their x offset from the other side
                if (transform == 2) {
                    // With transform 2 and hasSize, the x offset is measured from the other side:
                    // width 32, frame 20 and offset 4 give 32 - 24 = 8.
                    offsetX = fWidth - (srcw + offsetX);
                }
            } else {
                // Without a known size, offsets are dropped for transformed frames, while the
                // untransformed path below still applies them.
                offsetX = 0;
                offsetY = 0;
            }

            MidletCanvas.drawRegion(g, image, srcx, srcy, srcw, srch, transform,
                    newX + offsetX, newY + offsetY, Graphics.TOP | Graphics.LEFT);
        } else {
            //shift y/x value depending on the offset we have to the real
            //values from the particular frame.
            int shiftX = newX + getValue(5, row, col);
            int shiftY = newY + getValue(4, row, col);

            // clip the area to be drawn
            g.clipRect(shiftX, shiftY, getValue(2, row, col),
                    getValue(3, row, col));

            // draw image
            g.drawImage(image, shiftX
                    - getValue(0, row, col), shiftY
                            - getValue(1, row, col), Graphics.TOP
                            | Graphics.LEFT);
        }

        // reset clip to old value
        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    } // paintFrame(Graphics,int,int,int,int,int,int)


} //PackedSprite
