package com.sap.jvm.profiling.controller;

import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

/**
 * Resource controller are used to visualize Resources which are held by a Resource 
 * container. 
 * Resource controller have to take care to
 * update the underlying resource if it is wrong or out of date. This could happen
 * just after the opening of the resource or during expanding it.
 * 
 * Further they have to take care to speed up the access to the resource.
 * 
 * Resource controller have a context (parent Resource controller) in which they are visualized. 
 * 
 * Resource controller could be open or closed. The container decides which controller
 * to display, which to open and how long.
 */
public interface ResourceController<T extends TypedModel> extends Resource {

  /**
   * Open the resource controller
   */
  public void open();

  /**
   * Are the controller open?
   * 
   * @return returns <tt>true</tt> if the resource is open (visible)
   */
  public boolean isOpen();
  
  /**
   * Expand the resource
   */
  public void expand();
  
  /**
   * Collapse the resource
   */
  public void collapse();

  /**
   * Returns if a resource is expanded
   * 
   * @return if resource is expanded or not
   */
  public boolean isExpanded();
  
  /**
   * Returns the controller this resource controller is part of
   * 
   * @return the controller
   */
  public Controller getController();
  

  /**
   * Close the resource.
   * After close is called the resource controller are not active any longer.
   * Some view requests like get children can be performed an return an empty
   * result or an exception, but get parent should always return a usable
   * Parent resource controller. 
   */
  public void close();

  
  /**
   * Returns the parent ResourceController
   * The parent controller has to be a resource controller, which is capable to show all 
   * sub view from this area. 
   * 
   * @return the parent or <tt>null</tt> if no parent exist
   */
  public ResourceController getParent() throws IOException;

  /**
   * Returns the parent name
   */
  public ResourceName getParentName();

  /**
   * Returns the model (data) which are available for this ResourceController
   * 
   * @return the model
   */
  public T getModel();
 
  /**
   * Returns the childs of this elements.
   * 
   * @return the children
   */
  public ResourceController[] getChildren() throws IOException;
  
}
