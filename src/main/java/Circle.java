/**
 * A ring or ellipse in whole pixels: x, y is the centre and width, height the box it is drawn in.
 * AimGameScreen also keeps the state of one target on it.
 */
public class Circle
{
    public int x;
    public int y;
    public int radius;
    public int width;
    public int height;
    public int color;
    public boolean visible;

    // target state (AimGameScreen)
    public boolean hit;
    public boolean launched;
    public boolean respawn;
    public int row;
    public long time;

    // The flag is never read back; callers set visible on their own.
    public void setCircle(int x, int y, int radius, boolean filled)
    {
        this.x = x;
        this.y = y;
        this.radius = radius;
        // The box is the diameter: radius 10 gives a 20 by 20 box.
        this.width = radius << 1;
        this.height = radius << 1;
    }

    // The stroke width is not kept: callers draw with one-pixel arcs.
    public void setStroked(int x, int y, int radius, int stroke, boolean filled)
    {
        setCircle(x, y, radius, filled);
    }

    public void setShape(int x, int y, int width, int height, boolean filled)
    {
        this.x = x;
        this.y = y;
        // Radius is left as it was, so it may no longer match the box.
        this.width = width;
        this.height = height;
    }
}
