/*
 * Builds attribute payloads that describe live-TV playback: start-up buffering, pause, resume,
 * periodic heartbeats, errors and bitrate changes. Each method creates a new PayloadBuilder and
 * adds channel attributes only when a channel is given and program attributes only when a program
 * is given. It always adds its own fields and the current time, then returns the builder. Nothing
 * is sent here, so the caller decides when and where to deliver it.
 */
package com.obteria.kplus.analytics;

import com.obteria.kplus.model.api.get.channels.Channel;
import com.obteria.kplus.model.api.get.program.guide.Program;
import com.obteria.kplus.utility.UtilityCommon;
import com.moe.pushlibrary.PayloadBuilder;

public class LiveTVEvent {


    /**
     * startUpBufferDuration is written as the long attribute STARTUP_BUFFER_DURATION, and progType
     * is added whether or not a channel or program is present.
     */
    public static PayloadBuilder getStartUpBufferDurationPayload(Channel channel, Program currentProgram,Long startUpBufferDuration, String progType){
        PayloadBuilder payload = new PayloadBuilder();

        if(channel!=null) {
            payload.putAttrString("CHANNEL_NAME", channel.getTitle());
            // The CDN attribute is derived by AnalyticsUtility from the channel's stream URL.
            String cdnValue = AnalyticsUtility.getCDNName(channel.getUrl());
            payload.putAttrString("CDN", cdnValue);
        }
        if(currentProgram!=null) {
            payload.putAttrString("PROG_NAME", currentProgram.getTitle());
            payload.putAttrString("PROG_ID", currentProgram.getContentId());
            // The program's genre list is flattened into one string attribute.
            payload.putAttrString("PROG_GENRE", AnalyticsUtility.convertListToString(currentProgram.getArrayListGenre()));
        }
        payload.putAttrString("PROG_TYPE", progType);

        // Uses the pattern HH:mm, so the sent time has minute resolution and no date; a hit at
        // 20:30:45 reads "20:30".
        payload.putAttrString("EVENT_SENT_TIME", UtilityCommon.getCurrentDateTime("HH:mm"));

        payload.putAttrLong("STARTUP_BUFFER_DURATION", startUpBufferDuration);

        return payload;
    }

    /**
     * In this payload PROG_TYPE holds the forwardRewindType argument, and the pause time is passed
     * through as given.
     */
    public static PayloadBuilder getPauseProgramPayload(Program currentProgram, String forwardRewindType, String pauseProgramTime){
        PayloadBuilder payload = new PayloadBuilder();

        if(currentProgram!=null) {
            payload.putAttrString("PROG_NAME", currentProgram.getTitle());
            payload.putAttrString("PROG_ID", currentProgram.getContentId());
            payload.putAttrString("PROG_GENRE", AnalyticsUtility.convertListToString(currentProgram.getArrayListGenre()));
        }
        payload.putAttrString("PROG_TYPE", forwardRewindType);
        payload.putAttrString("PAUSE_TIME", pauseProgramTime);

        payload.putAttrString("EVENT_SENT_TIME", UtilityCommon.getCurrentDateTime("HH:mm"));
        return payload;
    }


    /**
     * Mirrors the pause payload, with RESUME_TIME in place of PAUSE_TIME.
     */
    public static PayloadBuilder getResumeProgramPayload(Program currentProgram, String forwardRewindType, String resumeProgramTime){
        PayloadBuilder payload = new PayloadBuilder();

        if(currentProgram!=null) {
            payload.putAttrString("PROG_NAME", currentProgram.getTitle());
            payload.putAttrString("PROG_ID", currentProgram.getContentId());
            payload.putAttrString("PROG_GENRE", AnalyticsUtility.convertListToString(currentProgram.getArrayListGenre()));
        }
        payload.putAttrString("PROG_TYPE", forwardRewindType);
        payload.putAttrString("RESUME_TIME", resumeProgramTime);

        payload.putAttrString("EVENT_SENT_TIME", UtilityCommon.getCurrentDateTime("HH:mm"));
        return payload;
    }



