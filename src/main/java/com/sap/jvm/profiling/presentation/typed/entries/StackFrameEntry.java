package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.presentation.typed.EntryContext;

/**
 * Entry representing a stack frame by its method location.
 *
 */
public final class StackFrameEntry implements ProviderEntry
     
{
  private final MethodLocation methodLocation;
  private final boolean sortable;

  /**
   * Creates a StackFrameEntry
   * @param methodLocation The underlying MethodLocation
   * @param sortable Whether the frame is sortable
   */
  public StackFrameEntry(MethodLocation methodLocation, boolean sortable)
  {
    this.methodLocation = methodLocation;
    this.sortable = sortable;
  }

  /**
   * Returns the Method Location
   * @return The Method Location.
   */
  public MethodLocation getMethodLocation()
  {
    return methodLocation;
  }

  /**
   * Only this entry's sortable flag is checked; when it is false, every pair compares equal.
   * Otherwise methods compare ignoring case, and compareByIndex breaks ties. The location inside
   * the method is never compared. other must be a StackFrameEntry.
   */
  @Override
  public int compareTo(ProviderEntry other, EntryContext context)
  {
    if (!sortable) return 0;
    StackFrameEntry otherFrame = (StackFrameEntry) other;
    MethodObject method = this.methodLocation.getMethod();
    MethodObject otherMethod = otherFrame.methodLocation.getMethod();
    int result = method.compareToIgnoreCase(otherMethod);
    if (result != 0) return result;
    return method.compareByIndex(otherMethod);
  }
}
