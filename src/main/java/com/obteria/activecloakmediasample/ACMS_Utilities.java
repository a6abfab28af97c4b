/*
 * Static helpers for a media sample app: starting an ActiveCloakAgent with a Context, reading the
 * agent's version string, and turning an open ActiveCloakMediaPlayer's content-info map into
 * readable text. The text is built by checking the map returned by getContentInfo() for keys from
 * StreamInfoKeys and appending a group of lines for each key found. The groups are added in a
 * fixed order: video, H264 profile, audio, media type, pause and seek, stream count, active audio
 * and video streams, the per-stream track listing, and then captions. The methods share no state
 * and can be called in any order.
 */
package com.obteria.activecloakmediasample;

import android.content.Context;

import com.obteria.activecloakmediasample.internal.ui.StreamInfoKeys;
import com.obteria.activecloakmediasample.internal.ui.UIUtils;
import com.obteria.media.ActiveCloakAgent;
import com.obteria.media.ActiveCloakDeviceIdChangedListener;
import com.obteria.media.ActiveCloakException;
import com.obteria.media.ActiveCloakMediaPlayer;

import java.util.List;
import java.util.Map;

/**
 * Holds only static members, so nothing here needs an instance.
 */
public class ACMS_Utilities
{
    public static final String CONTENT_DESCRIPTOR_EXTRA         = "com.obteria.activecloakmediasample.contentdescriptor";
    public static final String IS_PROGRESSIVE_DOWNLOAD_EXTRA    = "com.obteria.activecloakmediasample.isprogressivedownload";
    public static final boolean DEBUG                           = true;
    public static final boolean DIAGNOSTIC_LOGGING              = false;

    /**
     * Initializes the application by instantiating an ActiveCloakAgent.
     *
     * @param context Context of application
     */
	public static void initializeApplication( Context context )
	{
        // Failure is reported to the user in a dialog rather than thrown, so callers continue
        // whether or not the agent was created.
        try
        {
            // The new agent is not assigned to anything, and the listener's empty body means
            // device-id changes are ignored.
            new ActiveCloakAgent( context, new ActiveCloakDeviceIdChangedListener()
            {
                @Override
                public void deviceIdChanged( String previousDeviceId, String currentDeviceId ) { }
            } );
        }
        catch( ActiveCloakException e )
        {
            // Shows both the numeric result from getResult() and the message, each on its own
            // line, using the caller's Context.
            UIUtils.showDialog( context, "An ActiveCloakException was thrown by the MainActivity.\nResult = " + e.getResult() +
                                         "\nMessage = " + e.getMessage() );
        }
    }

    /**
     * Returns a string description of the MediaAgent version.
     *
     * @return String description of the MediaAgent version, or null if unavailable.
     */
    public static String getVersionString()
    {
        // Stays null if the agent call throws, which gives the documented null return.
        String  versionString   = null;

        // Catches every Exception, not just ActiveCloakException, so any failure to read the
        // version yields null instead of propagating.
        try
        {
            versionString = ActiveCloakAgent.getVersionString();
        }
        catch( Exception versionStringException )
        {
        	// No version string available.
        }

        return( versionString );
    }

