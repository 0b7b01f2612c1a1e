package com.sap.jvm.profiling.controller.impl.model.thread;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

/**
 * Abstract ThreadDumpTreeController implementation for tree like structured thread dumps.
 */
public abstract class AbstractThreadDumpTreeController<R extends ResourceController<T>, T extends TypedModel>
    extends AbstractTypedController<T> implements ThreadDumpController {

    /**
     * Creates the abstract super class of all thread dump tree controllers.
     * 
     * @param name
     *            the name of the resource
     * @param reporter
     *            the progress reporter
     * @throws IOException
     */
    protected AbstractThreadDumpTreeController(ResourceName name, ProgressReporter reporter) throws IOException {
        // Name and reporter pass unchanged to AbstractTypedController. Any IOException it throws
        // propagates out of the subclass constructor.
        super(name, reporter);
    }

}
