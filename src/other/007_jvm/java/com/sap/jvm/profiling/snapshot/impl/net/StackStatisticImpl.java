package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.AbstractResource;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;
import com.sap.jvm.profiling.snapshot.net.StackIterator;
import com.sap.jvm.profiling.snapshot.net.StackStatistic;
import com.sap.jvm.profiling.util.pair.IntPair;
import com.sap.jvm.profiling.util.splitarray.SplitArray32;
import com.sap.jvm.profiling.util.splitarray.SplitArrayObject;

import java.io.IOException;

/**
 * Stack statistic implementation.
 */
final public class StackStatisticImpl extends AbstractResource
  implements StackStatistic {

  /**
   * The version is written by write() and passed to readVersion() when reading. Change it whenever
   * the stored entry layout changes.
   */
  private static final int VERSION = 2;

  /**
   * Contains for each stack index the logical index or zero (not present).
   */
  private final SplitArray32 stackIndexToLogicalIndexMap = new SplitArray32();

  /**
   * Contains for each logical index at index 1 to number of entries the corresponding stack index.
   */
  private final SplitArray32 logicalIndexToStackIndexMap = new SplitArray32();

  /**
   * Contains for each logical index at index 1 to number of entries the corresponding network
   * operations.
   */
  private final SplitArrayObject<NetworkOperations> logicalIndexToTime = new SplitArrayObject<NetworkOperations>(0);

  /**
   * This counts distinct stack indices and is also the highest logical index handed out. Logical
   * indices run from 1 to nrOfEntries, and 0 marks an absent stack index.
   */
  private int nrOfEntries;

  /**
   * Totals of this statistic.
   */
  private NetworkOperations totalNetworkOperations = NetworkOperations.EMPTY;

  /**
   * Create the stack statistic.
   *
   * @param name resource name
   */
  public StackStatisticImpl(ResourceName name) {
    super(name);
  }
  
  /**
   * Read the stack statistic.
   * 
   * @param reader reader
   * @param name resource name
   * @param progressReporter progress reporter
   * @throws IOException if something goes wrong
   */
  public StackStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter progressReporter)
  throws IOException {
    this(name);
    reader.readVersion(VERSION);
    final int readNrOfEntries = reader.readInt32();
    progressReporter.setWork(I18n.___2("Reading the stack statistic ... (<%> %)"), readNrOfEntries);
    // The stream is read in the order write() produces it: the entry count, then pairs of a stack
    // index and its operations.
    for (long i = 0; i < readNrOfEntries; i++) {
      progressReporter.reportNextOrThrow();
      int index = reader.readInt32();
      NetworkOperations networkOperations = new NetworkOperations(reader);
      // Entries go through add(), so the maps and the total are rebuilt. The total itself is never
      // stored.
      add(index, networkOperations);
    }
    // write() emits each stack index once, so the count only matches if the stream has no
    // duplicate stack indices. Duplicates would be merged into one entry.
    assert nrOfEntries == readNrOfEntries;
    finish();
  }

  /**
   * Create the stack statistic.
   * 
   * @param name resource name
   * @param progressReporter progress reporter
   * @return the resource
   * @throws IOException if something goes wrong
   * @throws OperationCanceledException if the operation was canceled
   */
  static public Resource create(ResourceName name, ProgressReporter progressReporter)
  throws OperationCanceledException, IOException {
    NetworkValueIterator it =
      new NetworkValueIterator(name, progressReporter, I18n.___2("Analyzing the samples ... (<%> %)"));
    StackStatisticImpl result = new StackStatisticImpl(name);
    // Samples with the same stack index are summed into a single entry.
    while (it.next()) {
      result.add(it.getStackIndex(), it.getValue());
    }
    result.finish();
    return result;
  }

  @Override
  public void write(ResourceWriter writer, ProgressReporter progressReporter)
  throws IOException {
    writer.writeVersion(VERSION);
    writer.writeInt32(nrOfEntries);
    
    // A single iterator visits logical indices from 1 upward, so entries are written in the order
    // each stack index was first added.
    StackIteratorImpl iterator = getIterators(1)[0];
    progressReporter.setWork(I18n.___2("Writing the stack statistic ... (<%> %)"), nrOfEntries);
    for (int i=0; i<nrOfEntries; i++) {
      progressReporter.reportNextOrThrow();
      // The iterator yields exactly nrOfEntries entries, so it cannot run out before the loop
      // ends.
      boolean hasNext = iterator.next();
      assert hasNext;
      int stackIndex = iterator.getStackIndex();
      writer.writeInt32(stackIndex);
      NetworkOperations networkOperations = iterator.getNetworkOperations();
      networkOperations.write(writer);
    }
  }

  @Override
  public long calculateWriteWork() {
    // This matches the unit count given to setWork() in write(), which is one per entry.
    return nrOfEntries;
  }
  
  /**
   * Made private because it may only be called during the creation process.
   * @param stackIndex stack index
   * @param networkOperations network operations
   * @see StackStatisticImpl#finish()
   */
  private void add(int stackIndex, NetworkOperations networkOperations) {
    // The total includes every added value, repeated stack indices included.
    totalNetworkOperations = totalNetworkOperations.getSum(networkOperations);

    // This makes the stack index a valid slot. A slot not yet set reads as 0, meaning "not
    // present".
    stackIndexToLogicalIndexMap.resize(stackIndex + 1);
    int logicalIndex = stackIndexToLogicalIndexMap.get(stackIndex);
    // new Stack index?
    if (logicalIndex == 0) {
      // increase number of entries in the statistic
      nrOfEntries++;
      // Logical indices start at 1. For example, adding stack 42, then 7, then 42 again gives 42
      // logical index 1 and 7 logical index 2, and the second 42 is summed into logical index 1.
      logicalIndex = nrOfEntries;
      stackIndexToLogicalIndexMap.set(stackIndex, logicalIndex);
      // Both arrays get size nrOfEntries + 1 because slot 0 is never used. New slots are set to
      // EMPTY so that the getSum() call below has a value to start from.
      logicalIndexToStackIndexMap.resize(nrOfEntries + 1);
      logicalIndexToTime.resize(nrOfEntries + 1,NetworkOperations.EMPTY);
      logicalIndexToStackIndexMap.set(logicalIndex, stackIndex);
    }
    // The result of getSum() is stored back into the slot.
    logicalIndexToTime.set(logicalIndex, logicalIndexToTime.get(logicalIndex).getSum(networkOperations));
  }

  /**
   * Made private because it may only be called during the creation process.
   * @see StackStatisticImpl#add(int, NetworkOperations)
   */
  private void finish() {
    // nothing
  }

  /**
   * @return the number of distinct stack indices in this statistic
   */
  public long getNrOfEntries() {
    return nrOfEntries;
  }

  /**
   * Iterator on a stack statistic.
   */
  static public final class StackIteratorImpl implements StackIterator {

    /** Size of the internal stores. */
    private final static int STORE_SIZE = 8192;

    /** Parent StackStatistic object. */
    private final StackStatisticImpl statistic;

    /** Number of entries already fetched via the base iterator. */
    private long nrOfEntries;

    /** Base iterator (is equal to this if this is a base iterator). */
    private final StackIteratorImpl baseIterator;

    /** Index within the stackTraceArray. */
    private int stackTraceIndex;

    /** The stack trace store for this iterator. */
    private final int[] stackStore;

    /** The network operations store for this iterator. */
    private final NetworkOperations[] networkOperationsStore;

    /** Index within this iterator. */
    private int storeIndex;

    /** Max. index within the store. */
    private int maxStoreIndex;

    private boolean isValid;

    /**
     * Constructor which should not be called directly
     * but via {@link StackStatisticImpl#getIterators(int)}.
     * 
     * @param statistic       the statistic
     * @param baseIterator    base iterator
     */
    public StackIteratorImpl(StackStatisticImpl statistic, StackIteratorImpl baseIterator) {
      this.statistic = statistic;
      // Every iterator owns its buffers, so different threads never write into the same store.
      stackStore = new int[STORE_SIZE];
      networkOperationsStore = new NetworkOperations[STORE_SIZE];
      for (int i=0; i < STORE_SIZE; i++) {
        networkOperationsStore[i] = NetworkOperations.EMPTY;
      }

      // The base iterator holds the shared read position and the shared progress counter. Every
      // other iterator reaches them through it.
      if (baseIterator == null) {
        // this is a base iterator
        this.baseIterator = this;
      } else {
        this.baseIterator = baseIterator;
      }
      // storeIndex starts at 0 and next() increments it first, so the first call always takes the
      // refill path.
      maxStoreIndex = 0;
      isValid = true;
      // Reading starts at logical index 1 because slot 0 is unused.
      stackTraceIndex = 1;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.snapshot.net.StackIterator#getStackIndex()
     */
    public int getStackIndex() {
      // This is only meaningful after next() has returned true.
      assert isValid;
      return stackStore[storeIndex];
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.snapshot.net.StackIterator#next()
     */
    public boolean next() {
      storeIndex++;
      if (storeIndex < maxStoreIndex) {
        return true;
      }
      // Locking on the base iterator makes reading and advancing the shared position one step.
      // Each logical index is therefore handed to exactly one iterator.
      synchronized (baseIterator) {
        storeIndex = 0;
        // This takes up to STORE_SIZE entries at a time. For example, 20,000 entries arrive in
        // batches of 8,192, 8,192 and 3,616, followed by 0.
        IntPair result = statistic.getFromStackTraceArray(baseIterator.stackTraceIndex, STORE_SIZE,  0,
          stackStore, networkOperationsStore);
        maxStoreIndex = result.getFirst();
        baseIterator.stackTraceIndex = result.getSecond();
        baseIterator.nrOfEntries += maxStoreIndex;
        // Once the entries are used up, every later call fetches 0 entries and keeps returning
        // false.
        if (maxStoreIndex > 0) {
          return true;
        } else {
          return false;
        }
      }
    }

    public long getProgress() {
      // The progress is shared by all iterators and kept in the base iterator.
      return baseIterator.nrOfEntries;
    }

    public long getMaxProgress() {
      // The maximum progress is the statistic's entry count, while progress counts the entries
      // handed out across all iterators.
      return statistic.nrOfEntries;
    }

    @Override
    public NetworkOperations getNetworkOperations() {
      assert isValid;
      return networkOperationsStore[storeIndex];
    }

  }

  /**
   * Get a set of StackIterator objects. Exactly maxNumberOfIterators objects are
   * returned. The returned StackIterator objects share their position, so each
   * entry is returned by only one of them, and can be used to distribute the
   * work easily to several threads.
   *
   * @param maxNumberOfIterators
   * the number of iterators the method returns
   * @return the iterators
   */
  public StackIteratorImpl[] getIterators(int maxNumberOfIterators) {
    assert(maxNumberOfIterators > 0);
    
    // The first iterator is the base iterator and all the others share its position.
    StackIteratorImpl[] result = new StackIteratorImpl[maxNumberOfIterators];
    StackIteratorImpl baseIterator = new StackIteratorImpl(this, null);
    result[0] = baseIterator;
    for (int i=1; i<maxNumberOfIterators; i++) {
      result[i] = new StackIteratorImpl(this, baseIterator);
    }
    return result;
  }

  @Override
  public long getSize() {
    return nrOfEntries;
  }

  @Override
  public NetworkOperations getNetworkOperations() {
    assert totalNetworkOperations != null;
    return totalNetworkOperations;
  }

  @Override
  public ResourceName[] getDependents() {
    // This returns null, not an empty array, when there are no dependents.
    return null;
  }

  @Override
  public boolean isModifiable() {
    // The content is fixed once created, since add() is private and is only called while reading
    // or creating.
    return false;
  }

  /**
   * Retrieve the stack indices and network operations from the internal arrays.
   * Write them into the output arrays. The number of stored elements will not
   * exceed the value of maxToAdd. All arrays should have a length of at least
   * maxToAdd. The returned values are the number of stored elements and the
   * next logical index to process.
   *
   * @param startIndex
   * starting logical index
   * @param maxToAdd
   * number of elements to add to the output array
   * @param offset
   * offset in output array
   * @param stackIndices
   * stack indices
   * @param times
   * network operations
   * @return the number of stored elements and the next logical index to process
   */
  private IntPair getFromStackTraceArray(final int startIndex, final int maxToAdd, final int offset,
                                   int[] stackIndices, NetworkOperations[] times) {
    int leftToAdd = maxToAdd;
    int currOffset = offset;
    // The bound is exclusive because valid logical indices are 1 to nrOfEntries.
    int maxIndex = nrOfEntries + 1;
    for (int i = startIndex; i < maxIndex; i++) {
      stackIndices[currOffset] = logicalIndexToStackIndexMap.get(i);
      times[currOffset] = logicalIndexToTime.get(i);
      currOffset++;
      if (--leftToAdd == 0) {
        // The second value is the index to resume from on the next call.
        return new IntPair(maxToAdd, i + 1);
      }
    }

    // A partial batch returns maxIndex as the resume point. A call starting there stores nothing
    // and returns a count of 0.
    return new IntPair(maxToAdd - leftToAdd, maxIndex);
  }
}
