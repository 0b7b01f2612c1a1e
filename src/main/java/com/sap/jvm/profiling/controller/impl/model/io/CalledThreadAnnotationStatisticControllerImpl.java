/*
 * Builds the resource names for a called statistic grouped by the values of one thread annotation
 * and shown as a table. The annotation slot comes from the last element of this controller's
 * resource name, which must be a CreateCalledThreadAnnotationStatisticController. The slot is
 * cached at construction and used to look up the annotation's key and description in the session.
 * The key and the selected annotation values form a thread-annotation filter, and the calling name
 * appends UseTopOfStackAsCalledRoots and SwitchToCalling after it.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.CalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * This is the class implementation for providing an Called Thread
 * annotation statistic.
 *
 */
public final class CalledThreadAnnotationStatisticControllerImpl
    extends
    AbstractCalledController<CalledThreadAnnotationStatisticController, TypedTableModel>
    implements
    CalledThreadAnnotationStatisticController
{
    // State
    private int annotationSlot;
    // Constructors
    /**
     * The Constructor.
     * @param name the name.
     * @param progress the progress reporter.
     * @throws IOException IO problems.
     */
    public CalledThreadAnnotationStatisticControllerImpl(
        ResourceName name,
        ProgressReporter progress)
        throws
        IOException
    {
        super(name, progress, true);
        // Assigned after super returns because getAnnotationSlot reads the resource name through
        // the base class; a wrong last element makes construction fail with ClassCastException.
        this.annotationSlot = this.getAnnotationSlot();
    }

    // Methods
    @Override
    public int getSlot() {
        return this.annotationSlot;
    }

    @Override
    public String getKey() {
        // The slot is resolved through the session on every call, and the key and description are
        // returned as strings.
        return this.getSession()
                   .getAnnotationKey(this.annotationSlot)
                   .toString();
    }

    @Override
    public String getDescription() {
        return this.getSession()
                   .getAnnotationDescription(this.annotationSlot)
                   .toString();
    }

    // Helper Methods
    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // The filter pairs the annotation key, not the slot, with the values selected in the
        // table.
        ThreadElements.FilterByThreadAnnotation filterElement = new ThreadElements.FilterByThreadAnnotation(this.getKey(),
            this.getModel()
                .getSelectedThreadAnnotations());

        return this.getBaseName()
                   .addElement(filterElement);
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // The filter element adds no roots itself, so top-of-stack frames become the called roots
        // before the direction is switched.
        ResourceName name = this.getSelectedCalledNameTotal()
                                .addElement(new UseTopOfStackAsCalledRoots())
                                .addElement(new SwitchToCalling());

        return name;
    }

    @Override
    protected ResourceName getModelName() {
        // Reads the slot again from the resource name instead of using the cached field; both come
        // from the same last element.
        int slot = this.getAnnotationSlot();

        return this.getBaseName()
                   // provider
                   .addElement(new com.sap.jvm.profiling.presentation.typed.io.Elements.CreateCalledThreadAnnotationStatisticProvider(slot))
                   // transformer
                   .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }

    /**
     * Convenience method to get the annotation slot of the current
     * capability from the controller resource name.
     * 
     * @return the annotation slot index
     */
    protected int getAnnotationSlot() {
        Elements.CreateCalledThreadAnnotationStatisticController createController = (Elements.CreateCalledThreadAnnotationStatisticController) this.getResourceName()
                                                                                                                                .getLastElement();
        return createController.getAnnotationSlot();
    }
}
