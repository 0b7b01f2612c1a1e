package com.sap.jvm.profiling.controller.impl.model.io.elements;

import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.io.elements.CreateOpenFileFilter;

import java.io.IOException;

/**
 * A resource name element that creates a calling open file statistic controller from an I/O sampling result.
 */
public final class CreateCallingOpenFileStatisticController extends Object implements ResourceNameElement {
	
	private static final String TAG="create calling open file statistic controller for the io trace";

	public String getTag() {
		return TAG;
	}
	private final ResourceName openFileFilterName;
	
	/**
	 * Default constructor.
	 * 
	 * @param parent The resource name of the I/O sampling result.
	 */
	public CreateCallingOpenFileStatisticController(final ResourceName parent) {
		super();
		// The filter name is the parent name with a CreateOpenFileFilter element appended. A null
		// parent fails here with a NullPointerException.
		this.openFileFilterName = getOpenFileFilterName(parent);
	}

	/**
	 * Constructs this resource name element from serialized form.
	 * 
	 * @param reader The reader used for deserialization.
	 * @throws IOException If deserialization fails.
	 */
	public CreateCallingOpenFileStatisticController(final ResourceReader reader) throws IOException {
		super();
		// Reads back the name that write stores, so no parent is needed when deserializing.
		this.openFileFilterName = reader.readResourceName();
	}

	/**
	 * Returns the resource name of the open file filter.
	 * 
	 * @return The resource name of the open file filter.
	 */
	public ResourceName getOpenFileFilterName() {
		return this.openFileFilterName;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof CreateCallingOpenFileStatisticController)) {
			return false;
		}
		final CreateCallingOpenFileStatisticController other=(CreateCallingOpenFileStatisticController)obj;
		// Equality rests only on the filter name.
		return this.openFileFilterName.equals(other.openFileFilterName);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Mixing in the hash of the fixed text usually sets this apart from the non-calling open
		// file controller with the same filter name. Equal filter names still give equal hashes.
		return 37*this.toString().hashCode()+this.openFileFilterName.hashCode();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "a calling open file statistic controller for the I/O trace";
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#write(com.sap.jvm.profiling.resource.ResourceWriter)
	 */
	public void write(final ResourceWriter writer) throws IOException {
		// The whole serialized form is the filter name, and the reader constructor reads it back
		// in that form.
		this.openFileFilterName.write(writer);
	}

	/**
	 * Returns the resource name of an open file filter for the given parent.
	 * 
	 * @param parent The resource name of the I/O sampling result.
	 * @return The resource name of the open file filter.
	 */
	private ResourceName getOpenFileFilterName(final ResourceName parent) {
		return parent.addElement(new CreateOpenFileFilter());
	}
}
