/*
 * Sums IOOperations per stack index and keeps a running total over every added value. Each
 * distinct stack index gets a logical index, counting up from 1 in the order it is first seen. Two
 * SplitArray32 maps translate between stack and logical indices, and a SplitArrayObject holds the
 * sum per logical index. Data comes either from a versioned stream, holding an entry count and
 * then pairs of a stack index and its IOOperations, or from create draining an IOValueIterator.
 * write emits that same layout, and iterators walk the entries in logical order.
 */
package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.AbstractResource;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.io.IOOperations;
import com.sap.jvm.profiling.snapshot.io.StackIterator;
import com.sap.jvm.profiling.snapshot.io.StackStatistic;
import com.sap.jvm.profiling.util.splitarray.SplitArray32;
import com.sap.jvm.profiling.util.splitarray.SplitArrayObject;
import com.sap.jvm.util.pair.IntPair;

import java.io.IOException;

public final class StackStatisticImpl extends AbstractResource implements StackStatistic {

  private static final int VERSION = 2;

  /**
   * A stack index mapped to 0 has not been seen yet, because logical indices start at 1; slot 0 of
   * the inverse map stays unused.
   */
  private final SplitArray32 stackIndexToLogicalIndexMap, logicalIndexToStackIndexMap;
  private final SplitArrayObject<IOOperations> logicalIndexToTime;
  private IOOperations totalIOOperations = IOOperations.EMPTY;

  /**
   * Number of distinct stack indices, which is also the highest logical index in use.
   */
  private int nrOfEntries;

  public StackStatisticImpl(ResourceName name) {
    super(name);
    this.stackIndexToLogicalIndexMap = new SplitArray32();
    this.logicalIndexToStackIndexMap = new SplitArray32();
    this.logicalIndexToTime = new SplitArrayObject<>(0);
  }

  public StackStatisticImpl(ResourceReader in, ResourceName name, ProgressReporter progressReporter) throws IOException {
    this(name);

    in.readVersion(VERSION);
    int readNrOfEntries = in.readInt32();
    progressReporter.setWork(I18n._s("Reading the stack statistic ... (<%> %)"), readNrOfEntries);
    for (long i = 0; i < readNrOfEntries; i++) {
      progressReporter.reportNextOrThrow();
      int stackIndex = in.readInt32();
      IOOperations ioOperations = new IOOperations(in);
      // add merges repeated stack indices, so a stream that lists one twice would leave
      // nrOfEntries below readNrOfEntries, which the assertion below reports when assertions are
      // enabled.
      this.add(stackIndex, ioOperations);
    }
    assert nrOfEntries == readNrOfEntries;
    finish();
  }

  public static Resource create(ResourceName name, ProgressReporter progressReporter) throws OperationCanceledException,
                                                                                             IOException {
    IOValueIterator it = new IOValueIterator(name, progressReporter, I18n._s("Analyzing the samples ... (<%> %)"));

    StackStatisticImpl result = new StackStatisticImpl(name);
    while (it.next()) {
      result.add(it.getStackIndex(), it.getValue());
    }
    result.finish();
    return result;
  }

  @Override
  public void write(ResourceWriter out, ProgressReporter progressReporter) throws IOException {
    out.writeVersion(VERSION);
    out.writeInt32(nrOfEntries);
    // A single iterator visits every entry in logical order, so it yields exactly nrOfEntries
    // items and write lists the stacks in first-seen order.
    StackIteratorImpl it = getIterators(1)[0];

    progressReporter.setWork(I18n._s("Writing the stack statistic ... (<%> %)"), nrOfEntries);
    for (int i = 0; i < nrOfEntries; i++) {
      progressReporter.reportNextOrThrow();
      boolean hasNext = it.next();
      assert hasNext;
      out.writeInt32(it.getStackIndex());
      it.getIOOperations().write(out);
    }
  }

  @Override
  public long calculateWriteWork() {
    return nrOfEntries;
  }

