/*
 * Holds the stored state of an allocation snapshot: totals of allocated objects and bytes, the
 * allocation trace configuration, an invocation count, method parameter specs, methods to trace,
 * and the resource that holds its allocation events. The static read method rebuilds an instance
 * from a resource reader, and write emits the subclass fields in the same order read consumes them
 * after its header, so the two must change together. computeProperties fills in the two totals
 * lazily by walking the allocation event iterator, but only while either total is negative. The
 * trace type is packed into two booleans on write and rebuilt from them on read.
 */
package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.command.AllocationTraceConfiguration;
import com.sap.jvm.profiling.memory.command.AllocationTraceType;
import com.sap.jvm.profiling.memory.event.AllocationEvent;
import com.sap.jvm.profiling.method.event.MethodParameterMethodToTraceEvent;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.impl.SnapshotImpl;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of {@link AllocationSnapshot}.
 */
public final class AllocationSnapshotImpl extends SnapshotImpl implements AllocationSnapshot {

    /**
     * Resource that getAllocationEventIterator reads the allocation events from.
     */
    private ResourceName resourceName;
    private final AllocationTraceConfiguration config;
    /**
     * Not final because computeProperties recomputes this and the byte total; a negative value in
     * either one means the totals are not known yet.
     */
    private long nrOfAllocations;
    private long nrOfAllocatedBytes;
    private final List<MethodParameterSpec> specs;
    private final List<MethodParameterMethodToTraceEvent> methodsToTrace;
    private final long nrOfInvocations;
    
    /**
     * @throws IOException
     *             if there is a reading error
     */
    public static AllocationSnapshotImpl read(ResourceName resourceName, 
                                              ResourceReader reader,
                                              SnapshotStore<Snapshot> store) throws IOException {
        // Header fields come first, then the subclass fields in the order write emits them.
        int id = reader.readInt32();
        String name = reader.readString();
        Bookmark start = reader.getSession().readBookmark(reader);
        Bookmark end = reader.getSession().readBookmark(reader);
        long startTimestamp = reader.readInt64();
        long endTimestamp = reader.readInt64();
        boolean isVirtual = reader.readBoolean();
        int parentId = reader.readInt32();
        // The byte total is read before the object count, matching write. The constructor takes
        // the count first, so the two are passed swapped below.
        long nrOfBytes = reader.readInt64();
        long allocations = reader.readInt64();
        AllocationTraceConfiguration config = readAllocationTraceConfig(reader);
        long nrOfInvocations = reader.readInt64();
        
        ProfilingSession session = reader.getSession();
        // The spec count is a single byte, matching writeInt8 in write.
        int nrOfSpecs = reader.readInt8();
        List<MethodParameterSpec> specs = new ArrayList<MethodParameterSpec>();
        for (int i = 0; i < nrOfSpecs; i++) {
            specs.add(session.readMethodParameterSpec(reader));
        }

        // If the reader is exhausted after the specs, the methods-to-trace list is treated as
        // empty instead of failing on a missing count.
        int nrOfMethodsToTrace = reader.hasNext() ? reader.readInt32() : 0;
        List<MethodParameterMethodToTraceEvent> methodsToTrace = new ArrayList<MethodParameterMethodToTraceEvent>();
        for (int i = 0; i < nrOfMethodsToTrace; i++) {
            methodsToTrace.add(session.readMethodToTrace(reader));
        }
        
        // The parent is passed as null here and linked only by id through setParentId, and the
        // store is attached after construction.
        AllocationSnapshotImpl snapshot =
            new AllocationSnapshotImpl(id, resourceName, name, reader.getSession(),
                                       start, end, config, allocations,
                                       nrOfBytes, nrOfInvocations, specs, methodsToTrace,
                                       startTimestamp, endTimestamp, isVirtual, null);
        snapshot.setParentId(parentId);
        snapshot.setSnapshotStore(store);
        return snapshot;
    }

