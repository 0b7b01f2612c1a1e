package com.sap.jvm.profiling.snapshot.impl.sync.util;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.AbstractResource;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManager;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.impl.sync.SynchronizationSnapshotImpl;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResource;
import com.sap.jvm.profiling.sync.event.SyncEnteredEvent;
import com.sap.jvm.profiling.sync.event.SyncExitEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * A cache data type to access the blocking threads information for each monitor object
 */
public final class BlockingThreadCache2 extends AbstractResource implements SnapshotResource, BlockingThreadCache {

	/**
	 * Version tag checked by the reading constructor; bump it whenever the layout written by
	 * write() changes.
	 */
	private static final int VERSION = 0;
	
	/**
	 * Total number of exit values over all monitors; used as the progress unit count and persisted
	 * so reading can report progress before it starts.
	 */
	private long writeWork;
	
	/**
	 * Structure for the important information of the exit event
	 */
	private static final class ExitValue implements Comparable<ExitValue>{

		/**
		 * Stored as a 16-bit unsigned value, which is exactly the range of a char.
		 */
		private final char threadIndex;
		private final long lockCount;
		
		private final int stackId;
		
		private final long timestamp;
		private final long id;
		private final long objectId;
		

		public ExitValue(char threadIndex, long lockCount, int stackId, long timestamp, long id,long objectId) {
			this.threadIndex = threadIndex;
			this.lockCount = lockCount;
			this.stackId = stackId;
			this.timestamp = timestamp;
			this.id = id;
			this.objectId = objectId;
		}
		
		
		/**
		 * Field order must match write() exactly.
		 */
		public ExitValue(ResourceReader reader) throws IOException{
			threadIndex = reader.readUint16();
			lockCount = reader.readInt64();
			stackId = reader.readInt32();
			timestamp = reader.readInt64();
			id = reader.readInt64();
			objectId = reader.readInt64();
		}
		

		/* (non-Javadoc)
		 * @see java.lang.Comparable#compareTo(java.lang.Object)
		 */
		public int compareTo(ExitValue o) {
			// Orders by lock count only, so entries with equal lock counts compare as 0 and keep
			// their relative order under the stable Collections.sort.
			return lockCount == o.lockCount ? 
						0 : (	lockCount > o.lockCount ? 1 : -1 );
		}

		public void write(ResourceWriter writer) throws IOException{
			writer.writeUint16(threadIndex);
			writer.writeInt64(lockCount);
			writer.writeInt32(stackId);
			writer.writeInt64(timestamp);
			writer.writeInt64(id);
			writer.writeInt64(objectId);
		}
		
		/**
		 * Copies every field except the timestamp, so timestamps can be exchanged between entries
		 * without touching their lock-count order.
		 */
		public ExitValue forNewTimestamp(long newTimestamp){
			return new ExitValue(threadIndex, lockCount, stackId, newTimestamp, id, objectId);
		}							
	}	

	
	
	/**
	 * Mapping from "monitor id"->list of exit events
	 */
	private final HashMap<Long,ArrayList<ExitValue>> exitEvents;


