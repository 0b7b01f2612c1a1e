/*
 * Serves as a resource name element for the thread id statistic controller of the network I/O
 * trace, and it holds no state. Both constructors leave nothing to set, write emits no bytes, and
 * every instance equals every other.
 */
package com.sap.jvm.profiling.controller.impl.model.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateThreadIdStatisticController implements ResourceNameElement {

	private final static String TAG = "create thread id statistic controller for the network io trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Creates a {@link CreateThreadIdStatisticController}.
	 */
	public CreateThreadIdStatisticController() {
	}

	/**
	 * Creates a {@link CreateThreadIdStatisticController} with {@link ResourceReader}
	 * 
	 * @param resourceReader
	 *            the ResourceReader
	 * @throws IOException
	 *             if an I/O error occurs.
	 */
	public CreateThreadIdStatisticController(ResourceReader resourceReader) throws IOException {
	}

	/**
	 * Equality is decided by type alone because the class has no fields. Any two instances are
	 * interchangeable, and null yields false through instanceof.
	 */
	@Override
	public boolean equals(Object obj) {
		return (obj instanceof CreateThreadIdStatisticController);
	}

	/**
	 * Derived from the fixed toString text, so equal instances always share one hash code, as the
	 * equals contract requires.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "a thread id statistic controller for the network I/O trace";
	}

	@Override
	public void write(ResourceWriter resourceWriter) throws IOException {
	}
}
