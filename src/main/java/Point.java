public class Point
{
}
