package com.sap.jvm.profiling.controller.impl.model.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * A resource name element for io snapshot controller creation.
 */
public final class CreateIOSnapshotController extends Object implements ResourceNameElement {
	
	private static final String TAG="io snapshot controller";

	public String getTag() {
		return TAG;
	}

	/**
	 * Default constructor.
	 */
	public CreateIOSnapshotController() {
		super();
	}

	/**
	 * Constructs this resource name element from serialized form.
	 * 
	 * @param reader The reader used for deserialization.
	 * @throws IOException If deserialization fails.
	 */
	public CreateIOSnapshotController(final ResourceReader reader) throws IOException {
		// Consumes no data because write emits none, so the serialized form is empty.
		super();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		// Every instance equals every other since there is no state. The final class keeps
		// instanceof exact.
		return obj instanceof CreateIOSnapshotController;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The constant toString text yields one hash for all instances, matching equals.
		return this.toString().hashCode();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "an io snapshot controller";
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#write(com.sap.jvm.profiling.resource.ResourceWriter)
	 */
	public void write(final ResourceWriter writer) throws IOException {
	}

}
