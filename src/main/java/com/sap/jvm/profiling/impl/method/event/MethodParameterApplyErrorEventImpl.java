/*
 * Holds an error reported while applying a parameter spec, made of an error type, a spec index, a
 * modifier index, a message, a class and a method. Instances are built only through read. read
 * fills the event from the reader and then passes it to every handler in array order before
 * returning it, so each handler sees a fully populated event. write emits the same six fields in
 * the same order under packet id 552, which keeps writing and reading symmetric. print lists every
 * field, one per line.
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
import com.sap.jvm.profiling.method.event.MethodParameterApplyErrorEvent;
import com.sap.jvm.profiling.method.event.MethodParameterEventHandler;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class MethodParameterApplyErrorEventImpl extends ProfilingPacketImpl implements MethodParameterApplyErrorEvent {

    private final int               type;
    private final int               specIndex;
    private final int               modifierIndex;
    private final String            error;
    private final ClassObjectImpl   clazz;
    private final MethodObjectImpl  method;

    /**
     * The handlers run synchronously, in array order, on the caller's thread. An empty array skips
     * them, and a null array throws a NullPointerException after the event has already been read.
     */
    public static MethodParameterApplyErrorEventImpl read(ResourceReader reader, MappingInformation mapInfo, MethodParameterEventHandler[] handlers) throws IOException {
        MethodParameterApplyErrorEventImpl retValue = new MethodParameterApplyErrorEventImpl(reader, mapInfo);

        for(MethodParameterEventHandler handler : handlers) {
            handler.handle(retValue);
        }

        return retValue;
    }

    /**
     * The constructor is private, so no event of this kind can exist without having gone through
     * read and its handlers.
     */
    private MethodParameterApplyErrorEventImpl(ResourceReader reader, MappingInformation mapInfo) throws IOException {
        // Stream layout: three int32 values (type, spec index, modifier index), then the message
        // string, the class object and the method object. Reordering these lines breaks
        // compatibility with write and with existing data.
        type = reader.readInt32();
        specIndex = reader.readInt32();
        modifierIndex = reader.readInt32();
        error = reader.readString();
        // Both casts require the reader to return the Impl types, because write passes these
        // fields back to the writer.
        clazz = (ClassObjectImpl) reader.readClassObject();
        method = (MethodObjectImpl) reader.readMethodObject();
    }

    @Override
    public ClassObject getClassObject() {
        return clazz;
    }

    @Override
    public String getMessage() {
        return error;
    }

    @Override
    public MethodObject getMethodObject() {
        return method;
    }

    @Override
    public int getModifierIndex() {
        return modifierIndex;
    }

    @Override
    public int getSpecIndex() {
        return specIndex;
    }

    @Override
    public int getErrorType() {
        return type;
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        // The order of the writes below must mirror the constructor's reads field for field.
        writer.initializePacket((short) 552);
        writer.writeInt32(type);
        writer.writeInt32(specIndex);
        writer.writeInt32(modifierIndex);
        writer.writeString(error);
        writer.writeClassObject(clazz);
        writer.writeMethodObject(method);
        writer.finalizePacket();
    }

    @Override
    public void print(ProfilingPrintStream stream) {
        stream.printlnPacketHeader(this);
        stream.formatln("Type            : %d", type);
        stream.formatln("Spec index     : %d", specIndex);
        stream.formatln("Modifier index : %d", modifierIndex);
        stream.formatln("Message        : %s", error);
        stream.formatln("Class          : %*C", clazz);
        stream.formatln("Method         : %*M", method);
    }

    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.PARAMETER_APPLY_ERROR;
    }

    @Override
    public String getPacketName() {
        return "method parameter apply error event";
    }

}
