package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Creates a {@link StatisticProvider} offering the possibility to calculate a
 * thread statistic for in the specified segments.
 */
public final class CreateThreadIdStatisticProvider implements ResourceNameElement {
	private static final String TAG = "create thread id statistic provider for the network io trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Creates a new instance.
	 */
	public CreateThreadIdStatisticProvider() {
	}

	/**
	 * Constructor from a {@link ResourceReader}.
	 * 
	 * @param reader
	 *            the {@link ResourceReader} used to read the resource info
	 * @throws IOException
	 *             if the {@link ResourceReader} object cannot be used
	 */
	public CreateThreadIdStatisticProvider(ResourceReader reader) throws IOException {
	}

	/**
	 * Carries no state, so every instance equals every other one of this class.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateThreadIdStatisticProvider;
	}

	/**
	 * Derived from the constant toString text so that equal instances hash alike. Changing that
	 * text changes the hash code.
	 */
	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	@Override
	public String toString() {
		return "thread id statistic provider for the network I/O trace";
	}

	/**
	 * The serialized form is empty. It must stay in step with the reader constructor, which
	 * consumes nothing.
	 */
	@Override
	public void write(ResourceWriter writer) throws IOException {
	}
}
