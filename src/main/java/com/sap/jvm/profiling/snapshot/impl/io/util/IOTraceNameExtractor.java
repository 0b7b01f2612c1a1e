/*
 * Builds a combined file filter and a combined thread filter from the elements of a resource name.
 * The first matching element's filter is used as is, and each later matching element narrows a
 * copy of the running result. For elements F1 and F2, the result is a copy of F1 narrowed by F2.
 * With no matching element the result is null, which the event iterator treats as no filtering.
 */
package com.sap.jvm.profiling.snapshot.impl.io.util;

import com.sap.jvm.profiling.snapshot.filter.FileFilter;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FileFilterElement;
import com.sap.jvm.profiling.snapshot.elements.ThreadFilterElement;

public final class IOTraceNameExtractor {

  public static FileFilter getFileFilter(ResourceName name) {
    FileFilter result = null;
    for (ResourceNameElement element : name.getElements()) {
      if (element instanceof FileFilterElement) {
        FileFilterElement filterElement = (FileFilterElement)element;
        if (result == null) {
          result = filterElement.getFilter();
        } else {
          // Narrow a copy so the filter held by the first element is left unchanged
          result = result.copy();
          result.narrow(filterElement.getFilter());
        }
      }
    }
    return result;
  }

  public static ThreadFilter getThreadFilter(ResourceName name) {
    ThreadFilter result = null;
    for (ResourceNameElement element : name.getElements()) {
      if (element instanceof ThreadFilterElement) {
        ThreadFilterElement filterElement = (ThreadFilterElement)element;
        if (result == null) {
          result = filterElement.getFilter();
        } else {
          // Copying before narrowing keeps the filter owned by the earlier element unchanged, as
          // in the file filter case.
          result = result.copy();
          result.narrow(filterElement.getFilter());
        }
      }
    }
    return result;
  }
}
