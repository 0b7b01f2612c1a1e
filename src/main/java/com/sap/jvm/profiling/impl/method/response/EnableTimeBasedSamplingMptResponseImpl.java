/*
 * Decodes, re-encodes and prints the response to a combined request that enables time-based
 * sampling together with method parameter tracing. The static read builds the object through the
 * private constructor, which reads fields in a fixed order: sampling status, sampling
 * configuration, tracing status, tracing specs, an optional tracing error block, then optional
 * trailing fields. Parsing also updates the shared MappingInformation: it resets the sampling
 * timestamp state and, when tracing succeeded, registers the specs. Handlers are notified only
 * after parsing ends. write emits the same order back, and print and the getters read the parsed
 * fields.
 */
package com.sap.jvm.profiling.impl.method.response;

import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.method.command.TimeBasedSamplingConfiguration;
import com.sap.jvm.profiling.method.event.TimeBasedSamplingEventHandler;
import com.sap.jvm.profiling.method.response.EnableTimeBasedSamplingMptResponse;
import com.sap.jvm.profiling.method.response.MethodParameterIncludeType;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;
import com.sap.jvm.profiling.method.response.MethodParameterTraceEnableError;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * No method changes a field after the constructor returns, so the getters, print and write all
 * reflect exactly what was read.
 */
public final class EnableTimeBasedSamplingMptResponseImpl extends ResponseImpl implements EnableTimeBasedSamplingMptResponse {

    /**
     * Null when the sampling part succeeded; otherwise it holds the message that follows the
     * failed status flag.
     */
    private UTF8String tbsErrorMessage;
    private UTF8String mptErrorMessage;
    private final TimeBasedSamplingConfiguration tbsConfiguration = new TimeBasedSamplingConfiguration();
    /**
     * Specs in the order they were read; each spec's offset is its list position plus the
     * mapping's specification offset at read time.
     */
    private ArrayList<MethodParameterSpecImpl> specs;
    private final boolean includeTimeStamp;
    private final boolean includeCpuTime;
    private final boolean includeStackTrace;
    /**
     * Takes the value of includeStackTrace when the packet ends before this flag.
     */
    private final boolean includeStackTraceInExitEvents;
    /**
     * Set only when tracing failed and null on success, so callers of getMptError must check for
     * null.
     */
    private MethodParameterTraceEnableErrorImpl error;
    /**
     * False unless the trailing flag is present and true.
     */
    private boolean smoothRequestedButFailed;

    /**
     * Handlers are called in array order with the fully parsed response, and an empty array
     * returns it unchanged. An exception from a handler propagates, and the response is not
     * returned.
     */
    public static EnableTimeBasedSamplingMptResponseImpl read(ResourceReader reader, MappingInformation mapInfo, ProfilingCapabilities capabilities, TimeBasedSamplingEventHandler[] handlers) throws IOException {
        EnableTimeBasedSamplingMptResponseImpl retValue = new EnableTimeBasedSamplingMptResponseImpl(reader, mapInfo, capabilities);
        for (TimeBasedSamplingEventHandler handler : handlers) {
            handler.handle(retValue);
        }
        return retValue;
    }

