/*
 * Aggregates TimeAndDist values per stack trace index and serves them back in chunks. create fills
 * a statistic by driving an event-mode PerformanceValueIterator and passing each stack trace index
 * and value to add. The reader constructor rebuilds a statistic from the format that write
 * produces: version, entry count, then one stack index and value per entry in logical order.
 * getIterators hands out StackIteratorImpl instances that share the first one's cursor. Whenever
 * an iterator's buffer runs out, next takes the following block of up to 8192 entries under that
 * shared lock, so several threads can split the entries between them.
 */
package com.sap.jvm.profiling.snapshot.impl.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.AbstractResource;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.tbs.SimpleTimeAndDist;
import com.sap.jvm.profiling.snapshot.tbs.StackIterator;
import com.sap.jvm.profiling.snapshot.tbs.StackStatistic;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;
import com.sap.jvm.profiling.util.splitarray.SplitArray32;
import com.sap.jvm.profiling.util.splitarray.SplitArrayObject;
import com.sap.jvm.util.pair.IntPair;

import java.io.IOException;

/**
 * The StackStatisticImpl implements a StackStatistic resource. It stores
 * the summed up values of type {@code TimeAndDist} for each stack trace
 * index. It does this by first mapping each stack trace index to a
 * sequential logical index. This index is then used to access a split
 * array which stores a mapping of logical indices to stack trace indices
 * and the total times calculated for each logical index.
 */

