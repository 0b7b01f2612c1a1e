/*
 * Sums TimeAndDist values per stack trace index and keeps a grand total. Each distinct stack index
 * gets a dense logical index, starting at 1, in order of first appearance. The statistic is built
 * either by scanning sample events through PerformanceValueIterator in create, or by reading a
 * previously written resource. write emits entries in logical order, so reading them back
 * re-creates the same numbering. StackIteratorImpl walks logical indices in blocks; several
 * iterators can share one base iterator's cursor, so that threads split the entries between them
 * without overlap.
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
 * Calculates and stores aggregated sum of dist over stack trace indices.
 */
public final class StackStatisticImpl extends AbstractResource implements StackStatistic {
    
    /**
     * Written by write and checked by readVersion in the reading constructor; both sides depend on
     * the entry layout below.
     */
    private static final int VERSION = 2;
    
    /**
     * A logical index of 0 means the stack index has not been seen yet. For this reason logical
     * indices start at 1, and slot 0 of the two logical-index arrays stays unused.
     */
    private final SplitArray32 stackIndexToLogicalIndexMap;     // map of stack index to logical index
    private final SplitArray32 logicalIndexToStackIndexMap;     // map of logical index to stack index
    private final SplitArrayObject<TimeAndDist> logicalIndexToTime;  // array of times sorted by logical index    
    /**
     * Starts EMPTY and grows through getSum on every add, including repeated stack indices.
     */
    private TimeAndDist totalTime = SimpleTimeAndDist.EMPTY;    // the sum of all stack traces and dists
    /**
     * Also the highest logical index handed out so far.
     */
    private int nrOfEntries;                                   // the number of stack traces with distribution
    
    
    /**
     * Creates an empty StackStatistic.
     * @param name ResourceName that describes the resource.
     */
    public StackStatisticImpl(ResourceName name) {
        super(name);
        this.stackIndexToLogicalIndexMap = new SplitArray32();
        this.logicalIndexToStackIndexMap = new SplitArray32();
        this.logicalIndexToTime = new SplitArrayObject<TimeAndDist>(0);
    }
    
