/*
 * Marker element type that adds no members to a resource name element.
 */
package com.sap.jvm.profiling.snapshot.rootfinder;

import com.sap.jvm.profiling.resource.ResourceNameElement;

public interface ThreadAwareRootFinderElement extends ResourceNameElement
{
}
