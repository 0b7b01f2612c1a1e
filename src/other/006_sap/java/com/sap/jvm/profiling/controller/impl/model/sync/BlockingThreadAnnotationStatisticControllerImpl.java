/*
 * Serves a table model of statistics grouped by one thread annotation slot, over blocking-thread
 * data in the called direction. The slot is taken from the last element of the resource name and
 * cached in the constructor. It is then used to look up the annotation key and description in the
 * session. Here the selected-called name carries the annotation filter over the base name. The
 * selected-calling name derives from it by rooting at top-of-stack frames and switching to the
 * calling direction.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class BlockingThreadAnnotationStatisticControllerImpl extends AbstractCalledController<BlockingThreadAnnotationStatisticController, TypedTableModel> implements
        BlockingThreadAnnotationStatisticController {

    /**
     * Cached copy of the slot read in the constructor; getSlot, getKey and getDescription use it.
     */
    private int annotationSlot;

    public BlockingThreadAnnotationStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
        super(name, reporter, false);
        this.annotationSlot = getAnnotationSlot();
    }

    @Override
    public int getSlot() {
        return annotationSlot;
    }

    @Override
    public String getKey() {
        return getSession().getAnnotationKey(annotationSlot).toString();
    }

    @Override
    public String getDescription() {
        return getSession().getAnnotationDescription(annotationSlot).toString();
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Built fresh on each call from the key and the model's current selection of annotation
        // values.
        ThreadElements.FilterByBlockingThreadAnnotation filterElement = new ThreadElements.FilterByBlockingThreadAnnotation(getKey(), getModel().getSelectedThreadAnnotations());
        return getBaseName().addElement(filterElement);
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // Extends the filtered called name, so the calling view keeps the same annotation filter
        // as the called view.
        return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        // Reads the slot from the resource name rather than the field, so the result does not
        // depend on the field having been assigned.
        int slot = getAnnotationSlot();
        return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockingThreadAnnotationStatisticProvider(slot))
                .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }

    // The slot is carried by the element that created this controller.
    private int getAnnotationSlot() {
        // Precondition: the resource name must end with this creation element, otherwise the cast
        // throws ClassCastException.
        Elements.CreateBlockingThreadAnnotationStatisticController createController = (Elements.CreateBlockingThreadAnnotationStatisticController) getResourceName().getLastElement();
        return createController.getAnnotationSlot();
    }
}
