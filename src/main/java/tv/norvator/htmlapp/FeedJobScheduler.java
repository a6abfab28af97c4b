/*
 * Refreshes this app's TV preview channel from an XML feed as a scheduled job. onStartJob starts a
 * worker thread that opens a GET connection to the URL in the job's feedUrl extra and parses the
 * response with readFeed into a Feed of Asset items. updateChannel then inserts or updates the
 * app's channel in the TV provider, replaces its preview programs and stores its logo. The deep
 * link host string resource serves both steps, as the channel's app link and as the base of each
 * asset's deep link. The worker ends the job with jobFinished and asks for a retry when an
 * exception escapes the fetch, parse or publish.
 */
package tv.norvator.htmlapp;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Build;
import android.util.JsonReader;
import android.util.Xml;

import androidx.tvprovider.media.tv.ChannelLogoUtils;
import androidx.tvprovider.media.tv.PreviewChannel;
import androidx.tvprovider.media.tv.PreviewChannelHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

import app.watchnext.AssetHelper;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.obteria.kplus.R;

/**
 * Job service that parses content feeds and publishes them as TV preview channels.
 */
public final class FeedJobScheduler extends JobService {

    public static final int DEFAULT_ID;

    static {
        DEFAULT_ID = 0;
    }

    /** Internal provider id that tags the channel of this app */
    public final String internalProviderId;

    public FeedJobScheduler() {
        // Together with the package name, this provider id is how updateChannel finds the app's
        // existing channel; a different value would make the next run insert a new channel rather
        // than update the old one.
        internalProviderId = "default";
    }

    @Override
    public final boolean onStartJob(JobParameters jobParameters) {
        // onStartJob is called on the main thread, and the network fetch and provider writes must
        // run elsewhere, so the work goes to a new thread.
        Thread thread = new Thread(() -> runFeedJob(jobParameters), "InitChannelsBroadcastReceiver");
        thread.start();

        // Returning true tells the system the job is still running; it stays held until runFeedJob
        // calls jobFinished.
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters jobParameters) {
        // Returning true asks the system to reschedule a stopped job; the worker thread is not
        // stopped here and may still finish and call jobFinished.
        return true;
    }


    /**
     * Fetches the feed at the job's "feedUrl" extra and publishes it; a failed fetch or parse asks
     * for the job to be run again.
     */
    final void runFeedJob(JobParameters jobParameters) {
        boolean retry = false;
        try {
            // A missing extra or a URL that cannot be parsed makes the code below throw, which
            // lands in the catch and so in a retry.
            String feedUrl = jobParameters.getExtras().getString(FEED_URL_EXTRA);
            HttpURLConnection connection = openConnection(feedUrl);
            // openConnection returns null when the URL opens a connection that is not HTTP; then
            // nothing is published and the job finishes without a retry.
            if (connection != null) {
                try {
                    String deeplinkHost = getString(R.string.deep_link);
                    // getInputStream is where the request is actually sent; parseFeed closes the
                    // stream whether parsing succeeds or fails.
                    updateChannel(parseFeed(connection.getInputStream(), deeplinkHost), deeplinkHost);
                } finally {
                    // disconnect runs even when the fetch, parse or publish throws, before the
                    // catch below asks for a retry.
                    connection.disconnect();
                }
            }
        } catch (Exception e) {
            retry = true;
        }
        jobFinished(jobParameters, retry);
    }

    /** The job extra that holds the feed's url. */
    public static final String FEED_URL_EXTRA = "feedUrl";

