/*
 * Holds a throwable reference and an array of stack trace elements, both required to be non-null
 * at construction, and exposes the elements by index.
 */
package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.ExtendedStackTrace;
import com.sap.vmc.core.monitor.stacktrace.ExtendedStackTraceElement;
import com.sap.vmc.core.monitor.stacktrace.ObjectReference;

@Deprecated
public final class ExtendedStackTraceImpl implements ExtendedStackTrace {
	private ObjectReference throwable;
	private final ExtendedStackTraceElement[] elements;
	
	//methods extended stacktrace user wants to see
	
	public ObjectReference getThrowable() {
		return throwable;
	}
	
	public int getNrOfStackTraceElements() {
		return elements.length;
	}
	
	public ExtendedStackTraceElement getElement(int index) {
		return elements[index];
	}

	//constructors

	public ExtendedStackTraceImpl(ObjectReference throwable, ExtendedStackTraceElement[] elements) {
		if(throwable==null) {
			throw new NullPointerException("throwable is null");
		}
		if (elements==null) {
			throw new NullPointerException("elements is null");
		}

		this.throwable=throwable;
		// Cloning the array means later changes to the caller's array do not alter what is seen
		// here, though the element objects themselves are shared.
		this.elements=(ExtendedStackTraceElement[])elements.clone();
	}

}