	/**
	 * Builds the cache from the snapshot's event stream; the other constructor restores a
	 * persisted copy.
	 */
	private BlockingThreadCache2(ResourceName name,
								ProgressReporter reporter) throws IOException {
		super(name);
		SnapshotResourceManager manager = SnapshotResourceManagerFactory.get(name.getSession());
		SynchronizationSnapshotImpl snapshot = (SynchronizationSnapshotImpl)manager.getSnapshot(name);
		ProfilingReader reader = snapshot.getEventReader(reporter);
		reporter.setWork(I18n._s("Checking for blocking threads ... (<%> %)"),reader.getNrOfPacketsToRead());
		
		exitEvents = new HashMap<Long,ArrayList<ExitValue>>();
		
		// Filter out events
		try{		
			ProfilingPacket packet = null;					
			while ((packet = reader.nextPacket()) != null) {
				reporter.reportNextOrThrow();
				
				// only interested in exit events
				if (!(packet instanceof  SyncExitEvent))
					continue;
				
				SyncExitEvent event = (SyncExitEvent)packet;
								
				// Timestamps are kept with the cumulated safepoint time subtracted, so blocked
				// times are measured on that reduced scale.
				long timestamp = event.getTimeStamp() - event.getCumulatedSafepointTime();
				
				long objectId= event.getObjectId();
			
				char threadIndex = event.getThreadIndex();
				
				ArrayList<ExitValue> list = exitEvents.get(objectId);
				if (list == null){
					list = new ArrayList<ExitValue>();
					exitEvents.put(objectId, list);
				}
						
				list.add(new ExitValue(threadIndex,																							
									   event.getLockCount(),
									   event.getStackTraceIndex(),									   
									   timestamp,
									   event.getId(),
									   objectId));				
				
			}						
		}finally{
			reader.close();
		}
		
		// Sort the exit event streams by lock count
		for (List<ExitValue> list:exitEvents.values()){				
			// Stable sort by lock count; equal lock counts stay in stream order.
			Collections.sort(list);	
			writeWork += list.size();
		}
		
		// The binary search in iterator() expects timestamps within each list to be ascending;
		// this pass exchanges only timestamps between neighbours, and a run with no exchange ends
		// the loop.
		for (List<ExitValue> list:exitEvents.values()){
			int size = list.size();
			int run = 1;
			boolean neededSwap = true;
			while(run < size && neededSwap){
				long previous = list.get(0).timestamp;
				neededSwap = false;
				for (int index=1; index < size; index++){
					long current = list.get(index).timestamp;
					if (previous > current){
						// try to correct this by swapping out of order values
						neededSwap = true;
						// After the exchange, previous already equals the value now at index, so
						// it is not updated.
						list.set(index - 1, list.get(index-1).forNewTimestamp(current));
						list.set(index    , list.get(index  ).forNewTimestamp(previous));
					} else {
						previous = current;
					}
				}
				run++;
			}
		}	
		
		
	}
	

	/**
	 * Reads what write() produced, in the same order: version, writeWork, monitor count, then per
	 * monitor its id, value count and values.
	 */
	public BlockingThreadCache2(ResourceReader reader,
			ResourceName name,
			ProgressReporter reporter) throws IOException{
		super(name);
		
		reader.readVersion(VERSION);
		writeWork = reader.readInt64();
		reporter.setWork(I18n._s("Reading the blocking threads information .... (<%> %)"), writeWork);
		
		int nrOfObjectIds= reader.readInt32();
		
		exitEvents = new HashMap<Long, ArrayList<ExitValue>>();
		
		for (int index=0; index < nrOfObjectIds; ++index){
			long objectId = reader.readInt64();
			int nrOfValues = reader.readInt32();
			ArrayList<ExitValue> values = new ArrayList<ExitValue>(nrOfValues);
			for (int j=0; j < nrOfValues; ++j){
				reporter.reportNextOrThrow();
				values.add(new ExitValue(reader));
			}
			exitEvents.put(objectId, values);
		}
	}
	

