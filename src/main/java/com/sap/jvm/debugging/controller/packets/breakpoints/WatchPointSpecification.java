package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.presentation.BreakpointSpecification;

/**
 * A watch point on a field named "class.field", reporting access and/or modification.
 */
public interface WatchPointSpecification extends BreakpointSpecification
{
  /**
   * Returns whether the created watch point is set to be notified on field access.
   */
  public boolean isNotifyOnAccess();

  /**
   * Returns a spec with the flag set. Callers must use the returned object.
   */
  public WatchPointSpecification setNotifyOnAccess(boolean notify);

  /**
   * Returns whether the created watch point is set to be notified on field modification.
   */
  public boolean isNotifyOnModification();

  /**
   * Returns a spec with the flag set. Callers must use the returned object.
   */
  public WatchPointSpecification setNotifyOnModification(boolean notify);

  /**
   * Returns the class name part of the stringly tagged field name.
   */
  public String getClassName();

  /**
   * Returns the field name part of the stringly tagged field name.
   */
  public String getFieldName();
}
