/*
 * Snapshot resource that also exposes a file filter.
 */
package com.sap.jvm.profiling.snapshot.resource;

import com.sap.jvm.profiling.snapshot.filter.FileFilter;

public interface FileFilterResource extends SnapshotResource {

	public FileFilter getFilter();
	
}