	public static BlockingThreadCache2 create(ResourceName name,ProgressReporter reporter) throws IOException{
		return new BlockingThreadCache2(
						name,
						reporter
						);
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.snapshot.impl.sync.util.BlockingThreadCache#iterator(long, long, long, char, long, com.sap.jvm.profiling.sync.event.SyncEnteredEvent)
	 */
	public BlockingThreadCacheIterator iterator(long objectId,
										        long startBlockedTime,
										        long endBlockedTime,
										        char blockerThread,
										        long lockCountBefore,
										        SyncEnteredEvent exitEvent) {
		
		ArrayList<ExitValue> list = exitEvents.get(objectId);
		if (list == null || startBlockedTime  >= endBlockedTime) {
			// An unknown monitor or an empty or inverted interval gives an iterator whose next()
			// returns false at once.
			return new Iterator(null,0L,0L,0);
		}
		
		// Binary search for the last exit at or before startBlockedTime (or 0 if none); end is
		// exclusive. Example: timestamps 10,20,30,40 and start 25 end with index 1 (timestamp 20).
		int index = 0;
		int end   = list.size();
		
		/* Now perform a binary search for the time */
		while(index < end - 1){
			int middle = (index + end)/2;
			
			if (list.get(middle).timestamp > startBlockedTime){
				end = middle;
			} else 
				index = middle;			
		}
		
		
		/* Find first block starting behind the start given
		 * This may be linear in worst case, but this should
		 * have luckily almost no elements
		 */
		while (list.get(index).timestamp <= startBlockedTime){
			index++;		
			// Every exit is at or before the start, so nothing was released inside the interval.
			if (index == list.size()){
				return new Iterator(null,0L,0L,0);				
			}
		}
		assert (index == 0 || list.get(index -1).timestamp <= startBlockedTime);		
			
		return new Iterator(list,startBlockedTime,endBlockedTime,index);
	}

	/**
	 * Simple and default iterator to go through the given exit events
	 */
	public final class Iterator implements BlockingThreadCacheIterator{


		private ArrayList<ExitValue> list;		
		private long startBlockedTime;
		private long endBlockedTime;
		private int index;
		private long startTimestamp;


		private Iterator(ArrayList<ExitValue> list,
				        long startBlockedTime,
				        long endBlockedTime,
				        int initialIndex){
			this.list = list;
			this.startBlockedTime = startBlockedTime;
			this.endBlockedTime = endBlockedTime;			
			// One before the first entry, because next() increments before reading.
			this.index = initialIndex - 1;			
		}

		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.snapshot.impl.sync.util.BlockingThreadCacheIterator#next()
		 */
		public boolean next(){
			// Once exhausted, list is set to null so later calls keep returning false.
			index++;
			if (list == null) return false;
			
			if (index >= list.size() ){
				list = null;
				return false;
			}
			else if (list.get(index).timestamp > endBlockedTime ) {
				list = null;
				return false;
			}
			
			/* Calculate the start timestamp:
			 * If we are not the first block, the
			 * start time is to be set to the previous block,
			 * if we are the first take the given start time */
			if (index > 0){
				// A block starts when the previous holder released the monitor, but never before
				// the interval start. Example: start 25, end 45, exits at 20,30,40: first block
				// starts at 25, second at 30.
				startTimestamp = Math.max(startBlockedTime,
										  list.get(index-1).timestamp);
			}else{
			 startTimestamp = startBlockedTime;
			 }
			
			return true;
		}

		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.snapshot.impl.sync.util.BlockingThreadCacheIterator#getThread()
		 */
		public char getThread() {
			checkValidity();
			return list.get(index).threadIndex;
		}

		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.snapshot.impl.sync.util.BlockingThreadCacheIterator#getBlockedTime()
		 */
		public long getBlockedTime() {
			checkValidity();
			
			/* Here the block time is to be calculated, this is the
			 * time from the last timestamp (used also in #next) to
			 * the time until this block was free again.
			 * If we are in the last block, we need to take the end since
			 * this is the end of the time interval we are looking at */
			return Math.min(endBlockedTime,
							list.get(index).timestamp) - startTimestamp;
		}

		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.snapshot.impl.sync.util.BlockingThreadCacheIterator#getStackTraceIndex()
		 */
		public int getStackTraceIndex() {
			checkValidity();
			return list.get(index).stackId;
		}

		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.snapshot.impl.sync.util.BlockingThreadCacheIterator#getId()
		 */
		public long getId() {
			checkValidity();
			return list.get(index).id;
		}

		/**
		 * The getters are valid only after next() returned true.
		 */
		private void checkValidity(){
			if (index >= list.size() ){
				throw new NoSuchElementException("Index " + index + " is too big for list (size " + list.size() + ").");
			}
		}		
	}


	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceVersion#getDependents()
	 */
	public ResourceName[] getDependents() {
		return null;
	}


	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceVersion#isModifiable()
	 */
	public boolean isModifiable() {
		return false;
	}
	
	/**
	 * One progress step per exit value written.
	 */
	public long calculateWriteWork(){
		return writeWork;
	}

	/**
	 * Map iteration order is arbitrary; the reader rebuilds the map, so the order of monitors on
	 * disk does not matter.
	 */
	public void write(ResourceWriter writer,
			ProgressReporter reporter) throws IOException{
		writer.writeVersion(VERSION);
		writer.writeInt64(writeWork);
		reporter.setWork(I18n._s("Writing the blocking threads information .... (<%> %)"), writeWork);
		writer.writeInt32(exitEvents.size());
		
		for (Map.Entry<Long, ArrayList<ExitValue>> entry: exitEvents.entrySet()){
			writer.writeInt64(entry.getKey());
			ArrayList<ExitValue> values = entry.getValue();
			writer.writeInt32(values.size());
			for (ExitValue value: values){
				reporter.reportNextOrThrow();
				value.write(writer);
			}
		}		
	}	
}
