/*
 * Column of objects of one type, read by index.
 */
package com.sap.jvm.profiling.snapshot.util.column;

public interface ObjectColumn<T> extends Column {

	public T get(int index);
	
}
