/*
 * Checks that AESUtil round-trips a sign-in body with one Base64 secret and that a different
 * secret cannot get the body back.
 */
package com.obteria.kplus.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-in sends its body AES-encrypted with the access secret and reads the answer back the same way. */
@RunWith(RobolectricTestRunner.class)
public class AESUtilTest {

    @Test
    public void whatOneKeyEncryptsItDecryptsAndAnotherKeyDoesNot() {
        // The secret is the Base64 text of 32 ASCII bytes, which is the form the AESUtil
        // constructor takes.
        String secret = Base64.encodeToString("0123456789abcdef0123456789abcdef".getBytes(), Base64.NO_WRAP);
        String body = "{\"Email\":\"user@example.com\",\"Password\":\"pw\"}";

        String sealed = new AESUtil(secret).encrypt(body);

        // The sealed text must differ from the plain body.
        assertNotEquals(body, sealed);
        assertEquals(body, new AESUtil(secret).decrypt(sealed));
        String other = Base64.encodeToString("fedcba9876543210fedcba9876543210".getBytes(), Base64.NO_WRAP);
        String wrong;
        // A wrong key may either throw or return garbage, and both count as failing to recover the
        // body.
        try {
            wrong = new AESUtil(other).decrypt(sealed);
        } catch (RuntimeException e) {
            wrong = null;
        }
        assertNotEquals(body, wrong);
    }
}
