/*
 * Resource name element that names a called filter tree provider for the network I/O trace, set up
 * with method filters kept in the ElementWithMethodFilters base. The reader constructor and write
 * both go through the base, so the stored form is exactly the base's filter encoding.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.ElementWithMethodFilters;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

final public class CreateCalledFilterTreeProvider extends
		ElementWithMethodFilters implements ResourceNameElement {
	private final static String TAG = "create called filter tree provider for the network io trace";

	public String getTag() {
		return TAG;
	}

	public CreateCalledFilterTreeProvider(MethodFilter[] filters) {
		super(filters);
	}

	public CreateCalledFilterTreeProvider(ResourceReader reader)
			throws IOException {
		super(reader);
	}

	public boolean equals(Object obj) {
		if (obj instanceof CreateCalledFilterTreeProvider) {
			return super.equals(obj);
		} else {
			return false;
		}
	}

	public int hashCode() {
		// XORs a class-specific constant into the inherited filter hash, so this class and the
		// statistic variant with the same filters usually get different hashes.
		return super.hashCode() ^ 0x876293;
	}

	public String toString() {
		return "the called filter tree provider for the network I/O trace containing the following "
				+ getFilters().length
				+ " filters: "
				+ getFiltersAsString(true);
	}

	public void write(ResourceWriter writer) throws IOException {
		writeFilters(writer);
	}
}
