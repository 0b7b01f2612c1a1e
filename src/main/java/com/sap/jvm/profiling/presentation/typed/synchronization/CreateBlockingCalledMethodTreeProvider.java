package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * A tree provider for blocking called methods in a synchronization trace.
 */
public final class CreateBlockingCalledMethodTreeProvider implements ResourceNameElement {
	
	private static final String TAG = "create blocking called method tree provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Constructs a new {@link CreateBlockingCalledMethodTreeProvider}.
	 */
	public CreateBlockingCalledMethodTreeProvider() {
	}
	
	/**
	 * Reads a {@link CreateBlockingCalledMethodTreeProvider} from a resource.
	 * 
	 * @param reader the reader to read from.
	 * @throws IOException if reading from the reader failed.
	 */
	public CreateBlockingCalledMethodTreeProvider( ResourceReader reader ) throws IOException {
	}
	
	@Override
	public boolean equals( Object object ) {
		// Stateless and final, so any two instances are equal.
		return object instanceof CreateBlockingCalledMethodTreeProvider;
	}
	
	@Override
	public int hashCode() {
		// The hash of the fixed toString text is identical for all instances and consistent with
		// equals.
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "blocking called method tree provider for the synchronization trace";
	}
	
	/**
	 * An empty payload mirrors the empty reader constructor. New state must go into both in the
	 * same order.
	 */
	public void write( ResourceWriter writer ) throws IOException {
	}

}
