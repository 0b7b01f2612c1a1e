/*
 * Persistable form of a package entry whose record is just the inherited package name: write emits
 * it and read builds a new entry from it.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class NormalPackagePers extends NormalPackage implements PersistableProviderEntry {
    /**
     * Serves only as the receiver for read, so its null name is never used.
     */
    static final NormalPackagePers readerInstance = new NormalPackagePers(null);

    public NormalPackagePers(PackageName name) {
        super(name);
    }

    @Override
    public PersistableProviderEntry read(ResourceReader reader) throws IOException {
        return new NormalPackagePers(reader.readPackageName());
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
        writer.writePackageName(name);
    }

}
