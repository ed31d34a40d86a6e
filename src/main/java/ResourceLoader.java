public class ResourceLoader
{
}
