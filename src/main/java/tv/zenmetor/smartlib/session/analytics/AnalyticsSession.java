/*
 * Adds nothing to AbstractSession; it wraps the given JS session object, so every call goes to the
 * shared base class.
 */
package tv.zenmetor.smartlib.session.analytics;

import com.hippo.quickjs.android.JSObject;

import tv.zenmetor.smartlib.session.streaming.AbstractSession;

/**
 * A session that only reports on playback: it has the common session calls and no URL resolution.
 */
public class AnalyticsSession extends AbstractSession {
    public AnalyticsSession(JSObject object) {
        super(object);
    }
}
