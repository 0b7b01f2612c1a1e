package com.sap.jvm.profiling.controller.impl.model.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * A resource name element that creates a calling method tree controller from an io sampling result.
 */
public final class CreateCallingMethodTreeController extends Object implements ResourceNameElement {
	
	private static final String TAG="create calling method tree controller for the io trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Default constructor.
	 */
	public CreateCallingMethodTreeController() {
		super();
	}

	/**
	 * Constructs this resource name element from serialized form.
	 * 
	 * @param reader The reader used for deserialization.
	 * @throws IOException If deserialization fails.
	 */
	public CreateCallingMethodTreeController(final ResourceReader reader) throws IOException {
		// Reads nothing because write emits nothing, so the serialized form of this element is
		// empty.
		super();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		// The element holds no state, so any two instances are equal. The class is final, so
		// instanceof is an exact type test and equality stays symmetric.
		return obj instanceof CreateCallingMethodTreeController;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The fixed text gives every instance the same hash, as equals requires. Editing that text
		// changes the hash.
		return this.toString().hashCode();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "a calling method tree controller for the I/O trace";
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#write(com.sap.jvm.profiling.resource.ResourceWriter)
	 */
	public void write(final ResourceWriter writer) throws IOException {
	}

}
