public class Rect
{
}
