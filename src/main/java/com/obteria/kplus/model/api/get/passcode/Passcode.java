/*
 * Response model that combines a message with passcode and maximum attempt strings; each of the
 * three fields has a setter.
 */
package com.obteria.kplus.model.api.get.passcode;

import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.model.api.BaseResponse;

public class Passcode extends BaseResponse {

    /**
     * Gson fills this field from either a registrationMessage or a lockMessage key, so one class
     * reads both response shapes; if both keys appear, the one processed last wins.
     */
    @SerializedName(value = "registrationMessage", alternate = "lockMessage")
    private Message registrationMessage;

    @SerializedName("passCode")
    private String passCode;

    @SerializedName("maxAttempt")
    private String maxAttempt;

    public Message getRegistrationMessage() {
        return registrationMessage;
    }

    public void setRegistrationMessage(Message registrationMessage) {
        this.registrationMessage = registrationMessage;
    }

    public String getPassCode() {
        return passCode;
    }

    public void setPassCode(String passCode) {
        this.passCode = passCode;
    }

    public String getMaxAttempt() {
        return maxAttempt;
    }

    public void setMaxAttempt(String maxAttempt) {
        this.maxAttempt = maxAttempt;
    }
}
