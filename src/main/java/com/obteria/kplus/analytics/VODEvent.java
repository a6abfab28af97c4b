/*
 * Static helpers that turn video-on-demand playback state and app errors into MoEngage attribute
 * payloads. The five payload getters only fill and return a PayloadBuilder, so the caller chooses
 * when and under which event name to send it. trackAppError and sendSeriesOrSeasonEvent instead
 * send straight away through a new MoengageAnalyticsManager. Each getter builds CONTENT_NAME the
 * same way, puts content attributes only when the ModelContent is non-null, and stamps
 * EVENT_SENT_TIME from the device clock at call time.
 */
package com.obteria.kplus.analytics;

import android.text.TextUtils;

import com.obteria.kplus.model.ModelError;
import com.obteria.kplus.model.vod.ModelContent;
import com.obteria.kplus.utility.UtilityCommon;
import com.moe.pushlibrary.PayloadBuilder;

public class VODEvent {
    /**
     * Static, so one value is shared by every caller in the process; it starts as true.
     */
    public static boolean sendPauseEventForVod = true;

    /**
     * Counters, CURRENT_BITRATE, KEEP_PLAYING and EVENT_SENT_TIME are always put, even when
     * modelVOD is null; the content, package, length and CDN attributes need a non-null modelVOD.
     */
    public static PayloadBuilder getVODHeartBeatPayload(ModelContent modelVOD, int noOfBitrateChanges, boolean isPackageSubscribed,
                                                        String urlCDN, int currentBitrate, boolean errorWhileVODPlay) {

        PayloadBuilder builder = new PayloadBuilder();
        builder.putAttrInt("NUMBER_OF_BITRATE_CHANGE", noOfBitrateChanges);

        if (modelVOD != null) {

            String seasonName = null;
            if (modelVOD.getSeasonDetails() != null) {
                seasonName = modelVOD.getSeasonDetails().getTitle();
            }

            // TextUtils.isEmpty treats null and "" alike, so a missing season falls back to the
            // bare title; season "Season 2" with title "Pilot" gives "Season 2, Pilot".
            if (!TextUtils.isEmpty(seasonName)) {
                builder.putAttrString("CONTENT_NAME", seasonName + ", " + modelVOD.getTitle());
            } else {
                builder.putAttrString("CONTENT_NAME", modelVOD.getTitle());
            }
            builder.putAttrLong("CONTENT_ID", modelVOD.getContentId());
            builder.putAttrString("CONTENT_GENRE", modelVOD.getGenres());
            builder.putAttrString("ACTOR", modelVOD.getCast());
            builder.putAttrString("CONTENT_TYPE", modelVOD.getContentType().getName());
            // The package label depends only on the caller's flag, not on anything in modelVOD.
            if (isPackageSubscribed) {
                builder.putAttrString("VOD_PACKAGE", "SUBS_PACKAGE");
            } else {
                builder.putAttrString("VOD_PACKAGE", "FREE_PACKAGE");
            }

            builder.putAttrInt("CONTENT_LENGTH", modelVOD.getRunTime());
            builder.putAttrString("CDN", AnalyticsUtility.getCDNName(urlCDN));
        }
        builder.putAttrInt("CURRENT_BITRATE", currentBitrate);
        // KEEP_PLAYING is filled directly from the errorWhileVODPlay argument.
        builder.putAttrBoolean("KEEP_PLAYING", errorWhileVODPlay);
        builder.putAttrString("EVENT_SENT_TIME", UtilityCommon.getCurrentDateTime("HH:mm"));

        return builder;
    }

    /**
     * pauseDateTime is passed through as given; only EVENT_SENT_TIME is read from the clock here,
     * in HH:mm.
     */
    public static PayloadBuilder getPauseProgramPayload(ModelContent modelVOD,String pauseDateTime) {
        PayloadBuilder builder = new PayloadBuilder();
        if (modelVOD != null) {
            String seasonName = null;
            if (modelVOD.getSeasonDetails() != null) {
                seasonName = modelVOD.getSeasonDetails().getTitle();
            }

            if (!TextUtils.isEmpty(seasonName)) {
                builder.putAttrString("CONTENT_NAME", seasonName + ", " + modelVOD.getTitle());
            } else {
                builder.putAttrString("CONTENT_NAME", modelVOD.getTitle());
            }
            builder.putAttrLong("CONTENT_ID", modelVOD.getContentId());
            builder.putAttrString("CONTENT_GENRE", modelVOD.getGenres());
            builder.putAttrString("CONTENT_TYPE", modelVOD.getContentType().getName());
        }

        builder.putAttrString("PAUSE_TIME", pauseDateTime);
        builder.putAttrString("EVENT_SENT_TIME", UtilityCommon.getCurrentDateTime("HH:mm"));
        return builder;
    }

    /**
     * Same attribute set as the pause payload, with the caller's time under RESUME_TIME instead of
     * PAUSE_TIME.
     */
    public static PayloadBuilder getResumeProgramPayload(ModelContent modelVOD,String resumeDateTime) {
        PayloadBuilder builder = new PayloadBuilder();
        if (modelVOD != null) {

            String seasonName = null;
            if (modelVOD.getSeasonDetails() != null) {
                seasonName = modelVOD.getSeasonDetails().getTitle();
            }

            if (!TextUtils.isEmpty(seasonName)) {
                builder.putAttrString("CONTENT_NAME", seasonName + ", " + modelVOD.getTitle());
            } else {
                builder.putAttrString("CONTENT_NAME", modelVOD.getTitle());
            }
            builder.putAttrLong("CONTENT_ID", modelVOD.getContentId());
            builder.putAttrString("CONTENT_GENRE", modelVOD.getGenres());
            builder.putAttrString("CONTENT_TYPE", modelVOD.getContentType().getName());
        }

        builder.putAttrString("RESUME_TIME", resumeDateTime);
        builder.putAttrString("EVENT_SENT_TIME", UtilityCommon.getCurrentDateTime("HH:mm"));
        return builder;
    }

