/*
 * A profiling snapshot tied to a session. It carries an id, a type, a name that can be changed and
 * a resource name, plus a collection time window and a start and end bookmark. Its events can be
 * read with progress reporting, and it can be written to a packet writer. A snapshot may be
 * virtual and may have a parent snapshot.
 */
package com.sap.jvm.profiling.snapshot;

import com.sap.jvm.profiling.SessionAssociated;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

public interface Snapshot extends SessionAssociated {
    public SnapshotType getType();

    public String getName();

    public int getId();

    public void setName(String name);

    public ResourceName asResourceName();

    public long getStartCollectionTimeStamp();

    public long getEndCollectionTimeStamp();

    public ProfilingReader getEventReader(ProgressReporter progressReporter) throws OperationCanceledException;

    /**
     * Same as the one-argument overload, but it also takes a Bookmark handed in as the current
     * skip position.
     */
    public ProfilingReader getEventReader(ProgressReporter progressReporter, Bookmark currentSkipBookmark)
            throws OperationCanceledException;

    public void write(PacketResourceWriter writer) throws IOException;

    public Bookmark getStartBookmark();

    public Bookmark getEndBookmark();

    public boolean isVirtual();

    public Snapshot getParent();

    /**
     * Unlike the reader getters, which throw only OperationCanceledException, this is declared to
     * throw IOException.
     */
    public void computeProperties(ProgressReporter progressReporter) throws IOException;
}
