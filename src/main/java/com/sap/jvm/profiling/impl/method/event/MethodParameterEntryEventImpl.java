/*
 * Carries one traced method entry with its actual parameter values, plus an id, timing values, a
 * stack trace index, a thread index and a byte classifying how the method ran. There are two ways
 * to build an event. read uses the private constructor to decode a packet and then hands the event
 * to one handler. The public constructor takes ready values and draws a fresh id from mapInfo.
 * Both constructors push the event onto the per-thread info held by mapInfo, so that shared state
 * changes as soon as an event is built. write emits the fields in read order under packet id 533
 * and ends with the type byte. Each is* predicate compares that byte with exactly one constant.
 */
package com.sap.jvm.profiling.impl.method.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.type.MethodObjectImpl;
import com.sap.jvm.profiling.impl.method.parameters.MethodParametersImpl;
import com.sap.jvm.profiling.impl.reader.EntryEventHandler;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.method.event.MethodParameterDefinitions;
import com.sap.jvm.profiling.method.event.MethodParameterEntryEvent;
import com.sap.jvm.profiling.method.event.MethodParametersDefinition;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Method parameter event that contains actual parameters.
 */
public final class MethodParameterEntryEventImpl extends ProfilingPacketImpl implements MethodParameterEntryEvent {

    /**
     * These are the codes stored in type. A value outside 0 to 10 makes every is* predicate return
     * false.
     */
    private static final byte OTHER                   = 0;
    private static final byte INTERPRETER             = 1;
    private static final byte INLINED                 = 2;
    private static final byte COMPILED                = 3;
    private static final byte INTERPRETER_NATIVE      = 4;
    private static final byte INLINED_NATIVE          = 5;
    private static final byte COMPILED_NATIVE         = 6;
    private static final byte COMPILED_TIER1          = 7;
    private static final byte INLINED_TIER1           = 8;
    private static final byte COMPILED_NATIVE_TIER1   = 9;
    private static final byte INLINED_NATIVE_TIER1    = 10;

    /**
     * A char is used as an unsigned 16-bit thread index, matching readUint16 and writeUint16.
     */
    private final char                                threadIndex;
    private final long                                id;
    /**
     * For timeStamp and both CPU times, -1 marks a value as absent; print skips those lines.
     */
    private final long                                timeStamp;
    private final long                                cpuUserTime;
    private final long                                cpuSystemTime;
    private final int                                 stackTraceIndex;
    private final byte                                type;
    private final MethodParametersImpl                parameters;

    /**
     * The handler runs after construction, so the event has already been pushed onto its thread's
     * info when the handler sees it.
     */
    public static MethodParameterEntryEventImpl read(ResourceReader reader, MappingInformation mapInfo, EntryEventHandler handler) throws IOException {

        MethodParameterEntryEventImpl retValue = new MethodParameterEntryEventImpl(reader, mapInfo);
        handler.handle(retValue);

        return retValue;
    }

    public MethodParameterEntryEventImpl(MappingInformation mapInfo, char threadIndex, MethodParametersImpl parameters, long timeStamp, long cpuUserTime, long cpuSystemTime, int stackTraceIndex, byte type) {
        // This check runs only when assertions are enabled; otherwise a null parameters value is
        // stored and fails later, on first use.
        assert (parameters != null);

        this.threadIndex = threadIndex;
        this.parameters = parameters;
        // Each construction consumes the next id from mapInfo, so building events advances that
        // shared counter.
        this.id = mapInfo.getNextMptId();
        this.timeStamp = timeStamp;
        this.cpuUserTime = cpuUserTime;
        this.cpuSystemTime = cpuSystemTime;
        this.stackTraceIndex = stackTraceIndex;
        // A type of -1 is normalized to OTHER; for example, passing (byte) -1 stores 0, and
        // isOther returns true.
        this.type = type == (byte) -1 ? OTHER : type;

        mapInfo.getThreadInfo(threadIndex).pushMethodParameterEntryEvent(this);
    }

    private MethodParameterEntryEventImpl(ResourceReader reader, MappingInformation mapInfo) throws IOException {
        this.id = reader.readInt64();
        this.timeStamp = reader.readInt64();
        this.cpuUserTime = reader.readInt64();
        this.cpuSystemTime = reader.readInt64();
        this.stackTraceIndex = reader.readStackTraceIndex();
        this.threadIndex = reader.readUint16();

        // The index is resolved against definitions registered earlier by definition packets, so a
        // definition packet must precede any entry that refers to it.
        int definitionIndex = reader.readInt32();
        MethodParameterDefinitions definitions = mapInfo.getParameterDefinitions();
        MethodParametersDefinition paramDefinition = definitions.getDefinition(definitionIndex);

        MethodObjectImpl methodObject = (MethodObjectImpl) reader.readMethodObject();

        // The stream holds no parameter count; the number of tagged values to read equals the
        // number of specs in the referenced definition.
        final int nrOfParams = paramDefinition.getNrOfSpecs();
        this.parameters = new MethodParametersImpl(paramDefinition, methodObject);

        for(int i = 0; i < nrOfParams; i++) {
            // Each value is decoded by its own tag, so the parameters must be read strictly in
            // order.
            this.parameters.addParameter(MethodParameterRawTagHandling.readTaggedParameter(reader, mapInfo));
        }

        mapInfo.getThreadInfo(threadIndex).pushMethodParameterEntryEvent(this);
        // The type byte is the final and optional field; a packet that ends after the parameters
        // yields OTHER.
        type = reader.hasNext() ? reader.readInt8() : OTHER;
    }

