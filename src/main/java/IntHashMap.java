/**
 * Looks up a value by int key in 16 chained buckets, masking off the sign bit so negative keys
 * still pick a bucket in range.
 */
public class IntHashMap
{
    private IntHashEntry[] buckets = new IntHashEntry[16];
    
    public Object get(final int key) {
        for (IntHashEntry entry = this.buckets[(key & Integer.MAX_VALUE) % this.buckets.length]; entry != null; entry = entry.next) {
            if (entry.key == key) {
                return entry.value;
            }
        }
        return null;
    }
}
