/*
 * Sends the bytes written to a request buffer to a named interface and method at this address, and
 * wraps the reply bytes for reading.
 */
package i;

import java.io.IOException;
import java.nio.ByteBuffer;

import app.ipc.AlignedBuffer;
import app.ipc.ServiceException;
import kreatv.toi.PlatformBus;

/**
 * Carries one service call over the platform bus to the service at an address. A bus that cannot be
 * reached is reported as code 603 (service state).
 */
public final class ServiceTransport {
    public final String address;

    public ServiceTransport(String address) {
        this.address = address;
    }

    public AlignedBuffer call(AlignedBuffer request, String interfaceName, int method) throws ServiceException {
        ByteBuffer buffer = request.buffer;
        // Only the bytes up to the request's position are sent, so position 12 gives a 12-byte
        // frame.
        byte[] frame = new byte[request.position];
        // Rewound so the copy starts at byte 0; afterwards the buffer's position is left at the
        // end of the frame.
        buffer.position(0);
        buffer.get(frame, 0, frame.length);
        try {
            byte[] reply = PlatformBus.call(this.address, interfaceName, method, frame);
            return new AlignedBuffer(reply, reply.length);
        } catch (IOException e) {
            // Any I/O failure on the bus becomes a ServiceException that carries its message.
            throw new ServiceException(603, e.getMessage());
        }
    }
}
