package com.sap.jvm.profiling.controller.impl.model.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * A controller element resource controller is to create a resource that offers controlling the network I/O service statistic display.
 */
public final class CreateServiceStatisticController implements ResourceNameElement {

	private final static String TAG = "create service statistic controller for the network io trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Creates a {@link CreateServiceStatisticController}.
	 */
	public CreateServiceStatisticController() {
	}

	/**
	 * Creates a {@link CreateServiceStatisticController} with {@link ResourceReader}
	 * 
	 * @param resourceReader
	 *            the ResourceReader
	 * @throws IOException
	 *             if an I/O error occurs.
	 */
	public CreateServiceStatisticController(ResourceReader resourceReader) throws IOException {
	}

	/**
	 * This element has no state, so any two instances are equal. A null argument gives false.
	 */
	@Override
	public boolean equals(Object obj) {
		return (obj instanceof CreateServiceStatisticController);
	}

	@Override
	public int hashCode() {
		// The constant text gives every instance the same hash, which matches equals().
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "a service statistic controller for the network I/O trace";
	}

	/**
	 * Writes nothing, in step with the reader constructor, which reads nothing. Adding a field
	 * here requires reading it there too.
	 */
	@Override
	public void write(ResourceWriter resourceWriter) throws IOException {
	}
}
