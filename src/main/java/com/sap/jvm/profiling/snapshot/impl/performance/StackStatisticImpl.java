package com.sap.jvm.profiling.snapshot.impl.performance;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.AbstractResource;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.performance.SimpleTimeAndDist;
import com.sap.jvm.profiling.snapshot.performance.StackIterator;
import com.sap.jvm.profiling.snapshot.performance.StackStatistic;
import com.sap.jvm.profiling.snapshot.performance.TimeAndDist;
import com.sap.jvm.util.pair.IntPair;
import com.sap.jvm.profiling.util.splitarray.SplitArray32;
import com.sap.jvm.profiling.util.splitarray.SplitArrayObject;

import java.io.IOException;

/**
 * Implementation of {@link StackStatistic}.
 * 
 */
public final class StackStatisticImpl extends AbstractResource implements StackStatistic {
  
  /**
   * The VERSION when writing this resource.
   */
  private static final int VERSION = 2;

  /**
   * Array mapping each stack index to a logical index (index into {@link #logicalIndexToStackIndexMap} and {@link #logicalIndexToTime}).
   */
  private final SplitArray32 stackIndexToLogicalIndexMap;
  
  /**
   * Array mapping each logical index to a stack index. 
   */
  private final SplitArray32 logicalIndexToStackIndexMap;
  
  /**
   * Array mapping each logical index to a {@link TimeAndDist} object.
   */
  private final SplitArrayObject<TimeAndDist> logicalIndexToTime;
  
  /**
   * {@link TimeAndDist} containing the total time and operations.
   */
  private TimeAndDist totalTime;
  
  /**
   * Number of different values in this {@link StackStatistic}. 
   */
  private int nrOfEntries;
  
  /**
   * Constructor. Creates an empty {@link StackStatistic}. 
   * 
   * @param name the {@link ProfilingSnapshotResourceName} of this resource.
   */
  public StackStatisticImpl(ResourceName name) {
    // Creates an empty statistic whose total starts as SimpleTimeAndDist.EMPTY, so the first
    // sample can be summed into it.
    super(name);
    stackIndexToLogicalIndexMap = new SplitArray32();
    logicalIndexToStackIndexMap = new SplitArray32();
    logicalIndexToTime = new SplitArrayObject<TimeAndDist>(0);
    totalTime = SimpleTimeAndDist.EMPTY;
  }
  
  /**
   * Constructor. Reads the {@link StackStatistic} from the given {@link ResourceReader} with the given name.
   *
   * @param reader the {@link ResourceReader} from which this {@link StackStatistic} is read.
   * @param name the {@link ProfilingSnapshotResourceName} of this {@link StackStatistic}.
   * @param reporter the {@link ProgressReporter} used when reading this {@link StackStatistic}.
   * @throws IOException if an I/O error happened while reading this {@link StackStatistic}.
   */
  public StackStatisticImpl(final ResourceReader reader, final ResourceName name, final ProgressReporter reporter) throws IOException {
    this(name);
    
    // The version is read before the entry count, in the same order that write produces them.
    reader.readVersion(VERSION);
    final int readNrOfEntries = reader.readInt32();
    
    reporter.setWork(I18n.___2("Reading the stack statistic ... (<%> %)"), readNrOfEntries);
    // Each stack index is written once, so the read count should equal the number of distinct
    // entries. A stack index repeated in the input would be merged into one entry and fail the
    // assertion below when assertions are enabled.
    for (long i = 0; i < readNrOfEntries; ++i) {
      reporter.reportNextOrThrow();
      int stackIndex = reader.readInt32();
      TimeAndDist time = new SimpleTimeAndDist(reader);
      add(stackIndex, time);
    }
    
    assert nrOfEntries == readNrOfEntries;
    
    finish();
  }
  
  /**
   * Creates a {@link StackStatisticImpl} for the given {@link ProfilingSnapshotResourceName name}.
   * 
   * @param name the {@link ProfilingSnapshotResourceName} that is used to create the {@link StackStatisticImpl}.
   * @param reporter the {@link ProgressReporter} used to report the creation progress.
   * @return a {@link StackStatisticImpl} for the given {@link ProfilingSnapshotResourceName name}.
   * @throws OperationCanceledException is thrown if the user cancels the creation.
   * @throws IOException if an I/O error happened while reading the samples.
   */
  public static Resource create(ResourceName name, ProgressReporter reporter) throws OperationCanceledException, IOException {
    // Every sample is added, and samples with the same stack trace index are summed into one
    // entry.
    PerformanceValueIterator it = PerformanceValueIterator.getEventIterator(name, reporter, I18n.___2("Analyzing the samples ... (<%> %)")); 
    StackStatisticImpl result = new StackStatisticImpl(name);
    while (it.next()) {
      result.add(it.getStackTraceIndex(), it.getValue());
    }
    result.finish();
    return result;
  }
  
