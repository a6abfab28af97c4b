/*
 * Reads single fields out of a JSON payload, taking either the raw text or an already parsed
 * JSONObject. Each text overload that reads a field parses through getJSONObject, throws
 * IllegalArgumentException when that yields null, and otherwise hands the object to the matching
 * JSONObject overload. That overload looks the key up with an opt call and a default instead of
 * throwing. Campaign id and name sit one level down, as JSON text under moe_cid_attr that is
 * parsed a second time. Nothing is cached, so every call parses the text again.
 */
package com.obteria.kplus.utility;

import org.json.JSONObject;

public final class PayloadUtils {

    /**
     * Flag keys read only by getIsJSONValid and getIsJSONEmpty below.
     */
    public static final String DL_JSON_VALID = "DL_JSON_VALID";
    public static final String KEY_NO_JSON = "KEY_NO_JSON";
    public static final String PUSH_FROM = "push_from";

    /**
     * Keys are matched exactly, case included; these are not final, so reassigning one changes
     * every later lookup that uses it. MOE_CAMPAIGN_ID and MOE_CAMPAIGN_NAME are looked up inside
     * the nested moe_cid_attr object, not at top level.
     */
    public static String IS_REMINDER_ENABLED = "IsReminderEnabled",
            SCREEN_NAME = "ScreenName", NAME = "name", CHANNEL_ID = "ChannelId",
            CONTENT_ID = "ContentId", URL = "URL",
            TITLE = "title", CONTENT = "content",
            PROGRAM_START_DATE_TIME = "ProgramStartDateTime",
            THEMATIC_ID = "ThematicId",
            SUBGROUP_ID = "SubgroupId",
            SERIES_ID = "SeriesId",
            PROGRAM_ID = "ProgramId",
            DLDATA = "DLDATA",
            MOE_CAMPAIGN_NAME = "moe_campaign_name",
            MOE_CAMPAIGN_ID = "moe_campaign_id",
            MOE_CID_ATTR= "moe_cid_attr",
            MOE_MSG_RECEIVED_TIME = "MOE_MSG_RECEIVED_TIME"
            ;

    /**
     * Example: {"IsReminderEnabled":true} gives true, {} gives false, and text that is not a JSON
     * object, such as "abc", throws IllegalArgumentException.
     */
    public static boolean isReminderEnabled(final String pPayloadString) {
        JSONObject jsonObject = getJSONObject(pPayloadString);
        if (null == jsonObject) {
            throw new IllegalArgumentException("Did not pass the expected payload");
        } else {
            return isReminderEnabled(jsonObject);
        }
    }

    public static boolean isReminderEnabled(final JSONObject pJSONObj) {
        // A missing key, or a value that cannot be read as a boolean, gives false.
        return pJSONObj.optBoolean(IS_REMINDER_ENABLED, false);
    }

