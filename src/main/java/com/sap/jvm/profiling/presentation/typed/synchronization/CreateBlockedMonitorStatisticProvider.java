package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Creates a statistic provider for the blocked monitor dimension in a synchronization trace.
 */
public final class CreateBlockedMonitorStatisticProvider implements ResourceNameElement {
	
	private static final String TAG = "create blocked monitor statistic provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Constructs a new {@link CreateBlockedMonitorStatisticProvider}.
	 */
	public CreateBlockedMonitorStatisticProvider() {
	}
	
	/**
	 * Reads a {@link CreateBlockedMonitorStatisticProvider} from a resource.
	 * 
	 * @param reader the reader to read from.
	 * @throws IOException if reading from the resource failed.
	 */
	public CreateBlockedMonitorStatisticProvider( ResourceReader reader ) throws IOException {
	}
	
	/**
	 * The type check alone decides equality because there are no fields.
	 */
	@Override
	public boolean equals( Object object ) {
		return object instanceof CreateBlockedMonitorStatisticProvider;
	}
	
	@Override
	public int hashCode() {
		// The hash is constant for the class, since it comes from the fixed toString text. This
		// keeps equal instances hashing alike.
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "blocked monitor statistic provider for the synchronization trace";
	}

	/**
	 * Writes no data because the reader constructor reads none. The two must stay in step.
	 */
	public void write( ResourceWriter writer ) throws IOException {
	}

}
