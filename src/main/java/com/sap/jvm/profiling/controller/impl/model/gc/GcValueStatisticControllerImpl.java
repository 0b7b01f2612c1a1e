/*
 * Controller over a typed table of GC value statistics, with the model's name derived from the
 * base name. The GC ids selected in the table go into a FilterByGcId element appended to the base
 * name, and that narrowed name yields child statistic and time-series controllers. When its parent
 * is a GC event statistic, it merges this table's default visible columns with the parent's
 * visible columns.
 */
package com.sap.jvm.profiling.controller.impl.model.gc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.gc.GcEventValueStatisticController;
import com.sap.jvm.profiling.controller.model.gc.GcTimeSeriesController;
import com.sap.jvm.profiling.controller.model.gc.GcValueStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedSelectableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByGcId;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Gc value statistic controller implementation.
 */
public final class GcValueStatisticControllerImpl
                extends AbstractGcController<GcValueStatisticController, TypedTableModel>
                implements GcValueStatisticController {

    /**
     * @param name
     *                resource name of associated resource, must not be
     *                <code>null</code>
     * @param reporter
     *                progress reporter used, must not be <code>null</code>
     * @throws IOException
     *                 if controller cannot be instantiated
     */
    public GcValueStatisticControllerImpl(ResourceName name,
                    ProgressReporter reporter) throws IOException {
        super(name, reporter);
    }

    @Override
    protected ResourceName getModelName() {
        // The model is found under the base name plus a GC value statistic provider element and a
        // typed table model element, in that order.
        return getBaseName().addElement(
                        new com.sap.jvm.profiling.presentation.typed.gc.Elements.CreateGcValueStatisticProvider())
                        .addElement(
         new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }

    public long[] getSelectedGcIds() {
        // The model must also implement TypedSelectableModel, or the cast fails.
        return ((TypedSelectableModel)getModel()).getSelectedGcIds();
    }

    public GcValueStatisticController getSelectedGcStatistic()
              throws IOException {
        // Each call reads the current table selection, so the child's name, and therefore its
        // instance, follows the rows selected at that moment.
        ResourceName selectedName = getSelectedName();
        ResourceName parent = getResourceName();
        ResourceName name = selectedName
               .addElement(new Elements.CreateGcValueStatisticController());
        return (GcValueStatisticController)ResourceControllerUtils
               .getResourceController(parent, name);
    }

    public GcTimeSeriesController getSelectedTimeSeriesController()
        throws IOException {
        ResourceName selectedName = getSelectedName();
        ResourceName parent = getResourceName();
        ResourceName name = selectedName
               .addElement(new Elements.CreateTimeSeriesController());
        return (GcTimeSeriesController)ResourceControllerUtils
             .getResourceController(parent, name);
    }

    protected ResourceName getSelectedName() {
        // The ids come from the model on every call, so the filter reflects the selection at call
        // time. Different selections give different names.
        FilterByGcId filterElement = new FilterByGcId(
              getModel().getSelectedGcIds());
        return getBaseName().addElement(filterElement);
    }

    public void createSnapshot(ProgressReporter reporter) throws IOException {
        // Snapshot creation is not offered from this view, and callers get
        // UnsupportedOperationException.
        throw new UnsupportedOperationException(
             "createSnapshot is not implemented for GC value statistics");
    }

    /**
     * Combines the default gc stat columns with the columns visible in a
     * parent gc event statistic.
     */
    @Override
    protected String getParentVisibilitySpec(ResourceController<?> parent) {
        // If the parent is not a GC event statistic, or has no visibility spec, the base class's
        // value is returned unchanged.
        String parentVisibility = super.getParentVisibilitySpec(parent);
        if (parent instanceof GcEventValueStatisticController) {
            if (parentVisibility != null) {
                // The bar is escaped in a character class because split takes a regex. For
                // example, defaults "a|b" and parent "b|c" merge to "a|b|c".
                String[] gcStatDefaults = getModel().getColumnVisibility().split("[|]"); //divide tags for gc stats
                StringBuilder result = new StringBuilder();
                //add default gc stats
                for (String tag : gcStatDefaults) {
                    // A separator is placed only between tags, so no leading bar appears while the
                    // defaults are added.
                    if (result.length() > 0) {
                        result.append('|');
                    }
                    result.append(tag);
                }
                //If a column is user selected but already added to defaults, skip.
                HashSet<String> defaultsSet = new HashSet<String>(Arrays.asList(gcStatDefaults));
                //add user selected gc stats
                for (String tag : parentVisibility.split("[|]")) {
                    // A parent tag that is already a default is skipped. Repeats within the
                    // parent's own spec are not removed.
                    if (!defaultsSet.contains((tag))) {
                        // The result already holds the defaults, so each added parent tag is
                        // prefixed with a separator.
                        result.append('|');
                        result.append(tag);
                    }
                }
                return result.toString();
            }
        }
        return parentVisibility;
    }

}
