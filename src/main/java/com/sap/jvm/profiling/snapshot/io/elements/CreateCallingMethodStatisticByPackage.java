package com.sap.jvm.profiling.snapshot.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This resource name element creates a calling method statistic by package for
 * the I/O trace.
 */
public final class CreateCallingMethodStatisticByPackage implements
		ResourceNameElement {
	private static final String TAG = "create calling method statistic by package for the I/O trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Creates a CreateCallingMethodStatisticByPackage.
	 */
	public CreateCallingMethodStatisticByPackage() {
		super();
	}

	/**
	 * Creates a CreateCallingMethodStatisticByPackage from the given reader.
	 * 
	 * @param reader
	 *            Reader.
	 * @throws IOException
	 */
	public CreateCallingMethodStatisticByPackage(ResourceReader reader)
			throws IOException {
		// Reads nothing, matching write, which stores no data. If state is ever added, this
		// constructor and write must change together.
		super();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateCallingMethodStatisticByPackage;
	}

	@Override
	public int hashCode() {
		// Instances hold no state and are all equal, so the hash is a constant taken from
		// toString.
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "calling method statistic by package for the I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
