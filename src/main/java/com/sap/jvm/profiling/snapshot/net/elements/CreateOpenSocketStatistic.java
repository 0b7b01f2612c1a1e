/*
 * Names a request for an open socket statistic from the network I/O trace, parameterized by the
 * resource name of an open socket filter. That name is the only state. It decides equality, feeds
 * the hash together with the constant display text, and is the entire serialized payload. write
 * delegates to the name's own write, and the reader constructor restores it with readResourceName,
 * so both sides handle exactly one field.
 */
package com.sap.jvm.profiling.snapshot.net.elements;

import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateOpenSocketStatistic implements ResourceNameElement {
	private static final String TAG = "create open socket statistic for the network io trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Must be non-null: equals, hashCode and write all dereference it.
	 */
	private final ResourceName openSocketFilterName;

	public CreateOpenSocketStatistic(final ResourceName openSocketFilterName) {
		this.openSocketFilterName = openSocketFilterName;
	}

	public CreateOpenSocketStatistic(final ResourceReader in) throws IOException {
		// Reads back the single resource name that write emits, and nothing else.
		this.openSocketFilterName = in.readResourceName();
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#equals(java.lang.Object)
	 */
	public boolean equals(final Object obj) {
		if (!(obj instanceof CreateOpenSocketStatistic)) {
			return false;
		} else {
			final CreateOpenSocketStatistic other = (CreateOpenSocketStatistic) obj;
	
			// Equality reduces to comparing the filter names, since the display text is shared by
			// all instances.
			return this.openSocketFilterName.equals(other.openSocketFilterName);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#toString()
	 */
	public String toString() {
		return "open socket statistic for the network io trace";
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#hashCode()
	 */
	public int hashCode() {
		// Mixes the constant text hash with the filter name hash. For example, text hash 3 and
		// name hash 4 give 37*3+4 = 115. Overflow wraps silently in int arithmetic, which only
		// affects bucket placement.
		return 37 * toString().hashCode() + this.openSocketFilterName.hashCode();
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#write(com.sap.jvm.profiling.resource.ResourceWriter)
	 */
	public void write(final ResourceWriter out) throws IOException {
		// The filter name is the whole payload, matching what the reader constructor reads.
		this.openSocketFilterName.write(out);
	}

	public ResourceName getOpenSocketFilterName() {
		return openSocketFilterName;
	}
}
