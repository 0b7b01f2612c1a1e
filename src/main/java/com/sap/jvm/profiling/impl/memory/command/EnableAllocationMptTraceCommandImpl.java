package com.sap.jvm.profiling.impl.memory.command;

import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.memory.command.EnableAllocationMptTraceCommand;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to transfer an EnableAllocationMptTraceCommand into a
 * corresponding data stream.
 * 
 */
public final class EnableAllocationMptTraceCommandImpl extends CommandImpl implements EnableAllocationMptTraceCommand {

	private final int maxStackTraceSize;
	private final boolean includeLineNrs;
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
	 * This is the command's own copy of the caller's list. Later changes to that list do not alter
	 * what is written, though the element objects themselves are shared.
	 */
	private final ArrayList<RequestedMethodParameter> specs;
	private final boolean includeTimeStamp;
	private final boolean includeCpuTime;
	private final boolean includeStackTrace;
	private final boolean includeStackTraceInExitEvents;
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
	 * @param methodSpecs 
	 *            List of requested method parameters
	 * @param includeTimeStamp
	 *            If true, the time stamp is included.
	 * @param includeCpuTime
	 *            If true, the CPU time is included.
	 * @param includeStackTrace
	 *            if true, a stack trace is recorded.
	 * @param includeStackTraceInExitEvents
	 *            If true, the stack trace is included within exit events.
	 * @param traceEveryNth
	 *            Trace only every nth call.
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
	EnableAllocationMptTraceCommandImpl(final int maxStackTraceSize, final boolean includeLineNrs,
			boolean assignObjectId, final boolean isSilent, final String classFilter,
			final ThreadFilter threadFilter, final boolean allowPacketReordering,
			final boolean allowMultiEvents, final boolean hideStringResolving,
			final boolean hideFinalizerAllocation, final boolean hideStaticInitializers,
			final boolean hideClassLoading, final List<RequestedMethodParameter> methodSpecs, 
			final boolean includeTimeStamp, final boolean includeCpuTime, final boolean includeStackTrace, 
			final boolean includeStackTraceInExitEvents, final int traceEveryNth, 
			final boolean onlyTopPhysicalFrame, final boolean includeInlineCount, final boolean useBci, 
			final boolean useNonZeroBci, final boolean supportJRuby) {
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
		// A null methodSpecs makes the ArrayList constructor throw NullPointerException before
		// either argument check below runs.
		this.specs = new ArrayList<RequestedMethodParameter>(methodSpecs);
		this.includeTimeStamp = includeTimeStamp;
		this.includeCpuTime = includeCpuTime;
		this.includeStackTrace = includeStackTrace;
		this.includeStackTraceInExitEvents = includeStackTraceInExitEvents;
		this.traceEveryNth = traceEveryNth;
		this.onlyTopPhysicalFrame = onlyTopPhysicalFrame;
		this.includeInlineCount = includeInlineCount;
		this.useBci = useBci;
		this.useNonZeroBci = useNonZeroBci;
		this.supportJRuby = supportJRuby;
		// maxStackTraceSize is checked first. For example, -2 throws even when the isSilent and
		// assignObjectId combination is also invalid.
		if (maxStackTraceSize < -1)
			throw new IllegalArgumentException("Illegal value of maxStackTraceSize: " + maxStackTraceSize);
		// A silent trace still assigns object ids, so silence without ids is rejected. Of the four
		// combinations only isSilent=true with assignObjectId=false throws.
		if(isSilent && (assignObjectId == false))
			throw new IllegalArgumentException("If isSilent is true, assignObjectId must be true too");
	}

	@Override
	public void print(final PrintStream stream) {
		stream.print("Enable allocation mpt trace (maxStackTraceSize: ");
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
		stream.print(", include time stamps: " + includeTimeStamp);
		stream.print(", include CPU time: " + includeCpuTime);
		stream.print(", include stack trace: " + includeStackTrace);
		stream.print(", include stack trace in exit events: " + includeStackTraceInExitEvents);
		stream.print(", trace_every_nth: " + traceEveryNth);
		stream.print(", onlyTopPhysicalFrame: " + onlyTopPhysicalFrame);
		stream.print(", includeInlineCount: " + includeInlineCount);
		stream.print(", useBci: " + useBci);
		stream.print(", useNonZeroBci: " + useNonZeroBci);
		stream.print(", supportJRuby: " + supportJRuby);
		stream.println(')');
	}

	@Override
	protected void writeToStreamImpl(final DataOutputStream stream) throws IOException {
		// Tag 37 and the command id come first. The field order below is the layout, so reordering
		// or inserting a field shifts every later one.
		writeUint16(stream, PROFILING_COMMAND_ENABLE_ALLOC_MPT_TRACE_TAG); // type tag
		stream.writeLong(getId());
		stream.writeInt(maxStackTraceSize);
		stream.writeBoolean(includeLineNrs);
		stream.writeBoolean(assignObjectId);
		stream.writeBoolean(isSilent);
		writeClassFilter(stream, classFilter);
		// Unlike the other allocation trace commands, this one writes the thread filter only once,
		// in the writeNewThreadFilter form, right after the class filter.
		writeNewThreadFilter(stream, threadFilter);
		stream.writeBoolean(hideStringResolving);
		stream.writeBoolean(hideFinalizerAllocation);
		stream.writeBoolean(hideStaticInitializers);
		stream.writeBoolean(hideClassLoading);
		stream.writeBoolean(allowPacketReordering);
		stream.writeBoolean(allowMultiEvents);
		// method parameter specifications
		stream.writeInt(specs.size());
		stream.writeBoolean(includeTimeStamp);
		stream.writeBoolean(includeCpuTime);
		stream.writeBoolean(includeStackTrace);
		// Each entry is name, description, method, a one-byte include type, an int index, a
		// modifier count and then the modifiers. Only the low 8 bits of the include type survive
		// writeByte.
		for(final RequestedMethodParameter spec : specs) {
			// writeUTF uses a 2-byte length prefix and throws UTFDataFormatException for strings
			// longer than 65535 encoded bytes. The three strings here and each modifier are
			// limited that way.
			stream.writeUTF(spec.getName());
			stream.writeUTF(spec.getDescription());
			stream.writeUTF(spec.getMethod());
			stream.writeByte(spec.getIncludeType().getType());
			stream.writeInt(spec.getIndex());
			final java.util.List<String> modifiers = spec.getModifiers();
			// An empty modifier list writes a count of 0 and nothing else for that entry.
			stream.writeInt(modifiers.size());
			for(final String modifier : modifiers) {
				stream.writeUTF(modifier);
			}
		}
		stream.writeInt(traceEveryNth);
		stream.writeBoolean(onlyTopPhysicalFrame);
		stream.writeBoolean(includeInlineCount);
		stream.writeBoolean(useBci);
		stream.writeBoolean(useNonZeroBci);
		stream.writeBoolean(supportJRuby);
		// includeStackTraceInExitEvents is the last field on the wire, apart from the other stack
		// trace flag written before the spec entries.
		stream.writeBoolean(includeStackTraceInExitEvents);
	}

	@Override
	public CommandType getType() {
		// This is the same command kind as the interface type, independent of the numeric tag
		// written to the stream.
		return CommandType.ENABLE_ALLOCATION_MPT_TRACE;
	}
}