    private EnableTimeBasedSamplingMptResponseImpl(ResourceReader reader, MappingInformation mapInfo, ProfilingCapabilities capabilities) throws IOException {
        super("enable time base sampling plus MPT response", reader);

        // This runs before any field is read, so the shared mapping state is reset even if parsing
        // later throws.
        mapInfo.setLastTbsTimeStamp(-1);
        mapInfo.resetAverageTbsSampleDiff();

        boolean tbsSuccess = reader.readBoolean();
        // A failed status is followed by a message and a successful one is not, so the next field
        // starts right after the flag.
        tbsErrorMessage = tbsSuccess ? null : reader.readUTF();

        tbsConfiguration.setMaxStackTraceSize(reader.readInt32());
        tbsConfiguration.setIgnoreSleepingThreads(reader.readBoolean());
        // Without this capability the packet has no thread filter here, and only
        // ignore-sleeping-threads mode is accepted. A false flag stops parsing with
        // UnsupportedOperationException before the tracing part is read.
        if (capabilities.hasThreadFilterInTimeBasedSampling()) {
            tbsConfiguration.setThreadFilter(reader.readThreadFilter());
        } else if (!tbsConfiguration.ignoreSleepingThreads()) {
            throw new UnsupportedOperationException("Sampling of sleeping threads is not supported by the profiled VM. In order to sample sleeping threads update the profiled VM to a current version.");
        }

        boolean mptSuccess = reader.readBoolean();
        mptErrorMessage = mptSuccess ? null : reader.readUTF();

        specs = new ArrayList<MethodParameterSpecImpl>();
        // The spec count comes before the three include flags, and the specs follow those flags.
        int nrOfSpecs = reader.readInt32();
        includeTimeStamp = reader.readBoolean();
        includeCpuTime = reader.readBoolean();
        includeStackTrace = reader.readBoolean();

        for (int i = 0; i < nrOfSpecs; i++) {
            String name = reader.readString();
            String description = reader.readString();
            String method = reader.readString();
            // Each spec is read as name, description, method, include type (int8), index (int32),
            // parameter type, then the modifier count and the modifiers. This layout differs from
            // the standalone one in MethodParameterSpecImpl.read.
            byte includeType = reader.readInt8();
            int index = reader.readInt32();
            String parameterType = reader.readString();
            ArrayList<String> modifiers = new ArrayList<String>();
            int nrOfModifiers = reader.readInt32();
            for (int j = 0; j < nrOfModifiers; j++) {
                modifiers.add(reader.readString());
            }
            // Example: with a specification offset of 5 and three specs, the offsets become 5, 6
            // and 7.
            MethodParameterSpecImpl spec = new MethodParameterSpecImpl(i + mapInfo.getSpecificationOffset(), name, description, method, index, MethodParameterIncludeType.get(includeType), modifiers, parameterType);
            specs.add(spec);
        }

        // This uses only the parameter tracing flag, matching when the error block is written.
        if (mptSuccess) {
            // Specs are registered in the mapping only on success; on failure they are kept here
            // for print and write but not registered.
            mapInfo.addMethodParameterSpecifications(specs);
            // One time is counted per enabled flag: CPU time and timestamp both enabled give 2,
            // one gives 1, and neither gives 0.
            mapInfo.setNrOfEntryEventTimes((includeCpuTime ? 1 : 0) + (includeTimeStamp ? 1 : 0));
        } else {
            // The error block holds the type, spec index, modifier index and message, in that
            // order; print treats an index of -1 as not set.
            int errorType = reader.readInt32();
            int specIndex = reader.readInt32();
            int modifierIndex = reader.readInt32();
            String message = reader.readString();
            error = new MethodParameterTraceEnableErrorImpl(errorType, message, specIndex, modifierIndex);
        }

        // Each trailing field is read only while input remains, so a shorter packet still parses.
        // The new-form thread filter replaces the filter read earlier.
        if (capabilities.hasAnnotationThreadFilter() && reader.hasNext()) {
            this.tbsConfiguration.setThreadFilter(reader.readNewThreadFilter());
            if (reader.hasNext()) {
                this.tbsConfiguration.setSmooth(reader.readBoolean());
            }
            if (reader.hasNext()) {
                this.smoothRequestedButFailed = reader.readBoolean();
            }
            if (reader.hasNext()) {
                this.includeStackTraceInExitEvents = reader.readBoolean();
            } else {
                // The field is final, so it must be assigned on every path; here the general stack
                // trace flag is the fallback.
                this.includeStackTraceInExitEvents = this.includeStackTrace;
            }
        } else {
            // Without the annotation filter capability or trailing input, exit events follow the
            // general stack trace flag.
            this.includeStackTraceInExitEvents = this.includeStackTrace;
        }
    }

    @Override
    public String getErrorMessage() {
        // Joins the base response error, the sampling error and the tracing error, each followed
        // by a newline, and returns null only when all three are absent.
        StringBuilder builder = new StringBuilder();

        if (super.getErrorMessage() != null) {
            builder.append(super.getErrorMessage()).append("\n");
        }
        if (tbsErrorMessage != null) {
            builder.append(tbsErrorMessage.toString()).append("\n");
        }
        if (mptErrorMessage != null) {
            builder.append(mptErrorMessage.toString()).append("\n");
        }
        if (builder.length() == 0) {
            return null;
        }
        return builder.toString();
    }

    @Override
    public boolean isSuccess() {
        // Example: when sampling is enabled but tracing failed, this still returns false, because
        // the tracing message makes getErrorMessage non-null.
        return getErrorMessage() == null;
    }

