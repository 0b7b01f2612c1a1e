/*
 * A socket connect event whose local and remote addresses are read as IPv4. The static read builds
 * it, which also registers it with the MappingInformation, and then passes it to each network
 * handler in order.
 */
package com.sap.jvm.profiling.impl.net.event;

import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.net.event.NetworkEventHandler;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class SocketConnectV4EventImpl
	extends SocketConnectEventBase {
	
	public static SocketConnectV4EventImpl read(ResourceReader reader, NetworkEventHandler[] handlers, MappingInformation mapInfo)
		throws IOException {
		SocketConnectV4EventImpl result = new SocketConnectV4EventImpl(reader, mapInfo);
		for(NetworkEventHandler handler : handlers) {
			handler.handle(result);
		}
		
		return result;
	}
	
	protected SocketConnectV4EventImpl(ResourceReader reader, MappingInformation mapInfo)
		throws IOException {
		super(reader, mapInfo);
	}

	/**
	 * Returns a constant, so the base constructor can rely on it before this object is fully
	 * built.
	 */
	@Override
	public boolean isIPv4() {
		return true;
	}
}
