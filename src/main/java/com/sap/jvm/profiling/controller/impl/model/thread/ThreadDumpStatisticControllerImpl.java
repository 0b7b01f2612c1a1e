/*
 * Typed table controller for thread dump statistics. Its only logic of its own is the model name,
 * built as the base name plus a CreateThreadDumpStatisticProvider element and then a
 * CreateTypedTableModel element.
 */
package com.sap.jvm.profiling.controller.impl.model.thread;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

public final class ThreadDumpStatisticControllerImpl extends AbstractTypedController<TypedTableModel> implements ThreadDumpStatisticController<ResourceController> {

    public ThreadDumpStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
        super(name, reporter);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected ResourceName getModelName() {
        return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.thread.Elements.CreateThreadDumpStatisticProvider())
                            .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }
}
