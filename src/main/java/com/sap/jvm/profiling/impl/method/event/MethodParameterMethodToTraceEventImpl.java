/*
 * Carries a method, its receiver class and a definition index that identify a method selected for
 * parameter tracing. read builds the event from the reader and passes it to every handler in
 * order. The definition index read from the stream is translated through the mapping information
 * before it is stored. write emits the same three fields, opening and closing a packet only when
 * the writer has no packet open, so the event can also be written inside an enclosing packet.
 */
package com.sap.jvm.profiling.impl.method.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.method.event.MethodParameterMethodToTraceEvent;
import com.sap.jvm.profiling.method.event.MethodToTraceHandler;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class MethodParameterMethodToTraceEventImpl extends ProfilingPacketImpl implements MethodParameterMethodToTraceEvent{
	private final MethodObject method;
	private final ClassObject clazz;
	private final int definitionIndex;
	
	public static MethodParameterMethodToTraceEventImpl read(final ResourceReader reader,
			final MappingInformation mapInfo,
			final MethodToTraceHandler[] handlers) throws IOException {
		final MethodParameterMethodToTraceEventImpl retValue = new MethodParameterMethodToTraceEventImpl(reader, mapInfo);
		
		for (final MethodToTraceHandler handler : handlers) {
			handler.handle(retValue);
		}
		return retValue;
	}
	
	public MethodParameterMethodToTraceEventImpl(final ResourceReader reader,
			final MappingInformation mapInfo) throws IOException {
		// Read order of method, class and index must match write.
		method = reader.readMethodObject();
		clazz = reader.readClassObject();
		// The raw 32-bit index is mapped through MappingInformation, so the stored value, and the
		// one write emits, is the mapped index.
		definitionIndex = mapInfo.getDefinitionIndex(reader.readInt32());

	}
	
	@Override
	public ClassObject getReceiverClass() {
		return clazz;
	}

	@Override
	public int getDefinitionIndex() {
		return definitionIndex;
	}

	@Override
	public MethodObject getMethod() {
		return method;
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.PARAMETER_METHOD_TO_TRACE;
	}

	@Override
	public void print(final ProfilingPrintStream stream) {
		stream.printlnPacketHeader(this);
		stream.formatln("Method           : %*M", method);
		stream.formatln("Receiver         : %*C", clazz);
		stream.formatln("Receiver loader  : %s", clazz.getClassLoader().getDisplayName());
		stream.formatln("Definition index : %d", definitionIndex);
	}

	@Override
	public void write(final PacketResourceWriter writer) throws IOException {
		
		// Only open and close a packet of our own when not written inside another packet
		final boolean finalized = writer.isFinalized();
		// Packet code 591 is written only when this event stands as a packet by itself; when
		// nested, its fields are appended to the caller's packet and finalizing is left to the
		// caller.
		if (finalized) {
			writer.initializePacket((short) 591);
		}
		writer.writeMethodObject(method);
		writer.writeClassObject(clazz);
		writer.writeInt32(definitionIndex);
		if (finalized) {
			writer.finalizePacket();
		}
	}

	@Override
	public String getPacketName() {
		return "method parameter trace method to trace event";
	}
}
