/*
 * An iterable set of Value2D points that reports whether it is empty and its long size, and takes
 * back its iterators through dispose.
 */
package com.sap.jvm.profiling.ui.graph.dataset;

import com.sap.jvm.profiling.ui.graph.geometry.Value2D;

import java.util.Iterator;

public interface Value2DSet extends Iterable<Value2D> {

	boolean isEmpty();
	long getSize();

    void dispose(final Iterator<Value2D> iterator);
}