    // Returns null when the payload is not valid JSON.
    public static JSONObject getJSONObject(String pPayloadString) {
        // Every exception is caught, so any parse failure yields null, including an array such as
        // "[1]", which is valid JSON but not an object.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(pPayloadString);
        } catch (Exception pEx) {
        }
        return jsonObject;
    }

    public static String getScreenName(final String pPayloadString) {
        JSONObject jsonObject = getJSONObject(pPayloadString);
        if (null == jsonObject) {
            throw new IllegalArgumentException("Did not pass the expected payload");
        } else {
            return getScreenName(jsonObject);
        }
    }

    public static long getMessageReceivedTime(final String pPayloadString) {
        JSONObject jsonObject = getJSONObject(pPayloadString);
        if (null == jsonObject) {
            throw new IllegalArgumentException("Did not pass the expected payload");
        } else {
            return getMessageReceivedTime(jsonObject);
        }
    }

    public static String getName(final String pPayloadString) {
        JSONObject jsonObject = getJSONObject(pPayloadString);
        if (null == jsonObject) {
            throw new IllegalArgumentException("Did not pass the expected payload");
        } else {
            return getName(jsonObject);
        }
    }

    public static String getScreenName(final JSONObject pJSONObj) {
        // A missing key gives null rather than ""; a non-string value comes back as its text, so
        // {"ScreenName":42} gives "42".
        return pJSONObj.optString(SCREEN_NAME, null);
    }

    public static long getMessageReceivedTime(final JSONObject pJSONObj) {
        // -1 marks a missing or non-numeric value, so callers must test for it before using the
        // result as a time; a numeric string such as "1500" is read as 1500.
        return pJSONObj.optLong(MOE_MSG_RECEIVED_TIME, -1);
    }

    public static String getName(final JSONObject pJSONObj) {
        return pJSONObj.optString(NAME, null);
    }

    public static String getChannelId(final String pPayloadString) {
        JSONObject jsonObject = getJSONObject(pPayloadString);
        if (null == jsonObject) {
            throw new IllegalArgumentException("Did not pass the expected payload");
        } else {
            return getChannelId(jsonObject);
        }
    }

    public static String getChannelId(final JSONObject pJSONObj) {
        return pJSONObj.optString(CHANNEL_ID, null);
    }

    public static String getProgramId(final String pPayloadString) {
        JSONObject jsonObject = getJSONObject(pPayloadString);
        if (null == jsonObject) {
            throw new IllegalArgumentException("Did not pass the expected payload");
        } else {
            return getProgramId(jsonObject);
        }
    }

    public static String getProgramId(final JSONObject pJSONObj) {
        return pJSONObj.optString(PROGRAM_ID, null);
    }

    public static String getContentId(final String pPayloadString) {
        JSONObject jsonObject = getJSONObject(pPayloadString);
        if (null == jsonObject) {
            throw new IllegalArgumentException("Did not pass the expected payload");
        } else {
            return getContentId(jsonObject);
        }
    }

    public static String getContentId(final JSONObject pJSONObj) {
        return pJSONObj.optString(CONTENT_ID, null);
    }

    public static String getURL(final String pPayloadString) {
        JSONObject jsonObject = getJSONObject(pPayloadString);
        if (null == jsonObject) {
            throw new IllegalArgumentException("Did not pass the expected payload");
        } else {
            return getURL(jsonObject);
        }
    }

    public static String getURL(final JSONObject pJSONObj) {
        return pJSONObj.optString(URL, null);
    }

    public static String getProgramStartDateTime(final String pPayloadString) {
        JSONObject jsonObject = getJSONObject(pPayloadString);
        if (null == jsonObject) {
            throw new IllegalArgumentException("Did not pass the expected payload");
        } else {
            return getProgramStartDateTime(jsonObject);
        }
    }

    public static String getProgramStartDateTime(final JSONObject pJSONObj) {
        return pJSONObj.optString(PROGRAM_START_DATE_TIME, null);
    }

    public static String getThematicId(final String details) {
        JSONObject jsonObject = getJSONObject(details);
        if (null == jsonObject) {
            throw new IllegalArgumentException("Did not pass the expected payload");
        } else {
            return getThematicId(jsonObject);
        }
    }

    /**
     * Unlike the earlier field readers, this JSONObject overload and the two below are private, so
     * outside code reaches ThematicId, SubgroupId and SeriesId only by passing raw text.
     */
    private static String getThematicId(JSONObject pJSONObj) {
        return pJSONObj.optString(THEMATIC_ID, null);
    }

    public static String getSubGroupId(final String details) {
        JSONObject jsonObject = getJSONObject(details);
        if (null == jsonObject) {
            throw new IllegalArgumentException("Did not pass the expected payload");
        } else {
            return getSubGroupId(jsonObject);
        }
    }

    private static String getSubGroupId(JSONObject pJSONObj) {
        return pJSONObj.optString(SUBGROUP_ID, null);
    }

    public static String getSeriesId(final String details) {
        JSONObject jsonObject = getJSONObject(details);
        if (null == jsonObject) {
            throw new IllegalArgumentException("Did not pass the expected payload");
        } else {
            return getSeriesId(jsonObject);
        }
    }

    private static String getSeriesId(JSONObject pJSONObj) {
        return pJSONObj.optString(SERIES_ID, null);
    }

    public static String getCampaignId(final String details) {
        // Stays null when the payload has no moe_cid_attr or its value does not parse as a JSON
        // object.
        String campaignId = null;
        JSONObject jsonObject = getJSONObject(details);
        if (null == jsonObject) {
            throw new IllegalArgumentException("Did not pass the expected payload");
        } else {
            if(jsonObject.has(MOE_CID_ATTR)) {
                // The attribute is read as text and parsed again; if it already holds an object,
                // optString returns that object's JSON text, which parses back.
                JSONObject jsonObjectCid = getJSONObject(jsonObject.optString(MOE_CID_ATTR));
                if (null != jsonObjectCid) {
                    // With no fallback, optString returns "" when moe_campaign_id is missing, so
                    // "" means the nested object lacks the id while null means there was no usable
                    // nested object.
                    campaignId = jsonObjectCid.optString(MOE_CAMPAIGN_ID);
                }
            }
        }
        return campaignId;
    }

    /**
     * Same two-step lookup as getCampaignId, reading moe_campaign_name instead, with the same null
     * and "" outcomes.
     */
    public static String getCampaignName(final String details) {
        String campaignName = null;
        JSONObject jsonObject = getJSONObject(details);
        if (null == jsonObject) {
            throw new IllegalArgumentException("Did not pass the expected payload");
        } else {
            if(jsonObject.has(MOE_CID_ATTR)) {
                JSONObject jsonObjectCid = getJSONObject(jsonObject.optString(MOE_CID_ATTR));
                if (null != jsonObjectCid) {
                    campaignName = jsonObjectCid.optString(MOE_CAMPAIGN_NAME);
                }
            }
        }
        return campaignName;
    }

    public static boolean getIsJSONValid(String details) {
        // Defaults to true: only a parsed object with DL_JSON_VALID set to false returns false,
        // while unparsable text or a missing key returns true.
        boolean isValid = true;
        try {
        JSONObject jsonObject = new JSONObject(details);
        isValid = jsonObject.optBoolean(DL_JSON_VALID, true);
        }
        catch (Exception pEx) {
            isValid =true;
        }
        return isValid;
    }

    public static boolean getIsJSONEmpty(String details) {
        // Opposite default to getIsJSONValid: only KEY_NO_JSON set to true returns true, and a
        // parse failure returns false instead of throwing.
        boolean isEmpty = false;
        try {
            JSONObject jsonObject = new JSONObject(details);
            isEmpty = jsonObject.optBoolean(KEY_NO_JSON, false);
        }
        catch (Exception pEx) {
            isEmpty =false;
        }
        return isEmpty;
    }
}
