/*
 * Builds the resource names for a called open-file statistic listed by file name. Both the model
 * and the drill-down names depend on a filter resource name stored in the last element of this
 * controller's own resource name, which must be a CreateCalledOpenFileStatisticController.
 * Selected file names are applied as a FilterByFileName element followed by a
 * FilterByFileFilterResource element that points at that filter resource. The calling name then
 * appends UseTopOfStackAsCalledRoots and SwitchToCalling, in that order.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.CalledOpenFileStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByFileFilterResource;
import com.sap.jvm.profiling.snapshot.elements.FilterByFileName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * This is the class implementation for providing an Called Open File
 * statistic by file name.
 *
 */
public final class CalledOpenFileStatisticControllerImpl
    extends
    AbstractCalledController<CalledOpenFileStatisticController, TypedTableModel>
    implements
    CalledOpenFileStatisticController
{
    // Constructors
    /**
     * The Constructor.
     * 
     * @param name
     *            the name.
     * @param progress
     *            the progress reporter.
     * @throws IOException IO exceptions.
     */
    public CalledOpenFileStatisticControllerImpl(ResourceName name, ProgressReporter progress)
    throws IOException {
        super(name, progress, true);
    }

    // Helper Methods
    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // The cast throws ClassCastException if the last element has another type; getModelName
        // relies on the same element in the same way.
        Elements.CreateCalledOpenFileStatisticController openFileController = (Elements.CreateCalledOpenFileStatisticController) this.getResourceName()
                                                                                                                                     .getLastElement();
        ResourceName openFileFilterName = openFileController.getName();
        FilterByFileFilterResource openFileFilterElement = new FilterByFileFilterResource(openFileFilterName);

        FilterByFileName nameFilterElement = new FilterByFileName(this.getModel()
                                                                      .getSelectedFileNames());
        // The file-name filter is appended before the filter-resource element; swapping them gives
        // a different resource name.
        return this.getBaseName()
                   .addElement(nameFilterElement)
                   .addElement(openFileFilterElement);
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // The called name adds only filter elements and no roots, so UseTopOfStackAsCalledRoots is
        // appended before SwitchToCalling; the method-based controllers switch directly.
        ResourceName name = this.getSelectedCalledNameTotal()
                                .addElement(new UseTopOfStackAsCalledRoots())
                                .addElement(new SwitchToCalling());

        return name;
    }

    @Override
    protected ResourceName getModelName() {
        Elements.CreateCalledOpenFileStatisticController openFileController = (Elements.CreateCalledOpenFileStatisticController) this.getResourceName()
                                                                                                                                     .getLastElement();
        ResourceName filterName = openFileController.getName();

        // The provider receives the same filter resource name that getSelectedCalledNameTotal
        // wraps in FilterByFileFilterResource.
        return this.getBaseName()
                   // provider
                   .addElement(new com.sap.jvm.profiling.presentation.typed.io.Elements.CreateCalledOpenFileStatisticProvider(filterName))
                   // transformer
                   .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }
}
