package com.sap.jvm.profiling.snapshot.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This resource name element creates a called method statistic by class loader
 * for the I/O trace.
 */
public final class CreateCalledMethodStatisticByClassLoader implements
		ResourceNameElement {
	private static final String TAG = "create called method statistic by class loader for the io trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Creates a CreateCalledMethodStatisticByClassLoader.
	 */
	public CreateCalledMethodStatisticByClassLoader() {
		super();
	}

	/**
	 * Creates a CreateCalledMethodStatisticByClassLoader from the reader.
	 * 
	 * @param reader
	 *            Reader.
	 * @throws IOException
	 */
	public CreateCalledMethodStatisticByClassLoader(ResourceReader reader)
			throws IOException {
		// Reads nothing, matching write, which stores no data. If state is ever added, this
		// constructor and write must change together.
		super();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateCalledMethodStatisticByClassLoader;
	}

	@Override
	public int hashCode() {
		// Instances hold no state and are all equal, so the hash is a per-class constant taken
		// from toString.
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "called method statistic by class loader for the I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
