package com.sap.jvm.profiling.controller.impl.model.io.elements;

import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.io.elements.CreateOpenFileFilter;

import java.io.IOException;

/**
 * A resource name element for open file statistic controller creation.
 */
public final class CreateOpenFileStatisticController extends Object implements ResourceNameElement {
	
	private static final String TAG="create open file statistic controller for the io trace";

	public String getTag() {
		return TAG;
	}
	private final ResourceName openFileFilterName;
	
	/**
	 * Default constructor.
	 * 
	 * @param parent The resource name of the I/O sampling result.
	 */
	public CreateOpenFileStatisticController(final ResourceName parent) {
		super();
		// Appends a CreateOpenFileFilter element to the parent name. A null parent throws a
		// NullPointerException here.
		this.openFileFilterName=getOpenFileFilterName(parent);
	}

	/**
	 * Constructs this resource name element from serialized form.
	 * 
	 * @param reader The reader used for deserialization.
	 * @throws IOException If deserialization fails.
	 */
	public CreateOpenFileStatisticController(final ResourceReader reader) throws IOException {
		super();
		// Reads the name that write stored, so deserializing needs no parent.
		this.openFileFilterName=reader.readResourceName();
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
		if (!(obj instanceof CreateOpenFileStatisticController)) {
			return false;
		}
		final CreateOpenFileStatisticController other=(CreateOpenFileStatisticController)obj;
		// Only the filter name decides equality.
		return this.openFileFilterName.equals(other.openFileFilterName);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The hash of the fixed text usually separates this from the calling open file controller
		// with the same filter name. Equal filter names still hash equally.
		return 37*this.toString().hashCode()+this.openFileFilterName.hashCode();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "an open file statistic controller for the I/O trace";
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#write(com.sap.jvm.profiling.resource.ResourceWriter)
	 */
	public void write(final ResourceWriter writer) throws IOException {
		// The filter name is the entire serialized form and must match what the reader constructor
		// reads.
		this.openFileFilterName.write(writer);
	}

	/**
	 * Returns the resource name of the open file filter for the given resource name.
	 * 
	 * @param parent The resource name of the I/O sampling result.
	 * @return The resource name of the open file filter.
	 */
	private ResourceName getOpenFileFilterName(final ResourceName parent) {
		return parent.addElement(new CreateOpenFileFilter());
	}
}
