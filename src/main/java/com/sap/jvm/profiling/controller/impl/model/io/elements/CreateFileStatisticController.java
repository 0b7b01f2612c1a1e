package com.sap.jvm.profiling.controller.impl.model.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * A resource name element for file statistic controller creation.
 */
public final class CreateFileStatisticController extends Object implements ResourceNameElement {
	
	private static final String TAG="create file statistic controller for the io trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Default constructor.
	 */
	public CreateFileStatisticController() {
		super();
	}

	/**
	 * Constructs this resource name element from serialized form.
	 * 
	 * @param reader The reader used for deserialization.
	 * @throws IOException If deserialization fails.
	 */
	public CreateFileStatisticController(final ResourceReader reader) throws IOException {
		// Reads nothing since write writes nothing, which keeps the serialized form empty on both
		// sides.
		super();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		// Having no state, all instances are equal. Because the class is final, instanceof tests
		// this exact type.
		return obj instanceof CreateFileStatisticController;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// One fixed hash for all instances follows equals. Changing the toString text changes it.
		return this.toString().hashCode();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "a file statistic controller for the I/O trace";
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#write(com.sap.jvm.profiling.resource.ResourceWriter)
	 */
	public void write(final ResourceWriter writer) throws IOException {
	}

}
