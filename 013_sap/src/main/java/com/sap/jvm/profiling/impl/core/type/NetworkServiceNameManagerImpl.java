package com.sap.jvm.profiling.impl.core.type;

import com.sap.jvm.profiling.core.type.NetworkServiceNameManager;
import com.sap.jvm.profiling.impl.net.event.ServiceDiscoveryEventImpl;
import com.sap.jvm.profiling.net.event.ServiceDiscoveryEvent;
import com.sap.jvm.profiling.resource.PacketResourceReader;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

public class NetworkServiceNameManagerImpl implements NetworkServiceNameManager {

 	/**
 	 * 65536 slots, so any char port indexes directly without a bounds check.
 	 */
 	private static final String[] tcpOfficialRegistry = new String[Character.MAX_VALUE + 1];
 	private final HashMap<Character, String> tcpSpecialRegistry = new HashMap<Character, String>();
	
 	private static final String[] udpOfficalRegistry = new String[Character.MAX_VALUE + 1];
 	private final HashMap<Character, String> udpSpecialRegistry = new HashMap<Character, String>();
 	
 	static {
 		fillRegistry();
 	}
 	
 	public NetworkServiceNameManagerImpl() {
 		super();
 	}
 	
 	public NetworkServiceNameManagerImpl(PacketResourceReader reader, ProgressReporter reporter, int nrOfServices) throws IOException {
 		this();
 		// Reads exactly nrOfServices packets. The asserts on packet presence and type 417 only run
 		// with assertions enabled.
 		for (int i = 0; i < nrOfServices; i++) {
 			boolean hasNext = reader.nextPacket();
 			assert hasNext;
 			assert reader.getType() == 417;
 			
 			addService(new ServiceDiscoveryEventImpl(reader));
 			
 			if (reporter != null)
 				reporter.reportNext();
 		}
 	}
 	
	@Override
	public String getTcpServiceName(char port) {
		String result = tcpSpecialRegistry.get(port);
		// A special name overrides the official one. The result is null when neither table knows
		// the port.
		return (result == null) ? tcpOfficialRegistry[port] : result;
	}

	@Override
	public String getUdpServiceName(char port) {
		String result = udpSpecialRegistry.get(port);
		return (result == null) ? udpOfficalRegistry[port] : result;
	}
	
	@Override
	public int getNrOfSpecialServices() {
		// A port registered for both TCP and UDP counts twice.
		return tcpSpecialRegistry.size() + udpSpecialRegistry.size();
	}
	
	/**
	 * The first name for a port and protocol wins, and later ones for the same port are ignored. A
	 * service that is both stream and datagram goes into both maps.
	 */
	public void addService(ServiceDiscoveryEvent service) {
		if (service.isStream() && !tcpSpecialRegistry.containsKey(service.getPort())) {
			tcpSpecialRegistry.put(service.getPort(), service.getServiceName());
		}
		
		if (service.isDatagram() && !udpSpecialRegistry.containsKey(service.getPort())) {
			udpSpecialRegistry.put(service.getPort(), service.getServiceName());
		}
	}
	
	public void write(PacketResourceWriter writer, ProgressReporter reporter) throws IOException {
		//special registry
		for (Map.Entry<Character, String> e:tcpSpecialRegistry.entrySet()) {
			// Unlike the constructor, the reporter must be non-null here.
			reporter.reportNextOrThrow();
			// The third argument is true for TCP entries and false for UDP entries.
			new ServiceDiscoveryEventImpl(e.getValue(), e.getKey().charValue(), true).write(writer);
		}
		for (Map.Entry<Character, String> e:udpSpecialRegistry.entrySet()) {
			reporter.reportNextOrThrow();
			new ServiceDiscoveryEventImpl(e.getValue(), e.getKey().charValue(), false).write(writer);
		}
	}

	@Override
	public void print(PrintStream stream) {
		//special registry
		for (Map.Entry<Character, String> e:tcpSpecialRegistry.entrySet()) {
			new ServiceDiscoveryEventImpl(e.getValue(), e.getKey().charValue(), true).print(stream);
		}
		for (Map.Entry<Character, String> e:udpSpecialRegistry.entrySet()) {
			new ServiceDiscoveryEventImpl(e.getValue(), e.getKey().charValue(), false).print(stream);
		}
	}
	
	private static void add2Registry(char port, String name, boolean isTcp, boolean isUdp) {
		assert isTcp || isUdp;
		
		if (isTcp) {
			// Each port may get an official name only once per protocol.
			assert tcpOfficialRegistry[port] == null;
			tcpOfficialRegistry[port] = name;
		}
		
		if (isUdp) {
			assert udpOfficalRegistry[port] == null;
			udpOfficalRegistry[port] = name;
		}
	}
	
 	private static void fillRegistry() {
		fillRegistry1();
		fillRegistry2();
	}
 	
}
