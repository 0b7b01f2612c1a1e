/*
 * Stateless resource-name element that marks a switch from calling to called. Its serialized form
 * is just a version number, and all instances are equal.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class SwitchToCalled implements ResourceNameElement {
    private static final String TAG = "switch from calling to called"; //$NON-NLS-1$
    private static final int VERSION = 0;

    public SwitchToCalled() {
    }

    public SwitchToCalled(ResourceReader reader) throws IOException {
        // Reads the version that write stores; keep the two paired so saved names load back.
        reader.readVersion(0, VERSION);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SwitchToCalled;
    }

    @Override
    public int hashCode() {
        // Constant hash matching equals, under which every instance is equal.
        return 1945531960;
    }

    @Override
    public String toString() {
        return "switch from calling to called."; //$NON-NLS-1$
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
    }

    @Override
    public String getTag() {
        return TAG;
    }

}
