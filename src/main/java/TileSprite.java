/*
 * Draws single frames from an image laid out as an evenly divided grid of cells. The constructor
 * loads the image, setGrid derives the cell size from the column and row counts, and the paint
 * overloads default the column and row to frameX and frameY. Painting adjusts the anchor, clips to
 * one cell, shifts the whole image so the chosen cell falls in the clip, and then restores the
 * clip.
 */
import javax.microedition.lcdui.Graphics;

public class TileSprite extends Sprite {
    public TileSprite() {
    }

    public TileSprite(String path, int imageCols, int imageRows) {
        super(path);
        this.setGrid(imageCols, imageRows);
        // Reported only after the grid has been derived from the loaded image.
        ResourceLoader.onLoaded();
    }

    public Sprite copy() {
        TileSprite copy = new TileSprite();
        this.copyTo(copy);
        return copy;
    }

    public void setGrid(int cols, int rows) {
        // The position is replaced by a new point at the origin on every call.
        this.position = new MovingPoint(0, 0);
        this.frameCols = cols;
        this.frameRows = rows;
        // The cell size uses integer division, so a 96-wide image with 4 columns gives 24-wide
        // cells.
        this.width = this.image.getWidth() / cols;
        this.height = this.image.getHeight() / rows;
        this.reset();
    }

    public void paint(Graphics g, int anchorX, int anchorY, int anchor) {
        this.paint(g, anchorX, anchorY, this.frameX, this.frameY, anchor);
    }

    public void paint(Graphics g, int anchorX, int anchorY, int col, int anchor) {
        this.paint(g, anchorX, anchorY, col, this.frameY, anchor);
    }

    public void paint(Graphics g, int anchorX, int anchorY, int col, int row, int anchor) {
        // A negative column or row draws nothing.
        if (this.visible && col >= 0 && row >= 0) {
            int savedClipX = g.getClipX();
            int savedClipY = g.getClipY();
            int savedClipW = g.getClipWidth();
            int savedClipH = g.getClipHeight();
            // HCENTER and RIGHT centre or right-align horizontally; VCENTER and BOTTOM do the same
            // vertically.
            if ((anchor & Graphics.HCENTER) != 0) {
                anchorX -= this.width >> 1;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                // RIGHT and BOTTOM subtract one less than the size.
                anchorX -= this.width - 1;
            }

            if ((anchor & Graphics.VCENTER) != 0) {
                anchorY -= this.height >> 1;
            } else if ((anchor & Graphics.BOTTOM) != 0) {
                anchorY -= this.height - 1;
            }

            g.clipRect(anchorX, anchorY, this.width, this.height);
            // Anchor 20 is TOP | LEFT. The image is shifted left and up by whole cells, so column
            // 2 of a 24-wide cell draws the image 48 units left of the clip.
            g.drawImage(this.image, anchorX - this.width * col, anchorY - this.height * row, 20);
            g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
        }
    }
}
