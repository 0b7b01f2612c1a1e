package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Resource name element requesting a socket statistic provider for the network
 * I/O trace.
 */
public final class CreateSocketStatisticProvider implements ResourceNameElement {
	private static final String TAG = "create socket statistic provider for the network io trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Creates a new instance.
	 */
	public CreateSocketStatisticProvider() {
	}

	/**
	 * Constructor from a {@link ResourceReader}.
	 * 
	 * @param reader
	 *            the {@link ResourceReader} used to read the resource info
	 * @throws IOException
	 *             if the {@link ResourceReader} object cannot be used
	 */
	public CreateSocketStatisticProvider(ResourceReader reader) throws IOException {
	}

	/**
	 * The element has no state, so any two instances are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateSocketStatisticProvider;
	}

	/**
	 * Hashes the fixed toString text, so equal instances share a hash code. Rewording toString
	 * changes the hash.
	 */
	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	@Override
	public String toString() {
		return "socket statistic provider for the network I/O trace";
	}

	/**
	 * Writes nothing. This must stay the counterpart of the reader constructor, which reads
	 * nothing; a field added to one needs the other.
	 */
	@Override
	public void write(ResourceWriter writer) throws IOException {
	}
}
