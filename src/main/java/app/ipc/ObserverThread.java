/*
 * A background thread that owns a local server socket with a unique name, accepts one client, and
 * reads length-prefixed frames from it. Each complete frame is wrapped in an AlignedBuffer; an
 * outer envelope of boolean, message type, two strings and an int is consumed, and the rest goes
 * to the dispatcher's onMessage. The socket is created in the constructor, and run blocks in
 * accept. Because stopped is true after construction, the read loop runs only if stopped is
 * cleared before run reaches it.
 */
package app.ipc;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.util.UUID;

import messaging.MessageListener;

public final class ObserverThread extends Thread
{

    /**
     * Upper bound on a whole frame, header included; frames announcing more than this are skipped.
     */
    public final int bufferSize;

    /**
     * Eight on devices with a 64-bit ABI, otherwise four, matching the alignment AlignedBuffer
     * picks by the same test.
     */
    public final int headerSize;

    /**
     * Read timeout on the client socket; a timeout surfaces as an IOException caught inside the
     * loop, so stopped is rechecked about once a second.
     */
    public final int timeoutMs;

    public final int maxPending;

    public final MessageListener dispatcher;

    public LocalServerSocket serverSocket;

    public LocalSocket clientSocket;

    public InputStream inputStream;

    public String socketName;

    public boolean stopped;

    public boolean running;

    public ObserverThread(final ObserverDispatcher dispatcher) {
        super();
        this.bufferSize = 10240;
        this.headerSize = ((Build.SUPPORTED_64_BIT_ABIS.length > 0) ? 8 : 4);
        this.timeoutMs = 1000;
        this.maxPending = 1;
        this.serverSocket = null;
        this.clientSocket = null;
        this.inputStream = null;
        this.socketName = null;
        this.stopped = true;
        this.running = false;
        this.dispatcher = dispatcher;
        // A random UUID suffix gives each instance its own socket name.
        this.socketName = "/vendor/kreatv/tmp/kreatv_java_observer_" + UUID.randomUUID().toString();
        try {
            this.serverSocket = new LocalServerSocket(this.socketName);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void run() {
        try {
            this.running = true;
            // Blocks until a single client connects; after that no further clients are accepted.
            this.clientSocket = this.serverSocket.accept();
            if (this.clientSocket != null) {
                this.clientSocket.setSoTimeout(this.timeoutMs);
                this.inputStream = this.clientSocket.getInputStream();
                final byte[] b = new byte[this.bufferSize];
                while (!this.stopped) {
                    try {
                        // End of stream while reading the header ends the loop and the thread.
                        if (this.inputStream.read(b, 0, this.headerSize) < 0) {
                            break;
                        }
                        // The first four bytes hold the little-endian message length
                        final int length = (b[0] & 0xFF) + ((b[1] & 0xFF) << 8) + ((b[2] & 0xFF) << 16) + ((b[3] & 0xFF) << 24);
                        // The length counts the header itself. For example, on a 64-bit device a
                        // length of 40 leads to 32 payload bytes being read into b starting at
                        // offset 8.
                        if (length < this.headerSize || length > this.bufferSize) {
                            continue;
                        }
                        int read = 0;
                        // Reads repeat until the full payload arrives or the stream ends, since
                        // one read may return fewer bytes than asked.
                        while (read < length - this.headerSize) {
                            final int n = this.inputStream.read(b, this.headerSize + read, length - this.headerSize - read);
                            if (n < 0) {
                                break;
                            }
                            read += n;
                        }
                        // Empty or short payloads are dropped and the loop waits for the next
                        // header.
                        if (read <= 0 || read < length - this.headerSize) {
                            continue;
                        }
                        // Passing read plus header size as the start makes AlignedBuffer read
                        // backwards from the end of this frame, ignoring stale bytes left in b by
                        // earlier frames.
                        final AlignedBuffer buffer = new AlignedBuffer(b, read + this.headerSize);
                        buffer.readBoolean();
                        final int messageType = buffer.readInt();
                        buffer.readString();
                        buffer.readString();
                        buffer.readInt();
                        this.dispatcher.onMessage(messageType, buffer);
                    }
                    catch (IOException ex2) {}
                    catch (BufferUnderflowException ex4) {}
                }
            }
        }
        catch (IOException ex3) {
            ex3.printStackTrace();
        }
        // Cleared however run exits, whether by end of stream, stop or a failed accept.
        this.running = false;
    }

}
