package com.sap.jvm.profiling.snapshot.impl;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.impl.alloc.AllocationSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.cls.ClsSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.gc.GcHistoryFileDumpSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.gc.GcSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.hprof.HprofDumpSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.io.IOSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.mpt.MethodParameterSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.net.NetworkSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.sync.SynchronizationSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.tbs.PerformanceHotspotSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.thread.ThreadDumpSnapshotImpl;

import java.io.IOException;

/**
 * 
 * Implementation of the <code>Snapshot</code> interface.
 * 
 * 
 */
public abstract class SnapshotImpl implements Snapshot {
	
	/**
	 * Reads a snapshot from the given <code>resourceReader</code>.
	 * 
	 * @param resourceName
	 *            the name of the resource
	 * @param reader
	 *            the resource reader to read from
	 * @param snapshotStore
	 *            the snapshot store this snapshot belongs to
	 * @param reporter
	 *            the progress reporter
	 * @return the saved snapshot
	 * @throws IOException
	 *             if an io error occurs.
	 */
	public static SnapshotImpl read(ResourceName resourceName,
			ResourceReader reader, SnapshotStore<Snapshot> snapshotStore,
			ProgressReporter reporter) throws IOException {
		// The type index is the first value written by write(), so it selects the subclass that
		// reads the rest.
		short snapshotType = reader.readInt16();
		if (SnapshotType.ALLOCATION_SNAPSHOT.getIndex() == snapshotType) {
			return AllocationSnapshotImpl.read(resourceName, reader,
					snapshotStore);
		} else if (SnapshotType.PERFORMANCE_HOTSPOT_SNAPSHOT.getIndex() == snapshotType) {
			return PerformanceHotspotSnapshotImpl.read(resourceName, reader,
					snapshotStore, reporter);
		} else if (SnapshotType.METHOD_PARAMETER_SNAPSHOT.getIndex() == snapshotType) {
			return MethodParameterSnapshotImpl.read(resourceName, reader,
					snapshotStore);
		} else if (SnapshotType.IO_SNAPSHOT.getIndex() == snapshotType) {
			return IOSnapshotImpl.read(resourceName, reader, snapshotStore);
		} else if (SnapshotType.SYNCHRONIZATION_SNAPSHOT.getIndex() == snapshotType) {
			return SynchronizationSnapshotImpl.read(resourceName, reader,
					snapshotStore);
		} else if (SnapshotType.NETWORK_SNAPSHOT.getIndex() == snapshotType) {
			return NetworkSnapshotImpl.read(resourceName, reader, snapshotStore);
		} else if (SnapshotType.HPROF_DUMP_SNAPSHOT.getIndex() == snapshotType) {
			return HprofDumpSnapshotImpl.read(resourceName, reader, snapshotStore);
		} else if (SnapshotType.GC_SNAPSHOT.getIndex() == snapshotType) {
			return GcSnapshotImpl.read(resourceName, reader, snapshotStore, reporter);
		} else if (SnapshotType.CLASS_STATISTIC_SNAPSHOT.getIndex() == snapshotType) {
			return ClsSnapshotImpl.read(resourceName, reader, snapshotStore);
		} else if (SnapshotType.THREAD_DUMP_SNAPSHOT.getIndex() == snapshotType) {
			return ThreadDumpSnapshotImpl.read(resourceName, reader, snapshotStore);
		} else if (SnapshotType.GC_HISTORY_FILE_DUMP_SNAPSHOT.getIndex() == snapshotType) {
			return GcHistoryFileDumpSnapshotImpl.read(resourceName, reader, snapshotStore);
		} else {
			// For an unknown type index this fails only when assertions are enabled. Otherwise
			// null is returned.
			assert false;
			return null;
		}
	}

	/**
	 * Creates a new snapshot object.
	 * 
	 * @param type
	 *            the snapshot type of this snapshot
	 * @param id
	 *            the consecutive id of this new snapshot
	 * @param name
	 *            the name of this new snapshot
	 * @param start
	 *            the starting bookmark of this new snapshot
	 * @param end
	 *            the ending bookmark of this new snapshot
	 * @param startCollectionTimeStamp
	 *            the lower bound timestamp when this snapshot was recorded
	 * @param endCollectionTimeStamp
	 *            the upper bound timestamp when this snapshot was recorded
	 * @param session
	 *            the profiling session this snapshot belongs to
	 * @param isVirtual
	 *            If true, this Snapshot is virtual, e.g. it does not have own
	 *            data, but uses the data of a parent snapshot.
	 * @param parent
	 *            A parent snapshot, whose data this snapshot can use. 
	 */

