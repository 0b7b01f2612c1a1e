/*
 * Holds an IPv4 address in one int with the first octet in the most significant byte, as
 * getHostname's byte split shows. Equality and hashing are kept consistent with IpAddressV6Impl:
 * an IPv4-mapped IPv6 object equals the IPv4 object carrying the same 32 bits. Both hash to that
 * int, so either form finds the same entry in a hash map.
 */
package com.sap.jvm.profiling.impl.core.type;

import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.impl.net.event.NetworkTraceUtils;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public final class IpAddressV4Impl implements IpAddress {
	
	/**
	 * Its address value is 0.
	 */
	public static final IpAddress UNKNOWN = new IpAddressV4Impl();
	
	public static IpAddressV4Impl read(ResourceReader in) throws IOException {
		return new IpAddressV4Impl(in);
	}

	private final int address;
	
	private IpAddressV4Impl(ResourceReader in) throws IOException {
		address = in.readInt32();
	}

	private IpAddressV4Impl() {
		address = 0x0;
	}
	
	public IpAddressV4Impl(int address) {
		this.address = address;
	}
	
	public boolean isIPv4() {
		return true;
	}

	public boolean isIPv6() {
		return false;
	}

	public String getAddress() {
		return NetworkTraceUtils.getIPv4AddressText(address);
	}
	
	public void write(ResourceWriter out) throws IOException {
		out.writeInt32(address);
	}
	
	public int hashCode() {
		return address;
	}
	
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// An object of another class is unequal unless it is an IPv4-mapped IpAddressV6Impl.
		if (obj == null || getClass() != obj.getClass()) {
			if(obj instanceof IpAddressV6Impl) {
				if(((IpAddressV6Impl)obj).isIPv4MappedIPv6Address()) {
					// Delegating to the IPv6 side keeps equals symmetric, because both directions
					// use the same low-32-bit test.
					return obj.equals(this);
				}
			}
			return false;
		}
		IpAddressV4Impl other = (IpAddressV4Impl) obj;
		return address == other.address;
	}
	
	public String toString() {
		return getAddress();
	}

	/**
	 * The comparison is on signed ints, so an address whose first octet is 128 or more sorts
	 * before one whose first octet is below 128.
	 */
	public int compareTo(IpAddressV4Impl other) {
		return address < other.address ? -1 :
			   address > other.address ? 1 : 0;
    }

	public String getHostname() {
		// Splits the int into network byte order, with the most significant byte first: 0x01020304
		// gives bytes 1, 2, 3, 4.
		byte[] addr = new byte[] { (byte)((address >>> 24) & 0xFF),
								   (byte)((address >>> 16) & 0xFF),
								   (byte)((address >>> 8) & 0xFF),
								   (byte)((address >>> 0) & 0xFF)	
		};
		// getByAddress throws only for an array of illegal length, and this array always has 4
		// bytes. getCanonicalHostName returns the textual address when the reverse lookup fails.
		try {
			return InetAddress.getByAddress(addr).getCanonicalHostName();
		} catch (UnknownHostException e) {
			Trace.error(e, "Impossible error while doing reverse DNS lookup");
		}
		// Reached only after the exception is caught, and returns the same text as toString.
		return getAddress();
	}
	
	int getAddressValue() {
		return address;
	}
}
