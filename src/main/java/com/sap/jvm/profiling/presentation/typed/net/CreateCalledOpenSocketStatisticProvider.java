/*
 * Resource name element that names a called open socket statistic provider for the network I/O
 * trace, set up with the resource name of an open socket filter. That nested name is the only
 * state. It decides equality, feeds the hash and makes up the whole serialized form, which the
 * name writes itself and readResourceName reads back.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

final public class CreateCalledOpenSocketStatisticProvider implements
		ResourceNameElement {
	private final static String TAG = "create called open socket statistic provider for the network io trace";

	public String getTag() {
		return TAG;
	}
	final private ResourceName openSocketFilterName;

	public CreateCalledOpenSocketStatisticProvider(
			ResourceName openSocketFilterName) {
		this.openSocketFilterName = openSocketFilterName;
	}

	public CreateCalledOpenSocketStatisticProvider(ResourceReader reader)
			throws IOException {
		this.openSocketFilterName = reader.readResourceName();
	}

	public ResourceName getOpenSocketFilterName() {
		return openSocketFilterName;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof CreateCalledOpenSocketStatisticProvider)) {
			return false;
		} else {
			CreateCalledOpenSocketStatisticProvider other = (CreateCalledOpenSocketStatisticProvider) obj;
			return this.openSocketFilterName
					.equals(other.openSocketFilterName);
		}
	}

	public int hashCode() {
		// Combines the constant text hash with the filter name's hash: a text hash h and a name
		// hash n give h * 37 + n, with int overflow wrapping around.
		return this.toString().hashCode() * 37
				+ openSocketFilterName.hashCode();
	}

	public String toString() {
		return "called open socket statistic provider for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException {
		openSocketFilterName.write(writer);
	}
}
