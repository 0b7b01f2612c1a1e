/*
 * Stateless resource-name element standing for undoing the last stack extractor step. It
 * serializes to a version number only, and every instance is equal to every other.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class UndoLastStackExtractorStep implements ResourceNameElement {
    private static final String TAG = "undo last stack extractor step"; //$NON-NLS-1$
    private static final int VERSION = 0;

    public UndoLastStackExtractorStep() {
        // do nothing
    }

    public UndoLastStackExtractorStep(ResourceReader reader) throws IOException {
        // Reads the version number written by write, so both must stay in step.
        reader.readVersion(0, VERSION);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UndoLastStackExtractorStep;
    }

    @Override
    public int hashCode() {
        // Uses the tag's hash, so all instances, being equal, hash alike.
        return TAG.hashCode();
    }

    @Override
    public String toString() {
        return TAG;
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
