package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Creates a statistic provider for the blocking called thread id dimension in a synchronization trace.
 */
public final class CreateBlockingCalledThreadIdStatisticProvider implements ResourceNameElement {
	
	private static final String TAG = "create blocking called thread id statistic provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Constructs a new {@link CreateBlockingCalledThreadIdStatisticProvider}.
	 */
	public CreateBlockingCalledThreadIdStatisticProvider() {
	}
	
	/**
	 * Reads a {@link CreateBlockingCalledThreadIdStatisticProvider} from a resource.
	 * 
	 * @param reader the reader to read from.
	 * @throws IOException if reading from the reader failed.
	 */
	public CreateBlockingCalledThreadIdStatisticProvider( ResourceReader reader ) throws IOException {
	}
	
	@Override
	public boolean equals( Object object ) {
		// Because there is no state, every instance of this final class equals every other.
		return object instanceof CreateBlockingCalledThreadIdStatisticProvider;
	}
	
	@Override
	public int hashCode() {
		// The hash comes from the constant toString text, so it is the same for all instances and
		// agrees with equals.
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "blocking called thread id statistic provider for the synchronization trace";
	}
	
	/**
	 * Writes nothing because the reader constructor reads nothing. Adding a field requires
	 * updating both in the same order.
	 */
	public void write( ResourceWriter writer ) throws IOException {
	}
	
}
