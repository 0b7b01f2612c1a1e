package com.sap.jvm.debugging.ui.actions;

/**
 * Opens the concrete type specified by an object variable in a type hierarchy view.
 */
public class OpenVariableConcreteTypeHierarchyAction extends OpenVariableConcreteTypeAction
{
  /**
   * Same type as the parent action, shown in a type hierarchy view.
   */
  @Override
  protected boolean isHierarchy() {
    return true;
  }
}
