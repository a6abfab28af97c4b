package com.obteria.kplus.analytics;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The type Analytics utility.
 */
public class AnalyticsUtility {

    /**
     * Joins the list into a comma separated string.
     *
     * @param list the list
     * @return the joined string, or null if the list is null
     */
    public static String convertListToString(ArrayList<String> list){
        return list != null ? TextUtils.join(", ", list):null;
    }

    /**
     * Gets the CDN host name from a url.
     *
     * @param url the url
     * @return the CDN name
     */
    public static String getCDNName(String url) {
        String cdn = "";

        if (url != null && !TextUtils.isEmpty(url)) {
            String startCutUrl = url.substring(url.indexOf("/") + 2);
            int hostEnd = startCutUrl.indexOf("/");
            // With no path after the host, the whole rest of the string is the host.
            cdn = hostEnd >= 0 ? startCutUrl.substring(0, hostEnd) : startCutUrl;
        }
        return cdn;
    }

    /**
     * Formats a duration as HH:mm:ss.
     *
     * @param pauseTimeInMilis the duration in milliseconds
     * @return the formatted time, or null if the duration is negative
     */
    public static String getTimeStringInHHmmss(long pauseTimeInMilis){
        // Hours are not wrapped, so 90,061,000 ms gives "25:01:01".
        return pauseTimeInMilis < 0 ? null : String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(pauseTimeInMilis),
                TimeUnit.MILLISECONDS.toMinutes(pauseTimeInMilis) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(pauseTimeInMilis) % TimeUnit.MINUTES.toSeconds(1));
    }


}
