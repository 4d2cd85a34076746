/*
 * Finds a non-loopback address of this device by walking every network interface and each of its
 * addresses in enumeration order. It returns the first text form it finds, or null when none
 * exists or the lookup throws.
 */
package com.alvaren.sofsis.booking;

import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class IpAddressHelper {

    public String getIpAddress(){
        try{
            for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();){
                NetworkInterface intf = en.nextElement();
                for(Enumeration<InetAddress> enumIpAdr = intf.getInetAddresses(); enumIpAdr.hasMoreElements();){
                    InetAddress inetAddress = enumIpAdr.nextElement();
                    // The first non-loopback address wins, IPv4 or IPv6, because no address family
                    // is checked.
                    if (!inetAddress.isLoopbackAddress()){
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        }catch (Exception ex){
            Log.e("IP Address",ex.toString());
        }
        return null;
    }
}
