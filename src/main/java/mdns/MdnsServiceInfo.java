/*
 * An immutable value holding a discovered name and one address, with the address filtered to IPv4.
 */
package mdns;

import java.net.Inet4Address;
import java.net.InetAddress;

/**
 * A service found by mDNS discovery: its name and its resolved address.
 */
public final class MdnsServiceInfo {
    public final String name;
    public final InetAddress address;

    public MdnsServiceInfo(String name, InetAddress address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    /** The IPv4 addresses of the service; empty when it resolved to IPv6 only. */
    public InetAddress[] getInet4Addresses() {
        // The result has at most one element and is a new array on every call; a null address also
        // gives an empty one.
        return address instanceof Inet4Address ? new InetAddress[]{address} : new InetAddress[0];
    }

    @Override
    public String toString() {
        return "MdnsServiceInfo{" + name + ", " + address + "}";
    }
}