    /**
     * The bitrate-change count and current bitrate are added even when no channel or program is
     * known, so every heartbeat carries them.
     */
    public static PayloadBuilder getLiveTVHeartBeatPayload( int currentBitRateChangedCount,
                                                           Channel currentChannel, Program currentProgram, int currentBitRate,
                                                           boolean isKeepPlaying, String progType){
        PayloadBuilder payload = new PayloadBuilder();

        payload.putAttrInt("NUMBER_OF_BITRATE_CHANGE", currentBitRateChangedCount);

        if(currentChannel!=null){
            payload.putAttrString("CHANNEL_NAME", currentChannel.getTitle());

            // Authorized channels are reported as SUBS_PACKAGE and all others as FREE_PACKAGE.
            if(currentChannel.isAuthorized()){
                String packageName = "SUBS_PACKAGE";
                payload.putAttrString("CHANNEL_PACKAGE", packageName);
            }else{
                String packageName = "FREE_PACKAGE";
                payload.putAttrString("CHANNEL_PACKAGE", packageName);
            }

            String cdnValue = AnalyticsUtility.getCDNName(currentChannel.getUrl());
            payload.putAttrString("CDN", cdnValue);

        }

        if(currentProgram!=null) {
            payload.putAttrString("PROG_NAME", currentProgram.getTitle());
            payload.putAttrString("PROG_ID", currentProgram.getContentId());

            // The program's own start and end time strings are sent unchanged, and formatted
            // versions of its millisecond timestamps are sent below as separate attributes.
            payload.putAttrString("PROG_START_TIME", currentProgram.getProgramStartTime());
            payload.putAttrString("PROG_END_TIME", currentProgram.getProgramEndTime());

            // The pattern has two spaces between date and time, so a start at 20:30 ends in "
            // 20:30:00" after the date.
            String startDateTime = UtilityCommon.getFormattedDateTime(currentProgram.getStartDateMillis(), "dd-MM-yyyy  HH:mm:ss");
            payload.putAttrString("PROG_START_DATE_TIME", startDateTime);

            String endDateTime = UtilityCommon.getFormattedDateTime(currentProgram.getEndTimeMillis(), "dd-MM-yyyy  HH:mm:ss");
            payload.putAttrString("PROG_END_DATE_TIME", endDateTime);
        }
        payload.putAttrInt("CURRENT_BITRATE", currentBitRate);
        payload.putAttrBoolean("KEEP_PLAYING", isKeepPlaying);
        payload.putAttrString("PROG_TYPE", progType);
        payload.putAttrString("EVENT_SENT_TIME", UtilityCommon.getCurrentDateTime("HH:mm"));

        return payload;
    }

    /**
     * errorType is stored under PROG_TYPE. ERROR_DATE_TIME carries the full date and seconds,
     * while EVENT_SENT_TIME carries only hours and minutes.
     */
    public static PayloadBuilder getPlayLiveTVErrorToMoengage(String errorType, Channel currentChannel, Program currentProgram, String errorMessage, String errorCode){
        PayloadBuilder payload = new PayloadBuilder();
        payload.putAttrString("PROG_TYPE", errorType);

        if(currentChannel!= null){
            payload.putAttrString("CHANNEL_NAME", currentChannel.getTitle());
            String cdnValue = AnalyticsUtility.getCDNName(currentChannel.getUrl());
            payload.putAttrString("CDN", cdnValue);
        }

        if(currentProgram!=null) {
            payload.putAttrString("PROG_NAME", currentProgram.getTitle());
            payload.putAttrString("PROG_ID", currentProgram.getContentId());
        }
        payload.putAttrString("ERROR_MESSAGE", errorMessage);
        payload.putAttrString("ERROR_CODE", errorCode);
        payload.putAttrString("ERROR_DATE_TIME", UtilityCommon.getCurrentDateTime("dd-MM-yyyy  HH:mm:ss"));
        payload.putAttrString("EVENT_SENT_TIME", UtilityCommon.getCurrentDateTime("HH:mm"));

        return payload;
    }

    public static PayloadBuilder getBitrateChangeLivePayload(Channel currentChannel, Program currentProgram, String progType, int currentBitDate){
        PayloadBuilder payload = new PayloadBuilder();
        if(currentChannel!=null) {
            payload.putAttrString("CHANNEL_NAME", currentChannel.getTitle());
            String cdnValue = AnalyticsUtility.getCDNName(currentChannel.getUrl());
            payload.putAttrString("CDN", cdnValue);
        }
        if(currentProgram!=null) {
            payload.putAttrString("PROG_NAME", currentProgram.getTitle());
            payload.putAttrString("PROG_ID", currentProgram.getContentId());

            payload.putAttrString("PROG_START_TIME", currentProgram.getProgramStartTime());
            payload.putAttrString("PROG_END_TIME", currentProgram.getProgramEndTime());

            String startDateTime = UtilityCommon.getFormattedDateTime(currentProgram.getStartDateMillis(), "dd-MM-yyyy  HH:mm:ss");
            payload.putAttrString("PROG_START_DATE_TIME", startDateTime);

            String endDateTime = UtilityCommon.getFormattedDateTime(currentProgram.getEndTimeMillis(), "dd-MM-yyyy  HH:mm:ss");
            payload.putAttrString("PROG_END_DATE_TIME",endDateTime);
        }
        payload.putAttrString("PROG_TYPE", progType);
        payload.putAttrInt("CURRENT_BITRATE", currentBitDate);
        // Both attributes read the clock separately, so they can differ by a minute if the call
        // crosses a minute boundary.
        payload.putAttrString("BITRATE_CHANGE_TIME", UtilityCommon.getCurrentDateTime("HH:mm"));
        payload.putAttrString("EVENT_SENT_TIME", UtilityCommon.getCurrentDateTime("HH:mm"));

        return payload;

    }
}
