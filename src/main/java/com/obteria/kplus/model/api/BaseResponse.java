/*
 * Holds the error and status fields that Gson fills from a service reply and that typed replies
 * extend, and turns them into a message for display. Two key pairs can carry the same data:
 * "Error" or "serviceErrorCode", and "ErrorDescription" or "errorDescription". The getters prefer
 * the capitalized key when it is set. The display helpers pick the entry of the localized
 * "ErrorMessage" list whose language matches the app's current language, else the first entry,
 * else the plain description. Fields with no annotation, such as tag, apiName, inAppError and
 * status, map to JSON keys of their own names.
 */
package com.obteria.kplus.model.api;

import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.model.ModelDisplayText;
import com.obteria.kplus.model.ModelError;
import com.obteria.kplus.utility.UtilityCommon;

import java.util.List;

public class BaseResponse {

    /**
     * Negative codes kept apart from the -1 default that stays in errorCode when a reply has no
     * "errorCode" key.
     */
    public static final int UNKNOWN_HOST_EXCEPTION = -994;
    public static final int SOCKET_TIMEOUT_EXCEPTION = -995;
    public static final int CONNECT_EXCEPTION = -996;
    public static final int NO_CONNECTIVITY_EXCEPTION = -997;

    public final static int ERROR_CODE_TIME_NOT_SYNC = -999;
    public final static int ERROR_CODE_INTERNAL = -998;

    @SerializedName("errorCode")
    private int errorCode = -1;

    @SerializedName("serviceErrorCode")
    private String serviceErrorCode = null;

    @SerializedName("errorDescription")
    private String description = null;

    @SerializedName("Error")
    private String Error = null;

    @SerializedName("ErrorDescription")
    private String ErrorDescription = null;

    @SerializedName("ErrorMessage")
    private List<ModelDisplayText> listErrorMessage = null;

    private Object tag;

    private String apiName = "";

    private ModelError inAppError;

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public ModelError getInAppError() {
        return inAppError;
    }

    public void setInAppError(ModelError inAppError) {
        this.inAppError = inAppError;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Returns "Error" when it is present, so a reply carrying both keys yields "Error"; otherwise
     * returns serviceErrorCode, which may be null.
     */
    public String getServiceError() {
        if (Error != null)
            return Error;
        return serviceErrorCode;
    }

    public String getDescription() {
        if (ErrorDescription != null)
            return ErrorDescription;
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * With list entries tagged en and vi and a current language of vi, the vi text is returned;
     * with no match, the first entry's text is returned. Only description is used as the fallback
     * here, not ErrorDescription.
     */
    public String getErrorMessageToDisplay() {
        if (listErrorMessage != null && listErrorMessage.size() > 0) {
            String systemLang = UtilityCommon.getApplicationCurrentLanguageCodeString();
            for (ModelDisplayText mdt : listErrorMessage) {
                if (mdt.getLang().equals(systemLang)) {
                    return mdt.getText();
                }
            }

            return listErrorMessage.get(0).getText();
        }

        return description != null ? description : null;
    }

    public String getErrorMessageToDisplayWithCode() {
        if (listErrorMessage != null && listErrorMessage.size() > 0) {
            String systemLang = UtilityCommon.getApplicationCurrentLanguageCodeString();
            String message = listErrorMessage.get(0).getText();
            for (ModelDisplayText mdt : listErrorMessage) {
                if (mdt.getLang().equals(systemLang)) {
                    message = mdt.getText();
                    break;
                }
            }

            // Appends type and code, so a message "Failed" with type A and code 12 becomes "Failed
            // [A-12]".
            if (inAppError != null)
                message = String.format("%s [%s-%s]", message, inAppError.getType(), inAppError.getCode());

            return message;
        }
        // Without a list, the same suffix goes on description; the result is null when neither
        // exists.
        if (description != null) {
            String message = description;
            if (inAppError != null)
                message = String.format("%s [%s-%s]", message, inAppError.getType(), inAppError.getCode());

            return message;
        } else {
            return null;
        }
    }

    private boolean status = false;

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
