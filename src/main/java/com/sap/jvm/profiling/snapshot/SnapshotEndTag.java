package com.sap.jvm.profiling.snapshot;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * A {@link SnapshotEndTag} is a {@link ResourceNameElement} which is used as
 * seperator for {@link Snapshot} tags and the actual snapshot result.
 */
public final class SnapshotEndTag implements ResourceNameElement {

    /**
     * The tag string is this element's only state, and hashCode, toString and getTag all return or
     * derive from it.
     */
    private static final String TAG = "snapshot end tag";

    /**
     * Creates a new {@link SnapshotEndTag}.
     */
    public SnapshotEndTag() {
    }

    /**
     * Creates a new {@link SnapshotEndTag} and initializes it with data from a
     * {@link ResourceReader}.
     * 
     * @param reader
     *            the reader to read from
     * @throws IOException
     *             for reading problems
     */
    public SnapshotEndTag(ResourceReader reader) throws IOException {
    }

    /**
     * All instances are equal, so a constant hash keeps hashCode consistent with equals.
     */
    @Override
    public int hashCode() {
        return TAG.hashCode();
    }

    @Override
    public String toString() {
        return TAG;
    }

    /**
     * Every SnapshotEndTag equals every other, because the tag carries no data.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof SnapshotEndTag)) {
            return false;
        }
        return true;
    }

    /**
     * Writes nothing, which matches the reader constructor reading nothing.
     */
    @Override
    public void write(ResourceWriter writer) throws IOException {
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
