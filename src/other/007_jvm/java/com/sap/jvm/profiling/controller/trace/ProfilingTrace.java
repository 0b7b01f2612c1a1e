/*
 * Read-only view of a profiling trace: its state, name, specification and type, plus start and end
 * bookmarks and timestamps.
 */
package com.sap.jvm.profiling.controller.trace;

import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;

public interface ProfilingTrace {

    ProfilingTraceState getState();

    String getName();

    ProfilingTraceSpec getSpecification();

    ProfilingTraceType getType();

    Bookmark getStartBookmark();
    Bookmark getEndBookmark();

    long getStartTimestamp();
    long getEndTimestamp();
}
