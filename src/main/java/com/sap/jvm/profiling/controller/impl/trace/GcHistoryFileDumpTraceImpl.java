/*
 * Represents a GC history file dump in a profiling session and stores only the base trace data.
 * The static read restores it from a resource stream, and write appends just a version number
 * after the base fields. It has no specification, and its enable, disable and createDisableComand
 * methods all throw UnsupportedOperationException.
 */
package com.sap.jvm.profiling.controller.impl.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.action.CommandFactoryProvider;
import com.sap.jvm.profiling.controller.impl.RemoteConnectionHandler;
import com.sap.jvm.profiling.controller.trace.GcHistoryFileDumpTrace;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class GcHistoryFileDumpTraceImpl extends ProfilingTraceImpl implements GcHistoryFileDumpTrace {
    
    /**
     * static version specifying reading and writing capabilities
     */
    private static int VERSION = 0;
    
    /**
     * reads a {@link GcHistoryFileDumpTrace} from a {@link ResourceReader}
     * 
     * @param resourceReader the resource stream to read from
     * @return the read {@link GcHistoryFileDumpTrace}
     * @throws IOException if something happens during read
     */
    public static GcHistoryFileDumpTraceImpl read(ResourceReader resourceReader) throws IOException {
        // Same base field order as the other traces: start bookmark, end-bookmark flag with an
        // optional end bookmark, both timestamps, enabled flag, name.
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
        // The version is consumed so the stream moves past it; its value is unused because no
        // fields depend on it.
        resourceReader.readVersion(VERSION);
        
        // Bookmarks, timestamps and state are applied through setters after construction.
        GcHistoryFileDumpTraceImpl retValue = new GcHistoryFileDumpTraceImpl(name, resourceReader.getSession());
        retValue.setStartBookmark(startBookmark);
        retValue.setEndBookmark(endBookmark);
        retValue.setStartTimeStamp(startTimestamp);
        retValue.setEndTimeStamp(endTimestamp);
        retValue.setTraceState(state);
        return retValue;
    }

    public GcHistoryFileDumpTraceImpl(String name, ProfilingSession session) {
        super(name, session);
    }

    @Override
    public ProfilingTraceType getType() {
        return ProfilingTraceType.GC_HISTORY_FILE_DUMP;
    }
    
    @Override
    public void write(ResourceWriter resourceWriter) throws IOException {
        super.write(resourceWriter);
        resourceWriter.writeVersion(VERSION);
    }

    @Override
    public ProfilingTraceSpec getSpecification() {
        // This trace type has no specification, so callers receive null.
        return null;
    }

    /**
     * Any call throws, so no disable command is ever produced for this trace.
     */
    public Command createDisableComand(CommandFactoryProvider commandFactoryProvider) {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public Response enable(RemoteConnectionHandler connectionHandler, CommandFactoryProvider factoryProvider) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Response disable(RemoteConnectionHandler connectionHandler, CommandFactoryProvider factoryProvider) {
        throw new UnsupportedOperationException();
    }

}
