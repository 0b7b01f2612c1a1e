package com.sap.jvm.profiling.controller.impl.model.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * A resource name element creating a calling thread name statistic controller.
 */
public final class CreateCallingThreadNameStatisticController extends Object implements ResourceNameElement {
	
	private static final String TAG="create calling thread name statistic controller for the I/O trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Default constructor.
	 */
	public CreateCallingThreadNameStatisticController() {
		super();
	}

	/**
	 * Constructs this resource name element from serialized form.
	 * 
	 * @param reader The reader used for deserialization.
	 * @throws IOException If deserialization fails.
	 */
	public CreateCallingThreadNameStatisticController(final ResourceReader reader) throws IOException {
		// Reads no data because write produces none, and this keeps both sides of the serialized
		// form in step.
		super();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		// No fields exist, so all instances are equal. Since the class is final, instanceof admits
		// only this type.
		return obj instanceof CreateCallingThreadNameStatisticController;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Hashing the constant toString text gives every instance the same value, as equals
		// demands.
		return this.toString().hashCode();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "a calling thread name statistic controller for the I/O trace";
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#write(com.sap.jvm.profiling.resource.ResourceWriter)
	 */
	public void write(final ResourceWriter writer) throws IOException {
	}

}
