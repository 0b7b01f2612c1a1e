/*
 * Persistable form of a package-part entry. write stores the package name and then the leaf flag.
 * read builds a new entry from the same two values, taken in that order.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class NormalPackagePartPers extends NormalPackagePart implements PersistableProviderEntry {
    /**
     * Serves only as the receiver for read, which ignores this instance's null name and false
     * flag.
     */
    static final NormalPackagePartPers readerInstance = new NormalPackagePartPers(null, false);

    public NormalPackagePartPers(PackageName name, boolean isLeafPackage) {
        super(name, isLeafPackage);
    }

    @Override
    public PersistableProviderEntry read(ResourceReader reader) throws IOException {
        // Java evaluates arguments left to right, so the name is read before the flag, which
        // matches the order write uses.
        return new NormalPackagePartPers(reader.readPackageName(), reader.readBoolean());
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
        writer.writePackageName(name);
        writer.writeBoolean(isLeafPackage());
    }

}
