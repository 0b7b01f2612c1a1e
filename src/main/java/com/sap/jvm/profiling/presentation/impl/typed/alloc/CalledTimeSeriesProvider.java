/*
 * Sets up an allocation-rate time series view with two lines, allocated bytes and allocated
 * objects, over a collection whose resource name is derived from this provider's own. The
 * constructor registers the group, the area and the lines in that order, then adds the general
 * series.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import static com.sap.jvm.profiling.i18n.I18n.*;
import static com.sap.jvm.profiling.i18n.I18n.TextType.*;

import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesProvider;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytes;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfObjects;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.Elements.*;

public class CalledTimeSeriesProvider extends TypedTimeSeriesProvider{

  public CalledTimeSeriesProvider(ResourceName resourceName) {
    super(resourceName, _t(XTBS,"Allocation Rates"), "views/graph.gif", "allocation/rate");
    setCurrent(getCollectionName(), 2);

    addGroup("allocation", ___2("Allocation Rates"));
    addArea(_t(XTBS,"Allocation Rates"), "allocation/rate", ___2("Shows the rates of allocations"));
    
    addLine(0, 1, 0, ___2("Allocated Bytes"), "f000f0", NrOfBytes.class);
    addLine(1, 1, 0, ___2("Allocated objects"), "00f0f0", NrOfObjects.class);
    
    addGeneralTimeSeries();
  }

  
  @Override
  protected ResourceName getCollectionName() {
    // Also runs during construction through setCurrent, before the constructor has finished; it
    // swaps the last element of this provider's resource name for a
    // CreateCalledTimeSeriesCollection element.
    return getResourceName().stripLastElement().addElement(new CreateCalledTimeSeriesCollection());
  }

}
