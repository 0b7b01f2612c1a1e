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

/**
 * Stores the statistics for all allocations, independent from being on stack or on heap.<br>
 * We have two sets of rows and these rows are integrated by the iterator only.
 */
public final class ClassAndStackStatisticForAllAllocations extends AbstractResource implements
		  ClassAndStackStatistic {
	/** The serialization version. */
	private static final int VERSION = 0;

	/**
	 * Heap and stack rows are kept as two separate statistics. They are combined only while
	 * iterating and are never merged into one table.
	 */
	private final ClassAndStackStatistic heapStatistic;
	private final ClassAndStackStatistic stackStatistic;

	/**
	 * Reads the instance from a stream.
	 *
	 * @param reader input source
	 * @param name the name of the resource
	 * @param reporter the progress reporter
	 * @throws IOException if reading fails
	 */
	public ClassAndStackStatisticForAllAllocations(ResourceReader reader, ResourceName name,
												   ProgressReporter reporter) throws IOException {
		super(name);
		// Only version 0 is accepted. The heap part is read before the stack part, the same order
		// write uses, so swapping either side breaks reading.
		reader.readVersion(VERSION, VERSION);
		heapStatistic = new ClassAndStackStatisticImpl(reader, name, reporter);
		stackStatistic = new ClassAndStackStatisticImpl(reader, name, reporter);
	}

	private ClassAndStackStatisticForAllAllocations(ResourceName name,
													ClassAndStackStatistic heapStatistic,
													ClassAndStackStatistic stackStatistic) {
		super(name);
		this.heapStatistic = heapStatistic;
		this.stackStatistic = stackStatistic;
	}

	/**
	 * Create and initialize the data.
	 *
	 * @param name the resource name
	 * @param reporter the progress reporter
	 * @throws IOException if the data couldn't be read or written
	 * @throws OperationCanceledException if the operation was canceled
	 * @return the resource
	 */
	public static Resource create(ResourceName name, ProgressReporter reporter)
			  throws OperationCanceledException, IOException {
		// The heap part comes from create and the stack part from createForStackAllocations. Both
		// are built before the wrapper exists.
		ClassAndStackStatistic heap =
			  (ClassAndStackStatistic)ClassAndStackStatisticImpl.create(name, reporter);
		ClassAndStackStatistic stack =
			  (ClassAndStackStatistic)ClassAndStackStatisticImpl.createForStackAllocations(name, reporter);
		ClassAndStackStatisticForAllAllocations result =
			  new ClassAndStackStatisticForAllAllocations(name, heap, stack);
		return result;
	}

	/**
	 * @param writer target for data
	 * @param reporter writes progress information about the operation
	 * @throws IOException if an IO error occurred
	 */
	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		// The order must stay version, heap, stack to match the reading constructor.
		writer.writeVersion(VERSION);
		heapStatistic.write(writer, reporter);
		stackStatistic.write(writer, reporter);
	}

	@Override
	public long calculateWriteWork() {
		return heapStatistic.calculateWriteWork() + stackStatistic.calculateWriteWork();
	}

	@Override
	public boolean isModifiable() {
		// Modifiable as soon as either part is.
		return heapStatistic.isModifiable() || stackStatistic.isModifiable();
	}

	@Override
	public ResourceName[] getDependents() {
		// No dependents are reported; callers receive null, not an empty array.
		return null;
	}

	/**
	 * Joins the heap and stack iterators pairwise with a {@link JoiningClassAndStackIterator};
	 * iterators without a partner are returned as they are.
	 *
	 * @param nrOfIterators how many iterators are preferred
	 * @return the iterators
	 *
	 * @see com.sap.jvm.profiling.snapshot.alloc.ClassAndStackStatistic#getIterators(int)
	 */
	@Override
	public ClassAndStackIterator[] getIterators(int nrOfIterators) {
		// Both parts are asked for the same count but may return different lengths.
		ClassAndStackIterator[] heapIters = heapStatistic.getIterators(nrOfIterators);
		ClassAndStackIterator[] stackIters = stackStatistic.getIterators(nrOfIterators);

		// Index i pairs heap i with stack i, and the result takes the longer length. For example,
		// 3 heap and 2 stack iterators give 3 results: two joined iterators and the bare third
		// heap iterator.
		ClassAndStackIterator[] result =
			  new ClassAndStackIterator[Math.max(heapIters.length, stackIters.length)];
		for (int i = 0; i < result.length; i++) {
			if (i < heapIters.length && i < stackIters.length) {
				result[i] = new JoiningClassAndStackIterator(heapIters[i], stackIters[i]);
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
		// Heap totals come only from the heap part and stack totals only from the stack part.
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

	/**
	 * Returns all heap rows first, then all stack rows. Progress and maximum progress are the sums
	 * of both iterators.
	 */
	private class JoiningClassAndStackIterator implements ClassAndStackIterator {

		private final ClassAndStackIterator heapIter;
		private final ClassAndStackIterator stackIter;

		/**
		 * Turns false once and never turns back.
		 */
		private boolean useHeapIter = true;

		private JoiningClassAndStackIterator(ClassAndStackIterator heapIter,
											 ClassAndStackIterator stackIter) {
			this.heapIter = heapIter;
			this.stackIter = stackIter;
		}

		@Override
		public long getProgress() {
			return heapIter.getProgress() + stackIter.getProgress();
		}

		@Override
		public long getMaxProgress() {
			return heapIter.getMaxProgress() + stackIter.getMaxProgress();
		}

		@Override
		public boolean next() {

			// When the heap iterator runs out, the same call switches to the stack iterator and
			// advances it. That way, next never returns false while stack rows remain. After both
			// are exhausted, each call asks the stack iterator again.
			boolean result = getCurrentIter().next();

			if (!result && useHeapIter) {
				useHeapIter = false;
				result = getCurrentIter().next();
			}

			return result;
		}

		@Override
		public ClassObject getClassObject() {
			// Row getters read whichever iterator is current, so they describe the row that the
			// last next moved to.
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

		private ClassAndStackIterator getCurrentIter() {
			return useHeapIter ? heapIter : stackIter;
		}
	}
}
