/*
 * Decodes, prints and re-encodes one response packet that carries two results: an allocation trace
 * result and a method parameter trace (MPT) result. The constructor reads the allocation part into
 * an AllocationTraceConfiguration, then the MPT flags and specs, then an error record when MPT
 * failed. Last come trailing fields, which it reads only while the reader still has data. On
 * success it registers the specs and the number of entry event times in the shared
 * MappingInformation. read builds the response and passes it to each handler in turn; write emits
 * the same layout and always includes the trailing fields.
 */
package com.sap.jvm.profiling.impl.memory.response;

import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.impl.method.response.MethodParameterSpecImpl;
import com.sap.jvm.profiling.impl.method.response.MethodParameterTraceEnableErrorImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.command.AllocationTraceConfiguration;
import com.sap.jvm.profiling.memory.command.AllocationTraceType;
import com.sap.jvm.profiling.memory.event.AllocationEventHandler;
import com.sap.jvm.profiling.memory.response.EnableAllocationMptTraceResponse;
import com.sap.jvm.profiling.method.response.MethodParameterIncludeType;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;
import com.sap.jvm.profiling.method.response.MethodParameterTraceEnableError;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The response to enabling the allocation trace together with the method
 * parameter trace.
 * 
 */
public final class EnableAllocationMptTraceResponseImpl extends ResponseImpl implements EnableAllocationMptTraceResponse {

    /**
     * Null when the allocation success flag on the wire was true; otherwise it holds the text that
     * follows the false flag. getErrorMessage uses it, and so does isSuccess.
     */
    private UTF8String allocationErrorMessage;
    /**
     * Follows the same rule for the MPT part. When it is non-null, error has also been set, and
     * print and write rely on that.
     */
    private UTF8String mptErrorMessage;
    private final AllocationTraceConfiguration configuration;
    /**
     * Specs in wire order; entry i carries the id i plus the mapping offset that applied when the
     * response was read.
     */
    private ArrayList<MethodParameterSpecImpl> specs;
    private final boolean includeTimeStamp;
    private final boolean includeCpuTime;
    private final boolean includeStackTrace;
    private final boolean includeStackTraceInExitEvents;
    /**
     * Set only when the MPT success flag was false; otherwise it stays null.
     */
    private MethodParameterTraceEnableErrorImpl error;

    /**
     * Reads an {@link EnableAllocationMptTraceResponseImpl} from a
     * {@link ResourceReader}.
     * 
     * @param reader -
     *            an {@link ResourceReader}.
     * @param capabilities -
     *            the profiling capabilities of the connected VM.
     * @param mapInfo -
     *            the mapping information (to be updated).
     * @param handlers
     *            the event handlers that are called after the response was
     *            decoded
     * @return the {@link EnableAllocationMptTraceResponseImpl}.
     * @throws IOException -
     *             in case of IO errors.
     */
    public static EnableAllocationMptTraceResponseImpl read(ResourceReader reader, ProfilingCapabilities capabilities, MappingInformation mapInfo, AllocationEventHandler[] handlers) throws IOException {
        // Handlers are called only after the whole packet is decoded and mapInfo updated, so each
        // one sees the finished response. An exception from one handler stops the remaining ones.
        EnableAllocationMptTraceResponseImpl response = new EnableAllocationMptTraceResponseImpl(reader, capabilities, mapInfo);
        for (AllocationEventHandler handler : handlers) {
            handler.handle(response);
        }
        return response;
    }

