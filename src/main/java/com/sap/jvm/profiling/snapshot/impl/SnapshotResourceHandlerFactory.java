/*
 * Makes each handler the base factory asks for into a reflective SnapshotResourceHandler for the
 * given name element and resource class.
 */
package com.sap.jvm.profiling.snapshot.impl;

import com.sap.jvm.profiling.resource.AbstractResourceHandlerFactory;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResource;

public class SnapshotResourceHandlerFactory extends AbstractResourceHandlerFactory<Resource>
{
	protected ResourceHandler getHandler( ResourceNameElement pElement, Class<? extends Resource> pResourceClass ) 
  {
    // Because of erasure this cast is not checked at runtime, so nothing here verifies that the
    // class extends SnapshotResource.
    return new SnapshotResourceHandler(pElement, (Class<? extends SnapshotResource>)pResourceClass);
  }
}
