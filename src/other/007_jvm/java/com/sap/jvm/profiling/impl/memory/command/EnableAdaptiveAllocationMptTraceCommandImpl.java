/*
 * Describes a request to enable adaptive allocation tracing and turns it into two outputs: a
 * readable one-line summary from print and a binary record from writeToStreamImpl. The constructor
 * captures every setting once, copies the method parameter list and rejects a stack depth below
 * -1. After that, the output methods only read fields, so they can run in any order and more than
 * once. The order of writes fixes the record layout, so a new setting needs a field, a constructor
 * argument and a write at an agreed position.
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

public final class EnableAdaptiveAllocationMptTraceCommandImpl extends CommandImpl implements
	EnableAdaptiveAllocationMptTraceCommand {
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
     * minSize, maxSize and increaseCount are not checked or compared, so a minSize above maxSize
     * is stored and sent as given.
     */
    private final int minSize;
    private final int maxSize;
    private final int increaseCount;
    /**
     * Private copy of the caller's list, so later changes to that list do not change what is
     * printed or sent; the RequestedMethodParameter objects themselves are shared.
     */
    private final ArrayList<RequestedMethodParameter> specs;
    private final boolean includeTimeStamp;
    private final boolean includeCpuTime;
    private final boolean includeStackTrace;
    private final boolean onlyTopPhysicalFrame;
    private final boolean includeInlineCount;
    private final boolean useBci;
    private final boolean useNonZeroBci;
    private final boolean supportJRuby;

    /**
     * Package-private, so instances are built only from this package; every argument is stored
     * before validation, but a throw still means no object is handed out.
     */
    EnableAdaptiveAllocationMptTraceCommandImpl(int maxStackTraceSize,
            boolean includeLineNrs, String classFilter, ThreadFilter threadFilter,
            boolean allowReordering, boolean allowMultiEvents,
            boolean hideStringResolving, boolean hideFinalizerAllocation,
            boolean hideStaticInitializers, boolean hideClassLoading,
            int minSize, int maxSize, int increaseCount, List<RequestedMethodParameter> methodSpecs,
            boolean includeTimeStamp, boolean includeCpuTime, boolean includeStackTrace, boolean onlyTopPhysicalFrame,
            boolean includeInlineCount, boolean useBci, boolean useNonZeroBci, boolean supportJRuby) {
        this.maxStackTraceSize = maxStackTraceSize;
        this.includeLineNrs = includeLineNrs;
        this.classFilter = classFilter;
        this.threadFilter = threadFilter;
        this.allowPacketReordering = allowReordering;
        this.allowMultiEvents = allowMultiEvents;
        this.hideStringResolving = hideStringResolving;
        this.hideFinalizerAllocation = hideFinalizerAllocation;
        this.hideStaticInitializers = hideStaticInitializers;
        this.hideClassLoading = hideClassLoading;
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.increaseCount = increaseCount;
        // The ArrayList copy constructor throws NullPointerException for a null methodSpecs,
        // before the stack size check below runs.
        this.specs= new ArrayList<RequestedMethodParameter>(methodSpecs); 
        this.includeTimeStamp = includeTimeStamp;
        this.includeCpuTime = includeCpuTime;
        this.includeStackTrace = includeStackTrace; 
        this.onlyTopPhysicalFrame = onlyTopPhysicalFrame;
        this.includeInlineCount = includeInlineCount;
        this.useBci = useBci;
        this.useNonZeroBci = useNonZeroBci;
        this.supportJRuby = supportJRuby;
        // -1 is the lowest accepted value: -2 throws, while -1, 0 and any positive depth pass.
        if (maxStackTraceSize < -1) {
            throw new IllegalArgumentException(
                    "Illegal value of maxStackTraceSize: " + maxStackTraceSize);
        }
    }

    @Override
    public void print(PrintStream stream) {
        stream.print("Enable adaptive allocation mpt trace (maxStackTraceSize: ");
        stream.print(maxStackTraceSize);
        stream.print(", includeLineNrs: ");
        stream.print(includeLineNrs);
        stream.print(", classFilter: ");
        // A null filter is shown as "**", and the same test on threadFilter means asString is only
        // called on a non-null filter.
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
        stream.print(", onlyTopPhysicalFrame: " + onlyTopPhysicalFrame);
        stream.print(", includeInlineCount: " + includeInlineCount);
        stream.print(", useBci: " + useBci);
        stream.print(", useNonZeroBci: " + useNonZeroBci);
        stream.print(", supportJRuby: " + supportJRuby);
        // Closes the summary; none of the earlier prints adds a line break, so the whole command
        // appears on one line.
        stream.println(')');
    }

    @Override
    protected void writeToStreamImpl(DataOutputStream stream)
            throws IOException {
        // The fixed leading value 38 differs from the 37 and 26 written by the sibling commands in
        // this package, and the long id follows it.
        writeUint16(stream, 38);
        stream.writeLong(getId());
        // DataOutputStream writes each int as four big-endian bytes and each boolean as one byte.
        stream.writeInt(maxStackTraceSize);
        stream.writeBoolean(includeLineNrs);
        writeClassFilter(stream, classFilter);
        writeNewThreadFilter(stream, threadFilter);
        // The hide flags come before the reordering flags here, unlike in print and the
        // constructor, so only this sequence defines the layout.
        stream.writeBoolean(hideStringResolving);        
        stream.writeBoolean(hideFinalizerAllocation);        
        stream.writeBoolean(hideStaticInitializers);
        stream.writeBoolean(hideClassLoading);
        stream.writeBoolean(allowPacketReordering);
        stream.writeBoolean(allowMultiEvents);
        // maxSize is written before minSize, the reverse of constructor and print order, so a
        // reader must take the first of these ints as the maximum.
        stream.writeInt(maxSize);
        stream.writeInt(minSize);
        stream.writeInt(increaseCount);
        // Only the count goes here; its entries follow the three booleans below, so three bytes
        // separate the count from the first entry.
        stream.writeInt(specs.size());
        stream.writeBoolean(includeTimeStamp);
        stream.writeBoolean(includeCpuTime);
        stream.writeBoolean(includeStackTrace);        
        // Each entry has three writeUTF strings, one byte from the include type, a four-byte
        // index, and then a modifier count and that many strings. With two specs and no modifiers,
        // 2 goes in the count slot and two such entries appear here. A string over 65535 encoded
        // bytes makes writeUTF throw UTFDataFormatException partway through the record.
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
        // A fixed zero in the slot where EnableAllocationMptTraceCommandImpl writes traceEveryNth,
        // so both records end with the same shape.
        stream.writeInt(0);
        stream.writeBoolean(onlyTopPhysicalFrame);
        stream.writeBoolean(includeInlineCount);
        stream.writeBoolean(useBci);
        stream.writeBoolean(useNonZeroBci);
        stream.writeBoolean(supportJRuby); 
    }

    public CommandType getType() {
        return CommandType.ENABLE_ADAPTIVE_ALLOCATION_MPT_TRACE;
    }
}
