package com.sap.jvm.profiling.impl.core.type;

import com.sap.jvm.profiling.core.type.HostNameManager;
import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.net.event.HostLookupV4EventImpl;
import com.sap.jvm.profiling.impl.net.event.HostLookupV6EventImpl;
import com.sap.jvm.profiling.net.event.HostLookupEvent;
import com.sap.jvm.profiling.resource.PacketResourceReader;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Class managing host name mappings from IP addresses.
 */
public class HostNameManagerImpl implements HostNameManager {

	private final Map<IpAddress, UTF8String> registry = new HashMap<IpAddress, UTF8String>();

	public HostNameManagerImpl() {
		// empty constructor
	}
	

	/**
	 * Consumes exactly nrOfMappings packets, one mapping each. The reporter's return value is
	 * ignored here, so reading never stops early.
	 */
	public HostNameManagerImpl(PacketResourceReader in, ProgressReporter reporter, int nrOfMappings) throws IOException {
		for(int i = 0; i < nrOfMappings; ++i) {
			boolean success  = in.nextPacket();
			assert(success);
			// 415: IPv4 mapping, 416: IPv6 mapping
			assert(in.getType() == 415 ||
				   in.getType() == 416);
			HostLookupEvent event;
			// Only types 415 and 416 are expected. Every type other than 415 goes to the IPv6
			// branch.
			if(in.getType() == 415) {
				event = new HostLookupV4EventImpl(in);
			} else {
				assert(in.getType() == 416);
				event = new HostLookupV6EventImpl(in);
			}
			addMapping(event.getHostName(), event.getAddress());
			if(reporter != null) {
				reporter.reportNext();
			}
		}
	}

	/**
	 * Returns a host name by an IP address.
	 * 
	 * @param address
	 *            IP address for which the host name is retrieved
	 * @return requested host name, <code>null</code> if no host name is
	 *         available for this IP address
	 */
	@Override
	public UTF8String getHostName(IpAddress address) {
		return registry.get(address);
	}

	/**
	 * @return Number of host names that are available in this manager.
	 */
	@Override
	public int getNrOfHostNames() {
		return registry.size();
	}
	
	public void addMapping(UTF8String hostName, IpAddress address) {
		// The first mapping for an address wins, and later host names for it are ignored. A v4
		// address and its IPv4-mapped v6 form are equal and hash alike, so they share one entry.
		if(!registry.containsKey(address)) {
			registry.put(address, hostName);
		}
	}
	
	public void write(PacketResourceWriter out, ProgressReporter reporter) throws IOException {
		for(Map.Entry<IpAddress, UTF8String> entry : registry.entrySet()) {
			if(entry.getKey().isIPv4()) {
				(new HostLookupV4EventImpl(entry.getValue(), entry.getKey())).write(out);
			} else {
				assert(entry.getKey().isIPv6());
				(new HostLookupV6EventImpl(entry.getValue(), entry.getKey())).write(out);
			}
			// Stops as soon as the reporter returns false, leaving the output with only some of
			// the mappings. HashMap order is unspecified, so the write order may differ from the
			// read order.
			if(reporter != null && !reporter.reportNext()) {
				return;
			}
		}
	}

	@Override
	public void print(PrintStream out) {
		for(Map.Entry<IpAddress, UTF8String> entry : registry.entrySet()) {
			if(entry.getKey().isIPv4()) {
				(new HostLookupV4EventImpl(entry.getValue(), entry.getKey())).print(out);
			} else {
				assert(entry.getKey().isIPv6());
				(new HostLookupV6EventImpl(entry.getValue(), entry.getKey())).print(out);
			}
		}		
	}
}
