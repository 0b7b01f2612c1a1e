/*
 * Sums IOOperations per stack index and hands the sums out in chunks to one or more iterators. add
 * maps each new stack index to a dense logical index, starting at 1 in first-seen order. A stored
 * 0 means the stack index has not been seen yet. The two index maps and the per-entry sums are
 * kept in step, and a grand total is kept alongside them. write emits the entries in logical
 * order, and the reader constructor replays them through add, so the same mapping is rebuilt.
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

public final class StackStatisticImpl extends AbstractResource implements
		StackStatistic {

	private final static int VERSION = 2;

	/**
	 * Indexed by stack index. It holds that index's logical index, or 0 if none has been assigned
	 * yet.
	 */
	private final SplitArray32 stackIndexToLogicalIndexMap;
	/**
	 * Indexed by logical index from 1 to nrOfEntries. Slot 0 is never assigned.
	 */
	private final SplitArray32 logicalIndexToStackIndexMap;
	/**
	 * Summed IOOperations per logical index. New slots start as IOOperations.EMPTY.
	 */
	private final SplitArrayObject<IOOperations> logicalIndexToTime;
	private IOOperations totalIOOperations;
	/**
	 * Count of distinct stack indices, which is also the highest logical index in use.
	 */
	private int nrOfEntries;

	public StackStatisticImpl(ResourceName name) {
		super(name);
		this.stackIndexToLogicalIndexMap = new SplitArray32();
		this.logicalIndexToStackIndexMap = new SplitArray32();
		this.logicalIndexToTime = new SplitArrayObject<IOOperations>(0);
		this.totalIOOperations = IOOperations.EMPTY;
	}

	public StackStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
		this (name);

		reader.readVersion(VERSION);
		int readNrOfEntries = reader.readInt32();
		reporter.setWork(I18n.___2("Reading the stack statistic ... (<%> %)"), readNrOfEntries);
		for (long i = 0; i < readNrOfEntries; ++i)
		{
			reporter.reportNextOrThrow();

			int stackIndex = reader.readInt32();
			IOOperations ioOperations = new IOOperations (reader);
			// Entries go through add rather than being set directly, so the maps and the grand
			// total are rebuilt exactly as create builds them.
			this.add (stackIndex, ioOperations);
		}

		// Holds when every stored stack index is distinct, as write produces. Write emits one
		// entry per logical index.
		assert(this.nrOfEntries == readNrOfEntries);

		this.finish();
	}

	public static Resource create(ResourceName name, ProgressReporter reporter) throws OperationCanceledException, IOException {
		IOValueIterator it = new IOValueIterator(name, reporter, I18n.___2("Analyzing the samples ... (<%> %)"));
		StackStatisticImpl result = new StackStatisticImpl(name);
		while (it.next()) {
			result.add(it.getStackIndex(), it.getValue());
		}
		result.finish();
		return result;
	}

	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		writer.writeVersion(VERSION);
		writer.writeInt32(this.nrOfEntries);
		// A single iterator walks logical indices 1..nrOfEntries in order, so reading the stream
		// back assigns the same logical indices.
		StackIteratorImpl it = this.getIterators(1)[0];
		reporter.setWork(I18n.___2("Writing the stack statistic ... (<%> %)"), this.nrOfEntries);
		for (int i = 0; i < this.nrOfEntries; ++i)
		{
			reporter.reportNextOrThrow();

			boolean hasNext = it.next();
			assert hasNext;
			writer.writeInt32(it.getStackIndex());
			it.getIOOperations().write(writer);
		}
	}

	public long calculateWriteWork() {
		return this.nrOfEntries;
	}

	private void add (int stackIndex, IOOperations ioOperations) {
		totalIOOperations = totalIOOperations.getSum(ioOperations);
		// Grows the map so stackIndex can be addressed. A value of 0 read back is taken to mean
		// not yet seen.
		stackIndexToLogicalIndexMap.resize(stackIndex + 1);
		int logicalIndex = stackIndexToLogicalIndexMap.get(stackIndex);
		// Example: adds for stack 42, then 7, then 42 map 42 to 1 and 7 to 2. The third add finds
		// 1 and only adds to its sum, leaving nrOfEntries at 2.
		if (logicalIndex == 0) {
			nrOfEntries++;

			logicalIndex = nrOfEntries;
			stackIndexToLogicalIndexMap.set(stackIndex, logicalIndex);

			// Sized nrOfEntries + 1 because logical indices start at 1.
			logicalIndexToStackIndexMap.resize(nrOfEntries + 1);
			logicalIndexToTime.resize(nrOfEntries + 1, IOOperations.EMPTY);
			logicalIndexToStackIndexMap.set(logicalIndex, stackIndex);
		}

		// getSum's result is stored back, so the slot accumulates every value for this stack
		// index.
		logicalIndexToTime.set(logicalIndex,
				logicalIndexToTime.get(logicalIndex).getSum(ioOperations));
	}

	private void finish() {
		//nothing to be done
	}

	public long getNrOfEntries() {
		return this.nrOfEntries;
	}

	public StackIteratorImpl[] getIterators(int nrOfIterators) {
		assert nrOfIterators > 0;

		StackIteratorImpl[] result = new StackIteratorImpl[nrOfIterators];
		StackIteratorImpl baseIterator = new StackIteratorImpl(this, null);
		result[0] = baseIterator;
		for (int i = 1; i < nrOfIterators; ++i){
			result[i] = new StackIteratorImpl(this, baseIterator);
		}
		return result;
	}

	public long getSize() {
		return this.getNrOfEntries();
	}

	public IOOperations getIOOperations() {
		assert this.totalIOOperations != null;
		return this.totalIOOperations;
	}

	public ResourceName[] getDependents() {
		return null;
	}

	public boolean isModifiable() {
		return false;
	}

	/**
	 * Copies up to maxToAdd entries, starting at logical index startIndex, into the arrays from
	 * offset. It returns the number copied and the next logical index to read. Example: with 10000
	 * entries and max 8192, start 1 gives (8192, 8193), then (1808, 10001), then (0, 10001).
	 */
	private IntPair getFromStackTraceArray(int startIndex, int maxToAdd,
			int offset, int[] stackIndices, IOOperations[] times) {
		int leftToAdd = maxToAdd;
		int currOffset = offset;
		int maxIndex = nrOfEntries + 1;
		for (int i = startIndex; i < maxIndex; i++) {
			stackIndices[currOffset] = logicalIndexToStackIndexMap.get(i);
			times[currOffset] = logicalIndexToTime.get(i);
			currOffset++;
			if (--leftToAdd == 0) {
				return new IntPair(maxToAdd, i + 1);
			}
		}
		return new IntPair((maxToAdd - leftToAdd), maxIndex);
	}

	/**
	 * Buffers up to STORE_SIZE entries at a time. Refills take the next chunk from a cursor held
	 * on the base iterator, so iterators created together split the entries without overlap.
	 */
	public static final class StackIteratorImpl implements StackIterator {

		private static final int STORE_SIZE = 8192;

		private final StackStatisticImpl statistic;
		/**
		 * Used on the base iterator only: the number of entries fetched by all iterators that
		 * share it.
		 */
		private long nrOfEntries;

		private final StackIteratorImpl baseIterator;
		/**
		 * Used on the base iterator only: the next logical index to fetch.
		 */
		private int stackTraceIndex;

		private final int[] stackStore;
		private final IOOperations[] ioOperationsStore;
		private int storeIndex;
		private int maxStoreIndex;

		private boolean isValid;

		public StackIteratorImpl(StackStatisticImpl statistic,
				StackIteratorImpl baseIterator) {
			this.statistic = statistic;
			this.stackStore = new int[STORE_SIZE];

			this.ioOperationsStore = new IOOperations[STORE_SIZE];
			for (int i = 0; i < STORE_SIZE; i++) {
				this.ioOperationsStore[i] = IOOperations.EMPTY;
			}

			if (baseIterator == null){
				this.baseIterator = this;
			}else{
				this.baseIterator = baseIterator;
			}

			// With maxStoreIndex at 0, the first next() moves storeIndex to 1, which is not below
			// 0, so it refills and resets storeIndex to 0 before any read.
			this.maxStoreIndex = 0;
			this.isValid = true;
			this.stackTraceIndex = 1;
		}

		public int getStackIndex(){
			assert isValid;

			// Meaningful only after next() has returned true.
			return stackStore[storeIndex];
		}

		public boolean next() {
			storeIndex++;

			if (storeIndex < maxStoreIndex) {
				return true;
			} else {
				// Locking the base iterator makes fetching a chunk and advancing the shared cursor
				// one step for all sharing iterators.
				synchronized (baseIterator) {
					// reset store if end of store is reached
					storeIndex = 0;

					IntPair result = statistic.getFromStackTraceArray(baseIterator.stackTraceIndex,
							STORE_SIZE, 0,stackStore,ioOperationsStore);
					maxStoreIndex = result.getFirst();
					baseIterator.stackTraceIndex = result.getSecond();

					// Progress counts entries fetched into stores, not entries already consumed.
					baseIterator.nrOfEntries += maxStoreIndex;

					// Once the cursor passes nrOfEntries, every later refill copies nothing, so
					// next() keeps returning false.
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
			return this.statistic.nrOfEntries;
		}

		public IOOperations getIOOperations(){
			assert isValid;

			return ioOperationsStore[storeIndex];
		}
	}

}
