/*
 * A task that returns a T and may throw any Throwable; ThreadRunner runs it.
 */
package com.sap.jvm.util.threads;

public interface VoidRunnable<T> {

	T run() throws Throwable;
	
}
