/*
 * Base contract for a node in a resource tree that is itself a Resource. It opens, expands,
 * collapses and closes, links back to its Controller, and exposes a model of type T.
 */
package com.sap.jvm.profiling.controller;

import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

public interface ResourceController<T extends TypedModel> extends Resource {
  
  public void open();
  
  public boolean isOpen();
  
  public void expand();
  
  public void collapse();
  
  public boolean isExpanded();
  
  public Controller getController();
  
  public void close();
  
  /**
   * Parent and children keep the same model type T, and both lookups may throw IOException, while
   * getParentName does not.
   */
  public ResourceController<T> getParent() throws IOException;
  
  public ResourceName getParentName();
  
  public T getModel();
  
  public ResourceController<T>[] getChildren() throws IOException;

}
