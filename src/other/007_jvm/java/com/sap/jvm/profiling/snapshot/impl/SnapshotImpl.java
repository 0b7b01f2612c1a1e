/*
 * Base for all snapshot kinds: holds the identity, name, bookmark window, collection timestamps,
 * virtual flag and parent link, and writes them in a fixed order. On reading, it dispatches on a
 * leading type index to the matching subclass's read. The parent is either given directly or
 * resolved later from a SnapshotStore by id, which needs setSnapshotStore and setParentId to have
 * been called first.
 */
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
import com.sap.jvm.profiling.snapshot.impl.gc.GcSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.hprof.HprofDumpSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.io.IOSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.mpt.MethodParameterSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.net.NetworkSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.sync.SynchronizationSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.tbs.PerformanceHotspotSnapshotImpl;

import java.io.IOException;

public abstract class SnapshotImpl implements Snapshot {

	/**
	 * Consumes only the 16-bit type index that write emits first, then passes the same reader to
	 * the chosen subclass for the rest. An unknown index trips the assertion when assertions are
	 * enabled and otherwise returns null.
	 */
	public static SnapshotImpl read(ResourceName resourceName, ResourceReader reader, SnapshotStore<Snapshot> store, ProgressReporter reporter) throws IOException {
		short snapshotType = reader.readInt16();
		if (SnapshotType.ALLOCATION_SNAPSHOT.getIndex() == snapshotType) {
			return AllocationSnapshotImpl.read(resourceName, reader, store);
		} else if (SnapshotType.PERFORMANCE_HOTSPOT_SNAPSHOT.getIndex() == snapshotType) {
			return PerformanceHotspotSnapshotImpl.read(resourceName, reader, store, reporter);
		} else if (SnapshotType.METHOD_PARAMETER_SNAPSHOT.getIndex() == snapshotType) {
			return MethodParameterSnapshotImpl.read(resourceName, reader, store);
		} else if (SnapshotType.IO_SNAPSHOT.getIndex() == snapshotType) {
			return IOSnapshotImpl.read(resourceName, reader, store);
		} else if (SnapshotType.SYNCHRONIZATION_SNAPSHOT.getIndex() == snapshotType) {
			return SynchronizationSnapshotImpl.read(resourceName, reader, store);
		} else if (SnapshotType.NETWORK_SNAPSHOT.getIndex() == snapshotType) {
			return NetworkSnapshotImpl.read(resourceName, reader, store);
		} else if (SnapshotType.HPROF_DUMP_SNAPSHOT.getIndex() == snapshotType) {
			return HprofDumpSnapshotImpl.read(resourceName, reader, store);
		} else if (SnapshotType.GC_SNAPSHOT.getIndex() == snapshotType) {
			return GcSnapshotImpl.read(resourceName, reader, store);
		} else if (SnapshotType.CLASS_STATISTIC_SNAPSHOT.getIndex() == snapshotType) {
			return ClsSnapshotImpl.read(resourceName, reader, store);
		} else {
			assert false;
			return null;
		}			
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
	/**
	 * Id of a parent known only by number; getParent looks it up only when this is greater than
	 * zero, so 0 and the -1 written for no parent both mean no lookup.
	 */
	private int parentId;
	private SnapshotStore<Snapshot> store;	

	
	private final int id;
	/**
	 * The assertion requires that the start bookmark has read no more events than the end
	 * bookmark; an inverted window is caught only when assertions are enabled.
	 */
	public SnapshotImpl(SnapshotType type, int id, String name,
			Bookmark start, Bookmark end, long startCollectionTimeStamp, long endCollectionTimeStamp, ProfilingSession session, boolean isVirtual, Snapshot parent) {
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

	/**
	 * Reads the events between the start and end bookmarks through the session's resource manager,
	 * passing null for the third argument.
	 */
	public ProfilingReader getEventReader(ProgressReporter reporter) throws OperationCanceledException {
		return session.getResourceManager().getEventReader(start, end, null, reporter);
	}
	
	public boolean isVirtual() {
		return isVirtual;
	}

	/**
	 * The field order here is the stored layout: type index, id, name, start and end bookmarks,
	 * both timestamps, virtual flag, and parent id, with -1 when there is no parent.
	 */
	public void write(PacketResourceWriter writer) throws IOException {
		writer.writeInt16((short)type.getIndex());
		writer.writeInt32(getId());
		writer.writeString(name);
		start.write(writer);
		end.write(writer);
		writer.writeInt64(startCollectionTimeStamp);
		writer.writeInt64(endCollectionTimeStamp);
		writer.writeBoolean(isVirtual);		
		writer.writeInt32(parent == null ? -1 : parent.getId());
	}
	
	public Bookmark getStartBookmark() {
		return start;
	}
	
	public Bookmark getEndBookmark() {
		return end;
	}

	/**
	 * The lookup needs the store set through setSnapshotStore beforehand, otherwise store is null
	 * and the call throws NullPointerException. The resolved parent is cached in the field, so
	 * later calls skip the store.
	 */
	public Snapshot getParent() {
		// Resolve the parent lazily from the store when only its id is known
		if (parent == null && this.parentId > 0) {
			this.parent = store.getById(this.parentId);
			assert this.parent != null;
		}
		return parent;
	}

	public int getId() {
		return id;
	}

	public void setSnapshotStore(SnapshotStore<Snapshot> store) {
		this.store = store;
	}

	public void setParentId(int id) {
		this.parentId = id;
	}
	
	/**
	 * Uses the id alone, which stays consistent with equals.
	 */
	public int hashCode() {
		return id;
	}

	/**
	 * Equal only to an object of exactly the same runtime class with the same id, so snapshots of
	 * different kinds that share an id are not equal.
	 */
	public boolean equals(Object obj) {
		if ((obj != null) && (obj.getClass() == this.getClass())) {
			return ((Snapshot)obj).getId() == this.id;
		}
		return false;
	}

	public ProfilingSession getSession() {
		return session;
	}
}
