/*
 * Holds the snapshot element class for HPROF dump snapshots as a static nested class. Its
 * annotations tie it to a resource name and to the HPROF_DUMP_SNAPSHOT type. Each of its
 * constructors passes straight through to GenericSnapshotElement.
 */
package com.sap.jvm.profiling.snapshot.hprof;

import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;
import com.sap.jvm.profiling.snapshot.elements.SnapshotTypeTag;

import java.io.IOException;

/**
 * Container class for snapshot elements under the HPROF_DUMP_SNAPSHOT node.
 */
public class Elements {

	@ResourceNameElementTag("hprof dump snapshot element")
	@SnapshotTypeTag(SnapshotType.HPROF_DUMP_SNAPSHOT)
	public static final class HprofDumpSnapshotElement extends
			GenericSnapshotElement {

		/**
		 * Uses parent id 0 when no parent is given.
		 */
		public HprofDumpSnapshotElement() {
			super(0);
		}

		public HprofDumpSnapshotElement(ResourceReader reader) throws IOException {
			super(reader);
		}

		public HprofDumpSnapshotElement(int parentId) {
			super(parentId);
		}
	}
}
