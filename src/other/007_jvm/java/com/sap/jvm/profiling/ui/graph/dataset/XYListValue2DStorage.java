/*
 * Presents an XYList as a read-only series of Value2D points whose x is shifted by a fixed offset.
 * Reads by index, by iterator and by predicate search all turn list x into shown x with xToVx.
 * Lookups by shown x go back through vxToX, which rounds to the nearest long. Iterators read one
 * element ahead so hasNext can answer without touching the list. Those from iterator and
 * getChunkIterator are closed through disposeIterator, while those from getValues close the list
 * iterator themselves once exhausted.
 */
package com.sap.jvm.profiling.ui.graph.dataset;

import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.util.dataset.XLongPredicate;
import com.sap.jvm.profiling.util.dataset.XYList;
import com.sap.jvm.profiling.util.dataset.XYListIterator;
import com.sap.jvm.profiling.util.thread.ThreadRunner;

import java.io.IOException;
import java.util.Iterator;

/**
 * Read-only storage of {@link Value2D}s backed by an {@link XYList}.
 */
public class XYListValue2DStorage implements Value2DStorage {
	
	private final XYList list;
	/**
	 * Added to every list x to give the shown x, and subtracted again in vxToX.
	 */
	private final long xOffset;
	private final double minY;
	private final double maxY;
	
	/**
	 * Uses no x shift and reads the y bounds from the list once, here, storing them for getMinY
	 * and getMaxY.
	 */
	public XYListValue2DStorage(XYList list) {
		this.list = list;
		this.xOffset = 0L;
		this.minY = list.getMinY();
		this.maxY = list.getMaxY();
	}
	