    /**
     * WATCH_START_TIME, CURRENT_BITRATE and CDN are put even without content; contentCurrentTime
     * is accepted but no attribute is built from it.
     */
    public static PayloadBuilder getBitrateChangeVODPayload(ModelContent modelVOD, String contentStartTime, String contentCurrentTime, int bitrate, String urlCDN) {
        PayloadBuilder builder = new PayloadBuilder();
        if (modelVOD != null) {
            String seasonName = null;
            if (modelVOD.getSeasonDetails() != null) {
                seasonName = modelVOD.getSeasonDetails().getTitle();
            }

            if (!TextUtils.isEmpty(seasonName)) {
                builder.putAttrString("CONTENT_NAME", seasonName + ", " + modelVOD.getTitle());
            } else {
                builder.putAttrString("CONTENT_NAME", modelVOD.getTitle());
            }

            builder.putAttrLong("CONTENT_ID", modelVOD.getContentId());
            builder.putAttrString("CONTENT_TYPE", modelVOD.getContentType().getName());
        }
        builder.putAttrString("WATCH_START_TIME", contentStartTime);
        builder.putAttrInt("CURRENT_BITRATE", bitrate);
        builder.putAttrString("CDN", AnalyticsUtility.getCDNName(urlCDN));
        // The clock is read twice, so BITRATE_CHANGE_TIME and EVENT_SENT_TIME can differ by a
        // minute if the call straddles a minute boundary.
        builder.putAttrString("BITRATE_CHANGE_TIME", UtilityCommon.getCurrentDateTime("HH:mm"));
        builder.putAttrString("EVENT_SENT_TIME", UtilityCommon.getCurrentDateTime("HH:mm"));
        return builder;
    }

    /**
     * error is dereferenced without a check, so callers must pass a non-null ModelError; modelVOD
     * may be null.
     */
    public static PayloadBuilder getPlayVODErrorToMoengage(ModelContent modelVOD, ModelError error, String urlCDN) {
        PayloadBuilder builder = new PayloadBuilder();
        if (modelVOD != null) {
            builder.putAttrLong("CONTENT_ID", modelVOD.getContentId());
            String seasonName = null;
            if (modelVOD.getSeasonDetails() != null) {
                seasonName = modelVOD.getSeasonDetails().getTitle();
            }

            if (!TextUtils.isEmpty(seasonName)) {
                builder.putAttrString("CONTENT_NAME", seasonName + ", " + modelVOD.getTitle());
            } else {
                builder.putAttrString("CONTENT_NAME", modelVOD.getTitle());
            }
            builder.putAttrString("CONTENT_GENRE", modelVOD.getGenres());
            builder.putAttrString("CONTENT_TYPE", modelVOD.getContentType().getName());
        }

        builder.putAttrString("ERROR_MESSAGE", error.getFormattedErrorMsg());
        builder.putAttrString("ERROR_CODE", error.getFormattedErrorTypeAndCode());
        // Full date and seconds here, unlike the HH:mm EVENT_SENT_TIME; the pattern keeps two
        // spaces between date and time.
        builder.putAttrString("ERROR_DATE_TIME", UtilityCommon.getCurrentDateTime("dd-MM-yyyy  HH:mm:ss"));
        builder.putAttrString("CDN", AnalyticsUtility.getCDNName(urlCDN));
        builder.putAttrString("EVENT_SENT_TIME", UtilityCommon.getCurrentDateTime("HH:mm"));
        return builder;
    }

    ///////////////// APP event ///////////////////////

    public static void trackAppError(ModelError modelError) {
        // Unlike the payload getters, this builds and sends the APP_ERROR event at once.
        MoengageAnalyticsManager moengage = new MoengageAnalyticsManager();
        PayloadBuilder builder = new PayloadBuilder();
        // API_NAME is left out entirely rather than sent as null.
        if (modelError.getApiName() != null) {
            builder.putAttrString("API_NAME", modelError.getApiName());
        }
        builder.putAttrString("ERROR_CODE", modelError.getFormattedErrorTypeAndCode());
        builder.putAttrString("ERROR_DESCRIPTION", modelError.getFormattedErrorMsg());
        builder.putAttrString("ERROR_DATE_TIME", UtilityCommon.getCurrentDateTime("dd-MM-yyyy  HH:mm:ss"));
        moengage.trackEvent("APP_ERROR", builder);
    }

    ///////////////// Series and Season event ///////////////////////

    public static void sendSeriesOrSeasonEvent(ModelContent modelContentCollection) {
        // Only content types "SEASON" and "MULTIPLE" produce an event, VOD_SEASON and VOD_SERIES
        // respectively; any other type sends nothing.
        MoengageAnalyticsManager moengage = new MoengageAnalyticsManager();
        PayloadBuilder builder = new PayloadBuilder();
        if (modelContentCollection.getContentType().getType().equals("SEASON")) {
            builder.putAttrLong("SEASON_ID", modelContentCollection.getContentId());
            builder.putAttrString("SEASON_NAME", modelContentCollection.getTitle());
            moengage.trackEvent("VOD_SEASON", builder);
        } else if (modelContentCollection.getContentType().getType().equals("MULTIPLE")) {
            builder.putAttrLong("SERIES_ID", modelContentCollection.getContentId());
            builder.putAttrString("SERIES_NAME", modelContentCollection.getTitle());
            moengage.trackEvent("VOD_SERIES", builder);
        }
    }

}
