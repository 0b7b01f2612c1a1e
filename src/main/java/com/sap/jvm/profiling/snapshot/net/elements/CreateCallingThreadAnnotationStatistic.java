/*
 * Names a request for a calling thread annotation statistic from the network I/O trace. It is
 * built on a shared thread annotation base class that takes an int slot or reads its state from a
 * resource reader. This subclass adds only its own tag and display text.
 */
package com.sap.jvm.profiling.snapshot.net.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.CreateThreadAnnotationStatisticBase;

import java.io.IOException;

public final class CreateCallingThreadAnnotationStatistic extends CreateThreadAnnotationStatisticBase {
	private static final String TAG = "create calling thread annotation statistic for the network I/O trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * The slot is handed unchanged to the base class, which holds it.
	 */
	public CreateCallingThreadAnnotationStatistic(final int slot) {
		super(slot);
	}

	/**
	 * Reading is left entirely to the base constructor.
	 */
	public CreateCallingThreadAnnotationStatistic(final ResourceReader in) throws IOException {
		super(in);
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#toString()
	 */
	public String toString() {
		// Overrides the display text only; all other behaviour comes from the base class.
		return "calling thread annotation statistic for the network I/O trace";
	}
}
