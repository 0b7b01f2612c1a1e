package com.sap.jvm.debugging.ui.actions;

/**
 * Opens the declaring type of a stack frame in a type hierarchy view.
 */
public class OpenDeclaringTypeHierarchyAction extends OpenDeclaringTypeAction
{

  /**
   * Same type as the parent action, shown in a type hierarchy view.
   */
  @Override
  protected boolean isHierarchy() {
    return true;
  }
}