	public SnapshotImpl(SnapshotType type, int id, String name, Bookmark start,
			Bookmark end, long startCollectionTimeStamp,
			long endCollectionTimeStamp, ProfilingSession session,
			boolean isVirtual, Snapshot parent) {
		// The start bookmark must not lie after the end bookmark in terms of events read.
		assert start.getNrOfReadEvents() <= end.getNrOfReadEvents();

		this.id = id;
		this.type = type;
		this.name = name;
		this.start = start;
		this.end = end;
		this.session = session;
		this.startCollectionTimeStamp = startCollectionTimeStamp;
		this.endCollectionTimeStamp = endCollectionTimeStamp;
		this.isVirtual = isVirtual;
		this.parent = parent;
	}

	public SnapshotType getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getStartCollectionTimeStamp() {
		return startCollectionTimeStamp;
	}

	public long getEndCollectionTimeStamp() {
		return endCollectionTimeStamp;
	}

	public ProfilingReader getEventReader(ProgressReporter reporter) throws OperationCanceledException {
		return session.getResourceManager().getEventReader(start, end, null, reporter);
	}

	/**
	 * Reads events from the given bookmark up to this snapshot's end, not from its own start.
	 */
	public ProfilingReader getEventReader(ProgressReporter reporter, Bookmark starBookmark) throws OperationCanceledException {
		return session.getResourceManager().getEventReader(starBookmark, end, null, reporter);
	}

	
	public boolean isVirtual() {
	   return isVirtual;
	}

	/**
	 * The field order here is the on-disk layout. The leading type index is consumed by read(), so
	 * any change must be mirrored in the subclass readers.
	 */
	public void write(PacketResourceWriter writer) throws IOException {
		writer.writeInt16((short) type.getIndex());
		writer.writeInt32(getId());
		writer.writeString(name);
		start.write(writer);
		end.write(writer);
		writer.writeInt64(startCollectionTimeStamp);
		writer.writeInt64(endCollectionTimeStamp);
		writer.writeBoolean(isVirtual);
		// -1 marks a snapshot with no parent.
		writer.writeInt32((parent == null) ? -1 : parent.getId());
	}

	public Bookmark getStartBookmark() {
		return start;
	}

	public Bookmark getEndBookmark() {
		return end;
	}

	public Snapshot getParent() {
		// The parent is resolved lazily by id. setSnapshotStore must have been called before a
		// positive parentId is looked up, and ids of 0 or below mean no parent.
		if (parent == null && parentId > 0) {
				parent = store.getById(parentId);
				assert parent != null;
		}
		return parent;
	}

	public int getId() {
		return id;
	}
	
	/**
	 * Sets a snapshot store. The store can be used to access e.g. 
	 * parent snapshots.
	 * 
	 * @param snapshotStore the snapshot store that contains this snapshot
	 */
	public void setSnapshotStore(SnapshotStore<Snapshot> snapshotStore) {
		this.store = snapshotStore;
	}
	
	/**
	 * Sets the id of the parent snapshot.
	 * 
	 * @param parentId the id of the parent snapshot
	 */
	public void setParentId(int parentId) {
		// This only takes effect while no parent object is set, because getParent resolves by id
		// only when parent is null.
		this.parentId = parentId;
	}
	
	/**
	 * Consistent with equals, which also compares by id.
	 */
	public int hashCode() {
		return id;
	}

	/**
	 * The concrete classes must match, so snapshots of different subclasses are never equal even
	 * with the same id.
	 */
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == this.getClass() 
				&& ((Snapshot)obj).getId() == id;
	}

	public ProfilingSession getSession() {
		return session;
	}

	private SnapshotType type;
	private String name;
	private Bookmark start;
	private Bookmark end;
	private ProfilingSession session;
	private final long startCollectionTimeStamp;
	private final long endCollectionTimeStamp;
	private final boolean isVirtual;
	private Snapshot parent;
	private int parentId;
	private SnapshotStore<Snapshot> store;

	private final int id;
}
