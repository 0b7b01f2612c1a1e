package com.sap.jvm.profiling.controller.impl.model.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * A resource name element to create an I/O thread id statistic controller.
 */
public final class CreateThreadIdStatisticController extends Object implements ResourceNameElement {
	
	private static final String TAG="create thread id statistic controller for the io trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Default constructor.
	 */
	public CreateThreadIdStatisticController() {
		super();
	}

	/**
	 * Constructs this resource name element from serialized form.
	 * 
	 * @param reader The reader used for deserialization.
	 * @throws IOException If deserialization fails.
	 */
	public CreateThreadIdStatisticController(final ResourceReader reader) throws IOException {
		// Nothing is read because write emits nothing, leaving the serialized form empty.
		super();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		// No state exists, so all instances are equal. The final class makes instanceof match only
		// this type.
		return obj instanceof CreateThreadIdStatisticController;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The constant text gives every instance one hash, as equals requires.
		return this.toString().hashCode();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "a thread id statistic controller for the I/O trace";
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#write(com.sap.jvm.profiling.resource.ResourceWriter)
	 */
	public void write(final ResourceWriter writer) throws IOException {
	}

}
