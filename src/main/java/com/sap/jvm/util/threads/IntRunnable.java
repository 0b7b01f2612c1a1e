/*
 * A task that takes one int parameter, returns a T and may throw any Exception.
 */
package com.sap.jvm.util.threads;

public interface IntRunnable<T> {

	T run(int param) throws Exception;

}
