/*
 * Describes a request to enable allocation tracing and gives it as a one-line text summary from
 * print or as a binary record from writeToStreamImpl. The constructor stores all settings, copies
 * the method parameter list and enforces two rules: the stack depth must be at least -1, and
 * silent mode needs object ids. The fields are never changed afterwards, so both outputs can be
 * produced repeatedly. The record layout comes only from the order of the writes, which differs
 * from the print order in places.
 */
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

public final class EnableAllocationMptTraceCommandImpl extends CommandImpl
	implements EnableAllocationMptTraceCommand {
    private final int maxStackTraceSize;
    private final boolean includeLineNrs;
    /**
     * Paired with isSilent below, so the constructor refuses isSilent without this flag.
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
    private final ArrayList<RequestedMethodParameter> specs;
    private final boolean includeTimeStamp;
    private final boolean includeCpuTime;
    private final boolean includeStackTrace;
    /**
     * Passed through without any range check, so zero or negative values are stored and sent
     * unchanged.
     */
    private final int traceEveryNth;
    private final boolean onlyTopPhysicalFrame;
    private final boolean includeInlineCount;
    private final boolean useBci;
    private final boolean useNonZeroBci;
    private final boolean supportJRuby;

    /**
     * Package-private constructor; fields are assigned first and the two checks then run in order,
     * so a bad stack depth is reported even when the flag pair is also invalid.
     */
    EnableAllocationMptTraceCommandImpl(int maxStackTraceSize,
            boolean includeLineNrs, boolean assignObjectId, boolean isSilent,
            String classFilter, ThreadFilter threadFilter, 
            boolean allowReordering, boolean allowMultiEvents,
            boolean hideStringResolving, boolean hideFinalizerAllocation,
            boolean hideStaticInitializers,
            boolean hideClassLoading, List<RequestedMethodParameter> methodSpecs,
            boolean includeTimeStamp,
            boolean includeCpuTime, boolean includeStackTrace, int traceEveryNth,
            boolean onlyTopPhysicalFrame, boolean includeInlineCount,
            boolean useBci, boolean useNonZeroBci, boolean supportJRuby) {
        this.maxStackTraceSize = maxStackTraceSize;
        this.includeLineNrs = includeLineNrs;
        this.assignObjectId = assignObjectId;
        this.isSilent = isSilent;
        this.classFilter = classFilter;
        this.threadFilter = threadFilter;
        this.allowPacketReordering = allowReordering;
        this.allowMultiEvents = allowMultiEvents;
        this.hideStringResolving = hideStringResolving;
        this.hideFinalizerAllocation = hideFinalizerAllocation;
        this.hideStaticInitializers = hideStaticInitializers;
        this.hideClassLoading = hideClassLoading;
        // Copies the list so that later changes by the caller are not seen; a null methodSpecs
        // makes the ArrayList constructor throw NullPointerException before either check.
        this.specs= new ArrayList<RequestedMethodParameter>(methodSpecs);
        this.includeTimeStamp = includeTimeStamp;
        this.includeCpuTime = includeCpuTime;
        this.includeStackTrace = includeStackTrace;
        this.traceEveryNth = traceEveryNth;
        this.onlyTopPhysicalFrame = onlyTopPhysicalFrame;
        this.includeInlineCount = includeInlineCount;
        this.useBci = useBci;
        this.useNonZeroBci = useNonZeroBci;
        this.supportJRuby = supportJRuby;
        // Accepts -1, 0 and above; -2 or lower throws.
        if (maxStackTraceSize < -1) {
            throw new IllegalArgumentException(
                    "Illegal value of maxStackTraceSize: " + maxStackTraceSize);
        }
        // Of the four combinations of the two flags, only isSilent true with assignObjectId false
        // is rejected; true with true, false with true and false with false all pass.
        if (isSilent && ! assignObjectId) {
            throw new IllegalArgumentException(
            	"If isSilent is true, assignObjectId must be true too");
        }
    }

    @Override
    public void print(PrintStream stream) {
        stream.print("Enable allocation mpt trace (maxStackTraceSize: ");
        stream.print(maxStackTraceSize);
        stream.print(", includeLineNrs: ");
        stream.print(includeLineNrs);
        stream.print(", assignObjectId: ");
        stream.print(assignObjectId);
        stream.print(", isSilent: ");
        stream.print(isSilent);
        stream.print(", classFilter: ");
        // Null class and thread filters print as "**", so asString is never called on a null
        // threadFilter.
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
        stream.print(", include time stamps: " + includeTimeStamp);
        stream.print(", include CPU time: " + includeCpuTime);
        stream.print(", include stack trace: " + includeStackTrace);
        stream.print(", trace_every_nth: " + traceEveryNth);
        stream.print(", onlyTopPhysicalFrame: " + onlyTopPhysicalFrame);
        stream.print(", includeInlineCount: " + includeInlineCount);
        stream.print(", useBci: " + useBci);
        stream.print(", useNonZeroBci: " + useNonZeroBci);
        stream.print(", supportJRuby: " + supportJRuby);
        // The closing parenthesis and the only line break end the single summary line.
        stream.println(')');
    }

    @Override
    protected void writeToStreamImpl(DataOutputStream stream)
    	throws IOException {
        // The fixed leading value 37 differs from the 38 and 26 written by the sibling commands in
        // this package, and the command id follows as a long.
        writeUint16(stream, 37);
        stream.writeLong(getId());
        stream.writeInt(maxStackTraceSize);
        stream.writeBoolean(includeLineNrs);
        // These two flags sit right after includeLineNrs, and before the filters, matching their
        // constructor order.
        stream.writeBoolean(assignObjectId);
        stream.writeBoolean(isSilent);
        writeClassFilter(stream, classFilter);
        writeNewThreadFilter(stream, threadFilter);
        // The hide flags are written before allowPacketReordering and allowMultiEvents, the
        // reverse of the print order.
        stream.writeBoolean(hideStringResolving);
        stream.writeBoolean(hideFinalizerAllocation);
        stream.writeBoolean(hideStaticInitializers);
        stream.writeBoolean(hideClassLoading);
        stream.writeBoolean(allowPacketReordering);
        stream.writeBoolean(allowMultiEvents);
        // Only the count goes here; the entries come after the next three booleans, three bytes
        // later.
        stream.writeInt(specs.size());
        stream.writeBoolean(includeTimeStamp);
        stream.writeBoolean(includeCpuTime);
        stream.writeBoolean(includeStackTrace);
        // Each entry writes name, description and method as writeUTF strings, then the include
        // type as one byte, the index as an int, and a counted list of modifier strings. A spec
        // with modifiers ["a", "b"] adds an int 2 and then two strings. An encoded string longer
        // than 65535 bytes throws UTFDataFormatException partway through.
        for(RequestedMethodParameter spec : specs) {
            stream.writeUTF(spec.getName());
            stream.writeUTF(spec.getDescription());
            stream.writeUTF(spec.getMethod());
            stream.writeByte(spec.getIncludeType().getType());
            stream.writeInt(spec.getIndex());
            List<String> modifiers = spec.getModifiers();
            stream.writeInt(modifiers.size());
            for (String modifier : modifiers) {
                stream.writeUTF(modifier);
            }
        }
        // traceEveryNth takes this slot after the spec entries, and the five trailing flags follow
        // it.
        stream.writeInt(traceEveryNth);
        stream.writeBoolean(onlyTopPhysicalFrame);
        stream.writeBoolean(includeInlineCount);
        stream.writeBoolean(useBci);
        stream.writeBoolean(useNonZeroBci);
        stream.writeBoolean(supportJRuby);
    }

    public CommandType getType() {
        return CommandType.ENABLE_ALLOCATION_MPT_TRACE;
    }
}
