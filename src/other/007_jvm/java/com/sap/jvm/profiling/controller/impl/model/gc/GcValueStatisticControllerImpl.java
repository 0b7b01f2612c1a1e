/*
 * Exposes a table of GC value statistics and derives further resources from the GC ids selected in
 * that table. The model's resource name is the base name with a statistic-provider element and
 * then a typed-table element appended. The selection methods cast the model to
 * TypedSelectableModel and read its selected GC ids. Those ids are either resolved to GcStatistic
 * records or wrapped in a FilterByGcId element, from which a time series controller is obtained.
 * getSelectedGcValueStatistic is not supported.
 */
package com.sap.jvm.profiling.controller.impl.model.gc;

import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.gc.GcTimeSeriesController;
import com.sap.jvm.profiling.controller.model.gc.GcValueStatisticController;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.presentation.typed.TypedSelectableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByGcId;

import java.io.IOException;

public final class GcValueStatisticControllerImpl extends
        AbstractGcController<GcValueStatisticController, TypedTableModel> implements
        GcValueStatisticController {

    public GcValueStatisticControllerImpl(
            ResourceName resourceName, ProgressReporter progressReporter)
            throws IOException {
        super(resourceName, progressReporter);
    }

    @Override
    protected ResourceName getModelName() {
        // The table element is appended after the provider element, so the resulting name places
        // the table model on top of the provider, which sits on top of the base name.
        return this.getBaseName()
                .addElement(new com.sap.jvm.profiling.presentation.typed.gc.Elements.CreateGcValueStatisticProvider())
                .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }

    public GcStatistic[] getSelectedGcsInformation() {
        // The cast requires the model built from getModelName to also implement
        // TypedSelectableModel; otherwise a ClassCastException is raised here.
        long[] selectedIds = ((TypedSelectableModel) this.getModel())
                .getSelectedGcIds();
        return this.getGcInformation(selectedIds);
    }

    public GcValueStatisticController getSelectedGcValueStatistic() {
        // This always throws, so callers must obtain statistics through getModel or
        // getSelectedGcsInformation instead.
        throw new UnsupportedOperationException();
    }

    public GcTimeSeriesController getSelectedTimeSeriesController() throws IOException {
        ResourceName unfilteredArtifactTree = getSelectedName();
        ResourceName artifactName = getResourceName();
        // Appending the time series element to the filtered name means the resulting controller
        // covers only the GCs selected at the moment of the call.
        ResourceName resourceName = unfilteredArtifactTree.addElement(new Elements.CreateTimeSeriesController());
        // This controller's own resource name is passed as the artifact, and the filtered time
        // series name is the resource to resolve.
        return (GcTimeSeriesController) ResourceControllerUtils.getResourceController(artifactName, resourceName);
    }

    protected ResourceName getSelectedName() {
        // The selection is read on each call rather than cached, so later selection changes are
        // picked up; an empty selection gives a filter holding no ids.
        FilterByGcId filterElement = new FilterByGcId(((TypedSelectableModel) this.getModel()).getSelectedGcIds());
        return this.getBaseName().addElement(filterElement);
    }
}
