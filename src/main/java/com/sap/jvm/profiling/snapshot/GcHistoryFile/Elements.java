/*
 * Holds the snapshot element type for GC history file dumps. It is a final subclass of the generic
 * snapshot element, tagged with a resource name and with the GC history file dump snapshot type.
 * It is built either from a version number or from a resource reader, and each constructor passes
 * its argument straight to the superclass.
 */
package com.sap.jvm.profiling.snapshot.GcHistoryFile;

import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;
import com.sap.jvm.profiling.snapshot.elements.SnapshotTypeTag;

import java.io.IOException;

public class Elements {

    @ResourceNameElementTag("Gc history file snapshot element")
    @SnapshotTypeTag(SnapshotType.GC_HISTORY_FILE_DUMP_SNAPSHOT)
    public static final class GcHistoryFileSnapshotElement extends GenericSnapshotElement {

        public GcHistoryFileSnapshotElement(int version) {
            super(version);
        }

        public GcHistoryFileSnapshotElement(ResourceReader input) throws IOException {
            super(input);
        }
    }

}