    /**
     * Reads fields strictly in wire order. Every read advances the reader, so reordering or
     * dropping a read shifts all later values, and write must mirror any change.
     */
    private EnableAllocationMptTraceResponseImpl(ResourceReader reader, ProfilingCapabilities capabilities, MappingInformation mapInfo) throws IOException {
        super("enable allocation trace plus MPT response", reader);
        boolean allocSuccess = reader.readBoolean();
        // The error text is on the wire only when the success flag is false.
        this.allocationErrorMessage = allocSuccess ? null : reader.readUTF();
        int maxStackTraceSize = reader.readInt32();
        boolean includeLineNrs = reader.readBoolean();
        boolean assignObjectId = reader.readBoolean();
        boolean isSilent = reader.readBoolean();
        String classFilter = reader.readString();
        ThreadFilter threadFilter = reader.readNewThreadFilter();
        boolean hideStringResolving = reader.readBoolean();
        boolean hideFinalizerAllocation = reader.readBoolean();
        boolean hideStaticInitializers = reader.readBoolean();
        boolean hideClassLoading = reader.readBoolean();
        boolean allowPacketReordering = reader.readBoolean();
        boolean multiEvents = reader.readBoolean();
        // Maps the two flags to one type. The silent flag wins and requires ids (asserted), ids
        // alone give WITH_OBJECT_IDS, and neither flag gives NO_OBJECT_IDS. write reverses this;
        // for example, SILENT is written as ids true and silent true.
        AllocationTraceType type;
        if (isSilent) {
            assert assignObjectId;
            type = AllocationTraceType.SILENT;
        } else if (assignObjectId) {
            type = AllocationTraceType.WITH_OBJECT_IDS;
        } else {
            type = AllocationTraceType.NO_OBJECT_IDS;
        }
        this.configuration = new AllocationTraceConfiguration(type);
        this.configuration.setMaxStackTraceSize(maxStackTraceSize);
        this.configuration.setAllocatedObjectClassFilter(classFilter);
        this.configuration.setAllocatedObjectThreadFilter(threadFilter);
        this.configuration.setIncludeLineNrs(includeLineNrs);
        this.configuration.setHideStringResolving(hideStringResolving);
        this.configuration.setHideFinalizerAllocation(hideFinalizerAllocation);
        this.configuration.setHideStaticInitializers(hideStaticInitializers);
        this.configuration.setHideClassLoading(hideClassLoading);
        this.configuration.setAllowPacketReordering(allowPacketReordering);
        this.configuration.setAllowMultiEvents(multiEvents);

        boolean mptSuccess = reader.readBoolean();
        this.mptErrorMessage = mptSuccess ? null : reader.readUTF();
        // The spec count comes before the three include flags, but the specs themselves follow the
        // flags.
        this.specs = new ArrayList<>();
        int nrOfSpecs = reader.readInt32();
        this.includeTimeStamp = reader.readBoolean();
        this.includeCpuTime = reader.readBoolean();
        this.includeStackTrace = reader.readBoolean();
        // Each spec is a name, description, method, include type byte, parameter index and
        // parameter type, then a counted list of modifier strings. A modifier count of zero gives
        // an empty list.
        for (int i = 0; i < nrOfSpecs; ++i) {
            String name = reader.readString();
            String description = reader.readString();
            String method = reader.readString();
            byte includeType = reader.readInt8();
            int index = reader.readInt32();
            String parameterType = reader.readString();
            ArrayList<String> modifiers = new ArrayList<String>();
            int nrOfModifiers = reader.readInt32();
            for (int j = 0; j < nrOfModifiers; ++j) {
                modifiers.add(reader.readString());
            }
            // Spec ids continue from the mapping offset: with an offset of 5 and three specs, the
            // ids are 5, 6 and 7.
            MethodParameterSpecImpl spec = new MethodParameterSpecImpl(i + mapInfo.getSpecificationOffset(), name, description, method, index, MethodParameterIncludeType.get(includeType), modifiers,
                    parameterType);
            this.specs.add(spec);
        }

        // isSuccess reads both error message fields, so it must run after both are assigned above.
        // A failure in either part, or one reported by the base response, skips the mapping
        // update.
        if (isSuccess()) {
            mapInfo.addMethodParameterSpecifications(this.specs);
            // Counts one slot per enabled time source: timestamp and CPU time both on gives 2,
            // only one of them gives 1, and neither gives 0.
            int nrOfEntryEventTimes = (includeCpuTime ? 1 : 0) + (includeTimeStamp ? 1 : 0);
            mapInfo.setNrOfEntryEventTimes(nrOfEntryEventTimes);
        }
        if (!mptSuccess) {
            // On MPT failure an error record follows the specs. A spec or modifier index of -1 means
            // the error is not tied to one.
            int errorType = reader.readInt32();
            int specIndex = reader.readInt32();
            int modifierIndex = reader.readInt32();
            String message = reader.readString();
            this.error = new MethodParameterTraceEnableErrorImpl(errorType, message, specIndex, modifierIndex);
        }
        // Trailing groups are optional and read in a fixed order. A packet that ends early leaves
        // the settings of the missing groups untouched.
        if (reader.hasNext()) {
            this.configuration.setTraceEveryNth(reader.readInt32());
            this.configuration.setOnlyTopPhysicalFrame(reader.readBoolean());
        }

        if (reader.hasNext()) {
            this.configuration.setIncludeInlineCount(reader.readBoolean());
        }

        if (reader.hasNext()) {
            this.configuration.setUseBci(reader.readBoolean());
            this.configuration.setUseNonZeroBci(reader.readBoolean());
        }

        if (reader.hasNext()) {
            this.configuration.setSupportsJRuby(reader.readBoolean());
        }

        // The field is final, so both branches must assign it. When the value is absent it falls
        // back to the stack trace flag read earlier.
        if (reader.hasNext()) {
            this.includeStackTraceInExitEvents = reader.readBoolean();
        } else {
            this.includeStackTraceInExitEvents = this.includeStackTrace;
        }
    }

    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.ENABLE_ALLOCATION_MPT_TRACE_RESPONSE;
    }

    /**
     * Joins the non-null base, allocation and MPT messages, each ending in a newline. It returns
     * null when all three are absent, which isSuccess treats as success; for example, only an MPT
     * failure with text x yields x followed by one newline.
     */
    @Override
    public String getErrorMessage() {
        StringBuilder builder = new StringBuilder();
        if (super.getErrorMessage() != null) {
            builder.append(super.getErrorMessage()).append("\n");
        }
        if (this.allocationErrorMessage != null) {
            builder.append(this.allocationErrorMessage.toString()).append("\n");
        }
        if (this.mptErrorMessage != null) {
            builder.append(this.mptErrorMessage.toString()).append("\n");
        }
        if (builder.length() == 0) {
            return null;
        }
        return builder.toString();
    }

    @Override
    public boolean isSuccess() {
        // True only when neither part reported an error and the base response reported none
        // either.
        return getErrorMessage() == null;
    }

    @Override
    public void print(ProfilingPrintStream stream) {
        ThreadFilter threadFilter = this.configuration.getAllocatedObjectThreadFilter();

        stream.printlnResponseHeader(this);
        stream.formatln("Max stack trace size  : %d", this.configuration.getMaxStackTraceSize());
        stream.formatln("Include line nr.      : %s", this.configuration.isIncludingLineNrs());
        stream.formatln("Class filter          : %s", this.configuration.getAllocatedObjectClassFilter());
        // A null thread filter is shown as "**".
        stream.formatln("Thread filter         : %s", threadFilter == null ? "**" : threadFilter.asString());
        stream.formatln("Hide string resolving : %s", this.configuration.isHidingStringResolving());
        stream.formatln("Hide finalizer alloc  : %s", this.configuration.isHidingFinalizerAllocation());
        stream.formatln("Hide <clinit>         : %s", this.configuration.isHidingStaticInitializers());
        stream.formatln("Hide class loading    : %s", this.configuration.isHidingClassLoading());
        stream.formatln("Supports JRuby        : %s", this.configuration.supportsJRuby());
        for (int i = 0; i < this.specs.size(); ++i) {
            MethodParameterSpecImpl spec = this.specs.get(i);
            stream.formatln("MPT spec name         : %s", spec.getName());
            stream.formatln("Description           : %s", spec.getDescription());
            stream.formatln("Method to trace       : %s", spec.getMethod());
            stream.formatln("Include type          : %s", spec.getIncludeType());
            stream.formatln("Parameter index       : %s", spec.getIndex());
            stream.formatln("Parameter type        : %s", spec.getParameterType());
            List<String> modifiers = spec.getModifiers();
            for (int j = 0; j < modifiers.size(); ++j) {
                stream.formatln("Modifier              : %s", modifiers.get(j));
            }
        }
        // error is non-null here, because the constructor sets it exactly when the MPT message is
        // non-null. The modifier line is nested under the spec line, so it only appears when a
        // spec index is shown.
        if (this.mptErrorMessage != null) {
            stream.formatln("MPT error message     : %s", this.error.getMessage());
            if (this.error.getSpecIndex() != -1) {
                stream.formatln("Failed in spec nr.    : %d", this.error.getSpecIndex());
                if (this.error.getModifierIndex() != -1) {
                    stream.formatln("Failed in modifier nr : %d", this.error.getModifierIndex());
                }
            }
        }
    }

    @Override
    public AllocationTraceConfiguration getConfiguration() {
        return this.configuration;
    }

    @Override
    public String getAllocationErrorMessage() {
        return this.allocationErrorMessage == null ? null : this.allocationErrorMessage.toString();
    }

    @Override
    public MethodParameterTraceEnableError getMptError() {
        return this.error;
    }

    @Override
    public String getMptErrorMessage() {
        return this.mptErrorMessage == null ? null : this.mptErrorMessage.toString();
    }

    @Override
    public List<MethodParameterSpec> getParameterSpecs() {
        // Returns a new list on each call, so callers can add or remove entries without changing
        // this response's specs. The spec objects themselves are shared.
        return new ArrayList<MethodParameterSpec>(this.specs);
    }

    @Override
    public boolean includeCpuTime() {
        return this.includeCpuTime;
    }

    @Override
    public boolean includeStackTrace() {
        return this.includeStackTrace;
    }

    @Override
    public boolean includeStackTraceInExitEvents() {
        return this.includeStackTraceInExitEvents;
    }

    @Override
    public boolean includeTimeStamp() {
        return this.includeTimeStamp;
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        writer.initializePacket((short) 1035);
        // Writes the base fields first, then this class's fields in the order the constructor
        // reads them.
        writeInternal(writer);
        writer.writeBoolean(this.allocationErrorMessage == null);
        if (this.allocationErrorMessage != null) {
            writer.writeUTF(this.allocationErrorMessage);
        }
        writer.writeInt32(this.configuration.getMaxStackTraceSize());
        writer.writeBoolean(this.configuration.isIncludingLineNrs());
        // Splits the type back into the ids and silent flags that the constructor combined.
        writer.writeBoolean(this.configuration.getType() != AllocationTraceType.NO_OBJECT_IDS);
        writer.writeBoolean(this.configuration.getType() == AllocationTraceType.SILENT);
        writer.writeString(this.configuration.getAllocatedObjectClassFilter());
        writer.writeNewThreadFilter(this.configuration.getAllocatedObjectThreadFilter());
        writer.writeBoolean(this.configuration.isHidingStringResolving());
        writer.writeBoolean(this.configuration.isHidingFinalizerAllocation());
        writer.writeBoolean(this.configuration.isHidingStaticInitializers());
        writer.writeBoolean(this.configuration.isHidingClassLoading());
        writer.writeBoolean(this.configuration.isAllowingPacketReordering());
        writer.writeBoolean(this.configuration.isAllowingMultiEvents());
        writer.writeBoolean(this.mptErrorMessage == null);
        if (this.mptErrorMessage != null) {
            writer.writeUTF(this.mptErrorMessage);
        }
        // As on read, the spec count comes before the three include flags, and the specs come
        // after them.
        writer.writeInt32(this.specs.size());
        writer.writeBoolean(this.includeTimeStamp);
        writer.writeBoolean(this.includeCpuTime);
        writer.writeBoolean(this.includeStackTrace);
        for (int i = 0; i < this.specs.size(); ++i) {
            MethodParameterSpecImpl spec = this.specs.get(i);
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
        // Written under the same condition under which the constructor reads the error record.
        if (this.mptErrorMessage != null) {
            writer.writeInt32(this.error.getType());
            writer.writeInt32(this.error.getSpecIndex());
            writer.writeInt32(this.error.getModifierIndex());
            writer.writeString(this.error.getMessage());
        }
        // Trailing groups are always written, so reading this packet back takes every hasNext
        // branch in the constructor.
        writer.writeInt32(this.configuration.getTraceEveryNth());
        writer.writeBoolean(this.configuration.getOnlyTopPhysicalFrame());
        writer.writeBoolean(this.configuration.includeInlineCount());

        writer.writeBoolean(this.configuration.useBci());
        writer.writeBoolean(this.configuration.useNonZeroBci());

        writer.writeBoolean(this.configuration.supportsJRuby());
        writer.writeBoolean(this.includeStackTraceInExitEvents);
        writer.finalizePacket();
    }
}