    @Override
    public TimeBasedSamplingConfiguration getTbsConfiguration() {
        return tbsConfiguration;
    }

    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.ENABLE_TIME_BASED_SAMPLING_MPT_RESPONSE;
    }

    @Override
    public void print(ProfilingPrintStream stream) {
        ThreadFilter threadFilter = tbsConfiguration.getThreadFilter();

        stream.printlnResponseHeader(this);
        stream.formatln("Max stack trace size    : %d", tbsConfiguration.getMaxStackTraceSize());
        stream.formatln("Ignore sleeping threads : %s", tbsConfiguration.ignoreSleepingThreads());
        // A null filter prints as "**".
        stream.formatln("Thread filter           : %s", threadFilter == null ? "**" : threadFilter.asString());
        stream.formatln("Smooth                  : %s", tbsConfiguration.getSmooth());
        stream.formatln("Include time stamp      : %s", includeTimeStamp);
        stream.formatln("Include CPU time        : %s", includeCpuTime);
        stream.formatln("Include stack trace     : %s", includeStackTrace);
        stream.formatln("Include stack trace in exit events : %s", includeStackTraceInExitEvents);

        for (int i = 0; i < specs.size(); i++) {
            MethodParameterSpecImpl spec = specs.get(i);
            stream.formatln("MPT spec name           : %s", spec.getName());
            stream.formatln("Description             : %s", spec.getDescription());
            stream.formatln("Method to trace         : %s", spec.getMethod());
            stream.formatln("Include type            : %s", spec.getIncludeType());
            stream.formatln("Parameter index         : %s", spec.getIndex());
            stream.formatln("Parameter type          : %s", spec.getParameterType());
            List<String> modifiers = spec.getModifiers();
            for (int j = 0; j < modifiers.size(); j++) {
                stream.formatln("Modifier                : %s", modifiers.get(j));
            }
        }
        // mptErrorMessage is set on the same failure path that creates error, so error is present
        // here.
        if (mptErrorMessage != null) {
            stream.formatln("MPT error message       : %s", error.getMessage());
            // The modifier index is printed only when a spec index is set.
            if (error.getSpecIndex() != -1) {
                stream.formatln("Failed in spec nr.      : %d", error.getSpecIndex());
                if (error.getModifierIndex() != -1) {
                    stream.formatln("Failed in modifier nr   : %d", error.getModifierIndex());
                }
            }
        }
    }

    @Override
    public String getTbsErrorMessage() {
        return tbsErrorMessage == null ? null : tbsErrorMessage.toString();
    }

    @Override
    public MethodParameterTraceEnableError getMptError() {
        return error;
    }

    @Override
    public String getMptErrorMessage() {
        return mptErrorMessage == null ? null : mptErrorMessage.toString();
    }

    @Override
    public List<MethodParameterSpec> getParameterSpecs() {
        // Returns a new list on each call, so callers cannot change the stored list; the spec
        // objects themselves are shared.
        return new ArrayList<MethodParameterSpec>(specs);
    }

    @Override
    public boolean includeCpuTime() {
        return includeCpuTime;
    }

    @Override
    public boolean includeStackTrace() {
        return includeStackTrace;
    }

    @Override
    public boolean includeStackTraceInExitEvents() {
        return this.includeStackTraceInExitEvents;
    }

    @Override
    public boolean includeTimeStamp() {
        return includeTimeStamp;
    }

    @Override
    public boolean smoothRequestedButFailed() {
        return this.smoothRequestedButFailed;
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        // Fields follow the order the constructor reads them, and writeInternal runs first, before
        // the sampling status.
        writer.initializePacket((short) 1038);

        writeInternal(writer);

        writer.writeBoolean(tbsErrorMessage == null);
        if (tbsErrorMessage != null) {
            writer.writeUTF(tbsErrorMessage);
        }

        writer.writeInt32(tbsConfiguration.getMaxStackTraceSize());
        writer.writeBoolean(tbsConfiguration.ignoreSleepingThreads());
        // The thread filter is always written here, while the constructor reads it only when the
        // thread filter capability is present.
        writer.writeThreadFilter(tbsConfiguration.getThreadFilter());

        writer.writeBoolean(mptErrorMessage == null);
        if (mptErrorMessage != null) {
            writer.writeUTF(mptErrorMessage);
        }

        writer.writeInt32(specs.size());
        writer.writeBoolean(includeTimeStamp);
        writer.writeBoolean(includeCpuTime);
        writer.writeBoolean(includeStackTrace);

        for (int i = 0; i < specs.size(); i++) {
            MethodParameterSpecImpl spec = specs.get(i);
            writer.writeString(spec.getName());
            writer.writeString(spec.getDescription());
            writer.writeString(spec.getMethod());
            writer.writeInt8(spec.getIncludeType().getType());
            writer.writeInt32(spec.getIndex());
            writer.writeString(spec.getParameterType());
            List<String> modifiers = spec.getModifiers();
            writer.writeInt32(modifiers.size());
            for (String modifier : modifiers) {
                writer.writeString(modifier);
            }
        }
        // The error block is written under the same condition as the tracing error message, which
        // matches the read side.
        if (mptErrorMessage != null) {
            writer.writeInt32(error.getType());
            writer.writeInt32(error.getSpecIndex());
            writer.writeInt32(error.getModifierIndex());
            writer.writeString(error.getMessage());
        }
        // All four trailing fields are always written, so a reader with the annotation thread
        // filter capability sees the full set.
        writer.writeNewThreadFilter(tbsConfiguration.getThreadFilter());
        writer.writeBoolean(this.tbsConfiguration.getSmooth());
        writer.writeBoolean(smoothRequestedButFailed);
        writer.writeBoolean(includeStackTraceInExitEvents);
        writer.finalizePacket();
    }
}
