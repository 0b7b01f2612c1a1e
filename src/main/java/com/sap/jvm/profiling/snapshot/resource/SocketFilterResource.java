/*
 * Snapshot resource that also exposes a socket filter.
 */
package com.sap.jvm.profiling.snapshot.resource;

import com.sap.jvm.profiling.snapshot.filter.SocketFilter;

public interface SocketFilterResource extends SnapshotResource {

	public SocketFilter getFilter();
	
}
