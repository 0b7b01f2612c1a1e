/*
 * Prints time zone and network settings as indented, human-readable lines to a caller-supplied
 * PrintStream. printNetwork first scans every interface for the local host address to report which
 * interface carries it, then walks all interfaces again and delegates each to
 * printNetworkInterface, passing that local address so it can be starred. Any exception from the
 * network queries ends the listing with a printed stack trace rather than propagating, and main
 * prints only the network section to standard output.
 */
package com.sap.jvm.extension.java.base;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.TimeZone;

/**
 * Listing network interfaces and their network ip-addresses.
 */
public class ShowSettingsHelper {
    public static void printTimeZone(final PrintStream ostream, final String indent) {
        final TimeZone timeZone = TimeZone.getDefault();
        ostream.println("Time zone settings:");
        ostream.println(indent + "default time zone = " + timeZone.getDisplayName());
        ostream.println(indent + "default time zone id = " + timeZone.getID());
        ostream.println();
    }

    private static void printNetworkInterface(final NetworkInterface ni, final InetAddress local,
            final PrintStream ostream, final String indent) {
        // Stays null unless the reflective call below succeeds; any exception there is swallowed,
        // so the "Index" line is simply omitted.
        Integer index = null;
        // try to get the interface index
        try {
            final Method getIndex = ni.getClass().getDeclaredMethod("getIndex");
            getIndex.setAccessible(true);
            index = (Integer) getIndex.invoke(ni);
        } catch (final Exception e) {
            // the index is optional, print the interface without it
        }
        ostream.println(indent + "Interface: " + ni.getName() + " (" + ni.getDisplayName() + ")");
        if (index != null) {
            ostream.println(indent + "    Index " + index);
        }
        final Enumeration<InetAddress> it = ni.getInetAddresses();
        // Addresses are numbered from 1 in enumeration order; the address equal to the local host
        // address gets a "*" in place of the first indent space, keeping the columns aligned.
        int ipNr = 1;
        while (it.hasMoreElements()) {
            final InetAddress addr = it.nextElement();
            if (addr.equals(local)) {
                ostream.println(indent + "  * IP-Addr Nr. " + ipNr + ": " + addr.toString());
            } else {
                ostream.println(indent + "    IP-Addr Nr. " + ipNr + ": " + addr.toString());
            }
            ipNr++;
        }
    }

	public static void printNetwork(final PrintStream ostream, final String indent) {

	    ostream.println("Network settings:");

        // Only the exact string "true" triggers the note; an unset property or any other value
        // prints nothing.
        if("true".equals(System.getProperty("java.net.preferIPv4Stack"))) {
            ostream.println(indent + "Prefering IPV4 over IPV6");
        }

		// retrieve information on the current network
		InetAddress local = null;
		try {
			// get local address for localhost
			local = InetAddress.getLocalHost();
			if (local != null) {
                Enumeration<NetworkInterface> it = NetworkInterface.getNetworkInterfaces();
				NetworkInterface localNi = null;
				// Inner loop compares every address of every interface, so the local address is
				// matched wherever it appears.
				while (it.hasMoreElements()) {
				    NetworkInterface ni = it.nextElement();
                    Enumeration<InetAddress> it2 = ni.getInetAddresses();
					while(it2.hasMoreElements()) {
	                    InetAddress addr = it2.nextElement();
						if(local.equals(addr)) {
							// On a second match the warning is printed and the continue skips the
							// assignment, so localNi keeps the first interface found; a third
							// match prints the warning again.
							if(localNi != null) {
	                            ostream.println(indent+"Local Host IP-Address bound to more than one network interface!");
	                            continue; // use the first interface
							}
							localNi = ni;
						}
					}
				}
                ostream.println(indent+"Local Host Name: " + local.getCanonicalHostName());
				// If no interface carries the local address, only the address itself is printed
				// without an interface name.
				if(localNi != null) {
                    ostream.println(indent+"Local Host IP-Addr: " + local + " via " + localNi.getName() + " ("
                            + localNi.getDisplayName() + ")");
				} else {
	                ostream.println(indent+"Local Host IP-Addr: " + local);
				}
			}
			ostream.println();

			// get information on all network interfaces
			Enumeration<NetworkInterface> it = NetworkInterface.getNetworkInterfaces();
			while(it.hasMoreElements()) {
				NetworkInterface ni = it.nextElement();
				printNetworkInterface(ni, local, ostream, indent);
			}
		} catch (final Exception e) {
			ostream.println(indent + "Cannot get information about network interfaces:");
			e.printStackTrace(ostream);
		}
		ostream.println();
	}

	public static void main(String[] args) {
        printNetwork(System.out, "    ");
	}

}