  /**
   * The layout is the version, the entry count, and then for each entry its stack index followed
   * by its TimeAndDist, in logical-index order. A single iterator is used, so it yields every
   * entry.
   */
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    writer.writeVersion(VERSION);
    
    writer.writeInt32(nrOfEntries);
    
    StackIteratorImpl it = getIterators(1)[0];
    
    reporter.setWork(I18n.___2("Writing the stack statistic ... (<%> %)"), nrOfEntries);
    for (int i = 0; i < nrOfEntries; ++i) {
      reporter.reportNextOrThrow();
      // The iterator yields exactly nrOfEntries entries, so it cannot run out inside this loop.
      final boolean hasNext = it.next();
      assert hasNext;

      writer.writeInt32(it.getStackIndex());
      
      it.getTimeAndDist().write(writer);
    }
  }
  
  /**
   * One unit of work per entry, matching the setWork count in write.
   */
  public long calculateWriteWork() {

    return nrOfEntries;
  }
  
  /**
   * Logical indices are handed out from 1 in first-seen order. A 0 read from
   * stackIndexToLogicalIndexMap means the stack index has no entry yet, so logical slot 0 stays
   * unused. Example: add(5,a), add(2,b), add(5,c) gives logical 1 -> stack 5 with a+c, logical 2
   * -> stack 2 with b, nrOfEntries 2 and a total of a+b+c.
   */
  private void add(int stackIndex, TimeAndDist time) {
    // The total counts every sample, including repeats of a stack index already seen.
    totalTime = totalTime.getSum(time);
    stackIndexToLogicalIndexMap.resize(stackIndex + 1);
    int logicalIndex = stackIndexToLogicalIndexMap.get(stackIndex);
    if (logicalIndex == 0) {
      nrOfEntries++;
      logicalIndex = nrOfEntries;
      stackIndexToLogicalIndexMap.set(stackIndex, logicalIndex);
      logicalIndexToStackIndexMap.resize(nrOfEntries + 1);
      logicalIndexToTime.resize(nrOfEntries + 1, SimpleTimeAndDist.EMPTY); // New index -> fill with empty <TimeAndDist> objects.
      logicalIndexToStackIndexMap.set(logicalIndex, stackIndex);
    }
    logicalIndexToTime.set(logicalIndex, logicalIndexToTime.get(logicalIndex).getSum(time));
  }
  
  private void finish() {  
  }

  public long getNrOfEntries() {
    return nrOfEntries;
  }
  
  /**
   * The first iterator is the base, and the others share its cursor. Together the iterators hand
   * each entry to exactly one of them; each one does not see all entries.
   */
  public StackIteratorImpl[] getIterators(int nrOfIterators) {
    assert nrOfIterators > 0;
    StackIteratorImpl[] result = new StackIteratorImpl[nrOfIterators];
    StackIteratorImpl baseIterator = new StackIteratorImpl(this, null);
    result[0] = baseIterator;
    for (int i = 1; i < nrOfIterators; ++i) {
      result[i] = new StackIteratorImpl(this, baseIterator);
    }
    return result;
  }
  
  public long getSize() {
    return nrOfEntries;
  }

  public TimeAndDist getTimeAndDist() {
    assert totalTime != null;
    return totalTime;
  }
  
  public ResourceName getDependent() {
    return null;
  }
  
  public boolean isModifiable() {
    return false;
  }
  
  /**
   * Copies at most maxToAdd entries, from logical index startIndex up to nrOfEntries, into the
   * arrays starting at offset. Returns the count copied and the logical index to resume from.
   * Example: with 10000 entries and maxToAdd 8192, starting at 1 gives (8192, 8193), then (1808,
   * 10001), then (0, 10001).
   */
  private IntPair getFromStackTraceArray(int startIndex, int maxToAdd, int offset, int[] stackIndices, TimeAndDist[] times) {
    int leftToAdd = maxToAdd;
    int currOffset = offset;
    int maxIndex = nrOfEntries + 1;
    for (int i = startIndex; i < maxIndex; ++i) {
      stackIndices[currOffset] = logicalIndexToStackIndexMap.get(i);
      times[currOffset] = logicalIndexToTime.get(i);
      currOffset++;
      leftToAdd--;
      if (leftToAdd == 0) {
        return new IntPair(maxToAdd, i + 1);
      }
    }
    return new IntPair(maxToAdd - leftToAdd, maxIndex);
  }
  
  /**
   * {@link StackIterator} implementation for {@link StackStatisticImpl}.
   */
  
  public static final class StackIteratorImpl implements StackIterator {
    /**
     * Size of both the stack index store and the time store in the {@link StackIteratorImpl}.
     */
    private static final int STORE_SIZE = 8192;
    
    /**
     * The {@link StackStatisticImpl} for which this iterator iterates.
     */
    private final StackStatisticImpl statistic;
    
    /**
     * Number of stack indices read by this iterator.
     */
    private long nrOfEntries;

    /**
     * The {@link StackIterator} that shares its read operations with this {@link StackIterator}.
     */
    private final StackIteratorImpl baseIterator;

    /**
     * The stack trace index up to which stack traces have been read.
     */
    private int stackTraceIndex;
    
    /**
     * Array (size {@link #STORE_SIZE}) in which the read stack traces are stored.
     */
    private final int[] stackStore;
    
    /**
     * Array (size {@link #STORE_SIZE}) in which the read time data is stored.
     */
    private final TimeAndDist[] timeStore;
    
    /**
     * The index in {@link #stackStore} and {@link #timeStore} to which this {@link StackIterator} is currently pointing.
     */
    private int storeIndex;
    
    /**
     * The maximal index of data in {@link #stackStore} and {@link #timeStore}. 
     */
    private int maxStoreIndex;
    
    /**
     * If this {@link StackIterator} is currently pointing to valid data.
     */
    private boolean isValid;
    
    /**
     * Creates a new {@link StackIterator} for the given {@link StackStatisticImpl}. If another {@link StackIterator} is passed as base {@link StackIterator}, then this {@link StackIterator}
     * will share its read operations with it. Otherwise it will be the base {@link StackIterator}.
     * 
     * @param statistic the {@link StackStatisticImpl} to iterate over.
     * @param baseIterator the {@link StackIterator} with which this {@link StackIterator} will share its read operations.
     */
    public StackIteratorImpl(StackStatisticImpl statistic, StackIteratorImpl baseIterator) {
      this.statistic = statistic;
      this.stackStore = new int[STORE_SIZE];
      this.timeStore = new TimeAndDist[STORE_SIZE];
      for (int i = 0; i < STORE_SIZE; ++i) {
        timeStore[i] = SimpleTimeAndDist.EMPTY;
      }
      // A null base makes this iterator its own base, so its own stackTraceIndex and nrOfEntries
      // form the shared cursor.
      if (baseIterator == null) {
        this.baseIterator = this;
      } else {
        this.baseIterator = baseIterator;
      }
      // With maxStoreIndex 0, the first next() refills the store before anything is read.
      maxStoreIndex = 0;
      isValid = true;
      // Starts at 1 because logical slot 0 never holds an entry.
      stackTraceIndex = 1;
    }
  
    public long getProgress() {
      // Counts the entries handed out to all iterators that share this base.
      return baseIterator.nrOfEntries;
    }
  
    public long getMaxProgress() {
      return statistic.nrOfEntries;
    }
  
    /**
     * Steps through the local batch. Once the batch is used up, it takes the next batch of up to
     * STORE_SIZE entries from the shared cursor under the base iterator's lock. Concurrent
     * iterators therefore get disjoint batches, and the lock is taken once per batch. Only the
     * cursor is guarded; the stores and storeIndex belong to this iterator alone.
     */
    public boolean next() {
      storeIndex++;
      if (storeIndex < maxStoreIndex) {
        return true;
      } else {
        synchronized (baseIterator) {
          // Reset before the copy so that index 0 is the first entry of the new batch.
          storeIndex = 0;
          IntPair result = statistic.getFromStackTraceArray(baseIterator.stackTraceIndex,
                                                            STORE_SIZE, 
                                                            0, 
                                                            stackStore,
                                                            timeStore);
          maxStoreIndex = result.getFirst();
          baseIterator.stackTraceIndex = result.getSecond();
          baseIterator.nrOfEntries += maxStoreIndex;
          // An empty batch means the shared cursor has passed the last entry, for every iterator
          // on this base.
          if (maxStoreIndex > 0) {
            return true;
          } else {
            return false;
          }
        }
      }
    }

    public int getStackIndex() {
      assert isValid;
      return stackStore[storeIndex];
    }
  
    public TimeAndDist getTimeAndDist() {
      assert isValid;
      return timeStore[storeIndex];
    }
  }
}
