/*
 * Groups the element classes of a thread dump snapshot inside an interface, where nested classes
 * are implicitly static. There is one snapshot element carrying a duration, and two creation
 * elements with no data that are told apart only by their tag text.
 */
package com.sap.jvm.profiling.snapshot.thread;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;

import java.io.IOException;

public interface Elements extends Snapshot {

	@ResourceNameElementTag("thread dump snapshot element")
	public static final class ThreadDumpSnapshotElement extends GenericSnapshotElement {

		/**
		 * Passes the duration to GenericSnapshotElement unchanged, while the reader constructor
		 * below restores it from a stream instead.
		 */
		public ThreadDumpSnapshotElement(int duration) {
			super(duration);
		}

		public ThreadDumpSnapshotElement(ResourceReader reader) throws IOException {
			super(reader);
		}

	}

	@ResourceNameElementTag("create thread dump value statistic for a thread dump")
	public static final class CreateThreadDumpStatistic extends GenericResourceNameElement {
		// empty
	}

	@ResourceNameElementTag("create thread dumpo tree for a thread dump")
	public static final class CreateThreadDumpTree extends GenericResourceNameElement {
		// empty
	}

}