    public AllocationSnapshotImpl(int id,
                                  ResourceName resourceName, 
                                  String name,
                                  ProfilingSession session,
                                  Bookmark start,
                                  Bookmark end,
                                  AllocationTraceConfiguration config,
                                  long nrOfAllocations,
                                  long nrOfAllocatedBytes,
                                  long nrOfInvocations,
                                  List<MethodParameterSpec> specs,
                                  List<MethodParameterMethodToTraceEvent> methodsToTrace,
                                  long startCollectionTimeStamp, long endCollectionTimeStamp,
                                  boolean isVirtual,
                                  AllocationSnapshot parent) {
        // The snapshot type is always ALLOCATION_SNAPSHOT for this class.
        super(SnapshotType.ALLOCATION_SNAPSHOT, id, name, start, end, startCollectionTimeStamp,
              endCollectionTimeStamp, session, isVirtual, parent);
        this.config = config;
        this.nrOfAllocations = nrOfAllocations;
        this.nrOfAllocatedBytes = nrOfAllocatedBytes;
        this.nrOfInvocations = nrOfInvocations;
        // Null lists are replaced by empty ones, so the getters, write and hasParameterSettings
        // never see null.
        this.specs = specs != null ? specs : new ArrayList<MethodParameterSpec>();
        this.methodsToTrace = methodsToTrace != null ? methodsToTrace : new ArrayList<MethodParameterMethodToTraceEvent>();
        this.resourceName = resourceName;
    }

    public long getBytes() {
        return nrOfAllocatedBytes;
    }
    
    public long getObjects() {
        return nrOfAllocations;
    }

    public AllocationTraceConfiguration getTraceConfiguration() {
        return config;
    }

    public long getNrOfInvocations() {
        return nrOfInvocations;
    }

    public List<MethodParameterSpec> getParameterSpecs() {
        return specs;
    }

    public List<MethodParameterMethodToTraceEvent> getMethodsToTrace() {
        return methodsToTrace;
    }

    public ResourceName asResourceName() {
        return resourceName;
    }

    /**
     * Totals that are already non-negative are kept. Otherwise both are summed over all events,
     * each adding its allocation count to the objects and size times count to the bytes. For
     * example, an event of size 24 with 3 allocations adds 3 objects and 72 bytes.
     */
    public void computeProperties(ProgressReporter reporter) throws IOException {
        // re-calculate only if we have not recorded the properties yet
        if (nrOfAllocatedBytes < 0 || nrOfAllocations < 0) {
            // Both totals are reset together, even if only one was negative, so they always
            // describe the same pass over the events.
            nrOfAllocatedBytes = 0;
            nrOfAllocations = 0;

            AllocationValueIterator it =
                getAllocationEventIterator(reporter,
                                           I18n.___2("Analyzing the allocations ... (<%> %)"));
            try {
                while (it.next()) {
                    AllocationEvent event = it.getAllocEvent();
                    nrOfAllocations += event.getNrOfAllocations();
                    nrOfAllocatedBytes += event.getSize() * event.getNrOfAllocations();
                }
            } catch (IOException ex) {
                // The IOException is logged and not rethrown. The totals keep what was summed so
                // far and are no longer negative, so a later call does not recompute them.
                Trace.error("Failed to analyze the allocations", ex);
            }
        }
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        // Superclass fields go first, then the subclass fields in the exact order read expects.
        super.write(writer);
        writer.writeInt64(getBytes());
        writer.writeInt64(getObjects());
        writeAllocationTraceConfig(writer);
        writer.writeInt64(getNrOfInvocations());
        // Written as one byte to match readInt8 in read.
        writer.writeInt8(specs.size());
        for (MethodParameterSpec spec : specs) {
            writer.writeMethodParameterSpec(spec);
        }
        // Written as a 32-bit count to match read, which treats a missing count as zero.
        writer.writeInt32(methodsToTrace.size());
        for (MethodParameterMethodToTraceEvent methodToTrace : methodsToTrace) {
            writer.writeMethodToTrace(methodToTrace);
        }
    }

