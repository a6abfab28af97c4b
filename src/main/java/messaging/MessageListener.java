/*
 * Base for receivers of an observer thread's socket messages, each with a name and thread.
 */
package messaging;

import app.ipc.AlignedBuffer;

/**
 * Receives the messages that an observer thread reads from its socket.
 */
public abstract class MessageListener {
    public String name;
    public Thread thread;

    public abstract void onMessage(int type, AlignedBuffer buffer);
}
