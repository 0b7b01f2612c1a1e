package com.sap.jvm.profiling.controller.impl.model.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * A controller element resource controller is to create a resource that offers controlling the network I/O socket statistic display.
 */
public final class CreateSocketStatisticController implements ResourceNameElement {

	private final static String TAG = "create socket statistic controller for the network io trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Creates a {@link CreateSocketStatisticController}.
	 */
	public CreateSocketStatisticController() {
	}

	/**
	 * Creates a {@link CreateSocketStatisticController} with {@link ResourceReader}
	 * 
	 * @param resourceReader
	 *            the ResourceReader
	 * @throws IOException
	 *             if an I/O error occurs.
	 */
	public CreateSocketStatisticController(ResourceReader resourceReader) throws IOException {
	}

	/**
	 * This element has no state, so any two instances are equal. A null argument gives false.
	 */
	@Override
	public boolean equals(Object obj) {
		return (obj instanceof CreateSocketStatisticController);
	}

	@Override
	public int hashCode() {
		// The constant text gives one hash for all instances, which matches equals().
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "a socket statistic controller for the network I/O trace";
	}

	/**
	 * Writes nothing, in step with the reader constructor, which reads nothing. A new field must
	 * be added on both sides.
	 */
	@Override
	public void write(ResourceWriter resourceWriter) throws IOException {
	}
}
