package com.sap.jvm.profiling.snapshot.impl;

import com.sap.jvm.profiling.resource.AbstractResourceHandlerFactory;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResource;

/**
 * This class is the factory for {@link ResourceHandler} instances, which are
 * responsible for handling all resource types, where the
 * {@link SnapshotResource} interface is implemented.
 * 
 */
public class SnapshotResourceHandlerFactory extends AbstractResourceHandlerFactory<SnapshotResource> {

  // ////////////////////////////////////////////////////////////////////////////
  // Construction / Destruction
  // ////////////////////////////////////////////////////////////////////////////

  public SnapshotResourceHandlerFactory() {
    super();
  }

  // ////////////////////////////////////////////////////////////////////////////
  // Internal Methods
  // ////////////////////////////////////////////////////////////////////////////

  @Override
  protected ResourceHandler getHandler(ResourceNameElement element, Class<? extends SnapshotResource> resource) {
    // Each element and resource class pair gets its own handler, whose canHandle answers only for
    // names ending with that element.
    return new SnapshotResourceHandler(element, resource);
  }

}
