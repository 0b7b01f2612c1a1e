/*
 * Holds an allocation snapshot's totals, trace configuration and method-parameter settings, and
 * serializes them. read expects, from the byte total onward, the fields in the order write emits
 * them after super.write. readAllocationTraceConfig and writeAllocationTraceConfig mirror each
 * other for the configuration block. computeProperties recomputes the byte and object totals only
 * when either is negative, summing the events of an event-mode AllocationValueIterator from
 * getAllocationEventIterator.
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

public final class AllocationSnapshotImpl extends SnapshotImpl implements AllocationSnapshot {

	public static AllocationSnapshotImpl read(
		ResourceName resourceName,
		ResourceReader reader, 
		SnapshotStore<Snapshot> snapshotStore) 
		throws IOException {
		int id = reader.readInt32();		
		String name = reader.readString();
		Bookmark start = reader.getSession().readBookmark(reader);
		Bookmark end = reader.getSession().readBookmark(reader);
		long startTimestamp = reader.readInt64();
		long endTimestamp = reader.readInt64();
		boolean isVirtual = reader.readBoolean();
		int parentId = reader.readInt32();
		long nrOfBytes = reader.readInt64();
		long allocations = reader.readInt64();
		AllocationTraceConfiguration config = readAllocationTraceConfig(reader);
		long nrOfInvocations = reader.readInt64();
		ProfilingSession session = reader.getSession();
		// Read as one byte, since write stores specs.size() with writeInt8.
		int nrOfSpecs = (int) reader.readInt8();
		List<MethodParameterSpec> specs = new ArrayList<MethodParameterSpec>();
		for (int i = 0; i < nrOfSpecs; i++) {
			specs.add(session.readMethodParameterSpec(reader));	
		}
		int nrOfMethodsToTrace = 0;
		// The methods-to-trace block and the adaptive flag are read only if the record continues.
		// A record that ends after the specs yields an empty list and keeps the type given by the
		// two config flags.
		if (reader.hasNext()) {
			nrOfMethodsToTrace = reader.readInt32();
		}
		List<MethodParameterMethodToTraceEvent> methodsToTrace = new ArrayList<MethodParameterMethodToTraceEvent>();
		for (int i = 0; i < nrOfMethodsToTrace; i++) {
			MethodParameterMethodToTraceEvent methodToTrace = session.readMethodToTrace(reader);
			methodsToTrace.add(methodToTrace);			
		}
		// The configuration flags only tell silent, with object ids and without apart, so adaptive
		// is stored as its own trailing boolean and overrides the type. An adaptive config is
		// written with both flags false, so it first reads back as NO_OBJECT_IDS and becomes
		// ADAPTIVE here.
		if (reader.hasNext() && reader.readBoolean()) {
			config.setType(AllocationTraceType.ADAPTIVE);
		}
		// The constructor takes the allocation count before the byte count, the reverse of the
		// read order. The parent is passed as null and only its id is set afterwards.
		AllocationSnapshotImpl snapshot = new AllocationSnapshotImpl(
			id,
			resourceName,
			name, 
			reader.getSession(),
			start, 
			end,
			config,
			allocations,
			nrOfBytes, 
			nrOfInvocations,
			specs,
			methodsToTrace,
			startTimestamp,
			endTimestamp,
			isVirtual,
			null);
		snapshot.setParentId(parentId);
		snapshot.setSnapshotStore(snapshotStore);
		return snapshot;
	}

	public AllocationSnapshotImpl(
		int id,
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
		long startCollectionTimeStamp, 
		long endCollectionTimeStamp,
		boolean isVirtual,
		AllocationSnapshot parent) {
		super(
			SnapshotType.ALLOCATION_SNAPSHOT, 
			id,
			name, 
			start,
			end, 
			startCollectionTimeStamp, 
			endCollectionTimeStamp, 
			session,
			isVirtual, 
			parent);
		this.config = config;
		this.nrOfAllocations = nrOfAllocations;
		this.nrOfAllocatedBytes = nrOfAllocatedBytes;
		this.nrOfInvocations = nrOfInvocations;
		// Null lists become empty ones, so specs and methodsToTrace are never null after
		// construction.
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

	public void computeProperties(ProgressReporter reporter) throws IOException {
		// Negative totals mark them as not yet computed; once both are zero or more, further calls
		// return at once.
		if (nrOfAllocatedBytes >= 0L && nrOfAllocations >= 0L) return;
		nrOfAllocatedBytes = 0;
		nrOfAllocations = 0;
		AllocationValueIterator it = getAllocationEventIterator(
									reporter,
									I18n.___2("Analyzing the allocations ... (<%> %)"));
		try {
			// Each event adds its count of objects, and count times size in bytes. An event of
			// size 24 with 3 allocations adds 3 objects and 72 bytes. The iterator applies the
			// resource name's filters, so only allocations that pass them are counted.
			while (it.next()) {
				AllocationEvent event = it.getAllocEvent();
				nrOfAllocations += event.getNrOfAllocations();
				nrOfAllocatedBytes += event.getSize() * event.getNrOfAllocations();
			}
		}
		catch (IOException ex) {
			// A read failure is traced and not rethrown, leaving the totals summed so far. Since
			// these are no longer negative, later calls do not recompute them.
			Trace.error("Failed to analyze the allocations", ex);
		}

	}

	public void write(PacketResourceWriter writer) throws IOException {
		super.write(writer);
		writer.writeInt64(getBytes());
		writer.writeInt64(getObjects());
		writeAllocationTraceConfig(writer);
		writer.writeInt64(getNrOfInvocations());
		// Field order here must match read: bytes, objects, configuration, invocations, specs,
		// methods to trace, then the adaptive flag.
		writer.writeInt8(specs.size());
		for (MethodParameterSpec spec : specs) {
			writer.writeMethodParameterSpec(spec);
		}
		writer.writeInt32(methodsToTrace.size());
		for (MethodParameterMethodToTraceEvent methodToTrace : methodsToTrace) {
			writer.writeMethodToTrace(methodToTrace);
		}	
		writer.writeBoolean(config.getType() == AllocationTraceType.ADAPTIVE);
	}

	public AllocationValueIterator getAllocationEventIterator(
		ProgressReporter progressReporter,
		String message) 
	throws OperationCanceledException {
		// Each call builds a new event-mode iterator over this snapshot, with the filters in its
		// resource name.
		return new AllocationValueIterator(this, resourceName, progressReporter, message);
	}
	
	public boolean hasParameterSettings() {
		return specs != null && specs.size() != 0;
	}
	
	private static AllocationTraceConfiguration readAllocationTraceConfig(
		ResourceReader reader) 
	  throws IOException 
	{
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
		// The silent flag takes precedence over the object id flag, and silent tracing is asserted
		// to assign object ids.
		if (isSilent) {
			assert assignObjectId;
			type = AllocationTraceType.SILENT;
		}
		else if (assignObjectId) {
			type = AllocationTraceType.WITH_OBJECT_IDS;
		}
		else {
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

	private void writeAllocationTraceConfig(ResourceWriter writer) throws IOException {
		writer.writeInt32(config.getMaxStackTraceSize());
		writer.writeBoolean(config.isIncludingLineNrs());
		// The type is stored as two booleans, with object ids and silent. ADAPTIVE and
		// NO_OBJECT_IDS both write false twice, and read tells them apart with the trailing
		// adaptive flag.
		writer.writeBoolean(config.getType() == AllocationTraceType.WITH_OBJECT_IDS);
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
	 * Kept so the snapshot can name itself and build iterators over its own allocations.
	 */
	private ResourceName resourceName;
	private final AllocationTraceConfiguration config;
	/**
	 * Both totals may be negative until computeProperties fills them.
	 */
	private long nrOfAllocations;
	private long nrOfAllocatedBytes;
	private final List<MethodParameterSpec> specs;
	private final List<MethodParameterMethodToTraceEvent> methodsToTrace;
	private final long nrOfInvocations;
}