    /**
     * Given a [feed] insert a channel into the Content Provider and add in programs to it.
     */
    public final void updateChannel(Feed feed, String deeplink_host)  {

        PreviewChannelHelper repository = new PreviewChannelHelper(getApplicationContext());

        // Channel row values under TvContract column names; the same set serves both the insert of
        // a new channel and the update of an existing one.
        ContentValues values = new ContentValues();
        String providerId = this.internalProviderId;
        values.put("internal_provider_id", providerId);
        values.put("type", "TYPE_PREVIEW");
        String displayName = feed.getFeedName();
        values.put("display_name", displayName);
        values.put("description", "");

        // The app link is only the https scheme plus the deep link host, with no path or query.
        Uri uri = new Uri.Builder().scheme("https")
                .authority(deeplink_host)
                .build();
        values.put("app_link_intent_uri", uri == null ? null : uri.toString());

        // Look for the channel this app already published under its provider id
        PreviewChannel channel = null;
        // The first channel owned by this package with the same provider id wins; channels of
        // other apps or with other provider ids are passed over.
        Iterator iterator = repository.getAllChannels().iterator();
        while (iterator.hasNext()) {
            PreviewChannel candidate = (PreviewChannel) iterator.next();
            if (Intrinsics.areEqual(candidate.getPackageName(), getApplicationContext().getPackageName())
                    && Intrinsics.areEqual(candidate.getInternalProviderId(), providerId)) {
                channel = candidate;
                break;
            }
        }

        Number channelId = null;
        if (channel != null) {
            channelId = channel.getId();
        }

        // With no matching channel a new one is inserted; if the insert returns no URI, channelId
        // stays null and the logo and programs below are skipped.
        if (channelId == null) {
            Uri inserUri = getApplicationContext().getContentResolver().insert(TvContract.Channels.CONTENT_URI, values);
            if (inserUri != null) {
                channelId = ContentUris.parseId(inserUri);
                ArrayList appChannels = new ArrayList<>();
                for (Object entry : repository.getAllChannels()) {
                    if (Intrinsics.areEqual(((PreviewChannel) entry).getPackageName(), getApplicationContext().getPackageName())) {
                        appChannels.add(entry);
                    }
                }
                // Only ask for browsability when none of this app's channels is browsable yet
                boolean anyBrowsable = false;
                for (Object entry : appChannels) {
                    if (((PreviewChannel) entry).isBrowsable()) {
                        anyBrowsable = true;
                        break;
                    }
                }
                if (!anyBrowsable) {
                    // requestChannelBrowsable exists only from API 26, so older devices skip the
                    // request.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        TvContract.requestChannelBrowsable(getApplicationContext(), channelId.longValue());
                    }
                }
            }
        } else {
            // An existing channel first loses all its preview programs, selected by the channel
            // query parameter, so republishing the feed does not add duplicates; its row is then
            // updated with the new values.
            Uri uri1 = TvContract.PreviewPrograms.CONTENT_URI.buildUpon()
                    .appendQueryParameter("channel", String.valueOf(channelId.longValue()))
                    .build();
            getApplicationContext().getContentResolver().delete(uri1, null, null);
            getApplicationContext().getContentResolver().update(
                    TvContract.buildChannelUri(channelId.longValue()), values, null, null);
        }
        if (channelId != null) {
            String packageName = "android.resource://" + getApplicationContext().getPackageName() + "/" + R.drawable.ic_logo;
            Uri uri2 = Uri.parse(packageName);
            ChannelLogoUtils.storeChannelLogo(getApplicationContext(), channelId.longValue(), uri2);
            List<Asset> items = feed.getItems();
            // Programs are published in feed order; an exception other than SecurityException
            // stops the loop and reaches runFeedJob, and the retried run deletes the programs
            // already published before publishing them all again.
            for (Asset item : items) {
                long id = channelId.longValue();
                try {
                    repository.publishPreviewProgram(item.toPreviewProgram(id));
                } catch (SecurityException e) {
                    // a program that may not be inserted is skipped
                }
            }
        }
    }

    /**
     * Prepares, but does not send, a GET request with a 10 s read timeout and a 15 s connect
     * timeout; returns null for a URL whose connection is not HTTP, and rethrows an IOException
     * unchanged through sneakyThrow.
     */
    public static HttpURLConnection openConnection(String urlString) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlString);
            URLConnection ucon = url.openConnection();
            if (ucon instanceof HttpURLConnection) {
                conn = (HttpURLConnection) ucon;

                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
        return conn;
    }

    public static Feed parseFeed(InputStream inputStream, String deeplink_host) {
        try {
            Feed feed;
            try {
                XmlPullParser parser = Xml.newPullParser();
                // With namespace processing off, tag names are matched exactly as written, prefix
                // included.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(inputStream, null);
                // nextTag skips the prolog and whitespace and stops on the root element, so
                // readFeed begins on a START_TAG.
                parser.nextTag();
                feed = readFeed(parser, deeplink_host);
            } catch (Throwable e) {
                // closes the stream and keeps a failure of close as suppressed on e
                CloseableKt.closeFinally(inputStream, e);
                throw e;
            }
            CloseableKt.closeFinally(inputStream, null);
            return feed;
        } catch (IOException | XmlPullParserException e) {
            // I/O and parse failures leave through sneakyThrow unchanged, so runFeedJob sees the
            // original exception.
            throw sneakyThrow(e);
        }
    }

    /**
     * Walks the parser events once. Outside items it keeps the latest TEXT and assigns it on the
     * END_TAG of name or category, so <name>Movies</name> sets the feed name to Movies. On an item
     * START_TAG an inner loop consumes every event up to the next </item>, so name and category
     * tags inside an item never reach the outer switch. Image, title and deeplink are read there,
     * and each item adds one Asset in document order.
     */
    public static Feed readFeed( XmlPullParser parser, String deeplink_host) throws IOException, XmlPullParserException {

        List<Asset> items = new ArrayList<Asset>();

        String name = "";
        String catName = "";
        String text = "";

        int event = parser.getEventType();

        while (event != XmlPullParser.END_DOCUMENT) {
            String tagName = parser.getName();
            switch (event) {
                case XmlPullParser.START_TAG:
                    if (Intrinsics.areEqual(tagName, "item")) {
                        int itemindex = parser.getEventType();
                        AssetImage imageInfo = new AssetImage();
                        // Defaults for an item with no image element: ratio 5 and an empty URL,
                        // the same code an image gets when its ratio text is not recognised.
                        imageInfo.ratio = 5;
                        imageInfo.url = "";
                        // Uri.EMPTY stays as the deep link when the item has no deeplink element.
                        Uri deeplink = Uri.EMPTY;
                        String itemText = "";
                        String title = "";
                        // The loop starts on the item's own START_TAG, which matches no case it
                        // acts on, and each step ends with parser.next().
                        itemLoop:
                        while (itemindex != XmlPullParser.END_DOCUMENT) {
                            String itemTag = parser.getName();
                            switch (itemindex) {
                                case XmlPullParser.START_TAG:
                                    // The image loop likewise starts on its own START_TAG and
                                    // stops at </image>; imageInfo is then rebuilt, so when an
                                    // item has several image elements the last one counts.
                                    if (Intrinsics.areEqual(itemTag, "image")) {
                                        int imageIndex = parser.getEventType();
                                        String imageText = "";
                                        String imageUrl = "";
                                        int ratio = 5;
                                        imageLoop:
                                        while (imageIndex != XmlPullParser.END_DOCUMENT) {
                                            String imageTag = parser.getName();
                                            switch (imageIndex) {
                                                case XmlPullParser.END_TAG:
                                                    if (imageTag != null) {
                                                        // The hash picks a candidate tag name and equals
                                                        // confirms it, so any other tag, even one whose hash
                                                        // collides, changes nothing.
                                                        switch (imageTag.hashCode()) {
                                                            case 116079:
                                                                if (imageTag.equals("url")) {
                                                                    imageUrl = imageText;
                                                                }
                                                                break;
                                                            case 100313435:
                                                                if (imageTag.equals("image")) {
                                                                    break imageLoop;
                                                                }
                                                                break;
                                                            case 108285963:
                                                                if (imageTag.equals("ratio")) {
                                                                    // Each recognised ratio text maps to its own code;
                                                                    // any other text, including whitespace, gets the
                                                                    // default 5.
                                                                    switch (imageText) {
                                                                        case "1:1":
                                                                            ratio = 3;
                                                                            break;
                                                                        case "2:3":
                                                                            ratio = 4;
                                                                            break;
                                                                        case "3:2":
                                                                            ratio = 1;
                                                                            break;
                                                                        case "4:3":
                                                                            ratio = 2;
                                                                            break;
                                                                        case "16:9":
                                                                            ratio = 0;
                                                                            break;
                                                                        default:
                                                                            ratio = 5;
                                                                            break;
                                                                    }
                                                                }
                                                                break;
                                                        }
                                                    }
                                                    break;
                                                case XmlPullParser.TEXT:
                                                    // url and ratio take the latest text seen inside the
                                                    // image at their end tags; whitespace between tags
                                                    // is reported as text too.
                                                    imageText = parser.getText();
                                                    break;
                                            }
                                            imageIndex = parser.next();
                                        }
                                        imageInfo = new AssetImage(ratio, imageUrl);
                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    if (itemTag != null) {
                                        switch (itemTag.hashCode()) {
                                            case 3242771:
                                                if (itemTag.equals("item")) {
                                                    break itemLoop;
                                                }
                                                break;
                                            case 110371416:
                                                if (itemTag.equals("title")) {
                                                    // title takes the latest text seen in the item,
                                                    // which is the element's own content when it has
                                                    // any.
                                                    title = itemText;
                                                }
                                                break;
                                            case 629233382:
                                                if (itemTag.equals("deeplink")) {
                                                    // The deeplink text must be a JSON object; values
                                                    // under assetdetails and playasset are read with
                                                    // nextString and other keys are skipped. Malformed
                                                    // JSON throws out of readFeed, fails the whole feed
                                                    // and leads to a retry.
                                                    StringReader stringReader = new StringReader(itemText);
                                                    JsonReader reader = new JsonReader(stringReader);
                                                    reader.beginObject();
                                                    String currentAssetId = null;
                                                    String assetId = null;
                                                    while (reader.hasNext()) {
                                                        String key = reader.nextName();
                                                        if (Intrinsics.areEqual(key, "assetdetails")) {
                                                            assetId = reader.nextString();
                                                        } else if (Intrinsics.areEqual(key, "playasset")) {
                                                            currentAssetId = reader.nextString();
                                                        } else {
                                                            reader.skipValue();
                                                        }
                                                    }
                                                    reader.endObject();
                                                    // For {"assetdetails":"42"} the URI is built from 42
                                                    // with false; for
                                                    // {"playasset":"7","assetdetails":"42"} it is built
                                                    // from 7 with true; with neither key the deep link
                                                    // is Uri.EMPTY.
                                                    if (currentAssetId == null && assetId == null) {
                                                        deeplink = Uri.EMPTY;
                                                    } else {
                                                        // a playable asset takes precedence over asset details
                                                        if (currentAssetId != null) {
                                                            assetId = currentAssetId;
                                                        }
                                                        deeplink = AssetHelper.buildAssetUri(assetId, deeplink_host, currentAssetId != null);
                                                    }
                                                }
                                                break;
                                        }
                                    }
                                    break;
                                case XmlPullParser.TEXT:
                                    // As in the outer loop, only the latest text is kept, and
                                    // title and deeplink read it at their own end tags.
                                    itemText = parser.getText();
                                    break;
                            }
                            itemindex = parser.next();
                        }
                        // An Asset is added even when title, image or deeplink is absent, carrying
                        // the defaults set above.
                        items.add(new Asset(title, imageInfo, deeplink));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (Intrinsics.areEqual(tagName, "name")) {
                        // name and category take the latest outer text, which for a filled element
                        // is its own content.
                        name = text;
                    } else if (Intrinsics.areEqual(tagName, "category")) {
                        catName = text;
                    }
                    break;
                case XmlPullParser.TEXT:
                    text = parser.getText();
                    break;
            }
            event = parser.next();
        }
        // A tag that never appears leaves name or category as an empty string.
        return new Feed(name, catName, items);
    }

    /**
     * Type erasure makes the cast unchecked, so the checked exception is thrown as it is without
     * being declared; the RuntimeException return type only lets callers write throw
     * sneakyThrow(e), and the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
