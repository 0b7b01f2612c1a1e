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
import com.sap.jvm.profiling.sync.event.SyncEnterEvent;
import com.sap.jvm.profiling.sync.event.SyncEnteredEvent;
import com.sap.jvm.profiling.sync.event.SyncExitEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/* A blocking thread is a thread that exits a monitor while another thread waits for this monitor to be
 * entered. This class allows to access the set of exit events that might have been responsible for
 * a thread being blocked (blocking thread candidates). Currently, the decision is made solely on the lock 
 * count of the exit event (and the lock count of the corresponding enter event):
 * lock count enter &lt;= lock count exit &lt; lock count entered where enter is the corresponding enter event,
 * exit is a candidate exit event and entered is the leave event of the enter.
 * <p>
 * 
 * BlockingThreadCache1 is optimized for a read-only access.
 * 
 */
public final class BlockingThreadCache1 extends AbstractResource implements SnapshotResource, BlockingThreadCache 
   {
   private static final int VERSION = 0;
   
   /** Contains per object an ordered list of all events that exit the lock of the object
     * in ascending lock count order. 
     */
   private final Map<Long,List<Value>> obj2ExitEvents = new HashMap<Long, List<Value>>();
   
   /** Contains the lock count for a specific enter event that exactly corresponds
     * to the thread leaving for the specific enter event.
     */
   private final Map<EnteredKey,Long> entered2LockCount = new HashMap<EnteredKey, Long>();
   /** The number of work items to write this data. */ 
   private long writeWork;
   
   private BlockingThreadCache1(final ResourceName name)
      {
      super(name);
      }
   
   /** Constructor for deserialization. */ 
   public BlockingThreadCache1(final ResourceReader reader, final ResourceName name, final ProgressReporter progressReporter) throws IOException
      {
      this(name);
      // The layout must follow write() exactly: version, writeWork, the exit lists per object,
      // then the entered entries.
      reader.readVersion(VERSION);
      this.writeWork = reader.readInt64();

      // writeWork from the file is the total, matching one report per value and per entered entry.
      progressReporter.setWork(I18n._s("Reading the blocking threads information .... (<%> %)"), this.writeWork);
      
      int nrOfObjectIds = reader.readInt32();
      for (int i=0; i<nrOfObjectIds; i++)
         {
         long objectId = reader.readInt64();
         int nrOfValues = reader.readInt32();
         ArrayList<Value> values = new ArrayList<BlockingThreadCache1.Value>(nrOfValues);
         for (int j=0; j<nrOfValues; j++)
            {
            progressReporter.reportNextOrThrow();
            values.add(new Value(reader));
            }
         this.obj2ExitEvents.put(objectId, values);
         }

      int nrOfEntered = reader.readInt32(); 
      for (int i=0; i<nrOfEntered; i++)
         {
         progressReporter.reportNextOrThrow();
         // The key is read before its lock count, matching the order in write().
         this.entered2LockCount.put(new EnteredKey(reader), reader.readInt64());
         }
      }
   
   
   /** Creates a new instance. The cache is initialized by filling the cache from the
     * profiling data associated with the name creates.
     * 
     * @param name The resource name of the cache that is to be created.
     * @param reporter the progress reporter to report the progress of this operation.
     */
   public static BlockingThreadCache1 create(final ResourceName name, final ProgressReporter reporter) throws IOException
      {
      SnapshotResourceManager manager = SnapshotResourceManagerFactory.get(name.getSession());
      SynchronizationSnapshotImpl snapshot = (SynchronizationSnapshotImpl) manager.getSnapshot(name); 
      ProfilingReader profilingDataStream = snapshot.getEventReader(reporter);
      reporter.setWork(I18n._s("Checking for blocking threads ... (<%> %)"), profilingDataStream.getNrOfPacketsToRead());

      BlockingThreadCache1 blockingThreadCache = new BlockingThreadCache1(name);
      
      Map<SynchronizationEventKey, EnteredKey> thread2EnteredKey = new HashMap<SynchronizationEventKey, EnteredKey>();
      // Indexed by thread index, one slot for each char value 0..Character.MAX_VALUE. Each slot
      // holds the object a thread is waiting for.
      long[] blockedThread2ObjectId = new long[Character.MAX_VALUE + 1];
      // -1 marks a thread that is not waiting, which is why object ids are expected to be
      // non-negative.
      for (int i=0; i<blockedThread2ObjectId.length; i++) blockedThread2ObjectId[i] = -1;
      
      try
         {
         ProfilingPacket currentPacket;
         while ( (currentPacket = profilingDataStream.nextPacket()) != null)
            {
            reporter.reportNextOrThrow();
            
            if (currentPacket instanceof SyncExitEvent)
               {
               SyncExitEvent event = (SyncExitEvent) currentPacket;
               // Stored exit timestamps have the cumulated safepoint time subtracted. Example:
               // 1000 - 200 = 800.
               long timestamp = event.getTimeStamp() - event.getCumulatedSafepointTime();
               long objectId = event.getObjectId();
               char threadIndex = event.getThreadIndex();
               
               blockingThreadCache.add(objectId, threadIndex, event.getLockCount(), event.getStackTraceIndex(),
                                       timestamp, event.getId());
               // Removing the key ties each entered event to at most one lock count: that of the
               // thread's first exit on the same object after it.
               EnteredKey key = thread2EnteredKey.remove(new SynchronizationEventKey(threadIndex, objectId));
               
               if (key != null)
                  {// thread leaving finds data structure belonging to the entered event
                  blockingThreadCache.entered2LockCount.put(key, event.getLockCount());
                  }
               }
            else if (currentPacket instanceof SyncEnterEvent)
               {
               SyncEnterEvent event = (SyncEnterEvent) currentPacket;
               // A thread cannot wait on two monitors at once, so no earlier enter may still be
               // pending.
               assert blockedThread2ObjectId[event.getThreadIndex()] == -1;
               blockedThread2ObjectId[event.getThreadIndex()] = event.getObjectId();
               }
            else if (currentPacket instanceof SyncEnteredEvent)
               {
               SyncEnteredEvent event = (SyncEnteredEvent) currentPacket;
               long objectId = blockedThread2ObjectId[event.getThreadIndex()];
               // An entered event without a preceding enter did not block and is skipped.
               if (objectId >= 0)
                  {
                  blockedThread2ObjectId[event.getThreadIndex()] = -1;
                  thread2EnteredKey.put(new SynchronizationEventKey(event.getThreadIndex(), objectId), new EnteredKey(event, objectId));
                  }
               }
            }
         }
      catch (IOException ex)
         {
         // Closes the stream before rethrowing so a failed read does not leave it open.
         profilingDataStream.close();
         throw ex;
         }
      
      profilingDataStream.close();
      
      // Must run before any iterator is created, because findInitialIndex binary-searches each
      // list by lock count. It also fixes writeWork.
      blockingThreadCache.sort();
      
      return blockingThreadCache;
      }

   private void add(final long objectId, final char threadIndex, long lockCount,
                    int stackId, long timestamp, long id) 
      {
      List<Value> list = this.obj2ExitEvents.get(objectId);
      if (list == null)
         {
         list = new ArrayList<Value>();
         this.obj2ExitEvents.put(objectId, list);
         }
      list.add(new Value(threadIndex, lockCount, stackId, timestamp, id));
      }
   
   /** sorts the values per object id by ascending lock count */ 
   private void sort()
      {
      this.writeWork = 0;
      for (java.util.Iterator<List<Value>> iter = this.obj2ExitEvents.values().iterator(); iter.hasNext();)
         {
         List<Value> list = iter.next();
         Collections.sort(list);
         // The check sits inside assert so that it runs only when assertions are on. Lock counts
         // per object must strictly increase, or the binary search could pick an arbitrary one of
         // several equal counts.
         assert this.checkLockCountUniqueness(list);
         // writeWork counts one unit per exit value and one per entered entry, matching one report
         // each in write(). Example: lists of 3 and 4 exits plus 5 entered entries give 12.
         this.writeWork += list.size();
         }
      this.writeWork += this.entered2LockCount.size();
   }

   private boolean checkLockCountUniqueness(List<Value> list)
      {
      for (int i=1; i<list.size(); i++)
         {
         assert list.get(i).lockCount > list.get(i-1).lockCount;
         }
      return true;
      }
   
   /** contains the lock count and the thread that exits a lock on an object.
     */
   private static final class Value implements Comparable<Value>
      {
      private final char threadIndex;
      private final long lockCount;
      private final int stackId;
      private final long timestamp;
      private final long id;
      
      /**
       * Search probe for findInitialIndex; only lockCount is meaningful.
       */
      public Value(long lockCount)
         {
         this((char)0, lockCount, 0, 0, 0);
         }

      public Value(char threadIndex, long lockCount, int stackId, long timestamp, long id)
         {
         this.threadIndex = threadIndex;
         this.lockCount = lockCount;
         this.stackId = stackId;
         this.timestamp = timestamp;
         this.id = id;
         }
      
      /** Constructs the instance from the binary representation read from the 
       * specified \c reader.
       * 
       * @param reader the reader to read the binary data of the instance from.
       * @throws IOException in case of read errors.
       */
      public Value(ResourceReader reader) throws IOException
         {
         // Reads the fields in the same order and widths that write() uses.
         this.threadIndex = reader.readUint16();
         this.lockCount = reader.readInt64();
         this.stackId = reader.readInt32();
         this.timestamp = reader.readInt64();
         this.id = reader.readInt64();
         }
      
      /**
       * Orders and compares by lock count only, so the other fields never influence sorting or
       * searching.
       */
      @Override public int compareTo(Value o)
         {
         return this.lockCount == o.lockCount ? 0 : (this.lockCount > o.lockCount ? 
                                    1 : -1);
         }
      
      /**
       * Field order and widths must match the ResourceReader constructor.
       */
      public void write(ResourceWriter writer) throws IOException
         {
         writer.writeUint16(this.threadIndex);
         writer.writeInt64(this.lockCount);
         writer.writeInt32(this.stackId);
         writer.writeInt64(this.timestamp);
         writer.writeInt64(this.id);
         }
      }
   
   /** contains the object, thread and entered timestamp of an entered event.
     */
   private static final class EnteredKey
      {
      private final char threadIndex;
      private final long timestamp;
      private final long objectId;

      /** creates a key from the <tt>threadIndex</tt> and the timestamp of the
        * <tt>entered</tt> event and the specified <tt>objectId</tt>.
        */
      public EnteredKey(SyncEnteredEvent event, long objectId)
         {
         this(event.getThreadIndex(), event.getTimeStamp(), objectId);
         }

      public EnteredKey(char threadIndex, long timestamp, long objectId)
         {
         this.threadIndex = threadIndex;
         this.timestamp = timestamp;
         this.objectId = objectId;
         }
      
      /** constructs an entered event from a binary representation.
        */
      public EnteredKey(ResourceReader reader) throws IOException
         {
         this.threadIndex = reader.readUint16();
         this.timestamp = reader.readInt64();
         this.objectId = reader.readInt64();
         }

      /**
       * Uses the same three fields as equals, as HashMap lookups of entered2LockCount need.
       */
      @Override public int hashCode()
         {
         final int prime = 31;
         int result = 1;
         result = prime * result + this.threadIndex;
         result = prime * result + (int) (this.timestamp ^ (this.timestamp >>> 32));
         result = prime * result + (int) (this.objectId ^ (this.objectId >>> 32));
         return result;
         }

      @Override public boolean equals(Object obj)
         {
         if (this == obj)
            return true;
         if (obj == null)
            return false;
         if (getClass() != obj.getClass())
            return false;
         final EnteredKey other = (EnteredKey) obj;
         if (this.threadIndex != other.threadIndex)
            return false;
         if (this.timestamp != other.timestamp)
            return false;
         if (this.objectId != other.objectId)
            return false;
         return true;
         }

      /**
       * Field order must match the ResourceReader constructor of EnteredKey.
       */
      public void write(ResourceWriter writer) throws IOException
         {
         writer.writeUint16(this.threadIndex);
         writer.writeInt64(this.timestamp);
         writer.writeInt64(this.objectId);
         }
      }
   
   /** EventKey for enter events. */ 
   private static final class SynchronizationEventKey
      {
      private final char threadIndex;
      private final long objectId;
      
      public SynchronizationEventKey(char threadIndex, long objectId)
         {
         this.threadIndex = threadIndex;
         this.objectId = objectId;
         }
      @Override public int hashCode()
         {
         final int prime = 31;
         int result = 1;
         result = prime * result + this.threadIndex;
         result = prime * result + (int) (this.objectId ^ (this.objectId >>> 32));
         return result;
         }
      @Override public boolean equals(Object obj)
         {
         if (this == obj)
            return true;
         if (obj == null)
            return false;
         if (getClass() != obj.getClass())
            return false;
         final SynchronizationEventKey other = (SynchronizationEventKey) obj;
         if (this.threadIndex != other.threadIndex)
            return false;
         if (this.objectId != other.objectId)
            return false;
         return true;
         }
      }
   
   /** Iterator to access the blocking thread cache. */ 
   public final class Iterator implements BlockingThreadCacheIterator
      {
      private final List<Value> list;
      private final long lockCountLimit;
      private final long endBlockedTime;
      private final int initialIndex;
      private int index;
      private long startTimestamp;

      private Iterator(List<Value> list, long lockCountLimit, long startBlockedTime,
                       long endBlockedTime, int initialIndex)
         {
         this.list = list;
         this.lockCountLimit = lockCountLimit;
         this.endBlockedTime = endBlockedTime;
         this.initialIndex = initialIndex;
         
         this.index = initialIndex;
         this.startTimestamp = startBlockedTime;
         }

      @Override public boolean next()
         {
         // No element follows, so the index is parked at size and every getter throws
         // NoSuchElementException.
         if (this.index >= this.list.size()-1)
            {
            this.index = this.list.size();
            return false;
            }
         else
            {
            // On the first call startTimestamp still holds startBlockedTime. Each later candidate
            // is timed from the previous candidate's exit, never from earlier than the current
            // start.
            if (this.index != this.initialIndex)
               {// initial start was already set
               assert this.index >= 0 && this.index < this.list.size();
               this.startTimestamp = Math.max(this.startTimestamp, this.list.get(this.index).timestamp);
               }
            this.index++;
            assert this.list.get(this.index) != null;
            // Exits at or above the limit came after the blocked thread's own exit, so iteration
            // ends there.
            if (this.list.get(this.index).lockCount >= this.lockCountLimit)
               {
               this.index = this.list.size();
               return false;
               }
            return true;
            }
         }

      @Override public char getThread()
         {
         this.checkValidity();
         return this.list.get(this.index).threadIndex;
         }

      @Override public long getBlockedTime()
         {
         this.checkValidity();
         // The last candidate runs to endBlockedTime; the others are cut at their own exit.
         // Example: start 100, exit 160, end 200 gives 60; a final candidate after it gets 200 -
         // 160 = 40.
         long end = this.isLastBlockingThread() ?
                       this.endBlockedTime
                       :
                       Math.min(this.endBlockedTime, this.list.get(this.index).timestamp);
         // Clamped at 0 so overlapping or reordered timestamps never give a negative time.
         return Math.max(0, end - this.startTimestamp);
         }

      @Override public int getStackTraceIndex()
         {
         this.checkValidity();
         return this.list.get(this.index).stackId;
         }

      @Override public long getId()
         {
         this.checkValidity();
         return this.list.get(this.index).id;
         }
      
      private void checkValidity()
         {
         if (this.index >= this.list.size())
            {
            throw new NoSuchElementException("Index " + this.index + " is too big for list (size " + this.list.size() + ").");
            }
         }
      
      private boolean isLastBlockingThread()
         {
         this.checkValidity();
         // either index is the last element or no matching exit event is available anymore in the list
         return this.index + 1 == this.list.size() ||
                this.list.get(this.index + 1).lockCount >= this.lockCountLimit; 
         }
      }

   public ResourceName[] getDependents()
      {
      return null;
      }

   /**
    * The content is fixed after create() or deserialization.
    */
   @Override public boolean isModifiable()
      {
      return false;
      }

   @Override public long calculateWriteWork()
      {
      return this.writeWork;
      }

   @Override public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
      {
      writer.writeVersion(VERSION);
      writer.writeInt64(this.writeWork);
      
      reporter.setWork(I18n._s("Writing the blocking threads information .... (<%> %)"), this.writeWork);
      
      writer.writeInt32(this.obj2ExitEvents.size());
      for (java.util.Iterator<Map.Entry<Long, List<Value>>> entryIter = this.obj2ExitEvents.entrySet().iterator(); entryIter.hasNext();)
         {
         Map.Entry<Long, List<Value>> entry = entryIter.next();
         writer.writeInt64(entry.getKey());
         List<Value> values = entry.getValue();
         writer.writeInt32(values.size());
         for (java.util.Iterator<Value> iter = values.iterator(); iter.hasNext();)
            {
            reporter.reportNextOrThrow();
            iter.next().write(writer);
            }
         }
      
      writer.writeInt32(this.entered2LockCount.size());
      for (java.util.Iterator<Map.Entry<EnteredKey, Long>> entryIter = this.entered2LockCount.entrySet().iterator();
           entryIter.hasNext();)
         {
         reporter.reportNextOrThrow();
         Map.Entry<EnteredKey, Long> entry = entryIter.next();
         entry.getKey().write(writer);
         writer.writeInt64(entry.getValue());
         }
      }

   @Override public Iterator iterator(long objectId, long startBlockedTime, long endBlockedTime,
         char blockerThread, long lockCountBefore, SyncEnteredEvent exitEvent)
      {
      List<Value> list = this.obj2ExitEvents.get(objectId);
      list = list == null ? Collections.<Value>emptyList() : list;
      int initialIndex = this.findInitialIndex(list, lockCountBefore, blockerThread);
      long lockCountLimit;
      
      // Uses the lock count of the entering thread's own exit after this entered event as the
      // bound, so only exits with a smaller lock count are candidates.
      Long lockCountObj = this.entered2LockCount.get(new EnteredKey(exitEvent, objectId));
      if (lockCountObj == null)
         {// candidates up to a certain time stamp
         lockCountLimit = Long.MAX_VALUE;
         final long delta = 50000000;
         long limit = exitEvent.getTimeStamp() + delta;
         for (int i=initialIndex; i < list.size(); i++)
            {
            if (list.get(i).timestamp > limit)
               {
               lockCountLimit = list.get(i).lockCount; 
               break;
               }
            }
         }
      else
         {
         lockCountLimit = lockCountObj;
         }
      
      // Starts one before the first candidate so that the first next() lands on initialIndex.
      return new Iterator(list, lockCountLimit, startBlockedTime,
                          endBlockedTime, initialIndex-1);
      }
   
   private int findInitialIndex(List<Value> list, long lockCountBefore, char blockerThread)
      {
      // For an empty list, the iterator starts at Integer.MAX_VALUE - 1, which already satisfies
      // the end test in next().
      if (list.isEmpty()) return Integer.MAX_VALUE;
      
      // The probe holds only a lock count because compareTo looks at nothing else; a hit gives the
      // exit whose lock count equals lockCountBefore.
      int index = Collections.binarySearch(list, new Value(lockCountBefore));
      if (index < 0)
         {
         // Turns the negative result into the insertion point, the first exit with a larger lock
         // count. Example: counts [3,5,8] and lockCountBefore 6 give -3, so index 2.
         index = -index-1; 
         // Every exit has a smaller lock count, so the index equals the list size and the iterator
         // yields nothing.
         if (index >= list.size())
            return index;
         assert list.get(index).lockCount > lockCountBefore; 
         }
      
      /* If the candidate at the index is not the detected blocker thread but the
       * previous candidate is, the previous candidate is taken instead.
       */
      if (blockerThread != 0 && list.get(index).threadIndex != blockerThread)
         {
         if (index > 0 && list.get(index-1).threadIndex == blockerThread)
            {
            index--;
            }
         }
      
      return index;
      }
   }
