package com.sap.jvm.profiling.snapshot.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This resource name element creates a calling method statistic by class for
 * the I/O trace.
 */
public final class CreateCallingMethodStatisticByClass implements
		ResourceNameElement {
	private static final String TAG = "create calling method statistic by class for the I/O trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Creates a CreateCallingMethodStatisticByClass.
	 */
	public CreateCallingMethodStatisticByClass() {
		super();
	}

	/**
	 * Creates a CreateCallingMethodStatisticByClass from the reader.
	 * 
	 * @param reader
	 *            Reader.
	 * @throws IOException
	 */
	public CreateCallingMethodStatisticByClass(ResourceReader reader)
			throws IOException {
		// Reads nothing, matching write, which stores no data. If state is ever added, both must
		// change together.
		super();
	}

	@Override
	public boolean equals(Object obj) {
		// Any instance equals any other. This is symmetric because the class is final.
		return obj instanceof CreateCallingMethodStatisticByClass;
	}

	@Override
	public int hashCode() {
		// The hash is a per-class constant taken from the toString text.
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "calling method statistic by class for the I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
