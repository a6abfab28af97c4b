/*
 * Turns HTTP responses, readers and strings into objects with Gson. The Response overload reads
 * the body as a string. If the call succeeded and its URI equals the sign-in URL from the
 * session's app config, it decrypts the body with the session's access secret key before parsing;
 * otherwise it logs the body and parses it as read. The string helpers return null on null, empty
 * or unparseable input instead of throwing.
 */
package com.obteria.kplus.parser;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obteria.kplus.model.ModelSigninURL;
import com.obteria.kplus.model.api.BaseResponse;
import com.obteria.kplus.model.api.get.app.config.direct.GetAppConfigDirect;
import com.obteria.kplus.model.api.get.program.guide.ProgramRebroadcastInfo;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.AESUtil;
import com.obteria.kplus.utility.UtilityCommon;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.List;

import okhttp3.Response;

public class Parser {

   public static  <T> T parse(Response response, Class<T> clz) throws IOException, JsonSyntaxException
    {
        // The URI is compared as a whole string with the sign-in URL, so any difference, a query
        // string included, means no decryption.
        URI uri = response.request().url().uri();

        String stringResponseBody = UtilityCommon.getResponseBodyString(response);
        boolean isDecryptedResponse = false;
        try {
            // Any exception from here through decryption, such as a null from getMain() or
            // getLoginConfig() or a failed decrypt, is only printed, and the body is then parsed
            // as read.
            GetAppConfigDirect getAppConfigDirect = SessionManager.getInstance().getAppConfigDirect();
            if (getAppConfigDirect != null) {
                // Fallback used when the app config gives no signin URL model: RestClient's default.
                String signinUrl = "https://auth-dev.tvservice.example/api/auth/signin";
                ModelSigninURL modelSigninURL = getAppConfigDirect.getMain().getLoginConfig().getSigninUrlModel();
                if (modelSigninURL != null) {
                    signinUrl = modelSigninURL.getUrl();
                }
                if (response.isSuccessful() && signinUrl != null && signinUrl.equalsIgnoreCase(uri.toString())) {    // signin api response
                    UtilityCommon.log("RestClient", "Response Encrypted: " + stringResponseBody);
                    AESUtil aes = new AESUtil(SessionManager.getInstance().getAccessKey().getAccessSecretKey());
                    stringResponseBody = aes.decrypt(stringResponseBody);
                    // Set only after decrypt returns; when set, the plain-text body is left out of
                    // the log.
                    isDecryptedResponse = true;
                    UtilityCommon.log("RestClient", "Response Decrypted");
                }
            }
        } catch (Exception e) {
            UtilityCommon.printStackTrace(e);
        }
        if (!isDecryptedResponse) {
            UtilityCommon.log("RestClient", "Response: " + stringResponseBody);
        }

        // A fresh Gson is made per call; malformed JSON throws JsonSyntaxException to the caller,
        // unlike the helpers below.
        return new Gson().fromJson(stringResponseBody, clz);

    }

    /**
     * Parses straight from the reader, with no URL check, decryption or logging.
     */
    public static  <T> T parse(Reader reader, Class<T> clz) throws IOException, JsonSyntaxException
    {   return (new Gson()).fromJson(reader, clz);
    }

    /*
       This method accepts
       rebroadcast JSON
       and returns the list mapped
       using Gson Library
    */
    public static List<ProgramRebroadcastInfo> parseRebroadcastJSON(String rebroadcastJSON) {

        List<ProgramRebroadcastInfo> programRebroadcastInfos = null;

        if (rebroadcastJSON != null && !rebroadcastJSON.isEmpty()) {

            try {
                /*Object list type*/
                Type listType = new TypeToken<List<ProgramRebroadcastInfo>>() {}.getType();
                // The TypeToken subclass keeps List<ProgramRebroadcastInfo> at runtime, which
                // List.class would erase to a raw List.
                programRebroadcastInfos = new Gson().fromJson(rebroadcastJSON, listType);
            } catch (Exception e) {
                UtilityCommon.printStackTrace(e);
            }
        }

        return programRebroadcastInfos;
    }

    /*
       This method accept
       response from BSS
       and return the Object Mapped
       using Gson Library
    */
    public static BaseResponse parseValidateTokenBSSJSON(String BSSResponseString) {

        BaseResponse baseResponse = null;
        if (BSSResponseString != null && !BSSResponseString.isEmpty()) {
            try {
                // Any parse failure is printed and null is returned, so callers must null-check.
                baseResponse = new Gson().fromJson(BSSResponseString, BaseResponse.class);

            } catch (Exception e) {
                UtilityCommon.printStackTrace(e);
            }
        }
        return baseResponse;
    }
}
