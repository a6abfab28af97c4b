/*
 * Measures how long one piece of live or on-demand content was watched and packs that with
 * buffering figures into MoEngage attribute payloads. Each instance owns a single StopWatch:
 * startTimer replaces it with a fresh started one, pauseTimer and resumeTimer bracket breaks, and
 * stopTimer ends it. The two attribute getters read elapsed minutes and seconds from that watch
 * and derive a buffering-free watch time through calculateWatchDurationWithoutBuffer. startTimer
 * must run before stopTimer, resumeTimer or either getter, since they use the watch
 * unconditionally; only pauseTimer checks for null.
 */
package com.obteria.kplus.analytics;

import android.text.TextUtils;

import com.obteria.kplus.model.api.get.channels.Channel;
import com.obteria.kplus.model.api.get.program.guide.Program;
import com.obteria.kplus.model.vod.ModelContent;
import com.obteria.kplus.utility.UtilityCommon;
import com.moe.pushlibrary.PayloadBuilder;

public class WatchDurationEvent {
    /**
     * Null until startTimer runs; replaced, not reset, on each later start.
     */
    private StopWatch stopWatch;

    public StopWatch getStopWatch() {
        return stopWatch;
    }

    /**
     * Calling this again discards the previous watch and its elapsed time.
     */
    public void startTimer() {
        stopWatch = new StopWatch();
        stopWatch.start();
    }

    public void stopTimer() {
        stopWatch.stop();
    }

    public void pauseTimer() {
        if (stopWatch != null) {
            stopWatch.pause();
        }
    }

    public void resumeTimer() {
        stopWatch.resume();
    }

    /**
     * Channel and program blocks are each optional, but the duration and buffering attributes are
     * always put, so the watch must exist even when both are null.
     */
    public PayloadBuilder getWatchDurationLiveAttributes(Channel channel, Program mProgram, String selectedAudioLanguage,
                                                         String contentType, long totalInitialBufferDuration, int noOfTimeBuffering,
                                                         long totalBufferingDuration, String source, int seekBarPosition) {
        PayloadBuilder builder = new PayloadBuilder();
        if (channel != null) {
            builder.putAttrString("CHANNEL_NAME", channel.getTitle());
            builder.putAttrString("CDN", AnalyticsUtility.getCDNName(channel.getUrl()));
        }

        if (mProgram != null) {
            builder.putAttrString("PROG_NAME", mProgram.getTitle());
            // PROG_START_DATE_TIME and PROG_END_DATE_TIME below are formatted from the program's
            // millisecond timestamps, while these two pass the program's own strings through.
            builder.putAttrString("PROG_ID", mProgram.getContentId());
            builder.putAttrString("PROG_START_TIME", mProgram.getProgramStartTime());
            builder.putAttrString("PROG_END_TIME", mProgram.getProgramEndTime());
            builder.putAttrString("PROG_START_DATE_TIME", UtilityCommon.getFormattedDateTime(mProgram.getStartDateMillis(), "dd-MM-yyyy  HH:mm:ss"));
            builder.putAttrString("PROG_END_DATE_TIME", UtilityCommon.getFormattedDateTime(mProgram.getEndTimeMillis(), "dd-MM-yyyy  HH:mm:ss"));
            builder.putAttrString("PROG_GENRE", AnalyticsUtility.convertListToString(mProgram.getArrayListGenre()));
            // ACTOR and DIRECTOR are put only when persons and the respective list are non-null.
            if (mProgram.getPersons() != null) {
                if (mProgram.getPersons().getActorList() != null) {
                    builder.putAttrString("ACTOR", AnalyticsUtility.convertListToString(mProgram.getPersons().getActorList()));
                }
                if (mProgram.getPersons().getDirectorList() != null) {
                    builder.putAttrString("DIRECTOR", AnalyticsUtility.convertListToString(mProgram.getPersons().getDirectorList()));
                }
            }
        }

        // Minutes and seconds are read in two separate calls, so they come from slightly different
        // instants if the watch is still running.
        long watchDurationInMinute = stopWatch.getElapsedTimeMin();
        long watchDurationInSeconds = stopWatch.getElapsedTimeSecs();
        builder.putAttrLong("PROG_WATCH_DURATION", watchDurationInMinute);
        builder.putAttrLong("PROG_WATCH_DURATION_SECONDS", watchDurationInSeconds);
        builder.putAttrString("PROG_TYPE", contentType);
        builder.putAttrString("LANGUAGE", selectedAudioLanguage);
        builder.putAttrString("SOURCE", source);
        // The seek position goes out only for "LIVE_START_OVER"; position 45 becomes "45%".
        if (contentType != null && contentType.equals("LIVE_START_OVER")) {
            builder.putAttrString("SEEK_BAR_POSITION", String.valueOf(seekBarPosition) + "%");
        }
        // A value of -1 is sent as 0 here, whereas the VOD payload passes its startup buffer
        // duration through unchanged.
        builder.putAttrLong("STARTUP_BUFFER_DURATION", totalInitialBufferDuration == -1 ? 0 : totalInitialBufferDuration);
        builder.putAttrInt("NUMBER_OF_BUFFER", noOfTimeBuffering);
        builder.putAttrLong("TOTAL_BUFFER_DURATION", totalBufferingDuration);
        // Seconds are used here, not the minute value, so the subtraction keeps full precision
        // before the final division.
        builder.putAttrLong("WATCH_DURATION_WITHOUT_BUFFER", calculateWatchDurationWithoutBuffer(watchDurationInSeconds, totalBufferingDuration));
        builder.putAttrString("EVENT_SENT_TIME", UtilityCommon.getCurrentDateTime("HH:mm"));

        return builder;
    }

