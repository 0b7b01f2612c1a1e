package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Creates a statistic provider for the blocked thread monitor dimension in a synchronization trace.
 */
public final class CreateBlockedThreadMonitorStatisticProvider implements ResourceNameElement {
	
	private static final String TAG = "create blocked thread monitor statistic provider";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Constructs a new {@link CreateBlockedThreadMonitorStatisticProvider}.
	 */
	public CreateBlockedThreadMonitorStatisticProvider() {
	}
	
	/**
	 * Reads a {@link CreateBlockedThreadMonitorStatisticProvider} from a resource.
	 * 
	 * @param reader the reader to read from.
	 * @throws IOException if reading from the resource failed.
	 */
	public CreateBlockedThreadMonitorStatisticProvider( ResourceReader reader ) throws IOException {
	}

	@Override
	public boolean equals( Object other ) {
		// The class is stateless and final, so an instanceof test is a complete and symmetric
		// equality.
		return other instanceof CreateBlockedThreadMonitorStatisticProvider;
	}
	
	@Override
	public int hashCode() {
		// Every instance shares one hash, derived from the constant toString text.
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "blocked thread monitor statistic provider";
	}

	/**
	 * Writes nothing, matching the reader constructor, which consumes nothing. Adding a field
	 * means updating both in the same order.
	 */
	public void write( ResourceWriter writer ) throws IOException {
	}
	
}