    /**
     * Returns string description of media player content obtained from ACMS.
     *
     * @return String description of media player content obtained from ACMS.
     */
    public static String setCurrentContentInfo( ActiveCloakMediaPlayer mActiveCloakMediaPlayer )
    {
        // Every section appends to this one string, so the order of the blocks below sets the
        // order of the lines. It stays empty when the player is null or closed, or when no known
        // key is present, and the fallback message then replaces it.
        String strContentInfo = "";

        // The content-info map is only requested from a non-null player that reports isOpen();
        // otherwise control goes straight to the fallback check.
        if( mActiveCloakMediaPlayer != null && mActiveCloakMediaPlayer.isOpen() == true )
        {
            try
            {
                Map<String, Object> contentInfo = mActiveCloakMediaPlayer.getContentInfo();

                if( contentInfo != null )
                {
                    // Scratch buffer shared by the H264, current-audio, current-video and
                    // track-list sections. Each of those appends it to the result and most then
                    // reset it, so one section's lines are never added twice.
                    String strTmp = "";

                    // Defaults to empty so that the H264 check further down is false when the map
                    // has no video codec key.
                    String value_videoCodec = "";

                    if( contentInfo.containsKey( StreamInfoKeys.infoKey_VideoCodec ) )
                    {
                        value_videoCodec = contentInfo.get( StreamInfoKeys.infoKey_VideoCodec ).toString();

                        strContentInfo = strContentInfo + "  " + "[Video]" + "  " + "Codec" + ": " + value_videoCodec;

                        if ( contentInfo.containsKey( StreamInfoKeys.infoKey_VideoCodecClass ) ) {
                            // The value must be an Integer, because the cast unboxes it. For
                            // example, 1 gives "(HW)", 0 gives "(SW)", and any other value such as
                            // 2 is shown as "(2)".
                            int value_codecClass = (int) contentInfo
                                    .get( StreamInfoKeys.infoKey_VideoCodecClass );

                            // 1 = hardware codec, 0 = software codec
                            if ( value_codecClass == 1)
                                strContentInfo += "(HW)";
                            else {
                                if ( value_codecClass == 0)
                                    strContentInfo += "(SW)";
                                else
                                    strContentInfo += "(" + Integer.toString(value_codecClass) + ")";
                            }
                        }
                    }

                    if( contentInfo.containsKey( StreamInfoKeys.infoKey_VideoWidth ) )
                    {
                        // Width and height are appended even when no codec key was present. A full
                        // line could then read "  [Video]  Codec: H264(HW) W:1280 H:720".
                        strContentInfo = strContentInfo + " " + "W" + ":" + contentInfo.get( StreamInfoKeys.infoKey_VideoWidth );
                    }

                    if( contentInfo.containsKey( StreamInfoKeys.infoKey_VideoHeight ) )
                    {
                        strContentInfo = strContentInfo + " " + "H" + ":" + contentInfo.get( StreamInfoKeys.infoKey_VideoHeight );
                    }

                    // Ends the video line only if something was written, so content without video
                    // does not start with a blank line.
                    if( strContentInfo.length() > 0 )
                    {
                        strContentInfo += "\n";
                    }

                    // The comparison is exact and case-sensitive, so profile and level lines
                    // appear only for the codec string "H264".
                    if( value_videoCodec.contentEquals( "H264" ) == true )
                    {
                        if( contentInfo.containsKey( StreamInfoKeys.infoKey_VideoProfile ) )
                        {
                            // Level is nested inside the profile check, so a level without a
                            // profile is never shown.
                            strTmp = strTmp + "    " + "Profile" + ": " + contentInfo.get( StreamInfoKeys.infoKey_VideoProfile ).toString();

                            if( contentInfo.containsKey( StreamInfoKeys.infoKey_VideoLevel ) )
                            {
                                strTmp = strTmp + "  " + "Level" + ": " + contentInfo.get( StreamInfoKeys.infoKey_VideoLevel ).toString();
                            }

                            strTmp += "\n";
                        }

                        strContentInfo += strTmp;
                        strTmp = "";
                    }

                    // Starts the audio line. It always ends with a newline once the audio codec
                    // key exists, whether or not the rate and channel keys do.
                    if( contentInfo.containsKey( StreamInfoKeys.infoKey_AudioCodec ) )
                    {
                        String value_audioCodec = contentInfo.get( StreamInfoKeys.infoKey_AudioCodec ).toString();

                        strContentInfo = strContentInfo + "  " + "[Audio]" + "  " + "Codec" + ": " + value_audioCodec;

                        if( contentInfo.containsKey( StreamInfoKeys.infoKey_AudioSamplingRate ) )
                        {
                            strContentInfo = strContentInfo + "  " + "SR" + ": " + contentInfo.get( StreamInfoKeys.infoKey_AudioSamplingRate ).toString();
                        }

                        if( contentInfo.containsKey( StreamInfoKeys.infoKey_AudioNumOfChannel ) )
                        {
                            boolean         isDownMixed             = false;
                            // Stays 0.0 if the original channel count key is missing, which would
                            // print "CN:0.0 -> 2 (DownMixed)" for a downmixed stream.
                            double          oroginalChannelNum      = 0.0;

                            // These casts require an Integer for the channel count, a Boolean for
                            // the downmix flag and a Double for the original count. A value of any
                            // other boxed type throws ClassCastException, which the
                            // ActiveCloakException handler does not catch.
                            int value_numOfChannel = (int)contentInfo.get( StreamInfoKeys.infoKey_AudioNumOfChannel );

                            if( contentInfo.containsKey( StreamInfoKeys.infoKey_AudioDownMixed ) )
                            {
                                isDownMixed = (boolean) contentInfo.get( StreamInfoKeys.infoKey_AudioDownMixed );
                            }

                            if( contentInfo.containsKey( StreamInfoKeys.infoKey_OriginalChannelCount ) )
                            {
                                oroginalChannelNum = (double) contentInfo.get( StreamInfoKeys.infoKey_OriginalChannelCount );
                            }

                            if(isDownMixed)
                            {
                                // Example: original count 6.0 and current count 2 give "  CN:6.0
                                // -> 2 (DownMixed)". The non-downmixed form uses a single leading
                                // space instead.
                                strContentInfo +=  "  " + "CN" + ":" +
                                        Double.toString(oroginalChannelNum) + " -> " + Integer.toString(value_numOfChannel) +
                                        " (DownMixed)";
                            }
                            else
                            {
                                strContentInfo += " " + "CN" + ":" + Integer.toString(value_numOfChannel);
                            }
                        }

                        strContentInfo +=  "\n";
                    }

                    // Total time is shown only together with the media type, and it is printed
                    // using the value's own toString form.
                    if( contentInfo.containsKey( StreamInfoKeys.infoKey_MediaType ) )
                    {
                        strContentInfo += "    " + "AVType" + ": " + contentInfo.get( StreamInfoKeys.infoKey_MediaType ).toString();

                        if( contentInfo.containsKey( StreamInfoKeys.infoKey_MediaDuration ) )
                        {
                            strContentInfo += "  " + "Total Time" + ": " + contentInfo.get( StreamInfoKeys.infoKey_MediaDuration ).toString();
                        }

                        strContentInfo += "\n";
                    }

                    // Seek is nested under pause, so the seek flag is hidden when the pause flag
                    // is absent.
                    if( contentInfo.containsKey( StreamInfoKeys.infoKey_IsPausable ) )
                    {
                        strContentInfo += "    " + "Pause" + ":" + contentInfo.get( StreamInfoKeys.infoKey_IsPausable ).toString();

                        if( contentInfo.containsKey( StreamInfoKeys.infoKey_IsSeekable ) )
                        {
                            strContentInfo += "  " + "Seek" + ":" + contentInfo.get( StreamInfoKeys.infoKey_IsSeekable );
                        }

                        strContentInfo += "\n";
                    }

                    if( contentInfo.containsKey( StreamInfoKeys.infoKey_StreamNum ) )
                    {
                        strContentInfo += "    " + "Stream Num" + ": " + contentInfo.get( StreamInfoKeys.infoKey_StreamNum ).toString() + "\n";
                    }

                    // Searches the stream list for the entry whose ID equals the current audio
                    // stream ID. A line is written for each matching entry that also has both a
                    // current track ID and a custom attribute ID; matching entries without both
                    // add nothing.
                    if( contentInfo.containsKey( StreamInfoKeys.infoKey_CurrAudioStreamID ) &&
                            contentInfo.containsKey( StreamInfoKeys.infoKey_ArrStreamInformation ) )
                    {
                        // The cast is unchecked, and each list element is treated as a map from
                        // String to Object.
                        List<Map<String, Object>> streamInfoList = (List<Map<String, Object>>) contentInfo.get( StreamInfoKeys.infoKey_ArrStreamInformation );

                        int audioCurrID = (int)contentInfo.get( StreamInfoKeys.infoKey_CurrAudioStreamID );

                        for(int i = 0; i < streamInfoList.size(); i++)
                        {
                            Map<String,Object> streamInfo = streamInfoList.get(i);

                            if(streamInfo.containsKey(StreamInfoKeys.streamInfoKey_ID))
                            {
                                int value_id = (int)streamInfo.get(StreamInfoKeys.streamInfoKey_ID);

                                // if is active stream
                                if(audioCurrID == value_id )
                                {
                                    if(streamInfo.containsKey(StreamInfoKeys.streamInfoKey_CurrTrackID)
                                            && streamInfo.containsKey(StreamInfoKeys.streamInfoKey_CurrCustomAttrID))
                                    {
                                        strTmp += "    " + "Audio" + " current Stream ID:" + Integer.toString(value_id);
                                        strTmp += "  " + "Track ID" + ": " + streamInfo.get(StreamInfoKeys.streamInfoKey_CurrTrackID).toString();
                                        strTmp += "  " + "AttrID" + ": " + streamInfo.get(StreamInfoKeys.streamInfoKey_CurrCustomAttrID).toString();
                                        strTmp += "\n";
                                    }
                                }
                            }
                        }
                        strContentInfo += strTmp;
                        strTmp = "";
                    }
                    // Same search as the audio block, matched against the current video stream ID.
                    // It reuses strTmp after the audio block has cleared it.
                    if( contentInfo.containsKey( StreamInfoKeys.infoKey_CurrVideoStreamID ) &&
                            contentInfo.containsKey( StreamInfoKeys.infoKey_ArrStreamInformation ) )
                    {
                        List<Map<String, Object>> streamInfoList = (List<Map<String, Object>>) contentInfo.get( StreamInfoKeys.infoKey_ArrStreamInformation );

                        int videoCurrID = (int)contentInfo.get( StreamInfoKeys.infoKey_CurrVideoStreamID );

                        for(int i = 0; i < streamInfoList.size(); i++)
                        {
                            Map<String,Object> streamInfo = streamInfoList.get(i);

                            if(streamInfo.containsKey(StreamInfoKeys.streamInfoKey_ID))
                            {
                                int value_id = (int)streamInfo.get(StreamInfoKeys.streamInfoKey_ID);

                                // if is active stream
                                if(videoCurrID == value_id )
                                {
                                    if(streamInfo.containsKey(StreamInfoKeys.streamInfoKey_CurrTrackID)
                                            && streamInfo.containsKey(StreamInfoKeys.streamInfoKey_CurrCustomAttrID))
                                    {
                                        strTmp += "    " + "Video" + " current Stream ID:" + Integer.toString(value_id);
                                        strTmp += "  " + "Track ID" + ": " + streamInfo.get(StreamInfoKeys.streamInfoKey_CurrTrackID).toString();
                                        strTmp += "  " + "AttrID" + ": " + streamInfo.get(StreamInfoKeys.streamInfoKey_CurrCustomAttrID).toString();
                                        strTmp += "\n";
                                    }
                                }
                            }
                        }
                        strContentInfo += strTmp;
                        strTmp = "";
                    }
                    // Lists every stream that has both an ID and a type. Its tracks follow, one
                    // line each, only when the stream also carries a track array and a current
                    // track ID.
                    if( contentInfo.containsKey( StreamInfoKeys.infoKey_ArrStreamInformation ) )
                    {
                        List<Map<String, Object>> streamInfoList = (List<Map<String, Object>>) contentInfo.get( StreamInfoKeys.infoKey_ArrStreamInformation );

                        for(int i = 0; i < streamInfoList.size(); i++)
                        {
                            Map<String,Object> streamInfo = streamInfoList.get(i);

                            if(streamInfo.containsKey(StreamInfoKeys.streamInfoKey_ID)
                                    && streamInfo.containsKey(StreamInfoKeys.streamInfoKey_Type))
                            {
                                strTmp += "       Stream" +
                                        "[" + "id" + ":" + streamInfo.get(StreamInfoKeys.streamInfoKey_ID) + "]" +
                                        " type: " + streamInfo.get(StreamInfoKeys.streamInfoKey_Type);

                                if( streamInfo.containsKey(StreamInfoKeys.streamInfoKey_TrackCount))
                                {
                                    // The track count is printed as reported; it is not checked
                                    // against the size of the track array.
                                    int trackCount = (int)streamInfo.get(StreamInfoKeys.streamInfoKey_TrackCount);
                                    strTmp +=  " track count: " + Integer.toString(trackCount) + "\n";
                                }
                                else
                                    strTmp += "\n";

                                // Without a current track ID the tracks are not listed at all,
                                // because that ID is needed to mark the active track.
                                if(streamInfo.containsKey(StreamInfoKeys.streamInfoKey_ArrTrackInfo) &&
                                        streamInfo.containsKey(StreamInfoKeys.streamInfoKey_CurrTrackID))
                                {
                                    int currTrackID = (int)streamInfo.get(StreamInfoKeys.streamInfoKey_CurrTrackID);
                                    List<Map<String,Object>> arrTrackInfo = (List<Map<String,Object>>)streamInfo.
                                            get(StreamInfoKeys.streamInfoKey_ArrTrackInfo);

                                    for(int j = 0; j < arrTrackInfo.size(); j++)
                                    {
                                        Map<String,Object> trackInfo = arrTrackInfo.get(j);
                                        if(trackInfo.containsKey(StreamInfoKeys.trackInfoKey_TrackID))
                                        {
                                            int trackID = (int)trackInfo.get(StreamInfoKeys.trackInfoKey_TrackID);
                                            // Marks the active track with "*!*". Other tracks get
                                            // three spaces so that the rows stay aligned.
                                            strTmp +=  ((trackID == currTrackID ) ? "*!*" : "   ");

                                            // -1 is shown when the track has no custom attribute
                                            // ID. For example, active track 3 prints "*!*
                                            // Track[id:3/-1", followed by any bandwidth, type,
                                            // valid and reason fields present.
                                            int StreamAttribID = -1;
                                            if(trackInfo.containsKey(StreamInfoKeys.trackInfoKey_CustomAttribID))
                                                StreamAttribID = (int)trackInfo.get(StreamInfoKeys.trackInfoKey_CustomAttribID);

                                            strTmp += "     " + "Track" +
                                                    "[" + "id" + ":" +  Integer.toString(trackID) + "/" + Integer.toString(StreamAttribID);

                                            if(trackInfo.containsKey(StreamInfoKeys.trackInfoKey_BandWidth))
                                                strTmp +=  " BandWidth: " + trackInfo.get(StreamInfoKeys.trackInfoKey_BandWidth);

                                            if(trackInfo.containsKey(StreamInfoKeys.trackInfoKey_Type))
                                                strTmp +=  " Type: " + trackInfo.get(StreamInfoKeys.trackInfoKey_Type);

                                            if(trackInfo.containsKey(StreamInfoKeys.trackInfoKey_Valid))
                                                strTmp +=  " Valid: " + trackInfo.get(StreamInfoKeys.trackInfoKey_Valid);

                                            if(trackInfo.containsKey(StreamInfoKeys.trackInfoKey_Reason))
                                                strTmp +=  " Reason: " + trackInfo.get(StreamInfoKeys.trackInfoKey_Reason);

                                            strTmp += "\n";
                                        }
                                    }
                                }
                            }
                        }
                        // strTmp is not cleared here because no later section uses it.
                        strContentInfo += strTmp;
                    }


                    // The value must be a String array for this cast. A null array or an empty one
                    // adds no caption heading.
                    if( contentInfo.containsKey( StreamInfoKeys.infoKey_CaptionLanguages ) )
                    {
                        String[] languages = (String[]) contentInfo.get( StreamInfoKeys.infoKey_CaptionLanguages );

                        if( languages != null )
                        {
                            if( languages.length > 0 )
                            {
                                strContentInfo += "  " + "Caption Languages" + ": " + "\n";

                                for( int index = 0; index < languages.length; index++ )
                                {
                                    // Each language gets its own indexed, quoted line, for example
                                    // "        language[0] = 'en'".
                                    strContentInfo += "        language[" + Integer.toString( index ) + "]" + " = '" + languages[index] + "'\n";
                                }
                            }
                        }
                    }
                }
            }
            catch( ActiveCloakException exception )
            {
                // The stack trace is printed and the method still returns what was built before
                // the exception. If nothing had been built yet, the fallback message below is
                // returned.
                exception.printStackTrace();
            }
        }

        // Provide some content information.
        if( strContentInfo.length() == 0 )
        {
            // Replaces an empty result in every case: a null player, a closed player, a null map,
            // a map with no known keys, or an exception before anything was appended.
            strContentInfo = "Sorry, no content information available.";
        }
        // Returns the built text; the player itself is only read here and nothing is stored on it.
        return( strContentInfo );
    }
}
