/*
 * Declares storage for an ordered sequence of Value2D points addressed by long indices. It covers
 * appending and sorted insertion, removal from the end, lookup by index and by x, full and ranged
 * iteration with explicit disposal of iterators, tasks run through safe-operation hooks, closing,
 * and arbitrary data attached to single points.
 */
package com.sap.jvm.profiling.ui.graph.dataset;

import com.sap.jvm.profiling.ui.graph.geometry.Value2D;

import java.io.IOException;
import java.util.Iterator;

public interface Value2DStorage extends Iterable<Value2D> {

	void appendValue(final Value2D e);
	
	void addSortedValue(final Value2D e);
	void removeAll();
	void removeLast();
	void removeLast(final long count);
	long getSize();
	Value2D getValueAt(final long idx);

	double getValueXAt(final long idx);

	long indexedBS(final double x);

	Iterator<Value2D> getChunkIterator(final long elementOffset, final long elements);
	
	Iterator<Value2D> iterator();

    void disposeIterator(final Iterator<Value2D> iterator);
    
	void performSafeOperationAsync(final Runnable task);
	void performSafeOperationSync(final Runnable task);

	long getLowest(final long start, final XPredicate predicate);

	long getHighest(final long start, final XPredicate predicate);
	
	void close() throws IOException;

	void setData(Value2D index, Object data);

	Object getData(Value2D index);

	
}
