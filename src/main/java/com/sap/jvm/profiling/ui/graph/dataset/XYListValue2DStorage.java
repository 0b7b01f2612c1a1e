/*
 * Adapts an XYList of long x values into read-only Value2D storage whose x values are shifted by
 * xOffset into view coordinates and converted back by rounding on lookup. The mutating methods
 * throw instead of changing the list. Iterators from iterator() and getChunkIterator must be
 * handed back to disposeIterator, which closes the underlying list iterator. Iterators from
 * getValues close themselves once hasNext finds them exhausted.
 */
package com.sap.jvm.profiling.ui.graph.dataset;

import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.util.dataset.XLongPredicate;
import com.sap.jvm.profiling.util.dataset.XYList;
import com.sap.jvm.profiling.util.dataset.XYListIterator;
import com.sap.jvm.util.threads.ThreadRunner;

import java.io.IOException;
import java.util.Iterator;

public class XYListValue2DStorage implements Value2DStorage {
	
	private final XYList list;
	private final long xOffset;
	private final double minY;
    private final double maxY;
	
	/**
	 * The Y bounds are read from the list only once, here, and getMinY/getMaxY return these stored
	 * values.
	 */
	public XYListValue2DStorage(XYList list) {
		this.list = list;
		this.xOffset = 0;
		this.minY = list.getMinY();
		this.maxY = list.getMaxY();
    }

	/**
	 * The offset and Y bounds come from the caller and are not checked against the list.
	 */
	public XYListValue2DStorage(XYList list, long xOffset, double minY, double maxY) {
		this.list = list;
		this.xOffset = xOffset;
		this.minY = minY;
		this.maxY = maxY;
    }

	public void appendValue(Value2D val) {
	    throw new RuntimeException("Not implemented");
    }

	public void addSortedValue(Value2D newValue) {
	    throw new RuntimeException("Not implemented");
    }

	public void removeAll() {
	    throw new RuntimeException("Not implemented");
    }

	public void removeLast() {
	    throw new RuntimeException("Not implemented");
    }

	public void removeLast(long count) {
	    throw new RuntimeException("Not implemented");
    }

	public long getSize() {
	    return list.getSize();
    }

	public Value2D getValueAt(long idx) {
	    return new Value2D(xToVx(list.getX((int)idx)), list.getY((int)idx), list.isEmphasized((int)idx));
    }

	public double getValueXAt(long idx) {
		return xToVx(list.getX((int)idx));
    }

	/**
	 * The view x is rounded back to a list x before the lookup, e.g. with xOffset 100, x 105.6
	 * becomes 106 - 100 = 6.
	 */
	public long indexedBS(double x) {
	    return list.getIndexOfX(vxToX(x));
    }

	/**
	 * The list iterator takes a first and last index, so 5 elements from offset 10 request indices
	 * 10 to 14.
	 */
	public Iterator<Value2D> getChunkIterator(long elementOffset, long elements) {
	    return new IteratorAdapter(list.getIterator((int)elementOffset, (int)(elementOffset + elements - 1)));
    }

	public Iterator<Value2D> iterator() {
	    return new IteratorAdapter(list.getIterator(0, (int)(getSize() - 1)));
    }

	/**
	 * Only accepts iterators created by this class; any other Iterator causes a
	 * ClassCastException.
	 */
	public void disposeIterator(Iterator<Value2D> iterator) {
		((IteratorAdapter)iterator).close();
	}

	public void performSafeOperationAsync(Runnable task) {
	    ThreadRunner.run(task);
    }

	/**
	 * Runs on the caller's thread, while the async variant hands the task to ThreadRunner.
	 */
	public void performSafeOperationSync(Runnable task) {
	    task.run();
    }

	public void close() throws IOException {
	    //following the close contract
    }

	public double getMinY() {
	    return minY;
    }

	public double getMaxY() {
	    return maxY;
    }

	/**
	 * Pairs the list's maximum x with its last y, and the result is never emphasized.
	 */
	public Value2D getLastValue() {
	    return new Value2D(xToVx(list.getMaxX()), list.getLastY(), false);
    }
	

	/**
	 * Reads one element ahead: the constructor moves onto the first element, and next() copies the
	 * current element before advancing, so hasNext reflects the last advance. The adapter does not
	 * close itself.
	 */
	public class IteratorAdapter implements Iterator<Value2D> {

		private final XYListIterator it;
		private boolean hasNext;

		public IteratorAdapter(XYListIterator it) {
			this.it = it;
			this.hasNext = it.next();
        }
		
		public boolean hasNext() {
			return hasNext;
        }

		public Value2D next() {
			double x = xToVx(it.x);
			double y = it.y;
			boolean emphazized = it.emphasized;
			hasNext = it.next();
			return new Value2D(x, y, emphazized);
        }

		public void remove() {
			throw new RuntimeException("Not implemented");
        }
		
		public void close() {
			it.close();
		}
	}

	/**
	 * The predicate sees shifted view x values while the list searches its raw x values.
	 */
	public long getLowest(long start, XPredicate predicate) {
	    return list.getLowest((int)start, new XLongPredicate() {

			public boolean applies(long x) {
				return predicate.applies(xToVx(x));
            }
		});
    }

	public long getHighest(long start, XPredicate predicate) {
	    return list.getHighest((int)start, new XLongPredicate() {

			public boolean applies(long x) {
				return predicate.applies(xToVx(x));
            }
		});
    }

	public void setData(Value2D value, Object data) {
	    throw new UnsupportedOperationException();
    }

	public Object getData(Value2D value) {
		// Both coordinates are rounded back to longs, e.g. a y of 3.4 becomes (long)3.9 = 3.
		return list.getData(vxToX(value.x), (long)(0.5 + value.y));
    }

	/**
	 * toIndex is exclusive. If the caller stops before hasNext returns false, the list iterator
	 * stays open.
	 */
	public Iterable<Value2D> getValues(final long fromIndex, final long toIndex) {
	    return new Iterable<Value2D>() {

			public Iterator<Value2D> iterator() {
				return new Iterator<Value2D>() {
					
					XYListIterator it = list.getIterator((int)fromIndex, (int)toIndex - 1);
					boolean valid = it.next();
					boolean closed = false;

					public boolean hasNext() {
						if (!valid && !closed) {
							it.close();
							closed = true;
						}
						return valid;
                    }

					public Value2D next() {
						Value2D result = new Value2D(xToVx(it.x), it.y, it.emphasized);
						valid = it.next();
						return result;
                    }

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
	 * Rounds half away from zero before removing the offset, e.g. -2.5 becomes -3 and 2.5 becomes
	 * 3.
	 */
	private long vxToX(double vx) {
		if (vx < 0) {
			return (long)(vx - 0.5) - xOffset;
		} else {
			return (long)(vx + 0.5) - xOffset;
		}
	}
}