public final
class StackStatisticImpl
extends AbstractResource
implements StackStatistic {
  
////////////////////////////////////////////////////////////////////////////////
  
private static final int VERSION = 2;

// a split array mapping stack trace indices to logical indices.
private final SplitArray32 stackIndexToLogicalIndexMap;

// a split array mapping logical indices to stack trace indices.
private final SplitArray32 logicalIndexToStackIndexMap;

// a split array mapping logical indices to aggregated Time and Dist objects.
private final SplitArrayObject<TimeAndDist> logicalIndexToTime;

/**
 * Sum of every value passed to add, whether or not its stack index was new.
 */
private TimeAndDist totalTime;

/**
 * Count of distinct stack indices seen, which is also the highest logical index assigned; logical
 * indices run from 1 to nrOfEntries.
 */
private int nrOfEntries;
  
////////////////////////////////////////////////////////////////////////////////

public
StackStatisticImpl(final ResourceName resourceName) {
  super(resourceName);

  this.totalTime = com.sap.jvm.profiling.snapshot.tbs.SimpleTimeAndDist.EMPTY;
  
  // a logical index of 0 means that no logical index has been assigned yet
  this.stackIndexToLogicalIndexMap = new SplitArray32();

  // Slot 0 of this map and of logicalIndexToTime never holds an entry, because logical index 0
  // marks a stack index with no logical index yet.
  this.logicalIndexToStackIndexMap = new SplitArray32();

  this.logicalIndexToTime = new SplitArrayObject<TimeAndDist>(0);
}

////////////////////////////////////////////////////////////////////////////////

public
StackStatisticImpl(final ResourceReader reader,
                         final ResourceName resourceName,
                         final ProgressReporter reporter)
throws IOException {
  this(resourceName);
  // read the version of the statistic
  reader.readVersion(VERSION);

  // read the number of entries stored in the statistic
  final int readNrOfEntries = reader.readInt32();

  // Progress is counted per entry read.
  reporter.setWork(I18n.___2("Reading the stack statistic ... (<%> %)"), readNrOfEntries);

  for (long i = 0; i < readNrOfEntries; i += 1L) {
    reporter.reportNextOrThrow();

    int stackIndex = reader.readInt32();

    // The value is decoded right after its stack index, in the same order that write uses.
    TimeAndDist time = new SimpleTimeAndDist(reader);

    this.add(stackIndex, time);
  }

  // write stores one entry per distinct stack index, so adding them again creates the same number
  // of logical indices.
  assert this.nrOfEntries == readNrOfEntries;

  this.finish();
}

////////////////////////////////////////////////////////////////////////////////

public static
Resource create(final ResourceName resourceName,
                final ProgressReporter reporter)
throws OperationCanceledException,
       IOException {
  // getEventIterator forces event mode, so this reads raw samples rather than an existing
  // statistic.
  PerformanceValueIterator it = PerformanceValueIterator.getEventIterator(resourceName,
                                                                            reporter,
                                                                            I18n.___2("Analyzing the samples ... (<%> %)"));

  final StackStatisticImpl result = new StackStatisticImpl(resourceName);

  while(it.next()) {
    // Every thread sample that passes the resource name's running-type filters is added under its
    // stack trace index.
    result.add(it.getStackTraceIndex(), it.getValue());
  }

  result.finish();

  return result;
}

////////////////////////////////////////////////////////////////////////////////

public
void write(final ResourceWriter writer,
           final ProgressReporter reporter)
throws IOException {
  // write version and number of entries
  writer.writeVersion(VERSION);
  // The entry count comes before the entries so the reader constructor knows how many pairs to
  // read.
  writer.writeInt32(this.nrOfEntries);

  // A fresh single iterator starts its own cursor at logical index 1, so entries are written in
  // the order they were first added.
  StackIteratorImpl it = this.getIterators(1)[0];

  reporter.setWork(I18n.___2("Writing the stack statistic ... (<%> %)"), this.nrOfEntries);

  for (int i = 0; i < this.nrOfEntries; ++i) {
    reporter.reportNextOrThrow();

    boolean hasNext = it.next();

    // next must succeed nrOfEntries times, because the iterator covers logical indices 1 to
    // nrOfEntries.
    assert hasNext;

    writer.writeInt32(it.getStackIndex());
    it.getTimeAndDist().write(writer);
  }
}

////////////////////////////////////////////////////////////////////////////////

public
long calculateWriteWork() {
  // One unit of work per entry, matching the setWork total in write.
  return nrOfEntries;
}

////////////////////////////////////////////////////////////////////////////////

private
void add(final int stackIndex,
         final TimeAndDist summedTimeAndDist) {
  this.totalTime = totalTime.getSum(summedTimeAndDist);

  // Makes stackIndex addressable before the lookup below.
  this.stackIndexToLogicalIndexMap.resize(stackIndex + 1);

  // For example, adding stack index 7 twice: the first call finds 0, makes nrOfEntries 1, maps 7
  // to 1 and 1 to 7, and stores the value at logical index 1; the second call finds 1 and adds its
  // value to the one stored there.
  int logicalIndex = this.stackIndexToLogicalIndexMap.get(stackIndex);

  if (logicalIndex == 0) {
    this.nrOfEntries++;

    logicalIndex = this.nrOfEntries;

    this.stackIndexToLogicalIndexMap.set(stackIndex, logicalIndex);

    this.logicalIndexToStackIndexMap.resize(this.nrOfEntries + 1);
    // Both logical arrays grow to nrOfEntries + 1 so the new logical index is a valid slot; new
    // time slots start as EMPTY, so the sum below starts from the empty value.
    this.logicalIndexToTime.resize(this.nrOfEntries + 1, SimpleTimeAndDist.EMPTY);

    // since a new logical index is used we need to remember the
    // mapping of logical index to stack index.
    this.logicalIndexToStackIndexMap.set(logicalIndex, stackIndex);
  }

  // sum up the time and distribution for the stack trace index.
  this.logicalIndexToTime.set(logicalIndex,
                              this.logicalIndexToTime.get(logicalIndex).getSum(summedTimeAndDist));
}

////////////////////////////////////////////////////////////////////////////////

private
void finish() {
}

////////////////////////////////////////////////////////////////////////////////

public
long getNrOfEntries() {
  return this.nrOfEntries;
}

////////////////////////////////////////////////////////////////////////////////

public
StackIteratorImpl[] getIterators(final int nrOfIterators) {
  assert nrOfIterators > 0;

  final StackIteratorImpl[] result = new StackIteratorImpl[nrOfIterators];

  final StackIteratorImpl baseIterator = new StackIteratorImpl(this, null);

  result[0] = baseIterator;

  for (int i = 1; i < nrOfIterators; ++i) {
    result[i] = new StackIteratorImpl(this, baseIterator);
  }

  return result;
}

////////////////////////////////////////////////////////////////////////////////

public
long getSize() {
  return this.nrOfEntries;
}

////////////////////////////////////////////////////////////////////////////////

public
TimeAndDist getTimeAndDist() {
  assert this.totalTime != null;

  return this.totalTime;
}

////////////////////////////////////////////////////////////////////////////////

@Override
public
ResourceName[] getDependents() {
  return null;
}

////////////////////////////////////////////////////////////////////////////////

@Override
public
boolean isModifiable() {
  return false;
}

////////////////////////////////////////////////////////////////////////////////

private
IntPair getFromStackTraceArray(int startIndex,
                               final int maxToAdd,
                               int offset,
                               final int[] stackIndices,
                               final TimeAndDist[] times) {
  int leftToAdd = maxToAdd;

  int currOffset = offset;
  
  // Logical indices run from 1 to nrOfEntries, so the scan stops before nrOfEntries + 1.
  int maxIndex = this.nrOfEntries + 1;

  for (int i = startIndex; i < maxIndex; ++i) {
    stackIndices[currOffset] = this.logicalIndexToStackIndexMap.get(i);
    times[currOffset] = this.logicalIndexToTime.get(i);

    currOffset++;

    // Returns the number copied and the next logical index to read. With 10000 entries and chunks
    // of 8192, a start of 1 gives (8192, 8193), a start of 8193 gives (1808, 10001), and a start
    // of 10001 copies nothing and gives (0, 10001).
    if (--leftToAdd == 0) {
      return new IntPair(maxToAdd, i + 1);
    }
  }
  
  return new IntPair(maxToAdd - leftToAdd, maxIndex);
}

////////////////////////////////////////////////////////////////////////////////

public static final
class StackIteratorImpl
implements StackIterator {

  /**
   * Number of entries copied into the buffers on each fetch from the statistic.
   */
  private static final int STORE_SIZE = 8192;

  private final StackStatisticImpl statistic;

  /**
   * Only the base iterator's copy is updated and read; it counts the entries handed out to all
   * iterators that share it.
   */
  private long nrOfEntries;

  /**
   * The first iterator is its own base; the others point to it and share its cursor, count and
   * lock.
   */
  private final StackIteratorImpl baseIterator;

  /**
   * Shared cursor, read only on the base: the next logical index to hand out, starting at 1
   * because logical index 0 is never assigned.
   */
  private int stackTraceIndex;

  private final int[] stackStore;

  private final TimeAndDist[] timeStore;

  /**
   * Position of the current entry in the buffers; getStackIndex and getTimeAndDist read from here.
   */
  private int storeIndex;

  /**
   * Number of valid entries from the last fetch; starting at 0 makes the first call to next fetch.
   */
  private int maxStoreIndex;
  
  private boolean isValid;
  
  ////////////////////////////////////////////////////////////////////////////////

  public
  StackIteratorImpl(final StackStatisticImpl statistic,
                    final StackIteratorImpl baseIterator) {
    this.statistic = statistic;
    this.nrOfEntries = 0;
    this.stackStore = new int[STORE_SIZE];
    this.timeStore = new TimeAndDist[STORE_SIZE];

    for (int i = 0; i < STORE_SIZE; ++i) {
      // Every buffer slot starts as EMPTY rather than null.
      this.timeStore[i] = SimpleTimeAndDist.EMPTY; 
    }

    if (baseIterator == null) {
      this.baseIterator = this;
    } else {
      this.baseIterator = baseIterator;
    }

    this.maxStoreIndex = 0;
    this.isValid = true;
    this.stackTraceIndex = 1;
  }

  ////////////////////////////////////////////////////////////////////////////////

  public
  int getStackIndex() {
    // Valid only after next has returned true.
    assert this.isValid;
    
    return this.stackStore[this.storeIndex];
  }

  ////////////////////////////////////////////////////////////////////////////////

  public
  boolean next() {
    // Steps through the buffer without locking; only when the buffer runs out does the iterator
    // take the next chunk.
    this.storeIndex++;

    if (this.storeIndex < this.maxStoreIndex) {
      return true;
    }
 
    // Locking on the base serializes fetches by all iterators that share it, so each chunk goes to
    // one iterator and no entry is handed out twice.
    synchronized (this.baseIterator) {
      // Resetting to 0 makes the first copied entry current when true is returned.
      this.storeIndex = 0;

      final IntPair result = this.statistic.getFromStackTraceArray(this.baseIterator.stackTraceIndex,
                                                                   STORE_SIZE,
                                                                   0,
                                                                   this.stackStore,
                                                                   this.timeStore);

      this.maxStoreIndex = result.getFirst();

      this.baseIterator.stackTraceIndex = result.getSecond();

      this.baseIterator.nrOfEntries += this.maxStoreIndex;

      if (this.maxStoreIndex > 0) {
        return true;
      }

      // An empty chunk means the cursor has passed nrOfEntries; the cursor stays there, so later
      // calls also return false.
      return false;
    }
  }

  ////////////////////////////////////////////////////////////////////////////////

  @Override
  public
  long getProgress() {
    // Counts entries fetched by any sharing iterator, not entries already consumed, so it can run
    // ahead of what callers have read.
    return this.baseIterator.nrOfEntries;
  }

  ////////////////////////////////////////////////////////////////////////////////

  @Override
  public
  long getMaxProgress() {
    return this.statistic.nrOfEntries;
  }

  ////////////////////////////////////////////////////////////////////////////////

  public
  TimeAndDist getTimeAndDist() {
    assert this.isValid;
    
    return this.timeStore[this.storeIndex];
  }

  ////////////////////////////////////////////////////////////////////////////////

} // end class StackIteratorImpl

////////////////////////////////////////////////////////////////////////////////

} // end class StackStatisticImpl

////////////////////////////////////////////////////////////////////////////////
