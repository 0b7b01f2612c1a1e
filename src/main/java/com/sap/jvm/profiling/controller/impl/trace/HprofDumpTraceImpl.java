package com.sap.jvm.profiling.controller.impl.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.action.CommandFactoryProvider;
import com.sap.jvm.profiling.controller.impl.RemoteConnectionHandler;
import com.sap.jvm.profiling.controller.trace.HprofDumpTrace;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpProperties;

import java.io.IOException;

/**
 * Hprof dump trace. The dump properties are the only stored data beyond the common fields, and
 * there is no specification.
 */
public class HprofDumpTraceImpl extends ProfilingTraceImpl implements HprofDumpTrace {

    /**
     * static version specifying reading and writing capabilities
     */
    private static int VERSION = 0;

    /**
     * reads a {@link HprofDumpTrace} from a {@link ResourceReader}
     * 
     * @param resourceReader the resource stream to read from
     * @return the read {@link HprofDumpTrace}
     * @throws IOException if something happens during read
     */
    public static HprofDumpTraceImpl read(ResourceReader resourceReader) throws IOException {
        // Reads the common fields written by super.write, in the same order.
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
        // The version value is not used; the properties follow directly after it.
        resourceReader.readVersion(VERSION);
        // The properties read themselves from the rest of the stream, in the layout
        // properties.write produces.
        HprofDumpProperties properties = new HprofDumpProperties(resourceReader);
        // forceGc is not written separately, so after a write and read it comes from the
        // properties. A constructor value that differs from properties.forceGcRequested() does not
        // survive the round trip.
        HprofDumpTraceImpl retValue = new HprofDumpTraceImpl(name, properties, properties.forceGcRequested(), resourceReader.getSession());
        retValue.setStartBookmark(startBookmark);
        retValue.setEndBookmark(endBookmark);
        retValue.setStartTimeStamp(startTimestamp);
        retValue.setEndTimeStamp(endTimestamp);
        retValue.setTraceState(state);
        return retValue;
    }

    /**
     * creates a new {@link HprofDumpTrace}
     * 
     * @param name name of the trace
     * @param properties properties of the {@link HprofDumpTrace}
     * @param forceGC triggers a Gc during Dump
     * @param session corresponding profiling session
     */
    public HprofDumpTraceImpl(String name, HprofDumpProperties properties, boolean forceGC, ProfilingSession session) {
        super(name, session);
        this.properties = properties;
        this.forceGc = forceGC;
    }

    private HprofDumpProperties properties;
    private boolean forceGc;

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.controller.trace.HprofDumpTrace#getProperties()
     */
    public HprofDumpProperties getProperties() {
        return properties;
    }

    /**
     * sets the properties
     * 
     * @param properties The properties to set.
     */
    public void setProperties(HprofDumpProperties properties) {
        // Replacing the properties leaves forceGc as it was.
        this.properties = properties;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.controller.profiling.ProfilingEntity#getType()
     */
    public ProfilingTraceType getType() {
        return ProfilingTraceType.HPROF_DUMP;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl#write(com.sap.jvm.profiling.resource.ResourceWriter)
     */
    public void write(ResourceWriter resourceWriter) throws IOException {
        super.write(resourceWriter);
        resourceWriter.writeVersion(VERSION);
        properties.write(resourceWriter);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.controller.trace.ProfilingTrace#getSpecification()
     */
    public ProfilingTraceSpec getSpecification() {
        // There is no specification; callers must handle null.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.controller.trace.HprofDumpTrace#forcedGc()
     */
    public boolean forcedGc() {
        return forceGc;
    }
    
    @Override
    public Response enable(RemoteConnectionHandler connectionHandler, CommandFactoryProvider factoryProvider) {
        // Always throws; this trace type cannot be enabled or disabled remotely.
        throw new UnsupportedOperationException();
    }

    @Override
    public Response disable(RemoteConnectionHandler connectionHandler, CommandFactoryProvider factoryProvider) {
        throw new UnsupportedOperationException();
    }
}
