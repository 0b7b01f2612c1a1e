/*
 * Marker element whose instances are all interchangeable. equals holds for any other
 * SnapshotEndTag, and hashCode, toString and getTag all derive from one fixed string. Writing
 * emits nothing.
 */
package com.sap.jvm.profiling.snapshot;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class SnapshotEndTag implements ResourceNameElement {

    private static final String TAG = "snapshot end tag";

    public SnapshotEndTag() {}

    /**
     * Consumes nothing from the reader, matching write, which writes nothing.
     */
    public SnapshotEndTag(final ResourceReader reader) throws IOException {}

    @Override
    public int hashCode() {
        return TAG.hashCode();
    }

    @Override
    public String toString() {
        return TAG;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof SnapshotEndTag) {
            return true;
        }
        return false;
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {}

    @Override
    public String getTag() {
        return TAG;
    }
}
