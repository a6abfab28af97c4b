/*
 * Checks that Parser decrypts a sign-in answer when the request went to the default sign-in URL
 * because the app config names no sign-in URL. The test sets the session's config and access key,
 * encrypts a JSON body with the access secret through AESUtil, wraps it in an OkHttp response and
 * parses it into Authentication.
 */
package com.obteria.kplus.parser;

import com.google.gson.Gson;
import com.obteria.kplus.model.api.authentication.Authentication;
import com.obteria.kplus.model.api.get.access.key.GetAccessKey;
import com.obteria.kplus.model.api.get.app.config.direct.GetAppConfigDirect;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.AESUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    @Test
    public void signInAnswerFromTheDefaultSignInUrlIsDecryptedWhenTheConfigNamesNone() throws Exception {
        // Drops the shared session so state left by other tests cannot change which sign-in URL
        // applies.
        SessionManager.clearInstance();
        Gson gson = new Gson();
        // An empty login_config gives no sign-in URL, so the default one is the only URL that can
        // match.
        SessionManager.getInstance().setAppConfigDirect(gson.fromJson("{\"main\":{\"login_config\":{}}}", GetAppConfigDirect.class));
        String secret = "MDLvPcS7Lhv6ZTFgE7GzHw==";
        // The access secret serves both as the session's key material and as the AES key for the
        // body.
        SessionManager.getInstance().setAccessKey(gson.fromJson("{\"AccessKeyId\":\"AK1\",\"AccessSecretKey\":\"" + secret + "\"}", GetAccessKey.class));
        // Encrypts the answer the way the server would send it, so parse has to decrypt it before
        // reading the JSON.
        String body = new AESUtil(secret).encrypt("{\"AuthToken\":\"AT-1\",\"ExpirationDate\":1900000000}");

        // RestClient's default sign-in URL, used when the config gives none
        Response response = new Response.Builder()
                .request(new Request.Builder().url("https://auth-dev.tvservice.example/api/auth/signin").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("text/plain"), body)).build();
        // The response's request URL is what lets Parser recognise it as a sign-in answer and
        // decrypt it.
        Authentication authentication = Parser.parse(response, Authentication.class);

        assertEquals("AT-1", authentication.getAuthToken());
        // ExpirationDate is read as a long.
        assertEquals(1900000000L, authentication.getExpirationDate());
    }
}
