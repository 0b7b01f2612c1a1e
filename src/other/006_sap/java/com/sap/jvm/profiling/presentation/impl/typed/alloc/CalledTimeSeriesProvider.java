/*
 * Sets up the allocation-rate time series view by describing its group, areas and lines in the
 * constructor, on top of TypedTimeSeriesProvider. A heap allocation area with a bytes-per-second
 * line and an objects-per-second line is always added. A matching stack allocation area with two
 * more lines is added only when the session's system info reports stack-allocation support. The
 * general time series are added last, and the underlying collection is resolved by
 * getCollectionName from a sibling element of the resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesProvider;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytesPerSecond;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfObjectsPerSecond;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.Elements;

public class CalledTimeSeriesProvider extends TypedTimeSeriesProvider {

    /**
     * Constructor for the allocation time series provider.
     * @param resourceName the provider's resource name
     */
    public CalledTimeSeriesProvider(final ResourceName resourceName) {
        super(
            resourceName,
            I18n._t(TextType.XTBS, "Allocation Rates"),
            "views/graph.gif",
            "allocation/rate");

        // getCollectionName runs here, inside the constructor, and reads only the resource name
        // already handed to super.
        setCurrent(getCollectionName(), 4);

        addGroup(
            "allocation",
            I18n.___2("Allocation Rates"));

        addArea(
            I18n._t(TextType.XTBS, "Allocation Rates"),
            "allocation/rate",
            I18n.___2("Shows the rates of allocations"));

        // The first argument of each addLine runs from 0 to 3 across the four lines, and each
        // line's entry class sets how its values are shown.
        addLine(
            0,
            1,
            0,
            I18n.___2("Allocated Bytes per second"),
            "f000f0",
            NrOfBytesPerSecond.class);

        addLine(
            1,
            1,
            0,
            I18n.___2("Allocated objects per second"),
            "00f0f0",
            NrOfObjectsPerSecond.class);

        if (resourceName.getSession().getSystemInfo().supportsStackAllocations()) {
            addArea(
                I18n._t(TextType.XTBS, "Stack Allocation Rates"),
                "allocation/stackrate",
                I18n.___2("Shows the rates of stack allocations"));

            // The stack lines reuse the colour strings and entry classes of the heap lines above.
            addLine(
                2,
                1,
                0,
                I18n.___2("Allocated Stack Bytes per second"),
                "f000f0",
                NrOfBytesPerSecond.class);

            addLine(
                3,
                1,
                0,
                I18n.___2("Allocated Stack objects per second"),
                "00f0f0",
                NrOfObjectsPerSecond.class);
        }
        // Called after every allocation area has been added, whether or not the stack branch ran.
        addGeneralTimeSeries();
    }


    @Override
    protected ResourceName getCollectionName() {
        return getResourceName().stripLastElement().addElement(new Elements.CreateCalledTimeSeriesCollection());
    }
}
