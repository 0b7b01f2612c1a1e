/*
 * Represents an allocation trace of a profiling session. It keeps the number of allocations, the
 * allocated byte total and the trace specification, stores them in a resource stream, and turns
 * the specification into enable and disable commands for the remote side. After the base trace
 * fields, the static read takes the same values that write appends, in the same order. It then
 * applies bookmarks, timestamps, counters and state through setters. A version number sits between
 * the older fields and the later ones (class filter, object id flag, JRuby flag), so read can
 * accept streams that lack the later fields.
 */
package com.sap.jvm.profiling.controller.impl.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.action.CommandFactoryProvider;
import com.sap.jvm.profiling.controller.impl.RemoteConnectionHandler;
import com.sap.jvm.profiling.controller.trace.AllocationTrace;
import com.sap.jvm.profiling.controller.trace.AllocationTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.memory.command.AllocationTraceConfiguration;
import com.sap.jvm.profiling.memory.command.AllocationTraceType;
import com.sap.jvm.profiling.memory.command.MemoryCommandFactory;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.util.List;

public final class AllocationTraceImpl extends ProfilingTraceImpl implements AllocationTrace {

    /**
     * static version specifying reading and writing capabilities
     */
    private static int VERSION = 2;

    /**
     * reads a {@link AllocationTraceImpl trace} from a {@link ResourceReader}
     * 
     * @param resourceReader the resource stream to read from
     * @return the read {@link AllocationTraceImpl trace}
     * @throws IOException if something happens during read
     */
    public static AllocationTraceImpl read(ResourceReader resourceReader) throws IOException {
        // Base trace fields come first: start bookmark, then a flag telling whether an end
        // bookmark follows, then the two timestamps, the enabled flag and the name. An absent end
        // bookmark stays null.
        Bookmark startBookmark = resourceReader.getSession().readBookmark(resourceReader);
        boolean endBookmarkAvail = resourceReader.readBoolean();
        Bookmark endBookmark = null;
        if (endBookmarkAvail) {
            endBookmark = resourceReader.getSession().readBookmark(resourceReader);
        }
        long startTimestamp = resourceReader.readInt64();
        long endTimestamp = resourceReader.readInt64();
        ProfilingTraceState state = resourceReader.readBoolean() ? ProfilingTraceState.ENABLED : ProfilingTraceState.DISABLED;
        String name = resourceReader.readString();
        // Allocation-specific values that every stream version carries, ending with the thread
        // filter as a string.
        long nrOfAllocations = resourceReader.readInt64();
        long nrOfAllocatedBytes = resourceReader.readInt64();
        boolean isAdaptive = resourceReader.readBoolean();
        boolean isIncludingLineNrs = resourceReader.readBoolean();
        String threadFilterString = resourceReader.readString();
        String classFilter = "";
        boolean isIncludingIds = false;
        boolean supportsJRuby = false;
        // The version separates the fields that are always present from the later additions, and
        // each newer version adds one field. For example, version 1 reads the class filter and the
        // object id flag but leaves JRuby support false, and a negative value leaves the class
        // filter empty.
        int version = readVersion(resourceReader, 0, VERSION);
        if(version >= 0) {
            classFilter = resourceReader.readString();
        }
        if(version > 0) {
            isIncludingIds = resourceReader.readBoolean();
        }
        if(version > 1) {
            supportsJRuby = resourceReader.readBoolean();
        }
        AllocationTraceSpec spec = new AllocationTraceSpec();
        // Adaptive mode is dropped when object ids are included, so a restored trace never carries
        // both flags; enable would pick the adaptive type over object ids anyway.
        spec.setIsAdaptive(isAdaptive && !isIncludingIds);
        spec.setIncludeLineNrs(isIncludingLineNrs);
        spec.setSupportsJRuby(supportsJRuby);
        // write stores "**" when no thread filter is set. A filter object is only rebuilt when
        // isFiltering accepts the string; otherwise the spec keeps its default.
        if (ProfilingTraceSpec.isFiltering(threadFilterString)) {
            spec.setThreadFilter(new ThreadFilter(threadFilterString));
        }
        spec.setClassFilter(classFilter);
        spec.setIncludeIds(isIncludingIds);
        // The constructor takes only name, spec and session, so bookmarks, timestamps, counters
        // and state are applied afterwards through setters.
        AllocationTraceImpl retValue = new AllocationTraceImpl(name, spec, resourceReader.getSession());
        retValue.setStartBookmark(startBookmark);
        retValue.setEndBookmark(endBookmark);
        retValue.setStartTimeStamp(startTimestamp);
        retValue.setEndTimeStamp(endTimestamp);
        retValue.setNrOfAllocations(nrOfAllocations);
        retValue.setNrOfAllocatedBytes(nrOfAllocatedBytes);
        retValue.setTraceState(state);
        return retValue;
    }

    /**
     * Specification given at construction; enable, disable and write read all their flags and
     * filters from it.
     */
    private AllocationTraceSpec spec;
    /**
     * The counters are only set through their setters or by read; this class never computes them
     * itself.
     */
    private long nrOfAllocations;
    private long nrOfAllocatedBytes;