	/**
	 * Lets the caller shift x and set the y bounds directly; minY and maxY are stored as given and
	 * not checked against the list.
	 */
	public XYListValue2DStorage(XYList list, long xOffset, double minY, double maxY) {
		this.list = list;
		this.xOffset = xOffset;
		this.minY = minY;
		this.maxY = maxY;
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.ui.graph.dataset.Value2DStorage#appendValue(com.sap.jvm.profiling.ui.graph.geometry.Value2D)
	 */
	@Override
	public void appendValue(Value2D val) {
		throw new RuntimeException("Not implemented");
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.ui.graph.dataset.Value2DStorage#addSortedValue(com.sap.jvm.profiling.ui.graph.geometry.Value2D)
	 */
	@Override
	public void addSortedValue(Value2D newValue) {
		throw new RuntimeException("Not implemented");
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.ui.graph.dataset.Value2DStorage#removeAll()
	 */
	@Override
	public void removeAll() {
		throw new RuntimeException("Not implemented");
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.ui.graph.dataset.Value2DStorage#removeLast()
	 */
	@Override
	public void removeLast() {
		throw new RuntimeException("Not implemented");
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.ui.graph.dataset.Value2DStorage#removeLast(long)
	 */
	@Override
	public void removeLast(long count) {
		throw new RuntimeException("Not implemented");
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.ui.graph.dataset.Value2DStorage#getSize()
	 */
	@Override
	public long getSize() {
		return list.getSize();
	}
	
	@Override
	public Value2D getValueAt(long idx) {
		// Each index is cast to int before it reaches the list, so it must fit in an int.
		return new Value2D(xToVx(list.getX((int)idx)), list.getY((int)idx), list.isEmphasized((int)idx));
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.ui.graph.dataset.Value2DStorage#getValueXAt(long)
	 */
	@Override
	public double getValueXAt(long idx) {
		return xToVx(list.getX((int)idx));
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.ui.graph.dataset.Value2DStorage#indexedBS(double)
	 */
	@Override
	public long indexedBS(double valueToFind) {
		// Converts the shown x back to list x before searching: with xOffset 10, the value 12.6
		// becomes 13 and then 3.
		return list.getIndexOfX(vxToX(valueToFind));
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.ui.graph.dataset.Value2DStorage#getChunkIterator(long, long)
	 */
	@Override
	public Iterator<Value2D> getChunkIterator(long elementOffset, long elements) {
		// The list iterator takes an inclusive end index, so offset 5 with 3 elements asks for
		// indices 5 through 7.
		return new IteratorAdapter(list.getIterator((int) elementOffset, (int) (elementOffset + elements - 1)));
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.ui.graph.dataset.Value2DStorage#iterator()
	 */
	@Override
	public Iterator<Value2D> iterator() {
		return new IteratorAdapter(list.getIterator(0, (int) (getSize() - 1)));
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.ui.graph.dataset.Value2DStorage#disposeIterator(java.util.Iterator)
	 */
	@Override
	public void disposeIterator(Iterator<Value2D> iterator) {
		((IteratorAdapter)iterator).close();
		return;
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.ui.graph.dataset.Value2DStorage#performSafeOperationAsync(java.lang.Runnable)
	 */
	@Override
	public void performSafeOperationAsync(Runnable task) {
		ThreadRunner.run(task);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.ui.graph.dataset.Value2DStorage#performSafeOperationSync(java.lang.Runnable)
	 */
	@Override
	public void performSafeOperationSync(Runnable task) {
		task.run();
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.ui.graph.dataset.Value2DStorage#close()
	 */
	@Override
	public void close() throws IOException {
	}

	public double getMinY() {
		return minY;
	}

	public double getMaxY() {
		return maxY;
	}
	
	/**
	 * Adapts XYListIterator to Iterator.
	 */
	public class IteratorAdapter implements Iterator<Value2D>{

		private final XYListIterator it;

		private boolean hasNext;
		
		public IteratorAdapter(XYListIterator it) {
			this.it = it;
			// Advances once up front so the first element is ready and hasNext already says
			// whether there is one.
			hasNext = it.next();
		}
		
		/* (non-Javadoc)
		 * @see java.util.Iterator#hasNext()
		 */
		@Override
		public boolean hasNext() {
			return hasNext;
		}

		/* (non-Javadoc)
		 * @see java.util.Iterator#next()
		 */
		@Override
		public Value2D next() {
			// The current element's fields are copied before it.next() moves the list iterator on.
			final double x = xToVx(it.x);
			final double y = it.y;
			final boolean emphazized = it.emphasized;
			hasNext = it.next();
			return new Value2D(x, y, emphazized);
		}

		/* (non-Javadoc)
		 * @see java.util.Iterator#remove()
		 */
		@Override
		public void remove() {
			throw new RuntimeException("Not implemented");
		}

		public void close() {
			it.close();
		}
		
	}

	@Override
	public long getLowest(long start, final XPredicate predicate) {
		// Wraps the caller's predicate so it is tested against shifted x values while the list
		// walks its own x values.
		return list.getLowest((int) start, new XLongPredicate() {
			@Override
			public boolean applies(long x) {
				return predicate.applies(xToVx(x));
			}
		});
	}

	@Override()
	public long getHighest(long start, final XPredicate predicate) {
		return list.getHighest((int) start, new XLongPredicate() {
			@Override
			public boolean applies(long x) {
				return predicate.applies(xToVx(x));
			}
		});
	}
	
	public void setData(Value2D value, Object data) { throw new UnsupportedOperationException(); }
	
	public Object getData(Value2D value) {
		// Both coordinates go back to the list's longs: x through vxToX, and y by adding 0.5 and
		// truncating, so 2.5 looks up 3 and 2.4 looks up 2.
		return list.getData(vxToX(value.x), (long)(0.5 + value.y));
	}

	public Iterable<Value2D> getValues(final long fromIndex, final long toIndex) {
		return new Iterable<Value2D>() {
			@Override
			public Iterator<Value2D> iterator() {
				return new Iterator<Value2D>() {
					// Unlike getChunkIterator, toIndex here is exclusive: fromIndex 0 and toIndex
					// 4 reads indices 0 through 3.
					XYListIterator it = list.getIterator((int)fromIndex, ((int)toIndex) - 1);
					boolean valid = it.next();
					boolean closed = false;

					@Override
					public boolean hasNext() {
						// Closes the list iterator the first time hasNext finds it exhausted; the
						// closed flag keeps later hasNext calls from closing it again.
						if (!valid && !closed) {
							it.close();
							closed = true;
						}
						return valid;
					}

					@Override
					public Value2D next() {
						Value2D result = new Value2D(xToVx(it.x), it.y, it.emphasized);
						valid = it.next();
						return result;
					}

					@Override
					public void remove() {
						throw new UnsupportedOperationException();
					}
				};
			}
		};
	}
	private long xToVx(long x) {
		return x + xOffset;
	}

	/**
	 * Rounds half away from zero before removing the offset: with xOffset 0, 2.5 gives 3 and -2.5
	 * gives -3, because the cast truncates toward zero.
	 */
	private long vxToX(double vx) {
		if (vx < 0) {
			return (long)(vx - 0.5) - xOffset;
		}

		return (long)(vx + 0.5) - xOffset;
	}
}
