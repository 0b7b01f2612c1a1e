package com.sap.jvm.profiling.presentation.typed.performance;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Creates a {@link StatisticProvider} offering the possibility to calculate a
 * thread statistic by in the specified segments.
 */
public final class CreateCalledThreadIdStatisticProvider implements ResourceNameElement {
	private static final String TAG = "create called thread id statistic provider for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Creates a new instance.
	 */
	public CreateCalledThreadIdStatisticProvider() {
	}

	/**
	 * Constructor from a {@link ResourceReader}.
	 * 
	 * @param reader
	 *            the {@link ResourceReader} used to read the resource info
	 * @throws IOException
	 *             if the {@link ResourceReader} object cannot be used
	 */
	public CreateCalledThreadIdStatisticProvider(ResourceReader reader) throws IOException {
	}

	/**
	 * Stateless, so every instance of this class compares equal to every other one.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateCalledThreadIdStatisticProvider;
	}

	@Override
	public int hashCode() {
		// Hashes the constant toString text so that equal instances agree. Changing that text
		// changes the hash code.
		return this.toString().hashCode();
	}

	@Override
	public String toString() {
		return "called thread id statistic provider for the performance hotspot trace";
	}

	/**
	 * Writes nothing. The reader constructor reads nothing, and the two must stay counterparts
	 * when data is added.
	 */
	@Override
	public void write(ResourceWriter writer) throws IOException {
	}
}
