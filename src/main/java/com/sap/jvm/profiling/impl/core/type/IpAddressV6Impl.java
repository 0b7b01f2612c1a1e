/*
 * Holds a 128-bit IPv6 address as two longs. networkPrefix is the high 64 bits and hostAddress the
 * low 64 bits, as the write order and getHostname's byte order show. Two IPv6 objects are equal
 * only when both halves match. An IPv4-mapped address also equals an IpAddressV4Impl whose int
 * equals the low 32 bits of hostAddress. hashCode is chosen so that such a pair hashes alike.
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

/**
 * Class representing IPv6 addresses.
 */
public final class IpAddressV6Impl implements IpAddress {
	
	/**
	 * Both halves are zero.
	 */
	public static final IpAddress UNKNOWN = new IpAddressV6Impl();
	
	public static IpAddressV6Impl read(ResourceReader in) throws IOException {
		return new IpAddressV6Impl(in);
	}

	private final long networkPrefix;
	private final long hostAddress;
	
	/**
	 * Reads the prefix and then the host part, the same order write uses, so the two must stay in
	 * step.
	 */
	private IpAddressV6Impl(ResourceReader in) throws IOException {
		networkPrefix = in.readInt64();
		hostAddress = in.readInt64();
	}

	private IpAddressV6Impl() {
		networkPrefix = 0x0L;
		hostAddress = 0x0L;
	}
	
	public IpAddressV6Impl(long networkPrefix, long hostAddress) {
		this.networkPrefix = networkPrefix;
		this.hostAddress = hostAddress;
	}
	
	public boolean isIPv4() {
		return false;
	}

	public boolean isIPv6() {
		return true;
	}

	public String getAddress() {
		return NetworkTraceUtils.getIPv6AddressText(networkPrefix, hostAddress);
	}
	
	public void write(ResourceWriter out) throws IOException {
		out.writeInt64(networkPrefix);
		out.writeInt64(hostAddress);
	}
	
	public int hashCode() {
		// For a mapped address the hash is the low 32 bits of hostAddress, the same value
		// IpAddressV4Impl.hashCode gives for the matching IPv4 object. Other addresses fold both
		// halves of each long with XOR. The arithmetic shift only changes the upper 32 bits, which
		// the int cast drops.
		if(isIPv4MappedIPv6Address()) {
			return (int)hostAddress;
		} else {
			return (int)(networkPrefix ^ (networkPrefix >> 32) ^ hostAddress ^ (hostAddress >> 32));
		}
	}
	
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// An object of another class is unequal unless this is IPv4-mapped and the other is an
		// IpAddressV4Impl.
		if (obj == null || getClass() != obj.getClass()) {
			if(obj instanceof IpAddressV4Impl) {
				if(isIPv4MappedIPv6Address()) {
					// Only the low 32 bits of hostAddress are compared here, because
					// isIPv4MappedIPv6Address has already checked the remaining bits.
					return (((IpAddressV4Impl)obj).getAddressValue() == (int)hostAddress);
				}
			}
			return false;
		}
		IpAddressV6Impl other = (IpAddressV6Impl) obj;
		return networkPrefix == other.networkPrefix && hostAddress == other.hostAddress;	
	}
	
	public String toString() {
		return getAddress();
	}

	/**
	 * Compares the two halves as signed longs, the prefix first. A half whose top bit is set
	 * therefore sorts as negative.
	 */
	public int compareTo(IpAddressV6Impl other) {
		if(networkPrefix < other.networkPrefix) {
			return -1;
		} else if (networkPrefix > other.networkPrefix) {
			return 1;
		} else if (hostAddress < other.hostAddress) {
			return -1;
		} else if (hostAddress > other.hostAddress) {
			return 1;
		} else {
			return 0;
		}		
    }

	@Override
	public String getHostname() {
		// Emits all 16 bytes with the most significant byte first: the 8 prefix bytes, then the 8
		// host bytes.
		byte[] addr = new byte[] { (byte)((networkPrefix >>> 56) & 0xFF),
				   				   (byte)((networkPrefix >>> 48) & 0xFF),
				   				   (byte)((networkPrefix >>> 40) & 0xFF),
				   				   (byte)((networkPrefix >>> 32) & 0xFF),
				   				   (byte)((networkPrefix >>> 24) & 0xFF),
				   				   (byte)((networkPrefix >>> 16) & 0xFF),
				   				   (byte)((networkPrefix >>> 8) & 0xFF),
				   				   (byte)((networkPrefix >>> 0) & 0xFF),
				   				   (byte)((hostAddress >>> 56) & 0xFF),
				   				   (byte)((hostAddress >>> 48) & 0xFF),
				   				   (byte)((hostAddress >>> 40) & 0xFF),
				   				   (byte)((hostAddress >>> 32) & 0xFF),
				   				   (byte)((hostAddress >>> 24) & 0xFF),
				   				   (byte)((hostAddress >>> 16) & 0xFF),
				   				   (byte)((hostAddress >>> 8) & 0xFF),
				   				   (byte)((hostAddress >>> 0) & 0xFF)
		};
		// The array is always 16 bytes, so getByAddress does not throw for length. A failed
		// reverse lookup yields the address text from getCanonicalHostName.
		try {
			return InetAddress.getByAddress(addr).getCanonicalHostName();
		} catch (UnknownHostException e) {
			Trace.error(e, "Impossible error while doing reverse DNS lookup");
		}		
		return getAddress();
	}
	
	/**
	 * The test itself is done by NetworkTraceUtils on both halves. Its result drives the special
	 * cases in equals and hashCode.
	 */
	public boolean isIPv4MappedIPv6Address() {
		return NetworkTraceUtils.isIPv4MappedIPv6Address(networkPrefix, hostAddress);
	}
}
