public class SoundEffects extends SoundEngine
{
}