    public StackStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
        this(name);
        reader.readVersion(VERSION);
        int readNrOfEntries = reader.readInt32();
        reporter.setWork(I18n._s("Reading the stack statistic ... (<%> %)"), readNrOfEntries);
        // Entries come in logical order with distinct stack indices, so add assigns them the same
        // logical indices they had when written.
        for (long i = 0; i < readNrOfEntries; i++) {
            reporter.reportNextOrThrow();
            int stackIndex = reader.readInt32();
            TimeAndDist time = new SimpleTimeAndDist(reader);
            add(stackIndex, time);
        }
        // Holds only if the stored stack indices are distinct, since duplicates would be merged
        // into one entry by add.
        assert nrOfEntries == readNrOfEntries;
        finish();
    }

    public static Resource create(ResourceName name, ProgressReporter reporter) 
    throws OperationCanceledException, IOException {       
        PerformanceValueIterator it =
            PerformanceValueIterator.getEventIterator(name,
                reporter, I18n._s("Analyzing the samples ... (<%> %)"));
        StackStatisticImpl result = new StackStatisticImpl(name);
        // Every sample the event iterator yields, after any running-type filter in the name, is
        // added under its stack trace index.
        while (it.next()) {
            result.add(it.getStackTraceIndex(), it.getValue());
        }
        
        result.finish();
        
        return result;
    }
    
    // Note: we do not save all stack traces, only the ones that used by events
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(nrOfEntries);
        // A single iterator starts at logical index 1 and visits every entry, and the loop stops
        // after nrOfEntries, so next must succeed on each pass.
        StackIteratorImpl it = getIterators(1)[0];
        reporter.setWork(I18n._s("Writing the stack statistic ... (<%> %)"), nrOfEntries);
        for (int i = 0; i < nrOfEntries; i++) {
            reporter.reportNextOrThrow();
            boolean hasNext = it.next();
            assert hasNext;
            writer.writeInt32(it.getStackIndex());
            it.getTimeAndDist().write(writer);
        }        
    }
    
    public long calculateWriteWork() {
        return nrOfEntries;
    }
    
    /**
     * Adds a element to the sum. 
     * @param stackIndex the stack trace index
     * @param time the sample distributions
     */
    private void add(int stackIndex, TimeAndDist time) {
        // Example: add(5,a), add(9,b), add(5,c) gives stack 5 logical index 1 with a+c, stack 9
        // logical index 2 with b, nrOfEntries 2 and a total of a+b+c.
        totalTime = totalTime.getSum(time);
        // Grows the map so that get and set at stackIndex are in range.
        stackIndexToLogicalIndexMap.resize(stackIndex + 1);
        int logicalIndex = stackIndexToLogicalIndexMap.get(stackIndex);
        if (logicalIndex == 0) {
            ++nrOfEntries;
            logicalIndex = nrOfEntries;
            stackIndexToLogicalIndexMap.set(stackIndex, logicalIndex);
            logicalIndexToStackIndexMap.resize(nrOfEntries + 1);
            // New time slots are filled with EMPTY so the getSum below always has a value to add
            // to.
            logicalIndexToTime.resize(nrOfEntries + 1, SimpleTimeAndDist.EMPTY);
            logicalIndexToStackIndexMap.set(logicalIndex, stackIndex);
        }
        logicalIndexToTime.set(logicalIndex, logicalIndexToTime.get(logicalIndex).getSum(time));
    }
    
    /**
     * Needs to be called at the end to finish the statistic; currently nothing to do.
     */
    private void finish() {
    }
    
    public long getNrOfEntries() {
        return nrOfEntries;
    }
    
    /**
     * The first iterator is the base, and the others share its cursor and progress counter.
     * Together they hand out each entry exactly once, in blocks of STORE_SIZE. nrOfIterators must
     * be positive.
     */
    public StackIteratorImpl[] getIterators(int nrOfIterators) {
        assert nrOfIterators > 0;
        StackIteratorImpl[] result = new StackIteratorImpl[nrOfIterators];
        StackIteratorImpl baseIterator = new StackIteratorImpl(this, null);
        result[0] = baseIterator;
        for (int i = 1; i < nrOfIterators; i++) {
            result[i] = new StackIteratorImpl(this, baseIterator);
        }
        return result;
    }   
    
    /**
     * The iterator is only thread-safe if there is one base iterator plus additional iterators derived from that and
     * if all iterators except the base itertor are only accessed through next() (the last restriction does not
     * apply to the base iterator). 
     */
    public static final class StackIteratorImpl implements StackIterator {
        
        /**
         * Number of entries each iterator copies per refill under the base iterator's lock.
         */
        private static final int STORE_SIZE = 8192;
        
        private final StackStatisticImpl statistic;
        /**
         * Only the base iterator's counter is updated, under its lock, and it counts entries
         * handed out to all iterators sharing it.
         */
        private long nrOfEntries;
        private final StackIteratorImpl baseIterator;
        /**
         * Next logical index to hand out; only the base iterator's field is used, and it starts at
         * 1 because slot 0 is unused.
         */
        private int stackTraceIndex;
        private final int[] stackStore;
        private final TimeAndDist[] timeStore;
        
        private int storeIndex;
        private int maxStoreIndex;
        private boolean isValid;
        
        public StackIteratorImpl(StackStatisticImpl statistic, StackIteratorImpl baseIterator) {
            this.statistic = statistic;
            this.stackStore = new int[STORE_SIZE];
            this.timeStore = new TimeAndDist[STORE_SIZE];
            for (int i = 0; i < STORE_SIZE; i++) {
                timeStore[i] = SimpleTimeAndDist.EMPTY;
            }
            if (baseIterator == null) {
                this.baseIterator = this;
            } else {
                this.baseIterator = baseIterator;
            }
            // With storeIndex and maxStoreIndex both 0, the first next increments storeIndex to 1,
            // fails the bound check and triggers a refill.
            this.maxStoreIndex = 0;
            this.isValid = true;
            this.stackTraceIndex = 1;
        }
        
        public int getStackIndex() {
            assert isValid;
            return stackStore[storeIndex];
        }

        public boolean next() {
            ++storeIndex;
            if (storeIndex < maxStoreIndex) {
                return true;
            } else {
                // need to refill the stores
                synchronized (baseIterator) {
                    // the other thread might have already filled it
                    storeIndex = 0;
                    // Copies the next block from the shared cursor and advances the cursor inside
                    // the lock, so two iterators never receive the same entries. Once the cursor
                    // reaches the end, refills return 0 and the cursor stays put, so further calls
                    // keep returning false.
                    IntPair result = statistic.getFromStackTraceArray(baseIterator.stackTraceIndex, STORE_SIZE, 0, stackStore, timeStore);
                    // After a refill, entries sit at positions 0 to maxStoreIndex-1 and storeIndex
                    // is 0.
                    maxStoreIndex = result.getFirst();
                    baseIterator.stackTraceIndex = result.getSecond();
                    baseIterator.nrOfEntries += maxStoreIndex;
                    if (maxStoreIndex > 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
           
        }   

        
        /**
         * Shared by all iterators on the same base, so it reports combined progress against
         * getMaxProgress.
         */
        public long getProgress() {
            return baseIterator.nrOfEntries;
        }


        
        public long getMaxProgress() {
            return statistic.nrOfEntries;
        }
        
        public TimeAndDist getTimeAndDist() {
            assert isValid;
            return timeStore[storeIndex];
        }        

        
    }
    
    // Resource interface
    
    public long getSize() {
        // Size is measured in entries, the same unit as calculateWriteWork.
        return nrOfEntries;
    }

    
    public ResourceName[] getDependents() {
        return null;
    }
    
    public boolean isModifiable() {
        return false;
    }
    
    // StackStatistic interface
    
    public TimeAndDist getTimeAndDist() {
        assert totalTime != null;
        return totalTime;
    }
    
    /**
     * Copies logical slots from startIndex up to nrOfEntries into the arrays from offset on, at
     * most maxToAdd of them, and returns the count copied with the next start index. Example with
     * 10000 entries and maxToAdd 8192: start 1 returns (8192, 8193), start 8193 returns (1808,
     * 10001), and start 10001 returns (0, 10001).
     */
    private IntPair getFromStackTraceArray(int startIndex, int maxToAdd, int offset, int[] stackIndices, TimeAndDist[] times) {
        int leftToAdd = maxToAdd;
        int currOffset = offset;
        int maxIndex = nrOfEntries + 1;
        for (int i = startIndex; i < maxIndex; i++) {
            stackIndices[currOffset] = logicalIndexToStackIndexMap.get(i);
            times[currOffset] = logicalIndexToTime.get(i);
            ++currOffset;
            // Stops as soon as the block is full; the next start is the slot after the last one
            // copied.
            if (--leftToAdd == 0) {
                return new IntPair(maxToAdd, i + 1);
            }
        }
        return new IntPair(maxToAdd - leftToAdd, maxIndex);
            
    }


    
}
