/*
 * Adds to MidletCanvas a set of flag bits and a second pending set; clearFlag turns given bits off
 * in flags.
 */
import javax.microedition.midlet.MIDlet;

public abstract class FlaggedCanvas extends MidletCanvas implements GameConstants
{
    public int flags;
    public int pendingFlags;
    
    public FlaggedCanvas(final MIDlet midlet) {
        super(midlet);
    }
    
    public void clearFlag(final int flag) {
        if ((this.flags & flag) != 0x0) {
            this.flags &= ~flag;
        }
    }
}
