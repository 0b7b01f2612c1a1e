package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * A statistic provider for blocking called methods in a synchronization trace.
 */
public final class CreateBlockingCalledMethodStatisticProvider implements ResourceNameElement {
	
	private static final String TAG = "create blocking called method statistic provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Constructs a new {@link CreateBlockingCalledMethodStatisticProvider}.
	 */
	public CreateBlockingCalledMethodStatisticProvider() {
	}
	
	/**
	 * Reads a {@link CreateBlockingCalledMethodStatisticProvider} from a resource.
	 * 
	 * @param reader the reader to read from.
	 * @throws IOException if reading from the reader failed.
	 */
	public CreateBlockingCalledMethodStatisticProvider( ResourceReader reader ) throws IOException {
	}
	
	@Override
	public boolean equals( Object object ) {
		// Equality by type is complete because the class holds no fields.
		return object instanceof CreateBlockingCalledMethodStatisticProvider;
	}
	
	@Override
	public int hashCode() {
		// A single hash is shared by every instance, taken from the constant toString text.
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "blocking called method statistic provider for the synchronization trace";
	}
	
	/**
	 * Nothing is written, to match the reader constructor, which reads nothing. Change both
	 * together.
	 */
	public void write( ResourceWriter writer ) throws IOException {
	}

}
