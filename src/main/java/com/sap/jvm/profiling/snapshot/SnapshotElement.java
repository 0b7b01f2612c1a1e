/*
 * A resource-name element that also carries an integer id.
 */
package com.sap.jvm.profiling.snapshot;

import com.sap.jvm.profiling.resource.ResourceNameElement;

public interface SnapshotElement extends ResourceNameElement {
    public int getId();
}
