/*
 * Stands for the calling open socket statistic provider of the network I/O trace, parameterized by
 * the resource name of an open socket filter. That name is the only state: it decides equality and
 * hash, and it is the whole serialized form.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingOpenSocketStatisticProvider implements
		ResourceNameElement {
	private static final String TAG = "create calling open socket statistic provider for the network io trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Must be non-null, because equals, hashCode and write all dereference it.
	 */
	private final ResourceName openSocketFilterName;
	
	public CreateCallingOpenSocketStatisticProvider(ResourceName openSocketFilterName) {
		this.openSocketFilterName = openSocketFilterName;
	}
	
	/**
	 * Reads the filter name as the element's entire content. This must mirror write, which hands
	 * off to the name's own write.
	 */
	public CreateCallingOpenSocketStatisticProvider(ResourceReader reader) throws IOException {
		this.openSocketFilterName = reader.readResourceName();
	}
	
	public ResourceName getOpenSocketFilterName() {
		return this.openSocketFilterName;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof CreateCallingOpenSocketStatisticProvider)) {
			return false;
		}
		
		final CreateCallingOpenSocketStatisticProvider other = (CreateCallingOpenSocketStatisticProvider)obj;
		
		return this.openSocketFilterName.equals(other.openSocketFilterName);
	}

	public int hashCode() {
		// Mixes the constant toString hash with the filter name's hash, so providers with equal
		// filter names hash alike. The int arithmetic simply wraps on overflow.
		return 37 * this.toString().hashCode() + this.openSocketFilterName.hashCode();
	}

	public String toString() {
		return "calling open socket statistic provider for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException {
		this.openSocketFilterName.write(writer);
	}
}