  private void add(int stackIndex, IOOperations ioOperations) {
    totalIOOperations = totalIOOperations.getSum(ioOperations);
    // Makes stackIndex addressable, and the zero check below treats a slot that was never set as
    // an unseen stack. Example: adding stacks 5, 3 and 5 maps 5 to logical 1 and 3 to logical 2,
    // and the second 5 adds into logical 1, which leaves nrOfEntries at 2.
    stackIndexToLogicalIndexMap.resize(stackIndex + 1);
    int logicalIndex = stackIndexToLogicalIndexMap.get(stackIndex);
    if (logicalIndex == 0) {
      nrOfEntries++;
      logicalIndex = nrOfEntries;
      stackIndexToLogicalIndexMap.set(stackIndex, logicalIndex);

      logicalIndexToStackIndexMap.resize(nrOfEntries + 1);
      // Slot 0 is unused, so both arrays need nrOfEntries plus one slots; new sums start as EMPTY
      // so that getSum below has a base.
      logicalIndexToTime.resize(nrOfEntries + 1, IOOperations.EMPTY);
      logicalIndexToStackIndexMap.set(logicalIndex, stackIndex);
    }
    logicalIndexToTime.set(logicalIndex, logicalIndexToTime.get(logicalIndex).getSum(ioOperations));
  }

  private void finish() {
    // nothing to do
  }

  public long getNrOfEntries() {
    return nrOfEntries;
  }

  /**
   * Buffers up to STORE_SIZE entries per refill. Iterators that share a base take successive
   * blocks from the base's cursor while holding its lock, so each entry reaches only one of them,
   * and progress is counted on the base.
   */
  public static final class StackIteratorImpl implements StackIterator {

    private static final int STORE_SIZE = 8192;

    private final StackStatisticImpl statistic;
    private long nrOfEntries;
    private final StackIteratorImpl baseIterator;

    private int stackTraceIndex;

    private final int[] stackStore;
    private final IOOperations[] ioOperationsStore;
    /**
     * Both start at 0, so the first next() moves storeIndex to 1, fails the buffer check and
     * triggers a refill.
     */
    private int storeIndex, maxStoreIndex;
    private boolean isValid;

    public StackIteratorImpl(StackStatisticImpl statistic, StackIteratorImpl baseIterator) {
      this.statistic = statistic;
      this.stackStore = new int[STORE_SIZE];
      this.ioOperationsStore = new IOOperations[STORE_SIZE];
      for (int i = 0; i < STORE_SIZE; i++) {
        ioOperationsStore[i] = IOOperations.EMPTY;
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

    @Override
    public int getStackIndex() {
      assert isValid;
      return stackStore[storeIndex];
    }

    @Override
    public boolean next() {
      storeIndex++;
      if (storeIndex < maxStoreIndex) {
        return true;
      }
      synchronized (baseIterator) {
        storeIndex = 0;
        IntPair result =
            statistic.getFromStackTraceArray(baseIterator.stackTraceIndex, STORE_SIZE, 0, stackStore, ioOperationsStore);
        maxStoreIndex = result.getFirst();
        baseIterator.stackTraceIndex = result.getSecond();
        baseIterator.nrOfEntries += maxStoreIndex;
        if (maxStoreIndex > 0) {
          return true;
        }
        return false;
      }
    }

    @Override
    public long getProgress() {
      return baseIterator.nrOfEntries;
    }

    @Override
    public long getMaxProgress() {
      return statistic.nrOfEntries;
    }

    @Override
    public IOOperations getIOOperations() {
      assert isValid;
      return ioOperationsStore[storeIndex];
    }

  }

  /**
   * Copies at most maxToAdd entries, from logical index startIndex up to nrOfEntries, into both
   * arrays starting at offset. It returns the count copied and the next logical index to read, and
   * a startIndex beyond nrOfEntries yields a count of zero.
   */
  private IntPair getFromStackTraceArray(int startIndex, int maxToAdd, int offset, int[] stackIndices, IOOperations[] times) {
    int leftToAdd = maxToAdd;
    int currOffset = offset;
    int maxIndex = nrOfEntries + 1;
    for (int i = startIndex; i < maxIndex; i++) {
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

  @Override
  public StackIteratorImpl[] getIterators(int nrOfIterators) {
    assert nrOfIterators > 0;
    StackIteratorImpl[] result = new StackIteratorImpl[nrOfIterators];
    // Each call creates a fresh base with its cursor at 1, so iterator sets from separate calls
    // run independently of each other.
    StackIteratorImpl baseIterator = new StackIteratorImpl(this, null);
    result[0] = baseIterator;
    for (int i = 1; i < nrOfIterators; i++) {
      result[i] = new StackIteratorImpl(this, baseIterator);
    }
    return result;
  }

  @Override
  public long getSize() {
    return nrOfEntries;
  }

  @Override
  public IOOperations getIOOperations() {
    assert totalIOOperations != null;
    return totalIOOperations;
  }

  public ResourceName[] getDependents() {
    return null;
  }

  @Override
  public boolean isModifiable() {
    return false;
  }

}
