/*
 * Sums network operations per stack index and keeps a running total over all input. Each new stack
 * index gets the next logical index, starting at 1, and its operations are summed into dense
 * arrays at that position. A reverse map lets the entries be walked in order of first appearance.
 * Entries come either from a reader (version, count, then that many stack-index and operations
 * pairs) or from a NetworkValueIterator in create. Reading back goes through StackIteratorImpl,
 * which copies batches from the dense arrays. Iterators made together share one cursor held by the
 * first, so they split the entries between them rather than each seeing all of them.
 */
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
import com.sap.jvm.profiling.util.splitarray.SplitArray32;
import com.sap.jvm.profiling.util.splitarray.SplitArrayObject;
import com.sap.jvm.util.pair.IntPair;

import java.io.IOException;

public final class StackStatisticImpl 
extends    AbstractResource 
implements StackStatistic {
    
    /**
     * Written first by write and checked by readVersion on read, so the layout of the entries must
     * not change without changing it.
     */
    private static final int VERSION = 2;
    
    /**
     * A value of 0 means the stack index has not been seen; this is why logical indices start at
     * 1.
     */
    private final SplitArray32              stackIndexToLogicalIndexMap;
    /**
     * Inverse of the map above; slot 0 is never set because logical index 0 is not used.
     */
    private final SplitArray32              logicalIndexToStackIndexMap;
    /**
     * Summed operations per logical index, grown in step with the reverse map; slot 0 is unused.
     */
    private final SplitArrayObject<NetworkOperations> logicalIndexToTime;
    private       NetworkOperations         totalNetworkOperations;
    /**
     * Count of distinct stack indices, which is also the highest logical index in use.
     */
    private       int                       nrOfEntries;
    
    public StackStatisticImpl(final ResourceName name) {
        super(name);
        
        this.stackIndexToLogicalIndexMap = new SplitArray32();
        this.logicalIndexToStackIndexMap = new SplitArray32();
        this.logicalIndexToTime          = new SplitArrayObject<NetworkOperations>(0);
        this.totalNetworkOperations      = NetworkOperations.EMPTY;
    }
    
    public StackStatisticImpl(final ResourceReader   reader,
                              final ResourceName     name,
                              final ProgressReporter reporter) 
    throws IOException {
        this(name);
        
        reader.readVersion(VERSION);
        // Entry count stored by write; it sets the progress work and the loop bound.
        final int readNrOfEntries = reader.readInt32();
        
        reporter.setWork(I18n.___2("Reading the stack statistic ... (<%> %)"), readNrOfEntries);
        
        // Every pair goes through add, so a stack index repeated in the input would be merged, and
        // the assert below would then fail when assertions are on.
        for (long i = 0; i < readNrOfEntries; i++) {
            // One progress step per entry, matching the work set just above.
            reporter.reportNextOrThrow();
            final int stackIndex = reader.readInt32();
            final NetworkOperations networkOps = new NetworkOperations(reader);
            
            add(stackIndex, networkOps);
        }
        
        assert nrOfEntries == readNrOfEntries;
        
        finish();
    }
    
    public static Resource create(final ResourceName     name,
                                  final ProgressReporter reporter) 
    throws OperationCanceledException, 
           IOException {
        final NetworkValueIterator it = new NetworkValueIterator
                                        (name, reporter, I18n.___2("Analyzing the samples ... (<%> %)"));
        
        final StackStatisticImpl result = new StackStatisticImpl(name);
        
        while (it.next()) {
            // Repeated stack indices from the iterator are merged by add into a single entry.
            result.add(it.getStackIndex(), it.getValue());
        }
        
        result.finish();
        
        return result;
    }
    
    public void write(final ResourceWriter   writer,
                      final ProgressReporter reporter) 
    throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(nrOfEntries);
        
        // A single iterator is its own base, so it walks every entry from logical index 1 onward
        // in order of first appearance.
        final StackIteratorImpl it = getIterators(1)[0];
        
        reporter.setWork(I18n.___2("Writing the stack statistic ... (<%> %)"), nrOfEntries);
        
        // Runs exactly nrOfEntries times, and the iterator yields that many entries, so hasNext is
        // expected to be true on every pass.
        for (int i = 0; i < nrOfEntries; i++) {
            reporter.reportNextOrThrow();
            boolean hasNext = it.next();
            
            assert hasNext;
            
            writer.writeInt32(it.getStackIndex());
            it.getNetworkOperations().write(writer);
        }
    }
    
    /**
     * One unit per entry, the same amount write passes to setWork.
     */
    public long calculateWriteWork() {
        return nrOfEntries;
    }
    
    /**
     * Example: add(5, a), add(2, b), add(5, c) gives stack 5 logical index 1 and stack 2 logical
     * index 2; slot 1 then holds a+c, slot 2 holds b, the total is a+b+c and nrOfEntries is 2.
     */
    private void add(final int stackIndex, final NetworkOperations networkOperations) {
        // update total network operations for statistic
        totalNetworkOperations = totalNetworkOperations.getSum(networkOperations);
        
        // check for existing entry
        stackIndexToLogicalIndexMap.resize(stackIndex + 1);
        
        // The resize just before keeps stackIndex within the map; a 0 here is read as an unseen
        // stack index.
        int logicalIndex = stackIndexToLogicalIndexMap.get(stackIndex);
        if (logicalIndex == 0) {
            nrOfEntries++;
            logicalIndex = nrOfEntries;
            stackIndexToLogicalIndexMap.set(stackIndex, logicalIndex);
            
            // new entry, extend data
            logicalIndexToStackIndexMap.resize(nrOfEntries + 1);
            // The new slot starts at EMPTY so that the getSum below adds onto empty operations.
            logicalIndexToTime         .resize(nrOfEntries + 1, NetworkOperations.EMPTY);
            
            logicalIndexToStackIndexMap.set(logicalIndex, stackIndex);
        }
        
        // add operations to existing
        logicalIndexToTime.set(logicalIndex, 
                               logicalIndexToTime.get(logicalIndex).getSum(networkOperations));
    }
    
    private void finish() {
    }
    
    public long getNrOfEntries() {
        return nrOfEntries;
    }
    
    /**
     * The first iterator is the base, and the others share its cursor under a lock on it. Each
     * entry therefore goes to exactly one of them: with 3 iterators and 20000 entries, batches of
     * 8192, 8192 and 3616 go to whichever iterator calls next first.
     */
    public StackIteratorImpl[] getIterators(final int nrOfIterators) {
        assert nrOfIterators > 0;
        final StackIteratorImpl result[] = new StackIteratorImpl[nrOfIterators];
        final StackIteratorImpl baseIterator = new StackIteratorImpl(this, null);
        result[0] = baseIterator;
        for (int i = 1; i < nrOfIterators; i++) {
            result[i] = new StackIteratorImpl(this, baseIterator);
        }
        return result;
    }
    
    public long getSize() {
        return nrOfEntries;
    }
    
    public NetworkOperations getNetworkOperations() {
        assert totalNetworkOperations != null;
        return totalNetworkOperations;
    }
    
    public ResourceName[] getDependents() {
        return null;
    }
    
    public boolean isModifiable() {
        return false;
    }
    
    /**
     * Copies entries from logical index startIndex up to nrOfEntries inclusive into the arrays
     * from offset onward, at most maxToAdd of them. It returns the count copied and the next
     * logical index. With nrOfEntries 10, start 1 and max 8192 it returns (10, 11); a later call
     * starting at 11 copies nothing and returns (0, 11).
     */
    private IntPair getFromStackTraceArray(final int                  startIndex, 
                                           final int                  maxToAdd, 
                                           final int                  offset, 
                                           final int[]                stackIndices,
                                           final NetworkOperations[] times) {
        int leftToAdd  = maxToAdd;
        int currOffset = offset;
        int maxIndex   = nrOfEntries + 1;

        for (int i = startIndex; i < maxIndex; i++) {
            stackIndices[currOffset] = logicalIndexToStackIndexMap.get(i);
            times[currOffset] = logicalIndexToTime.get(i);
            currOffset++;
            if (--leftToAdd == 0) {
                // The batch is full, so the full count is returned and the next call resumes right
                // after index i.
                return new IntPair(maxToAdd, i + 1);
            }
        }
        
        return new IntPair(maxToAdd - leftToAdd, maxIndex);
    }
    
    public final static class StackIteratorImpl implements StackIterator {
        /**
         * Number of entries fetched per refill of an iterator's private store.
         */
        private static final int STORE_SIZE = 8 * 1024;
        
        private final StackStatisticImpl    statistic;
        /**
         * Only the base iterator's value is updated: entries handed out so far to all iterators
         * sharing it.
         */
        private       long                  nrOfEntries;
        private final StackIteratorImpl     baseIterator;
        /**
         * Only the base iterator's value is used: the next logical index to hand out, shared by
         * all its siblings.
         */
        private       int                   stackTraceIndex;
        private final int[]                 stackStore;
        private final NetworkOperations[]   networkOperationsStore;
        private       int                   storeIndex;
        /**
         * Count of valid entries in the current store; entries beyond it are stale.
         */
        private       int                   maxStoreIndex;
        private       boolean               isValid;
        
        public StackIteratorImpl(final StackStatisticImpl statistic,
                                 final StackIteratorImpl  baseIterator) {
            this.statistic    = statistic;
            this.stackStore   = new int[STORE_SIZE];
            this.networkOperationsStore = new NetworkOperations[STORE_SIZE];
            
            for (int i = 0; i < STORE_SIZE; i++) {
                // Slots start as EMPTY, so the store never holds null before its first refill.
                this.networkOperationsStore[i] = NetworkOperations.EMPTY;
            }
            
            if (baseIterator == null) {
                this.baseIterator = this;
            } else {
                this.baseIterator = baseIterator;
            }
            // With storeIndex and maxStoreIndex both 0, the first next() increments past the batch
            // and refills at once.
            this.maxStoreIndex = 0;
            this.isValid      = true;
            // Starts at 1 because logical index 0 is never used.
            this.stackTraceIndex = 1;
        }
        
        /**
         * Meaningful only after next() has returned true.
         */
        public int getStackIndex() {
            assert isValid;
            return stackStore[storeIndex];
        }
        
        public boolean next() {
            // Fast path: the current batch is still being consumed, so no lock is needed.
            storeIndex++;
            if (storeIndex < maxStoreIndex) {
                return true;
            } else {
                // Locking the base serialises the claiming of ranges among siblings, while each
                // iterator copies into its own store.
                synchronized (baseIterator) {
                    storeIndex = 0;
                    final IntPair result;
                    result = statistic.getFromStackTraceArray(baseIterator.stackTraceIndex, 
                                                              STORE_SIZE, 
                                                              0,
                                                              stackStore,
                                                              networkOperationsStore);
                    maxStoreIndex = result.getFirst();
                    baseIterator.stackTraceIndex  = result.getSecond();
                    // Progress counts entries claimed by all siblings, which can run ahead of the
                    // entries actually consumed.
                    baseIterator.nrOfEntries     += maxStoreIndex;
                    if (maxStoreIndex > 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        
        public long getProgress() {
            return baseIterator.nrOfEntries;
        }
        
        public long getMaxProgress() {
            // The statistic's full entry count, so progress ends at this value once every batch
            // has been claimed.
            return statistic.nrOfEntries;
        }
        
        public NetworkOperations getNetworkOperations() {
            assert isValid;
            return networkOperationsStore[storeIndex];
        }
    }
}
