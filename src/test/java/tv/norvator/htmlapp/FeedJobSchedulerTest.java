/*
 * Checks how the launcher channel is set up, in two stages. First, preferences hold a feed URL,
 * and the program-initialisation broadcast must schedule exactly one FeedJobScheduler job carrying
 * that URL. Second, the job's parseFeed turns an inline XML feed into a Feed. updateChannel then
 * publishes that Feed as one preview channel whose programs can be read back through the TV
 * provider. Calling updateChannel twice shows that a run replaces the programs rather than adding
 * to them.
 */
package tv.norvator.htmlapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.database.Cursor;

import androidx.tvprovider.media.tv.PreviewChannel;
import androidx.tvprovider.media.tv.PreviewChannelHelper;
import androidx.tvprovider.media.tv.TvContractCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The launcher's channel set-up: the job is scheduled, and the feed becomes a launcher channel. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobSchedulerTest {
    private static final String FEED = "<?xml version=\"1.0\"?><feed><name>Highlights</name><category>movies</category>"
            + "<item><title>First</title><image><url>https://img.example/1.jpg</url><ratio>16:9</ratio></image>"
            + "<deeplink>{\"playasset\":\"a1\"}</deeplink></item>"
            + "<item><title>Second</title><deeplink>{\"assetdetails\":\"a2\"}</deeplink></item></feed>";

    @Test
    public void initializeProgramsSchedulesTheFeedJob() {
        // commit() writes synchronously, so the receiver called next already sees the URL stored
        // in the "htmlapp" preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("htmlapp", 0).edit()
                .putString("feedUrl", "http://127.0.0.1:8089/feed.xml").commit();
        new InitChannelsBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("android.media.tv.action.INITIALIZE_PROGRAMS"));
        // Exactly one pending job must exist, aimed at FeedJobScheduler and carrying the same
        // feedUrl string in its extras.
        List<JobInfo> jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(FeedJobScheduler.class.getName(), jobs.get(0).getService().getClassName());
        assertEquals("http://127.0.0.1:8089/feed.xml", jobs.get(0).getExtras().getString("feedUrl"));
    }

    @Test
    public void feedIsPublishedAsOneChannelWhoseProgramsAreReplacedOnEachRun() {
        FeedJobScheduler job = Robolectric.buildService(FeedJobScheduler.class).create().get();
        // parseFeed takes the XML stream plus the host that deep links are later built on; the
        // name and category come from the <name> and <category> elements.
        Feed feed = FeedJobScheduler.parseFeed(new ByteArrayInputStream(FEED.getBytes(StandardCharsets.UTF_8)), "tvapp.example");
        assertEquals("Highlights", feed.getFeedName());
        assertEquals("movies", feed.getCategory());
        // Two runs with the same feed must still leave one channel with two programs, so each run
        // replaces the channel's programs instead of adding another set.
        job.updateChannel(feed, "tvapp.example");
        job.updateChannel(feed, "tvapp.example");

        List<PreviewChannel> channels = new PreviewChannelHelper(job).getAllChannels();
        assertEquals(1, channels.size());
        assertEquals("Highlights", channels.get(0).getDisplayName());
        try (Cursor cursor = job.getContentResolver().query(
                TvContractCompat.buildPreviewProgramsUriForChannel(channels.get(0).getId()), null, null, null, null)) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("First", cursor.getString(cursor.getColumnIndexOrThrow("title")));
            // The first item's image ratio "16:9" is stored as 0, the provider's 16:9 aspect-ratio
            // value.
            assertEquals(0, cursor.getInt(cursor.getColumnIndexOrThrow("poster_art_aspect_ratio")));
            String intent = cursor.getString(cursor.getColumnIndexOrThrow("intent_uri"));
            // The playasset deep link becomes an https link on the host passed to updateChannel,
            // with its JSON parameters URL-encoded into the params query.
            assertEquals("https://tvapp.example/link/asset?params=%7B%22values%22%3A%7B%22id%22%3A%22a1%22%2C%22autoPlay%22%3Atrue%7D%7D", intent);
        }
    }
}
