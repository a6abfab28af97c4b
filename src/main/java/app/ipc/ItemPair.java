/*
 * Record with two untyped slots; any constructor argument except 1 fills both with new Item
 * instances, while 1 leaves both null.
 */
package app.ipc;

import java.util.ArrayList;

public final class ItemPair extends Record
{

    public Object first;
    public Object second;
    
    public ItemPair(final int n) {
        super();
        if (n != 1) {
            this.first = new Item();
            this.second = new Item();
            new ArrayList<>();
        }
    }
    
}
