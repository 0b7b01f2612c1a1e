/*
 * Identifies a calling open socket statistic controller for the network I/O trace by the resource
 * name of an open socket filter. When built from a parent, that name is the result of adding a
 * CreateOpenSocketFilter element to the parent. When read back, the name comes whole from the
 * reader. Equality, hash code and the serialized form all depend only on that name.
 */
package com.sap.jvm.profiling.controller.impl.model.net.elements;

import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.net.elements.CreateOpenSocketFilter;

import java.io.IOException;

public final class CreateCallingOpenSocketStatisticController implements ResourceNameElement {
	
	private static final String TAG = "create calling open socket statistic controller for the network io trace";

	public String getTag() {
		return TAG;
	}
	/**
	 * Filter name that the controller refers to; write serializes it and the reader constructor
	 * reads it back, so the two must stay paired.
	 */
	private final ResourceName openSocketFilterName; 

	public CreateCallingOpenSocketStatisticController(final ResourceName parent) {
		// Derives the filter name from the parent here, so callers pass the parent rather than
		// building the filter name themselves.
		this.openSocketFilterName = getOpenSocketFilterName(parent); 
	}

	public CreateCallingOpenSocketStatisticController(final ResourceReader reader) throws IOException {
		this.openSocketFilterName = reader.readResourceName(); 
	}
	
	public ResourceName getOpenSocketFilterName() {
		return openSocketFilterName;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof CreateCallingOpenSocketStatisticController)) {
			return false; 
		}
		
		final CreateCallingOpenSocketStatisticController other = (CreateCallingOpenSocketStatisticController) obj;
		return openSocketFilterName.equals(other.openSocketFilterName);
	}
	
	@Override
	public int hashCode() {
		// Combines the hash of the constant text with the hash of the name, e.g. 31 * textHash +
		// nameHash. Controllers with equal names therefore hash alike, and those with different
		// names usually differ.
		return (31 * toString().hashCode()) + openSocketFilterName.hashCode();
	}
	
	@Override
	public String toString() {
		return "a calling open socket statistic controller for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException {
		openSocketFilterName.write(writer); 
	}
	
	/**
	 * Returns what parent.addElement gives back for a new open socket filter element; this return
	 * value becomes the stored name.
	 */
	private ResourceName getOpenSocketFilterName(final ResourceName parent) {
		return parent.addElement(new CreateOpenSocketFilter()); 
	}

}
