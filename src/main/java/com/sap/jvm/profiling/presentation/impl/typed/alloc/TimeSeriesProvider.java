/*
 * Builds a time-series view of allocation rates for one resource. The constructor registers one
 * group and one area, then two lines for allocated bytes per second and allocated objects per
 * second, then the general series. The collection it reads is found by swapping the last element
 * of this provider's own resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesProvider;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytesPerSecond;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfObjectsPerSecond;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.Elements;

public class TimeSeriesProvider extends TypedTimeSeriesProvider {

  public TimeSeriesProvider(ResourceName resource) {
    super(resource, I18n._t(I18n.TextType.XTBS, "Allocation Rates"), "views/graph.gif", "allocation/rate");

    //  Set default values
    setCurrent(getCollectionName(), 2);
    
    //add group of lines and areas
    addGroup("allocation", I18n.___2("Allocation Rates"));
    addArea(I18n._t(I18n.TextType.XTBS, "Allocation Rates"), "allocation/rate", I18n.___2("Shows the rates of allocations"));
    // The last argument gives the entry type used for this line's values, so this line is read as
    // bytes per second.
    addLine(0, 1, 0, I18n.___2("Allocated Bytes/s"), "f000f0", NrOfBytesPerSecond.class);
    addLine(1, 1, 0, I18n.___2("Allocated Objects/s"), "00f0f0", NrOfObjectsPerSecond.class);
    
    addGeneralTimeSeries();
  }

  @Override
  protected ResourceName getCollectionName() {
    // Drops the last element of the resource name and appends the collection element, so the
    // collection is looked up beside this provider's resource rather than below it.
    return getResourceName().stripLastElement().addElement(new Elements.CreateAllocTimeSeriesCollection());
  }
  
}
