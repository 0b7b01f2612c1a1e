/*
 * Decodes, prints and re-encodes a near-miss record of method parameter tracing: a miss type, a
 * spec index, a miss factor and, for miss type 0 only, a method and receiver class. read drops
 * records whose miss factor is exactly 0.0 by returning null before any handler runs; otherwise
 * each handler receives the event in array order. The reading constructor and write follow the
 * same field order, so a record written by write reads back the same fields.
 */
package com.sap.jvm.profiling.impl.method.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.type.ClassObjectImpl;
import com.sap.jvm.profiling.impl.core.type.MethodObjectImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.method.event.MethodParameterEventHandler;
import com.sap.jvm.profiling.method.event.MethodParameterNearMissEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class MethodParameterNearMissEventImpl extends ProfilingPacketImpl implements
		MethodParameterNearMissEvent {

	private final int missType;
	/**
	 * Set only for miss type 0; null for every other miss type.
	 */
	private final MethodObjectImpl method;
	private final ClassObjectImpl clazz;
	private final double missFactor;
	private final int specIndex;

    public static MethodParameterNearMissEventImpl read(
            final ResourceReader reader, final MappingInformation mapInfo,
            final MethodParameterEventHandler[] handlers) throws IOException {
        final MethodParameterNearMissEventImpl retValue = new MethodParameterNearMissEventImpl(
                reader, mapInfo);
        // An exact 0.0 comparison: any nonzero factor, however small, is kept and handed to
        // handlers.
        if (retValue.getMissFactor() == 0.0) {
            return null;
        }
        for (final MethodParameterEventHandler handler : handlers) {
            handler.handle(retValue);
        }

        return retValue;
    }

	private MethodParameterNearMissEventImpl(final ResourceReader reader,
			final MappingInformation mapInfo) throws IOException {
		missType = reader.readInt32();
		specIndex = reader.readInt32();
		missFactor = reader.readDouble();
		// Miss type 0 carries the method and receiver class
		switch (missType) {
		case 0: {
			// The reader's objects are cast to the Impl types, so the reader must return those
			// classes or a ClassCastException results.
			method = (MethodObjectImpl) reader.readMethodObject();
			clazz = (ClassObjectImpl) reader.readClassObject();
			break;
		}
		default: {
			method = null;
			clazz = null;
		}
		}
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.PARAMETER_NEAR_MISS;
	}

	@Override
	public void write(final PacketResourceWriter writer) throws IOException {
		writer.initializePacket((short) 558);
		writer.writeInt32(missType);
		writer.writeInt32(specIndex);
		writer.writeDouble(missFactor);
		// Mirrors the reading constructor: method and class follow only for miss type 0, so other
		// types end after the factor.
		switch (missType) {
		case 0: {
			writer.writeMethodObject(method);
			writer.writeClassObject(clazz);
			break;
		}
		default: {
		}
		}
		writer.finalizePacket();
	}

	@Override
	public void print(final ProfilingPrintStream stream) {
		stream.printlnPacketHeader(this);
		stream.formatln("Spec index  : %d", specIndex);
		stream.formatln("Miss type   : %d", missType);
		stream.formatln("Miss factor : %f", Double.valueOf(missFactor));
		// For miss types other than 0, method and class are null and are passed to the formatter
		// as null.
		stream.formatln("Method      : %*M", method);
		stream.formatln("Class       : %*C", clazz);
	}

	@Override
	public ClassObject getClassObject() {
		return clazz;
	}

	@Override
	public MethodObject getMethodObject() {
		return method;
	}

	@Override
	public double getMissFactor() {
		return missFactor;
	}

	@Override
	public int getMissType() {
		return missType;
	}

	@Override
	public int getSpecIndex() {
		return specIndex;
	}

	@Override
	public String getPacketName() {
		return "method parameter trace near miss event";
	}
}
