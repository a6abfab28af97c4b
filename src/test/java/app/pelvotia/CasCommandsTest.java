/*
 * Checks that the CAS info command still answers through the page callback with an activity event
 * named casInfo, reporting null chip id and version info and an empty SOID list.
 */
package app.pelvotia;

import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The CAS information command, on a machine without the set-top box's platform bus. */
@RunWith(RobolectricTestRunner.class)
public class CasCommandsTest {

    @Test
    public void casInfoReportsEmptyValuesWhenThePlatformBusIsDown() throws Exception {
        HostTestSupport host = new HostTestSupport();
        host.bridge.getCASInfo();
        String script = host.lastScript();
        assertTrue(script, script.startsWith("onNative(\"activity\",\"casInfo\","));
        // This cuts off the call prefix and the closing parenthesis, leaving the third argument.
        // Calling nextValue and then toString accepts that argument whether it is sent as an
        // object or as a quoted JSON string.
        String payload = script.substring("onNative(\"activity\",\"casInfo\",".length(), script.length() - 1);
        JSONObject info = new JSONObject(new org.json.JSONTokener(payload).nextValue().toString());
        assertTrue(info.isNull("chipId"));
        assertTrue(info.isNull("versionInfo"));
        assertTrue(info.getJSONArray("soids").length() == 0);
    }
}
