// Stand-in for the set-top box's platform bus (the TOI service bus behind app/ipc), which only the box
// runs: no bus is running on this machine, so every call fails as a call to a bus that is down does.
package kreatv.toi;

import java.io.IOException;

public final class PlatformBus {
    private PlatformBus() {}

    /** Sends one framed request to the service at the address and returns its reply frame. */
    public static byte[] call(String address, String interfaceName, int method, byte[] request) throws IOException {
        throw new IOException("platform bus not running: " + address + " " + interfaceName + "#" + method);
    }
}
