package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Creates a statistic provider for the blocked thread id dimension in a synchronization trace.
 */
public final class CreateBlockedThreadIdStatisticProvider implements ResourceNameElement {
	
	private static final String TAG = "create blocked thread id statistic provider";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Constructs a new {@link CreateBlockedThreadIdStatisticProvider}.
	 */
	public CreateBlockedThreadIdStatisticProvider() {
	}
	
	/**
	 * Reads a {@link CreateBlockedThreadIdStatisticProvider} from a resource.
	 * 
	 * @param reader the reader to read from.
	 * @throws IOException if reading from the resource failed.
	 */
	public CreateBlockedThreadIdStatisticProvider( ResourceReader reader ) throws IOException {
	}

	@Override
	public boolean equals( Object other ) {
		// Any two instances are equal because there is no state to compare.
		return other instanceof CreateBlockedThreadIdStatisticProvider;
	}
	
	@Override
	public int hashCode() {
		// All instances share one hash, taken from the fixed toString text, which is consistent
		// with equals.
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "blocked thread id statistic provider";
	}

	/**
	 * Nothing is written because the reader constructor reads nothing. Change both together.
	 */
	public void write( ResourceWriter writer ) throws IOException {
	}
	
}
