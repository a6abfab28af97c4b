package com.obteria.kplus.otto;

import com.obteria.kplus.application.ApplicationKPlus;
import com.obteria.kplus.model.ResponseEventList;
import com.squareup.otto.Bus;

/**
 * Single access point to the Otto bus; events sent through postEvent are queued and delivered only
 * while the app is in foreground.
 */
public class OttoBusManager {

    private static OttoBusManager mInstance = null;
    private Bus eventBus;
    private ResponseEventList<Object> responseEventList;

    /**
     * Runs on every queued add; in background the event stays in the list until
     * postEventsFromArray is called.
     */
    private ResponseEventList.IListChangeListener listChangeListener = new ResponseEventList.IListChangeListener() {

        @Override
        public void itemAdded() {
            // Post queued events right away while the app is in foreground
            if (ApplicationKPlus.getContext().isIsInForeground()) {
                postEventsFromArray();
            }
        }
    };

    private OttoBusManager() {
        eventBus = new Bus();
        responseEventList = new ResponseEventList<Object>(listChangeListener);
    }

    /*
        Returns singleton instance
     */
    public static OttoBusManager getInstance() {
        // Lazy creation is unsynchronized, so the first call should come from a single thread.
        if (null == mInstance) {
            mInstance = new OttoBusManager();
        }
        return mInstance;
    }

    /*
        Wrapper for Event Bus to register
     */
    public void register(Object object) {
        eventBus.register(object);
    }

    /*
        Wrapper for Event Bus to Unregister
     */
    public void unregister(Object object) {
        eventBus.unregister(object);
    }

    /*
       * Adds event to response list. In case app is in background,
       * object will not be posted immediately and will be kept in the list
       * until postEventsFromArray is called.
       */
    public void postEvent(Object object) {
        responseEventList.addEvent(object);
    }

    public void postEventsFromArray() {
        // Drains the whole queue in FIFO order; null entries are dropped rather than posted.
        while (responseEventList.size() > 0) {
            Object object = responseEventList.remove(0);
            if (object != null) {
                eventBus.post(object);
            }
        }
    }

    /*
       * Wrapper for Event Bus to post an object.
       * This post the event immediately.
       */
    public void postNow(Object object) {
        // Bypasses the queue and the foreground check; null is ignored.
        if (object != null) {
            eventBus.post(object);
        }
    }
}
