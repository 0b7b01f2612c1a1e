/*
 * Holds the fields every kind of snapshot has, including type, id, name, the bookmarks bounding
 * its events, collection timestamps, a virtual flag and an optional parent. It also serializes
 * them. The static read takes a 16-bit type tag, which write emits first, and hands the rest of
 * the stream to the matching subclass reader. The parent can be held directly, or as an id that
 * getParent looks up lazily in a store. Callers must set the store with setSnapshotStore before
 * getParent needs it. Event readers are opened through the session's resource manager over the
 * bookmark range.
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

public abstract class SnapshotImpl implements Snapshot 
  {
    public static SnapshotImpl read(	 ResourceName 				    pResourceName, 
			                  							ResourceReader 			    	pReader, 
			                  							SnapshotStore<Snapshot> 		pStore,
			                  							ProgressReporter		 			pReporter) throws IOException
    {
    	// Only the type tag is consumed here; each subclass read continues from the id that write
    	// puts next.
    	short pSnapshotType = pReader.readInt16();
    	if (SnapshotType.ALLOCATION_SNAPSHOT.getIndex() == pSnapshotType)
    	{
    		return AllocationSnapshotImpl.read(pResourceName, pReader, pStore);
    	}
    	else if (SnapshotType.PERFORMANCE_HOTSPOT_SNAPSHOT.getIndex() == pSnapshotType)
    	{
    		return PerformanceHotspotSnapshotImpl.read(pResourceName, pReader, pStore, pReporter);
    	}
    	else if (SnapshotType.METHOD_PARAMETER_SNAPSHOT.getIndex() == pSnapshotType)
    	{
    		return MethodParameterSnapshotImpl.read(pResourceName, pReader, pStore);
    	}
    	else if (SnapshotType.IO_SNAPSHOT.getIndex() == pSnapshotType)
    	{
    		return IOSnapshotImpl.read(pResourceName, pReader, pStore);
    	}   	
    	else if (SnapshotType.SYNCHRONIZATION_SNAPSHOT.getIndex() == pSnapshotType)
    	{
    		return SynchronizationSnapshotImpl.read(pResourceName, pReader, pStore);
    	}   	
    	else if (SnapshotType.NETWORK_SNAPSHOT.getIndex() == pSnapshotType)
    	{
    		return NetworkSnapshotImpl.read(pResourceName, pReader, pStore);
    	}
    	else if (SnapshotType.HPROF_DUMP_SNAPSHOT.getIndex() == pSnapshotType)
    	{
    		return HprofDumpSnapshotImpl.read(pResourceName, pReader, pStore);
    	}
    	else if (SnapshotType.GC_SNAPSHOT.getIndex() == pSnapshotType)
    	{
    		return GcSnapshotImpl.read(pResourceName, pReader, pStore, pReporter);
    	}
    	else if (SnapshotType.CLASS_STATISTIC_SNAPSHOT.getIndex() == pSnapshotType)
    	{
    		return ClsSnapshotImpl.read(pResourceName, pReader, pStore);
    	}
    	else if (SnapshotType.THREAD_DUMP_SNAPSHOT.getIndex() == pSnapshotType)
    	{
    		return ThreadDumpSnapshotImpl.read(pResourceName, pReader, pStore);
    	}
    	else if (SnapshotType.GC_HISTORY_FILE_DUMP_SNAPSHOT.getIndex() == pSnapshotType)
    	{
    		return GcHistoryFileDumpSnapshotImpl.read(pResourceName, pReader, pStore);
    	}
    	// An unknown tag trips the assertion when assertions are enabled; otherwise read returns
    	// null.
    	assert(false);
    	return null;
    }
    
    public SnapshotImpl( SnapshotType 		pType,
    										 int									pId,
		                 String 					pName, 
		                 Bookmark 				pStart,
		                 Bookmark 				pEnd,
		                 long							pStartCollectionTimeStamp,
		                 long							pEndCollectionTimeStamp,
		                 ProfilingSession pSession,
		                 boolean				pIsVirtual,
		                 Snapshot				pParent)
    {
    	// The start bookmark must not be past the end one, measured by read-event counts.
    	assert(pStart.getNrOfReadEvents() <= pEnd.getNrOfReadEvents());
    	this.id = pId;
    	this.type = pType;
    	this.name = pName;
    	this.start = pStart;
    	this.end = pEnd;
    	this.session = pSession;
    	this.startCollectionTimeStamp = pStartCollectionTimeStamp;
    	this.endCollectionTimeStamp = pEndCollectionTimeStamp;
    	this.isVirtual = pIsVirtual;
    	this.parent = pParent;
    }
    
		public SnapshotType getType()
		{
			return this.type;
		}

		public String getName()
		{
			return this.name;
		}
		
		public void setName(String pName)
		{
		  this.name = pName;	
		}
		
		public long getStartCollectionTimeStamp()
		{
			return this.startCollectionTimeStamp;
		}
		
		public long getEndCollectionTimeStamp() 
		{
			return this.endCollectionTimeStamp;
		}
		
		public ProfilingReader getEventReader(ProgressReporter pReporter) 
		    throws OperationCanceledException {
			// Reads exactly the events between this snapshot's start and end bookmarks.
			return this.session.getResourceManager().getEventReader(this.start, this.end, null, pReporter);
		}
		
		public ProfilingReader getEventReader(ProgressReporter pReporter, Bookmark pStartBookmark) 
		    throws OperationCanceledException {
			// Same end bookmark, but reading starts at the caller's bookmark, for resuming partway
			// into the range.
			return this.session.getResourceManager().getEventReader(pStartBookmark, this.end, null, pReporter);
		}
		
		public boolean isVirtual() 
		{
			return this.isVirtual;
		}
		
		public void write( PacketResourceWriter pWriter ) throws IOException
		{
			// Field order here must match the subclass readers. It is a type index (int16), then
			// id (int32), name, the start and end bookmarks, both timestamps (int64), the virtual
			// flag, and the parent id (int32).
			pWriter.writeInt16((short)this.type.getIndex());
			pWriter.writeInt32(this.getId());
			pWriter.writeString(this.name);
			this.start.write(pWriter);
			this.end.write(pWriter);
			pWriter.writeInt64(this.startCollectionTimeStamp);
			pWriter.writeInt64(this.endCollectionTimeStamp);
			pWriter.writeBoolean(this.isVirtual);
			// A missing parent is written as -1.
			pWriter.writeInt32(this.parent == null ? -1 : this.parent.getId());
		}

		public Bookmark getStartBookmark() 
		{
			return this.start;
		}

		public Bookmark getEndBookmark() 
		{
			return this.end;
		}
		
		public Snapshot getParent() 
		{
			// Only a positive parentId triggers a lookup, so both 0 and the -1 written for no
			// parent leave the parent null. When a lookup happens, the store must already be set.
			// The result is cached in parent, so the store is asked only once.
			if (null == this.parent && this.parentId > 0)
			{
				this.parent = this.store.getById(this.parentId);
				assert(this.parent != null);
			} 
			return this.parent;
		}

		public int getId() 
		{
			return this.id;
		}

		public void setSnapshotStore(SnapshotStore<Snapshot> pStore) 
		{
			this.store = pStore;
		}

		public void setParentId(int pId) 
		{
			this.parentId = pId;
		}

		/**
		 * Hashing on id alone fits equals, because equal snapshots always share an id.
		 */
		public int hashCode() 
		{
			return this.id;
		}

		public boolean equals(Object pOther) 
		{
			// Equality needs the same concrete class as well as the same id. For example, an
			// allocation snapshot and a GC snapshot that both have id 5 are not equal, though
			// their hash codes match.
			if (null != pOther && pOther.getClass() == this.getClass())
			{
				return ((Snapshot) pOther).getId() == this.id;
			}
			return false;
		}
		
		public ProfilingSession getSession() 
		{
			return this.session;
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
