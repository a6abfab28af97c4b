/*
 * Lets one thread block until another signals completion, with a 60-second cap. The notified flag,
 * set under the lock, makes a signal that arrives before the wait return at once instead of being
 * missed.
 */
package tv.zenmetor.smartlib.engine.executor;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public abstract class MotorJSCallback {

    public boolean notified;

    public final ReentrantLock lock = new ReentrantLock();

    public final Condition condition = lock.newCondition();

    public final boolean getNotified() {
        return this.notified;
    }

    public final void notifyCallback() {
        this.lock.lock();
        try {
            this.notified = true;
            this.condition.signal();
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Neither notifyCallback nor waitCallback clears the flag, so reusing a callback needs
     * setNotified(false) first.
     */
    public final void setNotified(boolean notified) {
        this.notified = notified;
    }

    public final void waitCallback() {
        this.lock.lock();
        try {
            if (!this.notified) {
                try {
                    // Waits once, returning on signal, after 60 seconds, or on interrupt, which is
                    // printed and not re-raised.
                    this.condition.await(60000L, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            this.lock.unlock();
        }
    }
}
