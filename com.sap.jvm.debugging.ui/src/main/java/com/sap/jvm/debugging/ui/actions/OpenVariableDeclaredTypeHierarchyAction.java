package com.sap.jvm.debugging.ui.actions;

/**
 * Opens the declared type specified by an object variable in a type hierarchy view.
 */
public class OpenVariableDeclaredTypeHierarchyAction extends OpenVariableDeclaredTypeAction
{

  /**
   * Same type as the parent action, shown in a type hierarchy view.
   */
  @Override
  protected boolean isHierarchy() {
    return true;
  }
}
