/*
 * Describes one error as a short type prefix, a numeric code string and a message, and formats
 * them as "message [TYPE-CODE]" for display. The static factories and chainable setters build
 * instances, and the int overloads resolve a string resource through UtilityCommon. Extra
 * key/value data and an API name can be attached alongside.
 */
package com.obteria.kplus.model;

import androidx.annotation.NonNull;

import com.obteria.kplus.R;
import com.obteria.kplus.utility.UtilityCommon;

import java.util.HashMap;

/**
 * Error model which is use for error or exception handling
 */
public class ModelError {

    /**
     * Type constants supply the prefix printed before the dash in formatted output.
     */
    public static final String TYPE_APP = "APP";
    public static final String TYPE_EPG = "PGC";
    public static final String TYPE_PASSCODE = "PC";
    public static final String TYPE_BANNER = "BNR";
    /**
     * TYPE_COLLECTION below has the same value "CDL", so a formatted string cannot tell these two
     * sources apart.
     */
    public static final String TYPE_CONTENT_DETAIL = "CDL";
    public static final String TYPE_THEMATIC_GROUP = "TGP";
    public static final String TYPE_THEMATIC_ITEM = "TIM";
    public static final String TYPE_PLAYER = "PLR";
    public static final String TYPE_RRM = "CTL";
    public static final String TYPE_GET_CONTENT = "CNT";
    public static final String TYPE_CONTENT_AUTH = "CAT";
    public static final String TYPE_VALIDATE_TOKEN = "VDT";
    public static final String TYPE_ACCESS_KEY = "ACK";
    public static final String TYPE_GROUP_CONTENT = "GCT";
    public static final String TYPE_COLLECTION = "CDL";
    public static final String TYPE_CHANNEL = "CHL";
    public static final String TYPE_SEARCH_VOD = "SVD";
    public static final String TYPE_SEARCH_BROADCAST_SCHEDULE = "SBS";
    public static final String TYPE_CSM = "CSM";
    public static final String TYPE_BSS = "SMS";
    public static final String TYPE_CONFIG = "CFG";


    /* General error code*/
    public static final String ERROR_CODE_NO_NETWORK = "101";
    /**
     * Codes are kept as strings and compared as text, so "101" and 101 are not interchangeable.
     */
    public static final String ERROR_CODE_DATA_INVALID = "102";
    public static final String ERROR_CODE_SOCKET_TIMEOUT = "103";
    public static final String ERROR_CODE_TIME_NOT_SYNC = "104";
    public static final String ERROR_CODE_SERVICE_ERROR = "1603";
    public static final String ERROR_CODE_USER_NOT_LOGGED_IN = "802";

    public static final String ERROR_CODE_MAX_MISSED_HEARTBEAT_REACHED = "601";
    public static final String ERROR_CODE_DEVICE_LIMIT_REACHED = "608";
    public static final String ERROR_CODE_GEO_BLOCK = "609";
    public static final String ERROR_CODE_MAX_CONCURRENT_STREAM_REACHED = "610";

    public static final String ERROR_CODE_EMPTY_USERNAME = "109";
    public static final String ERROR_CODE_EMPTY_PASSWORD = "110";
    public static final String ERROR_CODE_INVALID_EMAIL = "111";
    public static final String ERROR_CODE_FORCE_UPDATE = "112";
    public static final String ERROR_CODE_LOGOUT = "113";
    public static final String ERROR_CODE_BSS_NOTIFICATION = "114";

    /* Passcode error code */
    public static final String ERROR_CODE_PASSCODE_LOCKED = "1607";
    public static final String ERROR_CODE_WRONG_PASSWORD = "1605";

    /* BSS error code */
    public static final String ERROR_CODE_CONTENT_NOT_SUBSCRIBED = "801";

    /* App base security error */
    public static final String ERROR_CODE_ROOTED = "203";
    public static final String ERROR_CODE_DEVICE_BLACK_LISTED = "204";

    public static final String ERROR_CODE_CHANNEL_NOT_AUTH = "201";

    /* OTT not enabled error code */
    public static final String ERROR_CODE_OTT_NOT_ENABLE = "202";

    public static final String ERROR_CODE_PASSCODE_LOCKED_FOR_PLAYER = "300";
    public static final String ERROR_CODE_VALIDATE_TOKEN_EXPIRED = "302";

