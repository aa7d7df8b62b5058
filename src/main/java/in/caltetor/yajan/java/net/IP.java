/*
 * Checks whether a host answers, either by reachability (ping) or by a TCP connect to a port
 * (checkOpenPort). The overloads that take a host store it in this object, so later calls without
 * a host reuse the last one given. Lookup and I/O errors are logged or ignored and reported as
 * false.
 */
package in.caltetor.yajan.java.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IP {
    InetAddress address;
    String ip;
    /**
     * Milliseconds; used both as the reachability timeout and as the socket connect timeout.
     */
    public int timeout = 1000;

    public IP() {

    }

    public IP(String ip) {
        this.ip = ip;
        try {
            address = InetAddress.getByName(ip);
        } catch (UnknownHostException ex) {
            // On failure address stays null, and ping() then returns false.
            Logger.getLogger(IP.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public boolean ping() {
        if (address != null) {
            try {
                return address.isReachable(timeout);
            } catch (IOException ex) {
                Logger.getLogger(IP.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return false;
    }

    public boolean ping(String ip) {
        try {
            this.ip = ip;
            // Replaces both the stored name and address. A lookup failure leaves the old address
            // in place and returns false.
            address = InetAddress.getByName(ip);
            if (address != null)
                return address.isReachable(timeout);
            else
                return false;
        } catch (UnknownHostException ex) {
            Logger.getLogger(IP.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(IP.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    public boolean checkOpenPort(int port) {
        // try-with-resources closes the socket on every path. A refused, timed-out or unreachable
        // connection is an IOException and gives false.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, port), timeout);
            return true;
        } catch (IOException ex) {
            // closed or unreachable port
        }
        return false;
    }

    public boolean checkOpenPort(String ip, int port) {
        this.ip = ip;
        return checkOpenPort(port);
    }
}
