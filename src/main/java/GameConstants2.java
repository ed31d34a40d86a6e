public interface GameConstants2 extends GameConstants
{
}
