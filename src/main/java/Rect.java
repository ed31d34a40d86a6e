/**
 * A screen box in whole pixels: x, y is the top-left corner.
 */
public class Rect
{
    public int x;
    public int y;
    public int width;
    public int height;

    public void setBounds(int x, int y, int width, int height)
    {
        // No check: a negative width or height is stored as given.
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
