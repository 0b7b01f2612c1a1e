/*
 * Builds the resource names for a blocking table grouped by the values of one thread annotation.
 * The slot comes from the element that created this controller. The session turns that slot into
 * the annotation key and description. Selections filter the base name by the chosen annotation
 * values under that key. For the calling view, the top of stack first becomes the called root, and
 * then SwitchToCalling is applied.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.impl.model.sync.Elements.CreateBlockingCalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockingCalledThreadAnnotationStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class BlockingCalledThreadAnnotationStatisticControllerImpl extends AbstractCalledController<BlockingCalledThreadAnnotationStatisticController, TypedTableModel>
      implements BlockingCalledThreadAnnotationStatisticController {

    /**
     * Set once in the constructor, after super has returned; read by getSlot, getKey and
     * getDescription.
     */
    private int annotationSlot;

    public BlockingCalledThreadAnnotationStatisticControllerImpl(ResourceName baseName, ProgressReporter progressReporter) throws IOException {
        super(baseName, progressReporter, true);
        // The last element of the resource name must be a
        // CreateBlockingCalledThreadAnnotationStatisticController, or construction fails with
        // ClassCastException.
        annotationSlot = getAnnotationSlot();
    }

    @Override
    public int getSlot() {
        return annotationSlot;
    }

    /**
     * Looks the key up through the session on every call, so the result follows the session's
     * current data for this slot.
     */
    @Override
    public String getKey() {
        return getSession().getAnnotationKey(annotationSlot).toString();
    }

    @Override
    public String getDescription() {
        return getSession().getAnnotationDescription(annotationSlot).toString();
    }

    /**
     * The filter matches by the annotation key string from getKey, not by the slot number. It
     * combines that key with the annotation values selected in the model.
     */
    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        ThreadElements.FilterByBlockingThreadAnnotation filterElement = new ThreadElements.FilterByBlockingThreadAnnotation(getKey(), getModel().getSelectedThreadAnnotations());
        return getBaseName().addElement(filterElement);
    }

    /**
     * The base name is filtered first, and the roots are reset to top of stack before
     * SwitchToCalling. This order differs from the filter and method controllers, which switch
     * directly.
     */
    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // reverse profiling roots to top of stack
        return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        // Reads the slot again from the resource name instead of the cached field. The result
        // therefore does not depend on the constructor having already set annotationSlot.
        int slot = getAnnotationSlot();
        return getBaseName().addElement(new CreateBlockingCalledThreadAnnotationStatisticProvider(slot)).addElement(new CreateTypedTableModel());
    }

    /**
     * Shared by the constructor and getModelName, so both read the slot from the same creation
     * element.
     */
    private int getAnnotationSlot() {
        CreateBlockingCalledThreadAnnotationStatisticController createController = (CreateBlockingCalledThreadAnnotationStatisticController) getResourceName()
              .getLastElement();
        return createController.getAnnotationSlot();
    }

}
