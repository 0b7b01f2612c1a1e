/*
 * Combines a heap allocation statistic and a stack allocation statistic into one statistic over
 * all allocations. The pair is stored as a version number, then the heap part, then the stack
 * part, and the reading constructor consumes them in that same order. Iteration pairs the two
 * parts' iterators by index: each joined iterator walks the heap entries first and then the stack
 * entries. Heap counts come only from the heap part and stack counts only from the stack part,
 * while size and write work are the sums of both.
 */
package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.resource.AbstractResource;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.ClassAndStackIterator;
import com.sap.jvm.profiling.snapshot.alloc.ClassAndStackStatistic;

import java.io.IOException;

public final class ClassAndStackStatisticForAllAllocations extends
		AbstractResource implements ClassAndStackStatistic {

	/**
	 * Format version; write emits it and the reading constructor checks it, passing the same
	 * constant as both arguments of readVersion.
	 */
	private static final int VERSION = 0;

	private final ClassAndStackStatistic heapStatistic;

	private final ClassAndStackStatistic stackStatistic;

	public ClassAndStackStatisticForAllAllocations(ResourceReader reader,
			ResourceName name, ProgressReporter reporter) throws IOException {
		super(name);
		// The order here must match write: version, heap part, stack part. Swapping the two part
		// reads would silently exchange heap and stack data, because both parts have the same
		// type.
		reader.readVersion(VERSION, VERSION);
		this.heapStatistic = new ClassAndStackStatisticImpl(reader, name,
				reporter);
		this.stackStatistic = new ClassAndStackStatisticImpl(reader, name,
				reporter);
	}

	private ClassAndStackStatisticForAllAllocations(ResourceName name,
			ClassAndStackStatistic heapStatistic,
			ClassAndStackStatistic stackStatistic) {
		super(name);
		this.heapStatistic = heapStatistic;
		this.stackStatistic = stackStatistic;
	}

	/**
	 * Builds both parts from the recorded allocation data under the same resource name. The heap
	 * part uses create and the stack part uses createForStackAllocations; both casts rely on those
	 * factories returning ClassAndStackStatistic instances.
	 */
	public static Resource create(ResourceName name, ProgressReporter reporter)
			throws OperationCanceledException, IOException {
		ClassAndStackStatistic heap = (ClassAndStackStatistic) ClassAndStackStatisticImpl.create(name,
				reporter);
		ClassAndStackStatistic stack = (ClassAndStackStatistic) ClassAndStackStatisticImpl
				.createForStackAllocations(name, reporter);
		return new ClassAndStackStatisticForAllAllocations(
				name, heap, stack);
	}

	
	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter)
			throws IOException {
		// Must stay in the same order as the reading constructor.
		writer.writeVersion(VERSION);
		heapStatistic.write(writer, reporter);
		stackStatistic.write(writer, reporter);
	}

	@Override
	public long calculateWriteWork() {
		return heapStatistic.calculateWriteWork()
				+ stackStatistic.calculateWriteWork();
	}

	@Override
	public boolean isModifiable() {
		// The combined statistic is modifiable as soon as either part is.
		return heapStatistic.isModifiable() || stackStatistic.isModifiable();
	}

	public ResourceName[] getDependents() {
		return null;
	}

	@Override
	public ClassAndStackIterator[] getIterators(int nrOfIterators) {
		// The same nrOfIterators is requested from both parts, but each part may return a
		// different number of iterators, so the result is sized to the longer array.
		ClassAndStackIterator[] heapIters = heapStatistic
				.getIterators(nrOfIterators);
		ClassAndStackIterator[] stackIters = stackStatistic
				.getIterators(nrOfIterators);
		ClassAndStackIterator[] result = new ClassAndStackIterator[Math.max(
				heapIters.length, stackIters.length)];
		// For example, 3 heap iterators and 2 stack iterators give 3 results: indices 0 and 1 are
		// joined iterators, and index 2 is the heap iterator alone. A reversed mismatch leaves the
		// extra stack iterators unjoined.
		for (int i = 0; i < result.length; ++i) {
			if (i < heapIters.length && i < stackIters.length) {
				result[i] = new JoiningClassAndStackIterator(heapIters[i],
						stackIters[i]);
			} else if (i >= heapIters.length) {
				result[i] = stackIters[i];
			} else {
				assert (i >= stackIters.length);
				result[i] = heapIters[i];
			}
		}
		return result;
	}

	@Override
	public long getSize() {
		return heapStatistic.getSize() + stackStatistic.getSize();
	}

	@Override
	public long getHeapObjects() {
		return heapStatistic.getHeapObjects();
	}

	@Override
	public long getHeapBytes() {
		return heapStatistic.getHeapBytes();
	}

	@Override
	public long getStackObjects() {
		return stackStatistic.getStackObjects();
	}

	@Override
	public long getStackBytes() {
		return stackStatistic.getStackBytes();
	}

	private class JoiningClassAndStackIterator implements ClassAndStackIterator {

		private final ClassAndStackIterator heapIter;
		private final ClassAndStackIterator stackIter;

		/**
		 * Starts on the heap iterator and flips to false once the heap iterator is exhausted. It
		 * is never reset, so every accessor afterwards reads the stack iterator.
		 */
		private boolean useHeapIter = true;

		private JoiningClassAndStackIterator(ClassAndStackIterator heapIter,
				ClassAndStackIterator stackIter) {
			this.heapIter = heapIter;
			this.stackIter = stackIter;
		}

		@Override
		public long getProgress() {
			// Sums both sources so that progress runs from 0 to the summed maximum across the
			// switch from heap to stack.
			return this.heapIter.getProgress() + this.stackIter.getProgress();
		}

		@Override
		public long getMaxProgress() {
			return this.heapIter.getMaxProgress()
					+ this.stackIter.getMaxProgress();
		}

		@Override
		public boolean next() {
			// The first false from the heap iterator is not returned. Instead the stack iterator
			// is advanced once, so callers see one continuous sequence. A false from the stack
			// iterator after the switch ends the iteration.
			boolean result = getCurrentIter().next();
			if (!result && this.useHeapIter) {
				// switching from heap to stack
				this.useHeapIter = false;
				result = getCurrentIter().next();
			}
			return result;
		}

		@Override
		public ClassObject getClassObject() {
			return getCurrentIter().getClassObject();
		}

		@Override
		public int getClassIndex() {
			return getCurrentIter().getClassIndex();
		}

		@Override
		public int getStackIndex() {
			return getCurrentIter().getStackIndex();
		}

		@Override
		public long getHeapObjects() {
			return getCurrentIter().getHeapObjects();
		}

		@Override
		public long getHeapBytes() {
			return getCurrentIter().getHeapBytes();
		}

		@Override
		public long getStackObjects() {
			return getCurrentIter().getStackObjects();
		}

		@Override
		public long getStackBytes() {
			return getCurrentIter().getStackBytes();
		}

		@Override
		public boolean isStackAllocation() {
			return getCurrentIter().isStackAllocation();
		}

		@Override
		public boolean isHeapAllocation() {
			return getCurrentIter().isHeapAllocation();
		}

		/**
		 * All per-entry accessors go through this method, so they report the entry of whichever
		 * source the last next call positioned.
		 */
		private ClassAndStackIterator getCurrentIter() {
			return this.useHeapIter ? this.heapIter : this.stackIter;
		}

	}
}
