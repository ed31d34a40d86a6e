/**
 * A chained bucket node pairing an int key with its value and the next node.
 */
public class IntHashEntry
{
    public int key;
    public Object value;
    public IntHashEntry next;
}
