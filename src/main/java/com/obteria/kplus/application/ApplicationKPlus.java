/*
 * Keeps the single application instance in a static field so code without a context can reach it,
 * and in onCreate sets up shared state: a persistent device id, the stored language on the app's
 * resources, a foreground tracker, and the MoEngage push listener and inbox adapter. The tracker
 * counts started activities to tell whether the app is in the foreground, and on every activity
 * resume asks the Otto bus manager to post the events it has held. ActivityBase reads the
 * foreground flag to decide whether to hold configuration changes, and calls updateLanguage to
 * localise each screen.
 */
package com.obteria.kplus.application;

import android.app.Activity;
import android.app.Application;

import app.norvator.tv.norvator.ExApplication;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;

import com.moe.pushlibrary.MoEHelper;
import com.moengage.addon.inbox.InboxManager;
import com.moengage.push.PushManager;
import com.obteria.kplus.adapter.NotificationInboxAdapter;
import com.obteria.kplus.moengage.notification.CustomPushListener;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.utility.UtilitySharedPreference;

import java.util.Locale;
import java.util.UUID;

/**
 * The application: the context the app's helpers use, whether an activity of the app is in the
 * foreground (REST results queued on the Otto bus are delivered when it comes to the foreground),
 * the device id the requests carry, the selected language, and MoEngage with the app's push
 * listener and inbox adapter.
 */
public class ApplicationKPlus extends ExApplication {

    /**
     * Set in onCreate; getContext returns null before that.
     */
    private static ApplicationKPlus instance;

    private int startedActivities = 0;

    public static ApplicationKPlus getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the setup calls below, so code they run can already use getContext.
        instance = this;
        initializeDeviceId();
        updateLanguage(this);
        registerActivityLifecycleCallbacks(new ForegroundTracker());
        MoEHelper.getInstance(this);
        PushManager.getInstance().setMessageListener(new CustomPushListener());
        InboxManager.getInstance().setInboxAdapter(new NotificationInboxAdapter());
    }

    /** The id the requests carry for this device: the Android id, else a random id, kept once made. */
    private void initializeDeviceId() {
        // Only a missing or empty stored id is replaced, so once saved the id stays the same
        // across launches; a device without an Android id gets a random UUID.
        String deviceId = UtilitySharedPreference.getDeviceId();
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            if (deviceId == null || deviceId.isEmpty()) {
                deviceId = UUID.randomUUID().toString();
            }
            UtilitySharedPreference.setDeviceId(deviceId);
        }
    }

    public boolean isIsInForeground() {
        return startedActivities > 0;
    }

    /** Applies the selected language (English or Vietnamese) to the app's and the context's resources. */
    public void updateLanguage(Context context) {
        // Any stored value other than ENGLISH, including none, selects Vietnamese.
        Locale locale = UtilitySharedPreference.ENGLISH.equals(UtilitySharedPreference.getSelectedLanguage())
                ? new Locale("en") : new Locale("vi");
        // Also changes the JVM default locale, which affects string and date formatting done
        // without an explicit locale.
        Locale.setDefault(locale);
        apply(getResources(), locale);
        // An activity's resources can be a different object from the app's; the identity check
        // skips a second update when they are the same.
        if (context != null && context.getResources() != getResources()) {
            apply(context.getResources(), locale);
        }
    }

    private static void apply(Resources resources, Locale locale) {
        // Works on a copy, so the current configuration object is not changed in place before
        // updateConfiguration.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** Counts the started activities; the first one started brings the app to the foreground. */
    private class ForegroundTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Runs on every resume, not only the first, so held events reach whichever screen is
            // showing now.
            OttoBusManager.getInstance().postEventsFromArray();
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Counting starts rather than resumes keeps the count at 1 or more while one activity
            // hands over to another (1, then 2, then 1), so the app stays in the foreground during
            // the switch; the floor at 0 stops an unmatched stop from making it negative.
            startedActivities = Math.max(0, startedActivities - 1);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
