/*
 * Names a request for a calling open socket statistic from the network I/O trace, parameterized by
 * the resource name of an open socket filter. Instances are distinguished only by that name:
 * equals compares it, and hashCode mixes it with the fixed display text. The name is the whole
 * serialized payload. write delegates to the name's own write, and the reader constructor restores
 * it with readResourceName, so the two must stay in that single-field order.
 */
package com.sap.jvm.profiling.snapshot.net.elements;

import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingOpenSocketStatistic implements ResourceNameElement {
	private static final String TAG = "create calling open socket statistic for the network io trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * The only state; it must be non-null, because equals, hashCode and write all dereference it.
	 */
	private final ResourceName openSocketFilterName;

	public CreateCallingOpenSocketStatistic(final ResourceName openSocketFilterName) {
		this.openSocketFilterName = openSocketFilterName;
	}

	/**
	 * Reads exactly one resource name, the same single field that write emits.
	 */
	public CreateCallingOpenSocketStatistic(final ResourceReader in) throws IOException {
		this.openSocketFilterName = in.readResourceName();
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#equals(java.lang.Object)
	 */
	public boolean equals(final Object obj) {
		if (!(obj instanceof CreateCallingOpenSocketStatistic)) {
			return false;
		} else {
			final CreateCallingOpenSocketStatistic other = (CreateCallingOpenSocketStatistic) obj;
	
			// Two instances are equal exactly when their filter names are equal; the display text
			// is the same for all and is not compared.
			return this.openSocketFilterName.equals(other.openSocketFilterName);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#toString()
	 */
	public String toString() {
		return "calling open socket statistic for the network I/O trace";
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#hashCode()
	 */
	public int hashCode() {
		// Combines the constant text hash with the filter name hash. For example, text hash 2 and
		// name hash 5 give 37*2+5 = 79. Arithmetic wraps on int overflow, which is harmless for
		// hashing.
		return 37 * toString().hashCode() + this.openSocketFilterName.hashCode();
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#write(com.sap.jvm.profiling.resource.ResourceWriter)
	 */
	public void write(final ResourceWriter out) throws IOException {
		// Writes only the filter name, which is the sole state the reader constructor reads back.
		this.openSocketFilterName.write(out);
	}

	public ResourceName getOpenSocketFilterName() {
		return openSocketFilterName;
	}
}
