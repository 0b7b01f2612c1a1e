package com.sap.jvm.profiling.snapshot.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This resource name element creates an called thread name statistics for the
 * I/O trace.
 */
public final class CreateCalledThreadNameStatistic implements ResourceNameElement {
	private static final String TAG = "create called thread name statistic for the io trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Creates a CreateCalledThreadNameStatistic.
	 */
	public CreateCalledThreadNameStatistic() {
		super();
	}

	/**
	 * Creates a CreateCalledThreadNameStatistic from the given reader.
	 * 
	 * @param reader
	 *            Reader.
	 * @throws IOException
	 */
	public CreateCalledThreadNameStatistic(ResourceReader reader) throws IOException {
		// Reads nothing, matching write, which stores no data. If state is ever added, both must
		// change together.
		super();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateCalledThreadNameStatistic;
	}

	@Override
	public int hashCode() {
		// Instances hold no state and are all equal, so the hash is a constant taken from the
		// toString text.
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "called thread name statistic for the I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
