/*
 * Decodes, prints and re-encodes the reply to a request that turns on adaptive allocation tracing
 * without method parameter tracing. The private constructor reads the fixed allocation settings
 * first. Then, depending on the capabilities passed in and on whether data remains, it reads a
 * second thread filter and the optional trailing groups. read wraps the constructor and hands the
 * result to each handler. write emits the same layout, using the capability flag kept from reading
 * to decide whether the second filter is written.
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
import com.sap.jvm.profiling.memory.response.EnableAdaptiveAllocationTraceResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class EnableAdaptiveAllocationTraceResponseImpl extends ResponseImpl implements EnableAdaptiveAllocationTraceResponse {

	/**
	 * Handlers receive the response only after the constructor has read the whole packet; an empty
	 * array simply returns it.
	 */
	public static EnableAdaptiveAllocationTraceResponseImpl read(ResourceReader reader,
			ProfilingCapabilities capabilities,	AllocationEventHandler[] handlers) throws IOException {
		EnableAdaptiveAllocationTraceResponseImpl retValue = new EnableAdaptiveAllocationTraceResponseImpl(reader,
				capabilities);
		for (AllocationEventHandler handler : handlers) {
			handler.handle(retValue);
		}
		return retValue;
	}

	private final AllocationTraceConfiguration configuration;
	/**
	 * Captured from the capabilities at read time so that write can reproduce the layout that was
	 * read.
	 */
	private final boolean hasAnnotationThreadFilter;
	
	private EnableAdaptiveAllocationTraceResponseImpl(ResourceReader reader,
			ProfilingCapabilities capabilities) throws IOException {
		super("enable adaptive allocation trace response", reader);
		
		// The fixed settings come first, in the order write emits them; the thread filter here
		// uses the older encoding.
		int maxStackTraceSize = reader.readInt32();
		boolean includeLineNrs = reader.readBoolean();
		String classFilter = reader.readString();
		ThreadFilter threadFilter = reader.readThreadFilter();
		boolean hideStringResolving = reader.readBoolean();
		boolean hideFinalizerAllocation = reader.readBoolean();
		boolean hideStaticInitializers = reader.readBoolean();
		boolean hideClassLoading = reader.readBoolean();
		boolean allowPacketReordering = reader.readBoolean();
		boolean multiEvents = reader.readBoolean();
		int minSize = reader.readInt32();
		int maxSize = reader.readInt32();
		int increaseCount = reader.readInt32();
		
		// The trace type is fixed here because the packet does not carry one.
		configuration = new AllocationTraceConfiguration(AllocationTraceType.ADAPTIVE);
		configuration.setMaxStackTraceSize(maxStackTraceSize);
		configuration.setAllocatedObjectClassFilter(classFilter);
		configuration.setAllocatedObjectThreadFilter(threadFilter);
		configuration.setMinSize(minSize);
		configuration.setMaxSize(maxSize);
		configuration.setIncreaseCount(increaseCount);
		configuration.setIncludeLineNrs(includeLineNrs);
		configuration.setHideStringResolving(hideStringResolving);
		configuration.setHideFinalizerAllocation(hideFinalizerAllocation);
		configuration.setHideStaticInitializers(hideStaticInitializers);
		configuration.setHideClassLoading(hideClassLoading);
		configuration.setAllowPacketReordering(allowPacketReordering);
		configuration.setAllowMultiEvents(multiEvents);

		// When the capability is set and data remains, a filter in the newer encoding follows and
		// replaces the one read above. Without the capability, these bytes are never looked for.
		hasAnnotationThreadFilter = capabilities.hasAnnotationThreadFilter();
		if (hasAnnotationThreadFilter && reader.hasNext()) {
			threadFilter = reader.readNewThreadFilter();
			configuration.setAllocatedObjectThreadFilter(threadFilter);
		}
		// Each later group is optional and is read only while data remains; missing groups keep
		// the configuration's own values.
		if (reader.hasNext()) {
			configuration.setTraceEveryNth(reader.readInt32());
			configuration.setOnlyTopPhysicalFrame(reader.readBoolean());
		}
		if (reader.hasNext()) {
			configuration.setIncludeInlineCount(reader.readBoolean());
		}
		if (reader.hasNext()) {
			configuration.setUseBci(reader.readBoolean());
			configuration.setUseNonZeroBci(reader.readBoolean());
		}
		if (reader.hasNext()) {
			configuration.setSupportsJRuby(reader.readBoolean());
		}
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.ENABLE_ADAPIVE_ALLOCATION_TRACE_RESPONSE;
	}
	
	@Override
	public void print(ProfilingPrintStream stream) {
		ThreadFilter threadFilter = configuration.getAllocatedObjectThreadFilter();
		stream.printlnResponseHeader(this);
		stream.formatln("Max stack trace size  : %d", configuration.getMaxStackTraceSize());
		stream.formatln("Include line nr.      : %s", configuration.isIncludingLineNrs());
		stream.formatln("Class filter          : %s", configuration.getAllocatedObjectClassFilter());
		// A null filter prints as two asterisks.
		stream.formatln("Thread filter         : %s", (threadFilter == null) ? "**" : threadFilter.asString());
		stream.formatln("Hide string resolving : %s", configuration.isHidingStringResolving());
		stream.formatln("Hide finalizer alloc  : %s", configuration.isHidingFinalizerAllocation());
		stream.formatln("Hide <clinit>         : %s", configuration.isHidingStaticInitializers());
		stream.formatln("Hide class loading    : %s", configuration.isHidingClassLoading());
		stream.formatln("Minimum size          : %*B", configuration.getMinSize());
		stream.formatln("Maximum size          : %*B", configuration.getMaxSize());
		stream.formatln("Increase count        : %d", configuration.getIncreaseCount());
		stream.formatln("Supports JRuby        : %s", configuration.supportsJRuby());
	}

	@Override
	public AllocationTraceConfiguration getConfiguration() {
		return configuration;
	}
	
	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		// The fixed fields follow in constructor order, with the filter in the older encoding that
		// the constructor always reads at this point.
		writer.initializePacket((short) 1029);
		writeInternal(writer);
		
		writer.writeInt32(configuration.getMaxStackTraceSize());
		writer.writeBoolean(configuration.isIncludingLineNrs());
		writer.writeString(configuration.getAllocatedObjectClassFilter());
		writer.writeThreadFilter(configuration.getAllocatedObjectThreadFilter());
		writer.writeBoolean(configuration.isHidingStringResolving());
		writer.writeBoolean(configuration.isHidingFinalizerAllocation());
		writer.writeBoolean(configuration.isHidingStaticInitializers());
		writer.writeBoolean(configuration.isHidingClassLoading());
		writer.writeBoolean(configuration.isAllowingPacketReordering());
		writer.writeBoolean(configuration.isAllowingMultiEvents());
		writer.writeInt32(configuration.getMinSize());
		writer.writeInt32(configuration.getMaxSize());
		writer.writeInt32(configuration.getIncreaseCount());
		// The filter is written a second time in the newer format, ahead of the trailing groups,
		// in the order the constructor reads them, when the capabilities it was read with announce it.
		if (hasAnnotationThreadFilter)
			writer.writeNewThreadFilter(configuration.getAllocatedObjectThreadFilter());
		// The optional groups are always written, so re-reading this packet sets every one of
		// them.
		writer.writeInt32(configuration.getTraceEveryNth());
		writer.writeBoolean(configuration.getOnlyTopPhysicalFrame());
		writer.writeBoolean(configuration.includeInlineCount());
		writer.writeBoolean(configuration.useBci());
		writer.writeBoolean(configuration.useNonZeroBci());
		writer.writeBoolean(configuration.supportsJRuby());
		
		writer.finalizePacket();
	}

}
