/*
 * Keeps the uid of a compare table's B model, taken from a source provider or read back from a
 * resource reader, so that the element can be persisted and matched again. Only the uid is written
 * and read, so an instance built from a reader has no provider, and equality and hashing depend on
 * the uid alone.
 */
package com.sap.jvm.profiling.presentation.typed.compare;

import com.sap.jvm.profiling.presentation.typed.compare.CreateCompareTableProvider.SourceTableModelProvider;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCompareTableProviderData implements ResourceNameElement {

    private final SourceTableModelProvider srcProvider;

    private final String modelUidB;

    public CreateCompareTableProviderData() {
        this.srcProvider = null;
        this.modelUidB = null;
    }

    public CreateCompareTableProviderData(SourceTableModelProvider srcProvider) {
        this.srcProvider = srcProvider;
        // The B model uid is copied here because it is the only value that write persists.
        this.modelUidB = srcProvider.getTableModelUidB();
    }

    public CreateCompareTableProviderData(ResourceReader reader) throws IOException {
        this.srcProvider = null;
        // Reads the single string that write emits, so the two methods must stay in step.
        this.modelUidB = reader.readString();
    }

    public SourceTableModelProvider getSourceTableModelProvider() {
        return srcProvider;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CreateCompareTableProviderData)) {
            return false;
        }
        CreateCompareTableProviderData other = (CreateCompareTableProviderData) obj;
        // The provider is ignored, so an instance read back equals the one that was written.
        return other.modelUidB.equals(modelUidB);
    }

    @Override
    public int hashCode() {
        // toString is constant, so every instance gets the same offset and equal uids still give
        // equal hashes.
        return toString().hashCode() * 59 + modelUidB.hashCode();
    }

    @Override
    public String toString() {
        return "the compare table provider data";
    }

    public void write(ResourceWriter writer) throws IOException {
        writer.writeString(modelUidB);
    }

    public String getTag() {
        return TAG;
    }

    private static final String TAG = "create compare table provider data";

}
