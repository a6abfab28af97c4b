/*
 * Runs SmartLibManager's pending requests one at a time forever. It sleeps on SmartLibManager.lock
 * until nextRequest is set, takes that request and clears the slot under the lock, then runs it.
 */
package background;

import app.pelvotia.SmartLibManager;

/**
 * The stream-url worker: kind 1 takes the newest pending getURL request of SmartLibManager and
 * runs it, one at a time, for as long as the process lives.
 */
public final class IndexedTask implements Runnable {
    public final int kind;

    public IndexedTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        // The loop ends only when the thread is interrupted while waiting. A request that is
        // already running finishes first.
        while (true) {
            Runnable request;
            synchronized (SmartLibManager.lock) {
                // Waiting in a loop covers spurious wakeups and a notify that arrives after
                // another taker has already cleared the slot.
                while (SmartLibManager.nextRequest == null) {
                    try {
                        SmartLibManager.lock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                request = SmartLibManager.nextRequest;
                // Clearing the slot under the lock means a request posted later is the next one
                // taken. A request overwritten before it is taken never runs.
                SmartLibManager.nextRequest = null;
            }
            // The request runs outside the lock, so new requests can be posted while it works.
            request.run();
        }
    }
}
