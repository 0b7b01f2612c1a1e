/*
 * Stands for the open socket statistic provider of the network I/O trace, parameterized by the
 * resource name of an open socket filter. That name alone decides equality and hash and forms the
 * entire serialized content.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateOpenSocketStatisticProvider implements
		ResourceNameElement {
	private static final String TAG = "create open socket statistic provider for the network io trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Must not be null, since equals, hashCode and write dereference it without a check.
	 */
	private final ResourceName openSocketFilterName;
	
	public CreateOpenSocketStatisticProvider(ResourceName openSocketFilterName) {
		this.openSocketFilterName = openSocketFilterName;
	}
	
	public CreateOpenSocketStatisticProvider(ResourceReader reader) throws IOException {
		// Reads the filter name as the only content. The read order must match write, which
		// delegates to the name's own write.
		this.openSocketFilterName = reader.readResourceName();
	}
	
	public ResourceName getOpenSocketFilterName() {
		return this.openSocketFilterName;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof CreateOpenSocketStatisticProvider)) {
			return false;
		}
		
		final CreateOpenSocketStatisticProvider other = (CreateOpenSocketStatisticProvider)obj;
		
		return this.openSocketFilterName.equals(other.openSocketFilterName);
	}

	public int hashCode() {
		// Combines the fixed toString hash with the filter name's hash. Providers with equal
		// filter names therefore hash alike, and overflow simply wraps.
		return 37 * this.toString().hashCode() + this.openSocketFilterName.hashCode();
	}

	public String toString() {
		return "open socket statistic provider for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException {
		this.openSocketFilterName.write(writer);
	}
}
