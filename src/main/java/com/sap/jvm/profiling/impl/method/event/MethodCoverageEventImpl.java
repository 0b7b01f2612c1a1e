/*
 * Wraps a single method coverage packet whose only payload is one method object. The constructor
 * reads that method object, and write emits it again under packet id 509, so a written packet
 * reads back into an equal event. print shows the method and the class loader of its declaring
 * class.
 */
package com.sap.jvm.profiling.impl.method.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.type.MethodObjectImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.method.event.MethodCoverageEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Internal implementation of the method coverage event.
 */
public final class MethodCoverageEventImpl extends ProfilingPacketImpl implements MethodCoverageEvent {

    private final MethodObjectImpl                 method;

    public MethodCoverageEventImpl(ResourceReader reader, MappingInformation mapInfo) throws IOException {
        // The cast requires the reader to return a MethodObjectImpl; any other MethodObject
        // implementation fails here with a ClassCastException.
        method = (MethodObjectImpl) reader.readMethodObject();
    }

    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.METHOD_COVERAGE_EVENT;
    }

    @Override
    public void print(ProfilingPrintStream stream) {
        stream.printlnPacketHeader(this);
        stream.formatln("Method : %*M", method);
        stream.formatln("Class loader: %*d", method.getMethodClass().getClassLoader());
    }

    @Override
    public MethodObjectImpl getMethodObject() {
        return method;
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        // The payload must stay between initializePacket and finalizePacket, and it must match
        // what the constructor reads: exactly one method object.
        writer.initializePacket((short) 509);
        writer.writeMethodObject(method);
        writer.finalizePacket();
    }

    @Override
    public String getPacketName() {
        return "method coverage event";
    }

}
