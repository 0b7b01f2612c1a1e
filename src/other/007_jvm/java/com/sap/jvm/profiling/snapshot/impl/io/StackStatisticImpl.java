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
import com.sap.jvm.profiling.util.pair.IntPair;
import com.sap.jvm.profiling.util.splitarray.SplitArray32;
import com.sap.jvm.profiling.util.splitarray.SplitArrayObject;

import java.io.IOException;

public final class StackStatisticImpl extends AbstractResource implements
    StackStatistic
{
  /**
   * The version is written first and checked first on reading, so any change to the entry layout
   * must change this value.
   */
  private static final int VERSION = 2;
  
  /**
   * Logical indexes start at 1, and 0 in stackIndexToLogicalIndexMap means the stack index has not
   * been seen yet. Slot 0 of the two logical-index arrays is therefore never used.
   */
  private final SplitArray32             stackIndexToLogicalIndexMap;
  private final SplitArray32             logicalIndexToStackIndexMap;
  /**
   * Holds the summed I/O operations per logical index. Each entry is replaced by a new sum and
   * never changed in place.
   */
  private final SplitArrayObject<IOOperations> logicalIndexToTime;
  /**
   * Counts distinct stack indexes, not added values. It is also the highest logical index in use.
   */
  private int                            nrOfEntries;
  private IOOperations                    totalIOOperations;
  
  /**
   * Constructs an empty stack statistic.
   * 
   * @param name
   *          The name of the resource to be handled with this statistic
   */
  public StackStatisticImpl(final ResourceName name)
  {
    super(name);

    this.stackIndexToLogicalIndexMap = new SplitArray32();
    this.logicalIndexToStackIndexMap = new SplitArray32();
    this.logicalIndexToTime = new SplitArrayObject<>(0);
    this.totalIOOperations = IOOperations.EMPTY;
  }

  /**
   * Constructs a stack statistic from an input stream, which has the binary
   * form that results from the
   * {@link StackStatisticImpl#write(ResourceWriter, ProgressReporter)}
   * method.
   * 
   * @param resourceReader
   *          An input stream from which we read the binary presentation of the
   *          stack statistic
   * @param name
   *          A resource name
   * @param reporter
   *          A progress reporter,
   * @throws IOException
   *           Reading the statistic from the input stream went wrong
   */
  public StackStatisticImpl(
      final ResourceReader resourceReader,
      final ResourceName name, final ProgressReporter reporter)
      throws IOException
  {
    this(name);

    // The layout after the version is an entry count followed by that many pairs of stack index
    // and I/O operations.
    resourceReader.readVersion(VERSION);

    final int nrOfEntries = resourceReader.readInt32();
    reporter.setWork(
        I18n.___2("Reading the stack statistic ... (<%> %)"), nrOfEntries);
    // Entries are added in file order, so the logical indexes are rebuilt exactly as they were
    // when written.
    for (long i = 0; i < nrOfEntries; i += 1)
    {
      reporter.reportNextOrThrow();
      final int stackIndex = resourceReader.readInt32();
      final IOOperations IOOperations = new IOOperations(resourceReader);
      this.add(stackIndex, IOOperations);
    }

    // The file holds each stack index once. A repeated index would be merged into one entry and
    // make this count smaller.
    assert this.nrOfEntries == nrOfEntries;
    
    this.finish();
  }

  /**
   * Constructs a resource by analyzing the samples.
   * 
   * @param name
   *          A resource name
   * @param reporter
   *          A progress reporter,
   * @return A resource of this class
   * @throws IOException
   *           Reading a sample fails
   * @throws OperationCanceledException
   *           The user has cancelled the resource generation
   */
  public static Resource create(
      final ResourceName name,
      final ProgressReporter reporter)
      throws OperationCanceledException, IOException
  {
    // Every sample is added, and samples with the same stack index are summed into one entry.
    final IOValueIterator it = new IOValueIterator(
        name,
        reporter,
        I18n.___2("Analyzing the samples ... (<%> %)"));
    final StackStatisticImpl result = new StackStatisticImpl(name);
    while (it.next())
    {
      result.add(it.getStackIndex(), it.getValue());
    }
    result.finish();
    return result;
  }

  /**
   * @see Resource#write(ResourceWriter, ProgressReporter)
   *
   */
  @Override
  public void write(
      final ResourceWriter resourceWriter,
      final ProgressReporter reporter)
      throws IOException
  {
    // Must mirror the reading constructor: version, count, then the entries in logical index
    // order.
    resourceWriter.writeVersion(VERSION);
    resourceWriter.writeInt32(this.nrOfEntries);

    // Create an iterator to traverse the stack statistic.
    final StackIteratorImpl it = this.getIterators(1)[0];

    reporter.setWork(
        I18n.___2("Writing the stack statistic ... (<%> %)"),
        this.nrOfEntries);
    // Loops over the known count rather than until next() fails, so the number of written pairs
    // always matches the count written above.
    for (int i = 0; i < this.nrOfEntries; i += 1)
    {
      reporter.reportNextOrThrow();
      final boolean hasNext = it.next();
      assert hasNext;
      resourceWriter.writeInt32(it.getStackIndex());
      it.getIOOperations().write(resourceWriter);
    }
  }

  /**
   * @see Resource#calculateWriteWork()
   *
   */
  @Override
  public long calculateWriteWork()
  {
    return this.nrOfEntries;
  }

  /**
   * Add a stack trace with a certain value to the stack statistic.
   * 
   * @param stackTrace
   *          A stack trace.
   * @param value
   *          The associated value.
   */
  private void add(final int stackTrace, final IOOperations value)
  {
    // The total includes every added value, so it equals the sum of all entry values.
    this.totalIOOperations = totalIOOperations.getSum(value);
    
    // Grows the lookup so that stackTrace is a valid position before it is read.
    this.stackIndexToLogicalIndexMap.resize(stackTrace + 1);
    int logicalIndex = this.stackIndexToLogicalIndexMap.get(stackTrace);
    // The first sighting of a stack index gets the next logical index. For example, stacks 7, 3, 7
    // get logical indexes 1, 2, 1, and the count ends at 2.
    if (logicalIndex == 0)
    {
      ++this.nrOfEntries;
      logicalIndex = this.nrOfEntries;
      this.stackIndexToLogicalIndexMap.set(stackTrace, logicalIndex);

      // Both logical-index arrays are kept at nrOfEntries + 1 because slot 0 is unused. New value
      // slots start as EMPTY so the sum below has an operand.
      this.logicalIndexToStackIndexMap.resize(this.nrOfEntries + 1);
      this.logicalIndexToTime.resize(this.nrOfEntries + 1,
          IOOperations.EMPTY);
      this.logicalIndexToStackIndexMap.set(logicalIndex, stackTrace);
    }
    
    // For a repeated stack index this accumulates. For a new one it adds to EMPTY.
    this.logicalIndexToTime.set(logicalIndex,
        this.logicalIndexToTime.get(logicalIndex).getSum(value));
  }

  /**
   * This method is called whenever no additions should be made to the
   * statistic.
   */
  private void finish()
  {
    // Nothing to do.
  }

  /**
   * Returns the number of entries in the stack statistic.
   * 
   * @return The number of entries in the stack statistic.
   */
  public long getNrOfEntries()
  {
    return this.nrOfEntries;
  }

  /**
   * Returns a number of iterators for traversing the stack's content. The
   * first iterator is the base iterator of all others.
   * 
   * @param nrOfIterators
   *          The number of iterators.
   * @return The array of Stack iterators.
   */
  public StackIteratorImpl[] getIterators(final int nrOfIterators)
  {
    // The first iterator is the base. The others share its position and progress, so together they
    // visit each entry once.
    assert nrOfIterators > 0;
    final StackIteratorImpl[] result = new StackIteratorImpl[nrOfIterators];
    final StackIteratorImpl baseIterator = new StackIteratorImpl(
        this,
        null);
    result[0] = baseIterator;
    for (int i = 1; i < nrOfIterators; i += 1)
    {
      result[i] = new StackIteratorImpl(this, baseIterator);
    }
    return result;
  }

  /**
   * @see Resource#getSize()
   *
   */
  @Override
  public long getSize()
  {
    return this.nrOfEntries;
  }

  /**
   * Returns the total I/O operations in the stack trace statistic.
   * 
   * @return The sum of the I/O operations of all entries in the stack statistic.
   */
  @Override
  public IOOperations getIOOperations()
  {
    assert this.totalIOOperations != null;
    return this.totalIOOperations;
  }

  /**
   * @see Resource#getDependents()
   *
   */
  @Override
  public ResourceName[] getDependents()
  {
    // This statistic depends on no other resource.
    return null;
  }

  /**
   * @see Resource#isModifiable()
   *
   */
  @Override
  public boolean isModifiable()
  {
    return false;
  }

  /**
   * Copies up to maxToAdd entries, starting at the logical index startIndex,
   * into the given arrays. Returns the number of copied entries and the next
   * logical index.
   */
  private IntPair getFromStackTraceArray(
      final int startIndex,
      final int maxToAdd,
      final int offset,
      final int[] stackTraceIndex,
      final IOOperations[] value)
  {
    int leftToAdd = maxToAdd;
    int currOffset = offset;
    // Logical indexes run from 1 to nrOfEntries inclusive.
    final int maxIndex = this.nrOfEntries + 1;

    // startIndex at or past maxIndex copies nothing and returns (0, maxIndex), which is how
    // exhausted iterators stop.
    for (int i = startIndex; i < maxIndex; i += 1)
    {
      stackTraceIndex[currOffset] = this.logicalIndexToStackIndexMap.get(i);
      value[currOffset] = this.logicalIndexToTime.get(i);
      currOffset += 1;
      leftToAdd -= 1;
      if (leftToAdd == 0)
        return new IntPair(maxToAdd, i + 1);
    }

    // A partial last block. With 10000 entries and blocks of 8192, the calls return (8192, 8193),
    // then (1808, 10001), then (0, 10001).
    return new IntPair(maxToAdd - leftToAdd, maxIndex);
  }

  /**
   * Class for an iterator for the stack statistic.
   * 
   * For accelerating access to the data, the iterator works in bulk, i.e. it
   * reads a number of entries and skips through this bulk as long as possible.
   * All iterators created together share the position and the progress value
   * of their base iterator.
   */
  public static final class StackIteratorImpl implements StackIterator
  {
    /**
     * Number of entries an iterator fetches per refill while holding the base iterator's lock.
     */
    private static final int                                      STORE_SIZE = 8192;

    private final StackStatisticImpl                                            statistic;
    /**
     * Only the base iterator's field is updated and read. It sums the entries handed out to all
     * iterators sharing it.
     */
    private long                                                  nrOfEntries;

    /**
     * Points to itself for a base iterator, so next() can always lock and advance baseIterator.
     */
    private final StackIteratorImpl                                             baseIterator;
    private int                                                   stackTraceIndex;
    private final int[]                                           stackStore;
    private final IOOperations[]                                  ioOperationsStore;
    private int                                                   storeIndex;
    private int                                                   maxStoreIndex;
    private boolean                                               isValid;

    /**
     * Instantiates the iterator.
     * 
     * @param statistic
     *          The stack statistic that should be iterated.
     * @param baseIterator
     *          <tt>null</tt> if no base iterator exists, otherwise the base
     *          iterator for this iterator.
     */
    public StackIteratorImpl(
        final StackStatisticImpl statistic,
        final StackIteratorImpl baseIterator)
    {
      this.statistic = statistic;

      this.stackStore = new int[STORE_SIZE];
      this.ioOperationsStore = new IOOperations[STORE_SIZE];
      // Prefilled so the store never holds null before the first refill.
      for (int i = 0; i < STORE_SIZE; i += 1)
      {
        this.ioOperationsStore[i] = IOOperations.EMPTY;
      }

      if (baseIterator == null)
        this.baseIterator = this;
      else
        this.baseIterator = baseIterator;

      this.maxStoreIndex = 0;
      this.isValid = true;
      // Logical indexes start at 1, since slot 0 is unused.
      this.stackTraceIndex = 1;
    }

    /**
     * @see StackIterator#getStackIndex()
     *
     */
    @Override
    public int getStackIndex()
    {
      assert this.isValid;
      return this.stackStore[storeIndex];
    }

    /**
     * @see StackIterator#next()
     *
     */
    @Override
    public boolean next()
    {
      // storeIndex and maxStoreIndex both start at 0, so the first call always refills and then
      // points at slot 0.
      this.storeIndex += 1;
      if (this.storeIndex < this.maxStoreIndex)
        return true;

      // Holding the base iterator's lock hands each sharing iterator a disjoint block of logical
      // indexes.
      synchronized (this.baseIterator)
      {
        this.storeIndex = 0;
        IntPair result = this.statistic.getFromStackTraceArray(
            this.baseIterator.stackTraceIndex,
            STORE_SIZE,
            0,
            this.stackStore,
            this.ioOperationsStore);
        this.maxStoreIndex = result.getFirst();
        this.baseIterator.stackTraceIndex = result.getSecond();
        // Progress counts entries fetched into stores, which may be more than entries consumed so
        // far.
        this.baseIterator.nrOfEntries += this.maxStoreIndex;
        return this.maxStoreIndex > 0;
      }
    }

    /**
     * @see StackIterator#getProgress()
     *
     */
    @Override
    public long getProgress()
    {
      // The shared progress of all iterators built together, not of this one alone.
      return this.baseIterator.nrOfEntries;
    }

    /**
     * @see StackIterator#getMaxProgress()
     *
     */
    @Override
    public long getMaxProgress()
    {
      return this.statistic.nrOfEntries;
    }

    /**
     * @see StackIterator#getIOOperations()
     *
     */
    @Override
    public IOOperations getIOOperations()
    {
      assert this.isValid;
      return ioOperationsStore[this.storeIndex];
    }
  }
}
