/*
 * Mutable holder of the unread inbox count, posted on the event bus; the count starts at 0.
 */
package com.obteria.kplus.moengage.notification;

/** Otto event carrying the number of unread inbox messages. */
public class UnReadMessage {
    private int count;

    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }

}
