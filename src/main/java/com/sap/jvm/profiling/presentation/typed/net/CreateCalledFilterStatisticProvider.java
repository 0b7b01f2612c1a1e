/*
 * Resource name element that names a called filter statistic provider for the network I/O trace
 * and carries an array of method filters held and serialized by the ElementWithMethodFilters base.
 * Equality, hashing, text and write all go through that base, with a class check and a class
 * constant added.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.ElementWithMethodFilters;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

final public class CreateCalledFilterStatisticProvider extends
		ElementWithMethodFilters implements ResourceNameElement {
	private final static String TAG = "create called filter statistic provider for the network io trace";

	public String getTag() {
		return TAG;
	}

	public CreateCalledFilterStatisticProvider(MethodFilter[] filters) {
		super(filters);
	}

	public CreateCalledFilterStatisticProvider(ResourceReader reader)
			throws IOException {
		super(reader);
	}

	public boolean equals(Object obj) {
		if (obj instanceof CreateCalledFilterStatisticProvider) {
			// Only reached for the same class, so equal filters alone do not make instances of
			// different ElementWithMethodFilters subclasses equal.
			return super.equals(obj);
		} else {
			return false;
		}
	}

	public int hashCode() {
		return super.hashCode() ^ 0x252842;
	}

	public String toString() {
		return "the called filter statistic provider for the network I/O trace containing the following "
				+ getFilters().length
				+ " filters:"
				+ getFiltersAsString(true);
	}

	public void write(ResourceWriter writer) throws IOException {
		writeFilters(writer);
	}
}
