/*
 * Single callback for snapshot marker responses, returning a boolean to its caller.
 */
package com.sap.jvm.profiling.core.event;

import com.sap.jvm.profiling.core.response.SnapshotMarkerResponse;

public interface SnapshotMarkerHandler {
	public boolean handle(SnapshotMarkerResponse response);
}
