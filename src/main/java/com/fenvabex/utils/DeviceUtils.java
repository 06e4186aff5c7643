/*
 * Walks the network interfaces in the order Java reports them and returns the first address that
 * is IPv4 and not loopback.
 */
package com.fenvabex.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Facts about this device's network.
 */
public class DeviceUtils {

    /**
     * This device's first non-loopback IPv4 address, or "" when it has none.
     */
    public static String getLocalNetworkIP() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 addresses are skipped, so a device whose only addresses are IPv6 or
                    // loopback gets "".
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A socket error is only logged; the method then falls through to "" instead of
            // throwing.
            LogUtils.E("getLocalNetworkIP error:" + e.getMessage());
        }
        return "";
    }
}
