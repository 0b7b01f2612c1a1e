/*
 * Looks up a creation context for a snapshot, a source and a destination resource name.
 */
package com.sap.jvm.profiling.presentation.resource;

import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;

public interface CreationContextProvider {
	
	CreationContext get(Snapshot snapshot, ResourceName sourceName, ResourceName destName);

}
