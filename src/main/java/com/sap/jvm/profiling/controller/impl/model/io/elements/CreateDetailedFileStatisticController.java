package com.sap.jvm.profiling.controller.impl.model.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * A resource name element for detailed file statistic controller creation.
 */
public final class CreateDetailedFileStatisticController extends Object implements ResourceNameElement {
	
	private static final String TAG="create detailed file statistic controller for the io trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Default constructor.
	 */
	public CreateDetailedFileStatisticController() {
		super();
	}

	/**
	 * Constructs this resource name element from serialized form.
	 * 
	 * @param reader The reader used for deserialization.
	 * @throws IOException If deserialization fails.
	 */
	public CreateDetailedFileStatisticController(final ResourceReader reader) throws IOException {
		// Nothing is read, matching the empty write, so the serialized form of this element has no
		// content.
		super();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		// Stateless, so all instances compare equal. The final class makes instanceof an exact
		// type check.
		return obj instanceof CreateDetailedFileStatisticController;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The hash comes from the fixed text, so it is the same for every instance and agrees with
		// equals.
		return this.toString().hashCode();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "a detailed file statistic controller for the I/O trace";
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#write(com.sap.jvm.profiling.resource.ResourceWriter)
	 */
	public void write(final ResourceWriter writer) throws IOException {
	}

}
