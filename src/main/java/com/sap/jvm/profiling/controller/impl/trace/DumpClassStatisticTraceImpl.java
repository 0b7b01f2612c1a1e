/*
 * Represents a class statistic dump in a profiling session, holding only the base trace data and
 * whether a garbage collection was forced for the dump. The static read rebuilds an instance from
 * a resource stream, and write appends a version number and the forced-GC flag after the base
 * fields. The trace has no specification, and enable and disable are not supported, so here it is
 * only stored and restored.
 */
package com.sap.jvm.profiling.controller.impl.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.action.CommandFactoryProvider;
import com.sap.jvm.profiling.controller.impl.RemoteConnectionHandler;
import com.sap.jvm.profiling.controller.trace.DumpClassStatisticTrace;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class DumpClassStatisticTraceImpl extends ProfilingTraceImpl implements DumpClassStatisticTrace {

    /**
     * static version specifying reading and writing capabilities
     */
    private static int VERSION = 1;

    /**
     * reads a {@link DumpClassStatisticTrace} from a {@link ResourceReader}
     * 
     * @param resourceReader the resource stream to read from
     * @return the read {@link DumpClassStatisticTrace}
     * @throws IOException if something happens during read
     */
    public static DumpClassStatisticTraceImpl read(ResourceReader resourceReader) throws IOException {
        // Base trace fields in stream order: start bookmark, end-bookmark flag with an optional
        // end bookmark, both timestamps, enabled flag, name.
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
        // A version 0 stream ends after the version, so forcedGc defaults to true; from version 1
        // on, the stored flag replaces that default.
        int version = resourceReader.readVersion(0, VERSION);
        boolean forcedGc = true;
        if(version > 0) {
            forcedGc = resourceReader.readBoolean();
        }
        // Only name, flag and session go through the constructor; bookmarks, timestamps and state
        // follow through setters.
        DumpClassStatisticTraceImpl retValue = new DumpClassStatisticTraceImpl(name, forcedGc, resourceReader.getSession());
        retValue.setStartBookmark(startBookmark);
        retValue.setEndBookmark(endBookmark);
        retValue.setStartTimeStamp(startTimestamp);
        retValue.setEndTimeStamp(endTimestamp);
        retValue.setTraceState(state);
        return retValue;
    }

    /**
     * creates a new {@link DumpClassStatisticTrace}
     * 
     * @param name name of the trace
     * @param forceGc triggers a Gc during Dump
     * @param session corresponding profiling session
     */
    public DumpClassStatisticTraceImpl(String name, boolean forceGc, ProfilingSession session) {
        super(name, session);
        this.forceGc = forceGc;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.controller.profiling.ProfilingEntity#getType()
     */
    public ProfilingTraceType getType() {
        return ProfilingTraceType.CLASS_STATISTIC_TRACE;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl#write(com.sap.jvm.profiling.resource.ResourceWriter)
     */
    public void write(ResourceWriter resourceWriter) throws IOException {
        super.write(resourceWriter);
        // Writing the version before the flag lets read tell whether the flag follows.
        resourceWriter.writeVersion(VERSION);
        resourceWriter.writeBoolean(this.forceGc);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.controller.trace.ProfilingTrace#getSpecification()
     */
    public ProfilingTraceSpec getSpecification() {
        // This trace type has no specification, so callers get null here.
        return null;
    }

    /**
     * Set only by the constructor and returned by forcedGc.
     */
    private boolean forceGc;

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.controller.trace.DumpClassStatisticTrace#forcedGc()
     */
    public boolean forcedGc() {
        return forceGc;
    }
    
    @Override
    public Response enable(RemoteConnectionHandler connectionHandler, CommandFactoryProvider factoryProvider) {
        // This trace is not switched on or off through this method; any call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public Response disable(RemoteConnectionHandler connectionHandler, CommandFactoryProvider factoryProvider) {
        // Same as enable: any call throws.
        throw new UnsupportedOperationException();
    }

}
