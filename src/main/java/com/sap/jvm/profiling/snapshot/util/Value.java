/*
 * Interface for values that add another value of the same type.
 */
package com.sap.jvm.profiling.snapshot.util;

public interface Value<T extends Value<?>> {

	public T getSum(T valueToAdd);
	
}
