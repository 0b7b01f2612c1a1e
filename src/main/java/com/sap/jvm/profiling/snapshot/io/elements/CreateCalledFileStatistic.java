package com.sap.jvm.profiling.snapshot.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This resource name element creates a called file statistics for the I/O
 * trace.
 */
public final class CreateCalledFileStatistic implements ResourceNameElement {
	private static final String TAG = "create called file statistic for the io trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Creates a CreateCalledFileStatistic.
	 */
	public CreateCalledFileStatistic() {
		super();
	}

	/**
	 * Creates a CreateCalledFileStatistic from the given reader.
	 * 
	 * @param reader
	 *            Reader.
	 * @throws IOException
	 */
	public CreateCalledFileStatistic(ResourceReader reader)
			throws IOException {
		// Reads nothing, because write stores no data. If state is ever added, both must change
		// together.
		super();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateCalledFileStatistic;
	}

	@Override
	public int hashCode() {
		// All instances are equal, so the hash is a constant derived from the toString text.
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "called file statistic for the I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