    /**
     * creates a new {@link AllocationTraceImpl trace}
     * 
     * @param name name of the trace
     * @param spec trace specification
     * @param session correspondoing profiling session
     */
    public AllocationTraceImpl(String name, AllocationTraceSpec spec, ProfilingSession session) {
        super(name, session);
        this.spec = spec;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.controller.trace.AllocationTrace#getNrOfAllocatedBytes()
     */
    public long getNrOfAllocatedBytes() {
        return nrOfAllocatedBytes;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.controller.trace.AllocationTrace#getNrOfAllocations()
     */
    public long getNrOfAllocations() {
        return nrOfAllocations;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.controller.trace.ProfilingTrace#getSpecification()
     */
    public AllocationTraceSpec getSpecification() {
        return spec;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.controller.profiling.ProfilingEntity#getType()
     */
    public ProfilingTraceType getType() {
        return ProfilingTraceType.ALLOCATION_TRACE;
    }

    /**
     * sets the nrOfAllocations
     * 
     * @param nrOfAllocations The nrOfAllocations to set.
     */
    public void setNrOfAllocations(long nrOfAllocations) {
        this.nrOfAllocations = nrOfAllocations;
    }

    /**
     * sets the nrOfAllocatedBytes
     * 
     * @param nrOfAllocatedBytes The nrOfAllocatedBytes to set.
     */
    public void setNrOfAllocatedBytes(long nrOfAllocatedBytes) {
        this.nrOfAllocatedBytes = nrOfAllocatedBytes;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl#write(com.sap.jvm.profiling.resource.ResourceWriter)
     */
    public void write(ResourceWriter resourceWriter) throws IOException {
        // Field order must match read: counters, adaptive flag, line-number flag, thread filter,
        // version, then class filter, object id flag and JRuby flag. Reordering fields, or
        // appending one without raising VERSION, breaks the reading of stored traces.
        super.write(resourceWriter);
        resourceWriter.writeInt64(nrOfAllocations);
        resourceWriter.writeInt64(nrOfAllocatedBytes);
        resourceWriter.writeBoolean(spec.isAdaptive());
        resourceWriter.writeBoolean(spec.isIncludingLineNrs());
        // A missing thread filter is written as "**", so a string is always present at this
        // position.
        resourceWriter.writeString(spec.getThreadFilter() == null ? "**" : spec.getThreadFilter().asString());
        writeVersion(resourceWriter, VERSION);
        resourceWriter.writeString(spec.getClassFilter());
        resourceWriter.writeBoolean(spec.isIncludingIds());
        resourceWriter.writeBoolean(spec.supportsJRuby());
    }

    @Override
    public Response enable(RemoteConnectionHandler connectionHandler, CommandFactoryProvider factoryProvider) {

        // Adaptive wins over object ids: adaptive plus ids gives ADAPTIVE, ids alone give
        // WITH_OBJECT_IDS, and neither gives NO_OBJECT_IDS.
        AllocationTraceConfiguration config = new AllocationTraceConfiguration(
            spec.isAdaptive() ? AllocationTraceType.ADAPTIVE : (spec.isIncludingIds() ? AllocationTraceType.WITH_OBJECT_IDS : AllocationTraceType.NO_OBJECT_IDS));
        
        config.setAllowMultiEvents(true);
        config.setAllowPacketReordering(true);
        config.setIncludeLineNrs(spec.isIncludingLineNrs());
        config.setAllocatedObjectClassFilter(spec.getClassFilter());
        config.setAllocatedObjectThreadFilter(spec.getThreadFilter());
        // A null parameter list selects the plain enable commands; any non-null list, even an
        // empty one, selects the Mpt variants that take the parameters.
        List<RequestedMethodParameter> params = spec.getRequestedMethodParameters();
        config.setSupportsJRuby(spec.supportsJRuby());
        
        MemoryCommandFactory memoryFactory = factoryProvider.getMemoryFactory();
        // Four-way choice from two tests, first whether parameters are null, then whether the
        // trace is adaptive. For example, adaptive with parameters gives the adaptive Mpt command.
        Command enableCommand = 
                params == null ? 
                    (spec.isAdaptive() ? memoryFactory.createEnableAdaptiveAllocationTraceCommand(config) : memoryFactory.createEnableAllocationTraceCommand(config)) :
                    (spec.isAdaptive() ? memoryFactory.createEnableAdaptiveAllocationMptTraceCommand(config, params, true, true, true, false) :
                                         memoryFactory.createEnableAllocationMptTraceCommand(config, params, true, true, true, false));
        return connectionHandler.sendCommand(enableCommand, true);
    }

    @Override
    public Response disable(RemoteConnectionHandler connectionHandler, CommandFactoryProvider factoryProvider) {
        // Uses the same null test on the requested method parameters as enable. The disable
        // command therefore matches the enabled variant only while the spec's list stays null, or
        // stays non-null, between the two calls.
        Command disableCommand = 
            (getSpecification().getRequestedMethodParameters() != null) ?
                factoryProvider.getMemoryFactory().createDisableAllocationMptTraceCommand() :
                factoryProvider.getMemoryFactory().createDisableAllocationTraceCommand();
        return connectionHandler.sendCommand(disableCommand, true);
    }

}
