/*
 * Picks an IPv4 address of this device by scanning its network interfaces. The first address that
 * is neither site-local nor loopback ends the search and is returned. Otherwise the last
 * site-local address seen is returned, or null if there is none. Addresses containing a colon,
 * such as IPv6, are never chosen.
 */
package com.l99.bedutils.config;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class IpAddressUtils {

    public static String getLocalIpAddress() throws SocketException {
        String ipAddress = null;
        String siteLocalAddress = null;
        Enumeration<NetworkInterface> intfEnum = NetworkInterface.getNetworkInterfaces();
        boolean isVisible = false;
        // isVisible stops the outer loop once a non-site-local address is found; the inner break
        // alone would only end the current interface.
        while (intfEnum.hasMoreElements() && !isVisible) {
            NetworkInterface intf = intfEnum.nextElement();

            Enumeration<InetAddress> inetAddrEnum = intf.getInetAddresses();
            while (inetAddrEnum.hasMoreElements()) {
                InetAddress inetAddr = inetAddrEnum.nextElement();

                if (!inetAddr.isSiteLocalAddress()
                        && !inetAddr.isLoopbackAddress()
                        && !inetAddr.getHostAddress().contains(":")) {
                    ipAddress = inetAddr.getHostAddress();
                    isVisible = true;
                    break;
                } else if (inetAddr.isSiteLocalAddress()
                        && !inetAddr.isLoopbackAddress()
                        && !inetAddr.getHostAddress().contains(":")) {
                    siteLocalAddress = inetAddr.getHostAddress();
                }
            }
        }
        // 优先返回外网地址，否则返回局域网地址
        if (ipAddress != null && !"".equals(ipAddress)) {
            return ipAddress;
        }
        return siteLocalAddress;
    }
}
