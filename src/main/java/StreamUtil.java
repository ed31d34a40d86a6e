public class StreamUtil
{
}
