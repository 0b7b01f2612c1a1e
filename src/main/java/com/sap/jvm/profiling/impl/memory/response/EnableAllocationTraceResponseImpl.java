/*
 * Decodes, prints and re-encodes the response to enabling an allocation trace, holding the
 * reported settings in an AllocationTraceConfiguration. Unlike the combined MPT response, it has
 * no success flag or error text of its own. The thread filter arrives first in an older encoding.
 * A second copy in a newer encoding may replace it, depending on whether the capabilities passed
 * to read report annotation thread filters, and that same capability decides whether write emits
 * the second copy. The later groups are optional on read but always written.
 */
package com.sap.jvm.profiling.impl.memory.response;

import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.memory.command.AllocationTraceConfiguration;
import com.sap.jvm.profiling.memory.command.AllocationTraceType;
import com.sap.jvm.profiling.memory.event.AllocationEventHandler;
import com.sap.jvm.profiling.memory.response.EnableAllocationTraceResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * The response to enabling the allocation trace.
 * 
 */
public final class EnableAllocationTraceResponseImpl extends ResponseImpl implements EnableAllocationTraceResponse {

    private final AllocationTraceConfiguration configuration;
    /**
     * Captured from the capabilities at read time and reused by write, so the layout that is
     * written follows the capabilities the packet was decoded with.
     */
    private final boolean hasAnnotationThreadFilter;

    /**
     * Reads an {@link EnableAllocationTraceResponseImpl} from a
     * {@link ResourceReader}.
     * 
     * @param reader -
     *            an {@link ResourceReader}.
     * @param capabilities -
     *            the profiling capabilities of the connected VM.
     * @param handlers
     *            the event handlers that are called after the response was
     *            decoded
     * @return the {@link EnableAllocationTraceResponseImpl}.
     * @throws IOException -
     *             in case of IO errors.
     */
    public static EnableAllocationTraceResponseImpl read(ResourceReader reader, ProfilingCapabilities capabilities, AllocationEventHandler[] handlers) throws IOException {
        // Handlers run only after decoding completes, one after another in array order.
        EnableAllocationTraceResponseImpl response = new EnableAllocationTraceResponseImpl(reader, capabilities);
        for (AllocationEventHandler handler : handlers) {
            handler.handle(response);
        }
        return response;
    }

    /**
     * Reads fields strictly in wire order; any change here must be mirrored in write.
     */
    private EnableAllocationTraceResponseImpl(ResourceReader reader, ProfilingCapabilities capabilities) throws IOException {
        super("enable allocation trace response", reader);
        int maxStackTraceSize = reader.readInt32();
        boolean includeLineNrs = reader.readBoolean();
        boolean assignObjectId = reader.readBoolean();
        boolean isSilent = reader.readBoolean();
        String classFilter = reader.readString();
        ThreadFilter threadFilter = reader.readThreadFilter();
        boolean hideStringResolving = reader.readBoolean();
        boolean hideFinalizerAllocation = reader.readBoolean();
        boolean hideStaticInitializers = reader.readBoolean();
        boolean hideClassLoading = reader.readBoolean();
        boolean allowPacketReordering = reader.readBoolean();
        boolean multiEvents = reader.readBoolean();
        // Uses the same flag-to-type mapping as the combined response: silent first (with ids
        // asserted), then ids, otherwise no ids.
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

        hasAnnotationThreadFilter = capabilities.hasAnnotationThreadFilter();
        // The capability alone is not enough. The second filter is read only if the packet still
        // has data, and when it is read it replaces the older-encoding filter set above.
        if (hasAnnotationThreadFilter && reader.hasNext()) {
            threadFilter = reader.readNewThreadFilter();
            this.configuration.setAllocatedObjectThreadFilter(threadFilter);
        }

        // Each optional group is read only if data remains; a missing group leaves that setting of
        // the configuration unchanged.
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
    }

    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.ENABLE_ALLOCATION_TRACE_RESPONSE;
    }

    @Override
    public void print(ProfilingPrintStream stream) {
        ThreadFilter threadFilter = this.configuration.getAllocatedObjectThreadFilter();

        stream.printlnResponseHeader(this);
        stream.formatln("Max stack trace size  : %d", this.configuration.getMaxStackTraceSize());
        stream.formatln("Include line nr.      : %s", this.configuration.isIncludingLineNrs());
        // Each of these two lines compares the type with a different single constant, so at most
        // one of them prints true.
        stream.formatln("Include ids           : %s", this.configuration.getType() == AllocationTraceType.WITH_OBJECT_IDS);
        stream.formatln("Adaptive              : %s", this.configuration.getType() == AllocationTraceType.ADAPTIVE);
        stream.formatln("Class filter          : %s", this.configuration.getAllocatedObjectClassFilter());
        // A null thread filter is shown as "**".
        stream.formatln("Thread filter         : %s", threadFilter == null ? "**" : threadFilter.asString());
        stream.formatln("Hide string resolving : %s", this.configuration.isHidingStringResolving());
        stream.formatln("Hide finalizer alloc  : %s", this.configuration.isHidingFinalizerAllocation());
        stream.formatln("Hide <clinit>         : %s", this.configuration.isHidingStaticInitializers());
        stream.formatln("Hide class loading    : %s", this.configuration.isHidingClassLoading());
        stream.formatln("Supports JRuby        : %s", this.configuration.supportsJRuby());
    }

    @Override
    public AllocationTraceConfiguration getConfiguration() {
        return this.configuration;
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        writer.initializePacket((short) 1013);
        // Writes the base fields first, then the fields in the order the constructor reads them.
        writeInternal(writer);
        writer.writeInt32(this.configuration.getMaxStackTraceSize());
        writer.writeBoolean(this.configuration.isIncludingLineNrs());
        writer.writeBoolean(this.configuration.getType() != AllocationTraceType.NO_OBJECT_IDS);
        writer.writeBoolean(this.configuration.getType() == AllocationTraceType.SILENT);
        writer.writeString(this.configuration.getAllocatedObjectClassFilter());
        // The filter is written twice: here in the older encoding and again after the multi-event
        // flag in the new encoding, when the capabilities it was read with announce it. This matches
        // the two reads in the constructor.
        writer.writeThreadFilter(this.configuration.getAllocatedObjectThreadFilter());
        writer.writeBoolean(this.configuration.isHidingStringResolving());
        writer.writeBoolean(this.configuration.isHidingFinalizerAllocation());
        writer.writeBoolean(this.configuration.isHidingStaticInitializers());
        writer.writeBoolean(this.configuration.isHidingClassLoading());
        writer.writeBoolean(this.configuration.isAllowingPacketReordering());
        writer.writeBoolean(this.configuration.isAllowingMultiEvents());
        // Written only when the capability was set at read time, matching the conditional second
        // read in the constructor.
        if (hasAnnotationThreadFilter)
            writer.writeNewThreadFilter(this.configuration.getAllocatedObjectThreadFilter());

        // Trailing groups are always written, so reading this packet back takes each hasNext
        // branch.
        writer.writeInt32(this.configuration.getTraceEveryNth());
        writer.writeBoolean(this.configuration.getOnlyTopPhysicalFrame());
        writer.writeBoolean(this.configuration.includeInlineCount());

        writer.writeBoolean(this.configuration.useBci());
        writer.writeBoolean(this.configuration.useNonZeroBci());

        writer.writeBoolean(this.configuration.supportsJRuby());
        writer.finalizePacket();
    }
}
