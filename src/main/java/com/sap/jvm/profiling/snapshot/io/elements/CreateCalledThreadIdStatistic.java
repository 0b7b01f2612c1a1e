package com.sap.jvm.profiling.snapshot.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This resource name element creates an called thread id statistics for the I/O
 * trace.
 */
public final class CreateCalledThreadIdStatistic implements ResourceNameElement {
	private static final String TAG = "create called thread id statistic for the io trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Creates a CreateCalledThreadIdStatistic.
	 */
	public CreateCalledThreadIdStatistic() {
		super();
	}

	/**
	 * Creates a CreateCalledThreadIdStatistic from the given reader.
	 * 
	 * @param reader
	 *            Reader.
	 * @throws IOException
	 */
	public CreateCalledThreadIdStatistic(ResourceReader reader) throws IOException {
		// Reads nothing, matching write, which stores no data. If state is ever added, both must
		// change together.
		super();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateCalledThreadIdStatistic;
	}

	@Override
	public int hashCode() {
		// Instances hold no state and are all equal, so a constant hash taken from toString is
		// enough.
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "called thread id statistic for the I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
