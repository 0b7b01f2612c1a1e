package com.sap.jvm.profiling.impl.memory.command;

import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.memory.command.EnableAllocationTraceCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * This class is used to transfer an EnableAllocationTraceCommand into a
 * corresponding data stream.
 * 
 */
public final class EnableAllocationTraceCommandImpl extends CommandImpl implements EnableAllocationTraceCommand {

	private final int maxStackTraceSize;
	private final boolean includeLineNrs;
	/**
	 * assignObjectId must be true whenever isSilent is true; the constructor enforces this.
	 */
	private final boolean assignObjectId;
	private final boolean isSilent;
	private final String classFilter;
	private final ThreadFilter threadFilter;
	private boolean allowPacketReordering;
	private boolean allowMultiEvents;
	private final boolean hideStringResolving;
	private final boolean hideFinalizerAllocation;
	private final boolean hideStaticInitializers;
	private final boolean hideClassLoading;
	/**
	 * traceEveryNth is not range-checked here and is written as given.
	 */
	private final int traceEveryNth;
	private final boolean onlyTopPhysicalFrame;
	private final boolean includeInlineCount;
	private final boolean useBci;
	private final boolean useNonZeroBci;
	private final boolean supportJRuby;

	/**
	 * Constructor.
	 * 
	 * @param maxStackTraceSize
	 *            Maximum number of frames in stack traces.
	 *            If the maximum number of frames is less than the actual stack
	 *            depth, the stack trace is cut (i.e., the values of the bottom
	 *            most frames are ignored).
	 * @param includeLineNrs
	 *            If this value is set to true, line numbers are included in
	 *            method location
	 * @param assignObjectId
	 *            If true, an object id is assigned that may be used in related
	 *            events.
	 * @param isSilent
	 *            If true, allocations don't produce allocation events but still
	 *            assign object ids.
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
	 * @param traceEveryNth
	 *            Trace only every nth allocation.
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
	 *             if maxStackTraceSize is less than -1, or isSilent is true
	 *             while assignObjectId is false
	 */
	EnableAllocationTraceCommandImpl(final int maxStackTraceSize, final boolean includeLineNrs,
			boolean assignObjectId, final boolean isSilent, final String classFilter,
			final ThreadFilter threadFilter, final boolean allowPacketReordering, 
			final boolean allowMultiEvents, final boolean hideStringResolving, 
			final boolean hideFinalizerAllocation, final boolean hideStaticInitializers, 
			final boolean hideClassLoading, final int traceEveryNth, final boolean onlyTopPhysicalFrame, 
			final boolean includeInlineCount, final boolean useBci, final boolean useNonZeroBci, 
			final boolean supportJRuby) throws IllegalArgumentException {
		this.maxStackTraceSize = maxStackTraceSize;
		this.includeLineNrs = includeLineNrs;
		this.assignObjectId = assignObjectId;
		this.isSilent = isSilent;
		this.classFilter = classFilter;
		this.threadFilter = threadFilter;
		this.allowPacketReordering = allowPacketReordering;
		this.allowMultiEvents = allowMultiEvents;
		this.hideStringResolving = hideStringResolving;
		this.hideFinalizerAllocation = hideFinalizerAllocation;
		this.hideStaticInitializers = hideStaticInitializers;
		this.hideClassLoading = hideClassLoading;
		this.traceEveryNth = traceEveryNth;
		this.onlyTopPhysicalFrame = onlyTopPhysicalFrame;
		this.includeInlineCount = includeInlineCount;
		this.useBci = useBci;
		this.useNonZeroBci = useNonZeroBci;
		this.supportJRuby = supportJRuby;
		// maxStackTraceSize is checked before the isSilent rule. For example, -1 passes and -2
		// throws.
		if (maxStackTraceSize < -1)
			throw new IllegalArgumentException("Illegal value of maxStackTraceSize: " + maxStackTraceSize);
		// A silent trace still assigns object ids, so isSilent=true with assignObjectId=false is
		// the one rejected combination.
		if(isSilent && (assignObjectId == false))
			throw new IllegalArgumentException("If isSilent is true, assignObjectId must be true too");
	}

	@Override
	public void print(final PrintStream stream) {
		stream.print("Enable allocation trace (maxStackTraceSize: ");
		stream.print(maxStackTraceSize);
		stream.print(", includeLineNrs: ");
		stream.print(includeLineNrs);
		stream.print(", assignObjectId: ");
		stream.print(assignObjectId);
		stream.print(", isSilent: ");
		stream.print(isSilent);
		stream.print(", classFilter: ");
		// A null filter is shown as "**", the match-all wildcard.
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
		stream.print(", hideClassLoading");
		stream.print(hideClassLoading);
		stream.print(", traceEveryNth: ");
		stream.print(traceEveryNth);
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
		// Tag 14 and the command id come first. The fields below have no markers, so their order
		// is the layout.
		writeUint16(stream, PROFILING_COMMAND_ENABLE_ALLOC_TRACE_TAG); // type tag
		stream.writeLong(getId());
		stream.writeInt(maxStackTraceSize);
		stream.writeBoolean(includeLineNrs);
		stream.writeBoolean(assignObjectId);
		stream.writeBoolean(isSilent);
		writeClassFilter(stream, classFilter);
		// The thread filter is written twice, here in the old form and again after
		// allowMultiEvents in the writeNewThreadFilter form. Both positions are part of the
		// layout.
		writeThreadFilter(stream, threadFilter);
		stream.writeBoolean(hideStringResolving);
		stream.writeBoolean(hideFinalizerAllocation);
		stream.writeBoolean(hideStaticInitializers);
		stream.writeBoolean(hideClassLoading);
		// The hide flags precede allowPacketReordering and allowMultiEvents on the wire, while the
		// constructor takes them the other way round.
		stream.writeBoolean(allowPacketReordering);
		stream.writeBoolean(allowMultiEvents);
		// This is the second copy of the thread filter, placed between allowMultiEvents and
		// traceEveryNth.
		writeNewThreadFilter(stream, threadFilter);
		stream.writeInt(traceEveryNth);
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
		return CommandType.ENABLE_ALLOCATION_TRACE;
	}
}
