/*
 * Resource-named element that serves as a factory for calling root finders.
 */
package com.sap.jvm.profiling.snapshot.rootfinder;

import com.sap.jvm.profiling.resource.ResourceNameElement;

public interface CallingRootFinderElement extends ResourceNameElement {
    CallingRootFinder createRootFinder();
}
