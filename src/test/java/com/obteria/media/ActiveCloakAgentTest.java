/*
 * Robolectric tests of ActiveCloakAgent built on a freshly set-up activity. One test runs
 * provisioning, device info, session info and header calls on a single agent; the other swaps the
 * static ActiveCloakAgent.core for a core reporting another version and expects construction to
 * fail. Every agent uses that static core, so the swap is undone in a finally block.
 */
package com.obteria.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The agent on the DRM core: version, provisioning, device id and info, session info and the
 * http headers the players send.
 */
@RunWith(RobolectricTestRunner.class)
public class ActiveCloakAgentTest {

    private ActiveCloakAgent agent() throws ActiveCloakException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new ActiveCloakAgent(activity, (previous, current) -> { });
    }

    @Test
    public void agentProvisionsAndReportsDeviceSessionAndHeaders() throws Exception {
        ActiveCloakAgent agent = agent();

        assertTrue(ActiveCloakAgent.getVersionString().startsWith("Jar: " + version.jarVersion + " -- CWS:" + version.jarVersion));

        // Revoking first makes the check start from an unprovisioned agent whatever earlier tests
        // left; the provisioning data then comes back as the Base64 of the bytes given, without
        // line breaks.
        agent.revoke();
        assertFalse(agent.isProvisioned());
        agent.provision(new byte[]{1, 2, 3});
        assertTrue(agent.isProvisioned());
        assertEquals(Base64.encodeToString(new byte[]{1, 2, 3}, Base64.NO_WRAP), agent.getProvisioningData());

        Map info = agent.getDeviceInfo();
        assertEquals(agent.getDeviceId(), info.get(ActiveCloakAgent.deviceIdKey));
        // Under Robolectric the device info reports false for rooted.
        assertEquals(Boolean.FALSE, info.get(ActiveCloakAgent.rootedKey));
        assertEquals(ObteriaAndroidPlayerAPI.getVersion(), info.get("InternalPlayerVersion"));
        assertTrue(((String) info.get("InternalPlayerVersion")).length() > 0);

        agent.setSessionInfo("SessionId: 42\r\n");
        assertEquals("SessionId: 42\r\n", agent.getSessionInfo());

        // Headers are cleared first so the result is exactly the one added; after a clear they
        // read as an empty string, not null.
        agent.clearHTTPHeaders();
        agent.addHttpHeaders("X-Client: kplus\r\n");
        assertEquals("X-Client: kplus\r\n", agent.getHttpHeaders());
        agent.clearHTTPHeaders();
        assertEquals("", agent.getHttpHeaders());
    }

    @Test
    public void coreOfAnotherVersionIsRefused() throws Exception {
        ActiveCloakCore core = ActiveCloakAgent.core;
        ActiveCloakAgent.core = new ActiveCloakCore() {
            @Override
            public String getNativeVersionString() {
                return "CWS:5.3.9";
            }
        };
        try {
            agent();
            fail("the agent starts only on a core of the jar's version");
        } catch (ActiveCloakException expected) {
            assertEquals(ExceptionErrorResult.VERSION_NOT_MATCHED.getResultCode(), expected.getResult());
        } finally {
            ActiveCloakAgent.core = core;
        }
    }
}
