package com.sap.jvm.debugging.ui.actions;

/**
 * Opens a the type of the "this" variable in a stack frame in a type hierarchy view.
 */
public class OpenReceivingTypeHierarchyAction extends OpenReceivingTypeAction
{
  /**
   * Same type as the parent action, shown in a type hierarchy view.
   */
  @Override
  protected boolean isHierarchy() {
    return true;
  }
}
