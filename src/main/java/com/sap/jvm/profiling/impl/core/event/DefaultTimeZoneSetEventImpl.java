/*
 * Represents a packet that carries one time zone id. The constructor reads the id as a single
 * string, getTimeZoneId returns it, print shows it after the packet header, and write puts it back
 * into a packet.
 */
package com.sap.jvm.profiling.impl.core.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.event.DefaultTimeZoneSetEvent;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class DefaultTimeZoneSetEventImpl extends ProfilingPacketImpl implements DefaultTimeZoneSetEvent
{

	private final String id;

	public DefaultTimeZoneSetEventImpl(final ResourceReader reader) throws IOException
	{
		// The id is the whole payload, so write must emit exactly one string after
		// initializePacket for a written packet to read back through this constructor.
		this.id = reader.readString();
	}

	@Override
	public ProfilingPacketType getType()
	{
		return ProfilingPacketType.SET_DEFAULT_TIME_ZONE_EVENT;
	}

	@Override
	public void print(ProfilingPrintStream stream)
	{
		stream.printlnPacketHeader(this);
		stream.formatln("Time Zone Id : %s", this.id);
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException
	{
		writer.initializePacket((short) 767);
		writer.writeString(this.id);
		writer.finalizePacket();
	}

	@Override
	public String getPacketName()
	{
		return "set default time zone event";
	}

	@Override
	public String getTimeZoneId()
	{
		return this.id;
	}
}
