package com.sap.jvm.profiling.snapshot;

import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

/**
 * A snapshot of profiling data of one SnapshotType, bounded by getStartBookmark and getEndBookmark
 * and possibly nested under a parent snapshot.
 */
public interface Snapshot {

	public abstract SnapshotType getType();

	public abstract String getName();

	public abstract int getId();

	public abstract void setName(String name);

	public abstract ResourceName asResourceName();

	public abstract long getStartCollectionTimeStamp();

	public abstract long getEndCollectionTimeStamp();

	/**
	 * Reads events from the start of this snapshot. Cancelling through the reporter ends the read
	 * with OperationCanceledException.
	 */
	public abstract ProfilingReader getEventReader(ProgressReporter reporter) throws OperationCanceledException;

	/**
	 * Returns an event reader that reads events starting at the assembly's base offset plus the offset specified in the given bookmark
	 */
	public abstract ProfilingReader getEventReader(ProgressReporter reporter, Bookmark offset)  throws OperationCanceledException;

	public abstract void write(PacketResourceWriter writer) throws IOException;

	/**
	 * @return the minimum bookmark of the assembly
	 */
	public abstract Bookmark getStartBookmark();

	/**
	 * @return the maximum bookmark of the assembly
	 */
	public abstract Bookmark getEndBookmark();

	/**
	 * Returns whether this assembly is virtual meaning its underlying event data have been deleted
	 */
	public abstract boolean isVirtual();

	/**
	 * Returns this snapshots parent snapshot if it exists or null if this snapshot is top level
	 */
	public Snapshot getParent();

	/**
	 * Progress goes through the reporter. Failures surface as IOException.
	 */
	public void computeProperties(ProgressReporter reporter) throws IOException;

}
