package com.sap.jvm.profiling.snapshot.gc;

import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.GcEventColumnsElement;
import com.sap.jvm.profiling.snapshot.elements.GcEventTypeFilterElement;
import com.sap.jvm.profiling.snapshot.filter.GcEventTypeFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class GcEventValueStatisticUtil {
  
  /**
   * Returns the value elements that are attached to ths name element list. If there's a {@link GcEventColumnsElement} 
   * element, then the value elements of the last one in the name element list are returned, otherwise time stamp and event type.
   * @param name The name to gather the value elements from.
   * @return value elements that correspond to the name
   */
  public static List<GcEventStatisticValueElement> getValueElements(ResourceName name) {
    ResourceNameElement[] nameElements = name.getElements();
    for (int i = 0; i<nameElements.length; i++) {
      // Scans from the last name element backwards, so the last columns element wins.
      final ResourceNameElement nameElement = nameElements[nameElements.length - (i + 1) ];
      if (nameElement instanceof GcEventColumnsElement) {
        return ((GcEventColumnsElement) nameElement).getValueElements();
      }
    }
    // Without a columns element, the fallback is time stamp and event type, in that order.
    ArrayList<GcEventStatisticValueElement> result = new ArrayList<GcEventStatisticValueElement>();
    result.add(GcEventStatisticValueElement.TIME_STAMP);
    result.add(GcEventStatisticValueElement.EVENT_TYPE);
    return result;
  }

  public static List<String> getDefaultVisibleColumnTags(ResourceName name) {
    final ResourceNameElement[] nameElements = name.getElements();
    for (int i = 0; i < nameElements.length; i++) {
      // Same backwards scan as getValueElements, so both methods pick the same columns element.
      final ResourceNameElement nameElement = nameElements[nameElements.length - (i + 1)];
      if (nameElement instanceof GcEventColumnsElement) {
        return ((GcEventColumnsElement) nameElement).getDefaultVisibleColumnTags();
      }
    }
    final ArrayList<String> result = new ArrayList<String>();
    result.add(GcEventStatisticValueElement.TIME_STAMP.getColumnTag());
    result.add(GcEventStatisticValueElement.EVENT_TYPE.getColumnTag());
    return result;
  }
  
  /**
   * Returns the gc event types that are defined by this resource name.
   * @param name Name of the resource
   * @return The set of GC event types
   */
  public static Set<GcEventType> getGcEventTypes(ResourceName name) {
    GcEventTypeFilter filter = null;
    for (ResourceNameElement element : name.getElements()) {
      if (element instanceof GcEventTypeFilterElement) {
        GcEventTypeFilterElement filterElement = (GcEventTypeFilterElement) element;
        // The first filter is used as it is. Later filters narrow a copy, so the elements' filters
        // are not narrowed here.
        if (filter == null) {
          filter = filterElement.getFilter();
        } else {
          filter = filter.copy();
          filter.narrow(filterElement.getFilter());
        }
      }
    }
    // The name must contain at least one GcEventTypeFilterElement; otherwise filter is still null
    // here.
    return filter.getEventTypes();
  }

}
