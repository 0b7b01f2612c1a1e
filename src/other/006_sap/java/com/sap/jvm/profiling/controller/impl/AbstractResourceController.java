/*
 * Base resource controller that keeps a resource name and forwards the open, expand, collapse,
 * close, open-state, expanded-state, parent and child queries to the resource manager obtained
 * from that name. The constructor casts that manager to AbstractResourceManagerImpl once and keeps
 * it for the object's life, so a name from any other manager type fails with a ClassCastException
 * at construction. Controllers built on this class are never modifiable and report no dependents.
 */
package com.sap.jvm.profiling.controller.impl;

import com.sap.jvm.profiling.controller.Controller;
import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.resource.AbstractResourceManagerImpl;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.AbstractResource;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

/**
 * AbstractResourceController has to be used for all Resources which want to
 * visualize Resources.<br>
 * The resource holds the name and implements the most parts of
 * ResourceController, delegating to the resource manager of its name.
 */
public abstract class AbstractResourceController<T extends TypedModel> extends AbstractResource implements
    ResourceController<T> {

  private final AbstractResourceManagerImpl resourceManager;

  protected AbstractResourceController(ResourceName resourceName) {
    super(resourceName);
    this.resourceManager = (AbstractResourceManagerImpl) resourceName.getResourceManager();
  }
  
  @Override
  public Controller getController() {
    // Reads the manager from the resource name again, rather than from the cached field, and asks
    // it for the owning controller.
    return ((AbstractResourceManagerImpl) getResourceName().getResourceManager()).getController();
  }

  @Override
  public final ResourceName getBaseName() {
      return getResourceName().stripLastElement();
  }
  
  public ResourceController getParent() throws IOException {
    // A null parent name means this controller has no parent, so null is returned before any
    // progress reporter is created.
    ResourceName parentName = resourceManager.getParent(getResourceName());
    if (parentName == null) {
      return null;
    }
    ProgressReporter progressReporter = new ProgressReporter();
    Resource result = null;
    try {
      result = resourceManager.get(parentName, progressReporter);
    } catch (IOException ex) {
      // The reporter is finished on both the failing and the succeeding path before the result or
      // exception leaves the method.
      progressReporter.finish();
      throw ex;
    }
    progressReporter.finish();
    // A parent that exists but is not a ResourceController also yields null.
    return result instanceof ResourceController ? (ResourceController) result : null;
  }

  public ResourceName getParentName() {
    return resourceManager.getParent(getResourceName());
  }
  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.resource.AbstractResource#isModifiable()
   */
  @Override
  public boolean isModifiable() {
    return false;
  }

  public String toString() {
    return "Controller for '" + getResourceName() + "'";
  }

  public void open() {
    resourceManager.open(getResourceName());
  }

  public void collapse() {
    resourceManager.collapse(getResourceName());
  }

  public void expand() {
    resourceManager.expand(getResourceName());
  }

  @Override
  public boolean isExpanded() {
    return resourceManager.isExpanded(getResourceName());
  }

  @Override
  public ResourceName[] getDependents() {
    // Returns null, not an empty array, when there are no dependents.
    return null;
  }
  
  public boolean isOpen() {
    // Unlike the other delegating methods, this one passes the controller itself, rather than its
    // name, to the manager.
    return resourceManager.isOpen(this);
  }

  public void close() {
    resourceManager.closed(getResourceName());
  }
  
  public ResourceController[] getChildren() throws IOException {
    return resourceManager.getChildren(this);
  }

}
