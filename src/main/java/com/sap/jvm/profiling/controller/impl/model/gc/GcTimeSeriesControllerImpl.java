/*
 * Controller over a typed time-series model of GC data, with the model's name derived from the
 * base name. It reads the series selection from the name element just before its own creation
 * element and maps the model's selected time range to a half-open range of GC ids through the
 * snapshot's GC accessor. It also builds child statistic and time-series controllers, and new
 * snapshots, from the selection-narrowed base name.
 */
package com.sap.jvm.profiling.controller.impl.model.gc;

import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.gc.GcTimeSeriesController;
import com.sap.jvm.profiling.controller.model.gc.GcValueStatisticController;
import com.sap.jvm.profiling.core.event.SystemInfo;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.presentation.typed.gc.GcTimeSeriesSelection;
import com.sap.jvm.profiling.presentation.typed.gc.elements.SelectTimeSeriesElement;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManager;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;
import com.sap.jvm.util.pair.LongPair;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Gc time series controller implementation.
 */
public class GcTimeSeriesControllerImpl
       extends AbstractGcController<GcTimeSeriesController, TypedTimeSeriesModel>
    implements GcTimeSeriesController {

    /**
     * @param name
     *            resource name of associated resource, must not be
     *            <code>null</code>
     * @param reporter
     *            progress reporter used, must not be <code>null</code>
     * @throws IOException
     *             if controller cannot be instantiated
     */
    public GcTimeSeriesControllerImpl(ResourceName name,
                                      ProgressReporter reporter)
        throws IOException {
        super(name, reporter);
    }

    @Override
    protected ResourceName getModelName() {
        // The model is found under the base name plus a GC time-series provider element and a
        // typed time-series model element, in that order.
        return getBaseName()
            .addElement(
                new com.sap.jvm.profiling.presentation.typed.gc.Elements.CreateTimeSeriesProvider())
            .addElement(
                new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTimeSeriesModel());
    }

    @Override
    public GcTimeSeriesSelection getTimeSeriesSelection(boolean onlyVisible) {
        // Copies the areas of the current selection in their order. When onlyVisible is set, only
        // areas whose tag is in the model's visibility set are kept; otherwise every area is
        // copied.
        GcTimeSeriesSelection selection = getTimeSeriesSelection();
        GcTimeSeriesSelection result = new GcTimeSeriesSelection();
        HashSet<String> visibility = new HashSet<String>(Arrays.asList(getModel().getVisibilitySet()));

        List<GcTimeSeriesSelection.Area> areas = selection.getAreas();

        for (int groupIdx = 0; groupIdx < areas.size(); groupIdx++) {
            GcTimeSeriesSelection.Area group = areas.get(groupIdx);
            if (!onlyVisible || visibility.contains(group.getTag())) {
                result.addArea(group.getTitle(), group.getTimeSeries());
            }
        }

        return result;
    }

    private GcTimeSeriesSelection getTimeSeriesSelection() {
        // The element before the last one is inspected because a selection is placed just ahead of
        // CreateTimeSeriesController. Any other element there means the default selection applies.
        ResourceNameElement element = getResourceName().stripLastElement().getLastElement();
        if (element instanceof SelectTimeSeriesElement) {
            SelectTimeSeriesElement selectElement =
                (SelectTimeSeriesElement)element;
            return selectElement.getSelection();
        }
        return GcTimeSeriesSelection.getDefault();
    }

    @Override
    public long[] getSelectedGcIds() {
        // With no selection in the model the range is null, and the result is an empty array
        // rather than null.
        LongPair selectionRange = getSelectedGcRange();
        if (selectionRange == null) {
            return new long[0];
        }

        long first = selectionRange.getFirst();
        long second = selectionRange.getSecond();

        // The second value is treated as exclusive. For example, a range of 5 to 8 gives ids 5, 6
        // and 7, and equal bounds give an empty array.
        int size = (int)(second - first);

        long[] result = new long[size];

        for (int i = 0; i < size; i++) {
            result[i] = first + i;
        }

        return result;
    }

    private LongPair getSelectedGcRange() {
        TypedTimeSeriesModel model = getModel();
        // Without a selection, null is returned and no snapshot lookup takes place.
        if (!model.hasSelection()) {
            return null;
        }

        // The snapshot is looked up through the session's snapshot resource manager by this
        // controller's resource name, and cast to GcSnapshot.
        GcSnapshot snapshot = (GcSnapshot)SnapshotResourceManagerFactory.get(getSession())
                        .getSnapshot(getResourceName());

        long startTimeStamp = model.getSelectedStartTimeStamp();
        long endTimeStamp = model.getSelectedEndTimeStamp();

        SystemInfo info = getResourceName().getSession().getSystemInfo();

        // Model timestamps are scaled down by 1000 with integer division and added to the system
        // info's time value. For example, a start of 2_500_999 with base T becomes T + 2500.
        startTimeStamp = info.getTimeMillis() + startTimeStamp / 1000;
        endTimeStamp = info.getTimeMillis() + endTimeStamp / 1000;

        return snapshot.getGcAccessor().getGcRangeIds(startTimeStamp, endTimeStamp);
    }

    @Override
    public GcValueStatisticController getSelectedGcStatistic()
        throws IOException {
        // Narrows the base name to the model's current selection. The child name is that narrowed
        // name plus a value statistic creation element, resolved with this controller as parent.
        ResourceName selectedName = narrowSnapshot(getModel(), getBaseName());
        ResourceName parent = getResourceName();
        ResourceName name = selectedName
            .addElement(new Elements.CreateGcValueStatisticController());
        return (GcValueStatisticController)
            ResourceControllerUtils.getResourceController(parent, name);
    }

    @Override
    public GcTimeSeriesController getSelectedTimeSeriesController()
        throws IOException {
        ResourceName selectedName = narrowSnapshot(getModel(), getBaseName());
        ResourceName parent = getResourceName();
        // Same narrowed name as for the statistic, but ending in a time-series creation element.
        ResourceName name = selectedName
            .addElement(new Elements.CreateTimeSeriesController());
        return (GcTimeSeriesController)
            ResourceControllerUtils.getResourceController(parent, name);
    }

    @Override
    public GcTimeSeriesController getSelectedTimeSeriesController(
        GcTimeSeriesSelection timeSeries) throws IOException {
        // Unlike the other two child getters, this one builds its name and parent from the
        // base-class helpers for a given series selection, not from narrowSnapshot.
        ResourceName parent = getParentName();
        ResourceName name = getSelectedTimeSeriesName(timeSeries);
        return (GcTimeSeriesController)
            ResourceControllerUtils.getResourceController(parent, name);
    }

    @Override
    public void createSnapshot(ProgressReporter reporter) throws IOException {
        ResourceName selectedName = narrowSnapshot(getModel(), getBaseName());
        ResourceName parent = getResourceName();
        SnapshotResourceManager manager = SnapshotResourceManagerFactory.get(getSession());
        // The selection-narrowed name becomes a new GC snapshot, with this controller's name as
        // parent; null is passed for the second argument.
        manager.createSnapshot(SnapshotType.GC_SNAPSHOT, null, selectedName, parent, reporter);
    }
}
