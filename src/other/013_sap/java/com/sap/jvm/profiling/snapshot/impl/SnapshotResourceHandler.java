/*
 * Adapts one SnapshotResource class to the ResourceHandler interface through reflection. The
 * constructor looks up a create method taking a resource name and a progress reporter, an instance
 * write method, a parameterless calculateWriteWork method and a constructor taking a reader, a
 * name and a reporter. Each handler operation forwards to one of these and casts the result to
 * Resource or Long, and canHandle decides by the element the handler was registered with.
 */
package com.sap.jvm.profiling.snapshot.impl;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResource;
import com.sap.jvm.profiling.util.CtorWrapper;
import com.sap.jvm.profiling.util.MethodWrapper;

import java.io.IOException;

/**
 * This class provides the capability to hand over operations for writing,
 * creating and reading requests to the {@link MethodWrapper}. It is responsible
 * for handling all resource types, where the {@link SnapshotResource} interface
 * is implemented.
 * 
 */
public final class SnapshotResourceHandler implements ResourceHandler {

  // ////////////////////////////////////////////////////////////////////////////
  // Member Variables
  // ////////////////////////////////////////////////////////////////////////////

  private final CtorWrapper readMethod;

  /**
   * Called with a null target in create, unlike write and calculateWriteWork, which run on a
   * resource instance.
   */
  private final MethodWrapper createMethod;

  private final MethodWrapper writeMethod;

  /**
   * Its result is cast to Long and unboxed in calculateWriteWork, so the wrapped method must
   * produce a non-null long value.
   */
  private final MethodWrapper writeWorkMethod;

  // the element name which has been used to register the handler.
  private final ResourceNameElement element;

  // ////////////////////////////////////////////////////////////////////////////
  // Construction / Destruction
  // ////////////////////////////////////////////////////////////////////////////

  public SnapshotResourceHandler(final ResourceNameElement element, final Class< ? extends SnapshotResource> resource) {
    this.element = element;
    this.createMethod = new MethodWrapper(resource, "create", ResourceName.class, ProgressReporter.class);
    this.writeMethod = new MethodWrapper(resource, "write", ResourceWriter.class, ProgressReporter.class);
    this.writeWorkMethod = new MethodWrapper(resource, "calculateWriteWork");
    this.readMethod = new CtorWrapper(resource, ResourceReader.class, ResourceName.class, ProgressReporter.class);
  }

  // ////////////////////////////////////////////////////////////////////////////
  // ResourceHandler implementation
  // ////////////////////////////////////////////////////////////////////////////

  public boolean canHandle(final ResourceName name) {
    // Matching is delegated to the name, which is checked with endsWithType against the
    // registration element.
    return name.endsWithType(element);
  };

  public Resource create(ResourceName name, ProgressReporter reporter) throws IOException {
    return (Resource) createMethod.invokeWithIOException(null, name, reporter);
  }

  public Resource read(ResourceName name, ResourceReader reader, ProgressReporter reporter) throws IOException {
    // The constructor arguments go in the order reader, name, reporter, which differs from this
    // method's parameter order and must match the order given to the CtorWrapper.
    return (Resource) readMethod.newInstanceWithIOException(reader, name, reporter);
  }

  public void write(ResourceName name, Resource rawResource, ResourceWriter writer, ProgressReporter reporter) throws IOException {
    // The resource itself is the target of write, so rawResource must be an instance of the
    // wrapped class.
    writeMethod.invokeWithIOException(rawResource, writer, reporter);
  }

  public long calculateWriteWork(ResourceName name, Resource rawResource) {
    return (Long) writeWorkMethod.invoke(rawResource);
  }

}
