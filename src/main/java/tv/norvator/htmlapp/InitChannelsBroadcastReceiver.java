/*
 * Reacts to the launcher's channel setup broadcast by handing the feed url to FeedJobScheduler as
 * a scheduled job. The url comes from the shared preferences, falling back to a string resource.
 * The job is built with the url in its extras and only needs some network to run.
 */
package tv.norvator.htmlapp;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;

import com.obteria.kplus.R;

/**
 * When the launcher asks the app to set up its channels (INITIALIZE_PROGRAMS), schedules the feed
 * job, which publishes the feed as a launcher channel. The feed's url is the "feedUrl" preference,
 * else the html_feed_url resource; without one nothing is scheduled.
 */
public final class InitChannelsBroadcastReceiver extends BroadcastReceiver {
    public static final int JOB_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A saved preference under FEED_URL_EXTRA wins over the bundled resource, so a url stored
        // earlier overrides the build default.
        String feedUrl = SharedPrefs.INSTANCE.get(context).getString(FeedJobScheduler.FEED_URL_EXTRA,
                context.getString(R.string.html_feed_url));
        if (feedUrl == null || feedUrl.isEmpty()) {
            return;
        }
        PersistableBundle extras = new PersistableBundle();
        // The extras use the same key as the preference, FEED_URL_EXTRA, so the job can read the
        // url back from its parameters.
        extras.putString(FeedJobScheduler.FEED_URL_EXTRA, feedUrl);
        // JOB_ID is fixed, so a later broadcast schedules the same job again and JobScheduler
        // replaces the pending one instead of adding a second.
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, FeedJobScheduler.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(extras)
                .build();
        context.getSystemService(JobScheduler.class).schedule(job);
    }
}
