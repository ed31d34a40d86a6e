public class SoundEngine
{
}
