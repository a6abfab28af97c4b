/*
 * Runs tasks one at a time on a single worker thread, queuing any that arrive before start and
 * letting the caller wait for each one. Before start, execute and executeFirst put tasks in
 * pendingTasks. start creates the worker, records its thread, then submits the queue in order and
 * waits on each task. After start, execute submits from other threads and blocks up to a minute
 * for the result, while a call made on the worker thread itself runs at once. Queuing and draining
 * share the pendingTasks lock, and after stop, execute does nothing.
 */
package tv.zenmetor.smartlib.engine.executor;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import tv.zenmetor.smartlib.engine.manager.LoggerManager;

public final class CoreExecutor {

    public static final Companion Companion = new Companion(null);
    /**
     * Null until start assigns it under the pendingTasks lock; while it is null, tasks are routed
     * into the queue.
     */
    public ExecutorService executorService;
    /**
     * Runnables waiting for start, guarded by synchronizing on the list itself.
     */
    public final ArrayList pendingTasks = new ArrayList();
    /**
     * The worker thread, set by captureThread before executorService is assigned.
     */
    public Thread thread;

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
        }

        private Companion() {
        }
    }

    // Runs on the worker thread and remembers it, so tasks posted from that thread run inline.
    public static final Thread captureThread(CoreExecutor executor) {
        return executor.thread = Thread.currentThread();
    }

    public final void execute(Runnable runnable) {
        Intrinsics.checkNotNullParameter(runnable, "runnable");
        ExecutorService executorService = this.executorService;
        // Callers off the worker thread take the lock even when the service is already set, so
        // during start's drain they wait until the queued tasks have run and stay ordered behind
        // them.
        if (executorService == null || Thread.currentThread() != this.thread) {
            synchronized (this.pendingTasks) {
                // Read again under the lock, since start may have assigned it after the first
                // read.
                executorService = this.executorService;
                if (executorService == null) {
                    this.pendingTasks.add(runnable);
                    return;
                }
            }
        }
        // After stop the task is dropped, without running and without any log.
        if (!executorService.isShutdown()) {
            if (Thread.currentThread() != this.thread) {
                Future future;
                ExecutorService currentService = this.executorService;
                if (currentService != null) {
                    future = currentService.submit(runnable);
                } else {
                    future = null;
                }
                if (future != null) {
                    try {
                        // Blocks the caller until the task ends or 60 seconds pass; a timeout
                        // leaves the task running and only prints the exception, and a task's own
                        // exception is printed rather than rethrown.
                        future.get(60L, TimeUnit.SECONDS);
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (TimeoutException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Running inline on the worker avoids waiting on a future that the same single
                // thread could only start after the current task, so the wait would time out.
                runnable.run();
            }
        }
    }

    public final void executeFirst(Runnable runnable) {
        Intrinsics.checkNotNullParameter(runnable, "runnable");
        // Only works before start: the task goes to the head of the queue, e.g. [A, B] becomes [C,
        // A, B]. After start the task is logged as an error and dropped.
        if (this.executorService == null) {
            synchronized (this.pendingTasks) {
                this.pendingTasks.add(0, runnable);
            }
        } else {
            LoggerManager.Companion.getInstance().printErrorLogs("BpkCoreExecutor", "Cannot execute first when the executor is started");
        }
    }

    public final void start() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        if (executorService != null) {
            try {
                // Waiting here makes sure thread is set before executorService becomes visible,
                // which the inline check in execute relies on.
                Future future = executorService.submit(() -> captureThread(this));
                if (future != null) {
                    future.get();
                }
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Run the tasks queued before the executor was started, in order.
        synchronized (this.pendingTasks) {
            this.executorService = executorService;
            Iterator it = this.pendingTasks.iterator();
            while (it.hasNext()) {
                Runnable runnable = (Runnable) it.next();
                try {
                    ExecutorService currentService = this.executorService;
                    Future pendingFuture;
                    if (currentService != null) {
                        pendingFuture = currentService.submit(runnable);
                    } else {
                        pendingFuture = null;
                    }
                    if (pendingFuture != null) {
                        // Each queued task gets the same 60-second wait; any exception, including
                        // a timeout, is printed and the loop moves on to the next task.
                        pendingFuture.get(60L, TimeUnit.SECONDS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Cleared while still holding the lock; any later execute sees the service set and no
            // longer queues.
            this.pendingTasks.clear();
        }
    }

    public final void stop() {
        ExecutorService executorService = this.executorService;
        if (executorService != null) {
            // shutdownNow interrupts a running task and discards waiting ones; the field keeps the
            // shut-down service, so later execute calls are dropped and executeFirst logs an
            // error.
            executorService.shutdownNow();
        }
    }
}
