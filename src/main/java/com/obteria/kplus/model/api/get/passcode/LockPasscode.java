/*
 * Wraps the lockMessage object of a response as a Message, with a setter so the value can be
 * replaced after parsing.
 */
package com.obteria.kplus.model.api.get.passcode;

import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.model.api.BaseResponse;

public class LockPasscode extends BaseResponse {

    @SerializedName("lockMessage")
    private Message lockMessage;

    public Message getLockMessage() {
        return lockMessage;
    }

    public void setLockMessage(Message lockMessage) {
        this.lockMessage = lockMessage;
    }
}
