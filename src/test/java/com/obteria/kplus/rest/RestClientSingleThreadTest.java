/*
 * Checks that the CSM heartbeat call carries the stream cookie from one answer into the next and
 * that the server accepts all four heartbeats as one stream. After a login, a bus listener
 * collects the heartbeat answers tagged for this test. Each call waits for its own answer before
 * the next is sent, because the next call needs that answer's cookie.
 */
package com.obteria.kplus.rest;

import com.obteria.kplus.StandInBackend;
import com.obteria.kplus.StandInLogin;
import com.obteria.kplus.model.api.heartbeat.CSMHeartbeat;
import com.obteria.kplus.otto.OttoBusManager;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RestClientSingleThreadTest {

    /**
     * It is public and static so Otto can call its subscriber method on a plain instance.
     */
    public static class Listener {
        final List<CSMHeartbeat> answers = new ArrayList<>();

        @Subscribe
        public void onHeartbeat(CSMHeartbeat heartbeat) {
            // Only answers with this test's tag are kept, so other heartbeats on the shared bus do
            // not change the count.
            if ("heartbeat-test".equals(heartbeat.getTag())) {
                answers.add(heartbeat);
            }
        }
    }

    @Test
    public void heartbeatsSendTheStreamCookieBackAndStayOneStream() throws Exception {
        StandInLogin.logIn("viewer@example.com", "kplus-viewer");
        Listener listener = new Listener();
        OttoBusManager.getInstance().register(listener);
        try {
            // The first heartbeat goes out with no cookie; each later one sends the cookie
            // returned by the one before.
            String cookie = null;
            for (int i = 1; i <= 4; i++) {
                RestClientController.CSMHeartbeatCall("heartbeat-test", "101", "PLAYING", cookie);
                // A final copy of the loop index is needed for the lambda to capture it.
                final int expected = i;
                StandInBackend.waitFor(() -> listener.answers.size() == expected);
                CSMHeartbeat answer = listener.answers.get(i - 1);
                // On failure, the message shows the server's status and error.
                assertTrue(answer.getHeartbeat().getStatus() + " " + answer.getHeartbeat().getError(), answer.getHeartbeat().isOK());
                cookie = answer.getCookieValue();
                assertNotNull(cookie);
            }
            assertEquals(4, listener.answers.size());
        } finally {
            OttoBusManager.getInstance().unregister(listener);
        }
    }
}
