/*
 * Holds the resource name element tagged for an HPROF dump snapshot. It is built either from a
 * snapshot id or from a ResourceReader, and GenericSnapshotElement handles both cases.
 */
package com.sap.jvm.profiling.snapshot.hprof;

import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;

import java.io.IOException;

public class Elements {

    /**
     * Snapshot element of an HPROF dump.
     */
    @ResourceNameElementTag("hprof dump snapshot element")
    public static final class HprofDumpSnapshotElement extends GenericSnapshotElement {
        public HprofDumpSnapshotElement(int snapshotId) {
            super(snapshotId);
        }

        public HprofDumpSnapshotElement(ResourceReader reader) throws IOException {
            super(reader);
        }
    }
}