    @Override
    public char getThreadIndex() {
        return this.threadIndex;
    }

    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.METHOD_ENTRY_EVENT;
    }

    @Override
    public void print(ProfilingPrintStream stream) {
        stream.printlnPacketHeader(this);
        stream.formatln("Method      : %*M", parameters.getMethod());
        stream.formatln("Id          : %d", this.id);
        stream.formatln("Thread      : %*T", (int)this.threadIndex);

        // Fields holding -1 are left out of the output.
        if(this.cpuSystemTime != -1L) {
            stream.formatln("System Time : %*D", this.cpuSystemTime);
        }

        if(this.cpuUserTime != -1L) {
            stream.formatln("User Time   : %*D", this.cpuUserTime);
        }

        if(this.timeStamp != -1L) {
            stream.formatln("Time Stamp  : %*t", this.timeStamp);
        }

        stream.formatln("Stack trace : %*S", this.getStackTraceIndex());

        for(int i = 0; i < this.parameters.getNrOfParameters(); i++) {
            // Each parameter prints its string form followed by its type in parentheses.
            stream.formatln("Parameter   : %s", parameters.getParameter(i).toString() + " (" + parameters.getParameter(i).getType() + ")");
        }
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        writer.initializePacket((short) 533);
        writer.writeInt64(this.id);
        writer.writeInt64(this.timeStamp);
        writer.writeInt64(this.cpuUserTime);
        writer.writeInt64(this.cpuSystemTime);
        writer.writeInt32(this.stackTraceIndex);
        writer.writeUint16(this.threadIndex);
        writer.writeInt32(parameters.getDefinitionIndex());
        // Only the method's index is written here, and the per-parameter writes that follow must
        // mirror readTaggedParameter.
        writer.writeInt32(parameters.getMethod().getIndex());

        for(int i = 0; i < this.parameters.getNrOfParameters(); i++) {
            parameters.getParameter(i).write(writer);
        }

        // ... forward type information
        writer.writeInt8(type);
        // The trailing type byte is always written, so packets produced here always carry it for
        // the reader's hasNext check.
        writer.finalizePacket();
    }

    @Override
    public MethodParametersImpl getParameters() {
        return this.parameters;
    }

    @Override
    public long getId() {
        return this.id;
    }

    @Override
    public long getCpuUserTime() {
        return this.cpuUserTime;
    }

    @Override
    public long getCpuSystemTime() {
        return this.cpuSystemTime;
    }

    @Override
    public long getTimeStamp() {
        return this.timeStamp;
    }

    @Override
    public int getStackTraceIndex() {
        return this.stackTraceIndex;
    }

    @Override
    public boolean isCompiled() {
        return (type == COMPILED);
    }

    @Override
    public boolean isInterpreted() {
        return (type == INTERPRETER);
    }

    @Override
    public boolean isCompiledNative() {
        return (type == COMPILED_NATIVE);
    }

    @Override
    public boolean isCompiledNativeTier1() {
        return (type == COMPILED_NATIVE_TIER1);
    }

    @Override
    public boolean isCompiledTier1() {
        return (type == COMPILED_TIER1);
    }

    @Override
    public boolean isInlined() {
        return (type == INLINED);
    }

    @Override
    public boolean isInlinedNative() {
        return (type == INLINED_NATIVE);
    }

    @Override
    public boolean isInlinedNativeTier1() {
        return (type == INLINED_NATIVE_TIER1);
    }

    @Override
    public boolean isInlinedTier1() {
        return (type == INLINED_TIER1);
    }

    @Override
    public boolean isInterpretedNative() {
        return (type == INTERPRETER_NATIVE);
    }

    @Override
    public boolean isOther() {
        return (type == OTHER);
    }

    @Override
    public long getCpuTime() {
        // The two values are added without checking for -1; for example, user time 500 and system
        // time -1 give 499.
        return cpuSystemTime + cpuUserTime;
    }

    @Override
    public String getPacketName() {
        return "method parameter trace entry event";
    }

}
