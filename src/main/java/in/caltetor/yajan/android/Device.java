/*
 * Answers questions about the phone without keeping any state. Reflection reads a BuildConfig
 * constant of the running package, the java.net interface listings give an IP or hardware address,
 * and an ACTION_DIAL intent hands a number to the dialler. Failures are printed and turned into
 * null or an empty string, so callers never see an exception from the lookups.
 */
package in.caltetor.yajan.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Facts about the phone and its network, and the dialler.
 */
public class Device {

    /**
     * Reads the named field of BuildConfig in the context's package; null when it can't.
     */
    public Object getBuildConfigValue(Context context, String fieldName) {
        try {
            // The class name is the context's package name plus ".BuildConfig", so a package with
            // no such class ends in the catch and null.
            Class<?> buildConfig = Class.forName(context.getPackageName() + ".BuildConfig");
            // The field is read with no instance, as a static field.
            return buildConfig.getField(fieldName).get(null);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The first non-loopback address of the kind asked for; "" when there is none.
     */
    public String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(intf.getInetAddresses())) {
                    // The instanceof test splits the two kinds: with useIPv4 false, only non-IPv4
                    // addresses (IPv6) match, and the first match in enumeration order wins.
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The interface's hardware address as "aa:bb:cc:dd:ee:ff"; "" when there is none.
     */
    public String getMACAddress(String interfaceName) {
        try {
            NetworkInterface intf = NetworkInterface.getByName(interfaceName);
            // getByName gives null for an unknown name, and getHardwareAddress can give null; both
            // end as "".
            byte[] mac = intf == null ? null : intf.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder text = new StringBuilder();
            for (byte b : mac) {
                // A colon goes before every byte but the first.
                if (text.length() > 0) {
                    text.append(':');
                }
                // %02x keeps leading zeros and prints a byte unsigned: byte 10 becomes 0a and byte
                // -1 becomes ff.
                text.append(String.format("%02x", b));
            }
            return text.toString();
        } catch (SocketException e) {
            e.printStackTrace();
            return "";
        }
    }

    public void openDailer(String number, Activity activity) {
        // ACTION_DIAL only fills the dialler with the number; the user still places the call.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }
}
