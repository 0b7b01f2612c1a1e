/*
 * Command that asks to turn on adaptive allocation mpt tracing, carrying stack trace, filter, size
 * and method-parameter settings. The constructor stores the settings and checks the stack trace
 * limit. print renders every setting on one line. writeToStreamImpl serializes them in a fixed
 * wire order that differs from the field order, so the reader must follow exactly that sequence.
 */
package com.sap.jvm.profiling.impl.memory.command;

import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.memory.command.EnableAdaptiveAllocationMptTraceCommand;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public final class EnableAdaptiveAllocationMptTraceCommandImpl extends CommandImpl
		implements EnableAdaptiveAllocationMptTraceCommand {
	/**
	 * Has to be -1 or greater; the constructor rejects anything lower.
	 */
	private final int maxStackTraceSize;
	private final boolean includeLineNrs;
	/**
	 * A null value is printed as "**" and is otherwise passed through writeClassFilter unchanged.
	 */
	private final String classFilter;
	private final ThreadFilter threadFilter;
	private boolean allowPacketReordering;
	private boolean allowMultiEvents;
	private final boolean hideStringResolving;
	private final boolean hideFinalizerAllocation;
	private final boolean hideStaticInitializers;
	private final boolean hideClassLoading;
	private final int minSize;
	private final int maxSize;
	private final int increaseCount;
	/**
	 * A private copy of the caller's list, so changes the caller later makes to its own list do
	 * not alter what gets serialized.
	 */
	private final ArrayList<RequestedMethodParameter> specs;
	private final boolean includeTimeStamp;
	private final boolean includeCpuTime;
	private final boolean includeStackTrace;
	private final boolean includeStackTraceInExitEvents;
	private final boolean onlyTopPhysicalFrame;
	private final boolean includeInlineCount;
	private final boolean useBci;
	private final boolean useNonZeroBci;
	private final boolean supportJRuby;

	/**
	 * Package-private, so only code in this package can create it. A null methodSpecs throws
	 * NullPointerException when the list is copied, before the size check runs.
	 */
	EnableAdaptiveAllocationMptTraceCommandImpl(int maxStackTraceSize, boolean includeLineNrs, String classFilter,
			ThreadFilter threadFilter, boolean allowPacketReordering, boolean allowMultiEvents,
			boolean hideStringResolving, boolean hideFinalizerAllocation, boolean hideStaticInitializers,
			boolean hideClassLoading, int minSize, int maxSize, int increaseCount,
			List<RequestedMethodParameter> methodSpecs, boolean includeTimeStamp, boolean includeCpuTime,
			boolean includeStackTrace, boolean includeStackTraceInExitEvents, boolean onlyTopPhysicalFrame, boolean includeInlineCount,
			boolean useBci, boolean useNonZeroBci, boolean supportJRuby) {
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
		this.specs = new ArrayList<RequestedMethodParameter>(methodSpecs);
		this.includeTimeStamp = includeTimeStamp;
		this.includeCpuTime = includeCpuTime;
		this.includeStackTrace = includeStackTrace;
		this.includeStackTraceInExitEvents = includeStackTraceInExitEvents;
		this.onlyTopPhysicalFrame = onlyTopPhysicalFrame;
		this.includeInlineCount = includeInlineCount;
		this.useBci = useBci;
		this.useNonZeroBci = useNonZeroBci;
		this.supportJRuby = supportJRuby;
		// The check runs after every field is assigned, but a failure still throws out of the
		// constructor, so no instance escapes. For example, -2 is rejected while -1 and 0 are
		// accepted.
		if (maxStackTraceSize < -1) {
			throw new IllegalArgumentException("Illegal value of maxStackTraceSize: " + maxStackTraceSize);
		}
	}

	@Override
	public void print(PrintStream stream) {
		stream.print("Enable adaptive allocation mpt trace (maxStackTraceSize: ");
		stream.print(maxStackTraceSize);
		stream.print(", includeLineNrs: ");
		stream.print(includeLineNrs);
		stream.print(", classFilter: ");
		// Both null filters print as "**" instead of "null", so an unset filter is easy to spot in
		// the output.
		stream.print(classFilter == null ? "**" : classFilter);
		stream.print(", threadFilter: ");
		stream.print(threadFilter == null ? "**" : threadFilter.asString());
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
		stream.print(", include time stamps: " + includeTimeStamp);
		stream.print(", include CPU time: " + includeCpuTime);
		stream.print(", include stack trace: " + includeStackTrace);
		stream.print(", include stack trace in exit events: " + includeStackTraceInExitEvents);
		stream.print(", onlyTopPhysicalFrame: " + onlyTopPhysicalFrame);
		stream.print(", includeInlineCount: " + includeInlineCount);
		stream.print(", useBci: " + useBci);
		stream.print(", useNonZeroBci: " + useNonZeroBci);
		stream.print(", supportJRuby: " + supportJRuby);
		stream.println(')');
	}

	@Override
	protected void writeToStreamImpl(DataOutputStream stream) throws IOException {
		// The wire order has to match the reader exactly. The hide flags come before
		// allowPacketReordering and allowMultiEvents, and maxSize is written before minSize, even
		// though the fields and print list them the other way round.
		writeUint16(stream, PROFILING_COMMAND_ENABLE_ADAPTIVE_ALLOC_MPT_TRACE_TAG);
		stream.writeLong(getId());
		stream.writeInt(maxStackTraceSize);
		stream.writeBoolean(includeLineNrs);
		writeClassFilter(stream, classFilter);
		writeNewThreadFilter(stream, threadFilter);
		stream.writeBoolean(hideStringResolving);
		stream.writeBoolean(hideFinalizerAllocation);
		stream.writeBoolean(hideStaticInitializers);
		stream.writeBoolean(hideClassLoading);
		stream.writeBoolean(allowPacketReordering);
		stream.writeBoolean(allowMultiEvents);
		stream.writeInt(maxSize);
		stream.writeInt(minSize);
		stream.writeInt(increaseCount);
		// The spec count goes out before the three include flags, yet the spec entries themselves
		// follow those flags. With two specs the stream therefore carries the int 2, three
		// booleans, and then two spec records.
		stream.writeInt(specs.size());
		stream.writeBoolean(includeTimeStamp);
		stream.writeBoolean(includeCpuTime);
		stream.writeBoolean(includeStackTrace);
		for (RequestedMethodParameter spec : specs) {
			// writeUTF adds a 2-byte length in front of each string and throws
			// UTFDataFormatException if the encoded form exceeds 65535 bytes.
			stream.writeUTF(spec.getName());
			stream.writeUTF(spec.getDescription());
			stream.writeUTF(spec.getMethod());
			// writeByte keeps only the low 8 bits of the include type value.
			stream.writeByte(spec.getIncludeType().getType());
			stream.writeInt(spec.getIndex());
			List<String> modifiers = spec.getModifiers();
			// The modifier count comes before the strings so the reader knows how many to read; a
			// spec without modifiers writes 0 and nothing more.
			stream.writeInt(modifiers.size());
			for (String modifier : modifiers) {
				stream.writeUTF(modifier);
			}
		}
		// always written as zero
		stream.writeInt(0);
		// The trailing flags come after the constant zero, and includeStackTraceInExitEvents is
		// written last, after supportJRuby, even though the constructor takes it earlier.
		stream.writeBoolean(onlyTopPhysicalFrame);
		stream.writeBoolean(includeInlineCount);
		stream.writeBoolean(useBci);
		stream.writeBoolean(useNonZeroBci);
		stream.writeBoolean(supportJRuby);
		stream.writeBoolean(includeStackTraceInExitEvents);
	}

	@Override
	public CommandType getType() {
		return CommandType.ENABLE_ADAPTIVE_ALLOCATION_MPT_TRACE;
	}
}
