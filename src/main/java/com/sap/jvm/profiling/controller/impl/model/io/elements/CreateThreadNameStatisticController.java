package com.sap.jvm.profiling.controller.impl.model.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * A resource name element to create a I/O thread name statistic controller.
 */
public final class CreateThreadNameStatisticController extends Object implements ResourceNameElement {
	
	private static final String TAG="create thread name statistic controller for the io trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Default constructor.
	 */
	public CreateThreadNameStatisticController() {
		super();
	}

	/**
	 * Constructs this resource name element from serialized form.
	 * 
	 * @param reader The reader used for deserialization.
	 * @throws IOException If deserialization fails.
	 */
	public CreateThreadNameStatisticController(final ResourceReader reader) throws IOException {
		// Reads no data, mirroring the empty write, so both sides agree on an empty serialized
		// form.
		super();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		// Stateless, so any two instances are equal. Because the class is final, instanceof is an
		// exact type test.
		return obj instanceof CreateThreadNameStatisticController;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Hashing the fixed toString text gives all instances the same hash, consistent with
		// equals.
		return this.toString().hashCode();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "a thread name statistic controller for the I/O trace";
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#write(com.sap.jvm.profiling.resource.ResourceWriter)
	 */
	public void write(final ResourceWriter writer) throws IOException {
	}

}
