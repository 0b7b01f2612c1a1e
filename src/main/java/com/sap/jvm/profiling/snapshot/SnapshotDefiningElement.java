/*
 * Marker type: a resource-name element that adds no members of its own.
 */
package com.sap.jvm.profiling.snapshot;

import com.sap.jvm.profiling.resource.ResourceNameElement;

public interface SnapshotDefiningElement extends ResourceNameElement {

}
