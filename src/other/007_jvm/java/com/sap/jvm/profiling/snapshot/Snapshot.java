/*
 * Defines the common contract of a profiling snapshot: identity (type, id, name, resource name),
 * the collection window given by start and end timestamps and bookmarks, and an optional parent
 * with a virtual flag. It also covers reading its events, writing it out and computing its
 * properties under a progress reporter.
 */
package com.sap.jvm.profiling.snapshot;

import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

public interface Snapshot {
  public SnapshotType getType();

  public String getName();

  public int getId();

  public void setName(String description);

  public ResourceName asResourceName();

  public long getStartCollectionTimeStamp();

  public long getEndCollectionTimeStamp();

  public ProfilingReader getEventReader(ProgressReporter reporter)
      throws OperationCanceledException;

  public void write(PacketResourceWriter writer) throws IOException;

  public Bookmark getStartBookmark();

  public Bookmark getEndBookmark();

  public boolean isVirtual();

  public Snapshot getParent();

  public void computeProperties(ProgressReporter reporter) throws IOException;
}