    /* Player crash error codes */
    public static final String ERROR_CODE_PLAYER_CRASH_ON_SETUP = "501";
    public static final String ERROR_CODE_PLAYER_CRASH_ON_PLAY = "502";
    public static final String ERROR_CODE_PLAYER_CRASH_ON_PLAY_IO = "503";
    public static final String ERROR_CODE_PLAYER_CRASH_ON_URL_LISTENER = "504";

    /* Player start-over error codes */
    public static final String ERROR_CODE_STARTOVER_DURATION_EXPIRED_ON_BUFFERING = "402";
    public static final String ERROR_CODE_STARTOVER_DURATION_EXPIRED_ON_SEEKING = "403";
    public static final String ERROR_CODE_STARTOVER_DURATION_EXPIRED_ON_STARTOVER_CLICK = "404";
    public static final String ERROR_CODE_STARTOVER_DURATION_EXPIRED_ON_START_PLAYER = "405";

    /**
     * Empty defaults keep the formatters from printing "null" unless a constructor or setter
     * passes null in.
     */
    private String type = "";
    private String code = "";
    private String description = "";


    private String apiName = "";

    private HashMap<String, Object> extraMap = new HashMap<>();

    /**
     * Type stays "", so the formatted code reads "-101" for code "101".
     */
    public ModelError(String code) {
        this.code = code;
    }

    public ModelError(String type, String code) {
        this.type = type;
        this.code = code;
    }

    public ModelError(String type, String code, int description) {
        this.type = type;
        this.code = code;
        // The resource lookup is wrapped so that a failing lookup leaves description as "" and
        // construction still succeeds.
        try {
            this.description = UtilityCommon.getStringValue(description);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ModelError(String type, String code, String description) {
        this.type = type;
        this.code = code;
        this.description = description;
    }

    /* utility */
    public static ModelError getGeneralError(String errorCode) {
        // No description is set, so getFormattedErrorMsg yields " [APP-109]" with a leading space
        // for code "109".
        return new ModelError(TYPE_APP, errorCode);
    }

    public static ModelError getNoNetworkError() {
        // The only factory here that fills in a message, giving type APP, code 101 and the
        // resolved no-connectivity string.
        return new ModelError(TYPE_APP, ERROR_CODE_NO_NETWORK, R.string.no_internet_connectivity);
    }

    public static ModelError getPasscodeError(String errorCode) {
        // For example getPasscodeError("1605") gives getFormattedErrorTypeAndCode() == "PC-1605".
        return new ModelError(ModelError.TYPE_PASSCODE, errorCode);
    }

    /* Getters and Setters */

    public ModelError setType(String type) {
        // Returning this allows chaining, such as new
        // ModelError("102").setType(TYPE_EPG).setDescription("...").
        this.type = type;
        return this;
    }

    public String getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public ModelError setCode(String code) {
        this.code = code;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public ModelError setDescription(String description) {
        this.description = description;
        return this;
    }

    public ModelError setDescription(int description) {
        // Unlike the int constructor, this has no try/catch, so a failing resource lookup
        // propagates to the caller.
        this.description = UtilityCommon.getStringValue(description);
        return this;
    }

    /**
     * General error message format = "[MESSAGE] [TYPE-CODE]"
     * Eg .
     * "No internet connectivity [APP-101] "
     * "PIN code is invalid [CNT-806]"
     */

    public String getFormattedErrorMsg() {
        // With description "Wrong PIN", type "PC" and code "1605" this gives "Wrong PIN
        // [PC-1605]".
        return String.format("%s [%s-%s]", description, type, code);
    }

    public String getFormattedErrorTypeAndCode() {
        return String.format("%s-%s", type, code);
    }

    public String getFormattedErrorMsg(String description) {
        // Uses the given text in place of the stored description for this call only; the field is
        // not changed.
        return String.format("%s [%s-%s]", description, type, code);
    }

    public String getFormattedErrorMsg(String type, String description) {
        // Both the type and the description come from the arguments for this call, and only the
        // code is taken from the instance, so no field is changed.
        return String.format("%s [%s-%s]", description, type, code);
    }

    @NonNull
    public HashMap<String, Object> getExtras() {
        // Returns the live map and not a copy, so a caller's changes are seen by every holder of
        // this error.
        return extraMap;
    }

    public void addExtra(@NonNull String key, @NonNull Object value) {
        // A repeated key replaces the earlier value, as HashMap.put does.
        extraMap.put(key, value);
    }

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        // Returns void, so unlike the other setters it cannot be chained.
        this.apiName = apiName;
    }
}
