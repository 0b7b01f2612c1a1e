package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Creates a statistic provider for the blocked reentrant lock dimension in a synchronization trace.
 */
public final class CreateBlockedReentrantLockStatisticProvider implements ResourceNameElement {
	
	private static final String TAG = "create blocked reentrant lock statistic provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Constructs a new {@link CreateBlockedReentrantLockStatisticProvider}.
	 */
	public CreateBlockedReentrantLockStatisticProvider() {
	}
	
	/**
	 * Reads a {@link CreateBlockedReentrantLockStatisticProvider} from a resource.
	 * 
	 * @param reader the reader to read from.
	 * @throws IOException if reading from the resource failed.
	 */
	public CreateBlockedReentrantLockStatisticProvider( ResourceReader reader ) throws IOException {
	}

	/**
	 * Equality is by type only, since the class is final and stateless.
	 */
	@Override
	public boolean equals( Object other ) {
		return other instanceof CreateBlockedReentrantLockStatisticProvider;
	}
	
	@Override
	public int hashCode() {
		// The hash comes from the constant toString text. It is the same for every instance and
		// agrees with equals.
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "blocked reentrant lock statistic provider for the synchronization trace";
	}

	/**
	 * No payload is written, just as the reader constructor reads none. Keep both in step when
	 * adding state.
	 */
	public void write( ResourceWriter writer ) throws IOException {
	}
	
}