    public AllocationValueIterator getAllocationEventIterator(ProgressReporter progressReporter,
                                                                String message)
        throws OperationCanceledException {
        // Each call creates a new iterator over this snapshot's resource, reporting progress with
        // the given message.
        return new AllocationValueIterator(this, this.resourceName, progressReporter, message);
    }

    public boolean hasParameterSettings() {
        // Because the constructor never leaves specs null, this is true exactly when at least one
        // spec is present.
        return specs != null && specs.size() != 0;
    }

    /**
     * Write the config to the output stream.
     * 
     * @throws IOException
     *             if there is a writing error
     */
    private void writeAllocationTraceConfig(ResourceWriter writer) throws IOException {
        // The field order here must mirror readAllocationTraceConfig.
        writer.writeInt32(config.getMaxStackTraceSize());
        writer.writeBoolean(config.isIncludingLineNrs());
        // The type is encoded as two flags: SILENT gives true,true; WITH_OBJECT_IDS gives
        // true,false; NO_OBJECT_IDS gives false,false.
        writer.writeBoolean(config.getType() != AllocationTraceType.NO_OBJECT_IDS);
        writer.writeBoolean(config.getType() == AllocationTraceType.SILENT);
        writer.writeString(config.getAllocatedObjectClassFilter());
        writer.writeBoolean(config.isHidingStringResolving());
        writer.writeBoolean(config.isHidingFinalizerAllocation());
        writer.writeBoolean(config.isHidingStaticInitializers());
        writer.writeBoolean(config.isHidingClassLoading());
        writer.writeBoolean(config.isAllowingPacketReordering());
        writer.writeBoolean(config.isAllowingMultiEvents());
        writer.writeNewThreadFilter(config.getAllocatedObjectThreadFilter());
    }

    /**
     * Reads the alloc configuration of an alloc snapshot.
     * 
     * @throws IOException
     *             if there is an error during reading
     */
    private static AllocationTraceConfiguration readAllocationTraceConfig(ResourceReader reader) throws IOException {
        // Reads the fields in the same order writeAllocationTraceConfig writes them.
        int maxStackTraceSize = reader.readInt32();
        boolean includeLineNrs = reader.readBoolean();
        boolean assignObjectId = reader.readBoolean();
        boolean isSilent = reader.readBoolean();
        String classFilter = reader.readString();
        boolean hideStringResolving = reader.readBoolean();
        boolean hideFinalizerAllocation = reader.readBoolean();
        boolean hideStaticInitializers = reader.readBoolean();
        boolean hideClassLoading = reader.readBoolean();
        boolean allowPacketReordering = reader.readBoolean();
        boolean multiEvents = reader.readBoolean();        
        ThreadFilter threadFilter = reader.readNewThreadFilter();
        
        AllocationTraceType type;
        // The silent flag wins over the object-id flag. A silent type is always written with the
        // object-id flag set, which the assert checks when assertions are enabled.
        if (isSilent) {
            assert assignObjectId;
            type = AllocationTraceType.SILENT;
        } else if (assignObjectId) {
            type = AllocationTraceType.WITH_OBJECT_IDS;
        } else {
            type = AllocationTraceType.NO_OBJECT_IDS;
        }
        AllocationTraceConfiguration retValue = new AllocationTraceConfiguration(type);
        retValue.setMaxStackTraceSize(maxStackTraceSize);
        retValue.setAllocatedObjectClassFilter(classFilter);
        retValue.setAllocatedObjectThreadFilter(threadFilter);
        retValue.setIncludeLineNrs(includeLineNrs);
        retValue.setHideStringResolving(hideStringResolving);
        retValue.setHideFinalizerAllocation(hideFinalizerAllocation);
        retValue.setHideStaticInitializers(hideStaticInitializers);
        retValue.setHideClassLoading(hideClassLoading);
        retValue.setAllowPacketReordering(allowPacketReordering);
        retValue.setAllowMultiEvents(multiEvents);
        retValue.setAllocatedObjectThreadFilter(threadFilter);
        
        return retValue;
    }
}
