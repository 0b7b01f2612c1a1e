package com.sap.jvm.profiling.controller.impl.model.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * A resource name element for calling thread id statistic controller creation.
 */
public final class CreateCallingThreadIdStatisticController extends Object implements ResourceNameElement {
	
	private static final String TAG="create calling thread id statistic controller for the I/O trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Default constructor.
	 */
	public CreateCallingThreadIdStatisticController() {
		super();
	}

	/**
	 * Constructs this resource name element from serialized form.
	 * 
	 * @param reader The reader used for deserialization.
	 * @throws IOException If deserialization fails.
	 */
	public CreateCallingThreadIdStatisticController(final ResourceReader reader) throws IOException {
		// Consumes nothing, mirroring write, which writes no data for this element.
		super();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		// With no state to compare, every instance equals every other. Because the class is final,
		// instanceof matches only this exact type.
		return obj instanceof CreateCallingThreadIdStatisticController;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Hashing the constant text gives all instances one hash, consistent with equals.
		return this.toString().hashCode();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "a calling thread id statistic controller for the I/O trace";
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#write(com.sap.jvm.profiling.resource.ResourceWriter)
	 */
	public void write(final ResourceWriter writer) throws IOException {
	}

}
