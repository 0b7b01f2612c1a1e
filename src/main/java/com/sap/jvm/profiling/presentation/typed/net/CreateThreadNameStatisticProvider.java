package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Resource name element requesting a thread name statistic provider for the
 * network I/O trace.
 */
public final class CreateThreadNameStatisticProvider implements ResourceNameElement {
	private static final String TAG = "create thread name statistic provider for the network io trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Creates a new instance.
	 */
	public CreateThreadNameStatisticProvider() {
	}

	/**
	 * Constructor from a {@link ResourceReader}.
	 * 
	 * @param reader
	 *            the {@link ResourceReader} used to read the resource info
	 * @throws IOException
	 *             if the {@link ResourceReader} object cannot be used
	 */
	public CreateThreadNameStatisticProvider(ResourceReader reader) throws IOException {
	}

	/**
	 * Stateless element, so every instance of this class is equal to every other one.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateThreadNameStatisticProvider;
	}

	/**
	 * Uses the fixed toString text, keeping equal instances on one hash code. Editing the text
	 * moves the hash.
	 */
	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	@Override
	public String toString() {
		return "thread name statistic provider for the network I/O trace";
	}

	/**
	 * Writes nothing, mirroring the reader constructor, which reads nothing. Both must change
	 * together.
	 */
	@Override
	public void write(ResourceWriter writer) throws IOException {
	}
}
