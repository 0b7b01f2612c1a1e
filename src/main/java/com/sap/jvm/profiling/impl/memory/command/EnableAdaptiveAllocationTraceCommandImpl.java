package com.sap.jvm.profiling.impl.memory.command;

import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.memory.command.EnableAdaptiveAllocationTraceCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * This class is used to transfer an EnableAdaptiveAllocationTraceCommand into a
 * corresponding data stream.
 * 
 */
public final class EnableAdaptiveAllocationTraceCommandImpl extends CommandImpl
		implements EnableAdaptiveAllocationTraceCommand {

	/**
	 * Values below -1 are rejected by the constructor, so -1 is the lowest accepted value.
	 */
	private final int maxStackTraceSize;
	private final boolean includeLineNrs;
	private final String classFilter;
	private final ThreadFilter threadFilter;
	private boolean allowPacketReordering;
	private boolean allowMultiEvents;
	private final boolean hideStringResolving;
	private final boolean hideFinalizerAllocation;
	private final boolean hideStaticInitializers;
	private final boolean hideClassLoading;
	/**
	 * minSize and maxSize go on the stream in the opposite order: maxSize is written first.
	 */
	private final int minSize;
	private final int maxSize;
	private final int increaseCount;
	private final boolean onlyTopPhysicalFrame;
	private final boolean includeInlineCount;
	private final boolean useBci;
	private final boolean useNonZeroBci;
	private final boolean supportJRuby;

	/**
	 * Creates the command. 
	 * 
	 * @param maxStackTraceSize
	 *            Maximum number of frames in stack traces.
	 *            If the maximum number of frames is less than the actual stack
	 *            depth, the stack trace is cut (i.e., the values of the bottom
	 *            most frames are ignored).
	 * @param includeLineNrs
	 *            If this value is set to true, line numbers are included in
	 *            method location
	 * @param classFilter
	 *            Only class names matching the filter are included. If null,
	 *            no class filter is applied. ** and * are wild cards in
	 *            the filter. Filtered out classes are
	 *            removed from the stack trace.
	 * @param threadFilter
	 *            Only among all running threads, only those whose name match the
	 *            filter are traced. If null, no thread filter is
	 *            applied.
	 * @param allowPacketReordering
	 *            If true, packet reordering is allowed for better performance.
	 * @param allowMultiEvents
	 *            If true, allocation events can be merged for better
	 *            performance.
	 * @param hideStringResolving
	 *            If true, string resolving allocations are hidden.
	 * @param hideFinalizerAllocation
	 *            If true, allocations caused by finalizers are hidden.
	 * @param hideStaticInitializers
	 *            If true, allocations caused by static initializers are hidden.
	 * @param hideClassLoading
	 *            If true, allocations caused by class loading are hidden.
	 * @param minSize
	 *            Tracing is turned off, if adaptive allocation trace produces
	 *            more than this number of statistic entries.
	 * @param maxSize
	 *            Tracing is turned on, if adaptive allocation trace produces
	 *            less than this number of statistic entries.
	 * @param increaseCount
	 *            Minimum number of allocations until an entry is
	 *            aggregated.
	 * @param onlyTopPhysicalFrame
	 *            If true, only the top physical frame is recorded.
	 * @param includeInlineCount
	 *            If true, the inline count is included in allocation events.
	 * @param useBci
	 *            If true, BCI is used instead of native code offset.
	 * @param useNonZeroBci
	 *            If true, non-zero BCI values are used.
	 * @param supportJRuby
	 *            If true, JRuby methods are replaced in stack traces.
	 * @throws IllegalArgumentException
	 *             if maxStackTraceSize is less than -1
	 */
	EnableAdaptiveAllocationTraceCommandImpl(final int maxStackTraceSize, final boolean includeLineNrs,
			final String classFilter, final ThreadFilter threadFilter, final boolean allowPacketReordering,
			final boolean allowMultiEvents, final boolean hideStringResolving, 
			final boolean hideFinalizerAllocation, final boolean hideStaticInitializers, 
			final boolean hideClassLoading, final int minSize, 
			final int maxSize, final int increaseCount, 
			final boolean onlyTopPhysicalFrame, final boolean includeInlineCount, final boolean useBci, 
			final boolean useNonZeroBci, final boolean supportJRuby) throws IllegalArgumentException {
		// All fields are assigned before validation, but a thrown exception still keeps the
		// instance from reaching the caller. minSize, maxSize and increaseCount are not checked
		// here.
		this.maxStackTraceSize = maxStackTraceSize;
		this.includeLineNrs = includeLineNrs;
		this.classFilter = classFilter;
		this.threadFilter = threadFilter;
		this.allowPacketReordering = allowPacketReordering;
		this.allowMultiEvents = allowMultiEvents;
		this.hideStringResolving = hideStringResolving;
		this.hideFinalizerAllocation = hideFinalizerAllocation;
		this.hideStaticInitializers = hideStaticInitializers;
		this.hideClassLoading = hideClassLoading;
		this.minSize = minSize;
		this.maxSize = maxSize;
		this.increaseCount = increaseCount;
		this.onlyTopPhysicalFrame = onlyTopPhysicalFrame;
		this.includeInlineCount = includeInlineCount;
		this.useBci = useBci;
		this.useNonZeroBci = useNonZeroBci;
		this.supportJRuby = supportJRuby;
		// For example, -1 and 0 pass and -2 throws.
		if (maxStackTraceSize < -1)
			throw new IllegalArgumentException("Illegal value of maxStackTraceSize: " + maxStackTraceSize);
	}

	@Override
	public void print(final PrintStream stream) {
		stream.print("Enable adaptive allocation trace (maxStackTraceSize: ");
		stream.print(maxStackTraceSize);
		stream.print(", includeLineNrs: ");
		stream.print(includeLineNrs);
		stream.print(", classFilter: ");
		// A null filter is shown as "**", the match-all wildcard, which matches the rule that null
		// means no filter is applied.
		stream.print((classFilter == null)?"**":classFilter);
		stream.print(", threadFilter: ");
		stream.print((threadFilter == null)?"**":threadFilter.asString());
		stream.print(", allowPacketReordering: ");
		stream.print(allowPacketReordering);
		stream.print(", allowMultiEvents: ");
		stream.print(allowMultiEvents);
		stream.print(", hideStringResolving: ");
		stream.print(hideStringResolving);
		stream.print(", hideFinalizerAllocation: ");
		stream.print(hideFinalizerAllocation);
		stream.print(", hideStaticInitializers: ");
		stream.print(hideStaticInitializers);
		stream.print(", hideClassLoading: ");
		stream.print(hideClassLoading);
		stream.print(", minSize: ");
		stream.print(minSize);
		stream.print(", maxSize: ");
		stream.print(maxSize);
		stream.print(", increaseCount: ");
		stream.print(increaseCount);
		stream.print(", onlyTopPhysicalFrame: ");
		stream.print(onlyTopPhysicalFrame);
		stream.print(", includeInlineCount: " + includeInlineCount);
		stream.print(", useBci: " + useBci);
		stream.print(", useNonZeroBci: " + useNonZeroBci);
		stream.print(", supportJRuby: " + supportJRuby);
		stream.println(')');
	}

	@Override
	protected void writeToStreamImpl(final DataOutputStream stream) throws IOException {
		// Tag 30 and the 8-byte command id come first. The fields after them have no names or
		// markers, so their order is the layout. Moving or dropping a field shifts everything
		// after it.
		writeUint16(stream, PROFILING_COMMAND_ENABLE_ADAPTIVE_ALLOC_TRACE_TAG); // type tag
		stream.writeLong(getId());
		stream.writeInt(maxStackTraceSize);
		stream.writeBoolean(includeLineNrs);
		writeClassFilter(stream, classFilter);
		// The thread filter is written twice, once here after the class filter and once after
		// increaseCount. Both copies hold their place in the layout.
		writeThreadFilter(stream, threadFilter);
		// The four hide flags precede allowPacketReordering and allowMultiEvents on the wire,
		// although the constructor takes them in the reverse order.
		stream.writeBoolean(hideStringResolving);
		stream.writeBoolean(hideFinalizerAllocation);
		stream.writeBoolean(hideStaticInitializers);
		stream.writeBoolean(hideClassLoading);
		stream.writeBoolean(allowPacketReordering);
		stream.writeBoolean(allowMultiEvents);
		stream.writeInt(maxSize);
		stream.writeInt(minSize);
		stream.writeInt(increaseCount);
		// This is the second copy of the thread filter, in the form written by
		// writeNewThreadFilter.
		writeNewThreadFilter(stream, threadFilter);
		// This constant 4-byte int sits between the second thread filter and onlyTopPhysicalFrame,
		// so the trailing booleans keep their positions.
		stream.writeInt(0); // always zero
		stream.writeBoolean(onlyTopPhysicalFrame);
		stream.writeBoolean(includeInlineCount);
		stream.writeBoolean(useBci);
		stream.writeBoolean(useNonZeroBci);
		stream.writeBoolean(supportJRuby);
	}

	@Override
	public CommandType getType() {
		// This is the same command kind as the interface type, independent of the numeric tag
		// written to the stream.
		return CommandType.ENABLE_ADAPTIVE_ALLOCATION_TRACE;
	}
}