    /**
     * Treats totalBufferingDuration as seconds and returns whole minutes: 600 s watched with 120 s
     * buffering gives 480, then 8; 479 would truncate to 7. A negative difference yields 0.
     */
    private long calculateWatchDurationWithoutBuffer(long watchDurationInSeconds, long totalBufferingDuration) {
        long totalWatchDuration = watchDurationInSeconds - totalBufferingDuration;
        return totalWatchDuration >= 0 ? totalWatchDuration / 60 : 0;
    }

    /**
     * With a null modelVOD the builder comes back empty, including no durations, unlike the live
     * payload.
     */
    public PayloadBuilder getWatchDurationVODAttributes(ModelContent modelVOD, String watchStartTime, int seekBarTotalProgress,
                                                        String selectedAudioLanguage, long totalInitialBufferDuration, int noOfTimeBuffering,
                                                        long totalBufferingDuration, String source, String urlCDN) {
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

            // CONTENT_TYPE is guarded against a null content type here, and left out when it is
            // absent.
            if (modelVOD.getContentType() != null) {
                builder.putAttrString("CONTENT_TYPE", modelVOD.getContentType().getName());
            }

            builder.putAttrString("CONTENT_GENRE", modelVOD.getGenres());
            builder.putAttrString("CDN", AnalyticsUtility.getCDNName(urlCDN));
            builder.putAttrString("ACTOR", modelVOD.getCast());
            builder.putAttrString("DIRECTOR", modelVOD.getDirector());
            builder.putAttrInt("CONTENT_LENGTH", modelVOD.getRunTime());

            builder.putAttrString("WATCH_START_TIME", watchStartTime);
            // The end time is the clock at call time, with seconds, so this should be built when
            // watching stops.
            builder.putAttrString("WATCH_END_TIME", UtilityCommon.getCurrentDateTime("HH:mm:ss"));

            long watchDurationInMinute = stopWatch.getElapsedTimeMin();
            long watchDurationInSeconds = stopWatch.getElapsedTimeSecs();
            builder.putAttrLong("WATCH_DURATION", watchDurationInMinute);
            builder.putAttrLong("WATCH_DURATION_SECONDS", watchDurationInSeconds);
            // seekBarTotalProgress is sent as given with a percent sign, e.g. 73 becomes "73%".
            builder.putAttrString("WATCHED_PERCENTAGE", String.valueOf(seekBarTotalProgress) + "%");
            builder.putAttrString("LANGUAGE", selectedAudioLanguage);

            builder.putAttrLong("STARTUP_BUFFER_DURATION", totalInitialBufferDuration);
            builder.putAttrInt("NUMBER_OF_BUFFER", noOfTimeBuffering);
            builder.putAttrLong("TOTAL_BUFFER_DURATION", totalBufferingDuration);
            builder.putAttrLong("WATCH_DURATION_WITHOUT_BUFFER", calculateWatchDurationWithoutBuffer(watchDurationInSeconds, totalBufferingDuration));

            builder.putAttrString("SOURCE", source);
            builder.putAttrString("EVENT_SENT_TIME", UtilityCommon.getCurrentDateTime("HH:mm"));
        }
        return builder;
    }

}
