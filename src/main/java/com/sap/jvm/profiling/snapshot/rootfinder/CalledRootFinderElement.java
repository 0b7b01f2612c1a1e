/*
 * Creates a CalledRootFinder and is also a ResourceNameElement.
 */
package com.sap.jvm.profiling.snapshot.rootfinder;

import com.sap.jvm.profiling.resource.ResourceNameElement;

public interface CalledRootFinderElement extends ResourceNameElement {
	CalledRootFinder createRootFinder();
}
