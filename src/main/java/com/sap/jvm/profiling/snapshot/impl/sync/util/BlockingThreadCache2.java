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

// checkstyle: stop type name check
/**
 * Efficiently maps (ObjectId, TimeStamp) pairs to ExitEvents
 * (ObjectId, ThreadIndex, StackTraceIndex) via an in memory data structure.
 */
public final class BlockingThreadCache2 extends AbstractResource
                                        implements SnapshotResource, BlockingThreadCache {
  /**
   * Checked by readVersion when loading and written first by write; bump it whenever the ExitValue
   * record layout or the list framing changes.
   */
  private static final int VERSION = 0;
  /**
   * Total number of exit values over all lists. It is persisted so a loaded cache can set its
   * progress work before reading, and it is the step count for write progress.
   */
  private long writeWork;
  /**
   * Keyed by object id. Each list is ordered by lock count, and after construction its time stamps
   * ascend along the list, which iterator() relies on for its binary search.
   */
  private final HashMap<Long,ArrayList<ExitValue>> exitEvents;

  /** Attribute values of an ExitEventValue */
  private static final class ExitValue implements Comparable<ExitValue>{
    /**
     * Each record is read and written in this field order: 2 + 8 + 4 + 8 + 8 + 8 = 38 bytes.
     */
    private final char threadIndex;
    private final long lockCount;
    private final int stackId;
    private final long timestamp;
    private final long id;
    private final long objectId;

    /** Creates a new exit event value */
    public ExitValue(
        final char threadIndex, final long lockCount, final int stackTraceIndex,
        final long timestamp, final long id, final long objectId) {
      this.threadIndex = threadIndex;
      this.lockCount = lockCount;
      this.stackId = stackTraceIndex;
      this.timestamp = timestamp;
      this.id = id;
      this.objectId = objectId;
    }

    /** Reads an exit event value from the resource file. */
    public ExitValue(ResourceReader reader) throws IOException {
      // Must read in exactly the order write(ResourceWriter) writes.
      this.threadIndex = reader.readUint16();
      this.lockCount = reader.readInt64();
      this.stackId = reader.readInt32();
      this.timestamp = reader.readInt64();
      this.id = reader.readInt64();
      this.objectId = reader.readInt64();
    }

    public int compareTo(ExitValue o) {
      // Orders by lock count only. Equal lock counts compare as 0, and the stable Collections.sort
      // keeps such entries in event order.
      return (lockCount == o.lockCount) ? 0 : (lockCount > o.lockCount) ? 1 : -1;
    }

    /** Writes an exit event value into the resource file. */
    public void write(ResourceWriter writer) throws IOException {
      writer.writeUint16(threadIndex);
      writer.writeInt64(lockCount);
      writer.writeInt32(stackId);
      writer.writeInt64(timestamp);
      writer.writeInt64(id);
      writer.writeInt64(objectId);
    }

    /** Returns a new ExitValue, but with the new timestamp */
    public ExitValue forNewTimestamp(long newTimestamp) {
      // The fields are final, so moving a time stamp means replacing the element with a copy.
      return new ExitValue(threadIndex, lockCount, stackId, newTimestamp, id, objectId);
    }

  }

  /** Iterates over the BlockingThread information for a given object and the given start and end time stamps. */
  public final class Iterator implements BlockingThreadCacheIterator {
    /**
     * A null list marks the iterator as empty or exhausted; next() then keeps returning false.
     */
    private ArrayList<ExitValue> list;
    private long startBlockedTime;
    private long endBlockedTime;
    private int index;
    private long startTimestamp;

    /**
     * Creates a BlockingThreadCache Iterator
     * @param list the EventList that this iterator should use
     * @param startBlockedTime the start time that this iterator should use
     * @param endBlockedTime the end time that this iterator should use
     * @param indexBeyond the index of the first element we want; the iterator starts one before it
     */
    private Iterator(ArrayList<ExitValue> list, long startBlockedTime,
                                         long endBlockedTime, int indexBeyond) {
      this.list = list;
      this.startBlockedTime = startBlockedTime;
      this.endBlockedTime = endBlockedTime;
      // Starts one before indexBeyond so that the first next() lands on it.
      index = indexBeyond - 1;
    }

    public boolean next() {
      index++;

      if (list == null) {
        return false;
      }

      /* here we have a valid index. find the startTimestamp for this object */
      if (index >= list.size()) {
        list = null;
        return false;
      }

      // Time stamps ascend along the list, so the first entry after endBlockedTime ends the
      // iteration. Example: start 100, end 200 and stamps 90, 130, 170, 250 give blocked times 30
      // (100..130) and 40 (130..170), then stop at 250.
      if (list.get(index).timestamp > endBlockedTime) {
        list = null;
        return false;
      }

      // Each entry covers the span from the previous entry's time stamp, raised to
      // startBlockedTime, up to its own.
      if (index > 0) {
        startTimestamp = Math.max(startBlockedTime, list.get(index-1).timestamp);
      } else {
        /* first entry in list so startTimestamp is just the start */
        startTimestamp = startBlockedTime;
      }

      return true;
    }

    public char getThread() {
      checkValidity();
      return list.get(index).threadIndex;
    }

    public long getBlockedTime() {
      checkValidity();
      /* the new endTimestamp should be whichever is shorter: the endTimestamp or the time stamp in the entry */
      long newEndtimeStamp = Math.min(endBlockedTime, list.get(index).timestamp);
      return newEndtimeStamp - startTimestamp;
    }

    public int getStackTraceIndex() {
      checkValidity();
      return list.get(index).stackId;
    }

    public long getId() {
      checkValidity();
      return list.get(index).id;
    }

    private void checkValidity() {
      if (index >= list.size()) {
        throw new NoSuchElementException("Index " + index + " is too big for list (size " + list.size() + ").");
      }
    }
  };

  /**
   * Creates an BlockingThreadCache from the exit events of the snapshot.
   *
   * @param name the name of the resource
   * @param reporter the progress reporter
   * @throws IOException if an io exception occurs
   */
  private BlockingThreadCache2(ResourceName name, ProgressReporter reporter)
  throws IOException {
    super(name);

    // The snapshot must be a SynchronizationSnapshotImpl; any other type fails the cast with
    // ClassCastException.
    SnapshotResourceManager manager = SnapshotResourceManagerFactory.get(name.getSession());
    SynchronizationSnapshotImpl snapshot = (SynchronizationSnapshotImpl) manager.getSnapshot(name);

    ProfilingReader reader = snapshot.getEventReader(reporter);

    // Work is counted in packets, so every packet reports progress, not only exit events.
    reporter.setWork(I18n.___2("Checking for blocking threads ... (<%> %)"), reader.getNrOfPacketsToRead());

    exitEvents = new HashMap<Long,ArrayList<ExitValue>>();

    try {
      ProfilingPacket packet;
      while((packet = reader.nextPacket()) != null) {
        reporter.reportNextOrThrow();

        if (!(packet instanceof SyncExitEvent)) {
          continue;
        }

        SyncExitEvent event = (SyncExitEvent) packet;
        // Safepoint time is removed, so a stamp of 1000 with 150 cumulated safepoint time is
        // stored as 850. The intervals passed to iterator() must use the same scale.
        final long timestamp = event.getTimeStamp() - event.getCumulatedSafepointTime();
        final long objectId = event.getObjectId();
        final char threadIndex = event.getThreadIndex();
        ArrayList<ExitValue> list = exitEvents.get(objectId);
        if (list == null) {
          /* create a new ArrayList */
          list = new ArrayList<ExitValue>();
          exitEvents.put(objectId, list);
        }
        list.add(new ExitValue(threadIndex, event.getLockCount(), event.getStackTraceIndex(),
                               timestamp, event.getId(), objectId));
      }

    } finally {
      // Closes the reader even when reading or progress reporting throws.
      reader.close();
    }

    /* Now sort the array entries according to the lockCount of the ExitEvents */
    java.util.Iterator<ArrayList<ExitValue>> iter = exitEvents.values().iterator();
    // Sorts each list by lock count; writeWork ends up as the total number of stored values.
    while(iter.hasNext()) {
      List<ExitValue> list = iter.next();
      Collections.sort(list);
      writeWork += list.size();
    }

    /* Now swap the time stamps so that they ascend in the lockCount order of each list */
    iter = exitEvents.values().iterator();
    // Bubble-sorts only the time stamps and leaves every other field in lock count order. For
    // example, lock counts 1, 2, 3 with stamps 30, 10, 20 end up with stamps 10, 20, 30. It runs
    // at most size - 1 passes and stops after a pass without swaps.
    while(iter.hasNext()) {
      List<ExitValue> list = iter.next();
      final int size = list.size();
      boolean neededSwap = true;
      for (int runIndex = 1; runIndex < size && neededSwap; runIndex++) {
        /* each pass bubbles the larger time stamps towards the end of the list */
        long prevTimestamp = list.get(0).timestamp;
        neededSwap = false;
        for (int insIndex = 1; insIndex < size; insIndex++) {
          long currTimestamp = list.get(insIndex).timestamp;
          // prevTimestamp carries the larger stamp forward, so after a swap it stays unchanged for
          // the next comparison.
          if (prevTimestamp > currTimestamp) {
            neededSwap = true;
            list.set(insIndex-1, list.get(insIndex-1).forNewTimestamp(currTimestamp));
            list.set(insIndex,   list.get(insIndex  ).forNewTimestamp(prevTimestamp));
          } else {
            prevTimestamp = currTimestamp;
          }
        }
      }
    }
  }

  /**
   * Creates an BlockingThreadCache from a resource reader.
   *
   * @param reader the resource reader
   * @param name the name of the resource
   * @param reporter the progress reporter
   * @throws IOException if an io exception occurs
   */
  public BlockingThreadCache2(ResourceReader reader, ResourceName name, ProgressReporter reporter)
  throws IOException {
    super(name);

    // Layout mirrors write(): version, total value count, number of object ids, then per object
    // its id, value count and records. Lists are stored already ordered, so nothing is re-sorted
    // here.
    reader.readVersion(VERSION);
    this.writeWork = reader.readInt64();
    reporter.setWork(I18n.___2("Reading the blocking threads information .... (<%> %)"), this.writeWork);

    final int nrOfObjectIds = reader.readInt32();
    exitEvents = new HashMap<Long,ArrayList<ExitValue>> ();

    for (int idCount = 0; idCount < nrOfObjectIds; idCount ++) {
      final long objectId = reader.readInt64();
      /* read the list of exit events for this object id */
      final int nrOfStampCounter = reader.readInt32();
      ArrayList<ExitValue> values = new ArrayList<ExitValue>(nrOfStampCounter);

      for (int stampCount = 0; stampCount < nrOfStampCounter; stampCount ++) {
        // One progress step per value, matching the writeWork total given to setWork.
        reporter.reportNextOrThrow();
        ExitValue ev = new ExitValue(reader);
        values.add(ev);
      }
      exitEvents.put(Long.valueOf(objectId), values);
    }
  }

  /**
   * Creates an BlockingThreadCache resource.
   *
   * @param name the name of the resource
   * @param reporter the progress reporter
   * @throws IOException if an io exception occurs
   */
  public static BlockingThreadCache2 create(ResourceName name, ProgressReporter reporter)
  throws IOException {
    return new BlockingThreadCache2(name, reporter);
  }

  public BlockingThreadCacheIterator iterator(long objectId, long startBlockedTime,
      long endBlockedTime, char blockerThread, long lockCountBefore, SyncEnteredEvent exitEvent) {
    ArrayList<ExitValue> list = exitEvents.get(Long.valueOf(objectId));

    int indexBefore;
    // An unknown object or an empty or reversed interval gives an iterator whose next() returns
    // false at once.
    if (list == null || startBlockedTime >= endBlockedTime) {
      /* no list or empty time interval */
      return new Iterator(null, 0, 0, 0);
    }

    {
      /*
       * Binary search for the last entry whose time stamp is not after startBlockedTime.
       */
      int lower = 0;
      // Invariant: entries from upper on are after startBlockedTime, and lower is 0 or not after
      // it. With a one-element list the loop body never runs.
      int upper = list.size();
      while (lower < upper - 1) {
        int testIndex = (lower + upper) / 2;
        long testTimeStamp = list.get(testIndex).timestamp;
        if (testTimeStamp > startBlockedTime) {
          upper = testIndex;
        } else {
          lower = testIndex;
        }
      }

      /* after this loop we have lower == upper or lower + 1 == upper:
       * either way there is one left to move over to reach true lower bound */
      while (list.get(lower).timestamp <= startBlockedTime) {
        // Steps to the first entry strictly after startBlockedTime. If every entry is at or before
        // it, nothing was blocked in the interval.
        lower++;
        if (lower == list.size())
          return new Iterator(null, 0, 0, 0);
      }

      /* check the postcondition is actually true */
      assert(lower == 0 || list.get(lower - 1).timestamp <= startBlockedTime);
      // For stamps 90, 130, 170 and start 100 this is index 1; its predecessor supplies the start
      // of the first blocked span.
      indexBefore = lower;
    }
    return new Iterator(list, startBlockedTime, endBlockedTime, indexBefore);
  }

  /* SnapshotResource implementation */

  public ResourceName[] getDependents() {
    return null;
  }

  public boolean isModifiable() {
    return false;
  }

  public long calculateWriteWork() {
    return writeWork;
  }

  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    writer.writeVersion(VERSION);
    // Written ahead of the lists so that loading can set its progress work first.
    writer.writeInt64(this.writeWork);
    reporter.setWork(I18n.___2("Writing the blocking threads information .... (<%> %)"), this.writeWork);

    // HashMap order is arbitrary. The loading constructor rebuilds the map, so the order of object
    // entries does not matter.
    writer.writeInt32(exitEvents.size());

    java.util.Iterator<Map.Entry<Long,ArrayList<ExitValue>>> iter = exitEvents.entrySet().iterator();
    while(iter.hasNext()) {
      Map.Entry<Long,ArrayList<ExitValue>> entry = iter.next();
      writer.writeInt64(entry.getKey().longValue());
      ArrayList<ExitValue> values = entry.getValue();
      writer.writeInt32(values.size());
      for (ExitValue ev : values) {
        // One step per value, adding up to writeWork.
        reporter.reportNextOrThrow();
        ev.write(writer);
      }
    }
  }
}
