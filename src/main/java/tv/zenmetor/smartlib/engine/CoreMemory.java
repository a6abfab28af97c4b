/*
 * Keeps a registry of weakly held objects keyed by random six-digit ids, so an object can be
 * handed out as an int and found again without the registry keeping it alive. Every
 * NativeReference is tied to one ReferenceQueue, and get and register drain it through clean so
 * that entries whose objects were collected are dropped before searching. Both lookups are linear
 * scans of the set.
 */
package tv.zenmetor.smartlib.engine;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Random;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import tv.zenmetor.smartlib.engine.manager.LoggerManager;

public final class CoreMemory {
    public static final Companion Companion = new Companion(null);
    public static final CoreMemory instance = new CoreMemory();

    /**
     * Holds NativeReference entries. WeakReference keeps identity equality, so the set itself does
     * not merge entries for the same object; register's scan is what avoids duplicates.
     */
    public final HashSet references;
    public final ReferenceQueue referenceQueue;

    public static final class NativeReference<T> extends WeakReference<T> {
        public final int id;

        public NativeReference(T referent, int id, ReferenceQueue<? super T> q) {
            super(referent, q);
            Intrinsics.checkNotNullParameter(q, "q");
            this.id = id;
        }
    }

    public CoreMemory() {
        this.references = new HashSet();
        this.referenceQueue = new ReferenceQueue();
    }

    public static final synchronized CoreMemory getInstance() {
        return Companion.getInstance();
    }

    // Drops the entries whose referents have been garbage collected
    public final void clean() {
        while (true) {
            NativeReference nativeReference = (NativeReference) this.referenceQueue.poll();
            if (nativeReference == null) {
                return;
            }
            // The contains check skips references that release already removed from the set but
            // that the collector enqueues afterwards.
            if (this.references.contains(nativeReference)) {
                int id = nativeReference.id;
                LoggerManager.Companion.getInstance().printVerboseLogs("BpkCoreMemory", "id " + id + " removed");
                this.references.remove(nativeReference);
            }
        }
    }

    public final <T> T get(int id) {
        clean();
        for (NativeReference nativeReference : (HashSet<NativeReference>) this.references) {
            if (nativeReference.id == id) {
                // Returns null when no entry has this id, or when the entry's object was collected
                // after the last clean.
                return (T) nativeReference.get();
            }
        }
        return null;
    }

    public final int register(Object referent) {
        Intrinsics.checkNotNullParameter(referent, "referent");
        clean();
        for (NativeReference nativeReference : (HashSet<NativeReference>) this.references) {
            // Compares by identity, so an equal but distinct object gets its own id.
            if (nativeReference.get() == referent) {
                LoggerManager.Companion.getInstance().printVerboseLogs("BpkCoreMemory", "id " + nativeReference.id + " already stored");
                return nativeReference.id;
            }
        }
        // Picks a random six-digit id that is not used yet
        Random random = new Random();
        // nextInt(888889) yields 0 to 888888, so ids span 111111 to 999999; for example, a draw of
        // 0 gives 111111.
        int nextInt = random.nextInt(888889) + 111111;
        boolean collision = true;
        // After any collision a fresh id is drawn and the whole set is scanned again, until one
        // full pass finds no match.
        while (true) {
            if (!collision) {
                break;
            }
            collision = false;
            for (NativeReference existingReference : (HashSet<NativeReference>) this.references) {
                if (existingReference.id == nextInt) {
                    nextInt = random.nextInt(888889) + 111111;
                    collision = true;
                }
            }
        }
        LoggerManager.Companion.getInstance().printVerboseLogs("BpkCoreMemory", "id " + nextInt + " registered");
        NativeReference newReference = new NativeReference(referent, nextInt, this.referenceQueue);
        this.references.add(newReference);
        return nextInt;
    }

    /**
     * Logs and forgets every entry without clearing the weak references; clean ignores them when
     * they later appear in the queue.
     */
    public final void release() {
        for (NativeReference nativeReference : (HashSet<NativeReference>) this.references) {
            int id = nativeReference.id;
            LoggerManager.Companion.getInstance().printVerboseLogs("BpkCoreMemory", "id " + id + " removed");
        }
        this.references.clear();
    }

    /**
     * size does not call clean, so the count can include entries whose objects were collected but
     * not yet polled.
     */
    public final int size() {
        return this.references.size();
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}

        public static void getInstance$annotations() {}

        public final synchronized CoreMemory getInstance() {
            return CoreMemory.instance;
        }
    }
}
