package com.sap.jvm.profiling.controller.impl.model.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * A controller element resource controller is to create a resource that offers controlling the network I/O socket latency statistic display.
 */
public final class CreateSocketLatencyStatisticController implements ResourceNameElement {

	private final static String TAG = "create socket latency statistic controller for the network io trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Creates a {@link CreateSocketLatencyStatisticController}.
	 */
	public CreateSocketLatencyStatisticController() {
	}

	/**
	 * Creates a {@link CreateSocketLatencyStatisticController} with {@link ResourceReader}
	 * 
	 * @param resourceReader
	 *            the ResourceReader
	 * @throws IOException
	 *             if an I/O error occurs.
	 */
	public CreateSocketLatencyStatisticController(ResourceReader resourceReader) throws IOException {
	}

	/**
	 * This element has no state, so all instances are equal. A null argument fails the instanceof
	 * check and gives false.
	 */
	@Override
	public boolean equals(Object obj) {
		return (obj instanceof CreateSocketLatencyStatisticController);
	}

	@Override
	public int hashCode() {
		// Built from constant text, so every instance gets the same hash, which agrees with
		// equals().
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "a socket latency statistic controller for the network I/O trace";
	}

	/**
	 * Writes nothing, matching the reader constructor, which reads nothing. Any field added later
	 * must be written here and read there in the same order.
	 */
	@Override
	public void write(ResourceWriter resourceWriter) throws IOException {
	}
}
