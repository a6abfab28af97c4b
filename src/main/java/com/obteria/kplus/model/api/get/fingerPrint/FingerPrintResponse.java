/*
 * Holds the fingerprint response whose isAlive and subList strings are ciphertext. They are
 * decrypted with the fingerprint key taken from the session's validate-token data. getAliveList
 * decodes the decrypted text as a JSON list of AliveInfo, while getSubList returns the decrypted
 * text itself. Each caches its result in a field, so a successful decryption is not repeated.
 */
package com.obteria.kplus.model.api.get.fingerPrint;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.obteria.kplus.model.api.BaseResponse;
import com.obteria.kplus.model.api.validate.token.BBSData;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.AESUtil;
import com.obteria.kplus.utility.UtilityCommon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Fingerprint response; the alive info list and the sub list arrive AES encrypted with the
 * fingerprint key and are decrypted on first access.
 */
public class FingerPrintResponse extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName(value = "subList")
    private String subListString;
    private String subLists;
    private String isAlive;
    private long keyDate;
    /**
     * Null until decoding runs. It stays null while the user is logged out, while there is no
     * ciphertext, or while no key exists, so getAliveList can return null.
     */
    private List<AliveInfo> isaliveInfo;

    public long getKeyDate() {
        return keyDate;
    }

    public List<AliveInfo> getAliveList() {
        parseAliveInfoIfRequired();
        return isaliveInfo;
    }

    private void parseAliveInfoIfRequired() {

        SessionManager manager = SessionManager.getInstance();

        if (this.isaliveInfo == null && this.isAlive != null && manager.isUserLoggedIn()) {
            BBSData data = manager.getValidateTokenResponse().getBBSData();
            if (data.getFingerPrint() != null && data.getFingerPrint().getFingerPrintKey() != null) {
                String uDid = data.getFingerPrint().getFingerPrintKey();
                try {

                    // The fingerprint key string is the key material handed to AESUtil for
                    // decryption.
                    AESUtil decryptor = new AESUtil(uDid);
                    String requestContentJSON = decryptor.decrypt(this.isAlive);
                    UtilityCommon.log("FingerPrint", requestContentJSON);
                    Gson gsonObj = new Gson();
                    // The anonymous TypeToken subclass keeps the generic List<AliveInfo> type that
                    // Gson needs in order to build AliveInfo objects rather than untyped maps.
                    this.isaliveInfo = gsonObj.fromJson(requestContentJSON, new TypeToken<List<AliveInfo>>() {
                    }.getType());

                } catch (Exception e) {
                    // Any decryption or JSON failure caches an empty list, so later calls do not
                    // retry and callers see no entries.
                    this.isaliveInfo = new ArrayList<>();
                }
            }

        }
    }

    public String getSubList() {

        if(this.subLists == null && this.subListString != null) {
            SessionManager manager = SessionManager.getInstance();
            BBSData data = manager.getValidateTokenResponse().getBBSData();
            // Requires the key to be present and non-empty; otherwise null is returned and the
            // next call checks again.
            if (null != data && null != data.getFingerPrint()
                    && null != data.getFingerPrint().getFingerPrintKey()
                    && !data.getFingerPrint().getFingerPrintKey().isEmpty()) {
                String uDid = data.getFingerPrint().getFingerPrintKey();
                try {
                    AESUtil decryptor = new AESUtil(uDid);
                    subLists = decryptor.decrypt(subListString);

                } catch (Exception e) {
                    UtilityCommon.printStackTrace(e);
                    // On failure the cache stays null, so the next call attempts decryption again.
                    subLists = null;
                }
            }
        }
        return subLists;
    }
}
